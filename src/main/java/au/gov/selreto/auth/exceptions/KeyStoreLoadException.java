/*
 * Reports a failed keystore load with code 4402 and either a default or a caller-supplied message.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreLoadException extends KeyStoreException {
	 private final Logger m_logger = LoggerFactory.getLogger(KeyStoreLoadException.class);
    private static final long serialVersionUID = 1L;

    public KeyStoreLoadException(Throwable cause) {
            // Delegates to the two-argument constructor so both forms keep code 4402.
            this("KeyStore Load operation failed", cause);
    }

    public KeyStoreLoadException(String message, Throwable cause) {
        super(4402, message,cause);
    }

}
