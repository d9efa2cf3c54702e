package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.exceptions.KeyStoreInvalidException;
import au.gov.selreto.auth.exceptions.KeyStoreLoadException;
import au.gov.selreto.auth.exceptions.KeyStoreWriteException;
import au.gov.selreto.auth.exceptions.PreferencesFileException;

/**
 * <p>Encapsulates the methodology used by the ABR authentication API to read
 * and write the keystore data from some sort of storage transport.</p>
 *
 * <p>This is implemented as a seperate class because this way it allows classes
 * that implement their own ABRKeyStore or ABRKeyStoreSerializerTransporter
 * and ABRKeyStoreSerializerFormatter to have some use of the existing
 * implementations without needing to have their own implementations for it.</p>
 *
 */
class ABRKeyStoreSerializer
{

    /**
    * <p>Handles the logic of converting the keystore properties and credentials
    * to a byte[], and back again.</p>
    *
    * <p>Exists so that implementing classes can use their own formatter for
    * the logic, can be replaced for different file formats etc. The implementation
    * must of ABRKeyStoreSerializerFormatter must stick to reading and writing
    * things directly to and from a bye array, this is used by the child
    * classes of the serializer transporter classes, so they should be able
    * to read and write the byte array to their transport names</p>
    */
    private ABRKeyStoreSerializerFormatter m_formatter = null;



    /**
    * <p>Allows the keystore to know where to save everything.</p>
    *
    * <p>It is completely acceptable to have this block instead of being non
    * blocking</p>
    */
    private ABRKeyStoreSerializerTransporter m_transporter = null;


    /**
    * <p>Allows it to be created with only the keystore property reader and
    * writer. use createWith() if you want to provide your own transporter
    * instead.</p>
    *
    * @param store
    */
    private ABRKeyStoreSerializer(SerializableStore store) throws PreferencesFileException
    {
        // Create the reader and writer with the settings provided in the config
        m_formatter = createFormatter(store);
        // Based on the config that was provided create a suitable transporter
        m_transporter = ABRKeyStoreSerializerTransporterFactory.getInstance().
            createTransporter(store);
    }


    /**
    * <p>Create an instance of the serializer with the provided store as the one
    * to save and load.</p>
    *
    * @param store the keystore you want to save rights in which will be either
    * kept in memory or saved to a transport.
    * @see readStore()
    * @see writeStore()
    */
    static final ABRKeyStoreSerializer create(SerializableStore store) throws PreferencesFileException
    {
        // The formatter and transporter are both derived from the store. A failure to build the
        // transporter surfaces as PreferencesFileException.
        return new ABRKeyStoreSerializer(store);
    }


    /**
    * <p>Create an instance of the serializer with the provided store as the one
    * to save and load.</p>
    *
    * <p>Use createWith() if you want to use your own transporter
    * rather than the default one.</p>
    *
    * @param store the keystore you want to save rights in which will be either
    * kept in memory or saved to a transport.
    * @param transporter provides the logic that will read and write the property
    * streams
    * @see readStore()
    * @see writeStore()
    */
    static final ABRKeyStoreSerializer createWith(SerializableStore store,
                                                  ABRKeyStoreSerializerTransporter transporter)
                                                  throws PreferencesFileException
    {
        // Build the serializer with the default formatter and transporter
        ABRKeyStoreSerializer serializerToReturn = new ABRKeyStoreSerializer(store);
        // Now replace the default transporter with the provided one
        serializerToReturn.m_transporter = transporter;

        // The default transporter is still built first, so createWith can throw
        // PreferencesFileException from it even though the supplied transporter replaces it.
        return serializerToReturn;
    }


    // **************************************
    //  KeyStoreProperty API
    // **************************************


    /**
    * <p>Loads up the rights and classifications into the in memory keystore
    * from the transport, if the data store exists.</p>
    */
    public final void readStore() throws KeyStoreLoadException
    {
        // A missing data store is not an error. Nothing is read and the formatter's in-memory
        // state stays as it was.
        if (m_transporter.dataStoreExists())
        {
            byte[] bytes = m_transporter.readStore();
            // The formatter fills the store it was created for, so reading changes that store and
            // not a copy held here.
            m_formatter.fromBytes(bytes);
        }
    }


    /**
    * <p>Writes the in memory rights to the store
    * provided using the current transporter.</p>
    */
    public void writeStore() throws KeyStoreWriteException
    {
        // All bytes are formatted before the transporter is called, so a formatting failure means
        // this method never calls writeStore on the transporter.
        byte[] bytes = m_formatter.toBytes();
        try
        {
            m_transporter.writeStore(bytes);
        }
        catch (KeyStoreInvalidException e)
        {
            // Transporter failures are reported as write failures, the only checked type this
            // method declares.
            throw new KeyStoreWriteException(e);
        }
    }


    /**
    * <p>Creates a new formatter object that creates the token store in the format
    * that ABRKeyStore expects.</p>
    *
    * @param store the store to format
    * @return an XML formatter for the provided store
    */
    private ABRKeyStoreSerializerFormatter createFormatter(SerializableStore store)
    {
        // TODO : Need to ensure this creates the ability to switch
        // the format that it uses to load and save things. eg xml etc.
        // For the moment just do it with xml.

        return new ABRKeyStoreSerializerFormatterXML(
            SerializableStoreAdapters.Deprecated.formattableFromSerializableStore(store));


    }
}
