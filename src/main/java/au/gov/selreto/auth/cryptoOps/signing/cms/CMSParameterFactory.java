/*
 * Builds the CMS-specific signer and parameter objects, checking that a parameter set has at least
 * one signer and that each one is an AbrCMSSigner, which CMSSignatureFactory later casts to.
 */
package au.gov.selreto.auth.cryptoOps.signing.cms;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.cryptoOps.signing.AbrSigner;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningAlgorithm;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningParameters;

import java.security.PrivateKey;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSParameterFactory {

	private final Logger m_logger = LoggerFactory.getLogger(CMSParameterFactory.class);
	
	/**
	 * Creates a Signer based on an ABR credential and private key.
	 */
	public static AbrSigner generateCMSSigner(
			ABRCredential abrCertificate, 
			PrivateKey privateKey) {
		
		
		// Neither argument is checked here.
		return new AbrCMSSigner(abrCertificate, privateKey);
	}
	
	public static SigningParameters generateCMSParameters(
			List<Signer> signers, 
			SigningAlgorithm algorithm,
			boolean isEncapsulated) {
		
		if(signers == null || algorithm == null) {
			throw new IllegalArgumentException("Non-null parameters required");
		}
		
		if(signers.size() == 0) {
			throw new IllegalArgumentException("Require at least one signer");
		}
		
		for(Signer signer : signers) {
			// A null element also fails instanceof, so a list such as [validSigner, null] is
			// rejected.
			if(!(signer instanceof AbrCMSSigner)) {
				throw new IllegalArgumentException("Signers are not appropriate type");
			}
		}

		// The list is stored by reference, so later changes to it are seen through the parameters.
		return new CMSSigningParameters(signers, algorithm, isEncapsulated);
	}


}
