package org.valnorex.socle.core.web.actions.conversation;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.StrutsStatics;
import org.valnorex.socle.core.utils.log.Logger;

/**
 * L'intercepteur de conversationnel
 * <p/>
 * Services du socle
 */
public class ConversationInterceptor extends AbstractInterceptor {
  //~ Static fields/initializers ===============================================

  private static final long serialVersionUID = -4765079974983536974L;

  /**
   * Log utilisé dans la classe
   */
  private static final Logger LOGGER =
    Logger.getLogger(ConversationInterceptor.class);

  //~ Methods ==================================================================

  /**
   * Méthode de l'intercepteur, basé sur les annotations dans les actions
   * <p/>
   * Par défaut, si ni la méthode ni la classe ne sont annotées par ConversationSupport, toutes les conversations
   * de la session sont supprimées.
   * <p/>
   * {@inheritDoc}
   */
  public String intercept(ActionInvocation paActionInvocation) throws Exception {
    // Récupère le handler en session
    ConversationsHandler lConversationsHandler = getConversationsHandler(paActionInvocation);
    // Récupère les conversations autorisées
    String [] lAllowedConversations = getAllowedConversations(paActionInvocation);
    // Supprime les conversations de la session qui ne sont pas autorisées
    lConversationsHandler.purgeConversationAccordingTo(lAllowedConversations, getSession(paActionInvocation));

    // enregistre la session HTTP pour le ConversationManager
    ConversationManager.setSession(getSession(paActionInvocation));

    // Invoked only after the purge and the session registration, so the action sees the purged
    // session and ConversationManager can reach it on this thread until the action has run.
    try {
      return paActionInvocation.invoke();
    } finally {
      ConversationManager.setSession(null);
    }
  }

  private HttpSession getSession(ActionInvocation paActionInvocation) {
    ActionContext lActionContext = paActionInvocation.getInvocationContext();

    HttpServletRequest lHttpServletRequest =
      (HttpServletRequest) lActionContext.get(StrutsStatics.HTTP_REQUEST);

    // getSession() with no argument creates a session if there is none, so the handler lookup
    // below always has a session to use.
    return lHttpServletRequest.getSession();
  }


  /**
   * Récupère le handler de la session, ou créée un nouveau
   */
  private ConversationsHandler getConversationsHandler(ActionInvocation paActionInvocation) {
    HttpSession lHttpSession = getSession(paActionInvocation);

    ConversationsHandler lConversationsHandler =
      (ConversationsHandler) lHttpSession.getAttribute(ConversationsHandler.CONVERSATION_KEY);

    // The first request of a session has no handler. It is stored at once so that
    // ConversationManager.put finds it under CONVERSATION_KEY.
    if (lConversationsHandler == null) {
      lConversationsHandler = new ConversationsHandler();
      lHttpSession.setAttribute(ConversationsHandler.CONVERSATION_KEY, lConversationsHandler);
    }

    return lConversationsHandler;
  }


  /**
   * Renvoie la liste des conversations autorisées pour l'action qui va être exécutée
   */
  private String[] getAllowedConversations(ActionInvocation paActionInvocation) {
    List<String> lConversationsStrList = new ArrayList<String>();

    Object lActionObject = paActionInvocation.getAction();
    String lMethodStr = paActionInvocation.getProxy().getMethod();

    // Class-level names come first and method-level names are appended, duplicates included. A
    // class-level annotation on a parent class also applies here because ConversationSupport is
    // @Inherited.
    ConversationSupport lClassConversation = lActionObject.getClass().getAnnotation(ConversationSupport.class);
    if (lClassConversation != null) {
      for (String lConvName : lClassConversation.value()) {
        lConversationsStrList.add(lConvName);
      }
    }

    // annotation de la méthode, ou à défaut de la méthode de la classe mère
    ConversationSupport lMethodConversation = null;
    try {
      // getMethod finds only public methods with no parameters. @Inherited does not carry method
      // annotations, so an override without the annotation falls back to the parent's declaration
      // below.
      lMethodConversation = lActionObject.getClass().getMethod(lMethodStr).getAnnotation(ConversationSupport.class);

      if(lMethodConversation == null && lActionObject.getClass().getSuperclass() != null) {
         Method lMethodeMere = lActionObject.getClass().getSuperclass().getMethod(lMethodStr);

        if(lMethodeMere != null) {
          lMethodConversation = lMethodeMere.getAnnotation(ConversationSupport.class);
        }
      }
    } catch (NoSuchMethodException exc) {
      // If no such method exists, only the class-level names apply.
      LOGGER.debug("La m\ufffdthode invoqu\ufffde n'existe pas dans la classe action ou la classe m\ufffdre.");
    }

    if (lMethodConversation != null) {
      for (String lConvName : lMethodConversation.value()) {
        lConversationsStrList.add(lConvName);
      }
    }

    int lTailleConversationsStrListInt = lConversationsStrList.size();

    if (lTailleConversationsStrListInt > 0) {
      String[] lConversationsStrTab = new String[lTailleConversationsStrListInt];

      for (int i = 0; i < lTailleConversationsStrListInt; i++) {
        lConversationsStrTab[i] = lConversationsStrList.get(i);
      }
      return lConversationsStrTab;
    } else {
      // An empty array, never null. The handler then deletes every conversation unless nothing was
      // stored.
      return new String[0];
    }
  }
}
