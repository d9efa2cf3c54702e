package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.exceptions.KeyStoreLoadException;
import au.gov.selreto.auth.exceptions.KeystoreCreateException;
import au.gov.selreto.auth.exceptions.PreferencesFileException;
import au.gov.selreto.auth.utilities.FileLockHandler;
import au.gov.selreto.auth.utilities.IOUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

class ABRKeyStoreSerializerTransporterFile extends ABRKeyStoreSerializerTransporter
{
	private File m_targetFile;
	private File m_backupFile;
	private FileLockHandler m_lockHandler;
	
	/**
	 * Creates a new instance capable of reading/writing data from/to a
	 * specified file.  Writing data to a file will also create or update a
	 * backup file, if it can be updated.
	 * @param store
	 *     The store which owns this instance.
	 * @param file
	 *     A {@link File} pointing to the file where data is to be read
	 *     from/written to.  May be <code>null</code> to indicate that there
	 *     isn't or shouldn't be a file source available.
	 */
	ABRKeyStoreSerializerTransporterFile(InternalSerializableStore store,
		File file)
	{
		super(store);
		if(file != null)
		{
			m_targetFile = file;
			// The backup sits beside the target with ".bak" appended, e.g.
			// /home/u/AUSkey/keystore.xml gives /home/u/AUSkey/keystore.xml.bak. With a null file,
			// both fields stay null.
			m_backupFile = new File(file.getParentFile(),
				file.getName() + ".bak");
		}
	}
	
	/**
	 * Tests whether this instance has access to a data store.
	 * @return
	 *     <code>true</code> if the target file exists; <code>false</code>
	 *     otherwise.
	 */
	protected boolean dataStoreExists()
	{
		return m_targetFile != null && m_targetFile.exists();
	}

	/**
	 * Returns when the data store was last written to.
	 * @return
	 *     A {@link Date} indicating when the data store was last written to.
	 */
	protected Date dataStoreLastWritten()
	{
		return new Date(m_targetFile.lastModified());
	}
	
