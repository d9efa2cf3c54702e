package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.cryptoOps.ABRCredentialAccessor;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import javax.crypto.EncryptedPrivateKeyInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class extends ABRCredentialAccessor with its own implementation of protectedPrivateKeyAccess(ABRCredential credential),
 * giving access to the credential's protected private key.
 */
public class ABRCredentialAccessorImpl extends ABRCredentialAccessor  {

    private final Logger m_logger = LoggerFactory
            .getLogger(ABRCredentialAccessorImpl.class);

	/**
	 * Returns the protected private key of the given credential.
	 */
	@Override
	protected EncryptedPrivateKeyInfo protectedPrivateKeyAccess(ABRCredential credential) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
		"au/gov/selreto/auth/credential/store/ABRCredentialAccessorImpl.protectedPrivateKeyAccess()");

		// A null credential throws NullPointerException here, before the exit trace is logged.
		EncryptedPrivateKeyInfo result = credential.getProtectedPrivateKey();
    	
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRCredentialAccessorImpl.protectedPrivateKeyAccess()");

		return result;
	}

}
