/*
 * Reports a failed read of the preferences, raised as a keystore error with code 4408.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferencesFileException extends KeyStoreException {
private final Logger m_logger = LoggerFactory.getLogger(PreferencesFileException.class);
	
    private static final long serialVersionUID = 1L;
    public PreferencesFileException (Throwable cause)
    {
        // The fixed message does not read the cause, so a null cause is accepted.
        super(4408, "Read preferences operation failed", cause);
    }
}