	/**
	 * Read in the data from the client's data store.
	 * @throws IOException
	 *     if an I/O exception occurs while reading in data.
	 * @throws IllegalStateException
	 *     if a lock has not been acquired by a previous call to
	 *     {@link #acquireLock()}.
	 * @return
	 *     a byte array containing the data which was read in.
	 */
	protected byte[] read()
		throws IOException
	{
		// A non-null lock handler is the only evidence that acquireLock succeeded.
		if(m_lockHandler == null)
			throw new IllegalStateException(
				"File lock was not acquired before read()!");
		
		// A missing file is reported as an IOException rather than as empty data.
		if(dataStoreExists())
		{
			InputStream input = getInputStream();
			try
			{
				return IOUtilities.streamToByteArray(input);
			}
			finally
			{
				// A close failure is only logged, so the bytes already read are still returned.
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					LoggingUtilities.log(Level.WARNING,
						ABRKeyStoreSerializerTransporterFile.class, 
						"Couldn't close the data source input stream.");
				}			
			}
		}
		else throw new IOException("The data store doesn't exist.");
	}
	
	/**
	 * Write out the data to the client's data store.
	 * @param data
	 *     an array of bytes to be written.  Cannot be <code>null</code>.
	 * @throws IOException
	 *     if an I/O exception occurs while writing out data.
	 * @throws IllegalArgumentException
	 *     if the contents of the parameter are <code>null</code>.
	 * @throws IllegalStateException
	 *     if a lock has not been acquired by a previous call to
	 *     {@link #acquireLock()}.
	 */
	protected void write(byte[] data)
		throws IOException
	{
		if(data == null)
			throw new IllegalArgumentException("Parameter must be non-null.");
		
		if(m_lockHandler == null)
			throw new IllegalStateException(
				"File lock was not acquired before write()!");
		
		// Opening the stream truncates the target before the new bytes are written.
		OutputStream output = getOutputStream();
		try
		{
			output.write(data);
			output.flush();
		}
		finally
		{
			// After a successful write the data has already been flushed, so a close failure is logged and the write still counts.
			try
			{
				output.close();
			}
			catch (IOException e)
			{
				LoggingUtilities.log(Level.WARNING,
					ABRKeyStoreSerializerTransporterFile.class, 
					"Couldn't close the data source output stream.");
			}
		}
	}
	
	/**
	 * Writes data to a backup file.
	 * @param data
     *     an array of bytes to be written.  Cannot be <code>null</code>.
	 * @throws IOException
	 *     if an I/O exception occurs while writing out to the back up data
	 *     store.
	 */
	protected void writeBackup(byte[] data)
		throws IOException
	{
		if(data == null)
			throw new IllegalArgumentException("Parameter must be non-null.");
		
		// No lock is required for the backup, and the ".bak" file is overwritten each time.
		OutputStream output = getBackupOutputStream();
		try
		{
			output.write(data);
			output.flush();
		}
		finally
		{
			try
			{
				output.close();
			}
			catch(IOException e)
			{
				LoggingUtilities.log(Level.WARNING,
					ABRKeyStoreSerializerTransporterFile.class, 
					"Couldn't close the backup data source output stream.");
			}
		}
	}
	
	/**
	 * Tries to acquire a file lock for reading from/writing to a client
	 * data store.
	 * @return
	 *     <code>true</code> if the lock was acquired; <code>false</code> if
	 *     the lock could not be obtained.
	 * @throws IllegalStateException
	 *     if a lock is already available.
	 */
	protected boolean acquireLock()
	{
		// Only one lock per instance is allowed. releaseLock must run before the next acquire.
		if(m_lockHandler != null)
			throw new IllegalStateException("Already have a lock!");

		try
		{
			// If lock creation fails, the field stays null, so read and write keep refusing to
			// run.
			m_lockHandler = FileLockHandler.create(
				m_targetFile, false);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Releases the lock acquired by acquireLock().
	 * @return
	 *     the result of releasing the lock.
	 * @throws IllegalStateException
	 *     if no lock has been acquired.
	 */
	protected boolean releaseLock()
	{
		if(m_lockHandler == null)
			throw new IllegalStateException("Haven't acquired a lock yet.");
		
		try
		{
			return m_lockHandler.release();
		}
		finally
		{
			m_lockHandler = null;
		}
	}
	
	/**
	 * Retrieves an input stream used to read data from the data store.
	 * @return
	 *     an input stream used for reading data from the data store.
	 * @throws IOException
	 *     if there was a problem in obtaining a stream.
	 */
	private FileInputStream getInputStream()
		throws IOException
	{
		return new FileInputStream(m_targetFile);
	}

	/**
	 * Retrieves an output stream used to write data to the data store.
	 * @return
	 *     an output stream used for writing data to the data store.
	 * @throws IOException
	 *     if there was a problem in obtaining a stream.
	 */
	private FileOutputStream getOutputStream()
		throws IOException
	{
		return new FileOutputStream(m_targetFile);
	}

	/**
	 * Retrieves an output stream used to write data to the backup file.
	 * @return
	 *     an output stream used for writing data to the backup file.
	 * @throws IOException
	 *     if there was a problem in obtaining a stream.
	 */
	private FileOutputStream getBackupOutputStream()
		throws IOException
	{
		return new FileOutputStream(m_backupFile);
	}

	@Override
	protected String constructName(ABRConfig inpABRConfig)
			throws PreferencesFileException, KeyStoreLoadException,
			KeystoreCreateException
	{
		File inpKeyStoreFileToLoad = inpABRConfig.getProvidedKeyStoreFileToLoad();
		ABRConfig inpABRConfigToLoad = null;
		if(inpABRConfig.wasGivenABRConfigToLoad())
			inpABRConfigToLoad = inpABRConfig;
		// This in-memory flag is passed on as isCreatingKeyStore, so determineKeystoreLocation
		// clears the keystore location instead of resolving one.
		boolean inpIsCreatingKeyStore = 
			inpABRConfig.isInMemoryKeystore();
		// The location must be resolved first, because checkFilePermissions reads the fully
		// qualified name it sets.
		determineKeystoreLocation(inpABRConfig,
			inpKeyStoreFileToLoad,
			inpABRConfigToLoad,
			inpIsCreatingKeyStore);
		
		if(!inpIsCreatingKeyStore)
			checkFilePermissions(inpABRConfig);
		String fullyQualifiedKeystoreName;
		
		// In-memory keystores have no name, so callers receive null here.
		if(inpIsCreatingKeyStore)
		{
			fullyQualifiedKeystoreName = null;
		}
		else
		{
			fullyQualifiedKeystoreName = inpABRConfig.getFullyQualifiedKeyStoreName();
		}
		return fullyQualifiedKeystoreName;
	}

	/**
	 * Validates the resolved keystore path. An existing file must be writable and not be a create
	 * target. A missing file becomes a create unless the config demands an exception.
	 */
	private static void checkFilePermissions(ABRConfig inpABRConfig) 
			throws KeystoreCreateException, KeyStoreLoadException
	{
		File ksFile;
		
		ksFile = new File(inpABRConfig.getFullyQualifiedKeyStoreName());

		if(ksFile == null)
			throw new KeyStoreLoadException(
				new IllegalArgumentException(
					"ksFile from getKeyStoreLocation is null"));
		
		// An empty name comes from paths such as a filesystem root, e.g. "/".
		if(ksFile.getName().length() == 0)
			throw new KeyStoreLoadException(
				new IllegalArgumentException(
					"Keystore file provided to load from does not have a filename"));
		
		//If keystore is being created, and the keystore already exists, then throw exception
		if(inpABRConfig.isCreatingKeyStore() && ksFile.exists())
			throw new KeystoreCreateException(new IllegalArgumentException(
				"isCreatingKeystore is set to true, but the keystore already exists"));
		
		if(!ksFile.exists())
		{
			// A missing file switches the config into create mode, so later steps create the
			// keystore rather than load it.
			if(inpABRConfig.isCreatingKeyStore() || !inpABRConfig.shouldThrowExceptionIfKeystoreNotFound())
			{
				inpABRConfig.setIsCreatingKeyStore(true);
			}
			else
			{
				throw new KeyStoreLoadException(
					new FileNotFoundException(
						"The keystore file doesnt exist, and ABRConfig." +
						"shouldThrowExceptionIfKeystoreNotFound is set to " +
						"true. Keystore location being checked is: " +
						ksFile.getAbsolutePath()));				
			}
		}

		if(inpABRConfig.isCreatingKeyStore())
		{
			File parent = new File(ksFile.getParent());
			// Folders are only created when missing. If mkdirs fails, the location is reported as
			// unwritable.
			if(!parent.isDirectory())
			{
				//Create the folder that the keystore needs to be saved to
				if(!parent.mkdirs())
				{
					throw new KeystoreCreateException(new IllegalArgumentException(
						"Cannot write to the location specified: " +
						ksFile.getAbsolutePath()));				
				}
			}
		}
		else if(!ksFile.canWrite()) 
		{
			throw new KeyStoreLoadException(
				"Read-only files cannot be used as keystores: " + ksFile.getAbsolutePath(), 
				null);
		}
	}
	
	/**
	 * Picks exactly one source for the keystore path, in this order: an explicit file, a given
	 * config, an in-memory keystore, the mobile default, the config's own settings when default
	 * preferences exist, and finally the default keystore path.
	 */
	static void determineKeystoreLocation(ABRConfig abrConfig, File ksFile,
			ABRConfig abrConfigToLoad, boolean isCreatingKeyStore)
	throws PreferencesFileException, KeyStoreLoadException 
	{
		//At most one source for the keystore location may be given
		if((ksFile != null && abrConfigToLoad != null) || 
				(ksFile != null && isCreatingKeyStore) ||
				(abrConfigToLoad != null && isCreatingKeyStore))
			throw new IllegalArgumentException("Can only accept at most one " +
					"of: keystoreFile, abrConfig or abrCred - other parameters must be set to null");	
	
		boolean runningOnMobile = ABRKeyStoreFactory.isRunningOnMobile();
		
		//if we were given the file of the keystore to load, then we know where to load from
		if(ksFile != null)
		{
			LoggingUtilities.log(Level.INFO, 
				ABRKeyStoreSerializerTransporterFile.class, 
				"A keystore file has been passed through, " +
				"keystore location is that of the provided file");
			// No preferences file is passed, so a relative file resolves against the default
			// keystore folder.
			abrConfig.setFullyQualifiedKeyStoreName(
				resolveKeyStoreFilePath(ksFile, null));
			
		}
		//else if we have been given an abrConfig object, find the keystore location, given the provided abrConfig object
		else if(abrConfigToLoad != null)
		{
			LoggingUtilities.log(Level.INFO, 
					ABRKeyStoreSerializerTransporterFile.class, 
					"An ABRConfig has been passed through, " +
					"keystore location is that provided in ABRConfig");
			performUsePortableAndNullKsLocationCheck(
					abrConfigToLoad);
			abrConfig.setFullyQualifiedKeyStoreName(
					abrConfigToLoad.getFullyQualifiedKeyStoreName());
		}
		else if(isCreatingKeyStore)
		{
			//If creating an in memory keystore then no keystore location is required
			abrConfig.getCurrent().setKeystoreLocation(null);
		}
		else if(runningOnMobile)
		{
			//If we are running on a mobile device, use the default keystore location for the device
			abrConfig.setFullyQualifiedKeyStoreName(
					ABRKeyStoreFactory.getRunningOnMobileKeyStoreLocation());
		}
		else if(getDefaultPreferencesLocation().exists())
		{
			performUsePortableAndNullKsLocationCheck(abrConfig);
		}
		else
		{
			abrConfig.setFullyQualifiedKeyStoreName(
					getDefaultKeystoreLocation().getAbsolutePath());
		}
	}
	
	/**
	 * Absolute paths are returned as they are. Relative paths are joined to the folder of the
	 * preferences file, or of the default keystore when none is given. For example, "alt/ks.xml"
	 * with /home/u/AUSkey/preferences.xml gives /home/u/AUSkey/alt/ks.xml.
	 */
	private static String resolveKeyStoreFilePath(File filePathRelativeOrAbsolute, 
			File existingPreferencesFile)
	{
		if(filePathRelativeOrAbsolute.isAbsolute())
		{
			return filePathRelativeOrAbsolute.getAbsolutePath();
		}
		else
		{
			String keystoreFolder;
			if(existingPreferencesFile == null)
				keystoreFolder = getDefaultKeystoreLocation().getParent();
			else
				keystoreFolder = existingPreferencesFile.getParent();
			File constructedFile = new File((keystoreFolder + File.separator
					+ filePathRelativeOrAbsolute.getPath()));
			return constructedFile.getAbsolutePath();
		}
	}
	
	/**
	 * The preferences file is always "preferences.xml" in the same folder as the resolved
	 * keystore.
	 */
	static File resolvePreferencesFileFromKsFilePath(File ksFilePathRelativeOrAbsolute,
			File existingPreferencesFile)
	{
		String fullyQualifiedKsPath = resolveKeyStoreFilePath(ksFilePathRelativeOrAbsolute,
				existingPreferencesFile);
		return new File(new File(fullyQualifiedKsPath).getParent() 
				+ File.separator + "preferences.xml");
	}

	/**
	 * Portable media is tried first. If nothing is found, the config's own location is used, then
	 * the default.
	 */
	private static void performUsePortableAndNullKsLocationCheck(
			ABRConfig abrConfigToLoad) 
	{
		//retrieve the ks file, handle both "UsePortable" and null ksFile at the same time
		if(abrConfigToLoad.getCurrent().getPortableMediaDevice().isUsePortableMediaDevices())
		{
			LoggingUtilities.log(Level.INFO, ABRKeyStoreSerializerTransporterFile.class, 
					"UsePortable is set to true in the preferences, " +
						"going to look for a mobile keystore");
			File mobileKeyStoreFile = findMobileKeystore(abrConfigToLoad.getCurrent().getPortableMediaDevice().getMobileAppData());
			if(mobileKeyStoreFile != null)
			{
				LoggingUtilities.log(Level.INFO, ABRKeyStoreSerializerTransporterFile.class, 
						"Found a portable keystore");
				//If running on mobile media devices, then use the keystore found 
				abrConfigToLoad.setFullyQualifiedKeyStoreName(mobileKeyStoreFile.getAbsolutePath());
			}
			else
			{
				LoggingUtilities.log(Level.INFO, ABRKeyStoreSerializerTransporterFile.class, 
						"Didn't find a portable keystore, checking if one is " +
						"already defined in the ABRConfig object");
				checkForDefinedKsLocation(abrConfigToLoad);
			}
		}
		else
		{
			checkForDefinedKsLocation(abrConfigToLoad);
		}
	}
	
	private static void checkForDefinedKsLocation(ABRConfig abrConfigToLoad) 
	{
		//If a keystore location is defined, then use that location
		if(abrConfigToLoad.getCurrent().getKeystoreLocation() != null &&
				abrConfigToLoad.getCurrent().getKeystoreLocation().getSource() != null)
		{
			File ksFile = new File(
					abrConfigToLoad.getCurrent().getKeystoreLocation().getSource());
			File preferencesFile = abrConfigToLoad.getPreferencesFile();
			if(!ksFile.isAbsolute())
			{
				// A relative source resolves against the folder of this config's preferences file.
				abrConfigToLoad.setFullyQualifiedKeyStoreName(
						resolveKeyStoreFilePath(ksFile, preferencesFile));
			}
			else
			{
				abrConfigToLoad.setFullyQualifiedKeyStoreName(
						ksFile.getAbsolutePath());
			}
		}
		else
		{
			//No keystore location defined, assume default keystore location
			LoggingUtilities.log(Level.INFO, ABRKeyStoreSerializerTransporterFile.class, 
					"The ABRConfig object provided doesn't have a keystore " +
					"location specified, using the default keystore location");
			abrConfigToLoad.setFullyQualifiedKeyStoreName(
					getDefaultKeystoreLocation().getAbsolutePath());
		}
	}

	/**
	 * The OS is chosen by substring match on os.name, with anything other than Windows or Mac
	 * treated as Linux. mobileAppData is appended as plain text. Windows roots end in a separator,
	 * while /Volumes and /media entries do not, so the same value joins differently.
	 */
	private static File findMobileKeystore(String mobileAppData)
	{
		File[] volumes = null;
		String tempFile = "";
		String sourceFile = "";
		String separator = File.separator;
		String OS = System.getProperty("os.name");
		
		/****** Windows ******/
		if((OS.indexOf("Windows")) >= 0)
		{	
			//Check the file system roots in reverse order
			volumes = File.listRoots();
			// Roots are scanned last to first, and the first hit wins. For example, with C:\, D:\
			// and E:\, E:\ is checked first.
			for (int i = volumes.length; i > 0; i--) 
			{
				tempFile = volumes[i - 1] + mobileAppData;
				if (new File(tempFile).exists())
				{
					sourceFile = tempFile;
					break;
				}
			}
			if (!sourceFile.equals("")) 
			{
				return new File(sourceFile);
			} 
			else 
			{
				return null;
			}
		}
		/****** Mac OS X ******/
		else if ((OS.indexOf("Mac")) >= 0) 
		{
			File f = new File(separator + "Volumes");
			volumes = f.listFiles();
			if (volumes != null)
			{
				for (int i = volumes.length; i > 0; i--) 
				{
					tempFile = volumes[i - 1] + mobileAppData;
					if (new File(tempFile).exists()) 
					{
						return new File(tempFile);
					}
				}
			}
		} 
		/****** Linux (or Unix)  ******/
		else 
		{
			//Look for mounted volumes under both /media and /mnt
			LoggingUtilities.log(Level.INFO, ABRKeyStoreSerializerTransporterFile.class, 
					"could not detect Windows or Mac OS, assuming Linux instead");
			// Every /media entry is checked before any /mnt entry.
			File f = new File(separator + "media");
			volumes = f.listFiles();
			if (volumes != null)
			{
				for (int i = volumes.length; i > 0; i--) 
				{
					tempFile = volumes[i - 1] + mobileAppData;
					if (new File(tempFile).exists())
					{
						return new File(tempFile);
					}	
				}
			}
			
			f = new File(separator + "mnt");
			volumes = f.listFiles();
			if (volumes != null)
			{
				for (int i = volumes.length; i > 0; i--) 
				{
					tempFile = volumes[i - 1] + mobileAppData;
					if (new File(tempFile).exists()) 
					{
						return new File(tempFile);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * The default is %APPDATA%\AUSkey\keystore.xml on Windows, ~/Library/Application
	 * Support/AUSkey/keystore.xml on Mac and ~/AUSkey/keystore.xml elsewhere.
	 */
	static File getDefaultKeystoreLocation()
	{
		String store = "";
		String separator = File.separator;
		String OS = System.getProperty("os.name");
		if ((OS.indexOf("Windows")) >= 0)
		{
			String appdata = System.getenv("APPDATA");
			store = appdata + separator + "AUSkey" + separator + "keystore.xml";
		} 
		else if ((OS.indexOf("Mac")) >= 0)
		{
			// Application data is kept under $HOME/Library/Application Support
			String home = System.getProperty("user.home");
			store = home + separator + "Library" + separator + "Application Support" + separator + "AUSkey" + separator + "keystore.xml";
		} 
		else 
		{
			String home = System.getProperty("user.home");
			store = home + separator + "AUSkey" + separator + "keystore.xml";
		}
		return new File(store);
	}
	
	/**
	 * Gives preferences.xml in the default keystore's folder, e.g. ~/AUSkey/preferences.xml.
	 */
	static File getDefaultPreferencesLocation()
	{
		String keystorePath = getDefaultKeystoreLocation().getPath();
		String preferencesPath = new File(keystorePath).getParent() + File.separator + "preferences.xml";
		return new File(preferencesPath);
	}
}
