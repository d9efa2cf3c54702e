/*
 * Passes a credential only when its organisation legal name exactly equals the name given at
 * construction; the result is computed once, then the matching branch logs the outcome and exit at
 * TRACE level before it is returned.
 */
package au.gov.selreto.auth.credential.store.filters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a mechanism for filtering credentials based on organisation legal name. Instances of this can be passed into
 * methods of ABRKeystore in order to filter by legal name.
 */
public class LegalNameFilter implements Filter
{
	private final Logger	m_logger		= LoggerFactory.getLogger(LegalNameFilter.class);

	/**
	 * Set once by the constructor; a null legal name matches nothing, since String.equals(null) is
	 * false.
	 */
	String	m_legalName	= null;

	public LegalNameFilter(String legalName)
	{
		m_legalName = legalName;
	}

	public boolean filter(ABRCredential cert)
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/filters/LegalNameFilter.filter()");

		boolean retval = false;

		// Case and whitespace both count: "Example Holdings" does not match "EXAMPLE HOLDINGS" or
		// "Example Holdings " with a trailing space; the credential's legal name must be non-null.
		if (cert.getOrganisationLegalName().equals(m_legalName))
			retval = true;

		if (retval == true)
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "LegalNameFilter - filter(ABRCredential cert), cert legal name was the same as constructor legal name");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/LegalNameFilter.filter()");

		}
		else
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "LegalNameFilter - filter(ABRCredential cert), cert legal name was not the same as constructor legal name");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/LegalNameFilter.filter()");
		}
		return retval;
	}
}
