/*
 * Keeps an in-memory set of credentials keyed by alias and hands out their password-protected RSA
 * private keys, with the file reading and writing delegated to a serializer created on first use.
 * A private key is recovered by decrypting it with the credential's salt and a fixed iteration
 * count and parsing the result through BouncyCastle; a counter of wrong passwords, reset on
 * success, adds a growing sleep before later checks. Store-wide password changes, credential
 * copies and automatic renewals run under the EVAL_LOCK object, and a password change switches
 * automatic renewal off until save() or a reload switches it on again. save() writes the file and
 * then reloads it, so the in-memory maps are rebuilt from disk after each successful write, and
 * the public *Ref methods expose those maps and the salt by reference. Automatic renewal starts
 * from a successful alias-based key load in ASYNCHRONOUS mode, while renew() serves the other
 * modes.
 */
package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.credential.store.filters.CompositeFilter;
import au.gov.selreto.auth.credential.store.filters.CredentialTypeFilter;
import au.gov.selreto.auth.credential.store.filters.Filter;
import au.gov.selreto.auth.credential.store.filters.ValidFilter;
import au.gov.selreto.auth.credential.store.sorters.Sorter;
import au.gov.selreto.auth.credential.xsd.sbrcredentialstore.CredentialStore;
import au.gov.selreto.auth.exceptions.ChangePasswordException;
import au.gov.selreto.auth.exceptions.IncorrectPasswordException;
import au.gov.selreto.auth.exceptions.IncorrectSourcePasswordException;
import au.gov.selreto.auth.exceptions.IncorrectTargetPasswordException;
import au.gov.selreto.auth.exceptions.InvalidRenewalOperationException;
import au.gov.selreto.auth.exceptions.KeyProtectionException;
import au.gov.selreto.auth.exceptions.KeyStoreLoadException;
import au.gov.selreto.auth.exceptions.KeyStoreWriteException;
import au.gov.selreto.auth.exceptions.NoSuchAliasException;
import au.gov.selreto.auth.exceptions.PasswordPolicyException;
import au.gov.selreto.auth.exceptions.PreferencesFileException;
import au.gov.selreto.auth.exceptions.RenewalException;
import au.gov.selreto.auth.utilities.ABRKeyStoreUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.CharBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * Implementaiton of the ABRKeyStore's functionality around a SBRCredentialStore file.
 * Add, remove, change passwords and import/export of credentials. 
 */
class ABRKeyStoreImpl extends ABRKeyStore implements InternalSerializableStore, DeprecatedFormattableStore
{
    private final Logger m_logger = LoggerFactory.getLogger(ABRKeyStoreImpl.class);
    /**
     * Iteration count passed to decryptPrivateKey wherever this class decrypts a private key,
     * whether the credential's current key or a previous one kept after renewal.
     */
    private static final int STOREKEY_ITERATION_COUNT = 1024;
    /**
     * Key algorithm requested from KeyFactory together with the BouncyCastle provider name, so the
     * decrypted PKCS#8 bytes are parsed as RSA private keys.
     */
    private static final String ENCRYPTION_ALGORITHM_NAME = "RSA";
    /**
     * This stores the name of the XSD validation schema
     */
    private static final String KEYSTORE_XSD_RESOURCE_NAME = "au/gov/selreto/auth/credential/xsd/SBRCredentialStore.xsd";
    /**
     * Map of credentials and their alias, used internally
     */
    private Map<String, ABRCredential> m_credentials = new HashMap<>();
    /**
     * Map of aliases and associated credentials, used internally
     */
    private Map<ABRCredential, String> m_aliases = new HashMap<>();
    /**
     * Map of oiginal credentials and their alias, used internally
     */
    private Map<String, ABRCredential> m_originalCredentials = new HashMap<>();
    /**
     * Map of original aliases and associated credentials, used internally
     */
    private Map<ABRCredential, String> m_originalAliases = new HashMap<>();
    /**
     * Cached map of current credential private keys, and credentials that have been renewed whose keys haven't been deleted yet.
     */
    private Map<X509Certificate, String> m_currentAndPreviousPrivateKeys = new HashMap<>();
    /**
     * Lock guarding password changes, credential copies and renewals.
     */
    private final Object EVAL_LOCK = new Object();
    /**
     * Reference to the config details for the SDK
     */
    private final ABRConfig m_config;
    /**
     * Used to create renewal requests for credentials
     */
    private ABRRequester m_requestor = null;
    /**
     * During any one session or load-to-save, <code>m_incorrectPasswordAttempts</code>
     * counts how many bad password attempts have been made. The count slows down DoS attacks
     * on the private key for one credential in the store.
     */
    private int m_incorrectPasswordAttempts = 0;
    /**
     * Auto Renew change - Default states that auto-renew is enabled
     */
    private AtomicBoolean m_autoRenewDisabled = new AtomicBoolean(false);
    /**
     * Policy for checking new passwords and changes to existing passwords - See {@linkplain PasswordPolicy}.
     */
    private PasswordPolicy m_passwordPolicy;
    /**
     * Stores the salt used to save the store
     */
    private byte[] m_storeSalt = null;
    
    /**
     * Extension data for the store as a whole, read and replaced through getStoreExtensions and
     * setStoreExtensions; clear() and reload() leave it unchanged.
     */
    private CredentialStore.StoreExtensions m_storeExtensions = null;
    /**
     * Used to track if a keystore is being loaded and if stale previous keys are detected. If the flag is enabled it will commit the changes
     * again to file so that the stale keys are removed otherwise the stale keys would be loaded back into the keystore
     */
    private boolean m_foundStalePreviousKeys = false;
    /**
     * Used to track the initial renewal mode of the SDK when keystore is created.
     */
    private ABRConfig.RenewalMode m_initRenewalMode = null;
    /**
     * Default number of days added to the current time in getPreviousKeyRetainUntilDate; it is
     * also the upper limit for the system-property override read there.
     */
    private static final int m_defaultPreviousKeyRetentionDays = 10;
    /**
     * Filled by getVersion on its first call and returned as is on later calls.
     */
    private ABRVersion m_versionDetails = null;
    /**
     * Created lazily by getSerializer unless one was injected through setSerializer; it performs
     * the file reads and writes for load, save and autoRenewSave.
     */
    private ABRKeyStoreSerializer m_serializer = null;
    /**
     * Set only through setLastWritten; this class never assigns it on its own.
     */
    private Date m_lastWritten;
    /**
     * Exposed through isValid and setIsValid, and put back to true by clear() before each reload.
     */
    private boolean m_isValid = true;
    
    //constructor
    ABRKeyStoreImpl(ABRConfig config)
    {
        // Starts with the default password policy and a requester bound to this store; no
        // credentials, salt, serializer or renewal mode are set here. renew calls equals on
        // getCurrentRenewalMode(), which is null until setInitRenewalMode runs, so the mode must
        // be set before renew is used.
        m_config = config;
        m_passwordPolicy = PasswordPolicy.defaultPolicy();
        m_requestor = new ABRRequester(this);

        
    }
    
