/*
 * Passes a credential only when its alias exactly equals the alias given at construction, with
 * TRACE logging of entry, outcome and exit around the comparison.
 */
package au.gov.selreto.auth.credential.store.filters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a mechanism for filtering credentials based on certificate alias. Instances of this can be passed into
 * methods of ABRKeystore in order to filter by alias.
 */
public class AliasFilter implements Filter
{
	private final Logger	m_logger	= LoggerFactory.getLogger(AliasFilter.class);

	/**
	 * Fixed by the constructor; when null, no credential matches because String.equals returns
	 * false for a null argument.
	 */
	String	m_alias		= null;

	public AliasFilter(String alias)
	{
		m_alias = alias;
	}

	public boolean filter(ABRCredential cert)
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/filters/AliasFilter.filter()");

		boolean retval = false;

		// The credential's alias is the receiver, so cert and its alias must be non-null; the
		// comparison is case-sensitive, so a filter built with "Main" does not pass a credential
		// aliased "main".
		if (cert.getAlias().equals(m_alias))
			retval = true;

		if (retval == true)
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "AliasFilter - filter(ABRCredential cert), cert alias was the same as constructor alias");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/AliasFilter.filter()");

		}
		else
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "AliasFilter - filter(ABRCredential cert), cert alias was not the same as constructor alias");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/AliasFilter.filter()");
		}
		return retval;
	}
}
