/*
 * Reports a failed password change as a keystore error with a fixed message and code 4406.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePasswordException extends KeyStoreException {
	 private final Logger m_logger = LoggerFactory.getLogger(ChangePasswordException.class);
    private static final long serialVersionUID = 1L;
    public ChangePasswordException(Throwable cause) {
        // The cause's message is not read here, so a null cause is accepted and only the toString
        // cause entry is dropped.
        super(4406, "attempt to change password failed: ", cause);
    }
}
