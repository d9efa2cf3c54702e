/*
 * Produces a CMS signature over a byte array. For each signer in the parameters it picks a digest
 * and adds the signer's key, credential and certificate chain to one Bouncy Castle generator. It
 * then generates signed data with the content embedded and wraps it, with the same signer list, in
 * a CMSSignature. Parameters are expected to come from CMSParameterFactory, whose type check makes
 * the cast below hold; failures while adding signers or generating become SigningException.
 */
package au.gov.selreto.auth.cryptoOps.signing.cms;

import au.gov.selreto.auth.cryptoOps.signing.Signature;
import au.gov.selreto.auth.cryptoOps.signing.SignatureFactory;
import au.gov.selreto.auth.cryptoOps.signing.exceptions.SigningException;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningAlgorithm;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningParameters;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.util.Arrays;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSSignatureFactory extends SignatureFactory {

	private final Logger m_logger = LoggerFactory.getLogger(CMSSignatureFactory.class);
	
	@Override
	public Signature generateSignature(final byte[] content, final SigningParameters parameters)
			throws SigningException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSignatureFactory.generateSignature()");
		
		// Checked before any generator work; the IllegalArgumentException is thrown directly, not
		// wrapped.
		if (content == null || parameters == null) {
			IllegalArgumentException e = new IllegalArgumentException("Non-null parameters required");
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSignatureFactory.generateSignature()");
			throw e;
		}
		
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		CMSSignedData signedData = null;
		
		for (Signer signer : parameters.getSigners()){
			// The cast sits outside the try, so a signer of another type ends the call with
			// ClassCastException rather than SigningException.
			AbrCMSSigner cmsSigner = (AbrCMSSigner) signer;
			String digestAlgorithmOid; 
			// With DeterminedBySigners the digest follows each signer's credential signature
			// algorithm, so two signers may use different digests; any other algorithm supplies
			// one digest OID for all signers.
			if(parameters.getSigningAlgorithm().equals(SigningAlgorithm.DeterminedBySigners)){
				digestAlgorithmOid = SigningAlgorithm.getDigestAlgorithmOIDFromSignatureAlgorithmOID(cmsSigner.getSigningCredential().getSigAlgOID());
			} else {
				digestAlgorithmOid = parameters.getSigningAlgorithm().getDigestOID();
			}
			try {
				// Each signer's full certificate chain goes into a collection store from the "BC"
				// provider, and all chains accumulate in the single generator.
				CertStore certStore = CertStore.getInstance("Collection",
						new CollectionCertStoreParameters(Arrays.asList(cmsSigner.getSigningCredential().getX509CertificateChain())),
								"BC");

			
				generator.addSigner(cmsSigner.getPrivateKey(),
						cmsSigner.getSigningCredential(),
						digestAlgorithmOid);
			
				generator.addCertificatesAndCRLs(certStore);
			} catch (Exception e) {
				// A failure for any one signer aborts the whole call; signers added before it are
				// discarded along with the generator.
				LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Exception occured in CMSSignatureFactory: " + e);
				SigningException e2 = new SigningException("General exception while adding provided Signers", e);
				LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSignatureFactory.generateSignature()");
				throw e2;
			} 
		}
		// The argument true embeds the content in the signed data, and "BC" names the provider
		// used for digest and signature.
		try {
			//generate signed data
			signedData = generator.generate(new CMSProcessableByteArray(content), 
				true, 
				"BC");
		} catch (NoSuchAlgorithmException e) {

			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Exception occured in CMSSignatureFactory: " + e);
			throw new SigningException("General exception while generating signed data", e);
		} catch (CMSException e) {

			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Exception occured in CMSSignatureFactory: " + e);
			throw new SigningException("General exception while generating signed data", e);
		} catch (NoSuchProviderException e) {

			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Exception occured in CMSSignatureFactory: " + e);
			throw new SigningException("General exception while generating signed data", e);
		}

		// The signer list passed on is the same object held by the parameters.
		CMSSignature base = new CMSSignature(signedData, parameters.getSigners());

		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSignatureFactory.generateSignature()");
		return base;
		
	}

}
