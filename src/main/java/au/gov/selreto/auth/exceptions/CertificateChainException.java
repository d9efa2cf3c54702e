/*
 * Signals failure to build a public certificate chain, raised as a keystore error with code 4405.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateChainException extends KeyStoreException {
	private final Logger m_logger = LoggerFactory.getLogger(CertificateChainException.class);
    private static final long serialVersionUID = 1L;

    public CertificateChainException(Throwable cause) {
        // The cause's message is read here, so a null cause raises NullPointerException before the
        // superclass constructor runs.
        super(4405, "There was an exception while trying to generate the public certificate chain: " + cause.getMessage(), cause);
    }
}
