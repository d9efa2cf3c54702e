/*
 * Keeps one shared instance that loads the configured keystore file under the application home,
 * wraps it as an AuskeyKeystore or ApraKeystore depending on the auskey flag, and hands out
 * signing keys, certificate chains and the recipient certificate as a KeyAndCertificates. Settings
 * are read once from StatsProperties in the constructor. The wrapped keystore and the
 * trusted-anchor list are cached in fields, and setAuskey clears both. Two serialized maps keyed
 * by alias are loaded lazily from the class path and written back under the application home: one
 * holds email, CN, ABN and an encrypted key password, the other an ID string. Several methods read
 * the cached wrapper directly, so a keystore-loading call such as getKeystore must succeed before
 * them.
 */
package au.gov.jalritia.stats.crypt;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.util.crypt.SymmetricCrypt;

import sydavel.security.components.CertUtils;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Util class for dealing with encryption and digital signature.
 */
public class CryptUtil {

    public static final String DIGEST_ALOGRITHM = "MD5";
    private final StatsProperties myProps; //singleton
    private static CryptUtil ourInstance = null;     //Singleton
    /**
     * Wrapper built by getKeystore on its first successful load. It is null until then and again
     * after setAuskey, so the next load picks the wrapper type for the current flag.
     */
    private KeystoreInterface myKeyStore = null;
    /**
     * Relative to applicationHome; getFullKeyStorePath joins the two.
     */
    private String myKeyStorePath = null;
    // Use lists to store the certificates
    private List myTrustedAnchors = null;

    // map containing as key the alias used to get a certificate from the
    // key store and as val info about the CN and email address of the certificate
    private Map<String, AliasMapValue> myAliasMap = null;

    // map containing as key the alias used to get a certificate from the
    // key store and as val the ID associated with the certificate
    private Map myIDMap = null;
    /**
     * Derived from aliasMapPath by whichever of getIDMap or saveIDMap runs first.
     */
    private String myIDFileName = null;

    private String applicationHome = null;
    private String cipherKeystoreType = null;
    /**
     * Unlike the other settings this is read with getProperty, and callers below treat a null or
     * empty value alike.
     */
    private String cipherKeystoreInitialPassword = null;
    private String cipherApraServerAlias = null;
    private String aliasMapPath = null;

    private boolean auskey;
    /**
     * Passed to AuskeyKeystore.aliases in auskey mode; it is set only through setABN.
     */
    private String abn;


    /**
     * get the CryptUtil instance - if none is available create a new one
     *
     * @param auskey whether using ATO keystore
     * @return a CryptUtil instance
     */
    public static CryptUtil getInstance(boolean auskey) throws StatsException {
        // Only the first call creates the instance and applies the flag. Later calls return the
        // same object and ignore their argument, so switching modes needs setAuskey.
        if (ourInstance == null) {
            ourInstance = new CryptUtil();
            ourInstance.setAuskey(auskey);
        }
        return ourInstance;
    }

    /**
     * Dropping both caches makes the next load rebuild the wrapper and the anchors for the new
     * mode.
     */
    public void setAuskey(boolean auskey) {
        this.auskey = auskey;

        // do this so that the keystore type for getting the trusted anchors is set appropriately
        myKeyStore = null;
        myTrustedAnchors = null;
    }

    /**
     * Reads the crypt settings from the StatsProperties.
     */
    private CryptUtil() throws StatsException {
        myProps = StatsProperties.getInstance();
        applicationHome = myProps.getPropertyEx("application.home");
        cipherKeystoreType = myProps.getPropertyEx("cipher.keystore.type");
        myKeyStorePath = myProps.getPropertyEx("cipher.keystore.path");
        cipherApraServerAlias = myProps.getPropertyEx("cipher.apra.server.alias");
        cipherKeystoreInitialPassword = myProps.getProperty("cipher.keystore.initial.password");
        aliasMapPath = myProps.getPropertyEx("alias.map.path");
    }

    /**
     * Returns normally when the password opens the keystore file and propagates the load exception
     * otherwise. The loaded keystore is discarded, although a first load after a reset also fills
     * myTrustedAnchors.
     */
    public void checkPassword(String password) throws Exception {
        getInternalKeyStore(password.toCharArray());
    }

