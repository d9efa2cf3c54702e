/*
 * Carries, in final public fields, the signer's private key and chain (null when no alias or key
 * password was given), the recipient certificate, and a verified-signers Vector that the CryptUtil
 * classes pass empty.
 */
package au.gov.jalritia.stats.crypt;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class KeyAndCertificates
{
	public final PrivateKey key;
	public final X509Certificate[] signingCerts;
	public final X509Certificate recipientsCert;
	public final Vector verifiedSigners;
	
	public KeyAndCertificates(
			PrivateKey key, 
			X509Certificate[] signingCerts, 
			X509Certificate recipientsCert, 
			Vector verifiedSigners)
	{
		this.key = key;
		this.signingCerts = signingCerts;
		this.recipientsCert = recipientsCert;
		this.verifiedSigners = verifiedSigners;
	}
}
