/*
 * Result of CMS signing: wraps Bouncy Castle signed data and the signers that produced it, handing
 * back the encoded bytes and the signer list on request; CMSSignatureFactory builds it with both
 * values.
 */
package au.gov.selreto.auth.cryptoOps.signing.cms;

import au.gov.selreto.auth.cryptoOps.signing.Signature;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.io.IOException;
import java.util.List;

import org.bouncycastle.cms.CMSSignedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMSSignature implements Signature {

	private final Logger m_logger = LoggerFactory.getLogger(CMSSignature.class);
	
	private CMSSignedData cmsSignedData;
	private List<Signer> signers;
	
	/**
	 * With this constructor signers stays null, so getSigners returns null.
	 */
	public CMSSignature(CMSSignedData cmsSignedData){
		this.cmsSignedData = cmsSignedData;
	}
	
	/**
	 * The list is kept by reference, not copied.
	 */
	public CMSSignature(CMSSignedData cmsSignedData, List<Signer> signers) {
		this.cmsSignedData = cmsSignedData;
		this.signers = signers;
	}

	public byte[] getEncoded() throws IOException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSignature.getEncoded()");
		
		// Delegates to CMSSignedData.getEncoded, which yields the ASN.1-encoded structure; its
		// IOException propagates unchanged.
		byte[] base = this.cmsSignedData.getEncoded();
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSignature.getEncoded()");
		return base;
	}

	@Override
	public List<Signer> getSigners() {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSignature.getSigners()"+"Ljava/util/List<Lau/gov/selreto/auth/cryptoOps/signing/parameters/Signer;>;");
		
		// Returns the same list object the constructor received, so a change made through one
		// holder is visible to every other.
		List<Signer> base = this.signers;
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/cms/CMSSignature.getSigners()"+"Ljava/util/List<Lau/gov/selreto/auth/cryptoOps/signing/parameters/Signer;>;");
		return base;
	}

}
