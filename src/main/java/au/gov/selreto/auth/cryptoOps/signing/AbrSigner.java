/*
 * Base for signers identified only by their credential: subclasses supply the credential through
 * getSigningCredential, and equals compares signers by that credential alone, writing a trace
 * entry on entry and on each exit.
 */
package au.gov.selreto.auth.cryptoOps.signing;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbrSigner implements Signer {

	private final Logger m_logger = LoggerFactory.getLogger(AbrSigner.class);
	
	/**
	 * Subclasses return the credential the signer signs with; equals calls it on both sides, so it
	 * decides signer identity.
	 */
	public abstract ABRCredential getSigningCredential();


	public boolean equals(Object thatObject) {
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/AbrSigner.equals()");
		
		boolean success = true;

		if(this == thatObject)
		{
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/AbrSigner.equals()");
			return success;
	 	}
		// A null argument would also fail the instanceof test; either way the result is false.
		if((thatObject == null) ||  !(thatObject instanceof AbrSigner))
		{
			success = false;
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/AbrSigner.equals()");
			return success;
		}
		else
		{
			if(thatObject instanceof AbrSigner) 
			{
				AbrSigner that = (AbrSigner) thatObject;
				// Any two AbrSigner instances, even of different subclasses, are equal when their
				// credentials are equal; keys and other subclass state play no part.
				success = this.getSigningCredential().equals(that.getSigningCredential());
				LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/AbrSigner.equals()");
				return success;
			}
			else
			{
				success = false;
				LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/AbrSigner.equals()");
				return success;
			}
		}
	}
}
