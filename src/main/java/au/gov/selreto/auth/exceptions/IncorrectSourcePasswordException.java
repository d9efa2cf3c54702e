/*
 * Marks a wrong source password; it is catchable as IncorrectPasswordException but carries code
 * 4422 instead of 4400.
 */
package au.gov.selreto.auth.exceptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncorrectSourcePasswordException extends IncorrectPasswordException {
	
	 private final Logger m_logger = LoggerFactory.getLogger(IncorrectSourcePasswordException.class);
	
    private static final long serialVersionUID = 1L;
    public IncorrectSourcePasswordException(Throwable cause)
    {
        // Goes through the three-argument parent constructor because the one-argument form would
        // fix the code at 4400.
        super(4422, "The source password entered was not correct ", cause);
    }

}
