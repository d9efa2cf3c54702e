package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.exceptions.KeyStoreLoadException;
import au.gov.selreto.auth.exceptions.KeystoreCreateException;
import au.gov.selreto.auth.exceptions.PreferencesFileException;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Loads and creates keystores.</p>
 *
 * <p>If you do not know if the keystore exists yet, then call loadDefault()
 * or loadOrCreateFromConfig().</p>
 *
 * <p>If you know that the keystore does not exist then call createFromFile()
 * or createFromCredential().</p>
 *
 * <p>If you know that the keystore does exist then call loadFromFile() to
 * load it.</p>
 *
 * <p>Keystores that are not in memory only are cached by their fully qualified
 * name, so loading the same keystore again returns the cached instance.</p>
 */
public class ABRKeyStoreFactory
{

    private static final Logger m_logger = LoggerFactory.getLogger(ABRKeyStoreFactory.class);

    /**
     * Shared by every caller in the process and keyed by the fully qualified keystore name from
     * getKeyStore. Only stores built without a credential go in here, and this class never removes
     * an entry, so a store once built is returned for every later request that resolves to the
     * same name.
     */
    private static Map<String, ABRKeyStore> m_keystores =
        new HashMap<String, ABRKeyStore>();

    /**
     * isRunningOnMobile reports true only when this property and the preferences one below are
     * both set and non-empty.
     */
    private static final String m_runningOnMobileKsEnvVar =
        "au.gov.selreto.auth.preferences.keyStoreLocation";
    /**
     * On mobile this property also names the settings file used instead of the default one.
     */
    private static final String m_runningOnMobilePrefEnvVar =
        "au.gov.selreto.auth.preferences.preferencesLocation";


    /**
    * Loads the keystore described by the default settings, creating it if it
    * does not exist
    * @return ABRKeyStore to use
    * @throws KeyStoreLoadException if there was an issue loading the keystore
    */
    static ABRKeyStore loadDefault()
        throws KeyStoreLoadException
    {
        // With both arguments null, settings come from the mobile preferences property or the
        // default file, and only this path allows a missing keystore to be created.
        return loadKeystore(null, null);
    }


    /**
    * <p>Attempts to load a keystore from a file that points to the .ks file that you
    * are actually trying to load. If you want to specity the config file that will
    * be used by the application instead, then call loadOrCreateFromConfig and pass
    * in your ABRConfig object, in which case this function will not be used to
    * locate the correct config file name. </p>
    *
    * <p>It will attempt to look for a corresponding preferences properties file for
    * the .ks file that is provided.</p>
    *
    * @param keyStoreFile the pointer to the .ks file
    * @throws KeyStoreLoadException if the keystore could not be loaded
    */
    static ABRKeyStore loadFromFile(File keyStoreFile)
        throws KeyStoreLoadException
    {
        // With only a file, the settings are resolved beside it and loadKeystore does not relax
        // the not-found rule for this path.
        return loadKeystore(keyStoreFile, null);
    }


    /**
    * Loads a keystore using the config provided
    * @param config
    * @throws KeyStoreLoadException if the keystore could not be loaded
    */
    static ABRKeyStore loadOrCreateFromConfig(ABRConfig config)
        throws KeyStoreLoadException
    {
        return loadKeystore(null, config);
    }


    /**
    * <p>
    * Creates a new keystore using the settings in the file provided
    * </p>
    *
    * @param keyStoreFile the .ks file you want to create, including the name of
    * the file
    * @throws KeystoreCreateException if the keystore conf file could not be
    * generated successfully or if the keystore already exists
    */
    static ABRKeyStore createFromFile(File keyStoreFile)
        throws KeystoreCreateException
    {
        // The settings are marked as creating, so getKeyStore skips load(). If the resolved name
        // is already cached, the cached instance is returned instead.
        return createKeystore(keyStoreFile, null);
    }


    /**
    * <p>
    * Creates a new keystore using the ABRCredential provided.
    * This will return an in memory keystore.
    * </p>
    *
    * <p>
    * The default preferences of the running application will be used to
    * determine the name of the keystore to be created.
    * </p>
    *
    * @param credential the credential you want to store in the keystore.
    * @throws KeystoreCreateException if the keystore already exists or the
    * credential were otherwise invalid
    */
    static ABRKeyStore createFromCredential(ABRCredential credential)
        throws KeystoreCreateException
    {
        // The returned store is never cached and never loaded from storage; the credential is
        // added straight after construction.
        return createKeystore(null, credential);
    }


