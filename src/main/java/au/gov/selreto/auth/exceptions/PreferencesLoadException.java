/*
 * Reports a failed preferences load as a keystore error with a fixed message and code 4426.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesLoadException extends KeyStoreException {
	 private final Logger m_logger = LoggerFactory.getLogger(KeyStoreLoadException.class);
    private static final long serialVersionUID = 1L;

    public PreferencesLoadException(Throwable cause) {
        // The fixed message does not read the cause, so a null cause is accepted.
        super(4426, "Preferences Load operation failed", cause);
    }
}
