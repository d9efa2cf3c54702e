package sydavel.security.components;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.bouncycastle.util.encoders.Base64;

public class P10Util
{
	public P10Util()
	{
	}

	/**
	 * Generates a pkcs10 certification request returning a ByteArrayOutputStream
	 * @param attrs a Hashtable continaing the attributes of the subject name
	 * @param newKeyAlgorithm alogorithm to be used in generating the new key pair.
	 * @param newKeySize key size for new key pair
	 * @param keyStore reference to an open KeyStore. New key will be added to this 
	 * keystore
 	 * @param newKeyAlias String value for the alias of the new 
	 * keypair entry in <code>keyStore</code>
	 * @param newKeyPassword String value for the password to be assigned to the new
	 * private key
	 * @return <code>ByteArrayOutputStream</code> containing the base 64 encoded request. 
	 * @throws NoSuchAlgorithmException 
	 * @throws SignatureException
	 * @throws InvalidKeyException
	 * @throws KeyStoreException
	 * @throws IOException
 	 */	
	public ByteArrayOutputStream generateCertReq(
		Hashtable attrs,
		String newKeyAlgorithm,
		int newKeySize,
		KeyStore keyStore,
		String newKeyAlias,
		String newKeyPassword
	)
	throws NoSuchAlgorithmException, SignatureException, InvalidKeyException, KeyStoreException, IOException
	{
		// Init X500 name attributes
		Hashtable newAtts = new Hashtable();
		String challengePhrase = null;
		String emailAddress = null;
		Enumeration e = attrs.keys();
		while(e.hasMoreElements())
		{
			// Keys must be Strings or the cast throws. Matching is exact and case-sensitive, and
			// unknown keys are ignored.
			String enumKey = new String((String)e.nextElement());
			if(enumKey.compareTo("country") == 0)
				newAtts.put(X509Name.C, attrs.get(enumKey));
			if(enumKey.compareTo("locality") == 0)
				newAtts.put(X509Name.L, attrs.get(enumKey));
			if(enumKey.compareTo("organization") == 0)
				newAtts.put(X509Name.O, attrs.get(enumKey));
			if(enumKey.compareTo("organizationalUnit") == 0)
				newAtts.put(X509Name.OU, attrs.get(enumKey));
			if(enumKey.compareTo("commonName") == 0)
				newAtts.put(X509Name.CN, attrs.get(enumKey));
			if(enumKey.compareTo("givenName") == 0)
				newAtts.put(X509Name.GIVENNAME, attrs.get(enumKey));
			if(enumKey.compareTo("initials") == 0)
				newAtts.put(X509Name.INITIALS, attrs.get(enumKey));
			// Both spellings fill the same subject field. If both are present, whichever Hashtable
			// enumerates last wins.
			if(enumKey.compareTo("emailAddress") == 0 || enumKey.compareTo("email") == 0)
			{
				emailAddress = (String)attrs.get(enumKey);
				newAtts.put(X509Name.EmailAddress, attrs.get(enumKey));
			}
			if(enumKey.compareTo("challenge") == 0)
				challengePhrase = new String((String)attrs.get(enumKey));
		}
		X509Name subject = new X509Name(newAtts);
		
		// set keyUsage as decipherOnly (bit 15) only
		Vector extensions = new Vector();
		// 32768 = 1 << 15 = 0x8000, the single decipherOnly bit.
		KeyUsage keyUsage = new KeyUsage(32768);
		// Marked critical. This extension goes only into the self-signed certificate, not into the
		// request.
		X509ExtensionWrapper ku = new X509ExtensionWrapper(X509Extensions.KeyUsage, true, keyUsage);
		extensions.addElement(ku);
		
		// set required cert details
		GregorianCalendar notBefore = new GregorianCalendar(1970,0,1);
		GregorianCalendar notAfter = new GregorianCalendar(1970,0,1);
		
		// Wrap extensions
		X509ExtensionWrapper[] exts = new X509ExtensionWrapper[extensions.size()];
		extensions.copyInto(exts);
		// The email is also carried as a PKCS#9 request attribute, separate from the subject
		// field.
		ASN1Set p9Atts = getP9Atts(emailAddress);
		
		//Build cert req and sign with new key
		KeyPair newKeys = null;
		PKCS10CertificationRequest request = null;
		// Failures in this block are printed to stderr and rethrown.
		try
		{
			newKeys = generateKeyPair(newKeyAlgorithm, newKeySize);
			// The signature algorithm is fixed to SHA1withRSA whatever newKeyAlgorithm is.
			request = new PKCS10CertificationRequest("SHA1withRSA", subject, newKeys.getPublic(), p9Atts, newKeys.getPrivate());
		}
		catch(NoSuchProviderException ex)
		{
			System.err.println(ex.toString());
			throw new NoSuchAlgorithmException(ex.toString());
		}
		catch(NoSuchAlgorithmException ex)
		{
			System.err.println("Key algorithm unsupported: " + newKeyAlgorithm + ". " + ex.toString()); System.err.flush();
			throw ex;
		}
		catch(SignatureException ex)
		{
			System.err.println("Exception in signing cert request: " + newKeyAlgorithm + ". " + ex.toString()); System.err.flush();
			throw ex;
		}
		catch(InvalidKeyException ex)
		{
			System.err.println("No public key found in new keypair. " + ex.toString()); System.err.flush();
			throw ex;
		}

		// Create dummy cert for new private key entry
		X509Certificate dummyCert = null;
		try	
		{
			// KeyStore.setKeyEntry needs a certificate chain with a private key, so a self-signed
			// certificate for the subject stands in.
			dummyCert =	
				generateCertificate(
					subject,
					newKeys.getPrivate(),
					subject,
					newKeys.getPublic(),
					exts,
					notBefore,
					notAfter,
					"SHA1withRSA"
				);
		}
		catch(Exception ex)
		{
			System.err.println("Failure in generateCertificate: " + ex.toString());
			throw new KeyStoreException("Failure in generateCertificate: " + ex.toString());
		}
		X509Certificate[] chain = new X509Certificate[] {dummyCert};
		
		// The old entry under this alias is deleted only once the new key and certificate exist.
		if(keyStore.containsAlias(newKeyAlias))
		{
			keyStore.deleteEntry(newKeyAlias);
		}
		
		//Add new kay entry to key store
		try
		{
			keyStore.setKeyEntry(newKeyAlias, newKeys.getPrivate(), newKeyPassword.toCharArray(), chain);
		}
		catch(KeyStoreException ex)
		{
			throw new KeyStoreException("Keystore exception setting key entry." + ex.toString());
		}

		//	Write to byte stream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			// The DER request is Base64 encoded with no PEM header or footer lines.
			byte[] b = request.getEncoded();
			byte[] b64encoded = Base64.encode(b);
			
			baos.write(b64encoded);
		}
		catch(IOException ex)
		{
			throw new IOException("IO Exception writing base64 encoded request. " + ex.toString());
		}
		return baos;			
	}

	/**
	 * Builds the PKCS#9 attribute set holding the email address of the requester,
	 * or an empty set when there is no email address
	 */
	private static ASN1Set getP9Atts(String email)
	{
		if(email == null)
			return new DERSet();
		DERIA5String s = new DERIA5String(email);
		DERSet set = new DERSet(s);
		Attribute att = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, set);
		return new DERSet(att);
	}

	private static KeyPair generateKeyPair(String algorithm, int size)
	throws NoSuchAlgorithmException
	{
		// An unsupported size makes initialize throw InvalidParameterException, which is unchecked
		// and not declared here.
		KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
		generator.initialize(size);
		return generator.generateKeyPair();
	}

	private static X509Certificate generateCertificate(
		X509Name issuer,
		PrivateKey privKey, 
		X509Name subject,
		PublicKey pubKey,
		X509ExtensionWrapper[] exts,
		GregorianCalendar notBefore,
		GregorianCalendar notAfter,
		String algorithm
	)
	throws NoSuchAlgorithmException, CertificateException, NoSuchProviderException, SignatureException, InvalidKeyException
	{
	   	X509V3CertificateGenerator gen = new X509V3CertificateGenerator();

		gen.setIssuerDN(issuer);
		// 20 random bits give a serial from 0 to 1048575. Zero is possible, and uniqueness is not
		// checked.
		gen.setSerialNumber(new BigInteger(20, new Random()));
		gen.setSubjectDN(subject);
		gen.setPublicKey(pubKey);
		gen.setNotBefore(notBefore.getTime());
		gen.setNotAfter(notAfter.getTime());
		// A null array adds no extensions.
		if(exts != null)
			for(int i = 0; i < exts.length; i++)
				gen.addExtension(exts[i].getOid(), exts[i].isCritical(), exts[i].getValue());
		gen.setSignatureAlgorithm(algorithm);
		// The provider name is fixed. Without SunRsaSign installed, this throws
		// NoSuchProviderException.
		return gen.generateX509Certificate(privKey, "SunRsaSign");
	}
}
