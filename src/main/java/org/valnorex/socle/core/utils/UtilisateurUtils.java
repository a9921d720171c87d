package org.valnorex.socle.core.utils;

/**
 * Utilitaires communs sur l'utilisateur connecte, etendus par la couche web
 */
public class UtilisateurUtils {
}
