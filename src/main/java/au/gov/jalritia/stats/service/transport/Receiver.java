package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.StatsUtil;

import sydavel.security.components.DataCrypt;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.log4j.Logger;

/**
 * Base class for secure receiving data.
 */
public class Receiver {
	private static final Logger log = 
        Logger.getLogger(Receiver.class.getName());

    protected DataCrypt deCryptDataCrypt = null;
    protected DataCrypt unSignDataCrypt = null;

    /**
     * @return The data crypt used for decryption.
     */
    public DataCrypt getDeCryptDataCrypt() {
        return deCryptDataCrypt;
    }


    /**
     * @return The data crypt used for signature verification.
     */
    public DataCrypt getUnSignDataCrypt() {
        return unSignDataCrypt;
    }

    private Map myMetaData = null;
    private JarInputStream myJarIn = null;
    private JarEntry myJE = null;
    private int myUniqueValue = Sender.INITIAL_UNIQUE_VALUE;
    private String myUniqueSuffix = Sender.UNIQUE_PREFIX + myUniqueValue++;
    private final ObjectInputStream myIn;

    /**
     * The classes the senders put in the meta data: a HashMap (which checks a Map.Entry array as it
     * reads) of String keys to String, Integer or Arrays.asList values. Any other class is refused.
     */
    private static final ObjectInputFilter META_DATA_FILTER = ObjectInputFilter.Config.createFilter(
            "java.util.HashMap;java.util.Map$Entry;java.util.Arrays$ArrayList;java.lang.String;java.lang.Integer;java.lang.Number;!*");
    
    /**
     * Create new object, read data from obejtc stream.
     * @param in Input obejct stream.
     */
    public Receiver(ObjectInputStream in) {
        myIn = in;
    }

    /**
     * @return The object stream the meta data and data are read from.
     */
    public ObjectInputStream getMetaDataObjectInputStream() {
        return myIn;
    }

    /**
     * Returns the meta data, reading it from the stream on first use.
     * @return Meta data map.
     * @throws TransportException If can't read meta data.
     */
    public Map getMetaData() throws TransportException {
        if (myMetaData == null) {
            try {
                getMetaDataObjectInputStream().setObjectInputFilter(META_DATA_FILTER);
                myMetaData = (Map) getMetaDataObjectInputStream().readObject();
            }
            catch (Exception ex) {
                throw new TransportException("Can't read meta data.", ex);
            }
        }

        return myMetaData;
    }

    /**
     * Returns Jar stream.
     * @param trustedAnchors Trusted anchors.
     * @return Jar stream.
     * @throws Exception If can't get stream.
     */
    protected JarInputStream getJarInputStream(List trustedAnchors) throws Exception {
        if (myJarIn == null) {
            getMetaData();
            myJarIn = createJarInputStream(trustedAnchors);
        }

        return myJarIn;
    }

    /**
     * Returns Jar stream.
     * @return Jar stream.
     * @throws Exception If can't get stream.
     */
    protected JarInputStream getJarInputStream() throws Exception {
        if (myJarIn == null) {
            getMetaData();
            myJarIn = createJarInputStream();
        }

        return myJarIn;
    }

    /**
     * Creates jar stream.
     * @param trustedAnchors Trusted anchors.
     * @return Created jar stream.
     * @throws Exception If can't create.
     */
    protected JarInputStream createJarInputStream(List trustedAnchors) throws Exception {
        return new JarInputStream(getMetaDataObjectInputStream());
    }

    /**
     * Moves to the next data entry.
     * @param trustedAnchors Trusted anchors.
     * @return Name of the next entry, or null if there are no more.
     * @throws TransportException If can't read the entry.
     */
    public String getNextEntry(List trustedAnchors) throws TransportException {
        try {
            myJE = getJarInputStream(trustedAnchors).getNextJarEntry();
        }
        catch (Exception ex) {
            throw new TransportException("Can't read next data entry.", ex);
        }

        return (myJE != null) ? ununiqueName(myJE.getName()) : null;
    }



    private String ununiqueName(String name) {
        if (name.endsWith(myUniqueSuffix)) {
            name = name.substring(0, name.length() - myUniqueSuffix.length());
            myUniqueSuffix = Sender.UNIQUE_PREFIX + myUniqueValue++;
        }

        return name;
    }