    public KeystoreInterface getKeystore(char[] password) throws Exception {
        // The one password serves as both trust-store and keystore password, and a cached wrapper
        // is returned without rechecking the trust-store password.
        return getKeystore(password, password, false);
    }

    public KeystoreInterface getKeystore(char[] trustStorePassword, char[] keystorePassword) throws Exception {
        return getKeystore(trustStorePassword, keystorePassword, true);
    }

    /**
     * With a cached wrapper the file is reloaded only in auskey mode with
     * reCheckTrustStorePassword set, and only the AuskeyKeystore checks keystorePassword. A cached
     * ApraKeystore is returned with no password check at all. Without a cache the file is opened
     * with trustStorePassword and wrapped, and ApraKeystore never receives keystorePassword.
     */
    private KeystoreInterface getKeystore(char[] trustStorePassword, char[] keystorePassword, boolean reCheckTrustStorePassword) throws Exception {
        if (null != myKeyStore) {
            if (auskey) {
                if (reCheckTrustStorePassword) { //make sure trustStorePassword still valid
                    getInternalKeyStore(trustStorePassword);
                }
                ((AuskeyKeystore) myKeyStore).checkPassword(keystorePassword);
            }

            return myKeyStore;
        }

        final KeyStore internalKeyStore = getInternalKeyStore(trustStorePassword);

        if (auskey) {
            myKeyStore = new AuskeyKeystore(internalKeyStore, keystorePassword);
        } else {
            myKeyStore = new ApraKeystore(internalKeyStore);
        }

        return myKeyStore;
    }

    private KeyStore getInternalKeyStore(char[] password) throws Exception {
        // Reads the file anew on every call; nothing here caches the loaded KeyStore.
        final KeyStore ks = AbstractKeystore.loadKeystore(getFullKeyStorePath(), cipherKeystoreType, password);

        // The anchors come from the first load after a reset and are not refreshed by later loads,
        // even ones that use a different password.
        if (myTrustedAnchors == null) {
            myTrustedAnchors = new ArrayList<X509Certificate>(CertUtils.getTrustedCerts(ks));
        }

        return ks;
    }

    public void saveKeyStore(char[] oldPassword, char[] newPassword) throws Exception {
        // A null new password keeps the store encrypted under the old one.
        if (newPassword == null) {
            newPassword = oldPassword;
        }

        // When a wrapper is already cached, oldPassword is not used to load anything.
        final KeystoreInterface ks = myKeyStore != null ? myKeyStore : getKeystore(oldPassword);
        if (!(ks instanceof ApraKeystore)) {
            throw new IllegalStateException("saving non-apra keystore is not supported");
        }
        // The stream is closed in finally even if store throws, and saveAliasMap then runs only
        // after a successful store.
        final OutputStream os = new FileOutputStream(getFullKeyStorePath());
        try {
            ((ApraKeystore) ks).getInternal().store(os, newPassword);
        } finally {
            os.close();
        }
        saveAliasMap();
    }

    public KeyStore getTrustedKeyStore(String password) throws Exception {
        // The password is used only when no wrapper is cached; otherwise the cached wrapper's
        // trusted keystore is returned.
        if (myKeyStore == null) {
            myKeyStore = getKeystore(password.toCharArray());
        }
        return myKeyStore.getTrustedKeystore();
    }

    public List getTrustedAnchors() throws Exception {
        // Rebuilds the list only when it is null, which happens after setAuskey; the rebuild reads
        // myKeyStore, so a wrapper must already be cached.
        if (myTrustedAnchors == null) {
            try {
                myTrustedAnchors = new ArrayList<X509Certificate>(CertUtils.getTrustedCerts(myKeyStore.getTrustedKeystore()));
            } catch (KeyStoreException e) {
                throw new StatsException("Could not get the trusted anchors");
            }
        }
        return myTrustedAnchors;
    }

