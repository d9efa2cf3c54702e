/*
 * Base for renewal errors; it extends ABRException directly, not KeyStoreException.
 */
package au.gov.selreto.auth.exceptions;

public class RenewalException extends ABRException {
    private static final long serialVersionUID = 1L;
    /**
     * Static, so every instance takes whatever value it holds at construction time, 4424 as shown.
     */
    private static int m_errorCode = 4424;

    public RenewalException(String pMessage, Throwable pCause) {
        super(m_errorCode, pMessage, pCause);
    }
}
