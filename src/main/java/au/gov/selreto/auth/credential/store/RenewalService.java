package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.credential.xsd.keystoreconfig.AbrProfile;
import au.gov.selreto.auth.credential.xsd.keystoreconfig.AbrRequester;
import au.gov.selreto.auth.cryptoOps.CredentialRequestResponse;
import au.gov.selreto.auth.exceptions.KeyStoreWriteException;
import au.gov.selreto.auth.exceptions.NoSuchAliasException;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides methods for managing the building of the remote webservice call necessary
 * to renew an ABRCredential.
 *
 */
public final class RenewalService
{
	/**
	 * Instances come only from getInstance, which accepts only an ABRKeyStoreImpl. This is what
	 * lets shouldRenew and saveResponseData cast m_store to that type without checking.
	 */
	private final ABRKeyStore	m_store;
	private final String		m_endpoint;
	private final int			m_timeoutSeconds;

	/**
	 * The months value is never below 14, because getInstance floors it there.
	 */
	private final int			m_expireTimeMonths, m_expireTimeDays;

	private final Logger		m_logger	= LoggerFactory.getLogger(RenewalService.class);

	private RenewalService(ABRKeyStore store, String endpoint, int timeoutSeconds, int expireTimeMonths,
		int expireTimeDays)
	{
		m_store = store;
		m_endpoint = endpoint;
		m_timeoutSeconds = timeoutSeconds;

		m_expireTimeMonths = expireTimeMonths;
		m_expireTimeDays = expireTimeDays;

	}

	/**
	 * Builds an instance of RenewalService from the provided ABRKeyStore
	 * @param store the store for which the service is being built
	 * @return the built RenewalService
	 */
	public static RenewalService getInstance(ABRKeyStore store)
	{
		if (store == null)
		{
			throw new IllegalArgumentException("Null keystore provided");
		}

		// Other ABRKeyStore implementations are rejected here with IllegalArgumentException rather
		// than failing later in the casts to ABRKeyStoreImpl.
		if (store instanceof ABRKeyStoreImpl)
		{
			AbrProfile current = store.getConfig().getCurrent();
			AbrRequester abrRequester = current.getAbrRequester();

			// Configured expiry months are floored at 14: a setting of 6 becomes 14, while 20
			// stays 20. Endpoint, timeout and expiry values are read once here, so this instance
			// does not see later config changes.
			return new RenewalService(store, abrRequester.getSendEndpoint(), abrRequester.getTimeoutSeconds(),
				Math.max(14, current.getExpireTimeMonths()), current.getExpireTimeDays());
		}
		else
		{
			throw new IllegalArgumentException("Invalid keystore provided.");
		}
	}