    /**
     * Parses the RFC 2253 subject and returns the first RDN of type CN, matched
     * case-insensitively. For example "CN=Server One,O=Example" gives "Server One". When there is
     * no CN, or the name cannot be parsed, the whole subject string is returned.
     */
    public static String getCommonName(X509Certificate cert) {
        String dn = cert.getSubjectX500Principal().getName();
        try {
            for (Rdn rdn : new LdapName(dn).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            // fall back to the full subject name
        }
        return dn;
    }

    private Map<String, AliasMapValue> getAliasMap() throws Exception {
        // Reloads whenever the cached map is null or empty, so an empty map is read again on each
        // call. The resource is found on the system class path by the bare aliasMapPath, while
        // saveAliasMap writes under applicationHome, so a saved map is read back only if that
        // location is visible on the class path.
        if (MapUtils.isEmpty(myAliasMap)) {
            URL url = null;

            try {
                url = ClassLoader.getSystemClassLoader().getResource(aliasMapPath);
                if (url == null) {
                    throw new StatsException("Can't find resource named '" + getAliasMapPath() + "'");
                }

                // ObjectInputStream reads the stream header in its constructor, so a zero-length
                // file raises the EOFException handled below.
                final ObjectInputStream is = new ObjectInputStream(url.openStream());

                try {
                    myAliasMap = (Map) is.readObject();
                } finally {
                    is.close();
                }
            } catch (EOFException e) {
                myAliasMap = new HashMap<String, AliasMapValue>(); // empty file
            } catch (StatsException e) {
                // A resource that cannot be found also starts an empty map, while any other read
                // failure propagates to the caller.
                myAliasMap = new HashMap<String, AliasMapValue>(); // will be created
                // when a new
                // key is added to
                // the key store
                // and the alias
                // map is saved
            }
        }

        return myAliasMap;
    }

    private String getAliasMapPath() {
        return applicationHome + "/" + aliasMapPath;
    }

    public void addToAliasMap(String alias, String email, String cn, String ABN) throws Exception {
        // Replaces any existing entry for the alias, including its stored key password. The change
        // stays in memory until saveAliasMap or saveKeyStore writes it.
        getAliasMap().put(alias, new AliasMapValue(email, cn, ABN));
    }

    /**
     * Returns false when the alias has no entry. Otherwise it stores the password in the in-memory
     * map encrypted by SymmetricCrypt and returns true.
     */
    public boolean updateAliasMap(String alias, String keyPassword) throws Exception {
        AliasMapValue oValue = getAliasMap().get(alias);

        if (oValue == null) {
            return false;
        }

        oValue.keyPassword = SymmetricCrypt.encrypt(keyPassword);

        return true;
    }

    /**
     * Overwrites the file under the application home with the whole map, including entries that
     * getAliasMap has just created empty.
     */
    public void saveAliasMap() throws Exception {
        String path = getAliasMapPath();
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(path));
        try {
            os.writeObject(getAliasMap());
        } finally {
            os.close();
        }
    }

    public Collection aliases() throws Exception {
        // In auskey mode the aliases come from the AuskeyKeystore filtered by abn, and the result
        // is empty when no keystore is loaded yet. Otherwise the result is the alias map's keySet,
        // a live view that reflects later additions.
        if (auskey) {
            if (myKeyStore == null) {
                return Collections.EMPTY_LIST;
            }

            if (!(myKeyStore instanceof AuskeyKeystore)) {
                throw new IllegalStateException("auskey flag is set to true, yet myKeystore is non an instance of AuskeyKeystore");
            }

            return ((AuskeyKeystore) myKeyStore).aliases(abn);
        } else {
            return getAliasMap().keySet();
        }
    }

    /**
     * Reads the CN recorded by addToAliasMap, not the certificate itself, and throws
     * StatsException when the alias has no entry.
     */
    public String getCommonName(String alias) throws Exception {
        Map<String, AliasMapValue> aliases = getAliasMap();

        if (aliases != null) {
            AliasMapValue value = aliases.get(alias);
            if (value != null) {
                return value.cn;
            }
        }

        throw new StatsException("No common name found.");
    }

    /**
     * Works like getCommonName(String) but returns the email recorded for the alias.
     */
    public String getEmail(String alias) throws Exception {
        Map<String, AliasMapValue> aliases = getAliasMap();

        if (aliases != null) {
            AliasMapValue value = aliases.get(alias);
            if (value != null) {
                return value.email;
            }
        }

        throw new StatsException("No email address found.");
    }

    /**
     * Works like getCommonName(String) but returns the ABN recorded for the alias.
     */
    public String getABN(String alias) throws Exception {
        Map<String, AliasMapValue> aliases = getAliasMap();

        if (aliases != null) {
            AliasMapValue value = aliases.get(alias);
            if (value != null) {
                return value.ABN;
            }
        }

        throw new StatsException("No ABN found.");
    }

