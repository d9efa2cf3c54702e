package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.exceptions.KeyStoreInvalidException;
import au.gov.selreto.auth.exceptions.KeyStoreLoadException;
import au.gov.selreto.auth.exceptions.KeyStoreWriteException;
import au.gov.selreto.auth.exceptions.KeystoreCreateException;
import au.gov.selreto.auth.exceptions.PreferencesFileException;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interface for all Transporters - used to seamlessly transport a particular
 * encryption method's store out onto a particular medium.
 * 
 */
public abstract class ABRKeyStoreSerializerTransporter {

	private final Logger m_logger = LoggerFactory.getLogger(ABRKeyStoreSerializerTransporter.class);

	/** The unique name for this object. */
	private String m_uniqueName;

	/** The store for remembering last write etc. */
	InternalSerializableStore m_store;

	/** The lowest possible date value. */
	private static final Date SMALLEST_DATE = new Date(0);

	/**
	 * Installs a read write invalidation mechanism.
	 * @param store The store to enhance.
	 */
	protected ABRKeyStoreSerializerTransporter(SerializableStore store) {
		// The cast throws ClassCastException for any store that is not an
		// InternalSerializableStore. A null store passes through and leaves m_store null, which
		// getName tolerates but readStore and writeStore dereference through setTimestamp.
		m_store = (InternalSerializableStore) store;
	}

	/**
	 * Returns the underlying transportable keystore.
	 * @return The keystore.
	 */
	protected final SerializableStore getTransportableKeyStore() {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.getTransportableKeyStore()");
		// The local shadows the field and returns the same reference, not a copy.
		InternalSerializableStore m_store = this.m_store;
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.getTransportableKeyStore()");
		return m_store;
	}


	/**
	 * Sets the timestamp and then reads the byte array via the relevant
	 * protocol.
	 *
	 * @return The byte array from disk.
	 * @throws KeyStoreLoadException Couldn't transport the byte array.
	 * @see #setTimestamp()
	 */
	protected final byte[] readStore() throws KeyStoreLoadException {
		// Order matters. The lock is taken only once the data store is known to exist, and the
		// timestamp is recorded under the lock before the bytes are read. A later writeStore
		// therefore detects any write another agent makes after this point.
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.readStore()");

		if (!dataStoreExists()) {
			final KeyStoreLoadException e = new KeyStoreLoadException("Data store doesn't exist.", null);
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.readStore()");
			throw e;
		}

		if (!acquireLock()) {
			LoggingUtilities.log(Level.INFO, m_logger, "Couldn't acquire process-independent lock.");
			final KeyStoreLoadException e = new KeyStoreLoadException("Couldn't acquire process-independent lock", null);
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.readStore()");
			throw e;
		}

		// Marks the store valid and records the data store's current modification time as the
		// baseline that isKeystoreTimestampValid compares against.
		setTimestamp();
		byte[] data;
		try {
			try {
				data = read();
			}
			catch (final IOException e) {
				final KeyStoreLoadException f = new KeyStoreLoadException(e);
				LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.readStore()");
				throw f;
			}
		}
		catch (final Throwable t) {
			// Any failure, checked or unchecked, releases the lock before rethrowing. A failed
			// release is only logged, so the original exception is not masked. Only
			// KeyStoreLoadException or unchecked throwables can reach here, which lets the rethrow
			// satisfy the declared throws clause.
			if (!releaseLock()) {
				LoggingUtilities.log(Level.INFO, m_logger, "Couldn't release process-independent lock.");
			}
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.readStore()");
			throw t;
		}

		// On the success path a failed release is only logged; the bytes already read are still
		// returned.
		if (!releaseLock()) {
			LoggingUtilities.log(Level.INFO, m_logger, "Couldn't release process-independent lock.");
		}
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.readStore()");
		return data;
	}

	/**
	 * Write the byte array, via the relevant protocol and then if successful
	 * the timestamp is set.
	 *
	 * @param data The byte array to write to disk.
	 * @throws KeyStoreWriteException Couldn't transport the byte array.
	 * @throws au.gov.selreto.auth.exceptions.KeyStoreInvalidException Invalidated keystore can't be written.
	 * @see #setTimestamp()
	 */
	protected final void writeStore(byte[] data)
			throws KeyStoreWriteException, KeyStoreInvalidException {
	
		// The staleness check runs under the lock, so no other agent can write between the check
		// and this write. It compares the data store's modification time with the baseline from
		// the last read or write. Once another agent has written, the store stays invalid until
		// readStore records a new baseline.
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.writeStore()");
	
		if (data == null) {
			final IllegalArgumentException e = new IllegalArgumentException(
					"The keystore data is null.");
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.writeStore()");
			throw e;
		}
	
		// Taking the lock creates a missing data store, so whether it exists is noted first.
		final boolean dataStoreExisted = dataStoreExists();
		if (!acquireLock()) {
			LoggingUtilities.log(Level.INFO, m_logger, "Couldn't acquire process-independent lock.");
			final KeyStoreWriteException e =
					new KeyStoreWriteException("Couldn't acquire process-independent lock", null);
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.writeStore()");
			throw e;
		}
	
		try {
			if (!isKeystoreTimestampValid(dataStoreExisted)) {
				final KeyStoreInvalidException e = new KeyStoreInvalidException(
						"Keystore cannot be modified as it has already "
								+ "been modified by some other agent.", null);
				LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.writeStore()");
				throw e;
			}
			try {
				// The timestamp is taken after the main write, so this process's own write becomes
				// the new baseline and is not later mistaken for a foreign change. The backup runs
				// last, so a backup failure still throws KeyStoreWriteException even though the
				// main write and the new baseline are already in place.
				write(data);
				setTimestamp();
				writeBackup(data);
			}
			catch (final IOException e) {
				final KeyStoreWriteException f = new KeyStoreWriteException(e);
				LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.writeStore()");
				throw f;
			}
		}
		catch (final Throwable t) {
			if (!releaseLock()) {
				LoggingUtilities.log(Level.INFO, m_logger, "Couldn't release process-independent lock.");
			}
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.writeStore()");
			throw t;
		}

		if (!releaseLock()) {
			LoggingUtilities.log(Level.INFO, m_logger, "Couldn't release process-independent lock.");
		}
	
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.writeStore()");
	}
	
