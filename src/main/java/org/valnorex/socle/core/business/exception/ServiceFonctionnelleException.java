package org.valnorex.socle.core.business.exception;

/**
 * Exception d'un service correspondant a une regle metier
 */
public class ServiceFonctionnelleException extends org.valnorex.socle.core.utils.exception.Exception {

    private static final long serialVersionUID = 1L;

    public ServiceFonctionnelleException(String pMessageStr) {
        super(pMessageStr);
    }
}