	/**
	 * Returns TRUE if the ABRCredential should be renewed based on configured values. This will always return FALSE
	 * if renewAttempted returns TRUE. Hence, one should check this method to obtain an accurate reading of whether a
	 * renewal should occur based on the credentials expiry date.
	 * @param credential the credential to check
	 * @return TRUE if the credential should be renewed
	 */
	public boolean shouldRenew(ABRCredential credential)
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
			"au/gov/selreto/auth/credential/store/RenewalService.shouldRenew()");

		if (credential == null)
		{
			IllegalArgumentException e = new IllegalArgumentException("null credential provided to shouldRenew");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/RenewalService.shouldRenew()");

			throw e;
		}

		// If renewattempted is true, then a renewal is already attempted.
		if (credential.renewAttempted())
		{
			// Returning false here stops a second request from being built while one is already
			// flagged for this credential.
			LoggingUtilities.log(Level.INFO, m_logger, "Renew is already being attempted. renewAttempted() returned true");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/RenewalService.shouldRenew()");

			return false;
		}
		else
		{
		    // The store makes the expiry decision, using the floored month count captured in
		    // getInstance.
		    boolean dueToExpireForRenewal = ((ABRKeyStoreImpl) m_store).isDueToExpireForRenewal(credential, m_expireTimeMonths);
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/RenewalService.shouldRenew()");

			return dueToExpireForRenewal;
		}
	}

	/**
	 * Returns the renewal endpoint for the renewal service call configured
	 * for the keystore instance associated with this RenewalService instance.
	 * @return the endpoint as configured
	 */
	public String getConfiguredServiceEndpoint()
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/RenewalService.getConfiguredServiceEndpoint()");
		String endpoint = m_endpoint;
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/RenewalService.getConfiguredServiceEndpoint()");

		return endpoint;
	}

	/**
	 * Returns the configured amount of time before a request will timeout.
	 * @return The time in seconds
	 */
	public int getConfiguredTimeoutSeconds()
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/RenewalService.getConfiguredTimeoutSeconds()");
		int timeoutSeconds = m_timeoutSeconds;
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/RenewalService.getConfiguredTimeoutSeconds()");

		return timeoutSeconds;
	}

	/**
	 * Returns the raw data which should be sent to the webservice for processing.
	 * shouldRenew should always be called before this method.
	 *
	 * @param password the password for retrieving the private key.
     * @param credential the credential to renew
	 * @return the raw data for the webservice request
	 */
	public byte[] getRequestData(ABRCredential credential, char[] password) throws UnsupportedEncodingException
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/RenewalService.getRequestData()");

		// Check for null credential
		if (credential == null)
		{
			IllegalArgumentException e = new IllegalArgumentException("Null credential provided.");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/RenewalService.getRequestData()");

			throw e;
		}

		// Check for null password
		if (password == null)
		{
			IllegalArgumentException e = new IllegalArgumentException("Null password provided.");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/RenewalService.getRequestData()");

			throw e;
		}

		// The attempt is flagged before the request is built. saveResponseData refuses any
		// credential without this flag, and the flag stays set even if building or encoding below
		// throws.
		credential.setAttemptRenew();
		ABRCredentialRequest cr = new ABRCredentialRequest(credential, password);
		// The request is kept on the credential because saveResponseData reads it back through
		// getABRCredentialRequest to apply the reply.
		credential.setABRCredentialRequest(cr);
		// UTF-8 is a charset every JVM must support, so the checked exception cannot arise here,
		// though it still has to be declared.
		byte[] bytes = cr.getXML().getBytes("UTF-8");
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/RenewalService.getRequestData()");

		return bytes;
	}

	/**
	 * Saves the response data received from the RenewalService. The renewed credential can be
	 * accessed through the credential's ABRCredentialRequest.getRenewedCredential()
	 * getRequestData should always be called before this method.
	 *
	 * @param credential the credential to save to
	 * @param response the raw data received from the webservice
	 */
	public void saveResponseData(ABRCredential credential, byte[] response) throws NoSuchAliasException,
		KeyStoreWriteException, IllegalStateException
	{
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/RenewalService.saveResponseData()");

		if (credential == null)
		{
			IllegalArgumentException e = new IllegalArgumentException("Null credential provided.");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/RenewalService.saveResponseData()");

			throw e;
		}

		// The order of checks matters: with a null response on an unflagged credential, the caller
		// gets IllegalStateException, not IllegalArgumentException.
		if (!credential.renewAttempted())
		{
			IllegalStateException e = new IllegalStateException("A renewal hasn't been attempted for this credential.");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/RenewalService.saveResponseData()");

			throw e;
		}

		if (response == null)
		{
			IllegalArgumentException e = new IllegalArgumentException("Null response provided.");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/RenewalService.saveResponseData()");

			throw e;
		}

		if (response.length == 0)
		{
			IllegalArgumentException e = new IllegalArgumentException("Empty response provided.");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/RenewalService.saveResponseData()");

			throw e;
		}

		// Test that the credential is in the store.
		try
		{
			// The lookup is only a membership test and its result is discarded. A missing alias is
			// logged and rethrown before any response parsing.
			m_store.getCredential(credential.getAlias());
		}
		catch (NoSuchAliasException e)
		{
			LoggingUtilities.log(Level.INFO, m_logger, "Tried to save renewal data for credential not in this store.", "Alias = ", credential.getAlias());
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/RenewalService.saveResponseData()");

			throw e;
		}

		// The response is parsed and processed before it is applied to the stored request.
		// Exceptions from these calls propagate and nothing is saved.
		CredentialRequestResponse crr = new CredentialRequestResponse(response);
		crr.processResponse();
		credential.getABRCredentialRequest().processResponse(crr);

		// The store is written only when processing yielded a renewed credential. Otherwise the
		// method returns normally with nothing saved, so callers must check getRenewedCredential
		// themselves.
		if (credential.getABRCredentialRequest().getRenewedCredential() != null)
		{
			((ABRKeyStoreImpl) m_store).autoRenewSave();
		}

		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/RenewalService.saveResponseData()");

	}
}
