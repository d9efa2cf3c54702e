package au.gov.jalritia.stats.util.crypt;

import sydavel.security.components.DataCrypt;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * <dl><dt><b>Description:</b></dt><dd>A means of signing output streams.<p/>
 * <p/>
 * The security library used only supports reading from an input stream, not writing
 * to output stream.<p/>
 * <p/>
 * Data written to this stream is piped into the library, and a background thread
 * copies the signed result to the underlying output stream. Closing this stream
 * waits for that thread to finish.<p/></dd></dl>
 */
public final class SignedOutputStream extends FilterOutputStream implements Runnable
{
    private final InputStream signed;
    private final OutputStream myOut;
    private final Thread myThread;

    public static SignedOutputStream  create(OutputStream os, PrivateKey key, X509Certificate[] certs) throws Exception
    {
        return new SignedOutputStream(os, key, certs, new PipedOutputStream());
    }

    private SignedOutputStream(OutputStream os, PrivateKey key, X509Certificate[] certs, PipedOutputStream pout) throws Exception
    {
        super(pout);
        PipedInputStream pin = new PipedInputStream(pout);
        DataCrypt dc = new DataCrypt(pin);
        signed = dc.sign(certs, new PrivateKey[]{key});

        myOut = os;

        myThread = new Thread(this, "Signing");
        myThread.start();
    }

    public void run()
    {
        try
        {
            int rd;
            while((rd = signed.read()) != -1)
                myOut.write(rd);

            myOut.close();
        }
        catch(Throwable e)
        {
            myThowable = e;
            try
            {
                myOut.close();
            }
            catch(IOException ignored)
            {
            }
        }
    }

    private Throwable myThowable = null;
    public void close() throws IOException
    {
        super.close();
        try
        {
            myThread.join();
            if(myThowable != null)
            {
                String sep = "\r\n";
                throw new IOException("There was an error in the signing thread." + sep + sep + "Nested Exception:" + sep + myThowable, myThowable);
            }
        }
        catch(InterruptedException e)
        {
            throw new IOException("Wait for completion of signing was interrupted.");
        }
    }
}
