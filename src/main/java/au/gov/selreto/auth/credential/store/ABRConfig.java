package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.credential.xsd.keystoreconfig.AbrPreferences;
import au.gov.selreto.auth.credential.xsd.keystoreconfig.AbrProfile;
import au.gov.selreto.auth.credential.xsd.keystoreconfig.AbrRequester;
import au.gov.selreto.auth.credential.xsd.keystoreconfig.AbrSerializer;
import au.gov.selreto.auth.credential.xsd.keystoreconfig.Formatter;
import au.gov.selreto.auth.credential.xsd.keystoreconfig.KeystoreLocation;
import au.gov.selreto.auth.credential.xsd.keystoreconfig.ObjectFactory;
import au.gov.selreto.auth.credential.xsd.keystoreconfig.PortableMediaDevice;
import au.gov.selreto.auth.exceptions.KeyStoreLoadException;
import au.gov.selreto.auth.exceptions.PreferencesFileException;
import au.gov.selreto.auth.exceptions.PreferencesLoadException;
import au.gov.selreto.auth.exceptions.PreferencesWriteException;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.ResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

/**
 * User configuration parameters.
 */
@SuppressWarnings("WeakerAccess")
public class ABRConfig {
    private final Logger m_logger = LoggerFactory.getLogger(ABRConfig.class);

    private static final String DEFAULT_KEYSTORE_ALIAS = "default";
    /**
     * The preferences location stays empty unless a constructor is given a non-null file.
     */
    private String m_PreferencesfileLocation = "", m_KeyStorefileLocation = "";
    private static String m_defaultSource = "keystore.xml";
    private boolean m_isCreatingStore = false;
    private final Map<String, AbrProfile> m_ABRConfigs = new HashMap<>();
    private AbrProfile m_Config = null;
    private AbrPreferences m_ABRPreferences = null;
    private String m_keyStoreName = DEFAULT_KEYSTORE_ALIAS;
    private static final String CONFIG_XSD_RESOURCE_NAME = "au/gov/selreto/auth/credential/xsd/KeyStoreConfig.xsd";
    /**
     * New instances start in ASYNCHRONOUS mode until setInitRenewalMode changes it.
     */
    private RenewalMode m_initRenewalMode = RenewalMode.ASYNCHRONOUS;
    /**
     * By default a missing keystore raises an exception instead of creating an empty keystore in
     * memory.
     */
    private boolean m_shouldThrowExceptionIfKeystoreNotFound = true;
    private static String m_oldRenewalEndPoint = "https://auskey.selreto.gov.au/services/renew.aspx?pid=71";
    private static String m_newRenewalEndPoint = "https://www.auskey.selreto.gov.au/services/renew.aspx?pid=71";
    private String m_fullyQualifiedKeyStoreName;
    private boolean m_isInMemoryKeystore = false;
    private boolean m_wasGivenABRConfigToLoad = false;
    private File m_providedKeyStoreFileToLoad = null;

    /**
     * Default configuration is located in the user home
     * default keystore name "default"
     * @throws PreferencesFileException when the default preferences file cannot be loaded.
     */
    public ABRConfig() throws PreferencesFileException {
        // The default preferences location and the "default" profile name are fixed through the
        // general constructor.
        this(ABRKeyStoreSerializerTransporterFile.getDefaultPreferencesLocation(), getDefaultKeyStoreAlias());
    }

    /**
     * User configurable preferences file
     * default keystore name "default"
     * @param file the preferences file
     * @throws PreferencesFileException when the provided preferences file cannot be loaded
     */
    public ABRConfig(File file) throws PreferencesFileException, KeyStoreLoadException {
        this(file, getDefaultKeyStoreAlias());
    }