    /**
     * Built on the first call from the class, the schema version found by getStructureVersion and
     * the config's version, then kept in m_versionDetails so later calls do not read the XSD
     * again.
     */
    @Override
    public ABRVersion getVersion()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getVersion()");
        if (m_versionDetails == null)
        {
            m_versionDetails = ABRVersion.create(getClass(), getStructureVersion(), m_config.getVersion());
        }
        ABRVersion v = m_versionDetails;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getVersion()");
        return v;
    }
    
    /*
     * Calculates the version of the store format, based on the version stated in the XSD 
     */
    private String getStructureVersion()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getStructureVersion()");
        ResourceLoader loader = ResourceLoader.forClass(getClass());
        try (InputStream is = loader.asStream(KEYSTORE_XSD_RESOURCE_NAME))
        {
            // The XPath selects the version attribute whose parent element has the local name
            // schema, so the namespace prefix used on the XSD root does not matter; the
            // attribute's text is returned as the structure version.
            String ver = XPathFactory.newInstance().newXPath().
                    evaluate("//@version[local-name(..) = 'schema']", new InputSource(is));
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getStructureVersion()");
            return ver;
        }
        catch (Exception e)
        {
            // Any failure opening the resource, parsing it or evaluating the expression is logged
            // here, and the method falls through to return "0.0".
            LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "Couldn't determine config version: " + e);
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getStructureVersion()");
        return "0.0";
    }

    public CredentialStore.StoreExtensions getStoreExtensions()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getStoreExtensions()");
        CredentialStore.StoreExtensions ext = m_storeExtensions;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getStoreExtensions()");
        return ext;
    }
    
    public void setStoreExtensions(CredentialStore.StoreExtensions ext)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setStoreExtensions()");
        m_storeExtensions = ext;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setStoreExtensions()");
    }

    
    /**
     * Creates the salt lazily: the first call after construction or clear() fills 20 bytes from
     * SecureRandom, and later calls return that same array object, not a copy, until setSaltRef
     * replaces it or clear() sets it back to null.
     */
    public byte[] getSalt()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getSalt()");
        if (m_storeSalt == null)
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "No salt set, generating a new one");
            m_storeSalt = new byte[20];
            SecureRandom r = new SecureRandom();
            r.nextBytes(m_storeSalt);
        }
        byte[] bytes = m_storeSalt;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getSalt()");
        return bytes;
    }
    
    /*
     * Used to delay the response time for performing an operation on the store. This is called inside the password check operation.
     * If the number of 'Bad Password' calls on the operation (getPrivateKey, changePassword) is greater than 2 then perform the delay.
     */
    private void performIncorrectPasswordDelay()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.performIncorrectPasswordDelay()");
        // Wait X seconds, where X = 3 ^ (m_incorrectPasswordAttempts - 2) if m_incorrectPasswordAttempts > 2,
        // where m_incorrectPasswordAttempts is kept state, and is reset when a
        // correct password is returned.

        if (!isIncorrectPasswordDelayEnabled())
        {
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.performIncorrectPasswordDelay()");
            return;
        }

        try
        {
            // Counts of 0, 1 and 2 cause no wait. With 3 failures the exponent is 1, so the thread
            // sleeps 3 seconds; 4 failures give 9 seconds and 5 give 27 seconds, each further
            // failure tripling the wait.
            if (m_incorrectPasswordAttempts > 2)
            {
                // This code assumes m_incorrectPasswordAttempts won't get to be more than 9 or so
                int seconds = (int) Math.pow(3, m_incorrectPasswordAttempts - 2);
                LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Too many password attempts, sleeping for " + seconds + " seconds");
                // Sleeps on the caller's thread; inside changePrivateKeyPassword this happens
                // while holding the store's monitor, and inside changePassword and copyCredential
                // while also holding EVAL_LOCK, so other callers of those methods wait as well.
                Thread.sleep(seconds * 1000);
            }
        }
        catch (InterruptedException e)
        {
            // Swallow InterruptedException - do re-interrupt
            Thread.currentThread().interrupt();
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.performIncorrectPasswordDelay()");
    }

    /**
     * Looks up the alias the config recorded as last used, which getPrivateKey sets on a
     * successful decrypt. If that alias is no longer in the map, for example after a deletion, it
     * falls back to another credential; on an empty store it returns null.
     */
    @Override
    public ABRCredential getLastUsedCredential()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getLastUsedCredential()");
        //get the last used credential that is stored
        ABRCredential c = m_credentials.get(m_config.getCurrent().getLastUsedCredential());
        //If null then fall back to any credential in the store
        if (c == null)
        {
            //get the first credential entry
            if (m_credentials.size() > 0)
            {
                // HashMap iteration order is unspecified, so the fallback credential is arbitrary
                // and may differ between runs or after the map is rebuilt.
                c = (ABRCredential) m_credentials.values().toArray()[0];
            }
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getLastUsedCredential()");
        return c;
    }

    /**
     * Empties the current alias-to-credential and credential-to-alias maps in memory only; it
     * writes nothing itself, and the original maps, salt and password counter are left as they
     * are.
     */
    @Override
    public void deleteStore()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.deleteStore()");
        if (!m_credentials.isEmpty())
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Delete Store, store contains items... Deleting");
            m_credentials.clear();
            m_aliases.clear();
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.deleteStore()");
    }

    /**
     * Re-encrypts one credential's private key from oldPassword to newPassword and keeps the
     * wrong-password counter in step with the outcome. It is synchronized on the store object, a
     * different monitor from EVAL_LOCK; changePassword holds EVAL_LOCK when calling it, so the two
     * locks are taken in that order.
     */
    private synchronized void changePrivateKeyPassword(ABRCredential credential, char[] oldPassword, char[] newPassword) throws PasswordPolicyException,
            IncorrectPasswordException, KeyProtectionException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePrivateKeyPassword()");
        // The delay uses the count left by earlier failures, so it runs before this attempt is
        // judged.
        performIncorrectPasswordDelay();
        try
        {
            String alias = credential.getAlias();

            // The IllegalArgumentException thrown here matches neither specific catch below, so
            // the final catch wraps it in a KeyProtectionException before it reaches the caller.
            if (!m_credentials.containsKey(alias))
            {
                IllegalArgumentException e = new IllegalArgumentException("that certificate isn't in this store");
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePrivateKeyPassword()");
                throw e;
            }

            // This uses the fixed rules of passwordMatchesPolicy, not m_passwordPolicy, so when
            // called from changePassword a new password has to satisfy both.
            if (!passwordMatchesPolicy(CharBuffer.wrap(newPassword)))
            {
                PasswordPolicyException e = new PasswordPolicyException(null);
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePrivateKeyPassword()");
                throw e;
            }

            // An IncorrectPasswordException from this call is counted by the first catch; the
            // counter is reset only once the key has been re-encrypted.
            credential.changePassword(oldPassword, newPassword);
            m_incorrectPasswordAttempts = 0;
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Correct password entered, setting bad password count back to zero");
        }
        catch (IncorrectPasswordException e)
        {
            m_incorrectPasswordAttempts++;
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Bad password entered, incrementing bad password count");
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePrivateKeyPassword()");
            throw e;
        }
        catch (PasswordPolicyException e)
        {
            // Sets the counter to zero; the old password has not been tried at this point because
            // the policy check comes before changePassword.
            m_incorrectPasswordAttempts = 0;
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Password did not meet policy rules");
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePrivateKeyPassword()");
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure, including the alias check above and errors raised by the
            // credential, is logged and wrapped in KeyProtectionException without changing the
            // counter.
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Change password attempt failed: " + e);
            KeyProtectionException kpe = new KeyProtectionException(e);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePrivateKeyPassword()");
            throw kpe;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePrivateKeyPassword()");
    }

    /**
     * Accepts a password of at least 8 characters (length greater than 7) that contains a
     * lowercase letter, an uppercase letter, and either a digit or a punctuation mark, using the
     * ASCII classes of java.util.regex. For example "Abcdefg1" passes, "abcdefg1" fails for lack
     * of an uppercase letter, and "Abcdef1" fails at 7 characters. Non-ASCII letters count toward
     * length but not toward any class.
     */
    public boolean passwordMatchesPolicy(CharSequence password)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.passwordMatchesPolicy()");
        if (password.length() > 7
                && Pattern.matches("^.*\\p{Lower}.*$", password)
                && Pattern.matches("^.*\\p{Upper}.*$", password)
                && (Pattern.matches("^.*\\p{Digit}.*$", password) || Pattern.matches("^.*\\p{Punct}.*$", password)))
        {
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.passwordMatchesPolicy()");
            return true;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.passwordMatchesPolicy()");
        return false;
    }

    /**
     * Puts the credential into the alias map under the alias from its metadata, replacing any
     * credential already stored under that alias; nothing is written to file here.
     */
    void addCredential(ABRCredential credential)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.addCredential()");
        m_credentials.put(credential.getMetaData().getAlias(), credential);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.addCredential()");
    }

    @Override
    public int getCredentialCount()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCredentialCount()");
        int i = m_credentials.size();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCredentialCount()");
        return i;
    }

    /**
     * Copies one credential into another store, re-encrypting the copy's private key from this
     * store's password to the target store's password. Both passwords are checked against their
     * own stores first, all under this store's EVAL_LOCK, and the credential held by this store
     * keeps its original encryption because only the clone is changed.
     */
    @Override
    public void copyCredential(String alias, char[] sourcePassword, ABRKeyStore to, char[] newPassword, boolean commit) throws NoSuchAliasException, IncorrectSourcePasswordException,
            IncorrectTargetPasswordException, ChangePasswordException
    {

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.copyCredential()");
        try
        {
            synchronized (EVAL_LOCK)
            {
                // sourcePassword is tested against this store through isCorrectPassword, which
                // waits, counts a failure or resets the counter on success.
                if (!isCorrectPassword(sourcePassword))
                {
                    IncorrectSourcePasswordException e = new IncorrectSourcePasswordException(null);
                    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.copyCredential()");
                    throw e;
                }

                // newPassword must already open the target store; an empty ABRKeyStoreImpl accepts
                // any password, so copying into an empty store of this class lets the caller
                // choose its password.
                if (!to.isCorrectPassword(newPassword))
                {
                    IncorrectTargetPasswordException e = new IncorrectTargetPasswordException(null);
                    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.copyCredential()");
                    throw e;
                }

                // Re-protect a copy of the credential with the target store's password

                ABRCredential clone = getCredential(alias).clone();
                // getCredential throws NoSuchAliasException for an unknown alias before anything
                // is copied; the password change is applied to the clone returned by
                // getCredential(alias).clone(), not to the stored instance.
                try
                {
                    clone.changePassword(sourcePassword, newPassword);
                }
                catch (IncorrectPasswordException e)
                {
                    // A wrong source password at this stage surfaces as ChangePasswordException,
                    // distinct from the IncorrectSourcePasswordException raised by the earlier
                    // check.
                    ChangePasswordException cpe = new ChangePasswordException(e);
                    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.copyCredential()");
                    throw cpe;
                }

                // With commit false the re-encrypted clone is discarded, so the call only shows
                // that both passwords and the re-encryption work.
                if (commit)
                {
                    // The cast requires the target to be an ABRKeyStoreImpl; any other ABRKeyStore
                    // type causes a ClassCastException here. The clone is added in memory only, so
                    // the target must be saved to keep it.
                    ABRKeyStoreImpl kstore = (ABRKeyStoreImpl) to;
                    kstore.addCredential(clone);
                }
            }
        }
        catch (Throwable t)
        {
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.copyCredential()");
            throw t;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.copyCredential()");
    }

    /**
     * Returns the shared counter that isCorrectPassword, both getPrivateKey paths and
     * changePrivateKeyPassword raise on failure and reset on success; clear() also resets it.
     */
    @Override
    public int getIncorrectPasswordAttempts()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getIncorrectPasswordAttempts()");
        int i = m_incorrectPasswordAttempts;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getIncorrectPasswordAttempts()");
        return i;
    }
    
    /**
     * Returns the policy changePassword applies to new passwords; the constructor sets it to
     * PasswordPolicy.defaultPolicy() and nothing in this class replaces it.
     */
    @Override
    public PasswordPolicy getPasswordPolicy()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPasswordPolicy()");
        PasswordPolicy policy = m_passwordPolicy;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPasswordPolicy()");
        return policy;
    }

    /**
     * Tests a password by decrypting one stored private key and parsing it as an RSA key; success
     * resets the counter and failure increments it. An empty store returns true without testing
     * anything.
     */
    @Override
    public boolean isCorrectPassword(char[] password)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isCorrectPassword()");
        try
        {
            // The delay uses failures counted before this call, so it runs even when the store is
            // empty and no password is tested.
            performIncorrectPasswordDelay();
            // An empty store accepts any password
            if (m_credentials.size() == 0)
            {
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isCorrectPassword()");
                return true;
            }

            // keySet().toArray()[0] picks whichever alias HashMap iteration yields first, so the
            // result reflects that one credential's encryption.
            ABRKeyStoreUtilities utils = new ABRKeyStoreUtilities();
            ABRCredential cred = m_credentials.get(m_credentials.keySet().toArray()[0]);
            PKCS8EncodedKeySpec keySpec = utils.decryptPrivateKey(password, cred.getProtectedPrivateKey().getEncoded(),
                    cred.getProtectionSalt(), STOREKEY_ITERATION_COUNT);
            KeyFactory factory = KeyFactory.getInstance(ENCRYPTION_ALGORITHM_NAME, BouncyCastleProvider.PROVIDER_NAME);
            // The key itself is discarded: a successful parse is the test, and a failure to
            // decrypt or parse ends up in one of the catches below.
            factory.generatePrivate(keySpec);
            m_incorrectPasswordAttempts = 0;
        }
        catch (GeneralSecurityException e)
        {
            // Both GeneralSecurityException and IOException are treated as a wrong password; a
            // missing BouncyCastle provider also surfaces as a GeneralSecurityException
            // (NoSuchProviderException) and is counted the same way. Runtime exceptions are not
            // caught here.
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Incorrect password, incrementing bad password count");
            m_incorrectPasswordAttempts++;
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isCorrectPassword()");
            return false;
        }
        catch (IOException e)
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Incorrect password, incrementing bad password count");
            m_incorrectPasswordAttempts++;
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isCorrectPassword()");
            return false;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isCorrectPassword()");
        return true;
    }

    /**
     * Public entry point; passes threaded=true so that a successful key load may start an
     * automatic renewal in ASYNCHRONOUS mode.
     */
    @Override
    public PrivateKey getPrivateKey(String alias, char[] password) throws NoSuchAliasException, IncorrectPasswordException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
        PrivateKey pk = getPrivateKey(alias, password, true);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
        return pk;
    }
    
    /**
     * Returns the private key for the credential with the specified alias.
     * 
     * @param alias
     * @param password
     * @param threaded - true when an automatic renewal may be attempted in asynchronous renewal mode, false otherwise.
     * @return the private key.
     * @throws NoSuchAliasException
     *             if the alias doesn't exist.
     * @throws IncorrectPasswordException
     *             if the password is incorrect.
     */
    private PrivateKey getPrivateKey(String alias, char[] password, boolean threaded) throws NoSuchAliasException, IncorrectPasswordException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
        // The delay comes before the argument checks, so even a call with a null password or
        // unknown alias waits when earlier failures have built up.
        performIncorrectPasswordDelay();

        // Null arguments raise IllegalArgumentException without touching the counter; an unknown
        // alias raises NoSuchAliasException, which is also not counted as a failed password.
        if (password == null || alias == null)
        {
            IllegalArgumentException e = new IllegalArgumentException();
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
            throw e;
        }

        if (!m_credentials.containsKey(alias))
        {
            NoSuchAliasException e = new NoSuchAliasException(null);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
            throw e;
        }

        PrivateKey pk = null;
        try
        {
            ABRKeyStoreUtilities utils = new ABRKeyStoreUtilities();

            ABRCredential cred = m_credentials.get(alias);
            // Decrypts with the credential's own protection salt and the fixed iteration count,
            // then builds an RSA key through BouncyCastle; if either step throws, pk stays null
            // and the catch treats it as a wrong password.
            PKCS8EncodedKeySpec keySpec = utils.decryptPrivateKey(password, cred.getProtectedPrivateKey().getEncoded(),
                    cred.getProtectionSalt(), STOREKEY_ITERATION_COUNT);
            KeyFactory factory = KeyFactory.getInstance(ENCRYPTION_ALGORITHM_NAME, BouncyCastleProvider.PROVIDER_NAME);
            pk = factory.generatePrivate(keySpec);
            // Records the alias as last used and saves the config after each successful decrypt;
            // getLastUsedCredential reads this value back. A failure here happens after pk is set,
            // so it is handled by the pk != null branch below.
            m_config.getCurrent().setLastUsedCredential(alias);
            m_config.save();
            //If we are loading the key surely we are using the certificate
            if (threaded && !cred.renewAttempted() && getCurrentRenewalMode().equals(ABRConfig.RenewalMode.ASYNCHRONOUS))
            {
                // Reached when this is the public call, no renewal was tried yet for the
                // credential and the store's renewal mode is ASYNCHRONOUS; renewCredential then
                // decides under EVAL_LOCK whether the credential is due.
                LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "About to attempt an auto renew");
                renewCredential(cred, password);
            }
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "correct password given, resetting bad password count to zero");
            m_incorrectPasswordAttempts = 0;
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
            return pk;
        }
        catch (Exception e)
        {
            // pk set means decryption succeeded and a later step failed, such as saving the
            // config, reading the renewal mode or starting the renewal, so the key is still
            // returned and the counter reset instead of reporting a wrong password.
            if (pk != null)
            {
                // The key decrypted, so the password was correct; a later step failed.
                LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Private key was decrypted but a later step failed: " + e);
                m_incorrectPasswordAttempts = 0;
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
                return pk;
            }
            // Anything thrown before pk was set, from decryption, key parsing or a missing
            // provider, is reported as IncorrectPasswordException and counted.
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "incorrect password given, incrementing bad password count");
            m_incorrectPasswordAttempts++;
            IncorrectPasswordException ipe = new IncorrectPasswordException(e);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
            throw ipe;
        }

    }

    /*
     * (non-Javadoc)
     * @see au.gov.selreto.auth.credential.store.ABRKeyStore#
     * getPrivateKey(java.security.cert.X509Certificate, char[])
     */
    @Override
    public PrivateKey getPrivateKey(X509Certificate cert, char[] password)  throws IncorrectPasswordException
    {
        // Finds the private key for a certificate that is either a credential's current
        // certificate or one it held before renewal, using m_currentAndPreviousPrivateKeys to map
        // the certificate to an alias. For a current certificate it delegates to the alias lookup
        // with threaded=false, so no automatic renewal is started; for an earlier certificate it
        // decrypts the retained key from the credential's extensions.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
        // Null arguments give null rather than an exception, unlike the alias-based lookup, which
        // throws IllegalArgumentException.
        if (cert == null || password == null)
        {
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
            return null;
        }
        
        // Certificate keys are compared with X509Certificate equals and hashCode, which work on
        // the encoded form, so a separately loaded but identical certificate still matches.
        if (m_currentAndPreviousPrivateKeys.containsKey(cert))
        {
            // the requested certificate relates to a credential in the store
            ABRCredential cred = null;
            String alias = m_currentAndPreviousPrivateKeys.get(cert);

            // get the credential that the certificate comes from
            try
            {
                // get the credential associated with the alias
                 cred = getCredential(alias);
            }
            catch (NoSuchAliasException e)
            {
                // The map can still name an alias removed by deleteCredential since loading,
                // because deletion changes only the credential maps; such a request is logged and
                // returns null.
                LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "The credential being requested from the keystore must have been deleted since the keystore was loaded", e);
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
                return null;
            }

            // does the credential match the passed certificate
            if (cred.getX509Certificate().equals(cert))
            {
                // certificate matches the current one
                try
                {
                    // use the normal method for exttracting a private key from the store
                    PrivateKey pk = this.getPrivateKey(alias, password, false);
                    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
                    return pk;
                }
                catch (NoSuchAliasException e)
                {
                    LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "The credential being requested from the keystore must have been deleted since the keystore was loaded", e);
                    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
                    return null;
                }
            }
            else
            {
                // check the list of previous certificates
                CredentialExtensions credExt = cred.getExtensionsList();

                // A certificate that maps to this alias but is not its current certificate is
                // looked up among the credential's previous keys; with no extensions list the
                // method falls through and returns null.
                if (credExt != null)
                {
                    // access the list of previous keys
                    byte[] prevKey = credExt.getPreviousKey(cert).getPrivKey();
                    // create a key extractor util
                    ABRKeyStoreUtilities utils = new ABRKeyStoreUtilities();
                    // The previous key is decrypted with the credential's current protection salt
                    // and the same iteration count and password as the current key; a failure here
                    // is counted like any wrong password.
                    try
                    {
                        // extract a key
                        PKCS8EncodedKeySpec keySpec = utils.decryptPrivateKey(password, prevKey,
                            cred.getProtectionSalt(), STOREKEY_ITERATION_COUNT);
                        KeyFactory factory = KeyFactory.getInstance(ENCRYPTION_ALGORITHM_NAME, BouncyCastleProvider.PROVIDER_NAME);
                        PrivateKey key = factory.generatePrivate(keySpec);
                        
                        m_incorrectPasswordAttempts = 0;
                        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
                        return key;
                    }
                    catch (Exception e)
                    {
                        LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "incorrect password given, incrementing bad password count");
                        m_incorrectPasswordAttempts++;
                        IncorrectPasswordException ipe = new IncorrectPasswordException(e);
                        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
                        throw ipe;
                    }
                }
            }
        }
        // Reached when the certificate is not in the map or the credential has no extensions list.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPrivateKey()");
        return null;
    }


    /**
     * Checks the credential's validity period against the current time: expired or not yet valid
     * gives false, and an unknown alias propagates NoSuchAliasException from getCredential.
     */
    @Override
    public boolean isCredentialValid(String alias) throws NoSuchAliasException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isCredentialValid()");
        ABRCredential c = getCredential(alias);
        try
        {
            c.checkValidity();
        }
        catch (CertificateExpiredException e)
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Credential is expired for alias: " + alias);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isCredentialValid()");
            return false;
        }
        catch (CertificateNotYetValidException e)
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Credential is not yet valid for alias: " + alias);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isCredentialValid()");
            return false;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isCredentialValid()");
        return true;
    }


    /**
     * Decides whether a certificate should be renewed: it must not already be expired, and it
     * counts as due when it will not be valid on the date expiresWithinMonths months from now,
     * with that window raised to at least 14 months. A certificate not yet valid today is still
     * tested against the future date.
     */
    boolean isDueToExpireForRenewal(X509Certificate cert, int expiresWithinMonths)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isDueToExpireForRenewal()");
        try
        {
            cert.checkValidity();
        }
        catch (CertificateExpiredException e)
        {
            // An already expired certificate is reported as not due, so neither renew nor the
            // automatic path will request a renewal for it through this check.
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "checked to see if credential is due to be renewed - it has already expired");
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isDueToExpireForRenewal()");
            return false;
        }
        catch (CertificateNotYetValidException e)
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "checked to see if credential is due to be renewed, this credential isn't valid as of the current date, will continue"
                    + " tests to determine if it will be due for renewal within the given expiry time months: " + expiresWithinMonths);
            //Continue with tests here, a future dated credential can still be due for renewal
        }

        // Example: a configured value of 6 is raised to 14, while 18 is kept as is.
        int exptime = expiresWithinMonths;

        //Enforce a minimum of 14 months
        if (exptime < 14)
        {
            exptime = 14;
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger,
                    "You cannot set the expire time to less than 14 months - auto renew time check changed back to 14 months");
        }
        try
        {
            // Setting MONTH past 11 relies on GregorianCalendar being lenient by default: November
            // (month 10) plus 14 gives 24, which normalizes to January two years later, keeping
            // the day and time of day.
            GregorianCalendar expiryDate = new GregorianCalendar();
            //Add the months to the current date to get the expiring date to test
            expiryDate.set(Calendar.MONTH, expiryDate.get(Calendar.MONTH) + Integer.valueOf(exptime));
            // Throws CertificateExpiredException when the future date is after the certificate's
            // notAfter, which is the usual due case; no exception means the certificate is still
            // valid on that date.
            cert.checkValidity(expiryDate.getTime());
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "checked to see if credential is due to be renewed - is not due yet");
        }
        catch (CertificateExpiredException e)
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "checked to see if credential is due to be renewed - is due for renewal");
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isDueToExpireForRenewal()");
            return true;
        }
        catch (CertificateNotYetValidException e)
        {
            // Not valid yet at the future date means notBefore lies even later, and that case is
            // also reported as due.
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "checked to see if credential is due to be renewed - is due for renewal");
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isDueToExpireForRenewal()");
            return true;
        }
        // The certificate will still be valid at the end of the window, so no renewal is needed
        // yet.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isDueToExpireForRenewal()");
        return false;
    }

    /**
     * Returns all credentials in the store.
     * 
     * @return list of all credentials.
     */
    @Override
    public List<ABRCredential> getAllCredentials()
    {
        // Returns a snapshot: the values are copied into a new LinkedList before wrapping, so
        // later changes to the store do not show in the list, and its order follows HashMap
        // iteration.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getAllCredentials()Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        List<ABRCredential> nfl = Collections.unmodifiableList(new LinkedList<ABRCredential>(m_credentials.values()));
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getAllCredentials()Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        return nfl;
    }

    /**
     * Returns credentials in the store matching with the filter.
     * 
     * @param filter
     *            - the filter.
     * @param sorter
     *            - the sorter.
     * @return list of all matching credentials.
     */
    @Override
    public List<ABRCredential> getCredentials(Filter filter, Sorter sorter)
    {
        // Keeps the credentials for which filter.filter returns true, or takes all of them when
        // filter is null, then hands the list to sorter.sort when a sorter is given; the result is
        // wrapped unmodifiable in both cases.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCredentials(Lau/gov/selreto/auth/credential/store/filters/Filter;Lau/gov/selreto/auth/credential/store/sorters/Sorter;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        List<ABRCredential> nfl = new LinkedList<ABRCredential>();

        if (filter != null)
        {
            Object[] objects = m_credentials.values().toArray();
            nfl = new LinkedList<ABRCredential>();
            for (int n = 0; n < objects.length; n++)
            {
                if (filter.filter((ABRCredential) objects[n]))
                {
                    nfl.add((ABRCredential) objects[n]);
                }
            }
        }
        else
        {
            nfl = new LinkedList<ABRCredential>(m_credentials.values());
        }

        // Whatever list the sorter returns is what gets wrapped and returned, so a sorter may
        // return a new list rather than reordering nfl.
        if (sorter != null)
        {
            List<ABRCredential> list = Collections.unmodifiableList(sorter.sort(nfl));
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCredentials(Lau/gov/selreto/auth/credential/store/filters/Filter;Lau/gov/selreto/auth/credential/store/sorters/Sorter;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
            return list;
        }
        List<ABRCredential> list = Collections.unmodifiableList(nfl);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCredentials(Lau/gov/selreto/auth/credential/store/filters/Filter;Lau/gov/selreto/auth/credential/store/sorters/Sorter;)Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        return list;
    }

    /**
     * Returns credential with the alias.
     * 
     * @return credential.
     */
    @Override
    public ABRCredential getCredential(String alias) throws NoSuchAliasException
    {
        // A null alias is rejected with IllegalArgumentException before the lookup; a missing
        // alias raises NoSuchAliasException rather than returning null, which the certificate
        // getters, isCredentialValid and isReadyForRenewal pass on to their callers.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCredential()");
        if (alias == null)
        {
            IllegalArgumentException e = new IllegalArgumentException("alias must be non-null");
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCredential()");
            throw e;
        }
        ABRCredential c;

        if (m_credentials.containsKey(alias))
        {
            c = m_credentials.get(alias);
        }
        else
        {
            NoSuchAliasException e = new NoSuchAliasException(null);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCredential()");
            throw e;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCredential()");
        return c;
    }

    /**
     * Deletes the credential.
     * 
     * @throws KeyStoreWriteException
     */
    public void deleteCredential(ABRCredential cred) throws NoSuchAliasException, KeyStoreWriteException
    {
        // Removes whatever credential is stored under this credential's metadata alias, so a
        // different object carrying the same alias is removed as well; the change is in memory
        // only until save() runs.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.deleteCredential()");
        String aliasToDelete = cred.getMetaData().getAlias();
        if (m_credentials.containsKey(aliasToDelete))
        {
            // delete from in-memory map
            m_credentials.remove(aliasToDelete);
        }
        else
        {
            NoSuchAliasException e = new NoSuchAliasException(null);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.deleteCredential()");
            throw e;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.deleteCredential()");
    }

    @Override
    public void deleteCredential(String alias) throws NoSuchAliasException
    {
        // Same removal keyed directly by alias; an alias not in the map raises
        // NoSuchAliasException, and nothing is written to file here.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.deleteCredential()");
        if (m_credentials.containsKey(alias))
        {
            // delete from in-memory map
            m_credentials.remove(alias);
        }
        else
        {
            NoSuchAliasException e = new NoSuchAliasException(null);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.deleteCredential()");
            throw e;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.deleteCredential()");
    }

    /**
     * Changes the store password by re-encrypting the private key of each credential. Under
     * EVAL_LOCK it checks the old password, checks the new one against m_passwordPolicy, turns off
     * automatic renewal and then calls changePrivateKeyPassword per credential. The new keys live
     * in memory until save(), which also turns automatic renewal back on.
     */
    @Override
    public void changePassword(char[] oldPassword, char[] newPassword) throws IncorrectPasswordException,
            PasswordPolicyException, KeyProtectionException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePassword()");
        if (oldPassword == null || newPassword == null)
        {
            IllegalArgumentException e = new IllegalArgumentException("Both provided passwords must be non-null.");
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePassword()");
            throw e;
        }

        try
        {
            synchronized (EVAL_LOCK)
            {
                // The old password is tested against one credential only, through
                // isCorrectPassword, which applies the delay and counts a failure.
                if (!isCorrectPassword(oldPassword))
                {
                    IncorrectPasswordException e = new IncorrectPasswordException(null);
                    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePassword()");
                    throw e;
                }
                
                // m_passwordPolicy is checked here, and changePrivateKeyPassword then also checks
                // the fixed rules of passwordMatchesPolicy for each credential.
                if (!m_passwordPolicy.isSatisfiedBy(newPassword))
                {
                    PasswordPolicyException e = new PasswordPolicyException(null);
                    LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePassword()");
                    throw e;
                }
                
                //Turn off auto-renew here!
                disableAutomaticRenewal();

                // If one credential fails, the exception leaves the loop: credentials handled
                // earlier already hold the new password in memory while the rest keep the old one,
                // and automatic renewal stays off until save or reload.
                for (ABRCredential cred : m_credentials.values())
                {
                    changePrivateKeyPassword(cred, oldPassword, newPassword);
                }
            }
        }
        catch (Throwable t)
        {
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePassword()");
            throw t;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.changePassword()");
    }

    /**
     * Starts an automatic renewal request for the credential if auto-renew is enabled, the credential is
     * currently valid, due for renewal and no renewal has been attempted yet. Failures are logged and not thrown.
     * 
     * @param cred the credential to renew
     * @param privateKeyPassword the password protecting the credential's private key
     */
    private void renewCredential(ABRCredential cred, char[] privateKeyPassword)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.renewCredential()");
        try
        {
            synchronized (EVAL_LOCK)
            {
                // The flag is set by changePassword and cleared by save and clear, so a password
                // change that has not been saved yet blocks automatic renewal.
                if (!isAutoRenewDisabled())
                {
                    char[] privKeyPassword = privateKeyPassword;
                    try
                    {
                        
                        // Throws CertificateExpiredException or CertificateNotYetValidException
                        // for a credential outside its validity period; the first is logged by its
                        // own catch, the second by the generic one, and no request is made.
                        cred.checkValidity();
                        // The credential is passed as the X509Certificate argument with the month
                        // window from the current config profile; renewAttempted is checked again
                        // here under the lock because getPrivateKey checked it outside the lock,
                        // and another thread may have marked it since.
                        if (isDueToExpireForRenewal(cred, m_config.getCurrent().getExpireTimeMonths()) && !cred.renewAttempted())
                        {
                            // Marking the attempt before calling the requester means a failing
                            // request is not retried on later key loads of this credential object,
                            // because getPrivateKey skips credentials that report renewAttempted.
                            cred.setAttemptRenew(); 
                            //Start the renewal request for this credential
                            m_requestor.newRequest(cred, privKeyPassword);
                        }
                    }
                    catch (CertificateExpiredException e)
                    {
                        //This shouldn't happen, the credential must be valid to be being used in the authentication process
                        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "KeyStoreImpl, auto renew failed - Certificate was not valid: " + e);
                    }
                    catch (Exception e)
                    {
                        LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "An exception occurred while trying to renew a crednetial: " + e);                    
                    }
                    privKeyPassword = null;
                }
            }
        }
        catch (Throwable t)
        {
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.renewCredential()");
            throw t;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.renewCredential()");
    }
    
    /**
     * Returns the Serializer object that handles the loading and writting of data to file for the keystore,
     * creating it on first use.
     * @return ABRKeyStoreSerializer
     */
    private ABRKeyStoreSerializer getSerializer() throws PreferencesFileException
    {
        // Creates the serializer on first use with ABRKeyStoreSerializer.create(this) and stores
        // it through setSerializer; a serializer injected earlier through setSerializer is used as
        // is.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getSerializer()");
        if (m_serializer == null)
        {
            setSerializer(ABRKeyStoreSerializer.create(this));
            // This second call finds the field set and takes the plain return path below.
            ABRKeyStoreSerializer serializer = getSerializer();
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getSerializer()");
            return serializer;
        }
        ABRKeyStoreSerializer serializer = m_serializer;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getSerializer()");
        return serializer;
    }
    
    /**
     * Lets a serializer be installed before the first load or save; getSerializer then uses it
     * instead of creating one.
     */
    void setSerializer(ABRKeyStoreSerializer serializer)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setSerializer()");
        m_serializer = serializer;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setSerializer()");
    }
    
    /**
     * Reads the store through the serializer, turning a PreferencesFileException into
     * KeyStoreLoadException. If the stale-previous-keys flag is set once reading is done, the
     * store is written back at once so the stale keys are dropped from the file.
     */
    void load() throws KeyStoreLoadException
    {        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.load()");
        try
        {
            getSerializer().readStore();
        }
        catch (PreferencesFileException e)
        {
            KeyStoreLoadException kle = new KeyStoreLoadException(e);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.load()");
            throw kle;
        }
        if (hasStalePreviousKeys())
        {
            try
            {
                LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Stale previous keys were detected while loading the keystore, about to write the keystore out again to remove the stale previous keys");
                // save() writes the file and then calls reload(), which clears the maps and runs
                // load() again, so this rewrite ends with a fresh read of what was written.
                save();
            }
            catch (KeyStoreWriteException e)
            {
                // A failure to write the file is reported to the caller as a load failure, with
                // the write exception as cause.
                KeyStoreLoadException kle = new KeyStoreLoadException("Failed to save the keystore after stale previous keys were detected on load()", e);
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.load()");
                throw kle;
            }
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.load()");
    }
    
    /*
     * (non-Javadoc)
     * @see au.gov.selreto.auth.credential.store.ABRKeyStore#
     * save()
     */
    @Override
    public void save() throws KeyStoreWriteException
    {
        // Writes the store through the serializer and then reloads it from disk, so the in-memory
        // maps afterwards reflect what was written, and automatic renewal is re-enabled after a
        // successful write. A store with no keystore location in the current config is treated as
        // in-memory: the save is logged as an error and the method returns normally without
        // writing.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.save()");
        boolean inMemoryStoreFlag = (getConfig().getCurrent().getKeystoreLocation() == null);
        if (inMemoryStoreFlag)
        {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "In memory keystores cannot be saved to file. Save has been aborted. Keystores created from an ABRCredential object are always "
                    + "in memory keystores");
        }
        else
        {
            // If writeStore succeeds but reload fails, the file is already updated and the
            // KeyStoreLoadException is rethrown as KeyStoreWriteException; clear() inside reload
            // has by then already switched automatic renewal back on.
            try
            {
                //Store the changes made to disk
                getSerializer().writeStore();
                //re-load the store to sync the in-memory model
                reload();
            }
            catch (PreferencesFileException e)
            {
                KeyStoreWriteException kwe = new KeyStoreWriteException(e);
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.save()");
                throw kwe;
            }
            catch (KeyStoreLoadException e)
            {
                KeyStoreWriteException kwe = new KeyStoreWriteException(e);
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.save()");
                throw kwe;
            }
            //If the file was written successfully then we should turn back on the auto renewal in case the user wants 
            //to continuing using the keystore.
            enableAutomaticRenewal();
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.save()");
    }    
    
    /**
     * Writes the store without the reload and renewal re-enable that save() performs, so the
     * in-memory maps, password counter and auto-renew flag stay as they are; a write failure
     * becomes KeyStoreWriteException. Unlike save(), it does not check for an in-memory store.
     */
    protected void autoRenewSave() throws KeyStoreWriteException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.autoRenewSave()");
        LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Serializing changes made by Auto-Renew");
        try
        {
            getSerializer().writeStore();
        }
        catch (PreferencesFileException e)
        {
            KeyStoreWriteException kwe = new KeyStoreWriteException(e);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.autoRenewSave()");
            throw kwe;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.autoRenewSave()");
    }

    //Re-loads the keystore from the file out on disk and the in-memory store is cleared before reading the store
    @Override
    public void reload() throws KeyStoreLoadException
    {
        // Clearing first means that if load() then fails, the store holds whatever was read before
        // the failure, starting from empty maps, rather than its previous contents.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.reload()");
        //Clear the current keystore before re-loading it
        clear();
        load();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.reload()");
    }
    
    //Clears out the current in-memory store
    private void clear()
    {
        // Resets the in-memory state before a read: the four credential and alias maps are
        // replaced, the salt is dropped so the next getSalt or a setSaltRef call supplies one, the
        // counter goes to zero and the store is marked valid. The certificate-to-alias map, store
        // extensions, serializer and renewal mode keep their values.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.clear()");
        m_isValid = true;
        m_storeSalt = null;
        // New map objects are created rather than clearing the old ones, so maps handed out
        // earlier through the *Ref getters keep their old contents and are no longer the store's
        // maps.
        m_credentials = new HashMap<String, ABRCredential>();
        m_aliases = new HashMap<ABRCredential, String>();
        m_originalCredentials = new HashMap<String, ABRCredential>();
        m_originalAliases = new HashMap<ABRCredential, String>();
        m_incorrectPasswordAttempts = 0;
        //Makes sure auto renew is always enabled after a reload
        enableAutomaticRenewal();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.clear()");
    }
    
    /**
     * Deletes credentials.
     */
    @Override
    public void deleteCredentials(String[] alias) throws NoSuchAliasException
    {
        // Removes several aliases as one all-or-nothing step, in memory only.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.deleteCredentials()");
        // This first pass rejects the whole call with NoSuchAliasException if any alias is
        // missing, before anything is removed.
        for (String a : alias)
        {
            if (!m_credentials.containsKey(a))
            {
                NoSuchAliasException e = new NoSuchAliasException(null);
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.deleteCredentials()");
                throw e;
            }
        }
        // The second pass removes from both the alias map and the reverse map; a repeated alias in
        // the array finds nothing the second time, and remove then returns null.
        for (String a : alias)
        {
            ABRCredential cred = m_credentials.remove(a);
            m_aliases.remove(cred);
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.deleteCredentials()");
    }

    /**
     * Reverse lookup in m_aliases keyed by the credential object, so it depends on ABRCredential's
     * equals and hashCode; a credential not in that map raises NoSuchAliasException and null
     * raises IllegalArgumentException.
     */
    @Override
    public String getAlias(ABRCredential credential) throws NoSuchAliasException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getAlias()");
        if (credential == null)
        {
            IllegalArgumentException e = new IllegalArgumentException("credential must be non-null");
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getAlias()");
            throw e;
        }
        String c;

        if (m_aliases.containsKey(credential))
        {
            c = m_aliases.get(credential);
        }
        else
        {
            NoSuchAliasException e = new NoSuchAliasException(null);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getAlias()");
            throw e;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getAlias()");
        return c;
    }

    @Override
    public List<ABRCredential> getDeviceCredentials()
    {
        // Type filter only, with no sorter; the list from getCredentials is already unmodifiable
        // and is wrapped once more here.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getDeviceCredentials()Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        List<ABRCredential> l = Collections.unmodifiableList(getCredentials(new CredentialTypeFilter(CredentialType.DeviceCredential), null));
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getDeviceCredentials()Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        return l;
    }

    @Override
    public List<ABRCredential> getUserCredentials()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getUserCredentials()Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        List<ABRCredential> l = Collections.unmodifiableList(getCredentials(new CredentialTypeFilter(CredentialType.UserCredential), null));
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getUserCredentials()Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        return l;
    }

    @Override
    public List<ABRCredential> getValidDeviceCredentials()
    {
        // Both filters are passed to CompositeFilter in a list, with no sorter, so the order
        // follows HashMap iteration; getValidUserCredentials below does the same for user
        // credentials.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getValidDeviceCredentials()Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        // filter on credential type AND valid
        Filter[] filter = new Filter[]
        {
                new CredentialTypeFilter(CredentialType.DeviceCredential), new ValidFilter(true)
        };
        List<ABRCredential> l = Collections.unmodifiableList(getCredentials(new CompositeFilter(Arrays.asList(filter)), null));
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getValidDeviceCredentials()Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        return l;
    }

    @Override
    public List<ABRCredential> getValidUserCredentials()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getValidUserCredentials()Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        // filter on credential type AND valid
        Filter[] filter = new Filter[]
        {
                new CredentialTypeFilter(CredentialType.UserCredential), new ValidFilter(true)
        };
        List<ABRCredential> l = Collections.unmodifiableList(getCredentials(new CompositeFilter(Arrays.asList(filter)), null));
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getValidUserCredentials()Ljava/util/List<Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        return l;
    }

    @Override
    public List<X509Certificate> getX509CertificateChain(String alias) throws NoSuchAliasException
    {
        // The chain array is wrapped with Arrays.asList and then made unmodifiable; an unknown
        // alias propagates NoSuchAliasException from getCredential.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getX509CertificateChain(Ljava/lang/String;)Ljava/util/List<Ljava/security/cert/X509Certificate;>;");
        List<X509Certificate> l = Collections.unmodifiableList(Arrays.asList(getCredential(alias).getX509CertificateChain()));
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getX509CertificateChain(Ljava/lang/String;)Ljava/util/List<Ljava/security/cert/X509Certificate;>;");
        return l;
    }

    @Override
    public X509Certificate getX509Certificate(String alias) throws NoSuchAliasException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getX509Certificate()");
        X509Certificate c = getCredential(alias).getX509Certificate();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getX509Certificate()");
        return c;
    }

    /**
     * Returns the same certificate as getX509Certificate for the alias.
     */
    @Override
    public X509Certificate getPublicCertificate(String alias) throws NoSuchAliasException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPublicCertificate()");
        X509Certificate c = getCredential(alias).getX509Certificate();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPublicCertificate()");
        return c;
    }

    @Override
    public ABRConfig getConfig()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getConfig()");
        ABRConfig c = m_config;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getConfig()");
        return c;
    }

    /**
     * Returns the date last passed to setLastWritten, or null if none was set; clear() leaves it
     * unchanged.
     */
    public Date getLastWritten()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getLastWritten()");
        Date d = m_lastWritten;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getLastWritten()");
        return d;
    }

    public void setLastWritten(Date lastWritten)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setLastWritten()");
        m_lastWritten = lastWritten;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setLastWritten()");
    }

    /**
     * Flag read and written by callers; clear() sets it back to true before each reload.
     */
    public boolean isValid()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isValid()");
        boolean b = m_isValid;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isValid()");
        return b;
    }

    public void setIsValid(boolean isValid)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setIsValid()");
        m_isValid = isValid;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setIsValid()");
    }

    /**
     * Returns the live map rather than a copy, so changes made through it change the store
     * directly; the three getters below behave the same way for their maps.
     */
    public Map<ABRCredential, String> getCurrentAliasesRef()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCurrentAliasesRef()Ljava/util/Map<Lau/gov/selreto/auth/credential/store/ABRCredential;Ljava/lang/String;>;");
        Map<ABRCredential, String> m = m_aliases;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCurrentAliasesRef()Ljava/util/Map<Lau/gov/selreto/auth/credential/store/ABRCredential;Ljava/lang/String;>;");
        return m;
    }

    public Map<String, ABRCredential> getCurrentCredentialsRef()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCurrentCredentialsRef()Ljava/util/Map<Ljava/lang/String;Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        Map<String, ABRCredential> m = m_credentials;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCurrentCredentialsRef()Ljava/util/Map<Ljava/lang/String;Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        return m;
    }

    public Map<ABRCredential, String> getOriginalAliasesRef()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getOriginalAliasesRef()Ljava/util/Map<Lau/gov/selreto/auth/credential/store/ABRCredential;Ljava/lang/String;>;");
        Map<ABRCredential, String> m = m_originalAliases;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getOriginalAliasesRef()Ljava/util/Map<Lau/gov/selreto/auth/credential/store/ABRCredential;Ljava/lang/String;>;");
        return m;
    }

    public Map<String, ABRCredential> getOriginalCredentialsRef()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getOriginalCredentialsRef()Ljava/util/Map<Ljava/lang/String;Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        Map<String, ABRCredential> m = m_originalCredentials;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getOriginalCredentialsRef()Ljava/util/Map<Ljava/lang/String;Lau/gov/selreto/auth/credential/store/ABRCredential;>;");
        return m;
    }

    /**
     * Replaces a whole map by reference; the store then uses the caller's map object, and later
     * changes made on either side are shared. The three setters below work the same way.
     */
    public void setCurrentAliasesRef(Map<ABRCredential, String> aliases)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setCurrentAliasesRef(Ljava/util/Map<Lau/gov/selreto/auth/credential/store/ABRCredential;Ljava/lang/String;>;)V");
        m_aliases = aliases;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setCurrentAliasesRef(Ljava/util/Map<Lau/gov/selreto/auth/credential/store/ABRCredential;Ljava/lang/String;>;)V");
    }

    public void setCurrentCredentialsRef(Map<String, ABRCredential> credentials)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setCurrentCredentialsRef(Ljava/util/Map<Ljava/lang/String;Lau/gov/selreto/auth/credential/store/ABRCredential;>;)V");
        m_credentials = credentials;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setCurrentCredentialsRef(Ljava/util/Map<Ljava/lang/String;Lau/gov/selreto/auth/credential/store/ABRCredential;>;)V");
    }

    public void setOrigAliasesRef(Map<ABRCredential, String> origAliases)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setOrigAliasesRef(Ljava/util/Map<Lau/gov/selreto/auth/credential/store/ABRCredential;Ljava/lang/String;>;)V");
        m_originalAliases = origAliases;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setOrigAliasesRef(Ljava/util/Map<Lau/gov/selreto/auth/credential/store/ABRCredential;Ljava/lang/String;>;)V");
    }

    public void setOrigCredentialsRef(Map<String, ABRCredential> origCredentials)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setOrigCredentialsRef(Ljava/util/Map<Ljava/lang/String;Lau/gov/selreto/auth/credential/store/ABRCredential;>;)V");
        m_originalCredentials = origCredentials;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setOrigCredentialsRef(Ljava/util/Map<Ljava/lang/String;Lau/gov/selreto/auth/credential/store/ABRCredential;>;)V");
    }

    /**
     * Goes through getSalt, so asking for the salt of a store that has none creates and keeps a
     * new random salt.
     */
    public byte[] getSaltRef()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getSaltRef()");
        byte[] salt = getSalt();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getSaltRef()");
        return salt;
    }

    /**
     * Installs the given array as is; passing null makes the next getSalt generate a new salt.
     */
    public void setSaltRef(byte[] salt)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setSaltRef()");
        m_storeSalt = salt;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setSaltRef()");
    }
    
    /**
     * Sets the flag that load() checks after reading; when it is true, load() saves the store
     * straight away.
     */
    public void setFoundStalePreviousKeys(boolean found)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setFoundStalePreviousKeys()");
        this.m_foundStalePreviousKeys = found;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setFoundStalePreviousKeys()");
    }
    
    /**
     * The flag is an AtomicBoolean, so enabling here is seen by renewCredential on other threads
     * without extra locking; save() and clear() call this.
     */
    void enableAutomaticRenewal()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.enableAutomaticRenewal()");
        this.m_autoRenewDisabled.set(false);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.enableAutomaticRenewal()");
    }
    /**
     * Disables automatic renewal so that no credential is renewed while the store is being changed,
     * e.g. during a password change. It is enabled again after a successful save or a reload.
     */
    void disableAutomaticRenewal()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.disableAutomaticRenewal()");
        this.m_autoRenewDisabled.set(true);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.disableAutomaticRenewal()");
    }
    
    private boolean isAutoRenewDisabled()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isAutoRenewDisabled()");
        boolean disabled = this.m_autoRenewDisabled.get();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isAutoRenewDisabled()");
        return disabled;
    }
    /*
     * Used to track if we have stale previous keys detected in the certificates - If these are detected the keystore must be committed again!
     */
    public boolean hasStalePreviousKeys()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.hasStalePreviousKeys()");
        boolean staleKeysFound = this.m_foundStalePreviousKeys;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.hasStalePreviousKeys()");
        return staleKeysFound;
    }
    
    /**
     * Returns the date until which keys replaced by renewal are kept, by default the current time
     * plus 10 days. The system property previousKeyRetentionMinutes can shorten this to the
     * current time plus that many minutes, but a value that would go past the default, or one that
     * is not an integer, gives the default instead.
     */
    public Date getPreviousKeyRetainUntilDate()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPreviousKeyRetainUntilDate()");
        //By default we want to wait N days to remove the old keys
        GregorianCalendar g = new GregorianCalendar();
        g.add(Calendar.DAY_OF_MONTH, m_defaultPreviousKeyRetentionDays);
        //But check if a value was provided in System properties
        Date testRetainUntilDate = g.getTime();
        // Example: "60" gives one hour from now, while "20000" minutes is about 13.9 days, later
        // than the 10-day default, so the default is returned; a negative value gives a date in
        // the past.
        String retentionMinutes = System.getProperty("previousKeyRetentionMinutes");
        if (retentionMinutes != null && retentionMinutes.length() > 0)
        {
            int minutes = 0;
            try 
            {
                minutes = Integer.parseInt(retentionMinutes);
            } 
            catch (NumberFormatException numE) 
            {
                // A non-integer property value is logged and the 10-day default is used.
                LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, "Value specified in test retain period couldn't be converted to an integer: " + retentionMinutes, numE);
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPreviousKeyRetainUntilDate()");
                return testRetainUntilDate;
            }
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.add(Calendar.MINUTE, minutes);
            Date overrideDate = calendar.getTime();
            // Ten days is 14400 minutes, so larger values return the default date computed above.
            if (overrideDate.after(testRetainUntilDate))
            {
                LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger, 
                        "Test previousKeyRetentionMinutes value cannot be after the default date, using the default date instead: " + testRetainUntilDate.toString());
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPreviousKeyRetainUntilDate()");
                return testRetainUntilDate;
            }
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPreviousKeyRetainUntilDate()");
            return overrideDate;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getPreviousKeyRetainUntilDate()");
        return testRetainUntilDate;
    }
    
    /**
     * Whether the artificial delay after password mismatches is enabled.
     * Always true (performs the artificial delay).
     */
    private boolean isIncorrectPasswordDelayEnabled()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isIncorrectPasswordDelayEnabled()");
        boolean enabled = true;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isIncorrectPasswordDelayEnabled()");
        return enabled;
    }

    /**
     * A credential is ready when isDueToExpireForRenewal says so for the configured month window
     * and it has no renewal request waiting to be saved (getABRCredentialRequest is null). It does
     * not look at renewAttempted or the auto-renew flag, which only the automatic path uses.
     */
    @Override
    public boolean isReadyForRenewal(String alias) throws NoSuchAliasException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isReadyForRenewal()");
        ABRCredential cred = getCredential(alias);
        if (isDueToExpireForRenewal(cred.getX509Certificate(), m_config.getCurrent().getExpireTimeMonths()))
        {
            if (cred.getABRCredentialRequest() != null)
            {
                LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "A renewal has already been performed for this credential and is waiting to be saved out,"
                        + " cannot perform another one until this request has been saved out.");
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isReadyForRenewal()");
                return false;
            }
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isReadyForRenewal()");
            return true;
        }
        else
        {
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.isReadyForRenewal()");
            return false;
        }
    }

    /**
     * Manual renewal, allowed only when the store's renewal mode is not ASYNCHRONOUS; in that mode
     * it throws InvalidRenewalOperationException. Returns true when a request was started for a
     * ready credential and false otherwise; the password is handed to the requester without being
     * checked here.
     */
    @Override
    public boolean renew(String alias, char[] password) throws NoSuchAliasException, RenewalException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.renew()");
        if (getCurrentRenewalMode().equals(ABRConfig.RenewalMode.ASYNCHRONOUS))
        {
            InvalidRenewalOperationException e = new InvalidRenewalOperationException();
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.renew()");
            throw e;
        }
        if (isReadyForRenewal(alias))
        {
            ABRCredential cred = getCredential(alias);
            m_requestor.newRequest(cred, password);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.renew()");
            return true;
        }
        else
        {
            //We cannot perform a renewal on this credential
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.renew()");
            return false;
        }
        
    }
    
    /**
     * Returns the mode fixed by setInitRenewalMode rather than reading the config each time, so
     * later config changes do not affect it; it is null until that setter runs.
     */
    @Override
    public ABRConfig.RenewalMode getCurrentRenewalMode()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCurrentRenewalMode()");
        ABRConfig.RenewalMode mode = m_initRenewalMode;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCurrentRenewalMode()");
        return mode;
    }

    /**
     * Live certificate-to-alias map used by the certificate-based getPrivateKey; clear() does not
     * rebuild it, so it holds whatever was last set through setCurrentAndPreviousPrivateKeys.
     */
    public Map<X509Certificate, String> getCurrentAndPreviousPrivateKeys()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCurrentAndPreviousPrivateKeys()Ljava/util/Map<Ljava/security/cert/X509Certificate;Ljava/lang/String;>;");
        Map<X509Certificate, String> m = m_currentAndPreviousPrivateKeys;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.getCurrentAndPreviousPrivateKeys()Ljava/util/Map<Ljava/security/cert/X509Certificate;Ljava/lang/String;>;");
        return m;
    }
    
    public void setCurrentAndPreviousPrivateKeys(Map<X509Certificate, String> keys)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setCurrentAndPreviousPrivateKeys(Ljava/util/Map<Ljava/security/cert/X509Certificate;Ljava/lang/String;>;)V");
        m_currentAndPreviousPrivateKeys = keys;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setCurrentAndPreviousPrivateKeys(Ljava/util/Map<Ljava/security/cert/X509Certificate;Ljava/lang/String;>;)V");
    }

    /**
     * Sets the mode that getCurrentRenewalMode returns; getPrivateKey and renew both read it.
     */
    public void setInitRenewalMode(ABRConfig.RenewalMode initRenewalMode)
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setInitRenewalMode()");
        this.m_initRenewalMode = initRenewalMode;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreImpl.setInitRenewalMode()");
    }
    
}
