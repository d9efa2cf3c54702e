/*
 * Marks a wrong target password; it is catchable as IncorrectPasswordException but carries code
 * 4423 instead of 4400.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncorrectTargetPasswordException extends IncorrectPasswordException {
	private final Logger m_logger = LoggerFactory.getLogger(IncorrectTargetPasswordException.class);
    private static final long serialVersionUID = 1L;
    public IncorrectTargetPasswordException(Throwable cause){
        // Uses the three-argument parent constructor so the code stays 4423 rather than the
        // parent's default 4400.
        super(4423, "The target password entered was not correct ", cause);
    }
}
