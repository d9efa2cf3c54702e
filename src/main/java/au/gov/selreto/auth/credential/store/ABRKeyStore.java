package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.credential.store.filters.Filter;
import au.gov.selreto.auth.credential.store.sorters.Sorter;
import au.gov.selreto.auth.exceptions.ChangePasswordException;
import au.gov.selreto.auth.exceptions.IncorrectPasswordException;
import au.gov.selreto.auth.exceptions.IncorrectSourcePasswordException;
import au.gov.selreto.auth.exceptions.IncorrectTargetPasswordException;
import au.gov.selreto.auth.exceptions.KeyProtectionException;
import au.gov.selreto.auth.exceptions.KeyStoreLoadException;
import au.gov.selreto.auth.exceptions.KeyStoreWriteException;
import au.gov.selreto.auth.exceptions.KeystoreCreateException;
import au.gov.selreto.auth.exceptions.NoSuchAliasException;
import au.gov.selreto.auth.exceptions.PasswordPolicyException;
import au.gov.selreto.auth.exceptions.RenewalException;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Represents the ABRKeyStore implementation independant interface. All operations referencing an ABRKeyStore are done via this object.
 * </p>
 * */
public abstract class ABRKeyStore 
{
    private static final Logger m_logger = LoggerFactory.getLogger(ABRKeyStore.class);
    
    protected ABRKeyStore()
    {
    }


    /**
     * Builds a new store holding the given credential. Creation failures are reported as
     * KeystoreCreateException.
     */
    public static ABRKeyStore createInstance(final ABRCredential credential) throws KeystoreCreateException 
    {
        return ABRKeyStoreFactory.createFromCredential(credential);
    }

    /**
     * Loads the default store. Failures are reported as KeyStoreLoadException.
     */
    public static ABRKeyStore getInstance() throws KeyStoreLoadException 
    { 
        return ABRKeyStoreFactory.loadDefault();
    }

    public static ABRKeyStore getInstance(final File file) throws KeyStoreLoadException 
    { 
        return ABRKeyStoreFactory.loadFromFile(file);
    }

    /**
     * Creates a store at the given file, unlike getInstance(File), which loads an existing one.
     */
    public static ABRKeyStore createInstance(final File file) throws KeystoreCreateException 
    {
        return ABRKeyStoreFactory.createFromFile(file);
    }

    /**
     * The factory method may load or create the store, but only KeyStoreLoadException is declared,
     * so creation failures surface as load failures.
     */
    public static ABRKeyStore getInstance(final ABRConfig config) throws KeyStoreLoadException 
    {
        return ABRKeyStoreFactory.loadOrCreateFromConfig(config);
    }
    /** 
    * Returns all credentials in the ABRKeyStore.
    * @return a list of all ABRCredentials.
    */
    public abstract List<ABRCredential> getAllCredentials();
    /**
     * Returns all user credentials in the ABRKeyStore.
     * @return a list of all ABRUserCredentials.
    */
    public abstract List<ABRCredential> getUserCredentials();
    /**
     * Returns all valid user credentials in the ABRKeyStore.
     * @return a list of all ABRUserCredentials.
    */
    public abstract List<ABRCredential> getValidUserCredentials();

     /** 
     * Returns the last used credential in the ABRKeyStore.
     * @return the last used ABRCredential.
    */
    public abstract ABRCredential getLastUsedCredential();


    /** 
     * Returns all device credentials in the ABRKeyStore.
     * @return a list of all ABRDeviceCredentials.
    */
    public abstract List<ABRCredential> getDeviceCredentials();
    
    /**
     * Returns all valid device credentials in the ABRKeyStore.
     * @return a list of all ABRDeviceCredential.
    */
    public abstract List<ABRCredential> getValidDeviceCredentials();

    /**
     * <p>
     * Get a list of credentials in this ABRKeyStore filtered by the supplied {@link Filter}, and
     * sorted by the supplied {@link Sorter}.
     * </p>
     * @param argFilter a {@link Filter} to filter the resulting credential list
     * @param argSorter a {@link Sorter} to sort and order the resulting credential list
     * @return credentials
     */
    public abstract List<ABRCredential> getCredentials(Filter argFilter, Sorter argSorter);  
    
    /**
     * Returns an ABRCredential with a specified alias.
     * @param alias
     * @return ABRCredential
     * @throws NoSuchAliasException 
    */
    public abstract ABRCredential getCredential(String alias) throws NoSuchAliasException;
    
