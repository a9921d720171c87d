/*
 * Application names. Each constant holds the string that access checks compare with
 * acces_service.nom_appli.
 */
package org.valnorex.socle.core.utils.constantes;

/**
 * Noms des applications
 */
public enum NomAppliEnum {
    GEST_FICHIER("gest-fichier");

    private String nomAppliStr;

    private NomAppliEnum(String nomAppliStr) {
        this.nomAppliStr = nomAppliStr;
    }

    public String getNomAppliStr() {
        return nomAppliStr;
    }
}
