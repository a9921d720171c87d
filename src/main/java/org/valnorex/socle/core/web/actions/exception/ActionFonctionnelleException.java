package org.valnorex.socle.core.web.actions.exception;

/**
 * Exception d'une action correspondant à une règle ou une erreur métier
 *
 * Services du socle
 *
 */
public class ActionFonctionnelleException extends org.valnorex.socle.core.utils.exception.Exception {

  private static final long serialVersionUID = 6903694784329008551L;

  /**
   * Constructeur de ActionFonctionnelleException
   *
   * @param pErrorCodeStr  code d'erreur associé
   * @param pMessage  le message de l'exception
   */
  public ActionFonctionnelleException(String pErrorCodeStr, String pMessage) {
    // The error code and message go unchanged to the parent. This is the exception for business
    // rules, as opposed to ActionTechniqueException.
    super(pErrorCodeStr, pMessage);
  }

  /**
   * Constructeur de ActionFonctionnelleException
   *
   * @param pErrorCodeStr la clé de message
   * @param pMessage le message d'erreur
   * @param pCause la cause de l'exception
   */
  public ActionFonctionnelleException(String pErrorCodeStr, String pMessage, Throwable pCause) {
    // Same as above, with the cause kept for exception chaining.
    super(pErrorCodeStr, pMessage, pCause);
  }
}
