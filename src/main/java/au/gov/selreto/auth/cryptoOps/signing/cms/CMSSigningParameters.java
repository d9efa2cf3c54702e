/*
 * Holds the choices for one CMS signing call (signer list, signing algorithm and encapsulation
 * flag) and reports CMS as its packaging format. CMSParameterFactory.generateCMSParameters
 * validates the values before building it, and CMSSignatureFactory reads the signers and algorithm
 * back.
 */
package au.gov.selreto.auth.cryptoOps.signing.cms;

import au.gov.selreto.auth.cryptoOps.signing.parameters.PackagingFormat;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningAlgorithm;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningParameters;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSSigningParameters implements SigningParameters {

	private final Logger m_logger = LoggerFactory.getLogger(CMSSigningParameters.class);
	/**
	 * Expected to hold only AbrCMSSigner instances, since CMSSignatureFactory casts each element.
	 */
	private List<Signer> signers;
	/**
	 * Either a fixed algorithm or DeterminedBySigners, in which case each signer's credential
	 * decides its digest.
	 */
	private SigningAlgorithm algorithm;
	/**
	 * Stored exactly as passed; no default or derivation applies.
	 */
	private  boolean isEncapsulated;

	/**
	 * The constructor checks nothing itself; null or empty lists are rejected only on the
	 * generateCMSParameters path.
	 */
	public CMSSigningParameters(List<Signer> signers, SigningAlgorithm algorithm, boolean isEncapsulated) {
		this.signers = signers;
		this.algorithm = algorithm;
		this.isEncapsulated = isEncapsulated;
	}

	@Override
	public SigningAlgorithm getSigningAlgorithm() {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSigningParameters.getSigningAlgorithm()");
		
		SigningAlgorithm base = this.algorithm;
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSigningParameters.getSigningAlgorithm()");
		return base;
	}

	@Override
	public PackagingFormat getPackagingFormat() {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSigningParameters.getPackagingFormat()");
		
		// The format is a constant rather than a stored value, so every instance reports CMS
		// whatever its signers.
		PackagingFormat base = PackagingFormat.CMS;
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSigningParameters.getPackagingFormat()");
		return base;
	}

	@Override
	public List<Signer> getSigners() {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSigningParameters.getSigners()"+"Ljava/util/List<Lau/gov/selreto/auth/cryptoOps/signing/parameters/Signer;>;");
		
		// Returned by reference, the same object passed to the constructor.
		List<Signer> base = this.signers;
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSigningParameters.getSigners()"+"Ljava/util/List<Lau/gov/selreto/auth/cryptoOps/signing/parameters/Signer;>;");
		return base;
	}

	@Override
	public boolean isEncapsulated() {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSigningParameters.isEncapsulated()");
		
		boolean base = this.isEncapsulated;
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSigningParameters.isEncapsulated()");
		return base;
	}
	
	

}