    /**
     * Returns null when updateAliasMap has never set a password for this alias; otherwise returns
     * the decrypted password.
     */
    public String getKeyPassword(String alias) throws Exception {
        String encryptedPassword = getAliasMap().get(alias).keyPassword;
        if (encryptedPassword == null) {
            return null;
        }

        return SymmetricCrypt.decrypt(getAliasMap().get(alias).keyPassword);
    }

    /**
     * Stored as the values of the serialized alias map. The fixed serialVersionUID lets previously
     * saved map files deserialize as long as the field layout stays compatible.
     */
    public static final class AliasMapValue implements Serializable {

        String email;
        String cn;
        String ABN;
        /**
         * Stays null until updateAliasMap sets it; it is held only in encrypted form.
         */
        public String keyPassword; // encrypted password for key entry

        static final long serialVersionUID = 8577320585131424506L;

        AliasMapValue(String email, String cn, String ABN) {
            this.email = email;
            this.cn = cn;
            this.ABN = ABN;
        }

        /**
         * Just for debuging.
         *
         * @return debugging info.
         */
        @Override
        public String toString() {
            return "email '" + email + "', cn '" + cn + "', ABN '" + ABN + "', key password '" + keyPassword + "'";
        }
    }

    private Map getIDMap() throws Exception {
        // Loaded only once, while the field is null, unlike the alias map. A missing resource or
        // an empty file gives an empty map.
        if (myIDMap == null) {
            URL url = null;

            try {
                // the ID map file is named after the alias map file, with an "-ID.ser" suffix
                myIDFileName = aliasMapPath;
                // Cuts at the first dot anywhere in the path, so "data/alias.ser" becomes
                // "data/alias-ID.ser". A path with no dot makes substring throw
                // StringIndexOutOfBoundsException.
                myIDFileName = myIDFileName.substring(0, myIDFileName.indexOf(".")) + "-ID.ser";

                url = ClassLoader.getSystemClassLoader().getResource(myIDFileName);
                if (url == null) {
                    throw new StatsException("Can't find resource named '" + myIDFileName + "'");
                }

                final ObjectInputStream is = new ObjectInputStream(url.openStream());

                try {
                    myIDMap = (Map) is.readObject();
                } finally {
                    is.close();
                }
            } catch (EOFException e) {
                myIDMap = new HashMap<String, String>(); // empty file
            } catch (StatsException e) {
                myIDMap = new HashMap<String, String>(); // will be created when a
                // new key is added to
                // the key store and the
                // alias map is saved
            }
        }

        return myIDMap;
    }

    /**
     * Only the in-memory map changes; saveIDMap writes it to disk.
     */
    public void addToIDMap(String alias, String certID) throws Exception {
        getIDMap().put(alias, certID);
    }

    /**
     * Returns null for an alias that has no ID.
     */
    public String getIDFromMap(String alias) throws Exception {
        return (String) getIDMap().get(alias);
    }

