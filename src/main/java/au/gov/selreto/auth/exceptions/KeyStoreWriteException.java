/*
 * Reports a failed keystore write under code 4403, and lets subclasses reuse the type with another
 * code.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreWriteException extends KeyStoreException {
	 private final Logger m_logger = LoggerFactory.getLogger(KeyStoreWriteException.class);
    private static final long serialVersionUID = 1L;

    public KeyStoreWriteException(Throwable cause) {
            // Delegates to the message constructor so the default form also uses code 4403.
            this("KeyStore write operation failed failed", cause);
    }

    public KeyStoreWriteException(String message, Throwable cause) {
        super(4403, message,cause);
    }

    /**
     * Protected so only subclasses or same-package code can set a code other than 4403 while
     * staying catchable as this type.
     */
    protected KeyStoreWriteException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

}
