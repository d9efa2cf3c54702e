package au.gov.jalritia.stats.util.crypt;

import sydavel.security.components.DataCrypt;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.cert.X509Certificate;

/**
 * <dl><dt><b>Description:</b></dt><dd>A means of encrypting output streams.<p/>
 * <p/>
 * The security library used only supports reading from an input stream, not writing
 * to output stream.<p/>
 * <p/>
 * Data written to this stream is piped into the library, and a background thread
 * copies the enveloped result to the underlying output stream. Closing this stream
 * waits for that thread to finish.<p/></dd></dl>
 */
public final class EncryptedOutputStream extends FilterOutputStream implements Runnable {
    
    private final InputStream cipherText;
    private final OutputStream myOut;
    private final Thread myThread;

    public static EncryptedOutputStream  create(OutputStream os, X509Certificate recipient) throws Exception {
        return new EncryptedOutputStream(os, recipient, new PipedOutputStream());
    }

    private EncryptedOutputStream(OutputStream os, X509Certificate recipient, PipedOutputStream pout) throws Exception {
        super(pout);
        PipedInputStream pin = new PipedInputStream(pout);
        myOut = os;
        DataCrypt dc = new DataCrypt(pin);
        cipherText = dc.envelope(new X509Certificate[] {recipient});

        myThread = new Thread(this, "Encrypting");
        myThread.start();
    }

    public void run() {
        try {
            int rd;
            while((rd = cipherText.read()) != -1) {
                myOut.write(rd);
            }
            myOut.close();
        }
        catch(Throwable e) {
            myThowable = e;
            try {
                myOut.close();
            }
            catch(IOException ce) {
            }
        }
    }

    private Throwable myThowable = null;

    public void close() throws IOException {
        super.close();
        try {
            myThread.join();
            if(myThowable != null) {
                String sep = "\r\n";
                IOException ioe = new IOException("There was an error in the encrypting thread." + sep + sep + "Nested Exception:" + sep + myThowable);
                ioe.initCause(myThowable);
                throw ioe;
            }
        }
        catch(InterruptedException e) {
            throw new IOException("Wait for completion of encryption was interrupted.");
        }
    }
}
