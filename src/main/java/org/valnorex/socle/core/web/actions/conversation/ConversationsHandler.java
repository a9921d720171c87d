package org.valnorex.socle.core.web.actions.conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Gestionnaire de conversations
 * <p/>
 * Selon la configuration d'une action, les conversations seront "purgées" entre deux appels d'actions, d'où la nécessité
 * de tenir à jour la liste des clés de sessions de chaque conversation pour nettoyer la session
 * <p/>
 * Par défaut la configuration est "always delete"
 * <p/>
 * Services du socle
 */
public class ConversationsHandler {

  /**
   * la clé de l'objet
   */
  public final static String CONVERSATION_KEY = "conversationKey";


  /**
   * Maps each conversation name to the session attribute keys stored for it.
   */
  protected Map<String, List<String>> conversationsHandler;

  /**
   * Constructeur par défaut
   */
  public ConversationsHandler() {
    conversationsHandler = new HashMap<String, List<String>>();
  }

  /**
   * Ajoute une clé au nom de conversation donné
   * @param pConvStr le nom de la conversation en cours
   * @param pKeyStr la clé de stockage en session
   */
  public void addKeyToConversation(String pConvStr, String pKeyStr) {
    List<String> lListKey = conversationsHandler.get(pConvStr);

    // The first key of a conversation starts a new list. A repeated key is added again rather than
    // ignored.
    if( lListKey == null ) {
      lListKey = new ArrayList<String>();
    }

    lListKey.add(pKeyStr);

    conversationsHandler.put(pConvStr, lListKey);
  }

  /**
   * Supprime la ou les conversations qui ne font pas partie de la liste des conversations autorisées, et met à jour
   * la session.
   *
   * @param pAllowedConversations la ou les conversations autorisées
   * @param pSession la session HTTP
   */
  public void purgeConversationAccordingTo(String[] pAllowedConversations, HttpSession pSession) {
    // l'argument PRESERVE_ALL permet de flagguer une conversation comme non destructible
    if (allowedContains(pAllowedConversations, ConversationConst.PRESERVE_ALL)) {
      // If any allowed name is PRESERVE_ALL, nothing is removed, including conversations that are
      // not listed.
      return;
    }

    // cas standard, par défaut : supprime les conversations non autorisées
    List<String> lBeDeleted = new ArrayList<String>();

    // Names are collected first and deleted in a second loop, because deleteConversation removes
    // entries from the map. Removing them while iterating keySet would throw
    // ConcurrentModificationException.
    for(String lConvName : conversationsHandler.keySet()) {
      if(!allowedContains(pAllowedConversations, lConvName)) {
        lBeDeleted.add(lConvName);
      }
    }

    for(String lConv : lBeDeleted) {
      deleteConversation(lConv, pSession);
    }
  }

  /**
   * Supprime les données associées à la conversation donnée en argument
   * @param pConvStr le nom de la conversation à supprimer
   * @param pSession la session en cours
   */
  private void deleteConversation(String pConvStr, HttpSession pSession) {
    List<String> lConversationKeys = conversationsHandler.get(pConvStr);

    // suppression de la liste des handlers
    conversationsHandler.remove(pConvStr);

    // suppression des objets en session
    for(String lKey : lConversationKeys) {
      // Removing an attribute that is already gone does nothing, so duplicate keys in the list are
      // harmless.
      pSession.removeAttribute(lKey);
    }

    // suppression de la liste associée
    lConversationKeys.clear();
  }

  /**
   * Teste si l'array donnée en paramètre contient la chaine du second paramètre
   *
   * @param pTable l'array
   * @param pVal la chaine à tester
   * @return boolean
   */
  private boolean allowedContains(String[] pTable, String pVal) {
    // A null array counts as allowing nothing, so every stored conversation is purged.
    if(pTable == null || pVal == null) {
      return false;
    }

    for(String lConv : pTable) {
      // The names come from annotation values, which Java never allows to be null.
      if(lConv.equals(pVal)) {
        return true;
      }
    }

    return false;
  }
}
