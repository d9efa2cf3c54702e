/*
 * Builds the outgoing JarOutputStream for a sender, encrypting to the recipient and signing with
 * the sender's key according to its crypto options. Encryption wraps the metadata stream first and
 * signing wraps that, so the signed content sits inside the encryption, which is the order
 * CryptoReceiver undoes. Protocol 2.0 signs through a digest-based jar writer with an MD5 digest
 * created on first need and reused; otherwise the older signing stream is used.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.util.crypt.EncryptedOutputStream;
import au.gov.jalritia.stats.util.crypt.JarDigestSignOutputStream;
import au.gov.jalritia.stats.util.crypt.SignedOutputStream;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.jar.JarOutputStream;

public class CryptoSender extends Sender {

	private final int cryptoOptions;
	private final PrivateKey privateKey;
	private final X509Certificate[] sendersCerts;
	private final X509Certificate recipient;

	private MessageDigest md;
	private String sigProtocolVersion = "1.0";

	CryptoSender(ObjectOutputStream out, int cryptoOptions, PrivateKey sendersKey, X509Certificate[] sendersCerts,
			X509Certificate recipient) {
		super(out);
		this.cryptoOptions = cryptoOptions;
		this.privateKey = sendersKey;
		this.sendersCerts = sendersCerts;
		this.recipient = recipient;
	}

	public CryptoSender(ObjectOutputStream out, int cryptoOptions, PrivateKey sendersKey, X509Certificate[] sendersCerts,
			X509Certificate recipient, boolean useProtocol2) {
		this(out, cryptoOptions, sendersKey, sendersCerts, recipient);
		// true selects 2.0; false keeps the default 1.0.
		if (useProtocol2) {
			setSignatureProtocolVersion("2.0");
		}
	}

	protected JarOutputStream createJarOutputStream() throws Exception {
		OutputStream s = getMetaDataObjectOutputStream();
		if (TransportFactory.isEncrypted(cryptoOptions)) {
			s = EncryptedOutputStream.create(s, recipient);
		}
		if (TransportFactory.isSigned(cryptoOptions)) {
			if (sigProtocolVersion.equals("2.0")) {
				if (this.md == null) {
					this.md = MessageDigest.getInstance("MD5");
				}
				return new JarDigestSignOutputStream(s, md, privateKey, sendersCerts);
			} else {
				return new JarOutputStream(SignedOutputStream.create(s, privateKey, sendersCerts));
			}
		}
		return new JarOutputStream(s);
	}

	/**
	 * Stores the full options value as CRYPTO_OPTIONS metadata, which the receiver masks to its
	 * low two bits when reading. The sender built here starts on protocol 1.0 unless its version
	 * is changed afterwards.
	 */
	public static Sender createSender(OutputStream rawStream, int cryptoOptions, PrivateKey sendersKey,
			X509Certificate[] sendersCerts, X509Certificate recipient) throws IOException {
		Sender sender = new CryptoSender(new ObjectOutputStream(rawStream), cryptoOptions, sendersKey, sendersCerts,
				recipient);
		sender.putMetaData("CRYPTO_OPTIONS", cryptoOptions);
		return sender;
	}

	public void setMessageDigest(MessageDigest md) {
		this.md = md;
	}

	public MessageDigest getMessageDigest() {
		return this.md;
	}

	public void setSignatureProtocolVersion(String sigProtoVersion) {
		this.sigProtocolVersion = sigProtoVersion;
	}

	public String getSignatureProtocolVersion() {
		return this.sigProtocolVersion;
	}
}
