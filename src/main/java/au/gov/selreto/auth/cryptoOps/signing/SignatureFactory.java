package au.gov.selreto.auth.cryptoOps.signing;

import au.gov.selreto.auth.cryptoOps.signing.cms.CMSSignatureFactory;
import au.gov.selreto.auth.cryptoOps.signing.exceptions.PackagingFormatNotImplementedException;
import au.gov.selreto.auth.cryptoOps.signing.exceptions.SigningException;
import au.gov.selreto.auth.cryptoOps.signing.parameters.PackagingFormat;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningParameters;
import au.gov.selreto.auth.cryptoOps.signing.smime.SMIMESignatureFactory;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for signing. There is one factory instance per packaging format, created on first
 * request and reused for later requests.
 */
public abstract class SignatureFactory {

	private final Logger m_logger = LoggerFactory.getLogger(SignatureFactory.class);

	private static final Map<PackagingFormat,SignatureFactory> m_factoryCache = new HashMap<PackagingFormat, SignatureFactory>();

	/**
	 * A null format fails with IllegalArgumentException rather than the checked exception.
	 */
	public static final synchronized SignatureFactory getInstance(PackagingFormat packageFormat) throws PackagingFormatNotImplementedException{
		if (packageFormat == null){
			throw new IllegalArgumentException("Non-null packageFormat is required");
		}
		// Only SMIME and CMS have factories. Any other format throws before anything is cached, so
		// every later call for it throws again.
		if (!m_factoryCache.containsKey(packageFormat)){
			
			if(packageFormat.equals(PackagingFormat.SMIME)){
				//create and cache a new SMIMESigner factory
				m_factoryCache.put(packageFormat, new SMIMESignatureFactory());
			} else if(packageFormat.equals(PackagingFormat.CMS)){
				//create and cache a new CMSSigner factory
				m_factoryCache.put(packageFormat, new CMSSignatureFactory());
			} else {
				throw new PackagingFormatNotImplementedException("Algorithm " + packageFormat.name() + " not implemented.", null);
			}

			
		} 
		//A code path that would have resulted in a null SignatureFactory wouldn't have reached here since an appropriate exception should have been thrown.
		return m_factoryCache.get(packageFormat);
	}

	/**
	 * Generate a Signature over content using the provided parameters.
	 */
	public abstract Signature generateSignature(final byte[] content, final SigningParameters parameters) throws SigningException;
}
