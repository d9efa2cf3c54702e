package au.gov.selreto.auth.cryptoOps;

import au.gov.selreto.auth.exceptions.ABRException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines an exception thrown by the crypto operations
 *
 */
public class CryptoOpsException extends ABRException {

    private static final long serialVersionUID = 1L;
    private final Logger m_logger = LoggerFactory.getLogger(CryptoOpsException.class);

    /**
     * Constructs a CryptoOpsException with a message ID, string detail and Throwable exception cause
     *
     * @param msgID         the error message ID
     * @param detail        the error details
     * @param cause         the exception that possibly caused this exception
     */
    public CryptoOpsException(int msgID, String detail, Throwable cause) {
        // All three values go to ABRException unchanged. This class adds no state beyond its
        // logger.
        super(msgID, detail, cause);
    }

    
}
