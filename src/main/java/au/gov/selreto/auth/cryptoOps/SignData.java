/*
 * Signs a text string with one credential and its private key as a CMS signature, then returns
 * that signature base64-encoded inside MIME part headers as UTF-8 bytes. The CMS signer and
 * parameters come from CMSParameterFactory, and CMSSignatureFactory produces the signature itself.
 */
package au.gov.selreto.auth.cryptoOps;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.cryptoOps.signing.AbrSigner;
import au.gov.selreto.auth.cryptoOps.signing.Signature;
import au.gov.selreto.auth.cryptoOps.signing.cms.CMSParameterFactory;
import au.gov.selreto.auth.cryptoOps.signing.cms.CMSSignatureFactory;
import au.gov.selreto.auth.cryptoOps.signing.exceptions.SigningException;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningAlgorithm;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningParameters;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for signing data using a valid credential and private key
 * The signature is in the form a CMS envelope
 * 
 */
public class SignData
{
	private final Logger m_logger;							// The logger for this class

	/**
	 * Default Constructor
	 */
	public SignData()
	{
		this.m_logger = LoggerFactory.getLogger(SignData.class);
	}

	/**
	 * Signing, encoding and unsupported-charset failures propagate to the caller rather than being
	 * logged and turned into null, and a null data string fails at the UTF-8 conversion.
	 */
	public byte[] signData(String data, ABRCredential cred, PrivateKey privkey) throws SigningException, IOException
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/SignData.signData()");
		//Create signer
		AbrSigner signer = CMSParameterFactory.generateCMSSigner(cred, privkey);

		//Create SigningParameters
		List<Signer> signers = new LinkedList<Signer>();
		signers.add(signer);
		SigningAlgorithm algorithm = SigningAlgorithm.DeterminedBySigners;
		// Only one signer is added above, so the envelope is requested as a single-signature one.
		boolean multipleSignature = false;		
		SigningParameters parameters = CMSParameterFactory.generateCMSParameters(signers, algorithm, multipleSignature);

		//Generate CMS Signature
		CMSSignatureFactory signatureFactory = new CMSSignatureFactory();
		// Encoding explicitly as UTF-8 keeps the signed bytes independent of the platform's
		// default charset, so a verifier re-encoding the same text gets the same bytes.
		Signature signature = signatureFactory.generateSignature(data.getBytes("UTF-8"), parameters);

		//Set contentInfo as value of smime.p7m.
		byte[] contentInfoBase64Encoded = Base64.encode(signature.getEncoded());

		//Construct the MIME body
		StringBuffer body = new StringBuffer();

		// The part opens with CRLF, and the blank line after the headers separates them from the
		// base64 body, as MIME requires.
		body.append("\r\n");
		body.append("Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=smime.p7m\r\n");
		body.append("Content-Transfer-Encoding: base64\r\n");
		body.append("Content-Disposition: attachment; filename=smime.p7m\r\n");
		body.append("\r\n");
		// Base64 output is ASCII only, so decoding it as US-ASCII loses nothing.
		body.append(new String(contentInfoBase64Encoded, "US-ASCII"));

		//Convert to UTF-8 encoding
		byte[] retValue = body.toString().getBytes("UTF-8");
		// Every character in the body is ASCII, so the UTF-8 bytes equal the characters one for
		// one.
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/SignData.signData()"); return retValue;
	}
}
