/*
 * Presents a stored credential as an X509Certificate. The credential's metadata, certificate chain
 * and password-protected private key live in an ABRCredentialImpl, and the credential-specific
 * getters read straight from it. The X509Certificate methods it overrides are forwarded to a
 * delegate certificate that is built only on first use, by decoding the chain's PKCS#7 form and
 * taking its first certificate. Changing the password decrypts the main key and each previous key
 * in the extensions list with the old password and the stored salt, re-encrypts them under the new
 * password, and then replaces m_abrCredential with a new instance. clone rebuilds the data by
 * encoding and decoding it, and picks the subclass from the credential type.
 */
package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.cryptoOps.CredentialRequestParameters;
import au.gov.selreto.auth.exceptions.CertificateChainException;
import au.gov.selreto.auth.exceptions.IncorrectPasswordException;
import au.gov.selreto.auth.exceptions.InvalidP7CException;
import au.gov.selreto.auth.utilities.ABRKeyStoreUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;
import javax.xml.datatype.DatatypeConfigurationException;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the default ABRCredential class.  This class is designed to function as both a wrapper for the
 * ABR credential data and as an X509Certificate object.  It acts as a specialised
 * X509Certificate Object but behind the scenes the object has not actually been fully parsed until the methods
 * for retrieving these elements are used.  It is a way to hide an ABR credential behind an X509Certificate Skin.
 */
public class ABRCredential extends X509Certificate
{
	/**
	 * Per-instance logger used by the Entering and Exiting trace calls that bracket nearly every
	 * method, and by the error logging in the catch blocks.
	 */
	private final Logger m_logger = LoggerFactory.getLogger(ABRCredential.class);

	/**
	 * Certificate is Serializable, so this fixes the stream version identifier for the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The X509Certificate 'Skin'
	 */
	private X509Certificate m_X509Delegate = null;
	
	/**
 	 * A wrapper for the ABRCredentialImpl data.  This records the data in the credential.
	 */
	private ABRCredentialImpl m_abrCredential = null;
	
	/**
	 * A tag that records if a renewal has been attempted for the credential.
	 */
	private volatile boolean m_renewAttempt = false;
	
	/*
	 * The credential request associated with a renewal
	 */
	private volatile ABRCredentialRequest m_credential_request = null;
	
	/**
	 * The number of iterations the PBE uses while encrypting the Private Key with the user password.
	 */
	private static final int STOREKEY_ITERATION_COUNT = 1024;

	/**
	 * Key algorithm given to KeyFactory when the decrypted PKCS#8 bytes are turned back into a
	 * PrivateKey, so changePasswordOnPrivateKey can only rebuild keys of this algorithm.
	 */
	private static final String ENCRYPTION_ALGORITHM_NAME = "RSA";
	
	/**
	 * Source of the previous keys that changePassword re-encrypts. It stays null until
	 * setExtensionsList is called, and while it is null changePassword re-encrypts only the main
	 * key.
	 */
	private CredentialExtensions m_extensionsList;

	/**
	 * A simple constructor - sets up the ABRCredentialImpl Data.  This is the local wrapper for the ABR data in the certificate.
	 * @param credential The credential data
	 */
	protected ABRCredential(ABRCredentialImpl credential) 
	{
		// The X509 delegate is not built here. The first overridden X509Certificate method that
		// runs calls initialiseX509Delegate, so constructing a credential costs no certificate
		// parsing.
		m_abrCredential = credential;
	}

