package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.utilities.LoggingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ABRVersion - Fetches the versioning details of the package
 * containing the ABRKeyStore classes, together with the keystore
 * and configuration structure versions
 *
 */
public final class ABRVersion {

	/* Initialise the Logger */
    private final Logger m_logger = LoggerFactory.getLogger( this.getClass() );
    
    /**
     * Package is null when the class loader defines no package information for the keystore class,
     * so every manifest-based getter checks it first.
     */
    private Package m_keystorePackage = null;
    private String m_keystoreStructureVersion = null;
    private String m_configStructureVersion = null;
    
    /**
     * Constructor
     */
    private ABRVersion(final Package keystorePackage, final String keystoreStructureVersion, final String configStructureVersion) {
        // These three fields are assigned only here, and the two structure versions are kept
        // exactly as passed, including null.
        m_keystorePackage = keystorePackage;
        m_keystoreStructureVersion = keystoreStructureVersion;
        m_configStructureVersion = configStructureVersion;
    } // End ABRVersion() Constructor

    /**
     * Create an instance of the ABRVersion class to provide access to the version details of the ABRKeystore.
     * @param keystoreClass get versioning information from the package of the specified class
     * @param keystoreStructureVersion current version of the keystore structure
     * @param configStructureVersion current version of the optional configuration file structure
     * @return the above information as a ABRVersion object
     */
    static ABRVersion create(final Class<? extends ABRKeyStoreImpl> keystoreClass, final String keystoreStructureVersion, final String configStructureVersion) {
        // Versions come from the package of the class actually passed in. A subclass in another
        // package or jar reports that package's manifest values.
        return new ABRVersion(keystoreClass.getPackage(), keystoreStructureVersion, configStructureVersion);
    } // End create()

    /**
     * Gets the Code Version Information
     * @return Code version details if present in MANIFEST.MF file, otherwise 0.0
     */
    public String getCodeVersion() {
        // "0.0" is returned on every failure path. It splits on the dot into "0" and "0", so the
        // deprecated getSDKMajor and getSDKMinor still work on it.
        String m_codeVersion = "0.0";

        /* Mark the method entry in the trace log, before we read the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", this.getClass().getName().replace(".", "/") + ".getCodeVersion()");

        // Covers Class.getPackage() returning null. The fallback is returned without touching the
        // package.
        if (m_keystorePackage == null)
        {
            LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "Package details not available.");
            
            /* Mark the method exit in the trace log, before we return the version details */
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", this.getClass().getName().replace(".", "/") + ".getCodeVersion()");
            return m_codeVersion;
        }

