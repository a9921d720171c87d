package org.valnorex.socle.core.utils;

/**
 * Porteur de l'utilisateur connecte, pour le thread de la requete en cours
 */
public class PorteurContextHolder {

    private static final ThreadLocal<String> PORTEUR = new ThreadLocal<String>();

    public static void setPorteur(String codePorteurStr) {
        PORTEUR.set(codePorteurStr);
    }

    public static String getPorteur() {
        return PORTEUR.get();
    }
}