	/**
	 * Sets up the X509 'skin' for this credential if it wasn't initialised at the construction of this ABRCredential.  This assumes
	 * that the ABRCredential data has already been setup.
	 * 
	 * NOTE: This is assuming that the certificateChain is correctly arranged and does not check
	 *  that the user certificate is at the front.
	 */
	protected void initialiseX509Delegate()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.initialiseX509Delegate()");
		try
		{
			// Serialises the whole chain as PKCS#7 signed data and then walks it from ContentInfo
			// to SignedData to the certificates set. Index 0 of that set becomes the delegate, so
			// the order of the chain decides which certificate every forwarded method describes.
			byte[] myP7C = m_abrCredential.getX509CertificateChain().asP7CSignedData();
			ASN1StreamParser myIn = new ASN1StreamParser(myP7C);   
            // readObject returns the first ASN.1 object in the bytes, and the cast requires it to
            // be a SEQUENCE, as a ContentInfo is. A ClassCastException raised here is not one of
            // the caught types, so it propagates to whichever forwarding method triggered
            // initialisation.
            ASN1Sequence myAsn = (ASN1Sequence) myIn.readObject().getDERObject();
            ContentInfo myCInfo = new ContentInfo(myAsn);                
            // The content of the ContentInfo is read as a SignedData sequence, so the bytes must
            // be signed-data content as produced by asP7CSignedData and not some other PKCS#7
            // content type.
            SignedData myCData = new SignedData((ASN1Sequence) myCInfo.getContent());
            ASN1Set certs = myCData.getCertificates();
            X509CertificateStructure tmpCert = new X509CertificateStructure(
                    (ASN1Sequence) certs.getObjectAt(0).getDERObject());
            // X509CertificateObject is the Bouncy Castle X509Certificate implementation over the
            // parsed structure. Once it is assigned, every override below forwards to it, and the
            // null check in those overrides skips reparsing.
            m_X509Delegate = new X509CertificateObject(tmpCert);
            
		} catch (CertificateParsingException e)
		{
			// Parse and I/O failures are only logged. m_X509Delegate is left as it was, and the
			// method returns normally to the caller.
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Certificate could not be parsed during delegate intialisation: " + e); 
		} catch (IOException e)
		{
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "IOException during delegate intialisation: " + e);
		}
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.initialiseX509Delegate()");
	}

	/**
	 * Changes the password associated with the user's credentials.  This will change the private key
	 * 
	 * @param oldPassword The user's old password
	 * @param newPassword The user's new password
	 * @throws IncorrectPasswordException This is thrown if the old password entered is invalid
	 */
	protected void changePassword(char[] oldPassword, char[] newPassword) throws IncorrectPasswordException 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.changePassword()");
		// Fill out the details we don't need to change
		try
		{
			EncryptedPrivateKeyInfo newEncryptedPrivateKeyInfo;

			// The chain is captured before any key work, and the same chain object is passed into
			// the rebuilt ABRCredentialImpl. Only the protected key and the metadata differ after
			// a successful change.
			ABRCertificateChain x509abrCertChain = m_abrCredential.getX509CertificateChain();


			// Decrypting with oldPassword doubles as the password check. A wrong old password
			// makes this call throw, and the catch blocks below turn that into
			// IncorrectPasswordException before m_abrCredential or any previous key has been
			// replaced.
			newEncryptedPrivateKeyInfo = changePasswordOnPrivateKey(oldPassword, newPassword, m_abrCredential.getProtectedPrivateKey().getEncoded());

			// Current metadata is read here and copied field by field into the new metadata
			// further down.
			CredentialMetaData currentData = m_abrCredential.getMetaData();
			
			// Examine and change the passwords on the previous private keys...
			CredentialExtensions extensionsList = this.getExtensionsList();
			// Every previous key is first re-encrypted without being stored, so a key that fails
			// throws before any entry in extensionsList is changed. Only then are they written back
			// through addPreviousKey one at a time.
			if(extensionsList != null)
			{
				for(CredentialExtensions.PreviousKey previousKey : extensionsList.getPreviousKeys())
					changePasswordOnPrivateKey(oldPassword, newPassword, previousKey.getPrivKey());
				// Second pass. Each previous key is decrypted again, re-encrypted under
				// newPassword and handed to addPreviousKey with its own certificate chain and
				// retain-until date, using the unchanged protection salt.
				for(CredentialExtensions.PreviousKey previousKey : extensionsList.getPreviousKeys())
					changePasswordOnPreviousKey(oldPassword, newPassword, extensionsList, previousKey);
			}
			
			// Every metadata field is copied from currentData, including alias, names, ABN, legal
			// name, person ID, creation date, fingerprint, type and extensions, and the argument
			// after the fingerprint is passed as null. The protection salt is kept as well,
			// because the new key was encrypted with that same salt and must be decrypted with it
			// later.
			CredentialMetaData newMetaData = new CredentialMetaData(
					currentData.getAlias(), currentData.getName1(), currentData.getName2(),
					currentData.getOrganisationABN(), currentData.getOrganisationLegalName(),
					currentData.getPersonID(), currentData.getCreationDate(), 
					currentData.getSha1Fingerprint(), 
					null, 
					currentData.getCredentialType(), getProtectionSalt(), currentData.getExtensions());

			// m_abrCredential is replaced only at this point, after all keys have been
			// re-encrypted, so an exception above leaves the main key and the metadata as they
			// were. m_X509Delegate is not reset because the certificate chain is the same object
			// as before.
			m_abrCredential = new ABRCredentialImpl(newMetaData, x509abrCertChain, newEncryptedPrivateKeyInfo);
			
		} catch (InvalidKeyException e)
		{
			// This branch differs from the general one below only in its log message. Both wrap
			// the cause in IncorrectPasswordException, so callers see one exception type for a
			// wrong old password and for any other failure, such as a missing provider.
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "InvalidKeyException during changePassword in ABRCredential: " + e);
			IncorrectPasswordException ex =  new IncorrectPasswordException(e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRCredential.changePassword()");
			throw ex;
		} catch (Exception e)
		{
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Exception during changePassword in ABRCredential: " + e);
			IncorrectPasswordException ex = new IncorrectPasswordException(e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRCredential.changePassword()");
			throw ex;
		}
		// Reached only when every key has been re-encrypted and the new credential data is in
		// place.
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.changePassword()");
	}

	/**
	 * Re-encrypts one previous key and records the result through addPreviousKey on the given
	 * extensions list. Any failure to decrypt with oldPassword propagates to changePassword, which
	 * maps it to IncorrectPasswordException.
	 */
	private void changePasswordOnPreviousKey(char oldPassword[], char[] passwordToTest, CredentialExtensions extensionsList, CredentialExtensions.PreviousKey previousKey)
			throws IllegalArgumentException, IOException, GeneralSecurityException, DatatypeConfigurationException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.changePasswordOnPreviousKey()");
		
		
		// passwordToTest is the password the key ends up encrypted under. On this path it is
		// always changePassword's newPassword.
		EncryptedPrivateKeyInfo newEncryptedPrivateKeyInfo = changePasswordOnPrivateKey(oldPassword, passwordToTest, previousKey.getPrivKey());
		
		// Store the re-encrypted key together with its certificate
		extensionsList.addPreviousKey(newEncryptedPrivateKeyInfo, previousKey.getPublicCertAsX509CertificateChain(), previousKey.getRetainUntil(), getProtectionSalt());
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.changePasswordOnPreviousKey()");
	}

	/**
	 * keyToChange holds the encoded bytes of a protected key, as
	 * getProtectedPrivateKey().getEncoded() yields for the main key. The method decrypts those
	 * bytes with oldPassword and this credential's salt, rebuilds an RSA PrivateKey through the
	 * Bouncy Castle provider, and re-encrypts it with newPassword, the same salt and iteration
	 * count, under PBE with SHA and three-key Triple DES in CBC mode. It returns a new
	 * EncryptedPrivateKeyInfo.
	 */
	private EncryptedPrivateKeyInfo changePasswordOnPrivateKey(char[] oldPassword, char[] newPassword, byte[] keyToChange)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeySpecException, IOException, NullPointerException, InvalidParameterSpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.changePasswordOnPrivateKey()");
		EncryptedPrivateKeyInfo newEncryptedPrivateKeyInfo;
		try
		{
			// A single ABRKeyStoreUtilities instance does both the decryption under the old
			// password and the encryption under the new one.
			ABRKeyStoreUtilities oldKeyHandler = new ABRKeyStoreUtilities();
			// The iteration count here must match the one used when keyToChange was encrypted.
			PKCS8EncodedKeySpec encodedPrivateKeyInfo = oldKeyHandler.decryptPrivateKey(oldPassword, keyToChange, this.getProtectionSalt(), STOREKEY_ITERATION_COUNT);
			
			// KeyFactory.getInstance throws NoSuchProviderException if no provider is registered
			// under the Bouncy Castle name. generatePrivate throws InvalidKeySpecException if the
			// decrypted bytes are not an RSA PKCS#8 key.
			PrivateKey unprotectedKey = KeyFactory.getInstance(ENCRYPTION_ALGORITHM_NAME, BouncyCastleProvider.PROVIDER_NAME).generatePrivate(encodedPrivateKeyInfo);
			
			// Re-encrypt the key under the new password.
			newEncryptedPrivateKeyInfo = oldKeyHandler.encryptPrivateKey(unprotectedKey, newPassword, this.getProtectionSalt(), STOREKEY_ITERATION_COUNT, PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC.getId());
		} catch (Throwable e)
		{
			// This catch exists only to log the exit trace. Rethrowing the caught Throwable still
			// matches the throws clause, because Java's precise rethrow limits e to the exceptions
			// the try block can actually throw.
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRCredential.changePasswordOnPrivateKey()");
			throw e;
		}
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.changePasswordOnPrivateKey()");
		// The unencrypted key never leaves this method. Only the freshly encrypted form is
		// returned.
		return newEncryptedPrivateKeyInfo;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public ABRCredential clone()
	{	
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.clone()");
		EncryptedPrivateKeyInfo newProtectedPrivateKeyInfo;
		
		// Get the EncryptedPrivateKeyInfo
		try
		{
			// Encoding and re-parsing the protected key gives the clone its own
			// EncryptedPrivateKeyInfo instance, so the two credentials do not share that object.
			newProtectedPrivateKeyInfo = new EncryptedPrivateKeyInfo(m_abrCredential.getProtectedPrivateKey().getEncoded());
			
		} catch (IOException e)
		{
			// clone declares no checked exceptions, so an IOException from the re-parse is wrapped
			// in an Error rather than being thrown as is.
			final String MESSAGE2 = "ABRCredential::clone - The current encryptedPrivateKeyInfo couldn't be encoded-decoded";
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, getClass(), MESSAGE2, e);
			
			Error err =  new Error(MESSAGE2, e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRCredential.clone()");
			throw err;
		}
		
		ABRCertificateChain chain;

		try
		{
			// The chain is round-tripped through its PKCS#7 bytes, so the clone gets a separate
			// ABRCertificateChain built from the same encoding.
			chain = new ABRCertificateChain(m_abrCredential.getX509CertificateChain().asP7CSignedData());
			
		} catch (CertificateChainException e)
		{
			// Can't really recover from this
			final String MESSAGE3 = "ABRCredential::clone - The current chain couldn't be encoded-decoded";
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, getClass(), MESSAGE3, e);
			
			Error err =  new Error(MESSAGE3, e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRCredential.clone()");
			throw err;
		} catch (InvalidP7CException e)
		{
			// Can't really recover from this
			final String MESSAGE3 = "ABRCredential::clone - The current chain couldn't be encoded-decoded";
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, getClass(), MESSAGE3, e);
			
			Error err =  new Error(MESSAGE3, e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRCredential.clone()");
			throw err;
		}

		// Metadata is cloned rather than shared, so the two credentials keep independent metadata
		// objects.
		CredentialMetaData metadata = m_abrCredential.getMetaData().clone();
		// The ABRCredential constructor sets only m_abrCredential. A plain ABRCredential clone
		// therefore starts with no delegate, no extensions list, the renewal flag false and no
		// credential request.
		ABRCredentialImpl abrCred = new ABRCredentialImpl(metadata, chain, newProtectedPrivateKeyInfo);
		
		ABRCredential c = null;

		chain = null;
		// The subclass follows the metadata's credential type: UserCredential gives
		// ABRUserCredential, DeviceCredential gives ABRDeviceCredential, and any other type falls
		// through to a plain ABRCredential.
		if(getCredentialType().equals(CredentialType.UserCredential))
			c = new ABRUserCredential(abrCred);
		else if(getCredentialType().equals(CredentialType.DeviceCredential))
			c = new ABRDeviceCredential(abrCred);
		else
			c = new ABRCredential(abrCred);
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.clone()");
		return c;
	}

	/**
	 * Returns the Alias for the credential.
	 * 
	 * @return The Alias of that credential.
	 */
	public String getAlias() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getAlias()");
		// Read from the stored metadata, not from the certificate.
		String alias = m_abrCredential.getMetaData().getAlias();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getAlias()");
		return alias;
	}
	
	/**
	 * Returns the credential type of this ABR Credential Object.
	 * @return The credential type.
	 */
	public CredentialType getCredentialType()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getCredentialType()");
		// Read from the metadata. clone uses this value to pick the subclass it constructs.
		CredentialType type = m_abrCredential.getMetaData().getCredentialType();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getCredentialType()");
		return type;
		
	}
	
	/**
	 * Gets the ABN associated with this Credential.
	 * @return The ABN
	 */
	public String getOrganisationABN() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getOrganisationABN()");
		// Taken from the metadata rather than from any field of the certificate.
		String ABN = m_abrCredential.getMetaData().getOrganisationABN();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getOrganisationABN()");
		return ABN;
	}

	/**
	 * Gets the organisation legal name associated with this Credential.
	 * @return The organisation legal name
	 */
	public String getOrganisationLegalName() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getOrganisationLegalName()");
		String orgLegalName = m_abrCredential.getMetaData().getOrganisationLegalName();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getOrganisationLegalName()");
		return orgLegalName;
	}
	
	/**
	 * Return the SHA1 HEX fingerprint for the ABR Credential
	 * @return The SHA1 HEX fingerprint as a string
	 */
	public String getSHA1FingerPrint()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getSHA1FingerPrint()");
		// Hex.encode turns each fingerprint byte into two lowercase hex characters. For example,
		// bytes 0x0A and 0xFF become the ASCII bytes for 0aff, so a 20-byte SHA-1 digest yields a
		// 40-character string.
		byte[] finger = Hex.encode(m_abrCredential.getMetaData().getSha1Fingerprint());
	
		String fingerPrint = null;
		try
		{
			// Every Java platform must support the US-ASCII charset, so the catch below is not
			// expected to run. If it did run, a fixed marker string would be returned rather than
			// null.
			fingerPrint = new String(finger, "US-ASCII");
		} catch (UnsupportedEncodingException e)
		{
			LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "SHA1FingerPrint failed to encode: " + e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSHA1FingerPrint()");
			return "NON_ENCODABLE_FINGERPRINT";
		}
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSHA1FingerPrint()");
		return fingerPrint;
	}

	/**
	 * Returns the certificate Serial No as a String
	 * @return the Serial No
	 */
	public String getSerialNo() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getSerialNo()");
		// Goes through getSerialNumber, so the first call can trigger delegate initialisation.
		// BigInteger.toString gives the serial in decimal; for example, serial 255 is returned as
		// 255, not ff.
		String serial = getSerialNumber().toString();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSerialNo()");
		return serial;
	}
	
	/**
	 * Returns the Certificate - in X509 format - associated with the ABRCredential
	 * @return The Certificate as X509Certificate
	 */
	public X509Certificate getX509Certificate()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getX509Certificate()");
		// Reads the user certificate from the chain object directly, not from m_X509Delegate, so
		// this does not trigger the delegate's lazy parse.
		X509Certificate cert = m_abrCredential.getX509CertificateChain().getX509UserCertificate();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getX509Certificate()");
		return cert;
	}
	
	/**
	 * Returns the Certificate Chain for this ABR credential in X509 format
	 * @return The certificate chain
	 */
	public X509Certificate[] getX509CertificateChain()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getX509CertificateChain()");
		// The whole chain, as its array form from ABRCertificateChain, in the order that object
		// keeps.
		X509Certificate[] chain = m_abrCredential.getX509CertificateChain().getX509CertificateChain();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getX509CertificateChain()");
		return chain;
	}
	
	public Date getCreationDate()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getCreationDate()");
		// The creation date stored in the metadata, which is separate from the certificate's
		// notBefore date returned by getNotBefore.
		Date creation = m_abrCredential.getMetaData().getCreationDate();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getCreationDate()");
		return creation;
	}

	/**
	 * This is a lower level access to the private key, still protected by the user password.
	 * @return The password protected private key
	 */
	protected EncryptedPrivateKeyInfo getProtectedPrivateKey()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getProtectedPrivateKey()");
		// The key is still encrypted. Reading it needs the user password, the salt from
		// getProtectionSalt and the iteration count used in changePasswordOnPrivateKey.
		EncryptedPrivateKeyInfo key = m_abrCredential.getProtectedPrivateKey();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getProtectedPrivateKey()");
		return key;
	}
	
	/**
	 * Returns the MetaData for this Credential.
	 * @return The metadata
	 */
	protected CredentialMetaData getMetaData()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getMetaData()");
		CredentialMetaData metadata = m_abrCredential.getMetaData();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getMetaData()");
		return metadata;
	}
	
	/**
	 * Returns the ProtectionSalt used to encrypt the private key.
	 * @return The ProtectionSalt
	 */
	public byte[] getProtectionSalt()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getProtectionSalt()");
		// changePasswordOnPrivateKey uses this salt both to decrypt and to re-encrypt, and
		// changePassword copies it into the new metadata, so keys written by a password change
		// stay readable with the salt kept in the metadata.
		byte[] mySalt = m_abrCredential.getMetaData().getProtectionSalt();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getProtectionSalt()");
		return mySalt;
	}
	
	/**
	 * Generates the request parameters for renewing this credential.
	 * @return The CredentialRequestParameter describing the Certificate Renewal Request.
	 */
	protected CredentialRequestParameters generateRenewalRequestParameters(char[] certUserPassword)
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.generateRenewalRequestParameters()");
		// This credential and the password are handed to CredentialRequestParameters, and
		// createRequest runs once on the new object before it is returned.
		CredentialRequestParameters params = new CredentialRequestParameters(this, certUserPassword);
		params.createRequest();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.generateRenewalRequestParameters()");
		return params;
	}
	
	/**
	 * Returns if a renewal request has been attempted on this Credential.
	 * @return true if a renewal has been marked as attempted, false if not
	 */
	boolean renewAttempted()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.renewAttempted()");
		// m_renewAttempt is volatile, so a flag set by setAttemptRenew on one thread is seen by
		// this read on another.
		boolean renewAttempted = m_renewAttempt;
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.renewAttempted()");
		return renewAttempted;
	}
	
	/**
	 * Marks this credential as currently undergoing renewal - can be used to skip any further request to renew the certificate.
	 */
	void setAttemptRenew()
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.setAttemptRenew()");
		// Nothing in this class sets the flag back to false, and the constructor does not copy it,
		// so a clone starts with it false.
		m_renewAttempt = true;
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.setAttemptRenew()");
	}
	
	protected void setABRCredentialRequest(ABRCredentialRequest request) 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.setABRCredentialRequest()");
		// Volatile write, visible to getABRCredentialRequest on other threads. Passing null clears
		// the stored request.
		m_credential_request = request;
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.setABRCredentialRequest()");
	}
	
	protected ABRCredentialRequest getABRCredentialRequest() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getABRCredentialRequest()");
		// Returns null until setABRCredentialRequest has stored a request.
		ABRCredentialRequest cr = m_credential_request;
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getABRCredentialRequest()");
		return cr;
	}
	
	/*********************************************
	 * 
	 * All the above code is unique to this ABRCredential class
	 * 
	 * The code below is shared and directly related to the X509Certificate class.
	 * 
	 * ********************************************/

	/**
	 * Checks that the underlying X509 certificate is currently valid.
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	@Override
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.checkValidity()");
		// Lazy initialisation. The first overridden X509Certificate method to run builds the
		// delegate, later calls reuse it, and each override below repeats this null check before
		// forwarding.
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Checks the current time against the notBefore and notAfter dates of the first
		// certificate in the chain, throwing CertificateNotYetValidException before the start date
		// and CertificateExpiredException after the end date.
		m_X509Delegate.checkValidity();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.checkValidity()");
	}

	/**
	 * Checks that the underlying X509 certificate is valid on a certain Date.
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	@Override
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.checkValidity()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Same check, but against the given date instead of the current time.
		m_X509Delegate.checkValidity(date);
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.checkValidity()");
	}
	
	/**
	 * Compares with another X509Object
	 */
	
	@Override
	public boolean equals(Object obj) 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.equals()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Equality is the delegate's, so the result depends on the certificate alone and not on
		// the alias, the protected key or the metadata.
		boolean result = m_X509Delegate.equals(obj);
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.equals()");
		return result;
	}

	/**
	 * Returns the basic constraints path length of the underlying X509Certificate.
	 */
	@Override
	public int getBasicConstraints() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getBasicConstraints()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Follows the X509Certificate contract: -1 when the certificate is not a CA, otherwise the
		// path length limit, or Integer.MAX_VALUE when no limit is set.
		int result = m_X509Delegate.getBasicConstraints();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getBasicConstraints()");
		return result;
	}

	/**
	 * Returns the Credentials Critical Extension OIDs for an X509Certificate.
	 */

	@Override
	public Set<String> getCriticalExtensionOIDs() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getCriticalExtensionOIDs()Ljava/util/Set<Ljava/lang/String;>;");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Per the X509Extension contract, this may be null when the certificate carries no
		// extensions.
		Set<String> result = m_X509Delegate.getCriticalExtensionOIDs();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getCriticalExtensionOIDs()Ljava/util/Set<Ljava/lang/String;>;");
		return result;
	}

	/**
	 * Returns encoded data of the Certificate, as would be produced by an X509Certificate Object
	 */
	@Override
	public byte[] getEncoded() throws CertificateEncodingException 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getEncoded()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// DER encoding of the user certificate only, not of the chain or the key.
		byte[] result = m_X509Delegate.getEncoded();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getEncoded()");
		return result;
	}

	/**
	 * Returns the set of Extended Key Usages, as would be output by an X509Certificate Object
	 */
	@Override
	public List<String> getExtendedKeyUsage() throws CertificateParsingException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getExtendedKeyUsage()Ljava/util/List<Ljava/lang/String;>;");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Null when the certificate has no extended key usage extension.
		X509Certificate delegate = m_X509Delegate;
		List<String> result = delegate.getExtendedKeyUsage();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getExtendedKeyUsage()Ljava/util/List<Ljava/lang/String;>;");
		return result;
	}

	@Override
	public byte[] getExtensionValue(String oid) 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getExtensionValue()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The DER-encoded OCTET STRING holding the extension value for oid, or null when that
		// extension is absent.
		byte[] result = m_X509Delegate.getExtensionValue(oid);
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getExtensionValue()");
		return result;
	}

	@Override
	public Collection<List<?>> getIssuerAlternativeNames() throws CertificateParsingException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getIssuerAlternativeNames()Ljava/util/Collection<Ljava/util/List<*>;>;");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		X509Certificate delegate = m_X509Delegate;
		// Null when the certificate has no issuer alternative name extension.
		Collection<List<?>> result = delegate.getIssuerAlternativeNames();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getIssuerAlternativeNames()Ljava/util/Collection<Ljava/util/List<*>;>;");
		return result;
	}

	@Override
	public Principal getIssuerDN() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getIssuerDN()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The older Principal form of the issuer name. getIssuerX500Principal gives the same name
		// as an X500Principal.
		Principal result = m_X509Delegate.getIssuerDN();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getIssuerDN()");
		return result;
	}

	@Override
	public boolean[] getIssuerUniqueID() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getIssuerUniqueID()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Null when the certificate carries no issuer unique ID.
		boolean[] result = m_X509Delegate.getIssuerUniqueID();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getIssuerUniqueID()");
		return result;
	}

	@Override
	public X500Principal getIssuerX500Principal() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getIssuerX500Principal()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The issuer name as an X500Principal, suitable for comparing against another
		// certificate's subject.
		X500Principal result = m_X509Delegate.getIssuerX500Principal();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getIssuerX500Principal()");
		return result;
	}

	@Override
	public boolean[] getKeyUsage() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getKeyUsage()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Null when the key usage extension is absent. Otherwise the array follows the X.509 bit
		// order, so index 0 is digitalSignature and index 5 is keyCertSign.
		boolean[] result = m_X509Delegate.getKeyUsage();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getKeyUsage()");
		return result;
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getNonCriticalExtensionOIDs()Ljava/util/Set<Ljava/lang/String;>;");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// May be null when the certificate carries no extensions.
		Set<String> result = m_X509Delegate.getNonCriticalExtensionOIDs();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getNonCriticalExtensionOIDs()Ljava/util/Set<Ljava/lang/String;>;");
		return result;
	}

	@Override
	public Date getNotAfter() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getNotAfter()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The end date that checkValidity, and therefore isValid, compares against for expiry.
		Date result = m_X509Delegate.getNotAfter();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getNotAfter()");
		return result;
	}

	@Override
	public Date getNotBefore() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getNotBefore()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The start date that checkValidity compares against before reporting that the credential
		// is not yet valid.
		Date result = m_X509Delegate.getNotBefore();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getNotBefore()");
		return result;
	}

	@Override
	public PublicKey getPublicKey() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getPublicKey()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The public key held in the user certificate that the delegate wraps.
		PublicKey result = m_X509Delegate.getPublicKey();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getPublicKey()");
		return result;
	}

	@Override
	public BigInteger getSerialNumber() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getSerialNumber()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// getSerialNo formats this value as a decimal string.
		BigInteger result = m_X509Delegate.getSerialNumber();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSerialNumber()");
		return result;
	}

	@Override
	public String getSigAlgName() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getSigAlgName()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The signature algorithm's name as given by the delegate.
		String result = m_X509Delegate.getSigAlgName();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSigAlgName()");
		return result;
	}

	@Override
	public String getSigAlgOID() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getSigAlgOID()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The dotted OID form of the algorithm named by getSigAlgName.
		String result = m_X509Delegate.getSigAlgOID();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSigAlgOID()");
		return result;
	}

	@Override
	public byte[] getSigAlgParams() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getSigAlgParams()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Null when the signature algorithm carries no parameters.
		byte[] result = m_X509Delegate.getSigAlgParams();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSigAlgParams()");
		return result;
	}

	@Override
	public byte[] getSignature() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getSignature()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The issuer's signature over the bytes returned by getTBSCertificate.
		byte[] result = m_X509Delegate.getSignature();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSignature()");
		return result;
	}

	@Override
	public Collection<List<?>> getSubjectAlternativeNames() throws CertificateParsingException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getSubjectAlternativeNames()Ljava/util/Collection<Ljava/util/List<*>;>;");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		X509Certificate delegate = m_X509Delegate;
		// Null when the certificate has no subject alternative name extension.
		Collection<List<?>> result = delegate.getSubjectAlternativeNames();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSubjectAlternativeNames()Ljava/util/Collection<Ljava/util/List<*>;>;");
		return result;
	}

	@Override
	public Principal getSubjectDN() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getSubjectDN()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The older Principal form of the subject name.
		Principal result = m_X509Delegate.getSubjectDN();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSubjectDN()");
		return result;
	}

	@Override
	public boolean[] getSubjectUniqueID() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getSubjectUniqueID()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Null when the certificate carries no subject unique ID.
		boolean[] result = m_X509Delegate.getSubjectUniqueID();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSubjectUniqueID()");
		return result;
	}

	@Override
	public X500Principal getSubjectX500Principal() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getSubjectX500Principal()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The subject name as an X500Principal.
		X500Principal result = m_X509Delegate.getSubjectX500Principal();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getSubjectX500Principal()");
		return result;
	}

	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getTBSCertificate()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// The to-be-signed part of the certificate, which is what verify checks the signature
		// against.
		byte[] result = m_X509Delegate.getTBSCertificate();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getTBSCertificate()");
		return result;
	}

	@Override
	public int getVersion() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getVersion()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Follows the X509Certificate contract: 1, 2 or 3 for X.509 v1 to v3.
		int result = m_X509Delegate.getVersion();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getVersion()");
		return result;
	}

	@Override
	public int hashCode() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.hashCode()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Delegated together with equals, so the hash and equality both depend on the certificate
		// alone.
		int result = m_X509Delegate.hashCode();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.hashCode()");
		return result;
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.hasUnsupportedCriticalExtension()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// True when a critical extension is present that the delegate does not handle.
		boolean result = m_X509Delegate.hasUnsupportedCriticalExtension();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.hasUnsupportedCriticalExtension()");
		return result;
	}

	@Override
	public String toString() 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.toString()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Describes only the certificate. No credential metadata appears in the result.
		String result = m_X509Delegate.toString();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.toString()");
		return result;
	}

	@Override
	public void verify(PublicKey key, String sigProvider)
			throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException 
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.verify()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Verifies the certificate's signature with the issuer's public key through the named
		// provider. Any failure surfaces as one of the declared exceptions.
		m_X509Delegate.verify(key, sigProvider);
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.verify()");
		
	}

	@Override
	public void verify(PublicKey key) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException
	{
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.verify()");
		if(m_X509Delegate == null)
			initialiseX509Delegate();
		
		// Same check using the default provider lookup.
		m_X509Delegate.verify(key);
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.verify()");
	}

	CredentialExtensions getExtensionsList() {
		// Read by changePassword to find previous keys. It is null unless setExtensionsList has
		// been called.
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.getExtensionsList()");
		CredentialExtensions extensions = m_extensionsList;
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.getExtensionsList()");
		return extensions;
	}

	void setExtensionsList(CredentialExtensions extensions) {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.setExtensionsList()");
		// Stored by reference, so the addPreviousKey calls in changePassword are made on the very
		// object the caller passed in.
		m_extensionsList = extensions;
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.setExtensionsList()");
	}
	/**
	 * Checks whether this credential is valid at the current time.
	 * @return true if valid now, false if expired or not yet valid
	 */
	public boolean isValid() {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRCredential.isValid()");
		try
		{
			// Only the two validity exceptions are caught and mapped to false. The check runs
			// against the current time on the delegate's notBefore and notAfter dates.
			checkValidity();
		} catch (CertificateExpiredException e)
		{
			LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "This credential is expired");
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.isValid()");
			return false;
		} catch (CertificateNotYetValidException e)
		{
			LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "This credential is not yet valid");
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.isValid()");
			return false;
		}
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRCredential.isValid()");
		return true;
	}

	
}