	/**
	 * A missing data store sets lastWritten to the epoch, so any store created later compares as
	 * newer. For example, a file written 1,000 ms after the epoch is after new Date(0) and
	 * invalidates the keystore on the next write.
	 */
	private void setTimestamp() {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.setTimestamp()");
	
		LoggingUtilities.log(Level.INFO, m_logger, "Setting store valid.");
		m_store.setIsValid(true);
		if (dataStoreExists()) {
			Date date = dataStoreLastWritten();
			LoggingUtilities.log(Level.INFO, m_logger, "Setting store lastWritten to = ", date);
			m_store.setLastWritten(date);
		} else { // reset the store's lastWritten timestamp since the data store doesn't exist
			LoggingUtilities.log(Level.INFO, m_logger, "Store doesn't exist - setting timestamp to minvalue.");
			m_store.setLastWritten(SMALLEST_DATE);
		}
	
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.setTimestamp()");
	}

	/**
	 * The flag is only ever set to false here, never back to true. A data store that was missing
	 * before the lock was taken leaves the current flag unchanged.
	 */
	private boolean isKeystoreTimestampValid(boolean dataStoreExisted) {
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.isKeystoreTimestampValid()");
		if (dataStoreExisted && dataStoreNewer()) {
			LoggingUtilities.log(Level.INFO, m_logger, "Setting store invalid.");
			m_store.setIsValid(false);
		}
	
		LoggingUtilities.log(Level.INFO, m_logger, "Will return m_store.isValid = ", m_store.isValid());
		boolean isValid = m_store.isValid();
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.isKeystoreTimestampValid()");
		return isValid;
	}
	
	/**
	 * Whether the data store file is newer than what was previously last written.
	 *
	 * @return Whether data store is newer than the stored LastWritten field.
	 */
	private boolean dataStoreNewer() {
		// Date.after is strict, so a data store whose time equals the recorded one counts as
		// unchanged. The only caller checks that the data store existed first, so
		// dataStoreLastWritten is asked only about an existing store.
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.dataStoreNewer()");
		Date x = dataStoreLastWritten();
		Date y = m_store.getLastWritten();
		LoggingUtilities.log(Level.INFO, m_logger, "Data store lastWritten = ", x, 
				"; keystore lastWritten = ", y);
		final boolean newer = x.after(y);
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.dataStoreNewer()");
		return newer;
	}
	
	/**
	 * Returns the full filesystem path/UNC location of the keystore.
	 * @return a string containing the full filesystem path/UNC location of the keystore
	 */
	protected final String getName() {
		// A transporter built without a store reports an empty name instead of failing.
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.getName()");
		if (m_store == null) {
			LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.getName()");
			return "";
		}
	
		String s = m_store.getConfig().getFullyQualifiedKeyStoreName();
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerTransporter.getName()");
		return s;
	}

	/**
	 * Returns the byte array to be read.
	 * @return The byte array to be read.
	 * @throws IOException Transport error.
	 */
	protected abstract byte[] read() throws IOException;

	/**
	 * Writes the byte array via the used transport protocol.
	 *
	 * @param data The byte array to be stored.
	 * @throws IOException Transport error.
	 */
	protected abstract void write(byte[] data) throws IOException;

	/**
	 * Writes the byte array backup via the used transport protocol.
	 *
	 * @param data The byte array to be stored.
	 * @throws IOException Transport error.
	 */
	protected abstract void writeBackup(byte[] data) throws IOException;

	/**
	 * Whether the data store exists.
	 *
	 * @return The existence of the data store.
	 */
	protected abstract boolean dataStoreExists();

	/**
	 * Does whatever it takes to return the timestamp of when the data store was
	 * last written to.
	 *
	 * @return The lastWritten field of the data store.
	 */
	protected abstract Date dataStoreLastWritten();

	/**
	 * Obtain an exclusive lock that has meaning outside of this process.
	 *
	 * @return True, if the lock was acquired, else false.
	 */
	protected abstract boolean acquireLock();

	/**
	 * Release a lock that was previously acquired.
	 *
	 * @return True, if the lock was released, else false.
	 */
	protected abstract boolean releaseLock();

	/**
	 * Returns a unique name for this store.
	 *
	 * @param config Configuration used to create the store; fields are typically
	 * obtained from this rather than stored.
	 * @return The unique name of the store.
	 * @throws PreferencesFileException Unable get details from prefs file.
	 * @throws KeyStoreLoadException Unable to load the KeyStore data from its underlying store.
	 * @throws KeystoreCreateException Unable to create the keystore.
	 */
	protected abstract String constructName(ABRConfig config)
			throws PreferencesFileException, KeyStoreLoadException,
			KeystoreCreateException;
}
