/*
 * Base checked exception of the socle. It shares its simple name with java.lang.Exception, so
 * subclasses name it in full. Its constructors mirror the standard ones, and two of them also
 * store an error code. getCodeErreurStr returns null when no code was given.
 */
package org.valnorex.socle.core.utils.exception;

/**
 * Exception du socle : un code d'erreur et un message
 */
public class Exception extends java.lang.Exception {

    private static final long serialVersionUID = 1L;

    private String codeErreurStr;

    public Exception() {
    }

    public Exception(String pMessageStr) {
        super(pMessageStr);
    }

    public Exception(String pMessageStr, Throwable pCause) {
        super(pMessageStr, pCause);
    }

    public Exception(String pCodeErreurStr, String pMessageStr) {
        super(pMessageStr);
        codeErreurStr = pCodeErreurStr;
    }

    public Exception(String pCodeErreurStr, String pMessageStr, Throwable pCause) {
        super(pMessageStr, pCause);
        codeErreurStr = pCodeErreurStr;
    }

    public String getCodeErreurStr() {
        return codeErreurStr;
    }
}
