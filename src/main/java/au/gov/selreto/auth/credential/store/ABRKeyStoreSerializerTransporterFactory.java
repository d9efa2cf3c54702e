package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.credential.xsd.keystoreconfig.AbrSerializer;
import au.gov.selreto.auth.exceptions.PreferencesFileException;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.io.File;
import java.lang.reflect.Constructor;

/**
 * Singleton helper class for making transporters.
 */
final class ABRKeyStoreSerializerTransporterFactory {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe without explicit locking.
     */
    private static class SingletonHolder {
        public static final ABRKeyStoreSerializerTransporterFactory INSTANCE = 
            new ABRKeyStoreSerializerTransporterFactory();
    }
    
    static ABRKeyStoreSerializerTransporterFactory getInstance() {
        return  SingletonHolder.INSTANCE;
    }

	/**
	 * Creates a transporter for the given store and location. The transporter
	 * used is provided by the store's config.
	 *
	 * @param store The ABRKeyStore to be transported.
	 * @return The specified transport protocol.
	 * @throws PreferencesFileException Unable obtain the fully qualified name of
	 * keystore.
	 */
	ABRKeyStoreSerializerTransporter createTransporter(SerializableStore store)
			throws PreferencesFileException {
		// The store must not be null here because its config is read from it; use
		// createTransporterForNameOnly when there is no store.
		return createTransporter(store, store.getConfig());
	}

	/**
	 * Creates a transporter for the given config only and for a
	 * null store (so don't use returned transporter to read, write or timestamp).
	 *
	 * @param config Config used to create the transporter; the keystore is
	 * never instantiated.
	 * @return The specified transport protocol.
	 * @throws PreferencesFileException Unable obtain the fully qualified name of
	 * keystore.
	 */
	ABRKeyStoreSerializerTransporter createTransporterForNameOnly(
			ABRConfig config) throws PreferencesFileException {
		return createTransporter(null, config);
	}

	/**
	 * Creates a transporter for the given store and location. The transporter
	 * used is provided by the given config.
	 *
	 * @param store The ABRKeyStore to be transported.
	 * @param config Configuration used to create the store.
	 * @return The specified transport protocol.
	 * @throws PreferencesFileException Unable obtain the fully qualified name of
	 * keystore.
	 */
	private ABRKeyStoreSerializerTransporter createTransporter(
			SerializableStore store, ABRConfig config) throws PreferencesFileException {

		AbrSerializer ser = config.getCurrent().getAbrSerializer();
		
		// A custom transporter is used only when every level down to a non-empty jtype is present.
		// Otherwise the file transporter below is the default.
		if (ser != null && ser.getTransporter() != null && ser.getTransporter().getJtype() != null && ser.getTransporter().getJtype().length() != 0) {			
			String transporter = config.getCurrent().getAbrSerializer().getTransporter().getJtype();
			LoggingUtilities.log(Level.INFO, getClass(), "Found a custom Transporter in the preferences file, going to try and load it. Custom Transporter: " + transporter);
			try {
				Class c = Class.forName(transporter);
				if(ABRKeyStoreSerializerTransporter.class.isAssignableFrom(c)){
					Constructor[] constructors = c.getConstructors();
					
					Constructor constructor = null;
					
					// getConstructors lists only public constructors, and the single parameter
					// must be exactly SerializableStore. A constructor taking a subtype such as
					// InternalSerializableStore is not matched.
					for(Constructor con : constructors){
						Class[] parameterTypes = con.getParameterTypes();
						if(parameterTypes.length == 1){
							if(parameterTypes[0].equals(SerializableStore.class)){
								constructor = con;
								break;
							}
						}
					}
					
					if(constructor == null){
						String message = "Couldn't find a public constructor that takes SerializableStore.";
						LoggingUtilities.log(Level.ERROR, getClass(), message);
						throw new PreferencesFileException(new IllegalArgumentException(message));
					}
					
					try{
						LoggingUtilities.log(Level.INFO, getClass(), "Found an appropriate constructor to instantiate the custom Transporter with, going to try and instantiate it and use that.");
						// The store is passed as given, possibly null for name-only creation, and
						// without the internal adapter the default path applies. Exceptions thrown
						// inside the constructor arrive wrapped and are rewrapped as
						// PreferencesFileException.
						return (ABRKeyStoreSerializerTransporter)constructor.newInstance(store);
					} catch (Exception e){
						LoggingUtilities.log(Level.ERROR, getClass(), "Received an exception while trying to instantiate the custom Transporter class specified.", e);
						throw new PreferencesFileException(e);
					}
					
				}else{
					String message = "The specified Transporter class does not extend Transporter, therefore it cannot be used.";
					LoggingUtilities.log(Level.ERROR, getClass(), message);
					throw new PreferencesFileException(new IllegalArgumentException(message));
				}
			} catch (ClassNotFoundException e) {
				LoggingUtilities.log(Level.ERROR, getClass(), "Could not find the class for the custom transporter specified", e);
				throw new PreferencesFileException(e);
			}
		}else{
			LoggingUtilities.log(Level.INFO, getClass(), "No custom Transporter specified, using the default File Transporter.");
		}
		
		String fullyQualifiedKeyStoreName = config.getFullyQualifiedKeyStoreName();
		// Either a missing store or an unresolved name yields a file transporter with neither a
		// store nor a file.
		if (store == null || fullyQualifiedKeyStoreName == null) {
			return new ABRKeyStoreSerializerTransporterFile(null, null);
		}
		
		InternalSerializableStore internalStore = SerializableStoreAdapters.Internal.fromSerializableStore(store);
		return new ABRKeyStoreSerializerTransporterFile(internalStore, new File(
				fullyQualifiedKeyStoreName));
	}
}
