/*
 * Pairs a credential with the private key that signs for it on the CMS signing path:
 * CMSParameterFactory creates it, CMSSignatureFactory reads both values back when adding the
 * signer to a generator, and equality is inherited, so it rests on the credential only.
 */
package au.gov.selreto.auth.cryptoOps.signing.cms;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.cryptoOps.signing.AbrSigner;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.security.PrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbrCMSSigner extends AbrSigner {

	private final Logger m_logger = LoggerFactory.getLogger(AbrCMSSigner.class);
	private ABRCredential abrCertificate;
	private PrivateKey privateKey;
	
	/**
	 * Package-private, so code outside the cms package goes through
	 * CMSParameterFactory.generateCMSSigner; neither argument is checked for null here.
	 */
	AbrCMSSigner(ABRCredential abrCertificate, PrivateKey privateKey){
		this.abrCertificate = abrCertificate;
		this.privateKey = privateKey;
	}
	
	@Override
	public ABRCredential getSigningCredential() {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/cms/AbrCMSSigner.getSigningCredential()");
		
		ABRCredential base = this.abrCertificate;
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/cms/AbrCMSSigner.getSigningCredential()");
		return base;
	}

	/**
	 * Package-private, so within the cms package only CMSSignatureFactory reads the key, passing
	 * it to the generator's addSigner.
	 */
	PrivateKey getPrivateKey(){
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/cms/AbrCMSSigner.getPrivateKey()");
		
		PrivateKey base = this.privateKey;
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/cms/AbrCMSSigner.getPrivateKey()");
		return base;
	}
	
	@Override
	public boolean equals(Object o) {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/cms/AbrCMSSigner.equals()");
		
		// Two signers holding equal credentials but different private keys still compare equal.
		boolean base = super.equals(o);
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/cms/AbrCMSSigner.equals()");
		return base;
	}

}
