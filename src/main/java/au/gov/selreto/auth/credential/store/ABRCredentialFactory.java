/*
 * Builds stored credentials from a Configuration that carries either a plain private key with its
 * password, or a key that is already encrypted together with its salt. create() takes the end
 * certificate's subject DN and uses it to derive the credential ID. It then picks or generates a
 * salt and makes sure the key is encrypted with password-based triple DES at 1024 iterations. Next
 * it builds metadata without an integrity value, converts the credential to its XML store form,
 * computes an integrity value over that form, and rebuilds the metadata with the value. Finally it
 * wraps the result as a device or user credential. Any exception raised along the way reaches the
 * caller wrapped in a CredentialFactoryException.
 */
package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.credential.xsd.sbrcredentialstore.CredentialStore;
import au.gov.selreto.auth.exceptions.CertificateChainException;
import au.gov.selreto.auth.exceptions.CredentialFactoryException;
import au.gov.selreto.auth.exceptions.InvalidCredentialTypeException;
import au.gov.selreto.auth.exceptions.InvalidP7CException;
import au.gov.selreto.auth.utilities.ABRKeyStoreUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import javax.crypto.EncryptedPrivateKeyInfo;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Package:</b> au.gov.selreto.auth.credential.store<br>
 * <b>Class:</b> ABRCredentialFactory<br>
 * <b>Description:</b> The ABRCredentialFactory is responsible for creating instances
 * of credentials.<br>
 */
public class ABRCredentialFactory {

  /**
   * Logger for the factory itself; the nested Configuration keeps its own logger, so trace lines
   * from the two classes appear under different names.
   */
  private final Logger m_logger = LoggerFactory.getLogger(ABRCredentialFactory.class);
  
  /**
   * <b>Description:</b> Configuration related to the creation of a new
   * credential.
   */
  public static class Configuration {

    private final Logger m_logger = LoggerFactory.getLogger(Configuration.class);
    
    /**
     * None of the constructors sets every field. The ones a constructor does not take stay null,
     * and create() treats a null salt, private key or alias as a signal to take another path.
     */
    private CredentialType m_type = null;
    private ABRCertificateChain m_certChain =  null;
    private String m_organisationLegalName = null;
    private PrivateKey m_privateKey = null;
    private char[] m_password = null;
    private String m_name1 = null;
    private String m_name2 = null;
    private String m_abn = null;
    private byte[] m_salt = null;
    private Date m_creationDate = null;
    private String m_sha1fingerprint = null;
    private String m_alias = null;
    private EncryptedPrivateKeyInfo m_protectedPrivateKey = null;
    private CredentialStore.Credentials.Credential.CredentialExtensions m_extensions = null;

    /**
     * Public entry point for a new credential. Salt, alias, protected key and extensions stay null
     * here, so create() generates a fresh salt, encrypts the given key with the given password,
     * and derives the ID from the type, ABN and name or DN qualifier.
     */
    public Configuration(CredentialType type,
                         String name1,
                         String name2,
                         String abn,
                         ABRCertificateChain certChain,
                         String orgLegalName,
                         PrivateKey privKey,
                         char[] password,
                         Date creation,
                         String creationSha1Fingerprint) {
      m_type = type;
      m_certChain = certChain;
      m_organisationLegalName = orgLegalName;
      m_privateKey = privKey;
      m_password = password;
      m_name1 = name1;
      m_name2 = name2;
      m_abn = abn;
      m_creationDate = creation;
      m_sha1fingerprint = creationSha1Fingerprint;
    }

    /**
     * Same as the public constructor, but with an alias. A non-null alias replaces the ID that
     * create() would otherwise derive.
     */
    Configuration(CredentialType type,
                  String name1,
                  String name2,
                  String abn,
                  ABRCertificateChain certChain,
                  String orgLegalName,
                  PrivateKey privKey,
                  char[] password,
                  Date creation,
                  String creationSha1Fingerprint,
                  String alias) {
      m_type = type;
      m_certChain = certChain;
      m_organisationLegalName = orgLegalName;
      m_privateKey = privKey;
      m_password = password;
      m_name1 = name1;
      m_name2 = name2;
      m_abn = abn;
      m_creationDate = creation;
      m_sha1fingerprint = creationSha1Fingerprint;
      m_alias = alias;
    }

