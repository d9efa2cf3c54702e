/*
 * Exposes the ABRKeyStore returned by ABRKeyStore.getInstance through the Java KeyStoreSpi
 * interface, so code holding a java.security.KeyStore of this type reads its credentials. The
 * constructor takes that store once, and lookups go through getCredential, getAllCredentials or
 * getPrivateKey on it. The alias-based reads turn a NoSuchAliasException into a logged null or
 * false return. The stream-based load and store cast the store to ABRKeyStoreImpl, switch off
 * automatic renewal, and hand the stream to an ABRKeyStoreSerializer through a transporter that
 * reads or writes the whole store. The parameter-based load and store, engineGetEntry, the entry
 * setters and the entry-type queries only log an error and return at once, with a fixed result or
 * none, without touching the store.
 */
package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.exceptions.KeyStoreLoadException;
import au.gov.selreto.auth.exceptions.NoSuchAliasException;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provider SPI implementation class for ABRKeyStore package.
 */
public class ABRKeyStoreSpi extends KeyStoreSpi
{
    private final Logger m_logger = LoggerFactory.getLogger(ABRKeyStoreSpi.class);

    /**
     * This holds the shared instance from ABRKeyStore.getInstance. When that call fails the
     * constructor throws, so the methods below use it without a null check.
     */
    private ABRKeyStore m_KeyStore;

