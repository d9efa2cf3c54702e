/*
 * Signals that no digest algorithm could be matched to a signature algorithm OID.
 */
package au.gov.selreto.auth.cryptoOps.signing.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DigestNotSupportedException extends SigningException
{
    private final Logger m_logger = LoggerFactory.getLogger(DigestNotSupportedException.class);
    private static final long serialVersionUID = 1;

    public DigestNotSupportedException(String message, Throwable cause)
    {
        // Uses the fixed code 4500, unlike the general 4502 of SigningException.
        super(4500, message, cause);
    }
}
