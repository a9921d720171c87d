package org.valnorex.socle.core.web.actions.conversation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation utilisée pour définir si l'action (ou la méthode) est associée à une conversationnelle
 *
 * Services du socle
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ConversationSupport {

  /**
   * Définit la ou les conversationnelles de la classe / methode
   *
   * @return String[] la liste des noms de conversation associées à l'action
   */
  String[] value();
}
