package au.gov.selreto.auth.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Emulates a lock with a companion file at the data file's path plus ".lock". For example,
 * "/data/x.bin" is locked by "/data/x.bin.lock". The lock is held while that file exists, and the
 * file holds the time it was created.
 */
class ShadowFileLockHandler extends FileLockHandler
{
	/**
	 * One minute. A lock file stamped earlier than this is treated as abandoned and deleted,
	 * whether or not its owner still holds it.
	 */
	private static final int STALE_DURATION_MILLIS = 60000;

	private RandomAccessFile m_randomAccessFile;
	private File m_shadowFile;

	/**
	 * The zone offset (Z) is written so that a stamp parses back to the same instant.
	 */
	private static final DateFormat DATE_FORMATTER = new SimpleDateFormat( "yyyy.MM.dd." +
			"HH.mm.ss_Z" );

	ShadowFileLockHandler( final File file, boolean readOnly ) throws IOException
	{
		super( file, readOnly );
		m_shadowFile = new File( file.getAbsolutePath() + ".lock" );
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
		//Acquiring the lock has multiple points at which other threads could slip in and
		//beat us to the lock.

		int numParallelCheckAttempts = 0;
		while ( true )
		{
			// createNewFile creates the file only if it is absent and does so atomically, so only
			// one contender gets true.
			if ( m_shadowFile.createNewFile() )
			{
				// If the stamp cannot be written, writeTimestamp deletes the new file and the
				// IOException propagates.
				writeTimestamp();
				return;//Lock file created - we got it
			}
			else
			{
				//Lock file already exists. Check whether it is stale.
				//Another thread could slip in and create the lock file while we're busy
				//reading the timestamp and deleting the file if it's stale.

				if ( m_shadowFile.exists() )
				{
					// If the file cannot be read or its stamp cannot be parsed, readTimestamp
					// throws, deleting the shadow file unless it has vanished. That ends this
					// acquire with an IOException instead of another loop.
					Date lockFileTimestamp = readTimestamp();
					Date staleThreshold = new Date(
							System.currentTimeMillis() - STALE_DURATION_MILLIS );

					// A file stamped 61 s ago is deleted and recreated on the next pass. A file
					// stamped 59 s ago is kept, and we keep polling.
					if ( lockFileTimestamp.before( staleThreshold ) )
					{
						m_shadowFile.delete();
						LoggingUtilities.log( LoggingUtilities.Level.INFO, getClass(),
								"Deleted shadow file - stale." );
					}
				}
				else
				{
					//The lock file was released between our attempt to create it and this
					//check. If this continues for too many iterations in a row, report an
					//error to the client.

					if ( numParallelCheckAttempts == 5 )
					{
						// Reached on the sixth time the file is found missing. Other iterations do
						// not reset the count.
						String message = "Couldn't acquire lock because the shadow file " +
								"couldn't be created.";
						LoggingUtilities.log( LoggingUtilities.Level.INFO, getClass(), message );
						throw new IOException( message );
					}
					else
					{
						numParallelCheckAttempts++;
					}
				}
				//Back off a bit before trying again
				try
				{
					// Polling every 100 ms, so a live lock is retried until it is released or goes
					// stale.
					Thread.sleep( 100 );
				}
				catch ( InterruptedException ie )
				{
					// Restores the interrupt flag before turning it into an IOException, so
					// callers can still see the interruption.
					Thread.currentThread().interrupt();
					String message = "Lock acquisition was interrupted while sleeping.";
					LoggingUtilities.log( LoggingUtilities.Level.INFO, getClass(), message );
					throw new IOException( message );
				}
			}
		}
	}

	@Override
	protected void doAcquire( long timeout, TimeUnit unit ) throws TimeoutException, IOException
	{
		//Lock acquisition is performed on a separate thread, so that we can end our wait for
		//this thread when we time out.
		final AtomicBoolean settled = new AtomicBoolean( false );
		FutureTask futureTask = new FutureTask<Void>( new Callable<Void>()
		{
			@Override
			public Void call() throws IOException
			{
				// Runs the blocking polling loop, which is interrupted if the caller's wait for
				// it times out.
				doAcquire();
				// If the caller has already given up, the lock just taken is released.
				if ( !settled.compareAndSet( false, true ) )
				{
					m_shadowFile.delete();
				}
				return null;
			}
		} );
		Thread lockThread = new Thread( futureTask );
		lockThread.setDaemon( true );
		lockThread.start();

		try
		{
			// A TimeoutException is rethrown unchanged. Other failures become an IOException that
			// carries only the message.
			futureTask.get( timeout, unit );
		}
		catch ( TimeoutException te )
		{
			futureTask.cancel( true );
			if ( !settled.compareAndSet( false, true ) )
			{
				m_shadowFile.delete();
			}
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
			throw new IOException( "Couldn't acquire lock on file. Error Message: " + e.getMessage() );
		}
	}

