/* Stand-in for the regulator's PKI and the AUSkey issuing service: a test CA, the stand-in server's
 * key and certificate, and certificates the CA issues for test keys. Made with BouncyCastle on first
 * use and kept as PKCS12 files in <runDir>/pki/ (ca.p12, server.p12), loaded from there afterwards. */
package stubs.setup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.channels.FileLock;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Builds or reuses a self-signed RSA CA and a server key and certificate signed by it, then signs
 * end-entity certificates for callers' public keys. open takes an exclusive lock on pkiDir/lock
 * for the whole construction, so a second process waits and then loads the files the first one
 * wrote instead of making its own. If either ca.p12 or server.p12 is missing, both are generated
 * again with a new CA key, after which certificates issued under the earlier CA no longer chain to
 * it. Both stores are then read back from disk, so the loaded keys and certificates are the same
 * whether they were just written or already there.
 */
public class TestPki {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String CA_PASSWORD = "ca";
    private static final String SERVER_PASSWORD = "server";

    private final File serverKeyStoreFile;
    private final PrivateKey caKey;
    private final X509Certificate caCertificate;
    private final PrivateKey serverKey;
    private final X509Certificate serverCertificate;

    /**
     * Loads the CA and the server key from pkiDir, creating them first if they are not there. A lock
     * file keeps two processes from creating different ones at the same time.
     */
    public static TestPki open(File pkiDir) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        pkiDir.mkdirs();
        RandomAccessFile lockFile = new RandomAccessFile(new File(pkiDir, "lock"), "rw");
        try {
            FileLock lock = lockFile.getChannel().lock();
            try {
                return new TestPki(pkiDir);
            } finally {
                lock.release();
            }
        } finally {
            lockFile.close();
        }
    }

    private TestPki(File pkiDir) throws Exception {
        File caFile = new File(pkiDir, "ca.p12");
        serverKeyStoreFile = new File(pkiDir, "server.p12");
        if (!caFile.exists() || !serverKeyStoreFile.exists()) {
            Date now = new Date();
            KeyPair ca = newKeyPair();
            X500Principal caName = new X500Principal("CN=D2A Test CA, O=D2A Test PKI, C=AU");
            X509V3CertificateGenerator generator = newGenerator(caName, caName, ca.getPublic(),
                    new Date(now.getTime() - DAY), new Date(now.getTime() + 3650 * DAY));
            generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
            generator.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
            X509Certificate caCert = generator.generate(ca.getPrivate(), "BC");

            KeyStore caStore = newKeyStore();
            caStore.setKeyEntry("ca", ca.getPrivate(), CA_PASSWORD.toCharArray(), new Certificate[] { caCert });
            store(caStore, caFile, CA_PASSWORD);

            KeyPair server = newKeyPair();
            X509Certificate serverCert = issue(ca.getPrivate(), caCert, server.getPublic(),
                    "CN=D2A stand-in server, O=D2A Test PKI, C=AU", new Date(now.getTime() - DAY), new Date(now.getTime() + 3650 * DAY));
            KeyStore serverStore = newKeyStore();
            serverStore.setKeyEntry("server", server.getPrivate(), SERVER_PASSWORD.toCharArray(), new Certificate[] { serverCert, caCert });
            serverStore.setCertificateEntry("ca", caCert);
            store(serverStore, serverKeyStoreFile, SERVER_PASSWORD);
        }
        KeyStore caStore = load(caFile, CA_PASSWORD);
        caKey = (PrivateKey) caStore.getKey("ca", CA_PASSWORD.toCharArray());
        caCertificate = (X509Certificate) caStore.getCertificate("ca");
        KeyStore serverStore = load(serverKeyStoreFile, SERVER_PASSWORD);
        serverKey = (PrivateKey) serverStore.getKey("server", SERVER_PASSWORD.toCharArray());
        serverCertificate = (X509Certificate) serverStore.getCertificate("server");
    }

    public X509Certificate getCaCertificate() {
        return caCertificate;
    }

    public PrivateKey getServerKey() {
        return serverKey;
    }

    public X509Certificate getServerCertificate() {
        return serverCertificate;
    }

    /** PKCS12, password "server": key entry "server" (chain server, CA) and trusted entry "ca". */
    public File getServerKeyStoreFile() {
        return serverKeyStoreFile;
    }

    /** An end-entity certificate for key, signed by the test CA. */
    public X509Certificate issue(PublicKey key, String subjectDn, Date notBefore, Date notAfter) throws Exception {
        return issue(caKey, caCertificate, key, subjectDn, notBefore, notAfter);
    }

    private static X509Certificate issue(PrivateKey caKey, X509Certificate caCert, PublicKey key, String subjectDn,
            Date notBefore, Date notAfter) throws Exception {
        X509V3CertificateGenerator generator = newGenerator(caCert.getSubjectX500Principal(), new X500Principal(subjectDn), key,
                notBefore, notAfter);
        generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(false));
        generator.addExtension(X509Extensions.KeyUsage, true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
        return generator.generate(caKey, "BC");
    }

    private static X509V3CertificateGenerator newGenerator(X500Principal issuer, X500Principal subject, PublicKey key,
            Date notBefore, Date notAfter) {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(new BigInteger(64, new SecureRandom()));
        generator.setIssuerDN(issuer);
        generator.setSubjectDN(subject);
        generator.setNotBefore(notBefore);
        generator.setNotAfter(notAfter);
        generator.setPublicKey(key);
        generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        return generator;
    }

    static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    static KeyStore newKeyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        ks.load(null, null);
        return ks;
    }

    static KeyStore load(File file, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        InputStream in = new FileInputStream(file);
        try {
            ks.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        return ks;
    }

    static void store(KeyStore ks, File file, String password) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            ks.store(out, password.toCharArray());
        } finally {
            out.close();
        }
    }
}
