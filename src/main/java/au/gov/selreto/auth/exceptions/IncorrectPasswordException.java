/*
 * Represents a rejected password as a keystore error and also serves as the base for the more
 * specific source and target password errors.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncorrectPasswordException extends KeyStoreException {
	 private final Logger m_logger = LoggerFactory.getLogger(IncorrectPasswordException.class);
    private static final long serialVersionUID = 1L;

    /**
     * Default form uses code 4400 and a fixed message; a null cause is accepted.
     */
    public IncorrectPasswordException(Throwable cause){
        super(4400, "The password entered was not correct ", cause);
    }

    /**
     * Lets subclasses give their own code and text while staying catchable as this type.
     */
    public IncorrectPasswordException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }
}
