/*
 * Base exception for signing failures, passing an error code, message and cause up to
 * CryptoOpsException.
 */
package au.gov.selreto.auth.cryptoOps.signing.exceptions;

import au.gov.selreto.auth.cryptoOps.CryptoOpsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SigningException extends CryptoOpsException
{
    private final Logger m_logger = LoggerFactory.getLogger(SigningException.class);
    private static final long serialVersionUID = 1;

    /**
     * Callers that give no code get the general code 4502.
     */
    public SigningException(String message, Throwable cause)
    {
        super(4502, message, cause);
    }
    /**
     * Subclasses use this form to supply their own codes, such as 4500 and 4501.
     */
    public SigningException(int errorCode, String message, Throwable cause)
    {
        super(errorCode, message, cause);
    }
}
