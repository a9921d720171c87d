/*
 * Ties the inherited access interceptor to the gest-fichier application by returning GEST_FICHIER
 * from the getNomAppliEnum hook.
 */
package org.valnorex.socle.core.web.actions.securite;

import org.valnorex.socle.core.utils.constantes.NomAppliEnum;

/**
 * Controle d'acces de l'application gest-fichier
 */
public class AccesServiceGestionFichierInterceptor extends AccesServiceInterceptor {

  private static final long serialVersionUID = 1L;

  @Override
  protected NomAppliEnum getNomAppliEnum() {
    return NomAppliEnum.GEST_FICHIER;
  }
}
