/*
 * Reports a credential type other than user or device, as the message spells out, under error code
 * 4409.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvalidCredentialTypeException extends KeyStoreException {
	 private final Logger m_logger = LoggerFactory.getLogger(InvalidCredentialTypeException.class);
    private static final long serialVersionUID = 1L;
    public InvalidCredentialTypeException(Throwable cause)
    {
        // The message is fixed and does not read the cause, so a null cause is accepted.
        super(4409, "The credential type was not valid, must be either a User (\"U\") or a Device (\"D\") credential", cause);
    }
}
