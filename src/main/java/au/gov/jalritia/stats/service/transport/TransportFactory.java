/*
 * Creates senders and receivers for signed and/or encrypted transport, mostly by delegating to
 * CryptoSender and CryptoReceiver, and runs one HTTP POST exchange with a server. sendReceive and
 * receive open the connection, let a SenderHandler write the request, and then hand the reply
 * receiver to a ReceiverHandler. The reply receiver only exists after the sender is closed,
 * because the sender's close override reads the HTTP response and builds the receiver. Proxy
 * settings are applied as JVM-wide system properties before each connection, so they also affect
 * every other HTTP connection in the process.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FormD2aNotCompatibleException;
import au.gov.jalritia.stats.StatsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;

public class TransportFactory {
	/**
	 * Metadata key under which each request carries the sender's crypto option bits.
	 */
	public final static String CRYPTO_OPTIONS = "CRYPTO_OPTIONS";

	/* The bits on options mean something. Don't change them */
	final public static int CRYPTO_OPTION_CLEAR = 0;
	/**
	 * Bit flags: signed is 1, encrypted is 2, and both together is 3 (1|2). "Any" is the separate
	 * bit 4, so isSigned and isEncrypted both return false for 4.
	 */
	final public static int CRYPTO_OPTION_SIGNED = 1;
	final public static int CRYPTO_OPTION_ENCRYPTED = 2;
	final public static int CRYPTO_OPTION_SIGNED_ENCRYPTED = CRYPTO_OPTION_SIGNED
			| CRYPTO_OPTION_ENCRYPTED;
	final public static int CRYPTO_OPTION_ANY = 4;

	final private static String CRYPTO_OPTION_STRING_SIGNED_AND_ENCRYPTED = "signed and encrypted";
	final private static String CRYPTO_OPTION_STRING_ENCRYPTED = "encrypted";
	final private static String CRYPTO_OPTION_STRING_SIGNED = "signed";
	final private static String CRYPTO_OPTION_STRING_CLEAR = "clear";

	private static final String CONTENT_TYPE = "Content-Type";

	private static final String CONTENT_TYPE_APPLICATION_FORM_URL_ENCODED = "application/x-www-form-urlencoded";

	private static final String CONTENT_TYPE_APPLICATION_OCTET_STREAM = "application/octet-stream";

	private static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";

	private static final String CONTENT_TYPE_TEXT_HTML = "text/html";

	private static final String HTTP_REQUEST_METHOD = "POST";

	private static final String SYSTEM_PROPERTY_LINE_SEPARATOR = "line.separator";

	/**
	 * Returns a new factory on every call; the factory holds no state of its own.
	 */
	public static TransportFactory getInstance() throws TransportException {
		return new TransportFactory();
	}

	// ***** See factory methods below for easier use. ********//

	private TransportFactory() throws TransportException {
		// Exists so no one else can instantiate
	}

	public static boolean isSigned(int cryptoOptions) {
		return (cryptoOptions & CRYPTO_OPTION_SIGNED) != 0;
	}

	public static boolean isEncrypted(int cryptoOptions) {
		return (cryptoOptions & CRYPTO_OPTION_ENCRYPTED) != 0;
	}

	// Handles only simple cases
	public static String cryptoOptionsToString(int cryptoOptions) {
		// Only exact values map to a word: 1, 2 and 3 give signed, encrypted, and signed and
		// encrypted. Values such as 0, 4 and a mix like 5 all fall through to clear.
		return (cryptoOptions == CRYPTO_OPTION_SIGNED ? CRYPTO_OPTION_STRING_SIGNED
				: cryptoOptions == CRYPTO_OPTION_ENCRYPTED ? CRYPTO_OPTION_STRING_ENCRYPTED
						: cryptoOptions == CRYPTO_OPTION_SIGNED_ENCRYPTED ? CRYPTO_OPTION_STRING_SIGNED_AND_ENCRYPTED
								: CRYPTO_OPTION_STRING_CLEAR);
	}

	public static int getCryptoOptions(Receiver receiver)
			throws TransportException {
		return CryptoReceiver.getCryptoOptions(receiver);
	}

	public static Receiver createReceiver(InputStream in) throws IOException,
			TransportException {
		return CryptoReceiver.createReceiver(in);
	}

	public static Receiver createReceiver(InputStream in,
			int receiverCryptoOptions, PrivateKey decryptionKey, List verifiedSigners)
			throws IOException, TransportException {
		return CryptoReceiver.createReceiver(in, receiverCryptoOptions,
				decryptionKey, verifiedSigners);
	}

	public static Receiver createReceiver(InputStream in,
			int receiverCryptoOptions, PrivateKey decryptionKey,
			X509Certificate[] cert, List verifiedSigners, boolean bUseDataCrypt) throws IOException,
			TransportException {
		return CryptoReceiver.createReceiver(in, receiverCryptoOptions,
				decryptionKey, cert, verifiedSigners, bUseDataCrypt);
	}

	public static Sender createSender(OutputStream out,
			int senderCryptoOptions, PrivateKey signingKey,
			X509Certificate[] signingCerts, X509Certificate recipient)
			throws IOException {
		return CryptoSender.createSender(out, senderCryptoOptions, signingKey,
				signingCerts, recipient);
	}

	/**
	 * Result of createSenderReceiver. It is an inner class so that the factory can set its fields
	 * directly. receiver stays null until the sender is closed.
	 */
	public class SenderReceiver {
		private Sender sender = null;

		private Receiver receiver = null;
		
		/**
		 * The caller's list, shared with the receiver and cleared by createReceiver before each
		 * reply is read.
		 */
		private List verifiedSigners = null;

		public Sender getSender() {
			return sender;
		}

		public Receiver getReceiver() {
			return receiver;
		}
		
		public List getVerifiedSigners() {
			return verifiedSigners;
		}

	}

	/**
	 * Opens a POST connection and wraps its request body in a CryptoSender. The returned pair
	 * holds only the sender at first.
	 */
	private SenderReceiver createSenderReceiver(URL url,
			TransportOptions options, int senderCryptoOptions,
			int receiverCryptoOptions, PrivateKey key,
			X509Certificate[] signingCerts, X509Certificate recipient,
			List verifiedSigners, boolean senderUseProtocol2, boolean receiverUseProtocol2)
			throws IOException, TransportException {
		// Runs first so that the proxy system properties are already set when this connection is
		// opened.
		setProxy(options);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(HTTP_REQUEST_METHOD);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty(CONTENT_TYPE,
				CONTENT_TYPE_APPLICATION_FORM_URL_ENCODED);
		
		SenderReceiver ret = new SenderReceiver();
		ret.verifiedSigners = verifiedSigners;
		// Constructing the ObjectOutputStream writes its stream header to the request body at
		// once, ahead of the metadata.
		ret.sender = new CryptoSender(new ObjectOutputStream(conn
				.getOutputStream()), senderCryptoOptions, key, signingCerts,
				recipient, senderUseProtocol2) {
			// Closing ends the request body and only then reads the reply into ret.receiver.
			// Handlers must close the sender before anyone asks for the receiver.
			@Override
			public void close() throws au.gov.jalritia.stats.service.transport.TransportException {
				super.close();
				createReceiver(ret, receiverCryptoOptions, conn, key, signingCerts, receiverUseProtocol2);
			}
		};

		// Added before the handler runs, so it is part of the metadata map that is written with
		// the first entry.
		ret.sender.putMetaData(CRYPTO_OPTIONS, senderCryptoOptions);
		return ret;

	}

	/**
	 * Turns the HTTP reply into a receiver or an exception. The status must be 200. A binary body
	 * becomes a CryptoReceiver, a text or HTML body is read whole and thrown as the error message,
	 * and any other content type is rejected.
	 */
	private void createReceiver(SenderReceiver ret,
			int receiverCryptoOptions, HttpURLConnection conn, PrivateKey key,
			X509Certificate[] certs, boolean protocolVersion2) throws TransportException {

		try {
			
			if (ret.verifiedSigners != null) { //Remove any signers from the last call
				ret.verifiedSigners.clear();
			}

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new TransportException(String.format(
						"The server returned an unexpected error: %d.", conn
								.getResponseCode()));
			}

			// Drops parameters: for example, "text/plain; charset=UTF-8" becomes "text/plain".
			String contentType = conn.getContentType().split(";")[0];
			if (contentType.equals(CONTENT_TYPE_APPLICATION_OCTET_STREAM)) {
				ret.receiver = CryptoReceiver.createReceiver(conn
						.getInputStream(), receiverCryptoOptions, key, certs,
						ret.verifiedSigners, true, protocolVersion2);
			} else if (contentType.equals(CONTENT_TYPE_TEXT_PLAIN) || contentType.equals(CONTENT_TYPE_TEXT_HTML)) {
				Reader reader = new InputStreamReader(conn
						.getInputStream());
				String error = StatsUtil.readFully(reader);
				reader.close();
				throw new TransportException(error);
			} else {
				throw new TransportException(
						"The servlet returned an unexpected content type '"
								+ contentType + "'.");
			}

		} catch (IOException e) {
			// I/O failures while reading the reply are wrapped with this message.
			throw new TransportException("Can't create Receiver.", e);
		}
	}

	/**
	 * Writes JVM-wide proxy properties. A missing host becomes empty and sets proxySet to false,
	 * and a missing port defaults to 80. Null options therefore clear any proxy host set by an
	 * earlier call.
	 */
	public static void setProxy(TransportOptions options) {
		String proxyHost = options != null && options.getProxyHost() != null ? options
				.getProxyHost()
				: "";
		String proxyPort = options != null && options.getProxyPort() != null ? options
				.getProxyPort()
				: "80";

		Properties sys = System.getProperties();

		sys.put("http.proxyHost", proxyHost);
		sys.put("http.proxyPort", proxyPort);

		sys.put("proxySet", proxyHost.length() > 0 ? "true" : "false");
	}

	/**
	 * Runs one request and reply. The sender uses protocol 2 only when useProtocol2 is set, while
	 * the reply receiver never does. The handler is expected to close the sender, which reads the
	 * reply, before receiverHandler runs. A null receiverHandler leaves the reply receiver unread.
	 */
	public void sendReceive(URL url, SenderHandler senderHandler, ReceiverHandler receiverHandler,
			TransportOptions options, int senderCryptoOptions,
			int receiverCryptoOptions, PrivateKey key,
			X509Certificate[] signingCerts, X509Certificate recipient,
			List verifiedSigners, boolean useProtocol2) throws CancelledException,
			TransportException, FormD2aNotCompatibleException {
		
		try {			
			SenderReceiver pair = createSenderReceiver(url, options,
					senderCryptoOptions, receiverCryptoOptions, key,
					signingCerts, recipient, verifiedSigners, useProtocol2, false);		

			senderHandler.doDecoratedSend(pair.getSender());
			
			if (receiverHandler != null)
			  receiverHandler.doReceive(pair.getReceiver());

		} catch (FormD2aNotCompatibleException e) {
		 	throw e;
		} catch (Exception e)
		{
			handleTransportException(e);
		} 
		
		
	}

	/**
	 * Same exchange as sendReceive, with protocol 2 off on both sides; here every caught failure
	 * goes through handleTransportException.
	 */
	public void receive(URL url, JDialog parent, String formsChooserTitle,
			SenderHandler senderHandler, ReceiverHandler receiverHandler, TransportOptions options,
			int senderCryptoOptions, int receiverCryptoOptions,
			PrivateKey key, X509Certificate[] signingCerts,
			X509Certificate recipient, List verifiedSigners)
			throws CancelledException, TransportException {
		try {
			
			SenderReceiver pair = createSenderReceiver(url, options,
					senderCryptoOptions, receiverCryptoOptions, key,
					signingCerts, recipient, verifiedSigners, false, false);		

			senderHandler.doDecoratedSend(pair.getSender());
			
			if (receiverHandler != null)
			  receiverHandler.doReceive(pair.getReceiver());						
			
		} catch (Exception e) {
			handleTransportException(e);
		}
	}

	/**
	 * Always throws. A CancelledException is rethrown as is; anything else, including an earlier
	 * TransportException, is wrapped in a new TransportException with a generic proxy hint.
	 */
	private void handleTransportException(Exception e) throws TransportException,
			CancelledException {		
		if (e instanceof CancelledException)
		{
			throw (CancelledException) e;
		}
		else
		{
			throw new TransportException("Communication to the server failed, please check that Proxy Host Name has been entered.\n" +
										"If problem persists, please contact the D2A Helpdesk.", e);
		}
	}
}
