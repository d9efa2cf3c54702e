package au.gov.selreto.auth.cryptoOps.signing;

import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;

import java.io.IOException;
import java.util.List;

/**
 * A produced signature together with the signers that made it.
 */
public interface Signature {
	
	/**
	 * Returns the signature in encoded form
	 */
	public byte[] getEncoded() throws IOException;
	
	/**
	 * @return List of Signers
	 */
	public List<Signer> getSigners();
}
