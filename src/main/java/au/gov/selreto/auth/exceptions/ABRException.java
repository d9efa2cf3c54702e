/*
 * Defines the root checked exception that carries a numeric error code next to its message. The
 * constructor folds the code into the message text, and the accessors and toString read that text
 * back, each wrapped in TRACE entry and exit logging.
 */
package au.gov.selreto.auth.exceptions;

import au.gov.selreto.auth.utilities.LoggingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class ABRException extends Exception {

    /**
     * Held per instance and used only for the TRACE entry and exit calls in this class's
     * accessors.
     */
    private final Logger m_logger = LoggerFactory.getLogger(ABRException.class);

    /*
     * Identifies the type of exception that has been raised.
     */
    private int m_errorCode = 0;

    /**
     *
     * @param pErrorCode this defines the exact type of exception that has been raised.
     * @param pMessage the message to be included in the exception
     * @param pCause the Throwable cause of this exception
     */
    public ABRException(final int pErrorCode, final String pMessage, final Throwable pCause) {
        // The stored message embeds both values, so message "x" with code 4400 becomes
        // "[message=x, errorCode=4400]", and getMessage and getDescription return that wrapped
        // form.
        super("[message=" + pMessage + ", errorCode=" + pErrorCode + "]", pCause);
        this.m_errorCode = pErrorCode;
    }

    public int getErrorCode() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/exceptions/ABRException.getErrorCode()");
        final int result = m_errorCode;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/exceptions/ABRException.getErrorCode()");
        return result;
    }

    /**
     * Returns the same text as getMessage, including the bracketed code wrapper added by the
     * constructor.
     */
    public String getDescription() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/exceptions/ABRException.getDescription()");
        final String result = getMessage();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/exceptions/ABRException.getDescription()");
        return result;
    }

    @Override
    public String toString() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/exceptions/ABRException.toString()");
        final StringBuilder sb = new StringBuilder();
        sb.append("ABRException [")
          .append("actualException").append("=").append(this.getClass().getName()).append(",")
          .append("errorCode").append("=").append(this.m_errorCode).append(",");
        // The cause entry is left out when no cause was given, as when
        // InvalidRenewalOperationException passes null.
        if(this.getCause() != null) {
            sb.append("causeException").append("=").append(this.getCause().getClass().getName()).append(",");
        }
          sb.append("message").append("=").append(this.getMessage()).append("]");
        final String result = sb.toString();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/exceptions/ABRException.toString()");
        return result;
    }
}
