/*
 * A SigningException subtype that always reports error code 4501 with the caller's message and
 * cause.
 */
package au.gov.selreto.auth.cryptoOps.signing.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackagingFormatNotImplementedException extends SigningException
{
    private final Logger m_logger = LoggerFactory.getLogger(PackagingFormatNotImplementedException.class);
    private static final long serialVersionUID = 1;

    public PackagingFormatNotImplementedException(String message, Throwable cause)
    {
        // Every instance uses 4501, and callers cannot choose another code.
        super(4501, message, cause);
    }
}
