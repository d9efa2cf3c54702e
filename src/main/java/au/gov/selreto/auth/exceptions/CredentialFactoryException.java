/*
 * Reports a failure while creating a keystore, with error code 4407 and the cause's message
 * appended.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialFactoryException extends KeyStoreException {
	 private final Logger m_logger = LoggerFactory.getLogger(CredentialFactoryException.class);
    private static final long serialVersionUID = 1L;
    public CredentialFactoryException(Throwable cause)
    {
        // Calls cause.getMessage(), so callers must pass a non-null cause or a
        // NullPointerException replaces this exception.
        super(4407, "An exception has occured during the creation of a keystore: " + cause.getMessage(), cause);
    }
}