        try
        {
            // Reads the Implementation-Version manifest attribute. When the manifest lacks it, the
            // fallback stays and only a warning is logged.
            if (m_keystorePackage.getImplementationVersion() == null)
            {
                LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "Implementation version not available.");
            }
            else
            {
                m_codeVersion = m_keystorePackage.getImplementationVersion();
            }
        } // End Try()

        catch(Exception e)
        {
            // Any failure here only means the version information is inaccessible
            LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "Exception occurred while getting version details: ", e);
        } // End Catch()

        /* Mark the method exit in the trace log, before we return the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", this.getClass().getName().replace(".", "/") + ".getCodeVersion()");

        return m_codeVersion;
    } // End getCodeVersion()
    
    /**
     * Gets the Specification Version Information
     * @return Specification version details if present in MANIFEST.MF file, otherwise 0.0
     */
    public String getSpecificationVersion() {
        String m_specificationVersion = "0.0";
        
        /* Mark the method entry in the trace log, before we read the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", this.getClass().getName().replace(".", "/") + ".getSpecificationVersion()");

        if (m_keystorePackage == null)
        {
            LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "Package details not available.");
            
            /* Mark the method exit in the trace log, before we return the version details */
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", this.getClass().getName().replace(".", "/") + ".getSpecificationVersion()");
            return m_specificationVersion;
        }

        
        try
        {
            // Same rule as getCodeVersion, but using the Specification-Version manifest attribute.
            if (m_keystorePackage.getSpecificationVersion() == null)
            {
                LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "Specification version not available.");
            }
            else
            {
                m_specificationVersion = m_keystorePackage.getSpecificationVersion();
            }
        } // End Try()
        
        catch(Exception e)
        {
            // Any failure here only means the version information is inaccessible
            LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger, "Exception occurred while getting version details: ", e);
        } // End Catch()
        
        /* Mark the method exit in the trace log, before we return the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", this.getClass().getName().replace(".", "/") + ".getSpecificationVersion()");
        
        return m_specificationVersion;
    } // End getSpecificationVersion()
    
    /**
     * Gets the KeyStore structure version information
     * @return the version of the ABRKeyStore structure
     */
    public String getKeyStoreVersion() {
        
        /* Mark the method entry in the trace log, before we read the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", this.getClass().getName().replace(".", "/") + ".getKeyStoreVersion()");
        
        // Returned exactly as given to create(). Unlike the manifest versions there is no "0.0"
        // fallback, so this can be null.
        String m_keyStoreVersion = m_keystoreStructureVersion;

        /* Mark the method exit in the trace log, before we return the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", this.getClass().getName().replace(".", "/") + ".getKeyStoreVersion()");
        
        return m_keyStoreVersion;
    } // End getKeyStoreVersion()
    
    /**
     * Gets the Configuration File structure version information
     * @return the version of the Configuration File structure
     */
    public String getConfigVersion() {
        
        /* Mark the method entry in the trace log, before we read the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", this.getClass().getName().replace(".", "/") + ".getConfigVersion()");
        
        // Returned exactly as given to create(), with no fallback, so this can be null.
        String m_configVersion = m_configStructureVersion;
        
        /* Mark the method exit in the trace log, before we return the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", this.getClass().getName().replace(".", "/") + ".getConfigVersion()");
        
        return m_configVersion;
    } // End getConfigVersion()
    
    @Override
    public String toString() {
        
        /* Mark the method entry in the trace log, before we read the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", this.getClass().getName().replace(".", "/") + ".toString()");
        
        // Each getter logs its own trace entry and exit and any warning, so one toString() call
        // repeats the manifest warnings. Parts appear in the order code, keystore, config,
        // specification, each followed by "; ".
        String m_outputText = "CodeVersion = " + getCodeVersion() + "; ";

        m_outputText += "KeyStoreVersion = " + getKeyStoreVersion() + "; ";
        m_outputText += "ConfigVersion = " + getConfigVersion() + "; ";

        m_outputText += "SpecificationVersion = " + getSpecificationVersion()+ "; ";

        /* Mark the method exit in the trace log, before we return the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", this.getClass().getName().replace(".", "/") + ".toString()");

        return m_outputText;
    } // End toString()
    
    /**
     * Returns the Major version number. This method is
     * deprecated.
     *
     * use getCodeVersion(), instead
     *
     * @return The major version
     */
    @Deprecated
    public String getSDKMajor() {
        
        /* Mark the method entry in the trace log, before we read the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", this.getClass().getName().replace(".", "/") + ".getSDKMajor()");
        
        String[] arr;
        // The dot is escaped because split takes a regular expression. "2.5.1" gives "2" and the
        // fallback "0.0" gives "0".
        arr = getCodeVersion().split("\\.");
        
        /* Mark the method exit in the trace log, before we return the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", this.getClass().getName().replace(".", "/") + ".getSDKMajor()");
        
        return arr[0];
    } // End getSDKMajor()
    
    /**
     * Returns the Minor version number. This method is
     * deprecated.
     *
     * use getCodeVersion(), instead
     *
     * @return The Minor version
     */
    @Deprecated
    public String getSDKMinor()
    {
        
        /* Mark the method entry in the trace log, before we read the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", this.getClass().getName().replace(".", "/") + ".getSDKMinor()");
        
        String[] arr;
        // Precondition: the code version contains at least one dot. "2.5.1" gives "5" and "0.0"
        // gives "0", but a dotless value such as "3" yields a one-element array, and arr[1] then
        // throws ArrayIndexOutOfBoundsException.
        arr = getCodeVersion().split("\\.");
        
        /* Mark the method exit in the trace log, before we return the version details */
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", this.getClass().getName().replace(".", "/") + ".getSDKMinor()");
        
        return arr[1];
    } // End getSDKMinor()
    
} // End ABRVersion class
