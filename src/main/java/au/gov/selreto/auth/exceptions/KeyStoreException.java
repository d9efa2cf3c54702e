/*
 * Abstract base for the keystore errors; every subclass picks its own code and passes it, with the
 * message and cause, to ABRException.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Base class for the KeyStore exceptions.
 *
 */
abstract public class KeyStoreException extends ABRException {
    
	 private final Logger m_logger = LoggerFactory.getLogger(KeyStoreException.class);
    /**
     * Error code, message and cause are passed through unchanged to ABRException.
     */
    public KeyStoreException(int errorCode, String message, Throwable cause) {
        super(errorCode, message,cause);
    }
}