    /**
     * Returns the alias of this supplied ABRCredential.
     * @param argCredential
     * @return alias
     * @throws NoSuchAliasException 
    */
    public abstract String getAlias(ABRCredential argCredential) throws NoSuchAliasException;
    
    /**
     * <p>
     * Copy a credential from the source ABRKeyStore to a target ABRKeyStore. 
     * </p>
     */
    public abstract void copyCredential(String alias, char[] sourcePassword, ABRKeyStore targetStore, char[] targetPassword, boolean commit)
                    throws NoSuchAliasException, IncorrectSourcePasswordException, 
                           IncorrectTargetPasswordException, ChangePasswordException;
    
    /**
     * Returns the number of credentials in the ABRKeyStore.
     * @return number of credentials
     */                               
    public abstract int getCredentialCount();
    
    /**
     * Returns the number of incorrect password attempts.
     * @return number of incorrect password attempts
     */                               
    public abstract int getIncorrectPasswordAttempts();
    /**
     * Verify if the keystore password is correct.
     * @param password Keystore password to verify
     * @return true if the password is correct.
     */
    public abstract boolean isCorrectPassword(final char[] password);

    /**
     * Get current keystore password policy.
     * @return Return current password policy.
     */
    public abstract PasswordPolicy getPasswordPolicy();

    /**
     * Change keystore password.
     * @param oldPassword Current keystore password.
     * @param newPassword New keystore password.
     * @throws au.gov.selreto.auth.exceptions.IncorrectPasswordException
     * @throws au.gov.selreto.auth.exceptions.PasswordPolicyException
     * @throws au.gov.selreto.auth.exceptions.KeyProtectionException
     */
    public abstract void changePassword(final char[] oldPassword, final char[] newPassword) throws IncorrectPasswordException, PasswordPolicyException, KeyProtectionException;
    
    /**
     * Deletes a set of keystore items given a list of aliases.
     * @param aliases a list of aliases
     * @throws NoSuchAliasException
     */
    public abstract void deleteCredentials(final String[] aliases) throws NoSuchAliasException;

     /**
     * Delete a specified ABRCredential given a specified alias.
     * @param alias Keystore item alias to delete
     * @throws au.gov.selreto.auth.exceptions.NoSuchAliasException
     */
    public abstract void deleteCredential(final String alias) throws NoSuchAliasException;
    
    /**
     * Delete the current keystore.
     */
    public abstract void deleteStore();
    
    /**
     * Return an ABRVersion instance containing all version info.
     * @return ABRVersion
    */
    public abstract ABRVersion getVersion();
   
    /**
     * An alias not in the store is reported through NoSuchAliasException. A wrong password is
     * reported through IncorrectPasswordException, kept separate so callers can tell the two
     * apart.
     */
    public abstract PrivateKey getPrivateKey(final String alias, final char[] password) throws NoSuchAliasException, IncorrectPasswordException;
    
    
    /**
     * Returns the full chain stored under the alias. No password is needed, since only public
     * certificates are exposed.
     */
    public abstract List<X509Certificate> getX509CertificateChain(final String alias) throws NoSuchAliasException;

  
    public abstract X509Certificate getX509Certificate(final String alias) throws NoSuchAliasException;

    
    /**
     * Alias lookup failures are signalled by NoSuchAliasException, as with the other alias-based
     * getters.
     */
    public abstract X509Certificate getPublicCertificate(final String alias) throws NoSuchAliasException;

    
    /**
     * Writes the in-memory state out. Failures are reported as KeyStoreWriteException.
     */
    public abstract void save() throws KeyStoreWriteException;

    
    /**
     * Replaces the in-memory state with the stored copy.
     */
    public abstract void reload() throws KeyStoreLoadException;
    
    public abstract ABRConfig getConfig();

    
    /**
     * This lookup is by certificate, so no NoSuchAliasException is declared. Only a wrong password
     * is signalled.
     */
    public abstract PrivateKey getPrivateKey(X509Certificate certificate, char[] password) throws IncorrectPasswordException;
    

   
    public abstract boolean isCredentialValid(final String alias) throws NoSuchAliasException;
    
    
    public abstract ABRConfig.RenewalMode getCurrentRenewalMode();
    
  
    /**
     * There are two ways for this to fail: a false return value, or a RenewalException. An unknown
     * alias throws NoSuchAliasException.
     */
    public abstract boolean renew(final String alias, final char[] password) throws NoSuchAliasException, RenewalException;
    
   
    /**
     * Can be checked before renew. An unknown alias throws NoSuchAliasException rather than
     * returning false.
     */
    public abstract boolean isReadyForRenewal(final String alias) throws NoSuchAliasException;
    
}
