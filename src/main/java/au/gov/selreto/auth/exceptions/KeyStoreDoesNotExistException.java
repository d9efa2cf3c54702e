/*
 * Reports a missing keystore with code 4424, using either a default message or one supplied by the
 * caller.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreDoesNotExistException extends KeyStoreException {
	 private final Logger m_logger = LoggerFactory.getLogger(KeyStoreLoadException.class);
    private static final long serialVersionUID = 1L;
    public KeyStoreDoesNotExistException(Throwable cause) {
        // Delegates to the two-argument constructor so both forms share code 4424.
        this("The keystore was not found.", cause);
    }

    public KeyStoreDoesNotExistException(String message, Throwable cause) {
        super(4424, message, cause);
    }

}
