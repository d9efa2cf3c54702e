/*
 * Reports an error during keystore creation with a fixed message and error code 4412.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeystoreCreateException extends KeyStoreException {
	private final Logger m_logger = LoggerFactory.getLogger(KeystoreCreateException.class);
	
    private static final long serialVersionUID = 1L;
    public KeystoreCreateException(Throwable cause)
    {
        // The fixed message does not read the cause, so a null cause is accepted.
        super(4412, "Error while creating a Keystore", cause);
    }
}