    /**
     * For a key that is already encrypted. The private key and password stay null, so create()
     * stores protectedPrivKey as given instead of encrypting it. The supplied salt is reused, both
     * in the metadata and for the integrity value.
     */
    Configuration(CredentialType type, String name1, String name2, String abn,
        ABRCertificateChain certChain, String orgLegalName,
        EncryptedPrivateKeyInfo protectedPrivKey, byte[] salt, Date creation,
        String creationSha1Fingerprint, String alias,
        CredentialStore.Credentials.Credential.CredentialExtensions ext) {

      m_type = type;
      m_certChain = certChain;
      m_organisationLegalName = orgLegalName;
      m_protectedPrivateKey = protectedPrivKey;
      m_name1 = name1;
      m_name2 = name2;
      m_abn = abn;
      m_salt = salt;
      m_creationDate = creation;
      m_sha1fingerprint = creationSha1Fingerprint;
      m_alias = alias;
      m_extensions = ext;
    }

    /**
     * Package-private; create() reads it to decide whether the alias replaces the derived
     * credential ID.
     */
    String getAlias() {
      // Each getter logs an entry and an exit line at TRACE around a plain read of its field.
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getAlias()");
      String temp =  m_alias;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getAlias()");
      return temp;
    }

    public CredentialType getCredentialType() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getCredentialType()");
      CredentialType temp =  m_type;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getCredentialType()");
      return temp;
    }

