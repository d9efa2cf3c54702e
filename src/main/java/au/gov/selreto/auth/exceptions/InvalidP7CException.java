/*
 * Reports an invalid P7c input as a keystore error with code 4410 and the cause's message
 * appended.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvalidP7CException extends KeyStoreException {
	 private final Logger m_logger = LoggerFactory.getLogger(InvalidP7CException.class);
    private static final long serialVersionUID = 1L;
    public InvalidP7CException(Throwable cause)
    {
        // cause.getMessage() is read here, so a null cause raises NullPointerException.
        super(4410, "The given P7c is not valid: " + cause.getMessage(), cause);
    }
}
