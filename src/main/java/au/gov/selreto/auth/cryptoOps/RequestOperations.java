package au.gov.selreto.auth.cryptoOps;

import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for the generation of RSA key pairs and the
 * construction of a PKCS#10 certificate signing request
 * 
 */
public class RequestOperations
{
	private final Logger m_logger;														// The logger for this class	
	PublicKey m_pubkey = null;															// The RSA public key used to generate the request
	PrivateKey m_privkey = null;														// The RSA private key used to generate the request
	private static final String STOREKEY_ALGORITHM = PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC.getId();
	private static final int STOREKEY_ITERATION_COUNT = 1024;
	
	/**
	 * Default constructor
	 */
	public RequestOperations()
	{
		this.m_logger = LoggerFactory.getLogger(RequestOperations.class);
	}
	
	
	/**
	 * The generateKeyPair method is responsible for generating a 2048 bit RSA key pair 
	 */
	private void generateKeyPair()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateKeyPair()");
		try
		{
			KeyPairGenerator kpgen =  KeyPairGenerator.getInstance("RSA","BC");
			kpgen.initialize(2048);
			KeyPair keys = kpgen.generateKeyPair();
			
			m_pubkey = keys.getPublic();
			m_privkey = keys.getPrivate();
		} catch (NoSuchAlgorithmException e) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "RequestOperations - generateKeyPair, error occurred: "+  e);
		} catch (NoSuchProviderException e) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "RequestOperations - generateKeyPair, error occurred: "+  e);
		}
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateKeyPair()");
	}
	
	/**
	 * The generateUserP10Request is responsible for creating a PKCS#10 certificate signing request 
	 * @param firstName The first name of the subscriber
	 * @param lastName The last name of the subscriber 
	 * @param aBN The ABN of the subscriber's organisation
	 * @param bPWord The value placed in the DN qualifier of the subject
	 * @param password The password used to encrypt the generated private key
	 * @param salt The cryptographic salt generated for each credential
	 * @return A PKCS#10 certification signing request encapsulated in a certificate request entity 
	 */
	public CertificateRequest generateUserP10Request(String firstName, String lastName, String aBN, String bPWord, char[] password, byte[] salt)
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateUserP10Request()");
		
		try{
			Security.addProvider(new BouncyCastleProvider());
			generateKeyPair();
			PKCS10CertificationRequest p10request = null;

			Hashtable attrs = new Hashtable();
			Vector order = new Vector();

			attrs.put(X509Name.CN, firstName + " " + lastName);
			attrs.put(X509Name.DN_QUALIFIER, bPWord);
			attrs.put(X509Name.O, aBN);
			attrs.put(X509Name.C, "AU");

			order.addElement(X509Name.CN);
			order.addElement(X509Name.DN_QUALIFIER);
			order.addElement(X509Name.O);
			order.addElement(X509Name.C);
			
			Signature sig = Signature.getInstance("SHA1WithRSAEncryption", BouncyCastleProvider.PROVIDER_NAME);
			sig.initSign(m_privkey);
		
			DERIA5String Aboriginalname=new DERIA5String(aBN); 

			Vector oids = new Vector();
			Vector values = new Vector();
			
			DERObjectIdentifier extensionType=new DERObjectIdentifier("1.2.36.1.333.1");
			oids.add(extensionType);		
			X509Extension extension = new X509Extension(false, new DEROctetString(Aboriginalname));
			values.add(extension);
			X509Extensions extensions=new X509Extensions(oids,values);

			Attribute extensionRequest = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, new DERSet(extensions));
			try
			{
				p10request = new PKCS10CertificationRequest("SHA1withRSA", new X509Principal(order, attrs), m_pubkey, new DERSet(extensionRequest), m_privkey);
			}
			catch (SignatureException ex)
			{
				LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "SignatureException in requestOperations: " + ex);
				ex.printStackTrace();
				LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateUserP10Request()");
				return null;
			}
			
			EncryptedPrivateKeyInfo encryptedKey = encryptPrivateKey(password, this.m_privkey, salt);
			if (encryptedKey == null)
			{
				LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "RequestOperations - generateUserP10Request, private key could not be encrypted");
				LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateUserP10Request()");
				return null;
			}
			CertificateRequest requestEntity = new CertificateRequest(p10request, encryptedKey);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateUserP10Request()");
			return requestEntity;
		}catch(Exception e)
		{
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "RequestOperations - generateUserP10Request, error occurred: "+  e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateUserP10Request()");
			return null;
		}
	}
	
	/**
	 * The generateDeviceP10Request is responsible for creating a PKCS#10 certificate signing request 
	 * @param commonName The commonName of the subscriber organisation
	 * @param oRGName The ABN of the subscriber's organisation
	 * @param password The password used to encrypt the generated private key
	 * @param salt The cryptographic salt generated for each credential
	 * @return A PKCS#10 certification signing request encapsulated in a certificate request entity 
	 */
	public CertificateRequest generateDeviceP10Request(String commonName, String oRGName, char[] password, byte[] salt)
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateDeviceP10Request()");
		try{
			Security.addProvider(new BouncyCastleProvider());
			generateKeyPair();
			PKCS10CertificationRequest p10request = null;

			Hashtable attrs = new Hashtable();
			Vector order = new Vector();

			attrs.put(X509Name.C, "AU");
			attrs.put(X509Name.O, oRGName);
			attrs.put(X509Name.CN, commonName);

			order.addElement(X509Name.CN);
			order.addElement(X509Name.O);
			order.addElement(X509Name.C);
			
			Signature sig = Signature.getInstance("SHA1WithRSAEncryption", BouncyCastleProvider.PROVIDER_NAME);
			sig.initSign(m_privkey);
		
			DERIA5String Aboriginalname=new DERIA5String(oRGName); 

			Vector oids = new Vector();
			Vector values = new Vector();
			
			DERObjectIdentifier extensionType=new DERObjectIdentifier("1.2.36.1.333.1");
			oids.add(extensionType);		
			X509Extension extension = new X509Extension(false, new DEROctetString(Aboriginalname));
			values.add(extension);
			X509Extensions extensions=new X509Extensions(oids,values);

			Attribute extensionRequest = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, new DERSet(extensions));
			try
			{
				p10request = new PKCS10CertificationRequest("SHA1withRSA", new X509Principal(order, attrs), m_pubkey, new DERSet(extensionRequest), m_privkey);
			}
			catch (SignatureException ex)
			{
				LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "SignatureException in requestOperations: " + ex);
				ex.printStackTrace();
				LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateDeviceP10Request()");
				return null;
			}
			EncryptedPrivateKeyInfo encryptedKey = encryptPrivateKey(password, this.m_privkey, salt);
			if (encryptedKey == null)
			{
				LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "RequestOperations - generateDeviceP10Request, private key could not be encrypted");
				LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateDeviceP10Request()");
				return null;
			}
			CertificateRequest requestEntity = new CertificateRequest(p10request, encryptedKey);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateDeviceP10Request()");
			return requestEntity;
		} catch (NoSuchAlgorithmException e) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "RequestOperations - generateDeviceP10Request, error occurred: "+  e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateDeviceP10Request()");
			return null;
		} catch (NoSuchProviderException e) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "RequestOperations - generateDeviceP10Request, error occurred: "+  e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateDeviceP10Request()");
			return null;
		} catch (InvalidKeyException e) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "RequestOperations - generateDeviceP10Request, error occurred: "+  e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.generateDeviceP10Request()");
			return null;
		} 
	}
	
	/**
	 * The encryptPrivateKey method is used to encrypt the private key with the subscriber's password
	 * @param password The login password given to the subscriber
	 * @param aPrivateKey The private key generated during the P10 generation process
	 * @param salt The cryptographic salt generated for each credential
	 * @return An encapsulated encrypted private key, or null on failure 
	 */
	private EncryptedPrivateKeyInfo encryptPrivateKey(char[] password,PrivateKey aPrivateKey, byte[] salt)
	{		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/RequestOperations.encryptPrivateKey()");
		EncryptedPrivateKeyInfo epki;
		try {			
			//extract the encryption algorithm as an algorithm parameters object so 
			//that we can use it to create the encrypted private key info object.      
			AlgorithmParameters ap = AlgorithmParameters.getInstance(this.STOREKEY_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
			PBEParameterSpec paramSpec = new PBEParameterSpec(salt, this.STOREKEY_ITERATION_COUNT);
			ap.init(paramSpec);

			//encrypt the key using the Cipher object. Note that we have to set the
			//mode to be wrap as we need to encrypt the key as well.
			Cipher c = Cipher.getInstance(this.STOREKEY_ALGORITHM,BouncyCastleProvider.PROVIDER_NAME);
			c.init(Cipher.WRAP_MODE, this.getStoreEncryptionKey(password, salt, this.STOREKEY_ITERATION_COUNT, this.STOREKEY_ALGORITHM), ap);
			byte[] encryptedPrivKey = c.wrap(aPrivateKey);

			//if we make it to here without an exception then we have an encrypted 
			//private key and we can now create our EncryptedPrivateKeyInfo wrapper to hold it.
			epki = new EncryptedPrivateKeyInfo(ap, encryptedPrivKey);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.encryptPrivateKey()");
			return epki;
			
		}catch (NoSuchProviderException ex) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "requestOperations, encryptPrivateKey(...) exception: "+  ex);
		} catch (NoSuchAlgorithmException ex) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "requestOperations, encryptPrivateKey(...) exception: "+  ex);
		} catch (InvalidParameterSpecException ex) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "requestOperations, encryptPrivateKey(...) exception: "+  ex);
		}catch (NoSuchPaddingException ex) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "requestOperations, encryptPrivateKey(...) exception: "+  ex);
		}catch (KeyStoreException ex) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "requestOperations, encryptPrivateKey(...) exception: "+  ex);
		}catch (InvalidAlgorithmParameterException ex) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "requestOperations, encryptPrivateKey(...) exception: "+  ex);
		} catch (InvalidKeyException ex) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "requestOperations, encryptPrivateKey(...) exception: "+  ex);
		} catch (IllegalBlockSizeException ex) {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "requestOperations, encryptPrivateKey(...) exception: "+  ex);
		}
		//if we are in here then we didn't create an encrypted private key info object
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.encryptPrivateKey()");
		return null;
	}

	/**
	 * Method used to derive a PBE encryption key from the user supplied password and salt.
	 * @param password
	 * @param salt
	 * @param iterationCount
	 * @param keyAlg
	 * @return
	 * @throws KeyStoreException
	 */
	private SecretKey getStoreEncryptionKey(char[] password, byte[] salt, int iterationCount, String keyAlg) throws KeyStoreException
	{				
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/RequestOperations.getStoreEncryptionKey()");
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password, salt, iterationCount);
		try 
		{
			SecretKey key = SecretKeyFactory.getInstance(keyAlg, BouncyCastleProvider.PROVIDER_NAME).generateSecret(pbeKeySpec);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations.getStoreEncryptionKey()");
			return key;		
		} 
		catch(Exception e)
		{
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "requestOperations, getStoreEncryptionKey(...) exception: "+  e);
			KeyStoreException ke = new KeyStoreException(e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/cryptoOps/RequestOperations.getStoreEncryptionKey()");
			throw ke;			
		}
	}

	/**
	 * The CSR class is used to provide a composite object to contain to PKCS10 request and a corresponding 
	 * encrypted private key 
	 *
	 */
	public class  CertificateRequest
	{
		private final Logger m_logger;												// The logger for this class	
		PKCS10CertificationRequest m_p10CertRequest = null;							// The PKCS#10 certificate signing request
		EncryptedPrivateKeyInfo m_encryptedPrivateKey = null;						// The encrypted private key
		

		private CertificateRequest(PKCS10CertificationRequest p10Request,EncryptedPrivateKeyInfo privKey)
		{
			this.m_logger = LoggerFactory.getLogger(CertificateRequest.class);
			this.m_p10CertRequest = p10Request;
			this.m_encryptedPrivateKey = privKey;
		}

		/**
		 * Getter method used to return the wrapped PKCS10CertificationRequest object 
		 * @return The PKCS#10 certificate signing request
		 */
		public PKCS10CertificationRequest getPKCS10CertificationRequest()
		{
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/RequestOperations$CertificateRequest.getPKCS10CertificationRequest()");
			PKCS10CertificationRequest tempReq = this.m_p10CertRequest;
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations$CertificateRequest.getPKCS10CertificationRequest()");
			return tempReq;
		}

		/**
		 * Getter method used to return the wrapped EncryptedPrivateKeyInfo object
		 * @return The encrypted private key matching the public key generated with the PKCS#10 certificate signing request
		 */
		public EncryptedPrivateKeyInfo getEncryptedPrivateKeyInfo()
		{
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/RequestOperations$CertificateRequest.getEncryptedPrivateKeyInfo()");
			EncryptedPrivateKeyInfo tempKey = this.m_encryptedPrivateKey;
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/RequestOperations$CertificateRequest.getEncryptedPrivateKeyInfo()");
			return tempKey;
		}
	}
}
