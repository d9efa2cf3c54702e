/*
 * Turns an incoming object stream into a JarInputStream by removing the layers the sender applied.
 * The sender's options are read from the CRYPTO_OPTIONS metadata entry and masked to their low two
 * bits, optionally checked against this receiver's expected options. They then decide whether the
 * metadata stream is decrypted, signature-checked or both, with decryption always first. With
 * signature protocol 2.0, verification goes through a digest-based reader with an MD5
 * MessageDigest created on first need and reused; otherwise the older unsigning stream is used.
 * The static createReceiver methods wrap a raw stream and configure an instance.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.util.crypt.DecryptedInputStream;
import au.gov.jalritia.stats.util.crypt.JarDigestUnsignInputStream;
import au.gov.jalritia.stats.util.crypt.UnsignedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.jar.JarInputStream;

import org.apache.log4j.Logger;

public class CryptoReceiver extends Receiver {
    private static final Logger log = Logger.getLogger(CryptoReceiver.class);

    /**
     * Options this receiver expects; compared with the sender's masked options unless the value is
     * 4.
     */
    private final int cryptoOptions;
    private PrivateKey decryptionKey = null;
    private List verifiedSigners = null;
    /**
     * Read only on the protocol 2.0 path, where it is passed to the digest-based reader.
     */
    private boolean verifyLocally = true;
    /**
     * Chooses between the branch that rejects a null key or certificate with its own exception
     * message and a shorter branch that applies decryption and unsigning directly.
     */
    private boolean useDataCrypt = false;
    private X509Certificate[] cert = null;

    private MessageDigest md;
    private String sigProtocolVersion = "1.0";

    // uses the first verified signer as the single decryption certificate
    public CryptoReceiver(ObjectInputStream in, int receiverCryptoOptions, PrivateKey decryptionKey,
            List verifiedSigners) {
        super(in);
        this.cryptoOptions = receiverCryptoOptions;
        this.decryptionKey = decryptionKey;
        this.verifiedSigners = verifiedSigners;
        // verifiedSigners must not be null; when it is empty, cert stays null, and encrypted data
        // later fails with the null key or certificate exception.
        if (verifiedSigners.size() > 0) {
            cert = new X509Certificate[] { (X509Certificate) verifiedSigners.get(0) };
        }
        this.useDataCrypt = true;
    }

    /**
     * Takes the decryption certificates explicitly; only the first element is used when
     * decrypting.
     */
    public CryptoReceiver(ObjectInputStream in, int receiverCryptoOptions, PrivateKey decryptionKey,
            X509Certificate cert[], List verifiedSigners, boolean bUseDataCrypt) {
        super(in);
        this.cryptoOptions = receiverCryptoOptions;
        this.decryptionKey = decryptionKey;
        this.cert = cert;
        this.verifiedSigners = verifiedSigners;
        this.useDataCrypt = bUseDataCrypt;
    }

    /**
     * Reads the sender's options, checks them, then wraps the metadata stream. The
     * encrypted-and-signed branch and both 2.0 branches return directly; every other path falls
     * through to the final JarInputStream over whatever s has become.
     */
    protected JarInputStream createJarInputStream(List trustedAnchors) throws Exception {

        int sendersCryptOptions = getCryptoOptions(this);
        // The sender's value is masked to the range 0 to 3, so a receiver value of 4 could never
        // pass checkCryptoOptions; skipping the check is what lets 4 accept any sender.
        if (cryptoOptions != 4) {
            // options value 4 skips the check against the sender's options
            checkCryptoOptions(sendersCryptOptions, cryptoOptions);
        }

        InputStream s = getMetaDataObjectInputStream();

        if (useDataCrypt) {
            // Decryption comes before signature checking, which undoes CryptoSender, where the
            // signing layer sits inside the encryption layer.
            if (TransportFactory.isEncrypted(sendersCryptOptions) && TransportFactory.isSigned(sendersCryptOptions)) {
                // ENCRYPTED and SIGNED
                if (decryptionKey != null && cert != null) {
                    InputStream bufferStream = null;

                    try {
                        bufferStream = DecryptedInputStream.create(s, decryptionKey, cert[0]);
                    } catch (ClassCastException cce) {
                        log.error("ClassCastException during decrypting data.", cce);
                        throw cce;
                    } catch (Exception e) {
                        log.error("Exception during decrypting data.", e);
                        throw e;
                    }
                    // Only the exact string 2.0 selects the digest-based reader; any other version
                    // uses the older unsigning stream.
                    if (sigProtocolVersion.equals("2.0")) {
                        if (this.md == null) {
                            this.md = MessageDigest.getInstance("MD5");
                        }
                        return JarDigestUnsignInputStream.create(bufferStream, md, trustedAnchors, verifiedSigners,
                                this.verifyLocally);
                    } else {
                        return new JarInputStream(UnsignedInputStream.create(bufferStream, trustedAnchors,
                                verifiedSigners));
                    }
                } else {
                    throw new Exception("Either Private Key or Certificate can't be null.");
                }
            } else if (TransportFactory.isSigned(sendersCryptOptions)) {
                // SIGNED ONLY
                if (sigProtocolVersion.equals("2.0")) {

                    if (this.md == null) {
                        this.md = MessageDigest.getInstance("MD5");
                    }
                    return JarDigestUnsignInputStream.create(s, md, trustedAnchors, verifiedSigners, this.verifyLocally);
                } else {
                    // Reassigned instead of returned, so the final JarInputStream wraps it.
                    s = UnsignedInputStream.create(s, trustedAnchors, verifiedSigners);
                }
            } else if (TransportFactory.isEncrypted(sendersCryptOptions)) {
                // ENCRYPTED ONLY
                if (decryptionKey != null && cert != null) {
                    try {
                        if (log.isDebugEnabled()) {
                            log.debug("data availabale size before = " + s.available());
                        }
                        s = DecryptedInputStream.create(s, decryptionKey, cert[0]);
                    } catch (ClassCastException cce) {
                        log.error("ClassCastException during decrypting data.", cce);
                        throw cce;
                    } catch (Exception e) {
                        log.error("Exception during decrypting data.", e);
                        throw e;
                    }
                } else {
                    throw new Exception("The decryption key and certificate cannot be null.");
                }
            }
        } else { // without data crypt
            // Applies decryption first and then signature checking, each only when the sender's
            // options include it.
            if (TransportFactory.isEncrypted(sendersCryptOptions)) {
                s = DecryptedInputStream.create(s, decryptionKey, cert[0]);
            }

            if (TransportFactory.isSigned(sendersCryptOptions)) {
                s = UnsignedInputStream.create(s, trustedAnchors, verifiedSigners);
            }
        }
        return new JarInputStream(s);
    }

    public static int getCryptoOptions(Receiver r) throws TransportException {
        // Looks up CRYPTO_OPTIONS in the receiver's metadata; the cast expects an Integer, which
        // is what CryptoSender.createSender stores.
        return CryptoReceiver.getCryptoOptions((Integer) r.getMetaData().get("CRYPTO_OPTIONS"));
    }

    public static int getCryptoOptions(Integer cryptoOptions) {
        // A missing entry counts as 0, and only the low two bits are kept: 7 gives 3, 5 gives 1, 4
        // gives 0.
        return (cryptoOptions == null ? 0 : cryptoOptions.intValue() & 3);
    }

    private static void checkCryptoOptions(int sendersCryptOptions, int receiversCryptOptions) throws TransportException {
        if (sendersCryptOptions != receiversCryptOptions) {
            throw new TransportException("The Sender says this data is "
                    + TransportFactory.cryptoOptionsToString(sendersCryptOptions) + " whereas we only want to process "
                    + TransportFactory.cryptoOptionsToString(receiversCryptOptions) + " data.");
        }
    }

    /**
     * Creates a plain Receiver that accepts only data whose masked sender options are 0; anything
     * else throws TransportException.
     */
    public static Receiver createReceiver(InputStream in) throws IOException, TransportException {
        Receiver receiver = new Receiver(new ObjectInputStream(in));
        checkCryptoOptions(getCryptoOptions(receiver), 0);
        return receiver;
    }

    public static CryptoReceiver createReceiver(InputStream in, int receiverCryptoOptions, PrivateKey decryptionKey,
            List verifiedSigners) throws IOException, TransportException {
        return new CryptoReceiver(new ObjectInputStream(in), receiverCryptoOptions, decryptionKey, verifiedSigners);
    }

    public static CryptoReceiver createReceiver(InputStream in, int receiverCryptoOptions, PrivateKey decryptionKey,
            X509Certificate cert[], List verifiedSigners, boolean dataCrypt) throws IOException, TransportException {
        return new CryptoReceiver(new ObjectInputStream(in), receiverCryptoOptions, decryptionKey, cert,
                verifiedSigners, dataCrypt);
    }

    /**
     * A digest set here is used on the 2.0 paths instead of a new MD5 instance.
     */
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

    public void setForceLocalVerification(boolean verifyLocally) {
        this.verifyLocally = verifyLocally;
    }

    public boolean getForceLocalVerification() {
        return this.verifyLocally;
    }

    /**
     * Same as the six-argument factory, except that protocolVersion2 switches signature handling
     * to version 2.0; false keeps the default 1.0.
     */
    public static CryptoReceiver createReceiver(InputStream inputStream, int receiverCryptoOptions,
            PrivateKey key, X509Certificate[] certs, List verifiedSigners, boolean useDataCrypt,
            boolean protocolVersion2) throws TransportException, IOException {
        CryptoReceiver receiver = createReceiver(inputStream, receiverCryptoOptions, key, certs, verifiedSigners,
                useDataCrypt);
        if (protocolVersion2) {
            receiver.setSignatureProtocolVersion("2.0");
        }
        return receiver;
    }
}
