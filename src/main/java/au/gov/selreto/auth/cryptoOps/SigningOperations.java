package au.gov.selreto.auth.cryptoOps;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.cryptoOps.signing.Signature;
import au.gov.selreto.auth.cryptoOps.signing.SignatureFactory;
import au.gov.selreto.auth.cryptoOps.signing.cms.CMSParameterFactory;
import au.gov.selreto.auth.cryptoOps.signing.exceptions.PackagingFormatNotImplementedException;
import au.gov.selreto.auth.cryptoOps.signing.exceptions.SigningException;
import au.gov.selreto.auth.cryptoOps.signing.parameters.PackagingFormat;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningAlgorithm;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningParameters;
import au.gov.selreto.auth.cryptoOps.signing.smime.SMIMEParameterFactory;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade style class for SignatureFactory 
 *
 */
public final class SigningOperations 
{
	private final Logger m_logger;							// The logger for this class

	/**
	 * Default Constructor
	 */
	public SigningOperations()
	{
		this.m_logger = LoggerFactory.getLogger(SigningOperations.class);
	}
	
	
	/**
	 * Method responsible for generating an S/MIME signature.
	 * @param data The data that is to be signed
	 * @param multipleSignature The value, comprised of true/false, that determines if there are multiple signers for the SMIME envelope 
	 * @param cred The credential used for signing the user data
	 * @param privateKey The associated private key that will sign the data
	 * @return A Java reference to a Signature object containing the SMIME signature
	 */
	
	public static Signature signForAuthentication(byte[] data, boolean multipleSignature, ABRCredential cred, PrivateKey privateKey) throws SigningException 
	{
		return sign(data, multipleSignature, cred, privateKey, PackagingFormat.SMIME);
	}
	
	/**
	 * Not implemented; always throws a SigningException.
	 */
	
	public static Signature signForAuthentication(byte[] data, String cn, char[] ogaId) throws SigningException
	{
		throw new SigningException("Not yet implemented", null);
	}
	
	/**
	 * Method responsible for generating a CMS signature
	 * @param data The data that is to be signed
	 * @param multipleSignature The value, comprised of true/false, that determines if there are multiple signers for the envelope 
	 * @param cred The credential used for signing the user data
	 * @param privateKey The associated private key that will sign the data
	 * @return A Java reference to a Signature object containing the CMS signature
	 */
	public static Signature signForAutoRenewal(byte[] data, boolean multipleSignature, ABRCredential cred, PrivateKey privateKey) throws SigningException 
	{
		return sign(data, multipleSignature, cred, privateKey, PackagingFormat.CMS);
	}
	
	private static Signature sign(byte[] data, boolean multipleSignature, ABRCredential cred, PrivateKey privateKey, PackagingFormat format) throws SigningException
	{
		if (data == null || cred == null || privateKey == null)
		{
			throw new IllegalArgumentException("Non-null parameters required");
		}
		
		SignatureFactory signerFactory = SignatureFactory.getInstance(format);
		List<Signer> signers = new ArrayList<Signer>();
		SigningParameters parameters;
		if (format == PackagingFormat.SMIME)
		{
			signers.add(SMIMEParameterFactory.generateSMIMESigner(cred, privateKey));
			parameters = SMIMEParameterFactory.generateSMIMEParameters(signers, SigningAlgorithm.DeterminedBySigners, multipleSignature);
		}
		else if(format == PackagingFormat.CMS)
		{
			signers.add(CMSParameterFactory.generateCMSSigner(cred, privateKey));
			parameters = CMSParameterFactory.generateCMSParameters(signers, SigningAlgorithm.DeterminedBySigners, multipleSignature);
		}
		else
		{
			throw new PackagingFormatNotImplementedException("Packaging format not implemented: " + format, null);
		}
		
		return signerFactory.generateSignature(data, parameters);
	}
}
