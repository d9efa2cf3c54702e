/*
 * Locks a whole file with an operating-system lock on its channel, shared when the handler is
 * read-only and exclusive otherwise. It also exposes the locked file through streams that never
 * close it. The constructor opens the file in "r" or "rw" mode, one of the acquire methods takes
 * the lock, the streams work from offset 0, and doRelease frees the lock and closes the file. A
 * failed acquire also closes the file, so after a release or a failure the handler cannot be used
 * again.
 */
package au.gov.selreto.auth.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLock;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class NativeFileLockHandler extends FileLockHandler
{
	/**
	 * Opened in the constructor and closed by closeFile or doRelease; its channel carries the
	 * lock.
	 */
	private RandomAccessFile m_randomAccessFile;
	/**
	 * Stays null until an acquire succeeds.
	 */
	private FileLock m_fileLock;

	NativeFileLockHandler( final File file, boolean readOnly ) throws IOException
	{
		super( file, readOnly );
		if ( readOnly )
		{
			m_randomAccessFile = new RandomAccessFile( m_fileToLock, "r" );
		}
		else
		{
			m_randomAccessFile = new RandomAccessFile( m_fileToLock, "rw" );
		}
	}

	@Override
	protected void doAcquire() throws IOException
	{
		// The range 0 to Long.MAX_VALUE covers the whole file, including bytes written later past
		// the current end. A shared lock needs a readable channel and an exclusive one needs a
		// writable channel, which match the "r" and "rw" modes.
		m_fileLock = m_randomAccessFile.getChannel().lock( 0, Long.MAX_VALUE, m_isReadOnly.get() );
	}

	@Override
	protected void doAcquire( long timeout, TimeUnit unit ) throws TimeoutException, IOException
	{
		//The lock is acquired on another thread so that our wait for it can end when we
		//time out.

		FutureTask futureTask = new FutureTask<Void>( new Callable<Void>()
		{
			@Override
			public Void call() throws IOException
			{
				m_fileLock = m_randomAccessFile.getChannel()
						.lock( 0, Long.MAX_VALUE, m_isReadOnly.get() );
				return null;
			}
		} );
		// The thread is a daemon so that one still blocked in lock() cannot keep the JVM running.
		Thread lockThread = new Thread( futureTask );
		lockThread.setDaemon( true );
		lockThread.start();

		try
		{
			// This waits at most the timeout. An IOException thrown in call() arrives wrapped in
			// an ExecutionException and is handled by the general catch below.
			futureTask.get( timeout, unit );
		}
		catch ( TimeoutException te )
		{
			// The timeout and unit are joined with no space, so the message reads, for example,
			// "[timeout=5SECONDS]".
			LoggingUtilities.log( LoggingUtilities.Level.WARNING, getClass(), "Timed out " +
					"acquiring lock. [timeout=" + timeout + unit + "]", te );
			closeFile();
			throw te;
		}
		catch ( Exception e )
		{
			LoggingUtilities.log( LoggingUtilities.Level.WARNING, getClass(), "Couldn't " +
					"acquire lock on file [" + m_fileToLock.getAbsolutePath() + "]", e );
			closeFile();
			// Only the cause's message is carried into the new IOException; the full cause is
			// logged just above.
			throw new IOException( "Couldn't acquire lock on file. Error Message: " + e.getMessage() );
		}
	}

	// Closing the channel ends a lock() still blocked on the lock thread and releases any lock it took.
	private void closeFile()
	{
		try
		{
			m_randomAccessFile.close();
		}
		catch ( IOException e )
		{
			LoggingUtilities.log( LoggingUtilities.Level.INFO, getClass(), "Could not close the file: " +
					m_randomAccessFile.toString(), e );
		}
	}

	@Override
	protected InputStream doGetInputStream() throws IOException
	{
		// Both streams share this one file pointer, so each new stream starts at offset 0, and
		// reads and writes on them move each other's position.
		m_randomAccessFile.seek(0);
		return new InputStream()
		{
			@Override
			public int available() throws IOException
			{
				// This always reports 0 bytes, so callers must read until -1 rather than trust
				// available().
				return 0;
			}

			@Override
			public void close() throws IOException
			{
				//NO-OP don't want the underlying stream closed
			}

			@Override
			public synchronized void mark( int readlimit )
			{
				//NO-OP not supported
			}

			@Override
			public boolean markSupported()
			{
				return false;
			}

			@Override
			public int read() throws IOException
			{
				return m_randomAccessFile.read();
			}

			@Override
			public int read( byte[] b, int off, int len ) throws IOException
			{
				return m_randomAccessFile.read( b, off, len );
			}

			@Override
			public int read( byte[] b ) throws IOException
			{
				return m_randomAccessFile.read( b );
			}

			@Override
			public synchronized void reset() throws IOException
			{
				//NO-OP not supported
			}

			@Override
			public long skip( long n ) throws IOException
			{
				// The method delegates to skipBytes, which never moves past the end of the file
				// and returns the number of bytes it actually skipped.
				return m_randomAccessFile.skipBytes( (int)n );
			}
		};
	}

	@Override
	protected OutputStream doGetOutputStream() throws IOException
	{
		// Writes overwrite the file in place from its start without truncating it, so shorter new
		// content leaves the old trailing bytes.
		m_randomAccessFile.seek( 0 );
		return new OutputStream()
		{
			@Override
			public void close() throws IOException
			{
				//NO-OP don't want the underlying stream closed
			}

			// RandomAccessFile writes go straight to the file with no buffer in between, so there
			// is nothing to flush.
			@Override
			public void flush() throws IOException
			{
				//NO-OP not needed
			}


			@Override
			public void write( byte[] b, int off, int len ) throws IOException
			{
				m_randomAccessFile.write( b, off, len );
			}

			@Override
			public void write( byte[] b ) throws IOException
			{
				m_randomAccessFile.write( b );
			}

			@Override
			public void write( int b ) throws IOException
			{
				m_randomAccessFile.write( b );
			}
		};
	}

	/**
	 * This returns true only when the lock is released. In every case the finally block closes the
	 * file, so a later acquire on this handler would fail.
	 */
	@Override
	protected boolean doRelease()
	{
		try
		{
			m_fileLock.release();
			return true;
		}
		catch ( ClosedChannelException cce )
		{
			String message = "Could not release the file lock from the file: " +
					m_randomAccessFile.toString() + " because the stream was already closed.";
			LoggingUtilities.log( LoggingUtilities.Level.INFO, getClass(), message, cce );
		}
		catch ( IOException e )
		{
			String message = "Could not release the file lock from the file: " +
					m_randomAccessFile.toString();
			LoggingUtilities.log( LoggingUtilities.Level.INFO, getClass(), message, e );
		}
		finally
		{
			try
			{
				m_randomAccessFile.close();
			}
			catch ( IOException e )
			{
				String message = "Could not close the file: " +
						m_randomAccessFile.toString();
				LoggingUtilities.log( LoggingUtilities.Level.INFO, getClass(), message, e );
			}
		}
		return false;
	}
}
