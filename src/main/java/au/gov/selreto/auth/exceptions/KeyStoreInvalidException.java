/*
 * Reports an invalid keystore with code 4428 and a caller-supplied message.
 */
package au.gov.selreto.auth.exceptions;

public final class KeyStoreInvalidException extends KeyStoreException{
    private static final long serialVersionUID = 1L;
    public KeyStoreInvalidException(String message, Throwable cause) {
        super(4428, message,cause);
    }
    
}
