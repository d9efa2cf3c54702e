/*
 * Builds an outgoing transport message on one object stream: a serialized metadata map comes
 * first, then a jar of named entries. Callers add metadata, then add entries through the sendData
 * overloads, then call close. The first entry or close writes the metadata map and opens the jar,
 * so metadata added after that point is not sent. Repeated entry names get a numbered suffix so
 * that every jar entry name differs.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.StatsUtil;

import java.io.ByteArrayInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class Sender {

    /**
     * Collected metadata. writeMetaData writes it as one object and then sets it to null, so
     * putMetaData and putAllMetaData only take effect before the first entry or close.
     */
    Map<Object, Object> myMetaData = new HashMap<Object, Object>();

    /**
     * Every entry name used so far, including renamed ones; uniqueName checks against this set.
     */
    Set<String> myNames = new HashSet<String>();

    static final String UNIQUE_PREFIX = "$";
    static final int INITIAL_UNIQUE_VALUE = 1234;
    /**
     * One suffix counter is shared by all names. The first duplicate of any name gets 1234, and
     * the next duplicate of any name gets 1235.
     */
    private int myUniqueValue = INITIAL_UNIQUE_VALUE;

    public Sender(ObjectOutputStream out) {
        myOut = out;
    }

    protected ObjectOutputStream getMetaDataObjectOutputStream() {
        return myOut;
    }

    public void putMetaData(Object key, Object value) {
        myMetaData.put(key, value);
    }

    public void putAllMetaData(Map moreMetaData) {
        myMetaData.putAll(moreMetaData);
    }

    /**
     * Opens the jar lazily. The null check makes the metadata write happen exactly once and before
     * any jar bytes, so the reader sees the map ahead of the entries.
     */
    protected JarOutputStream getJarOutputStream() throws Exception {
        if (myJarOut == null) {
            writeMetaData(); // So we only write it once
            myJarOut = createJarOutputStream();
            myJarOut.setLevel(9); //Slower, but will compress more
        }
        return myJarOut;
    }

    protected void writeMetaData() throws Exception {
        getMetaDataObjectOutputStream().writeObject(myMetaData); // Write the metadata
        myMetaData = null;
    }

    /**
     * Overridable hook. By default the jar is written straight onto the same object stream that
     * carries the metadata.
     */
    protected JarOutputStream createJarOutputStream() throws Exception {
        return new JarOutputStream(getMetaDataObjectOutputStream());
    }

    /** These are basically just factory methods, so we act as the
     * single point of access for all the stream classes used.
     */
    public OutputStream sendData(String name) throws TransportException {
        name = uniqueName(name);

        OutputStream ret = null;
        try {
            // Starting a new entry ends any entry still open, including one being written through
            // a stream returned by an earlier call.
            getJarOutputStream().putNextEntry(new JarEntry(name));

            /* Need to override close() so it does not close the jos */
            ret = new FilterOutputStream(getJarOutputStream()) {
                @Override
                public void close() throws IOException {
                    // Do nothing
                }
            };

        } catch (Exception e) {
            throw new TransportException("Can't send the data entry.", e);
        }


        return ret;
    }

    public void sendData(String name, InputStream data)
            throws TransportException {
        name = uniqueName(name);

        try {
            getJarOutputStream().putNextEntry(new JarEntry(name));
            StatsUtil.copy(data, getJarOutputStream()); // Copy but don't close
        } catch (Exception e) {
            throw new TransportException("Can't sendData().", e);
        }
    }

    public void sendData(String name, byte[] data) throws TransportException {
        sendData(name, new ByteArrayInputStream(data));
    }

    public void sendData(String name, String data, String enc)
            throws TransportException {
        try {
            sendData(name, data.getBytes(enc));
        } catch (UnsupportedEncodingException e) {
            throw new TransportException("Can't convert String to byte[].", e);
        }
    }

    public void sendData(String name, String data) throws TransportException {
        // Strings are sent as their UTF-8 bytes unless an encoding is given.
        sendData(name, data, "UTF-8");
    }

    /**
     * Example: sending "ABN" twice gives "ABN" and then "ABN$1234"; a third "ABN" gives
     * "ABN$1235". The renamed form is recorded as well, so later calls also check against it.
     */
    private String uniqueName(String name) {
        if (!myNames.add(name)) {
            name = name + UNIQUE_PREFIX + myUniqueValue++;
            myNames.add(name);
        }

        return name;
    }

    public void close() throws TransportException {
        try {
            // If no entry was ever sent, this call still writes the metadata before closing.
            // Closing the jar also closes the object stream beneath it.
            getJarOutputStream().close();
        } catch (Exception e) {
            throw new TransportException("Can't close Sender.", e);
        }
    }

    private final ObjectOutputStream myOut;
    private JarOutputStream myJarOut = null;
}
