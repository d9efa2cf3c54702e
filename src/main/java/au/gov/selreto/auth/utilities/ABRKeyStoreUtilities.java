package au.gov.selreto.auth.utilities;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.credential.store.CredentialType;
import au.gov.selreto.auth.credential.xsd.sbrcredentialstore.CredentialStore;
import au.gov.selreto.auth.exceptions.InvalidCredentialTypeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common utilities for the ABR keystore.
 */
public class ABRKeyStoreUtilities {

	private final Logger m_logger = LoggerFactory.getLogger(ABRKeyStoreUtilities.class);
	
    /**
     * PBE iteration count used for the algorithm parameters of the store key.
     */
    private static final int STOREKEY_ITERATION_COUNT = 1024;

    /**
     * PBE algorithm (SHA with 3-key Triple DES in CBC mode) used to protect keys and text.
     */
    private static final String STOREKEY_ALGORITHM = PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC.getId();
    
    /**
     * Secret key algorithm used to derive the store integrity key.
     */
    private static final String SECRET_KEY_ALGORITHM = "PBEwithHmacSHA1";

    /**
     * MAC algorithm used to calculate integrity values.
     */
    private static final String HMAC_ALGORITHM = "HMac-SHA1";

    /**
     * Certificate type used when constructing a certificate chain.
     */
    private static final String CERTIFICATE_TYPE = "X.509";
    
