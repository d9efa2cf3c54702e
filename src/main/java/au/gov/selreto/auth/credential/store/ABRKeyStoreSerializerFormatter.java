package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.exceptions.KeyStoreLoadException;
import au.gov.selreto.auth.exceptions.KeyStoreWriteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Handles the work of building a byte array that can be loaded and saved
 * to and from 'somewhere' and for putting it back together again.</p>
 *
 * <p>All the work is done with no actual data transfer outside of what will be
 * needed to be stored in the implementing method.</p>
 *
 */
abstract class ABRKeyStoreSerializerFormatter
{


    /**
    * <p>Builds the necessary data in memory using the data in the simple
    * InputStream. It is up to you to show the method how to read from the stream.</p>
    *
    * <p>This is so that you can also support binary formats if you must!</p>
    *
    * <p>Make this protected so thjat it can be called externally from this by
    * a child classh that you implement in your transport</p>
    */
    protected abstract void fromStream(InputStream stream)
        throws KeyStoreLoadException;


    /**
    * <p>Serializes the data that you have in the ABRKeyStoreSerializerFormatter
    * to the provided stream in your serialied format</p>
    *
    * <p>Make this protected so thjat it can be called externally from this by
    * a child classh that you implement in your transport</p>
    *
    * @throws KeyStoreWriteException
    */
    protected abstract void toStream(OutputStream stream)
        throws KeyStoreWriteException;


    /**
    * <p>Constructs the keystore in memory.</p>
    *
    * @param bytes the array of bytes to read into the keystore
    * @throws KeyStoreLoadException
    */
    final void fromBytes(byte[] bytes) throws KeyStoreLoadException
    {
        // The whole input is already in memory. A null array fails with NullPointerException from
        // ByteArrayInputStream before fromStream runs.
        fromStream(new ByteArrayInputStream(bytes));
    }


    /**
    * <p>Calling toBytes() will give access to a byte array that with your formatted
    * byte array inside it.</p>
    *
    * @return the formatted bytes
    * @throws KeyStoreWriteException
    */
    final byte[] toBytes() throws KeyStoreWriteException
    {
        // Output is fully buffered, so the returned array holds exactly what toStream wrote. If
        // nothing was written it is empty, never null.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        toStream(output);
        return output.toByteArray();
    }

}
