/*
 * Reports a failed key encryption or decryption step as a keystore error with code 4411.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyProtectionException extends KeyStoreException {
	private final Logger m_logger = LoggerFactory.getLogger(KeyProtectionException.class);
    private static final long serialVersionUID = 1L;

    public KeyProtectionException(Throwable cause)
    {
        // The fixed message does not read the cause, so a null cause is accepted.
        super(4411, "an exception occured during a key encryption/decryption operation: ", cause);
    }
}
