package au.gov.selreto.auth.credential.store.filters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.credential.store.CredentialType;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a mechanism for filtering credentials based on certificate type. Instances of this can be passed into
 * methods of ABRKeystore in order to filter by type.
 */
public class CredentialTypeFilter implements Filter
{
	private final Logger	m_logger	= LoggerFactory.getLogger(CredentialTypeFilter.class);

	CredentialType			m_type		= null;

	/**
	 * A null type is kept as is and acts as a wildcard in filter.
	 */
	public CredentialTypeFilter(CredentialType type)
	{
		m_type = type;
	}

	/**
	 * Filters by ABRCredential type. A null type lets every credential through.
	 * @param cert the credential to filter
	 * @return true if the cert matches this filter, false otherwise
	 */
	public boolean filter(ABRCredential cert)
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/filters/CredentialTypeFilter.filter()");

		// The null check must come before the comparison; otherwise a null filter type would admit
		// nothing but credentials whose type is null.
		if (m_type == null)
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/CredentialTypeFilter.filter()");
			return true;
		}

		// This compares by reference, so only the identical CredentialType constant matches.
		if (cert.getCredentialType() == m_type)
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/CredentialTypeFilter.filter()");
			return true;
		}

		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/CredentialTypeFilter.filter()");
		return false;
	}
}
