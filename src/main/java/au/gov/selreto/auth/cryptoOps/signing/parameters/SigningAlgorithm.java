package au.gov.selreto.auth.cryptoOps.signing.parameters;

import au.gov.selreto.auth.cryptoOps.signing.exceptions.DigestNotSupportedException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

public enum SigningAlgorithm
{
	// no oid. we'll determine the signing algorithm OIDs by looking at the actual credential data provided
    DeterminedBySigners(NO_OID.NO_OID, NO_OID.NO_OID), 
	RSAwithSHA1(PKCSObjectIdentifiers.sha1WithRSAEncryption.getId(), X509ObjectIdentifiers.id_SHA1.getId());
	
	private String m_signatureOid;
	private String m_digestOid;
    
	/**
	 * The static block seeds this with each constant's pair, e.g. the SHA-1 RSA signature OID maps
	 * to the SHA-1 digest OID. Lookups then add the SHA-224 and SHA-256 RSA pairs on first use.
	 */
	private static final Map<String,String> sigOIDToDigestOID = Collections.synchronizedMap(new HashMap<String,String>());
	
	SigningAlgorithm(String signatureOid, String digestOid)
	{
		m_digestOid = digestOid;
		m_signatureOid = signatureOid;
	}
	
	public String getDigestOID()
	{
		return m_digestOid;
	}
	
	/**
	 * 
	 * Retrieves the stored/cached or discovered corresponding OID for a digest algorithm associated with the provided signature algorithm OID.
	 * @param signatureOid
	 * @return String representation of OID associated with the digest algorithm corresponding to the provided signature algorithm OID.
	 * @throws DigestNotSupportedException if digest algorithm for provided signature algorithm could not be determined.
	 */
	public static String getDigestAlgorithmOIDFromSignatureAlgorithmOID(String signatureOid)  throws DigestNotSupportedException
	{
		// Only a cache miss is resolved. A match is cached; anything else throws without caching,
		// so an unknown or null OID fails on every call.
		if (!sigOIDToDigestOID.containsKey(signatureOid))
		{
			String digestOid = null;

			if (PKCSObjectIdentifiers.sha224WithRSAEncryption.getId().equals(signatureOid))
			{
				// SHA224withRSA
				digestOid = NISTObjectIdentifiers.id_sha224.getId();
			}
			else if (PKCSObjectIdentifiers.sha256WithRSAEncryption.getId().equals(signatureOid))
			{
				// SHA256withRSA
				digestOid = NISTObjectIdentifiers.id_sha256.getId();
			}
			else
			{
				throw new DigestNotSupportedException("Digest algorithm could not be found for signature algorithm ["+signatureOid+"]",null);
			}

			sigOIDToDigestOID.put(signatureOid, digestOid);
		}
		
		return sigOIDToDigestOID.get(signatureOid);
		
	}
	
	/**
	 * This runs after the constants and the map field are initialised, because the map is declared
	 * before this block. The enum constructor cannot fill it.
	 */
	static
	{
		for(SigningAlgorithm algo : values())
		{
			sigOIDToDigestOID.put(algo.m_signatureOid, algo.getDigestOID());
		}
	}
	
	/**
	 * To instantiate a constant for enums, we need a const string
	 */
	private static class NO_OID
	{
		/**
		 * This lives in a nested class so the constant arguments can use it without a forward
		 * reference into the enum's own fields. In the map, DeterminedBySigners pairs this value
		 * with itself.
		 */
		private static final String NO_OID = "no.oid";
	}
}