	// No release follows a failed acquire, so the data file is closed here.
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

	private void writeTimestamp() throws IOException
	{
		Writer writer = null;
		try
		{
			writer = new FileWriter( m_shadowFile );
			synchronized ( DATE_FORMATTER )
			{
				writer.write( DATE_FORMATTER.format( new Date( System.currentTimeMillis() ) ) );
			}
		}
		catch ( IOException ioe )
		{
			// A shadow file without a valid stamp would be deleted by the next reader anyway, so
			// it is removed here.
			m_shadowFile.delete();
			throw ioe;
		}
		finally
		{
			if ( writer != null )
			{
				writer.close();
				writer = null;
			}
		}
	}

	//Reads the timestamp from an existing shadow file
	private Date readTimestamp() throws IOException
	{
		BufferedReader bufferedReader = null;
		Date timeStamp = null;

		try
		{
			bufferedReader = new BufferedReader( new FileReader( m_shadowFile ) );
			// Only the first line is read, which is the single stamp writeTimestamp wrote.
			String line = bufferedReader.readLine();
			if ( line == null )
			{
				// Created but not yet stamped; its age is taken from the file itself.
				long modified = m_shadowFile.lastModified();
				return new Date( modified == 0L ? System.currentTimeMillis() : modified );
			}
			synchronized ( DATE_FORMATTER )
			{
				timeStamp = DATE_FORMATTER.parse( line );
			}
			return timeStamp;
		}
		catch ( ParseException pe )
		{
			// The corrupt file is removed so that the next attempt can create a fresh one.
			m_shadowFile.delete();
			String message = "Deleted shadow file because the timestamp was corrupt.";
			LoggingUtilities.log( LoggingUtilities.Level.INFO, getClass(), message, pe );
			throw new IOException( message );//Because we couldn't get the date
		}
		catch ( FileNotFoundException fnfe )
		{
			// The file may have vanished and been recreated by another owner, so it is kept.
			throw fnfe;//Because we couldn't get the date
		}
		catch ( IOException ioe )
		{
			m_shadowFile.delete();
			throw ioe;//Because we couldn't get the date
		}
		finally
		{
			if ( bufferedReader != null )
			{
				bufferedReader.close();
				bufferedReader = null;
			}
		}
	}

	@Override
	protected InputStream doGetInputStream() throws IOException
	{
		m_randomAccessFile.seek(0);
		return new InputStream()
		{
			@Override
			public int available() throws IOException
			{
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
				return m_randomAccessFile.skipBytes( (int)n );
			}
		};
	}

	@Override
	protected OutputStream doGetOutputStream() throws IOException
	{
		m_randomAccessFile.seek( 0 );
		return new OutputStream()
		{
			@Override
			public void close() throws IOException
			{
				//NO-OP don't want the underlying stream closed
			}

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

	@Override
	protected boolean doRelease()
	{
		try
		{
			// Deleting the shadow file is what releases the lock. Returns false if it could not be
			// deleted.
			boolean isLockFileDeleted = m_shadowFile.delete();
			if ( !isLockFileDeleted )
			{
				String message = "Could not release the file lock from the file [" +
						m_fileToLock.getAbsolutePath() + "]";
				LoggingUtilities.log( LoggingUtilities.Level.INFO, getClass(), message );
			}
			return isLockFileDeleted;
		}
		finally
		{
			try
			{
				// The data file is closed even if the shadow file remains, so the handler cannot
				// be used after release.
				m_randomAccessFile.close();
			}
			catch ( IOException e )
			{
				String message = "Could not close the file: " +
						m_randomAccessFile.toString();
				LoggingUtilities.log( LoggingUtilities.Level.INFO, getClass(), message, e );
			}
		}
	}
}
