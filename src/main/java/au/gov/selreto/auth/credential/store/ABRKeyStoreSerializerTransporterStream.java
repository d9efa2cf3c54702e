/*
 * Moves keystore bytes through streams the caller supplies rather than through a file. Each
 * instance works in one direction: the chosen constructor sets either the input or the output
 * stream and records which one applies. read() and write() each consume their stream in one pass
 * and then close it. Locking always succeeds, and backups are skipped.
 */
package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.utilities.IOUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

final class ABRKeyStoreSerializerTransporterStream extends
	ABRKeyStoreSerializerTransporter
{
	private InputStream m_inputStream;
	private OutputStream m_outputStream;
	/**
	 * Set only by the public constructors; dataStoreExists checks just the stream that matches
	 * this flag.
	 */
	private boolean m_isInput; //if true, then m_inputStream is used
	private Date m_lastWritten;

	private ABRKeyStoreSerializerTransporterStream(SerializableStore store,
		InputStream inputStream, OutputStream outputStream)
	{
		super(store);
		m_inputStream = inputStream;
		m_outputStream = outputStream;
		// Starting at the epoch means dataStoreLastWritten returns a zero-millisecond date until a
		// write succeeds.
		m_lastWritten = new Date(0);
	}
	
	ABRKeyStoreSerializerTransporterStream(SerializableStore store,
		InputStream inputStream)
	{
		this(store, inputStream, null);
		m_isInput = true;
	}
	
	ABRKeyStoreSerializerTransporterStream(SerializableStore store,
		OutputStream outputStream)
	{
		this(store, null, outputStream);
		m_isInput = false;
	}
	
	@Override
	protected boolean acquireLock()
	{
		//locking not supported, always return true to proceed with operations
		return true;
	}

	@Override
	protected boolean dataStoreExists()
	{
		if(m_isInput)
			return m_inputStream != null;
		else return m_outputStream != null;
	}

	@Override
	protected Date dataStoreLastWritten()
	{
		return m_lastWritten;
	}

	@Override
	protected byte[] read()
			throws IOException
	{
		if(m_inputStream != null)
		{
			try
			{
				//read all bytes in
				return IOUtilities.streamToByteArray(m_inputStream);
			}
			finally
			{
				// The stream is closed even when reading fails, so an instance's input can be read
				// only once.
				m_inputStream.close();
			}
		}
		else throw new IOException("Input stream is non-existent.");
	}

	@Override
	protected boolean releaseLock()
	{
		//Locking not supported, always return true to proceed with operations.
		return true;
	}

	@Override
	protected void write(byte[] data)
			throws IOException
	{
		if(m_outputStream != null)
		{
			try
			{
				//Write all the bytes out
				m_outputStream.write(data);
				// The timestamp changes only if the write returned without an exception.
				m_lastWritten = new Date(System.currentTimeMillis());
			}
			finally
			{
				m_outputStream.close();
			}
		}
		else throw new IOException("Output stream is non-existent.");
	}

	@Override
	protected void writeBackup(byte[] data)
			throws IOException
	{
		//Do nothing
	}
	
	@Override
	protected String constructName(ABRConfig inpABRConfig)
	{
		return m_outputStream.toString();
	}

}
