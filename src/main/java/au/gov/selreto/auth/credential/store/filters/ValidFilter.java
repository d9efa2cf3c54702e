/*
 * Decides whether a credential passes a validity check, keeping either the currently valid or the
 * currently invalid ones according to a flag fixed at construction. The filter method asks the
 * credential to check its own validity. An expired or not-yet-valid exception counts as invalid,
 * and normal completion counts as valid. That outcome is then compared with the flag.
 */
package au.gov.selreto.auth.credential.store.filters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a filter for valid or invalid certificates
 * 
 * 
 */
public class ValidFilter implements Filter {

	private final Logger m_logger = LoggerFactory.getLogger(ValidFilter.class);
	
	/**
	 * True keeps credentials that pass the validity check; false keeps those that fail it.
	 */
	boolean m_valid = false;

	/**
	 * Create a new ValidFilter
	 * @param valid If true then only valid certificates will be returned, if false then only invalid certificates will be returned
	 */
	public ValidFilter(boolean valid) {
		m_valid = valid;
	}
	
	@Override
	public boolean filter(ABRCredential abrCredential) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/filters/ValidFilter.filter()");

		// Only these two exceptions count as invalid; any other exception from checkValidity
		// propagates out of filter.
		try {
			abrCredential.checkValidity();		
		} catch(CertificateExpiredException cee) {
			// Failing the check returns the inverse of m_valid, so a filter built with false
			// accepts this credential.
			if(m_valid == true) {
				LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/ValidFilter.filter()");
				return false;
			} else {
				LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/ValidFilter.filter()");
				return true;
			}
		} catch(CertificateNotYetValidException cee) {
			// Treated exactly like an expired credential: a not-yet-valid certificate is just as
			// invalid here.
			if(m_valid == true) {
				LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/ValidFilter.filter()");
				return false;
			} else {
				LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/ValidFilter.filter()");	
				return true;
			}
		}
		
		// Reached only when checkValidity threw neither exception, so the result equals m_valid.
		if(m_valid == true) {
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/ValidFilter.filter()");
			return true;
		} else {
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/ValidFilter.filter()");
			return false;
		}
	}

}