    /**
     * User configurable preferences file and keystore name
     * @param file the preferences file
     * @param name the keystore name in the preferences file
     * @throws PreferencesFileException when the provided preferences file cannot be loaded
     */
    public ABRConfig(File file, String name) throws PreferencesFileException{
        // This is stored exactly as given, even when null or empty. writePreferences compares
        // profile ids against this value, not against the name resolved below.
        m_keyStoreName = name;

        if (file != null && file.getPath() != null) {
            // A path that exists but is not a regular file, such as a directory, is rejected. A
            // path that does not exist yet is accepted, and save() can create it later.
            if (file.exists() && ! file.isFile()) {
                throw new PreferencesFileException(
                        new IllegalArgumentException("Provided preferences file does not point to a file.")
                );
            }

            // The path is recorded before any loading. That way save() writes back to the same
            // place even when the file was missing or empty.
            m_PreferencesfileLocation = file.getPath();

            // A missing or zero-length file counts as a fresh start. A single "default" profile is
            // built in memory and made current, and nothing is written until save() is called.
            if (file.exists() && file.length() != 0) {
                // readPreferences fills m_ABRPreferences and m_ABRConfigs on this instance as side
                // effects. It does not return them.
                PreferencesSerializer preferencesXML = new PreferencesSerializer();
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    preferencesXML.readPreferences(fis);
                } catch (PreferencesLoadException e) {
                    throw new PreferencesFileException(e);
                } catch (FileNotFoundException ignored) {
                    // we already checked for the existence of the preferences file
                    // and this will allow us to start fresh with no preferences file.
                    m_ABRPreferences = new ObjectFactory().createAbrPreferences();
                    m_ABRPreferences.setDefault(DEFAULT_KEYSTORE_ALIAS);
                    AbrProfile profile = cleanupConfigObject(getDefaultConfig());
                    m_ABRPreferences.getAbrProfile().add(profile);
                    m_ABRConfigs.put(m_ABRPreferences.getDefault(), profile);
                } catch (JAXBException e) {
                    throw new PreferencesFileException(e);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                            // the preferences have already been read, or their failure is reported
                        }
                    }
                }
            } else {
                // The same default profile object goes into both the preferences list and the map,
                // keyed by the preferences default "default".
                m_ABRPreferences = new ObjectFactory().createAbrPreferences();
                m_ABRPreferences.setDefault(DEFAULT_KEYSTORE_ALIAS);
                AbrProfile profile = cleanupConfigObject(getDefaultConfig());
                m_ABRPreferences.getAbrProfile().add(profile);
                m_ABRConfigs.put(m_ABRPreferences.getDefault(), profile);
                setCurrent(m_ABRConfigs.get(m_ABRPreferences.getDefault()));
            }
        }

        // Choosing the profile to make current: a non-empty name passed in wins, then the
        // preferences' default attribute, and finally "default".
        String keyStoreName = "";
        if (name != null && name.length() > 0) {
            keyStoreName = name;
        } else {
            String defaultKey = m_ABRPreferences.getDefault();
            if (defaultKey != null && defaultKey.length() > 0) {
                keyStoreName = defaultKey;
            } else {
                keyStoreName = getDefaultKeyStoreAlias();
            }
        }

        // setCurrent receives the stored profile after cleanup, so getCurrent and the map refer to
        // one object. A name with no profile is reported instead of failing on null.
        AbrProfile requested = m_ABRConfigs.get(keyStoreName);
        if (requested == null) {
            throw new PreferencesFileException(
                    new IllegalArgumentException("No profile named '" + keyStoreName + "' in the preferences file."));
        }
        setCurrent(cleanupConfigObject(requested));
    }

    /**
     * @deprecated no replacement
     * @param config the profile that will be associated with this credential store.
     */
    @Deprecated
    public void setConfig(AbrProfile config) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.setConfig()");
        this.m_Config = config;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.setConfig()");
    }

    /**
     * @deprecated no replacement
     * @return A profile with user settings
     */
    @Deprecated
    public AbrProfile getConfig() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getConfig()");
        AbrProfile lConfig = this.m_Config;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getConfig()");
        return lConfig;
    }

    /**
     * Gets a profile by id.
     * @param id - the profile id to retreive
     * @return A profile with user settings
     */
    public AbrProfile getProfile(String id) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getProfile()");
        // This fills missing sections of the stored profile itself, so even a read can change what
        // save() later writes.
        AbrProfile lProfile = cleanupConfigObject(m_ABRConfigs.get(id));
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getProfile()");
        return lProfile;
    }

    /**
     * @return the default ABR configuration
     */
    @SuppressWarnings("ParameterValueIsNotUsed")
    private AbrProfile getDefaultConfig() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getDefaultConfig()");
        // A new profile is built on every call, so callers may change it without affecting later
        // defaults. It sets a 60 second timeout, a 2 second shutdown delay and expiry after 14
        // months and 0 days.
        AbrProfile profile = new AbrProfile();
        AbrRequester requester = new AbrRequester();
        requester.setProxyHost(null);
        requester.setProxyAuthenticationDomainName("");
        requester.setProxyPort(null);
        // New profiles always get the new renewal endpoint. The old one can only come from a file,
        // and readPreferences replaces it.
        requester.setSendEndpoint(m_newRenewalEndPoint);
        requester.setShutdownDelaySeconds(2);
        requester.setTimeoutSeconds(60);
        profile.setAbrRequester(requester);
        final AbrSerializer serializer = new AbrSerializer();
        final Formatter fmtr = new Formatter();
        fmtr.setJtype(null);
        fmtr.setNtype(null);
        serializer.setFormatter(fmtr);
        profile.setAbrSerializer(serializer);
        profile.setExpireTimeDays(0);
        profile.setExpireTimeMonths(14);

        profile.setId(DEFAULT_KEYSTORE_ALIAS);
        KeystoreLocation loc = new KeystoreLocation();
        // The source is a bare file name, not an absolute path.
        loc.setSource(m_defaultSource);
        profile.setKeystoreLocation(loc);
        profile.setLastUsedCredential(null);

        PortableMediaDevice mobileDevice = new PortableMediaDevice();
        mobileDevice.setMobileAppData("/AUSkey/keystore.xml");
        mobileDevice.setUsePortableMediaDevices(false);
        profile.setPortableMediaDevice(mobileDevice);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getDefaultConfig()");
        return profile;
    }

    /**
     * Sets the source keystore file name which is also the sink for saving the keystore.
     * @param keyStorefileLocation the keystore file
     * @deprecated no replacement
     */
    @Deprecated
    void setKeyStoreFileLocation(String keyStorefileLocation) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.setKeyStoreFileLocation()");
        this.m_KeyStorefileLocation = keyStorefileLocation;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.setKeyStoreFileLocation()");
    }

    /**
     * Get the source keystore file name which is also the sink for saving the keystore.
     * @return the location of the keystore file
     * @deprecated no replacement
     */
    @Deprecated
    public File getKeyStoreLocation() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getKeyStoreLocation()");

        // A fully qualified keystore name, once set, takes priority. Otherwise the default
        // keystore location is used; m_KeyStorefileLocation is not consulted here.
        if(getFullyQualifiedKeyStoreName() != null) {
            File file = new File(getFullyQualifiedKeyStoreName());
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getKeyStoreLocation()");
            return file;
        }

        File file = ABRKeyStoreSerializerTransporterFile.getDefaultKeystoreLocation();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getKeyStoreLocation()");
        return file;
    }

    /**
     * Returns a File object for a file in the ABR auth directory or path for absolute filename.
     * @param filename the short file name or fully qualified filename if absolute.
     * @return the File object
     */
    public static File ABRFile(String filename) {
        //if file is absolute then return it
        File file = new File(filename);
        // An absolute name is returned unchanged. A relative name is put in the same directory as
        // the default keystore file: if that file is dir/keystore.xml, "prefs.xml" becomes
        // dir/prefs.xml.
        if(! file.isAbsolute()) {
            file = ABRKeyStoreSerializerTransporterFile.getDefaultKeystoreLocation();
            String path = file.getPath();
            File oFile = new File(path);
            String parent = oFile.getParent();
            String filePath = parent + System.getProperty("file.separator") + filename;
            file = new File(filePath);
        }
        return file;
    }


    /**
     * @return the default keystore alias, i.e. "default"
     */
    private static String getDefaultKeyStoreAlias() {
        return DEFAULT_KEYSTORE_ALIAS;
    }



    /**
     * Saves the user configuration data to the ABR Auth data file
     * @throws PreferencesFileException if we can't create the file or fail to marshal the data
     * to the file.
     */
    public void save() throws PreferencesFileException {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.save()");
        File file = new File(m_PreferencesfileLocation);
        // Missing parent directories are created only when the preferences file does not exist
        // yet. If mkdirs fails, a PreferencesFileException is thrown before anything is opened.
        if (! file.exists()) {
            File dir = file.getAbsoluteFile().getParentFile();
            if (! dir.isDirectory() && ! dir.mkdirs()) {
                PreferencesFileException pfe = new PreferencesFileException(
                        new IllegalArgumentException("Cannot write to the location specified")
                );
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRConfig.save()");
                throw pfe;
            }
        }

        try {
            // Opening the stream empties any existing file straight away. writePreferences closes
            // the stream after marshalling.
            FileOutputStream fos = new FileOutputStream(m_PreferencesfileLocation);
            final PreferencesSerializer preferencesSerializer = new PreferencesSerializer();
            preferencesSerializer.writePreferences(fos);
        }
        catch (FileNotFoundException fnf) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "File was not found in savePreferences");
            PreferencesFileException pfe = new PreferencesFileException(fnf);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRConfig.save()");
            throw pfe;
        }
        catch (PreferencesWriteException pwe) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "preferences could not be written in savePreferences: "+pwe);
            PreferencesFileException pfe = new PreferencesFileException(pwe);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRConfig.save()");
            throw pfe;
        }
        catch (JAXBException je) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "JAXBException in savePreferences: "+je);
            PreferencesFileException pfe = new PreferencesFileException(je);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRConfig.save()");
            throw pfe;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.save()");
    }

    /**
     * @param inConfig ABRConfig object suspected to not have all the data needed to be a valid based on the current configuration schema.
     * @return a valid ABRConfig object
     */
    private AbrProfile cleanupConfigObject(AbrProfile inConfig) {
        // Missing sections and null fields are filled from a freshly built default profile, and
        // values already present are kept. The argument is changed in place and the same object is
        // returned, so cleaning a profile from the map changes the stored profile, not a copy.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.cleanupConfigObject()");
        AbrProfile defaultConfig = getDefaultConfig();

        if (inConfig.getAbrRequester() == null) {
            AbrRequester requester = defaultConfig.getAbrRequester();
            // The copy takes host, port, endpoint, shutdown delay, timeout and ntype from the
            // default. The default's empty proxy authentication domain name is not copied, so it
            // stays unset on this requester.
            AbrRequester abrRequest = new AbrRequester();
            abrRequest.setProxyHost(requester.getProxyHost());
            abrRequest.setProxyPort(requester.getProxyPort());
            abrRequest.setSendEndpoint(requester.getSendEndpoint());
            abrRequest.setShutdownDelaySeconds(requester.getShutdownDelaySeconds());
            abrRequest.setTimeoutSeconds(requester.getTimeoutSeconds());
            abrRequest.setNtype(requester.getNtype());
            inConfig.setAbrRequester(abrRequest);
        } else {
            AbrRequester defaultAbrRequester = defaultConfig.getAbrRequester();
            if (inConfig.getAbrRequester().getShutdownDelaySeconds() == null) {
                inConfig.getAbrRequester().setShutdownDelaySeconds(defaultAbrRequester.getShutdownDelaySeconds());
            }
            if (inConfig.getAbrRequester().getSendEndpoint() == null) {
                inConfig.getAbrRequester().setSendEndpoint(defaultAbrRequester.getSendEndpoint());
            }

            // When proxy or proxy authentication is enabled, null strings become empty strings.
            // Settings that are switched on therefore never carry nulls, while disabled ones are
            // left as loaded.
            if (inConfig.getAbrRequester().isProxyEnabled()) {
                if (inConfig.getAbrRequester().getProxyHost() == null) {
                    inConfig.getAbrRequester().setProxyHost("");
                }
            }

            if (inConfig.getAbrRequester().isProxyAuthenticationEnabled()) {
                if (inConfig.getAbrRequester().getProxyAuthenticationDomainName() == null) {
                    inConfig.getAbrRequester().setProxyAuthenticationDomainName("");
                }
                if (inConfig.getAbrRequester().getProxyAuthenticationUserName() == null) {
                    inConfig.getAbrRequester().setProxyAuthenticationUserName("");
                }
                if (inConfig.getAbrRequester().getProxyAuthenticationPassword() == null) {
                    inConfig.getAbrRequester().setProxyAuthenticationPassword("");
                }
            }
        }

        if (inConfig.getAbrSerializer() == null) {
            AbrSerializer newSerializer = new AbrSerializer();
            // The formatter object comes from a default profile built just for this call and then
            // dropped, so no two profiles share it.
            newSerializer.setFormatter(defaultConfig.getAbrSerializer().getFormatter());
            inConfig.setAbrSerializer(newSerializer);
        }

        if (inConfig.getKeystoreLocation() == null) {
            KeystoreLocation defaultLocation = defaultConfig.getKeystoreLocation();
            KeystoreLocation source = new KeystoreLocation();
            source.setSource(defaultLocation.getSource());
            inConfig.setKeystoreLocation(source);
        } else {
            KeystoreLocation defaultLocation = defaultConfig.getKeystoreLocation();
            if (inConfig.getKeystoreLocation().getSource() == null) {
                inConfig.getKeystoreLocation().setSource(defaultLocation.getSource());
            }
        }

        if (inConfig.getPortableMediaDevice() == null) {
            PortableMediaDevice defaultMediaDevice = defaultConfig.getPortableMediaDevice();
            PortableMediaDevice mobileDevice = new PortableMediaDevice();
            if (mobileDevice.getMobileAppData() == null) {
                mobileDevice.setMobileAppData(defaultMediaDevice.getMobileAppData());
            }
            mobileDevice.setUsePortableMediaDevices(false);
            inConfig.setPortableMediaDevice(mobileDevice);
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.cleanupConfigObject()");
        return inConfig;
    }

    /**
     * @deprecated no replacement
     */
    @Deprecated
    public void setKeyStoreLocation(File keyStoreLocation, File keyStoreSinkLocation) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.setKeyStoreLocation()");
        this.m_KeyStorefileLocation = keyStoreLocation.getPath();
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.setKeyStoreLocation()");
    }

    /**
     * Returns location of the source Keystore file.  The source and sink are always the same file.
     * @deprecated no replacement
     * @return the the keystore file
     */
    @Deprecated
    public File getKeyStoreSourceLocation() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getKeyStoreSourceLocation()");
        // The source and the sink both come from m_KeyStorefileLocation, so they are the same path
        // by construction.
        File file = new File(m_KeyStorefileLocation);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getKeyStoreSourceLocation()");
        return file;
    }

    /**
     * Returns the sink keystore file.  The source and sink are always the same file.
      * @deprecated no replacement
     * @return the keystore file
     */
    @Deprecated
    public File getKeyStoreSinkLocation() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getKeyStoreSinkLocation()");
        File file = new File(m_KeyStorefileLocation);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getKeyStoreSinkLocation()");
        return file;
    }


    /**
     * Saves the user configuration data to the ABR Auth data file
     * @param file The preferences file to use
     * @throws PreferencesFileException if we can't create the file or fail to marshal the data
     * to the file.
     */
    public void save(File file) throws PreferencesFileException {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.save()");

        // Unlike save(), this creates no directories, so a missing parent ends as a
        // PreferencesFileException from FileNotFoundException. m_PreferencesfileLocation is not
        // changed, so a later save() still writes to the original path.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            final PreferencesSerializer preferencesSerializer = new PreferencesSerializer();
            preferencesSerializer.writePreferences(fos);
        }
        catch (FileNotFoundException fnf) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "File was not found in save: "+fnf);
            PreferencesFileException pfe = new PreferencesFileException(fnf);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRConfig.save()");
            throw pfe;
        }
        catch (PreferencesWriteException pwe) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Preferences could not be written in save: " + pwe);
            PreferencesFileException pfe = new PreferencesFileException(pwe);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRConfig.save()");
            throw pfe;
        }
        catch (JAXBException je) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "JAXBException in save: "+je);
            PreferencesFileException pfe = new PreferencesFileException(je);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRConfig.save()");
            throw pfe;
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.save()");
    }


    /**
     * Gets the profile that this credential store is using for this session
     * @return the current profile.
     */
    public AbrProfile getCurrent() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getCurrent()");
        AbrProfile lCurrent = this.m_Config;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getCurrent()");
        return lCurrent;
    }

    /**
     * Sets the profile that this credential store is using for this session
     * @param profile the profile to use.
     */
    public void setCurrent(AbrProfile profile) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.setCurrent()");
        this.m_Config = profile;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.setCurrent()");
    }

    /**
     * @return the preferences file.
     */
    public File getPreferencesFile() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getPreferencesFile()");
        File file = new File(m_PreferencesfileLocation);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getPreferencesFile()");
        return file;
    }


    /**
     * @return all the profiles in this shelf.
     */
    public AbrPreferences getPreferences() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getPreferences()");
        AbrPreferences lPreferences = this.m_ABRPreferences;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getPreferences()");
        return lPreferences;
    }

    /**
     * @return true if a keystore is being created.
     */
    public Boolean isCreatingKeyStore() {
        // The value is boxed from a primitive field, so it is never null.
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.isCreatingKeyStore()");
        Boolean lIsCreatingStore = m_isCreatingStore;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.isCreatingKeyStore()");
        return lIsCreatingStore;
    }

    /**
     * Flags whether a keystore is being created.
     * @param isCreatingStore - true if a keystore is being created.
     */
    public void setIsCreatingKeyStore(boolean isCreatingStore) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.setIsCreatingKeyStore()");
        this.m_isCreatingStore = isCreatingStore;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.setIsCreatingKeyStore()");
    }


    /**
     * A utility class for reading and writing the preferences file.
     */
    @SuppressWarnings("Convert2Diamond")
    class PreferencesSerializer {
        /**
         * This is an inner, non-static class. It reads and writes the enclosing ABRConfig's
         * m_ABRPreferences and m_ABRConfigs, so each instance serves the ABRConfig it was created
         * from. It has its own logger, so its log lines carry this class's name.
         */
        private final Logger m_logger = LoggerFactory.getLogger(PreferencesSerializer.class);

        /**
         * Reads ABR Auth settings file.
         * @param fis Open InputStream
         * @throws PreferencesLoadException if the provided InputStream is null
         * @throws JAXBException if the JAXB context cannot be created
         */
        void readPreferences(InputStream fis) throws PreferencesLoadException, JAXBException {
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig$PreferencesSerializer.readPreferences()");
            if (null != fis) {
                Unmarshaller unmarshaller = null;  // Unmarshaller reads XML and creates storeConfigObjects
                Schema schema = null;

                LoggingUtilities.log(LoggingUtilities.Level.DEBUG, m_logger, "Loading preferences to JAXB.");
                try {
                    // Set up the jaxb context
                    Security.addProvider(new BouncyCastleProvider());
                    JAXBContext jaxbCtx = JAXBContext.newInstance("au.gov.selreto.auth.credential.xsd.keystoreconfig");
                    unmarshaller = jaxbCtx.createUnmarshaller();
                    SchemaFactory sf =
                            SchemaFactory.newInstance(
                                    XMLConstants.W3C_XML_SCHEMA_NS_URI);

                    //Get the KeyStoreConfig.xsd schema resource from the classpath - for use when validating the xml
                    URL
                            configSchemaLocation = ResourceLoader.forClass(getClass()).asURL(CONFIG_XSD_RESOURCE_NAME);

                    //Prepare the config config schema to be used to validate the config file during the
                    //unmarshalling process
                    schema = sf.newSchema(configSchemaLocation);

                    //Use the loaded schema to explicitly validate the received config xml file in
                    //preparation for unmarshalling
                    unmarshaller.setSchema(schema);
                    // Schema validation here only reports problems: the handler returns true for
                    // every event, so errors in the XML are logged and unmarshalling carries on.
                    // Events of severity 0 are JAXB warnings and are not logged at all; errors and
                    // fatal errors are logged with their line and column.
                    unmarshaller.setEventHandler
                            (new javax.xml.bind.ValidationEventHandler()
                            {
                                public boolean handleEvent
                                        (javax.xml.bind.ValidationEvent event)
                                {
                                    // If the event severity returns 0 then we can ignore the warning
                                    if (event.getSeverity() != 0) {
                                        javax.xml.bind.ValidationEventLocator errorLocation = event.getLocator();
                                        LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "readPreferences - xsd validation failed: " +
                                                                                                           "Line:Col[" +
                                                                                                           errorLocation.getLineNumber() +
                                                                                                           ":" +
                                                                                                           errorLocation.getColumnNumber() +
                                                                                                           "]:" + event.getMessage());
                                    }
                                    return true; //we continue even if there has been a warning
                                }
                            });
                }
                catch (org.xml.sax.SAXException se) {
                    LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "readPreferences - xsd validation failed: " + se);
                }
                LoggingUtilities.log(LoggingUtilities.Level.DEBUG, m_logger, "Unmarshalling preferences to JAXB.");
                try {

                    m_ABRPreferences = (AbrPreferences) unmarshaller.unmarshal(fis);
                } catch (Exception e) {
                    LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "readPreferences - unmarshal error: "+e);
                    throw e;
                }


                LoggingUtilities.log(LoggingUtilities.Level.DEBUG, m_logger, "Checking preferences content.");
                final List<AbrProfile> configs = m_ABRPreferences.getAbrProfile();
                LoggingUtilities.log(LoggingUtilities.Level.DEBUG, m_logger, "Number of profiles = "+configs.size());
                // The old and new renewal endpoint fields are compared by exact string match. A
                // stored profile using the old one is switched to the new one in memory only; the
                // file changes only when save() is next called. Profiles with no requester or no
                // endpoint are still registered below.
                for (int i = 0; i < configs.size(); i++) {
                    if (null != configs.get(i) && configs.get(i).getAbrRequester() != null
                            && configs.get(i).getAbrRequester().getSendEndpoint() != null) {
                        if (configs.get(i).getAbrRequester() != null) {
                            if (configs.get(i).getAbrRequester().getSendEndpoint().equals(m_oldRenewalEndPoint)) {
                                configs.get(i).getAbrRequester().setSendEndpoint(m_newRenewalEndPoint);
                            }
                        }
                    }
                    // The map and the preferences list hold the same profile objects, so edits
                    // made through getProfile or getCurrent are what save() writes. If two
                    // profiles share an id, the later one in the list wins in the map, and both
                    // stay in the list.
                    m_ABRConfigs.put(configs.get(i).getId(), configs.get(i));
                }
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig$PreferencesSerializer.readPreferences()");
                return;
            }
            PreferencesLoadException pfe = new PreferencesLoadException(
                    new NullPointerException("Input stream to readPreferences method was null")
            );
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRConfig$PreferencesSerializer.readPreferences()");
            throw pfe;
        }


        /**
         * Writes the currently loaded preferences to a stream
         * @param fos An open output stream
         * @throws PreferencesWriteException on errors writing to preferences.
         */
        void writePreferences(OutputStream fos) throws PreferencesWriteException, JAXBException {
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig$PreferencesSerializer.writePreferences()");
            try {
                JAXBContext jaxbCtx = JAXBContext.newInstance("au.gov.selreto.auth.credential.xsd.keystoreconfig");
                Marshaller m = jaxbCtx.createMarshaller();
                //for pretty-print XML in JAXB
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                // Ensure password doesn't get written to disk
                PrintStream encodeTestStream = new PrintStream(fos);
                // Each profile's proxy password is taken out before marshalling. They are kept in
                // tempPWs and put back before the stream is closed, so the file omits them while
                // the in-memory profiles keep them.
                final List<AbrProfile> configs = m_ABRPreferences.getAbrProfile();
                String[] tempPWs = new String[configs.size()];
                for (int i = 0; i < configs.size(); i++) {
                    if (configs.get(i).getAbrRequester() != null) {
                        tempPWs[i] = configs.get(i).getAbrRequester().getProxyAuthenticationPassword();
                    }
                }
                try {
                    for (int i = 0; i < configs.size(); i++) {
                        if (configs.get(i).getAbrRequester() != null) {
                            configs.get(i).getAbrRequester().setProxyAuthenticationPassword(null);
                        }
                    }
                    for (int i = 0; i < configs.size(); i++) {
                        if (m_ABRPreferences.getAbrProfile().get(i).getId().equals(m_keyStoreName)) {
                            String path = configs.get(i).getKeystoreLocation().getSource();
                            m_ABRPreferences.getAbrProfile().get(i).getKeystoreLocation().setSource(path);
                        }
                    }
                    m.marshal(m_ABRPreferences, encodeTestStream);
                    if (encodeTestStream.checkError()) {
                        throw new IOException("Preferences could not be written to the stream");
                    }
                } finally {
                    for (int i = 0; i < configs.size(); i++) {
                        if (configs.get(i).getAbrRequester() != null) {
                            configs.get(i).getAbrRequester().setProxyAuthenticationPassword(tempPWs[i]);
                        }
                    }
                    // The stream passed in is closed here, so callers of writePreferences do not close
                    // it themselves.
                    fos.close();
                }
            }
            catch (Exception fnf) {
                PreferencesWriteException pfe = new PreferencesWriteException(fnf);
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRConfig$PreferencesSerializer.writePreferences()");
                throw pfe;
            }
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig$PreferencesSerializer.writePreferences()");
        }
    }

    /**
     * Indicates which mode the profile has been set to.
     * ASYNCHRONOUS: initialize is called but will return quickly while a keystore is being loaded in the background.
     * SYNCHRONOUS: initialize is called but will not return until a keystore has loaded.
     */
    public enum RenewalMode {
        SYNCHRONOUS,
        ASYNCHRONOUS
    }

    /**
     * @return the version from the ABRConfig XSD.
     */
    String getVersion() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getVersion()");
        String version = null;

        //Get the KeyStoreConfig.xsd schema resource from the classpath so we can try determine its
        //version so we can sync the version of the JAXB wrappers with whatever version of the
        //KeyStoreConfig.xsd schema we it is getting used at runtime.
        ResourceLoader m_loader = ResourceLoader.forClass(getClass());
        try (InputStream m_stream = m_loader.asStream(CONFIG_XSD_RESOURCE_NAME)) {
            // Create an XPath object and define an expression to read the xsd schema version from
            // the xsd top level Schema attribute.
            // (m_stream is a XSD so <Schema> tag will be a root tag)
            javax.xml.xpath.XPath xPath = javax.xml.xpath.XPathFactory.newInstance().newXPath();
            // This matches a version attribute on any element whose local name is "schema",
            // whatever its namespace prefix. For example, <xs:schema version="1.2"> gives "1.2".
            // XPath turns an empty match into an empty string, so a schema with no version
            // attribute returns "" rather than "0.0".
            String expression="//@version[local-name(..) = 'schema']";

            version = xPath.evaluate(expression, new InputSource(m_stream));
        } catch (Exception e) {
            // couldn't glean config version - log an error/warning of some kind here
            LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "Couldn't determine config version: "+e);
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getVersion()");
            // "0.0" is returned only when reading or evaluating the schema resource throws.
            return "0.0";
        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getVersion()");
        return version;
    }

    /**
     * @return Indicates the mode the profile is set to.
     * If ASYNCHRONOUS, initialize is called and returns quickly while a profile is being loaded in the background.
     * If SYNCHRONOUS, initialize is called and does nt return until the profile has been loaded.
     */
    public RenewalMode getInitRenewalMode() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getInitRenewalMode()");
        RenewalMode lInitRenewalMode = this.m_initRenewalMode;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getInitRenewalMode()");
        return lInitRenewalMode;
    }

    /**
     * @param initRenewalMode If ASYNCHRONOUS, initialize is called and returns quickly while a profile is being loaded in the background.
     * If SYNCHRONOUS, initialize is called and does nt return until the profile has been loaded.
     */
    public void setInitRenewalMode(RenewalMode initRenewalMode) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.setInitRenewalMode()");
        this.m_initRenewalMode = initRenewalMode;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.setInitRenewalMode()");
    }

    /**
     * true if an exception is to be thrown.
     * @return true - if the keystore is not found then an exception is thrown.
     * false - if the keystore is not found then an empty keystore is created in memory.
     */
    public boolean shouldThrowExceptionIfKeystoreNotFound() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.shouldThrowExceptionIfKeystoreNotFound()");
        boolean lShouldThrowExceptionIfKeystoreNotFound = this.m_shouldThrowExceptionIfKeystoreNotFound;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.shouldThrowExceptionIfKeystoreNotFound()");
        return lShouldThrowExceptionIfKeystoreNotFound;
    }

    /**
     * true if an exception is to be thrown.
     * @param shouldThrowExceptionIfKeystoreNotFound true - if the keystore is not found then an exception is thrown.
     * false - if the keystore is not found then an empty keystore is created in memory.
     */
    public void setShouldThrowExceptionIfKeystoreNotFound(boolean shouldThrowExceptionIfKeystoreNotFound) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.setShouldThrowExceptionIfKeystoreNotFound()");
        this.m_shouldThrowExceptionIfKeystoreNotFound = shouldThrowExceptionIfKeystoreNotFound;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.setShouldThrowExceptionIfKeystoreNotFound()");
    }

    /**
     * Sets the location of the keystore.
     * @param fullyQualifiedKeyStoreName the location of the keystore.
     */
    void setFullyQualifiedKeyStoreName(String fullyQualifiedKeyStoreName) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.setFullyQualifiedKeyStoreName()");
        this.m_fullyQualifiedKeyStoreName = fullyQualifiedKeyStoreName;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.setFullyQualifiedKeyStoreName()");
    }

    /**
     * Gets the keystore location
     * @return the keystore location, or null if it has not been set.
     */
    public String getFullyQualifiedKeyStoreName() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getFullyQualifiedKeyStoreName()");
        String lFullyQualifiedKeyStoreName = this.m_fullyQualifiedKeyStoreName;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getFullyQualifiedKeyStoreName()");
        return lFullyQualifiedKeyStoreName;
    }

    /**
     * Indicates if this keystore is an in memory keystore or not.
     * @return true - if the keystore is in memory - false otherwise.
     */
    boolean isInMemoryKeystore() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.isInMemoryKeystore()");
        boolean lIsInMemoryKeystore = this.m_isInMemoryKeystore;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.isInMemoryKeystore()");
        return lIsInMemoryKeystore;
    }

    /**
     * Flags this keystore as in memory or not.
     * @param isInMemoryKeystore - true if in memory and false otherwise.
     */
    void setIsInMemoryKeystore(boolean isInMemoryKeystore) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.setIsInMemoryKeystore()");
        this.m_isInMemoryKeystore = isInMemoryKeystore;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.setIsInMemoryKeystore()");
    }

    /**
     * Gets the "keystore" file if provided
     * @return an optionally provided keystore file to load.
     */
    File getProvidedKeyStoreFileToLoad() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.getProvidedKeyStoreFileToLoad()");
        File lProvidedKeyStoreFileToLoad = this.m_providedKeyStoreFileToLoad;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.getProvidedKeyStoreFileToLoad()");
        return lProvidedKeyStoreFileToLoad;
    }

    /**
     * Sets the "keystore" file if provided.
     * @param providedKeyStoreFileToLoad - the keystore file to be loaded.
     */
    void setProvidedKeyStoreFileToLoad(File providedKeyStoreFileToLoad) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.setProvidedKeyStoreFileToLoad()");
        this.m_providedKeyStoreFileToLoad = providedKeyStoreFileToLoad;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.setProvidedKeyStoreFileToLoad()");
    }

    /**
     * Indicates if the config to load was provided.
     * @return true - if the AbrConfig was provided.
     */
    boolean wasGivenABRConfigToLoad() {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.wasGivenABRConfigToLoad()");
        boolean lWasGivenABRConfigToLoad = this.m_wasGivenABRConfigToLoad;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.wasGivenABRConfigToLoad()");
        return lWasGivenABRConfigToLoad;
    }

    /**
     * Flags if the AbrConfig was provided.
     * @param wasGivenABRConfigToLoad - true if the AbrConfig was provided.
     */
    void setWasGivenABRConfigToLoad(boolean wasGivenABRConfigToLoad) {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRConfig.setWasGivenABRConfigToLoad()");
        this.m_wasGivenABRConfigToLoad = wasGivenABRConfigToLoad;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRConfig.setWasGivenABRConfigToLoad()");
    }
}
