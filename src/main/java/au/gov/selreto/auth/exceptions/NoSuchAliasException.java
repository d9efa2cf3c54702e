/*
 * Reports a lookup for an alias that is not in the store, under error code 4404.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoSuchAliasException extends KeyStoreException {
	private final Logger m_logger = LoggerFactory.getLogger(NoSuchAliasException.class);
	
    private static final long serialVersionUID = 1L;
    public NoSuchAliasException(Throwable cause)
    {
        // The fixed message does not read the cause, so a null cause is accepted.
        super(4404, "The requested alias is not in the store", cause);
    }
}
