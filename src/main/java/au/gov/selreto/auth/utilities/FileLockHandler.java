package au.gov.selreto.auth.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Defines a contract for locking and obtaining read/write
 * streams to files. To obtain an instance please use the
 * factory methods.
 *
 */
public abstract class FileLockHandler  {

    public static final FileLockHandler create(File file, boolean isReadOnly) throws IOException {
        FileLockHandler result = new ShadowFileLockHandler( file, isReadOnly);
        result.doAcquire();
        return result;
    }

    public static final FileLockHandler create( File file, boolean isReadOnly, long time, TimeUnit unit) throws TimeoutException, IOException {
        FileLockHandler result = new ShadowFileLockHandler( file, isReadOnly);
        result.doAcquire( time, unit);
        return result;
    }

    protected FileLockHandler( File fileToLock, boolean isReadOnly) {
        m_isReadOnly = new AtomicBoolean( isReadOnly);
        m_fileToLock = fileToLock;
    }

    protected abstract void     doAcquire() throws IOException;
    protected abstract InputStream doGetInputStream() throws IOException;
    protected abstract OutputStream doGetOutputStream() throws IOException;
    protected abstract boolean  doRelease();
    protected abstract void     doAcquire( long time, TimeUnit unit) throws TimeoutException, IOException;

    /**
     * Obtains an input stream for reading the locked file.
     *
     * @return          InputStream instance for the file we're locking
     *
     * @throws IOException
     */
    public final InputStream getInputStream() throws IOException {
        return doGetInputStream();
    }

    /**
     * Obtains an output stream for writing the locked file.
     *
     * @return          OutputStream instance for the file we're locking
     *
     * @throws IOException
     */
    public final OutputStream getOutputStream() throws IOException {
        return doGetOutputStream();
    }

    /**
     * Releases the lock on the file associated with this handler.
     *
     * @return  result of the release operation
     */
    public final boolean release() {
        return doRelease();
    }

    /**
     * Indicates if the file is in read only mode.
     *
     * @return true file is in read only mode
     */
    public boolean isReadOnly() {
        return m_isReadOnly.get();
    }

    protected AtomicBoolean m_isReadOnly;
    protected final File    m_fileToLock;
}