    /**
     * Returns data of the current entry.
     * @param trustedAnchors Trusted anchors.
     * @return Stream with data of the current entry.
     * @throws TransportException If can't get the data.
     */
    public InputStream getData(List trustedAnchors) throws TransportException {
        if (myJE == null) {
            throw new TransportException(
                    " No more data. Didn't call getNextEntry() or it returned null.");
        }

        try {
            return new FilterInputStream(getJarInputStream(trustedAnchors)) {
                public void close() throws IOException {
                }
            };
        }
        catch (Exception ex) {
            throw new TransportException("Can't get the data entry.", ex);
        }
    }

    /**
     * Creates jar stream.
     * @return Created jar stream.
     * @throws Exception If can't create.
     */
    protected JarInputStream createJarInputStream() throws Exception {
        return new JarInputStream(getMetaDataObjectInputStream());
    }

    /**
     * Moves to the next data entry.
     * @return Name of the next entry, or null if there are no more.
     * @throws TransportException If can't read the entry.
     */
    public String getNextEntry() throws TransportException {
        try {
            myJE = getJarInputStream().getNextJarEntry();
        }
        catch (Exception ex) {
            throw new TransportException("Can't read next data entry.", ex);
        }

        return (myJE != null) ? ununiqueName(myJE.getName()) : null;
    }

    /**
     * Returns data of the current entry.
     * @param trustedAnchors Trusted anchors.
     * @return Data of the current entry.
     * @throws TransportException If can't get the data.
     */
    public byte[] getDataBytes(List trustedAnchors) throws TransportException {
        try {
            return StatsUtil.readBytesFully(getData(trustedAnchors));
        }
        catch (IOException ex) {
            throw new TransportException("Can't read next data entry.", ex);
        }
    }

    /**
     * Returns data from embedded JAR file.
     * @return Stream with data from the JAR file.
     * @throws TransportException If can't get the data.
     */
    public InputStream getData() throws TransportException {
        if (myJE == null) {
            throw new TransportException(
                    " No more data. Programme didn't call getNextEntry() or it returned null.");
        }

        try {
            return new FilterInputStream(getJarInputStream()) {
                public void close() throws IOException {
                }
            };
        }
        catch (Exception ex) {
            throw new TransportException("Can't get the data entry.", ex);
        }
    }

    /**
     * Returns data from embedded JAR file.
     * @return Data from the JAR file.
     * @throws TransportException If can't get the data.
     */
    public byte[] getDataBytes() throws TransportException {
        try {
            return StatsUtil.readBytesFully(getData());
        }
        catch (IOException ex) {
            throw new TransportException("Can't read next data entry.", ex);
        }
    }

    /**
     * Returns Data from embedded JAR file as a string using specified encoding.
     * @param trustedAnchors Trusted anchors.
     * @param enc Encoding.
     * @return Data from the JAR file as a string.
     * @throws TransportException
     */
    public String getDataString(List trustedAnchors, String enc) throws TransportException {
        try {
            return new String(getDataBytes(trustedAnchors), enc);
        }
        catch (UnsupportedEncodingException ex) {
            throw new TransportException("Can't convert byte[] to String.", ex);
        }
    }

    /**
     * Returns data from embedded JAR file as a UTF-8 string.
     * @return Data from the JAR file as a string.
     * @throws TransportException If can't convert or get data.
     */
    public String getDataString() throws TransportException {
        return getDataString("UTF-8");
    }
    
    /**
     * Returns data from embedded JAR file as a UTF-8 string.
     * @param trustedAnchors Trusted anchors.
     * @return Data from the JAR file as a string.
     * @throws TransportException If can't convert or get data.
     */

    public String getDataString(List trustedAnchors) throws TransportException {
        return getDataString(trustedAnchors, "UTF-8");
    }    
    
    /**
     * Closes stream.
     * @param trustedAnchors Trusted anchors.
     * @throws TransportException If can't close.
     */

    public void close(List trustedAnchors) throws TransportException {
        try {
            getJarInputStream(trustedAnchors).close();
        }
        catch (Exception ex) {
            throw new TransportException("Can't close Receiver.", ex);
        }
    }
    
    /**
     * Returns Data from embedded JAR file as a string using specified encoding.
     * @param enc Encoding.
     * @return Data from the JAR file as a string.
     * @throws TransportException
     */
    public String getDataString(String enc) throws TransportException {
        try {
            return new String(getDataBytes(), enc);
        }
        catch (UnsupportedEncodingException ex) {
            throw new TransportException("Can't convert byte[] to String.", ex);
        }
    }
}
