package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.utilities.LoggingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The public interface to a User credential.
 */
public class ABRUserCredential extends ABRCredential
{
    private final Logger m_logger = LoggerFactory.getLogger(ABRUserCredential.class);

	/**
	 * Fixed at 1, so serialized forms stay compatible only while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	ABRUserCredential(ABRCredentialImpl cred)
	{
		super(cred);
	}

	/**
	 * This method indicates the Given Names from the user specific metadata in the credential.
	 * @return The given names
	 */
	public String getGivenNames()
	{
	    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
	    		"au/gov/selreto/auth/credential/store/ABRUserCredential.getGivenNames()");
		// Given names are held in the first generic name field of the metadata.
		String result = getMetaData().getName1();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRUserCredential.getGivenNames()");
        return result;
	}

	/**
	 * This method indicates the Family Name from the user specific metadata in the credential.
	 * @return The family name
	 */
	public String getFamilyName()
	{
	    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
	    		"au/gov/selreto/auth/credential/store/ABRUserCredential.getFamilyName()");
		// The family name is held in the second generic name field of the metadata.
		String result = getMetaData().getName2();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRUserCredential.getFamilyName()");
        return result;
	}

	/**
	 * This method indicates the Person ID from the user specific metadata in the credential.
	 * @return The person ID
	 */
	public String getPersonID()
	{
	    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
	    		"au/gov/selreto/auth/credential/store/ABRUserCredential.getPersonID()");
		String result = getMetaData().getPersonID();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRUserCredential.getPersonID()");
        return result;
	}
}
