/*
 * Reports a failed preferences file write as a keystore error with code 4425.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesWriteException extends KeyStoreException {
	 private final Logger m_logger = LoggerFactory.getLogger(KeyStoreWriteException.class);
    private static final long serialVersionUID = 1L;

    public PreferencesWriteException(Throwable cause) {
    	// The fixed message does not read the cause, so a null cause is accepted.
    	super(4425, "Prefereces file write operation failed failed", cause);
        }
}
