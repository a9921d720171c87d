/*
 * Checked exception for technical failures, always built with a message and its cause, passed to
 * the socle base exception without an error code.
 */
package org.valnorex.socle.core.business.exception;

/**
 * Exception technique d'un service
 */
public class ServiceTechniqueException extends org.valnorex.socle.core.utils.exception.Exception {

    private static final long serialVersionUID = 1L;

    public ServiceTechniqueException(String pMessageStr, Throwable pCause) {
        super(pMessageStr, pCause);
    }
}