    /**
     * A KeyStoreLoadException from getInstance is logged and rethrown unchecked as
     * ProviderException, so no instance of this class is ever left with a null store.
     */
    public ABRKeyStoreSpi() {
        m_KeyStore = null;

        try {
            m_KeyStore = ABRKeyStore.getInstance();
        } catch (KeyStoreLoadException e) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "ABRKeyStoreSpi - getInstance in constructor failed: " + e);
            throw new ProviderException("ABRKeyStoreSpi - getInstance in constructor failed", e);
        }
    }

    /**
     * Builds the alias set from every credential's metadata. Hashtable keys collapse duplicate
     * aliases, so two credentials under alias "a" yield one "a", and an empty store yields an
     * empty enumeration. Hashtable rejects null keys, so a credential whose alias is null makes
     * put throw NullPointerException.
     */
    @Override
    public Enumeration<String> engineAliases() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineAliases()Ljava/util/Enumeration<Ljava/lang/String;>;");
        Hashtable<String, String> aliases = new Hashtable<String, String>();

        // The credential list is fetched again for the bound check and for each put, so each step
        // reads whatever getAllCredentials returns at that moment.
        for (int i = 0; i < m_KeyStore.getAllCredentials().size(); i++) {
            aliases.put(m_KeyStore.getAllCredentials().get(i).getMetaData().getAlias(), "");
        }

        Enumeration<String> e = aliases.keys();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineAliases()Ljava/util/Enumeration<Ljava/lang/String;>;");
        return e;
    }

    /**
     * Answers true only when getCredential returns a non-null credential. A missing alias raises
     * NoSuchAliasException, which is logged at ERROR level and answered with false, the same as a
     * null result.
     */
    @Override
    public boolean engineContainsAlias(String alias) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineContainsAlias()");

        try {
            if (m_KeyStore.getCredential(alias) != null) {
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineContainsAlias()");
                return true;
            }
        } catch (NoSuchAliasException e) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "ABRKeyStoreSpi - engineContainsAlias, error occured: " + e);
        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineContainsAlias()");
        return false;
    }

    /**
     * Deletes through the store's bulk deleteCredentials by wrapping the single alias in a
     * one-element array. An unknown alias comes back as a KeyStoreException whose cause is the
     * NoSuchAliasException.
     */
    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineDeleteEntry()");

        try {
            m_KeyStore.deleteCredentials(new String[]{alias});
        } catch (NoSuchAliasException e) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "ABRKeyStoreSpi - engineDeleteEntry, error occured: " + e);
            KeyStoreException kse = new KeyStoreException(e);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineDeleteEntry()");
            throw kse;
        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineDeleteEntry()");
    }

    /**
     * Answers false for every alias and entry class, so KeyStore.entryInstanceOf never reports a
     * match from this provider.
     */
    @Override
    public boolean engineEntryInstanceOf(String alias, Class<? extends KeyStore.Entry> entryClazz) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineEntryInstanceOf(Ljava/lang/String;Ljava/lang/Class<+Ljava/security/KeyStore$Entry;>;)Z");
        // not supporting client
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "engineEntryInstanceOf in ABRKeyStoreSpi is not a supported function and should not be used");
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineEntryInstanceOf(Ljava/lang/String;Ljava/lang/Class<+Ljava/security/KeyStore$Entry;>;)Z");
        return false;
    }

    /**
     * The credential itself is returned as the certificate, since ABRCredential is a Certificate
     * type here. An unknown alias gives null after an ERROR log.
     */
    @Override
    public Certificate engineGetCertificate(String alias) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCertificate()");

        ABRCredential cred = null;

        try {
            cred = m_KeyStore.getCredential(alias);
        } catch (NoSuchAliasException e) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "ABRKeyStoreSpi - engineGetCertificate, error occured: " + e);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCertificate()");
            return null;
        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCertificate()");
        return cred;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCertificateAlias()");

        // A null cert skips the search. Matching compares hashCode only, so the first credential
        // in list order whose hash code equals cert.hashCode() supplies the alias.
        if (cert != null) {
            // match credentials by hash code
            for (int i = 0; i < m_KeyStore.getAllCredentials().size(); i++) {
                if (m_KeyStore.getAllCredentials().get(i).hashCode() == cert.hashCode()) {
                    String alias = m_KeyStore.getAllCredentials().get(i).getMetaData().getAlias();
                    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCertificateAlias()");
                    return alias;
                }
            }
        }

        // Reached both when cert is null and when no credential's hash code matched; in either
        // case the result is null.
        LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "ABRKeyStoreSpi - engineGetCertificateAlias, cert given was null");
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCertificateAlias()");
        return null;
    }

    /**
     * A null alias skips the lookup and returns null. Otherwise the chain comes from the
     * credential's getX509CertificateChain, and an unknown alias is logged and gives null. The
     * X509Certificate array is returned as Certificate[] through array covariance.
     */
    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCertificateChain()");

        if (alias != null) {
            ABRCredential cred = null;

            try {
                cred = m_KeyStore.getCredential(alias);
            } catch (NoSuchAliasException e) {
                LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "ABRKeyStoreSpi - engineGetCertificateChain, error occured: " + e);
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCertificateChain()");
                return null;
            }

            if (cred != null) {
                X509Certificate[] certs = cred.getX509CertificateChain();
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCertificateChain()");
                return certs;
            }
        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCertificateChain()");
        return null;
    }

    /**
     * Follows the same lookup pattern as engineGetCertificateChain, with the date taken from the
     * credential's metadata instead of from the credential.
     */
    @Override
    public Date engineGetCreationDate(String alias) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCreationDate()");

        if (alias != null) {
            ABRCredential cred = null;

            try {
                cred = m_KeyStore.getCredential(alias);
            } catch (NoSuchAliasException e) {
                LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "ABRKeyStoreSpi - engineGetCreationDate, error occured: " + e);
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCreationDate()");
                return null;
            }

            if (cred != null) {
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCreationDate()");
                return cred.getMetaData().getCreationDate();
            }
        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetCreationDate()");
        return null;
    }

    /**
     * Returns null whatever the alias or protection parameters, so KeyStore.getEntry yields no
     * entry from this provider.
     */
    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParams) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetEntry()");
        // not supporting client
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "engineGetEntry in ABRKeyStoreSpi is not a supported function and should not be used");
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetEntry()");
        return null;
    }

    /**
     * The password is passed to getPrivateKey as given; this method does no checking of its own.
     */
    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetKey()");

        PrivateKey key = null;

        // Any failure from getPrivateKey is logged. A missing alias gives a null return; any
        // other failure, including a rejected password, leaves as UnrecoverableKeyException.
        try {
            key = m_KeyStore.getPrivateKey(alias, password);
        } catch (Exception e) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "ABRKeyStoreSpi - engineGetKey, error occured: " + e);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetKey()");
            if (e instanceof NoSuchAliasException) {
                return null;
            }
            // UnrecoverableKeyException has no constructor taking a cause, so the message is the
            // original exception's toString and the cause is attached with initCause.
            UnrecoverableKeyException uke = new UnrecoverableKeyException(e.toString());
            uke.initCause(e);
            throw uke;
        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineGetKey()");
        return key;
    }

    /**
     * Answers false for every alias, so no entry is ever reported as a certificate-only entry.
     */
    @Override
    public boolean engineIsCertificateEntry(String alias) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineIsCertificateEntry()");
        // not supporting client
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "engineIsCertificateEntry in ABRKeyStoreSpi is not a supported function and should not be used");
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineIsCertificateEntry()");
        return false;
    }

    /**
     * Answers true for every alias, including one the store does not hold, so every alias reads as
     * a key entry.
     */
    @Override
    public boolean engineIsKeyEntry(String alias) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineIsKeyEntry()");
        // not supporting client
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "engineIsKeyEntry in ABRKeyStoreSpi is not a supported function and should not be used");
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineIsKeyEntry()");
        return true;
    }

    /**
     * Turns off automatic renewal on the store, then reads the stream into it through a
     * serializer. When the read leaves stale previous keys behind, the same serializer writes the
     * store back at once.
     */
    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineLoad()");
        
        // The password is never used. A stream that cannot be read or parsed fails KeyStore.load
        // with an IOException. Any other failure, such as the write-back below, is only logged.
        try {            
            // Never schedule anything in keystore from here
            ABRKeyStoreImpl keyStoreImpl = (ABRKeyStoreImpl)m_KeyStore;
            keyStoreImpl.disableAutomaticRenewal();
            
            // Binds the store and the caller's stream together; the serializer reads and writes
            // through this transporter instead of the stream directly.
            ABRKeyStoreSerializerTransporterStream serializerTransporter = new ABRKeyStoreSerializerTransporterStream(keyStoreImpl, stream);
            
            ABRKeyStoreSerializer serializer = ABRKeyStoreSerializer.createWith(keyStoreImpl, serializerTransporter);

            serializer.readStore();
            
            // The write-back runs through the same transporter as the read, which was built from
            // the input stream.
            if (keyStoreImpl.hasStalePreviousKeys()) {
                // write the store back when stale previous keys remain
                serializer.writeStore();
            }
        } catch (Exception e) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "ABRKeyStoreSpi - engineLoad, error occured: " + e);
            // KeyStore.load declares IOException, so this wrapping is how a load failure reaches
            // the caller, with the original exception kept as the cause.
            if (e instanceof KeyStoreLoadException) {
                throw new IOException("ABRKeyStoreSpi - engineLoad failed", e);
            }
        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineLoad()");
    }

    /**
     * Does nothing beyond logging, so a KeyStore.load with a LoadStoreParameter leaves the store
     * as it was.
     */
    @Override
    public void engineLoad(KeyStore.LoadStoreParameter loadStoreParam) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineLoad()");
        // not supporting client
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "engineLoad in ABRKeyStoreSpi is not a supported function and should not be used");
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineLoad()");
    }

    /**
     * Returns normally without storing anything, so KeyStore.setCertificateEntry appears to
     * succeed while the store stays unchanged.
     */
    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineSetCertificateEntry()");
        // not supporting client
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "engineSetCertificateEntry in ABRKeyStoreSpi is not a supported function and should not be used");
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineSetCertificateEntry()");
    }

    /**
     * Like engineSetCertificateEntry, logs and returns without adding the entry or throwing.
     */
    @Override
    public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protParams) throws KeyStoreException {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineSetEntry()");
        // not supporting client
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "engineSetEntry in ABRKeyStoreSpi is not a supported function and should not be used");
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineSetEntry()");
    }

    /**
     * Takes no action on the encoded key or the chain; the call only logs and returns.
     */
    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineSetKeyEntry()");
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "engineSetKeyEntry in ABRKeyStoreSpi is not a supported function and should not be used");
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineSetKeyEntry()");
    }

    /**
     * Ignores the key, password and chain and leaves the store unchanged; no KeyStoreException is
     * thrown.
     */
    @Override
    public void engineSetKeyEntry(final String alias, final Key key, final char[] passwd, final Certificate[] chain) throws KeyStoreException {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineSetKeyEntry()");
        // not supporting client
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "engineSetKeyEntry in ABRKeyStoreSpi is not a supported function and should not be used");
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineSetKeyEntry()");
    }

    /**
     * Counts credentials, not distinct aliases, so with two credentials sharing one alias this
     * returns 2 while engineAliases lists one name.
     */
    @Override
    public int engineSize() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineSize()");
        int size = m_KeyStore.getAllCredentials().size();

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineSize()");
        return size;
    }

    /**
     * Does nothing beyond logging, so KeyStore.store with a LoadStoreParameter writes nothing.
     */
    @Override
    public void engineStore(KeyStore.LoadStoreParameter loadStoreParam) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineStore()");
        // not supporting client
        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "engineStore in ABRKeyStoreSpi is not a supported function and should not be used");
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineStore()");
    }

    /**
     * Writes the whole store to the caller's stream through the serializer, after turning
     * automatic renewal off as the load path does.
     */
    @Override
    public void engineStore(OutputStream stream, char[] password) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineStore()");

        try {
            // The same cast as in engineLoad applies here. The password is ignored, and any
            // failure, including a failed cast, is logged and rethrown as a ProviderException.
            ABRKeyStoreImpl keyStore = (ABRKeyStoreImpl)m_KeyStore;
            
            // Renewal is disabled before serialization here too, and nothing in this class turns
            // it back on.
            keyStore.disableAutomaticRenewal();
            
            ABRKeyStoreSerializerTransporterStream serializerTransporter = new ABRKeyStoreSerializerTransporterStream(keyStore, stream);
                
            ABRKeyStoreSerializer serializer = ABRKeyStoreSerializer.createWith(keyStore, serializerTransporter);

            serializer.writeStore();
        } catch (Exception e) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "ABRKeyStoreSpi - engineStore, error occured: " + e);
            // Unlike engineLoad, every failure escapes here, as an unchecked ProviderException,
            // because this override declares no checked exceptions.
            throw new ProviderException("ABRKeyStoreSpi - engineStore failed", e);
        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSpi.engineStore()");
    }
}