    /**
    * <p>
    * Loads the keystore described by either the provided file or the provided
    * config. At most one of them may be given.
    * </p>
    *
    * @param providedFile the .ks file to load, or null
    * @param config
    * @return ABRKeyStore
    * @throws KeyStoreLoadException
    */
    private static ABRKeyStore loadKeystore(File providedFile, ABRConfig config)
        throws KeyStoreLoadException
    {
        // Giving both is a caller error and fails with an unchecked exception, not
        // KeyStoreLoadException.
        if (providedFile != null && config != null)
        {
            throw new IllegalArgumentException("Cannot only provide one parameter at a time");
        }

        ABRConfig configToUse = null;
        try
        {
            // The config was provided
            if (config != null)
            {
                configToUse = config;
                // This changes the caller's own config object, as does the fully qualified name
                // later set on it in getKeyStore.
                configToUse.setWasGivenABRConfigToLoad(true);
            }
            //  The key store file was provided, go and find the settings file
            // alongside the key store file.
            else if (providedFile != null)
            {
                configToUse = new ABRConfig(
                    ABRKeyStoreSerializerTransporterFile.resolvePreferencesFileFromKsFilePath(providedFile, null));
                configToUse.setProvidedKeyStoreFileToLoad(providedFile);
            }
            else if (isRunningOnMobile())
            {
                // isRunningOnMobile has just checked that this property is non-empty, so the File
                // is never built from null here.
                configToUse = new ABRConfig(new File(getRunningOnMobilePreferencesLocation()));
            }
            // Nothing was provided, load settings from the default file.
            else
            {
                configToUse = new ABRConfig();
            }
        }
        catch (PreferencesFileException e)
        {
            // Settings failures are wrapped so callers see only the declared load exception.
            throw new KeyStoreLoadException(e);
        }

        // At this point either we were given a keystore file to load and we are assuming
        // that we should be only reading that file, or we were given an ABRConfig
        // object and therefore we should be just loading that one back.
        // If we were just given a key store file or the config, then we don't
        // want to be allowed to create the keystore if it doesn't exist
        if (providedFile != null || config != null)
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger,
            "Will attempt to load the keystore, if the keystore doesn't exist " +
            "then an exception will be thrown");
        }
        else // in this case we need to load the keystore or create it as required
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger,
            "Will attempt to load the keystore, if they keystore doesn't exist " +
            "then it is allowed to be created");
            // Only this default path relaxes the not-found rule; a given file or config keeps
            // whatever its config says.
            configToUse.setShouldThrowExceptionIfKeystoreNotFound(false);

        }

        ABRKeyStore store = null;
        try
        {
            // getKeyStore picks its exception type by the creating flag, which is not set here,
            // but any create exception is still rewrapped as a load failure.
            store = getKeyStore(configToUse, providedFile, null /*no credential to add*/);
        }
        catch (KeystoreCreateException e)
        {
            // Convert the keystore create exception into a load failure.
            throw new KeyStoreLoadException(e);
        }

        return store;
    }

    /**
    * <p>
    * Creates a new keystore. However if an ABRCredential object is
    * provided then an in memory only keystore is returned with the ABRCredential
    * preloaded into it.
    * </p>
    *
    * @param fileToUse the .ks file you want to create, or null
    * @param credential the credential you want to store in the keystore
    * @return ABRKeyStore
    * @throws KeystoreCreateException if the keystore already exists or the
    * credential were invalid
    */
    private static ABRKeyStore createKeystore(File fileToUse, ABRCredential credential)
        throws KeystoreCreateException
    {
        if (fileToUse != null && credential != null)
        {
            throw new IllegalArgumentException("Cannot only provide one parameter at a time");
        }

        // The settings to create the keystore with
        ABRConfig settings = null;

        try
        {
            // TODO : The settings for the keystore need to be the settings
            // from the running environment, not of the settings in the file
            // provided. The file provided is used for the locaiton of the keystore
            // to be loaded.  Should have additional option to allow those to be
            // provided as well.
            if (fileToUse == null && credential == null && isRunningOnMobile())
            {
                // The mobile preferences are used only when neither a file nor a credential is
                // given. A credential always gets the default settings, even on mobile.
                settings = new ABRConfig(new File(getRunningOnMobilePreferencesLocation()));
            }
            else if (fileToUse != null)
            {
                settings = new ABRConfig(
                    ABRKeyStoreSerializerTransporterFile.resolvePreferencesFileFromKsFilePath(fileToUse, null));
                // The settings come from the preferences file found beside the .ks file, and the
                // .ks path itself is kept on them as well.
                settings.setProvidedKeyStoreFileToLoad(fileToUse);
            }
            else
            {
                settings = new ABRConfig();
                if (credential != null)
                {
                    // Only the credential path is marked in-memory; getKeyStore separately decides
                    // caching by whether a credential was passed.
                    settings.setIsInMemoryKeystore(true);
                }
            }
        }
        catch (PreferencesFileException e)
        {
            throw new KeystoreCreateException(e);
        }
        catch (KeyStoreLoadException e)
        {
            // Reading the settings can also fail as a load. Both kinds are reported as create
            // failures so this method throws only KeystoreCreateException.
            throw new KeystoreCreateException(e);
        }
        // Mark that a file is now being explicitly and deliberately created
        settings.setIsCreatingKeyStore(true);

        ABRKeyStore keyStore = null;
        try
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger,
            "Will attempt to create the keystore, if the keystore already exists " +
            "then an exception will be thrown");
            // The creating flag is set before this call, so getKeyStore skips load() and reports
            // name resolution failures as create exceptions.
            keyStore = getKeyStore(settings, fileToUse, credential);
        }
        // If we had problems loading the existing keystore, then we could not
        // create a new one
        catch (KeyStoreLoadException e)
        {
            throw new KeystoreCreateException(e);
        }


        // If we have made it to here with no issues, then the keystore must not
        // already exist and it should have been successfully created
        return keyStore;
    }

    /**
    * @param settings the settings file that provides meta data for the keystore
    * @param keyStorePath the provided .ks file, or null
    * @param credential provides the credential to load into the keystore
    *    immediately after loading it. If this field is not null, then it implies
    *    that the keystore should become an in memory keystore object only
    * @return ABRKeyStore
    * @throws KeyStoreLoadException
    * @throws KeystoreCreateException
    */
    private static synchronized ABRKeyStore getKeyStore(ABRConfig settings, File keyStorePath, ABRCredential credential)
        throws KeyStoreLoadException, KeystoreCreateException
    {
        // Order: resolve the name, return any cache hit, construct, load unless creating or
        // in-memory, then add the credential or cache the new store. A cache hit returns before
        // the renewal mode is set.
        String location = null;

        // We are loading the keystore from this config
        ABRKeyStoreImpl keyStoreToReturn = null;

        // The name is computed from the settings alone, before any ABRKeyStoreImpl exists, because
        // it is both the cache key and the value stored in the settings the store is built from.
        try
        {
            // Ask the transporter what the full name of the keystore would be
            // if we had a look. Will need to ask it first before it has been
            // constructed.
            location = ABRKeyStoreSerializerTransporterFactory.getInstance().
            createTransporterForNameOnly(settings).constructName(settings);

            // Store the full name of the file in the config
            settings.setFullyQualifiedKeyStoreName(location);
        }
        catch (PreferencesFileException e)
        {
            // If we were tryng to create the keystore then we throw a create
            // exception.. If we were just trying to read it and we had issues
            // then we throw a load exception instead
            if (settings.isCreatingKeyStore())
            {
                // The exception type follows the creating flag, so each entry point sees only its
                // own declared exception.
                throw new KeystoreCreateException(e);
            }
            throw new KeyStoreLoadException(e);
        }

        // If we are not dealing with an in memory keystore
        // then we want to use the stored name of the file to reduce the amount
        // of... stuff.
        if (credential == null)
        {
            // See if we already have this keystore in memory.
            if (m_keystores.containsKey(location))
            {
                // This file has already been loaded into memory so lets
                // use this object instead
                return m_keystores.get(location);
            }
        }
        // If we are dealing with an in memory keystore don't attempt save this
        // keystore or get an existing keystore from memory

        // Load the keystore using the loaded settings
        keyStoreToReturn = new ABRKeyStoreImpl(settings);

        // If we are neither creating a new keystore nor building an in memory
        // one, then load the existing keystore.
        if (credential == null && !settings.isCreatingKeyStore())
        {
            // Attempt to load the file into the provided keystore
            // Will attempt to auto find the .ks file based on the config provided
            keyStoreToReturn.load();
        }

        if (credential != null)
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger,
            "This is an in-memory keystore, adding the provided " +
            "credential to it and returning the keystore");
            // load() is never called for a credential store, so its contents come from this call
            // and construction only.
            keyStoreToReturn.addCredential(credential);
        }
        else
        {
            LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger,
            "Saving a reference to the keystore in the hash map");
            // This runs only after construction and any load succeed, so a failed load leaves
            // nothing cached.
            m_keystores.put(location, keyStoreToReturn);
        }
        // Applied to every newly built store, cached or in-memory. A later cache hit keeps the
        // mode set when the store was first built.
        keyStoreToReturn.setInitRenewalMode(settings.getInitRenewalMode());

        return keyStoreToReturn;
    }


    /**
    * Checks the system properties for the preferences and keystore locations,
    *    if both are set and non empty then the application
    *    must be running on mobile
    * @return true if the running application must be running on a mobile device
    *    otherwise false if running on desktop
    */
    static boolean isRunningOnMobile()
    {
        String preferencesLocation =
            System.getProperty(m_runningOnMobilePrefEnvVar);

        String keyStoreLocation =
            System.getProperty(m_runningOnMobileKsEnvVar);

        // Example: preferences location set but keystore location unset gives false; both
        // non-empty gives true.
        if (preferencesLocation != null && preferencesLocation.length() > 0)
        {
            if (keyStoreLocation != null && keyStoreLocation.length() > 0)
            {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
    * <p>
    * This will return null instead of an exception if the string is null
    * </p>
    * @return the path to the keystore on mobile as specified by a
    * system property
    */
    static String getRunningOnMobileKeyStoreLocation()
    {
        // Returns null when the property is unset, and an empty value is returned as it is.
        return System.getProperty(m_runningOnMobileKsEnvVar);
    }

    private static String getRunningOnMobilePreferencesLocation()
    {
        return System.getProperty(m_runningOnMobilePrefEnvVar);
    }

}
