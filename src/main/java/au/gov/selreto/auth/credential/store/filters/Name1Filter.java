/*
 * Filters credentials on a first name that depends on the credential type: the given names of a
 * user credential or the device name of a device credential. The type is read from
 * getCredentialType, the credential is cast to the matching subclass, and the chosen name is
 * compared with the constructor's value by exact, case-sensitive equals, with TRACE logging of the
 * outcome and exit.
 */
package au.gov.selreto.auth.credential.store.filters;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.credential.store.ABRDeviceCredential;
import au.gov.selreto.auth.credential.store.ABRUserCredential;
import au.gov.selreto.auth.credential.store.CredentialType;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a mechanism for filtering credentials based on the ABRCredential given/first name/device name.
 * Instances of this can be passed into methods of ABRKeystore in order to filter by name 1.
 */
public class Name1Filter implements Filter
{
	private final Logger m_logger = LoggerFactory.getLogger(Name1Filter.class);

	String m_name1 = null;

	public Name1Filter(String name1)
	{
		m_name1 = name1;
	}

	public boolean filter(ABRCredential cert)
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/filters/Name1Filter.filter()");

		boolean retval = false;
		// Holds the type-specific name chosen below; only the UserCredential and DeviceCredential
		// branches assign it.
		String name = null;

		// The casts rely on getCredentialType agreeing with the runtime class: a user credential
		// is read through ABRUserCredential and a device credential through ABRDeviceCredential.
		if (cert.getCredentialType() == CredentialType.UserCredential)
			name = ((ABRUserCredential) cert).getGivenNames();
		else if (cert.getCredentialType() == CredentialType.DeviceCredential)
			name = ((ABRDeviceCredential) cert).getDeviceName();
		else
			// Should not get here
			LoggingUtilities.log(Level.ERROR, m_logger, "Invalid credential type found in Name1Filter");

		if (name.equals(m_name1))
			retval = true;
		if (retval == true)
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "Name1Filter - filter(ABRCredential cert), cert name1 was the same as constructor name1");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/Name1Filter.filter()");

		}
		else
		{
			LoggingUtilities.log(Level.TRACE, m_logger, "Name1Filter - filter(ABRCredential cert), cert name1 was not the same as constructor name1");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/filters/Name1Filter.filter()");
		}
		return retval;
	}
}