    /**
     * Serialises a credential into a record and produces and returns an HMAC
     * integrity value for it.
     *
     * @param credential                Credential object.
     * @param credentialSalt            Credential specific salt.
     * @param iterationCount            Number of hashes to perform.
     * @return                          An integrity value for the provided credential.
     *
     * @throws IOException              Unable to serialise credential to bytes.
     * @throws IllegalArgumentException A parameter value was null.
     * @throws GeneralSecurityException Unable to process integrity value.
     */
    public static byte[] calculateIntegrityValue(final CredentialStore.Credentials.Credential credential,
    											final byte[] credentialSalt, int iterationCount)
            throws IOException, GeneralSecurityException, IllegalArgumentException {
        if ((credential == null) || (credentialSalt == null)) {
            throw new IllegalArgumentException("null parameter passed");
        }

        if (iterationCount < 0) {
            throw new IllegalArgumentException("negative iteration count provided");
        }

        ByteArrayOutputStream  bos = new ByteArrayOutputStream();

        // Serialise the credential fields in a fixed order.
         writeAsUTF8Bytes( bos, credential.getCredentialType());

        writeAsUTF8Bytes( bos, credential.getId());
        writeAsUTF8Bytes( bos, credential.getName1());
        writeAsUTF8Bytes( bos, credential.getName2());
        writeAsUTF8Bytes( bos, credential.getAbn());
        writeAsUTF8Bytes( bos, credential.getLegalName());
        writeAsUTF8Bytes( bos, credential.getPersonId());
        // The serial number is written as text.
        writeAsUTF8Bytes( bos, credential.getSerialNumber().toString());

        bos.write(credential.getSha1Fingerprint());

        bos.write(credential.getPublicCertificate());
        bos.write(credential.getProtectedPrivateKey());

        byte[] integrityPolicy = bos.toByteArray();

        // Calculate the integrity value
        Mac mac = Mac.getInstance(HMAC_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
        mac.init(generateStoreIntegrityKey(credentialSalt, iterationCount));

        // Return the hashed message
        return mac.doFinal( integrityPolicy);
    }


    /**
     * Computes an HMAC integrity value over an encrypted private key, its
     * certificate chain and a database id.
     *
     * @param xmlDatabaseId             Database id.
     * @param certificateChain          Certificate chain.
     * @param storeKey                  Encrypted private key.
     * @param credentialSalt            Credential specific salt.
     * @param iterationCount            Number of hashes to perform.
     * @return                          The integrity value.
     *
     * @throws IOException              Unable to serialise credential to bytes.
     * @throws IllegalArgumentException A parameter value was null or invalid.
     * @throws GeneralSecurityException Unable to process integrity value.
     * @throws DatatypeConfigurationException
     */
    public static byte[] calculatePreviousKeyIntegrityValue(final String xmlDatabaseId, final X509Certificate[] certificateChain,
    									final EncryptedPrivateKeyInfo storeKey, byte[] credentialSalt, int iterationCount)
            throws IOException, GeneralSecurityException, IllegalArgumentException, DatatypeConfigurationException {


    	if ((xmlDatabaseId == null) || (certificateChain == null) || (certificateChain.length == 0) || (storeKey == null) || (credentialSalt == null)) {
            throw new IllegalArgumentException("null or invalid parameter passed");
        }

        if (iterationCount < 0) {
            throw new IllegalArgumentException("negative iteration count provided");
        }

        ABRKeyStoreUtilities utilities = new ABRKeyStoreUtilities();

        // Concatenate all required fields
        ByteArrayOutputStream  bos = new ByteArrayOutputStream();
        
        // Encode and write storeKey
        bos.write(storeKey.getEncoded());
 
        // Encode and write PKCS7 signed message
        bos.write(utilities.convertToP7CSignedData(certificateChain));

        writeAsUTF8Bytes( bos, xmlDatabaseId);

        byte[] integrityPolicy = bos.toByteArray();

        // Calculate the integrity value
        Mac mac = Mac.getInstance(HMAC_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
        mac.init(generateStoreIntegrityKey(credentialSalt, iterationCount));

        // Return the hashed message
        return mac.doFinal( integrityPolicy);
      }

    
    /**
     * Writes the UTF-8 bytes of a string to the stream.
     *
     * @param stream    Target stream.
     * @param value     String to write.
     * @throws IOException
     */
    private static void writeAsUTF8Bytes(final OutputStream stream, final String value) throws IOException {
        stream.write(value.getBytes("UTF8"));
    }
    
    /**
     * Generates the key used to calculate integrity values, derived from
     * the salt and a fixed single NUL character password.
     *
     * @param salt                      The credential salt.
     * @param iterationCount            The Password-Based Encryption iteration count.
     * @return                          A PBE secret key.
     *
     * @throws KeyStoreException        Unable to calculate integrity value.
     * @throws InvalidKeySpecException  Unable to calculate integrity value.
     * @throws NoSuchProviderException  Unable to calculate integrity value.
     * @throws NoSuchAlgorithmException Unable to calculate integrity value.
     */
    public static SecretKey generateStoreIntegrityKey(final byte[] salt, int iterationCount)
            throws KeyStoreException, InvalidKeySpecException, NoSuchProviderException, NoSuchAlgorithmException, UnsupportedEncodingException {
    	byte[] encrypted = new byte[1];
    	encrypted[0]= (byte)0x00;
    	// Convert password from bytes to chars array
    	final String password = new String(encrypted,"UTF8");
        // Convert to a secret key
        final PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, iterationCount);
        return SecretKeyFactory.getInstance(SECRET_KEY_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME).generateSecret(pbeKeySpec);
    }
   
	/**
	 * Wraps a private key with a PBE key derived from the password and salt,
	 * using the given algorithm for the key derivation.
	 */
	public EncryptedPrivateKeyInfo encryptPrivateKey(final PrivateKey p8Key, final char[] password, final byte[] salt, final int iterationCount, final String algorithm)
	 		throws 	NullPointerException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException,
				InvalidParameterSpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException
	{	
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.encryptPrivateKey()");

		if ( p8Key != null) {
			// PBE algorithm parameters (salt and iteration count)
			AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance(STOREKEY_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
			PBEParameterSpec parameterSpec = new PBEParameterSpec( salt, STOREKEY_ITERATION_COUNT);
			algorithmParameters.init(parameterSpec);

			Cipher cipher = Cipher.getInstance(STOREKEY_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
			SecretKey encryptionKey = constructEncryptionKey(password, salt, iterationCount, algorithm);
			cipher.init(Cipher.WRAP_MODE, encryptionKey, algorithmParameters);
			byte[] wrappedKey = cipher.wrap(p8Key);

			EncryptedPrivateKeyInfo theEncryptedKey = new EncryptedPrivateKeyInfo( algorithmParameters, wrappedKey);
			
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.encryptPrivateKey()");
			return theEncryptedKey;
		}
		else {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "NullPointerException occurred in ABRKeyStoreUtilities - EncryptedPrivateKeyInfo");
			NullPointerException exception = new NullPointerException();
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.encryptPrivateKey()");
			throw exception;
		}
	}

	public byte[] encryptText(char[] keyPassword, byte[] salt, byte[] plainText)
			throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, InvalidParameterSpecException, NoSuchPaddingException,
				InvalidKeySpecException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.encryptText()");
		byte[] cipherText;
		// PBE algorithm parameters (salt and iteration count)
		AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance(STOREKEY_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
		PBEParameterSpec parameterSpec = new PBEParameterSpec( salt, STOREKEY_ITERATION_COUNT);
		algorithmParameters.init(parameterSpec);

		Cipher cipher = Cipher.getInstance(STOREKEY_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
		SecretKey encryptionKey = constructEncryptionKey(keyPassword, salt, STOREKEY_ITERATION_COUNT, STOREKEY_ALGORITHM);
		// Encrypt the string with the PBE key
	    cipher.init(Cipher.ENCRYPT_MODE, encryptionKey, algorithmParameters);
	    cipherText = cipher.doFinal(plainText);

		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.encryptText()");
	    return cipherText;
	}

	public byte[] decryptText(char[] keyPassword, byte[] salt, byte[] cipherText)
		throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, InvalidParameterSpecException, NoSuchPaddingException,
			InvalidKeySpecException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.decryptText()");
		byte[] plainText;
		// PBE algorithm parameters (salt and iteration count)
	    AlgorithmParameters algorithmParameters = AlgorithmParameters.getInstance(STOREKEY_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
	    PBEParameterSpec pbeParamSpec = new PBEParameterSpec( salt, STOREKEY_ITERATION_COUNT);
	    algorithmParameters.init(pbeParamSpec);

	    Cipher cipher = Cipher.getInstance(STOREKEY_ALGORITHM, BouncyCastleProvider.PROVIDER_NAME);
	    SecretKey pbeKey = constructEncryptionKey(keyPassword, salt, STOREKEY_ITERATION_COUNT, STOREKEY_ALGORITHM);
	    // Decrypt the string with the PBE key
	    cipher.init(Cipher.DECRYPT_MODE, pbeKey, algorithmParameters);
	    plainText = cipher.doFinal(cipherText);

		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.decryptText()");
	    return plainText;
	}

	public SecretKey constructEncryptionKey(char[] keyPassword, byte[] salt, int iterationCount, String algorithm) throws
			InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.constructEncryptionKey()");
		PBEKeySpec pbeKeySpec = new PBEKeySpec( keyPassword, salt, iterationCount);
		// Derive the secret key with the given algorithm.
		SecretKey encSecretKey = SecretKeyFactory.getInstance(algorithm, BouncyCastleProvider.PROVIDER_NAME).generateSecret(pbeKeySpec);

		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.constructEncryptionKey()");
		return encSecretKey;
	}

	/**
	 * Decrypts an encoded encrypted private key into a PKCS#8 key spec, using a
	 * PBE (SHA with 3-key Triple DES) key derived from the password, salt and
	 * iteration count.
	 */
	public PKCS8EncodedKeySpec decryptPrivateKey(final char[] password, final byte[] encodedPrivateKey, final byte[] salt, final int iterationCount)
			throws InvalidKeyException, IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.decryptPrivateKey()");
	
		Security.addProvider( new BouncyCastleProvider());

	    EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(encodedPrivateKey);

		PBEKeySpec keySpec = new PBEKeySpec( password, salt, iterationCount);

		PKCS8EncodedKeySpec decryptedKeySpec = epki.getKeySpec(SecretKeyFactory.getInstance(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC.getId(), BouncyCastleProvider.PROVIDER_NAME).generateSecret(keySpec), BouncyCastleProvider.PROVIDER_NAME);
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.decryptPrivateKey()");
		return decryptedKeySpec;
	}
	
	public X509Certificate[] getCertificateChain(byte[] encodedResource) throws IOException, CertificateException, NullPointerException, ClassCastException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.getCertificateChain()");
		// Extract the ASN1 signed data ASN1 sequence object.
    	ASN1StreamParser p = new ASN1StreamParser(encodedResource);
    	DEREncodable encodable = p.readObject();
    	SignedData s = new SignedData( (ASN1Sequence) new ContentInfo( (ASN1Sequence) encodable.getDERObject()).getContent());

		// Obtain the certificate chain bytes from the signed data ASN1 sequence object.
    	// Convert the ASN1 Set object to an X509 Certificate Chain array.
        ASN1Set asn1Set = s.getCertificates();
        X509Certificate[] certificateChain = new X509Certificate[asn1Set.size()];
        CertificateFactory f = CertificateFactory.getInstance(CERTIFICATE_TYPE);
        for( int index=0; index < asn1Set.size(); index++) {
        	certificateChain[index] = (X509Certificate)f.generateCertificate(
                                 new ByteArrayInputStream( asn1Set.getObjectAt(index).getDERObject().getEncoded()));
        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.getCertificateChain()");
    	return certificateChain;
	}

	public CredentialStore.Credentials.Credential convertToCredential(final ABRCredential credential, final String xmlcredentialId, final String xmlPersonId, final String xmlName1, final String xmlName2,
			final EncryptedPrivateKeyInfo xmlTheEncryptedKey, final byte[] xmlcredentialIntegrityValue, final byte[] xmlcredentialSalt, final CredentialStore.Credentials.Credential.CredentialExtensions xmlCredentialExtensions)
		throws IOException, InvalidCredentialTypeException, CertificateEncodingException, DatatypeConfigurationException	{
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.convertToCredential()");
            // Java data items created to coincide with mandatory XML generated items.
            CredentialStore.Credentials.Credential xmlCredential = new CredentialStore.Credentials.Credential();
            xmlCredential.setCredentialSalt(xmlcredentialSalt);
            xmlCredential.setId(xmlcredentialId);
            xmlCredential.setCredentialType(convertCertificateTypeToXmlString(credential.getCredentialType()));
            xmlCredential.setAbn(credential.getOrganisationABN());
            xmlCredential.setName1(xmlName1);
            xmlCredential.setName2(xmlName2);
            xmlCredential.setIntegrityValue(xmlcredentialIntegrityValue);
            xmlCredential.setLegalName(credential.getOrganisationLegalName());
            xmlCredential.setPersonId(xmlPersonId);
            xmlCredential.setProtectedPrivateKey( xmlTheEncryptedKey.getEncoded());
            xmlCredential.setSerialNumber(credential.getSerialNumber());
            xmlCredential.setSha1Fingerprint(Hex.decode(credential.getSHA1FingerPrint()));
            xmlCredential.setPublicCertificate( convertToP7CSignedData( credential.getX509CertificateChain()));

    		// Get a DatatypeFactory instance from which to create XMLGregorianCalendar instances
    		DatatypeFactory factory = DatatypeFactory.newInstance();

            GregorianCalendar calc = (GregorianCalendar)Calendar.getInstance();
            calc.setTime( credential.getNotAfter());
            xmlCredential.setNotAfter(factory.newXMLGregorianCalendar( calc));
            calc.setTime( credential.getNotBefore());
            xmlCredential.setNotBefore(factory.newXMLGregorianCalendar( calc));
            calc.setTime( credential.getCreationDate());
            xmlCredential.setCreationDate(factory.newXMLGregorianCalendar( calc));

            xmlCredential.setCredentialExtensions(xmlCredentialExtensions);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.convertToCredential()");
            return xmlCredential;
	}

	public String convertCertificateTypeToXmlString(final CredentialType type)
		throws InvalidCredentialTypeException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.convertCertificateTypeToXmlString()");

		if ( type == CredentialType.DeviceCredential){
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.convertCertificateTypeToXmlString()");
			return "D";
		}
		else if ( type == CredentialType.UserCredential) {
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.convertCertificateTypeToXmlString()");
			return "U";
		}
		else {
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "convertCertificateTypeToXmlString - invalid credentialType found");
			InvalidCredentialTypeException exception = new InvalidCredentialTypeException(null);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.convertCertificateTypeToXmlString()");
			throw exception;
		}
	}

	public byte[] convertToP7CSignedData(final X509Certificate[] certificateChain)
		throws IOException, CertificateEncodingException	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.convertToP7CSignedData()");
		// Construct a PKCS7 signed data structure that only carries the certificate chain.
		final ContentInfo dontCareAboutContent = new ContentInfo( CMSObjectIdentifiers.data, null);
		// Convert the X509Certificate array to a set of DERObjects
		final ASN1EncodableVector theDEREncodeds = new ASN1EncodableVector();
		for( int counter=0; counter < certificateChain.length; counter++) {
		   theDEREncodeds.add( new ASN1StreamParser( certificateChain[counter].getEncoded()).readObject().getDERObject());
		}
		final DERSet derCertificates = new DERSet( theDEREncodeds);

		final SignedData dontCareAboutSignedData = new SignedData( new DERSet(), dontCareAboutContent, derCertificates, null, new DERSet());

		ContentInfo certificateChainParser = new ContentInfo( CMSObjectIdentifiers.signedData, dontCareAboutSignedData);
		byte[] certificateChainBytes = certificateChainParser.getDEREncoded();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ","au/gov/selreto/auth/utilities/ABRKeyStoreUtilities.convertToP7CSignedData()");
		return certificateChainBytes;
	}

}