    public void saveIDMap() throws Exception
    {
        // Derives the same name as getIDMap when no load has happened yet.
        if ( myIDFileName == null )
        {
            myIDFileName = aliasMapPath;
            myIDFileName = myIDFileName.substring( 0, myIDFileName.indexOf( "." ) ) + "-ID.ser";
        }

        // Writes under the application home, while getIDMap reads through the class path.
        String path = applicationHome + "/" + myIDFileName;
        ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(path));
        try {
            os.writeObject( getIDMap() );
        } finally {
            os.close();
        }
    }

    /**
     * A null or empty keystore password falls back to the configured initial password. If that is
     * empty too, nothing is loaded here, and the method relies on a wrapper cached by an earlier
     * call. The key and chain are fetched only when both the alias and the key password are given;
     * otherwise they stay null. The recipient comes from getTrustCertificate under the configured
     * server alias.
     */
    public KeyAndCertificates getKeyAndCertificates(String keystorePassword, String keyAlias, String keyPassword) throws Exception {
        PrivateKey key = null;
        X509Certificate[] signingCerts = null;

        // we still have to load the keystore into memory so perform the
        // check now
        if ((keystorePassword == null) || (keystorePassword.length() == 0)) {
            // Use the setup password as default if none was entered.
            String sPwd = cipherKeystoreInitialPassword;
            if (sPwd != null && sPwd.length() > 0) {
                getKeystore(sPwd.toCharArray());
            }
        } else {
            getKeystore(keystorePassword.toCharArray());
        }

        if (keyAlias != null && keyPassword != null) {
            try {
                key = myKeyStore.getKey(keyAlias, keyPassword.toCharArray());
                if (key == null) {
                    throw new StatsException("Selected entry not a key: "
                            + keyAlias);
                }
            } catch (ClassCastException e) {
                throw new StatsException("Selected entry not a private key: "
                        + keyAlias);
            }
            signingCerts = myCertificateList(myKeyStore.getCertificateChain(keyAlias));
        }

        String recipientAlias = cipherApraServerAlias;
        X509Certificate recipientsCert = myKeyStore.getTrustCertificate(recipientAlias);

        //verifiedSigners vector is empty for now. will be populated when encrypting.
        return new KeyAndCertificates(key, signingCerts, recipientsCert, new Vector());
    }

    /**
     * keystorePassword must be non-null. The file is loaded only to check it, and no wrapper is
     * created, so the lookups use the wrapper cached earlier. Every alias must yield a key under
     * the same keyPassword, but only the first alias's key and chain are returned. An empty vector
     * with a key password makes get(0) throw. useKME is not read.
     */
    public KeyAndCertificates getKeyAndCertificates(String keystorePassword, Vector keyAliases, String keyPassword, boolean useKME) throws Exception {
        char[] password;
        PrivateKey key = null;
        X509Certificate[] signingCerts = null;
        PrivateKey tempKey;
        Vector currentKeys;

        // we still have to load the keystore into memory so perform the
        // check now
        password = keystorePassword.toCharArray();

        getInternalKeyStore(password);

        if (keyPassword != null) {
            currentKeys = new Vector();
            for (int loop = 0; loop < keyAliases.size(); loop++) {
                tempKey = null;

                try {
                    tempKey = myKeyStore.getKey((String) keyAliases.get(loop), keyPassword.toCharArray());
                    if (tempKey == null) {
                        throw new StatsException("Selected entry not a key: " + keyAliases.get(loop));
                    }

                } catch (ClassCastException e) {
                    throw new StatsException("Selected entry not a certificate/private key: " + keyAliases.get(loop));
                }
                currentKeys.add(tempKey);
            }
            key = (PrivateKey) currentKeys.get(0);
            signingCerts = myCertificateList(myKeyStore.getCertificateChain((String) keyAliases.get(0)));
        }

        String recipientAlias = cipherApraServerAlias;
        // Unlike the three-argument overload, this uses getCertificate rather than
        // getTrustCertificate.
        X509Certificate recipientsCert = myKeyStore.getCertificate(recipientAlias);

        //verifiedSigners vector is empty for now. will be populated when encrypting.
        return new KeyAndCertificates(key, signingCerts, recipientsCert, new Vector());
    }

    /**
     * Casts each entry, so a non-X.509 certificate throws ClassCastException and a null array
     * throws NullPointerException.
     */
    private X509Certificate[] myCertificateList(Certificate[] oCerts) {
        final X509Certificate[] oX509Certs = new X509Certificate[oCerts.length];

        for (int i = 0; i < oCerts.length; i++) {
            oX509Certs[i] = (X509Certificate) oCerts[i];
        }

        return oX509Certs;
    }

    /**
     * Any failure to load the file with the initial password counts as changed, so a missing or
     * unreadable file also returns true. When no initial password is configured, "1" is tried
     * instead.
     */
    public boolean hasInitialKeystorePasswordChanged() {
        try {
            final String initialPassword = StringUtils.defaultIfEmpty(cipherKeystoreInitialPassword, "1"); //TODO why "1"?
            getInternalKeyStore(initialPassword.toCharArray());
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private String getFullKeyStorePath() {
        return applicationHome + "/" + myKeyStorePath;
    }

    public String getABN() {
        return abn;
    }

    public void setABN(String abn) {
        this.abn = abn;
    }

    public String getCipherKeystoreInitialPassword() {
        return cipherKeystoreInitialPassword;
    }
}
