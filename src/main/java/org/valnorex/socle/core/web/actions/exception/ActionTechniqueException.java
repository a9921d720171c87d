package org.valnorex.socle.core.web.actions.exception;

import org.valnorex.socle.core.utils.exception.ExceptionUtils;

/**
 * Exception d'une action correspondant à une erreur technique
 *
 * Services du socle
 *
 *
 */
public class ActionTechniqueException extends org.valnorex.socle.core.utils.exception.Exception {

  private static final long serialVersionUID = -6754489847596860332L;

  /**
   * Constructeur par défaut
   */
  public ActionTechniqueException() {
  }

  /**
   * Constructeur de ActionTechniqueException
   *
   * @param pMessageStr le message de l'exception
   */
  public ActionTechniqueException(String pMessageStr) {
    // The parent receives the text built by ExceptionUtils.getMessage from the argument with no
    // cause, not the raw argument.
    super(ExceptionUtils.getMessage(pMessageStr, null));
  }

  /**
   * Constructeur de ActionTechniqueException
   *
   * @param pMessageStr la clé de message
   * @param pCause la cause de l'exception
   */
  public ActionTechniqueException(String pMessageStr, Throwable pCause) {
    // The message is built with the cause, and the cause is also passed on for exception chaining.
    super(ExceptionUtils.getMessage(pMessageStr, pCause), pCause);
  }
}
