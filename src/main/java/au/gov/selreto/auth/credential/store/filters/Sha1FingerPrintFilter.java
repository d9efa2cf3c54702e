package au.gov.selreto.auth.credential.store.filters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is an ABRCredential object SHA-1 Fingerprint filter
 * 
 *
 */
public class Sha1FingerPrintFilter implements Filter {

	private final Logger m_logger = LoggerFactory.getLogger(Sha1FingerPrintFilter.class);
		
	String m_sha1FingerPrint = null;
	
	/**
	 * Create a new Sha1FingerPrintFilter
	 * @param sha1FingerPrint The SHA-1 fingerprint of the credential desired
	 */
	public Sha1FingerPrintFilter(String sha1FingerPrint) {
		m_sha1FingerPrint = sha1FingerPrint;
	}
	
	@Override
	public boolean filter(ABRCredential abrCredential) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/filters/Sha1FingerPrintFilter.filter()");
		// Exact equals on the fingerprint the credential reports, so the value given here must be
		// in that same form. A null filter value never matches.
		boolean ret = abrCredential.getSHA1FingerPrint().equals(m_sha1FingerPrint);
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/Sha1FingerPrintFilter.filter()");		
		return ret;
	}

}
