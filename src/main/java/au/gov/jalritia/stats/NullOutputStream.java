package au.gov.jalritia.stats;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it, e.g. behind a digest stream.
 */
public class NullOutputStream extends OutputStream {

    public void write(int b) {
    }

    public void write(byte[] b, int off, int len) {
    }
}
