/*
 * Filters credentials on a second name: a user credential supplies its family name, while a device
 * credential is treated as having an empty second name. The chosen value is compared with the
 * constructor's name2 by case-sensitive equals and the outcome logged at TRACE level.
 */
package au.gov.selreto.auth.credential.store.filters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.credential.store.ABRUserCredential;
import au.gov.selreto.auth.credential.store.CredentialType;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a mechanism for filtering credentials based on the ABRCredential family/last name.
 * Instances of this can be passed into methods of ABRKeystore in order to filter by name 2.
 */
public class Name2Filter implements Filter
{
	private final Logger	m_logger		= LoggerFactory.getLogger(Name2Filter.class);

	String	m_name2	= null;

	public Name2Filter(String name2)
	{
		m_name2 = name2;
	}

	public boolean filter(ABRCredential cert)
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/filters/Name2Filter.filter()");

		boolean retval = false;
		// Holds the value compared below; only the UserCredential and DeviceCredential branches
		// assign it.
		String name = null;

		// Because device credentials compare as the empty string, a filter built with "" passes
		// every device credential and any user credential with an empty family name, while any
		// non-empty name2 rejects all device credentials.
		if (cert.getCredentialType() == CredentialType.UserCredential)
			name = ((ABRUserCredential) cert).getFamilyName();
		else if (cert.getCredentialType() == CredentialType.DeviceCredential)
			name = "";
		else
			// Should not get here
			LoggingUtilities.log(Level.ERROR, m_logger, "Invalid credential type found in Name2Filter");

		if (name.equals(m_name2))
			retval = true;
		if (retval == true)
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "Name2Filter - filter(ABRCredential cert), cert name2 was the same as constructor name2");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/Name2Filter.filter()");

		}
		else
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "Name2Filter - filter(ABRCredential cert), cert name2 was not the same as constructor name2");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/Name2Filter.filter()");
		}
		return retval;
	}
}
