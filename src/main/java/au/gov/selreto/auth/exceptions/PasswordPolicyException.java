/*
 * Reports a password rejected by the password policy rules, with error code 4401.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordPolicyException extends KeyStoreException {
private final Logger m_logger = LoggerFactory.getLogger(PasswordPolicyException.class);
	
    private static final long serialVersionUID = 1L;
    public PasswordPolicyException (Throwable cause)
    {
        // The fixed message does not read the cause, so a null cause is accepted.
        super(4401, "The password did not meet the required password policy rules", cause);
    }
}