    public X509Certificate[] getCertificateChain() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getCertificateChain()");
      // Delegates to the wrapped chain, so a Configuration built with a null chain throws
      // NullPointerException here. create() treats element 0 of the returned array as the end
      // certificate.
      X509Certificate[] temp =  m_certChain.getX509CertificateChain();
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getCertificateChain()");
      return temp;
    }

    public String getOrganisationLegalName() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getOrganisationLegalName()");
      String temp =  m_organisationLegalName;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getOrganisationLegalName()");
      return temp;
    }

    /**
     * Private, yet create() still calls it, because an outer class can reach the private members
     * of its nested class. Its result decides whether the key gets encrypted.
     */
    private PrivateKey getPrivateKey() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getPrivateKey()");
      PrivateKey temp =  m_privateKey;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getPrivateKey()");
      return temp;
    }

    public char[] getPassword() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getPassword()");
      // Returns the array the constructor received, not a copy. Clearing it elsewhere clears what
      // create() later passes to the encryption.
      char[] temp =  m_password;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getPassword()");
      return temp;
    }

    public String getName1() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getName1()");
      String temp =  m_name1;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getName1()");
      return temp;
    }

    public String getName2() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getName2()");
      String temp =  m_name2;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getName2()");
      return temp;
    }

    public String getABN() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getABN()");
      String temp =  m_abn;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getABN()");
      return temp;
    }

    EncryptedPrivateKeyInfo getProtectedPrivateKey() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getProtectedPrivateKey()");
      EncryptedPrivateKeyInfo temp =  m_protectedPrivateKey;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getProtectedPrivateKey()");
      return temp;
    }

    byte[] getSalt() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getSalt()");
      // Returns the stored array itself. create() uses it unchanged for metadata, encryption and
      // the integrity value.
      byte[] temp =  m_salt;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getSalt()");
      return temp;
    }

    public Date getCreationDate() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getCreationDate()");
      Date temp =  m_creationDate;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getCreationDate()");
      return temp;
    }

    public String getSha1Fingerprint() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getSha1Fingerprint()");
      String temp =  m_sha1fingerprint;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getSha1Fingerprint()");
      return temp;
    }

    public CredentialStore.Credentials.Credential.CredentialExtensions getExtensions() {
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getExtensions()");
      CredentialStore.Credentials.Credential.CredentialExtensions temp =  m_extensions;
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
          "au/gov/selreto/auth/credential/store/ABRCredentialFactory$Configuration.getExtensions()");
      return temp;
    }
  }

  /*
   * PBEWithSHAAnd3-KeyTripleDES-CBC
   */
  private static final String STOREKEY_ALGORITHM =
    PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC.getId();
  
  /**
   * Shared by the key encryption and the integrity calculation in create(). Changing it alters
   * both the encrypted key bytes and the integrity values of newly created credentials.
   */
  private static final int STOREKEY_ITERATION_COUNT = 1024;
  
  /**
   * <b>Description:</b> Initialize.
   */
  public ABRCredentialFactory() {
    /* Nothing to do here */
  }

  
  /**
   * <b>Description:</b> Create a new instance of a UserCredential or DeviceCredential.
   * This implementation will generate a salt value if none is configured, encrypt
   * the private key if one is given, and create an integrity value.
   * @param config The configuration data for the Credential instance.
   * @return The fully initialized credential instance.
   * @throws CredentialFactoryException
   * @throws InvalidCredentialTypeException
   * @throws CertificateChainException
   * @throws InvalidP7CException
   */
  public ABRCredential create(Configuration config) throws CredentialFactoryException, 
      InvalidCredentialTypeException, CertificateChainException, InvalidP7CException { 

    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
    "au/gov/selreto/auth/credential/store/ABRCredentialFactory.create()");
    
    ABRCredential result = null;
    try {
      EncryptedPrivateKeyInfo pki = null;
      ABRKeyStoreUtilities keyUtils = new ABRKeyStoreUtilities();
      /*
       * Split the subject DN of the end certificate into its OIDs and values.
       */
      Vector oids = null, values = null;
      // The subject name is rendered in RFC1779 form and parsed without reversing, so oids and
      // values are parallel vectors in DN order. Matching index positions pair each attribute type
      // with its value.
      String subjectDN = config.getCertificateChain()[0].getSubjectX500Principal().getName("RFC1779");
      X509Name x509Name = new X509Name(false, X509Name.DefaultLookUp, subjectDN);
           oids = x509Name.getOIDs();
           values = x509Name.getValues();
      // The fingerprint string is read as hex. Malformed hex throws, and the catch below wraps
      // that as a CredentialFactoryException.
      byte[] sha1Fingerprint = Hex.decode(config.getSha1Fingerprint());
      LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, 
      "ABRCredential create method - setting the sha1Fingerprint");
      byte[] salt = null;
      if(config.getSalt() == null){
        // A new 20-byte random salt. One salt serves the key encryption, the stored metadata and
        // the integrity value, so all three stay consistent for this credential.
        salt = new byte[20];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);    	  
        LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, 
        "No salt found during ABRCredentialFactory create method, generating a new one");
      } else {
    	  // A salt supplied through the protected-key constructor is kept, so the stored
    	  // credential reuses the salt it arrived with.
    	  salt = config.getSalt();
    	  LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger,
    	  "Salt was found during ABRCredentialFactory create method");
      }
      
      /* Encrypt the key if it is not already encrypted */
      if(config.getPrivateKey() != null)
        pki = keyUtils.encryptPrivateKey(config.getPrivateKey(),
                                          config.getPassword(), 
                                          salt, 
                                          STOREKEY_ITERATION_COUNT, 
                                          STOREKEY_ALGORITHM);
      else
        pki = config.getProtectedPrivateKey();
      String credentialID = null;
      String qualifier = null;
      /* Setup the ID for user or device */
      if (config.getCredentialType() == CredentialType.DeviceCredential) {
        // Device credentials have an empty qualifier. Their ID joins the ABN and the first name:
        // ABN "111" and name1 "dev" give "ABRD:111_dev".
        qualifier = "";
        credentialID = "ABRD:"+config.getABN()+"_"+config.getName1();
      } else if (config.getCredentialType() == CredentialType.UserCredential){
        // The qualifier is the DN qualifier attribute of the end certificate's subject; with ABN
        // "111" and qualifier "q1" the ID is "ABRP:111_q1". If the subject has no such attribute,
        // indexOf returns -1 and elementAt throws, which the catch below wraps.
        qualifier = (String) values.elementAt(oids.indexOf(X509Name.DN_QUALIFIER));
        credentialID = "ABRP:"+config.getABN()+"_"+qualifier;
      } else {
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger,	  
        "InvalidCredentialTypeException was found in ABRCredential factory");
        // A null type or any type other than the two handled lands here. The exception is thrown
        // inside the try, so the caller receives it as the cause of a CredentialFactoryException.
        InvalidCredentialTypeException inv = new InvalidCredentialTypeException(null);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", 
        "au/gov/selreto/auth/credential/store/ABRCredentialFactory.create()");
        throw inv;
      }
      // An alias replaces the derived ID but leaves the qualifier unchanged. Any exception from
      // reading the alias is swallowed, and the derived ID is kept.
      try{
        if(config.getAlias() != null){
          credentialID = config.getAlias();
        }
      } catch (Exception e){/* ignore */}
      /* Initialize the metadata */
      CredentialMetaData metaData = 
        new CredentialMetaData(credentialID, 
                               config.getName1(),
                               config.getName2(),
                               config.getABN(),
                               config.getOrganisationLegalName(),
                               qualifier,
                               config.getCreationDate(),
                               sha1Fingerprint,
                               /* Initially null, calculated after we initialize impl */
                               null,
                               config.getCredentialType(),
                               salt,
                               config.getExtensions());
      // The configured certificates are converted to P7C signed-data form once. The same chain
      // object is shared by both impl instances built below.
      ABRCertificateChain chain = 
        new ABRCertificateChain(keyUtils.convertToP7CSignedData(config.getCertificateChain()));
      /* Create an instance of the credential */
      ABRCredentialImpl impl = new ABRCredentialImpl(metaData, chain, pki);
      /* Get the XML document form */
      CredentialStore.Credentials.Credential credential = 
        keyUtils.convertToCredential(new ABRCredential(impl), credentialID,
            qualifier, metaData.getName1(),metaData.getName2(),
                                         pki, 
                                         /* No signature */
                                         null,
                                         salt,
                                         metaData.getExtensions());
      // The integrity value is computed over the XML form that was built from metadata without an
      // integrity value and with no signature, using the same salt and iteration count as the key
      // encryption. The form must exist before this step, because the value covers it.
      byte[] integrityValue =
        ABRKeyStoreUtilities.calculateIntegrityValue(credential, 
                                                      salt, 
                                                      STOREKEY_ITERATION_COUNT);
      /* Create the meta data instance with the integrity value to sign */
      CredentialMetaData  metaDataSigned = 
        new CredentialMetaData(credentialID,
                               config.getName1(),
                               config.getName2(),
                               config.getABN(),
                               config.getOrganisationLegalName(),
                               qualifier,
                               config.getCreationDate(),
                               sha1Fingerprint,
                               /* Now we have an integrity value */
                               integrityValue, 
                               config.getCredentialType(),
                               salt,
                               config.getExtensions());
      // The second metadata instance must repeat the first one's fields exactly and add only the
      // integrity value. Otherwise the stored value would describe contents that differ from those
      // it was computed over.
      impl = new ABRCredentialImpl(metaDataSigned, chain, pki);
      /* Construct the requested concrete type */
      if (config.getCredentialType() == CredentialType.DeviceCredential)
        result = new ABRDeviceCredential(impl);
      else if(config.getCredentialType() == CredentialType.UserCredential)
        result = new ABRUserCredential(impl);
      else{
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger,
        "InvalidCredentialTypeException was found in ABRCredential factory");
        InvalidCredentialTypeException inv = new InvalidCredentialTypeException(null);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", 
        "au/gov/selreto/auth/credential/store/ABRCredentialFactory.create()");
        throw inv;
      }
    } catch (Exception e) {
      // Every exception from the try block ends here, including the type error thrown above.
      // Callers therefore see only CredentialFactoryException, with the original exception as its
      // cause.
      LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, 
      "ABRCredential factory threw an exception: "+e);
      CredentialFactoryException factory = new CredentialFactoryException(e);
      LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", 
      "au/gov/selreto/auth/credential/store/ABRCredentialFactory.create()");
      throw factory;
    }
    // Reached only when no exception was thrown, so result then holds a device or user credential.
    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
    "au/gov/selreto/auth/credential/store/ABRCredentialFactory.create()");
    return result;
  }
}
