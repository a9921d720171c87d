package org.valnorex.socle.core.web.actions.conversation;

/**
 * Classe de définition de constantes utilisées dans le cadre de la gestion des "conversationnels"
 *
 * Services du socle
 *
 */
public class ConversationConst {

  /**
   * Constante d'annotation pour décrire une action n'autorisant pas de purge sur la conversationnelle
   */
  public final static String PRESERVE_ALL = "preserve_all";
}
