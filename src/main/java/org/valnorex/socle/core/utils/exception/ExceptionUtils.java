package org.valnorex.socle.core.utils.exception;

/**
 * Utilitaires de construction des messages d'exception
 */
public class ExceptionUtils {

    /**
     * @return le message, suivi de la classe et du message de la cause s'il y en a une
     */
    public static String getMessage(String pMessageStr, Throwable pCause) {
        if (pCause == null) {
            return pMessageStr;
        }
        return pMessageStr + " : " + pCause.getClass().getName() + " : " + pCause.getMessage();
    }
}
