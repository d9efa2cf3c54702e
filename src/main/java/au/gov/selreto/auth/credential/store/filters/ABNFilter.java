/*
 * Passes a credential only when its organisation ABN equals, by case-sensitive String.equals, the
 * ABN given at construction; each call logs entry, the outcome and exit at TRACE level.
 */
package au.gov.selreto.auth.credential.store.filters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a mechanism for filtering credentials based on organisation ABN. Instances of this can be passed into
 * methods of ABRKeystore in order to filter by ABN.
 */
public class ABNFilter implements Filter
{
	private final Logger	m_logger	= LoggerFactory.getLogger(ABNFilter.class);

	/**
	 * Set once by the constructor; a null value never matches, since String.equals returns false
	 * for a null argument.
	 */
	String	m_abn		= null;

	public ABNFilter(String abn)
	{
		m_abn = abn;
	}

	public boolean filter(ABRCredential cert)
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/filters/ABNFilter.filter()");

		boolean retval = false;

		// The credential's ABN is the receiver of equals, so both cert and its ABN must be
		// non-null; spacing counts, so a filter built with "12 345" rejects a credential whose ABN
		// is "12345".
		if (cert.getOrganisationABN().equals(m_abn))
			retval = true;

		if (retval == true)
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "ABNFilter - filter(ABRCredential cert), cert ABN was the same as constructor ABN");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/ABNFilter.filter()");

		}
		else
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "ABNFilter - filter(ABRCredential cert), cert ABN was not the same as constructor ABN");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/ABNFilter.filter()");
		}
		return retval;
	}
}
