package org.valnorex.socle.core.web.actions.conversation;

import javax.servlet.http.HttpSession;

/**
 * Définit la classe utilitaire sur les variables de conversationnel
 *
 * Services du socle
 *
 */
public class ConversationManager {

  /**
   * Session HTTP de la requête en cours, par thread
   */
  private static ThreadLocal<HttpSession> sessionThreadLocal = new ThreadLocal<HttpSession>();

  /**
   * Enregistre la session HTTP s'il y en a une
   * <p/>
   * Utilisation interne par l'intercepteur de conversationnel pour mise en place du contexte
   */
  public static void setSession(HttpSession paSession) {
    sessionThreadLocal.set(paSession);
  }

  /**
   * Ajout une valeur dans le processus conversationnel
   *
   * @param pConversationKeyStr la clé de conversation
   * @param pLibelleStr le libellé de la clé
   * @param pValeur la valeur associée
   */
  public static void put(String pConversationKeyStr, String pLibelleStr, Object pValeur) {
    // Requires the interceptor to have run on this thread, which both sets the session and creates
    // the handler in it.
    HttpSession lHttpSession = sessionThreadLocal.get();

    ConversationsHandler lConversationsHandler =
      (ConversationsHandler) lHttpSession.getAttribute(ConversationsHandler.CONVERSATION_KEY);

    // The same key is registered under the conversation and used for the attribute, so a later
    // purge removes exactly this attribute.
    lConversationsHandler.addKeyToConversation(pConversationKeyStr, getSessionKey(pConversationKeyStr, pLibelleStr));

    lHttpSession.setAttribute(getSessionKey(pConversationKeyStr, pLibelleStr), pValeur);

  }

  /**
   * Renvoie l'objet identifié par le code conversationnel
   *
   * @param pConversationKeyStr clé de la conversation
   * @param pLibelleStr le libellé de la clé
   */
  public static Object get(String pConversationKeyStr, String pLibelleStr) {
    HttpSession lHttpSession = sessionThreadLocal.get();

    return lHttpSession.getAttribute(getSessionKey(pConversationKeyStr, pLibelleStr));
  }

  /**
   * Construit la clé de session à partir de la clé de conversation et du libellé
   */
  public static String getSessionKey(String pConversationKeyStr, String pLibelleStr) {
    // Example: ("panier", "ligne") gives "panier_ligne".
    return pConversationKeyStr + "_" + pLibelleStr;
  }
}
