/*
 * Common lookups over the keystore wrappers that CryptUtil caches: a private key, a certificate
 * chain and certificates by alias, plus the trusted KeyStore that trusted anchors are read from.
 */
package au.gov.jalritia.stats.crypt;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public interface KeystoreInterface {
    KeyStore getTrustedKeystore();

    PrivateKey getKey(String alias, char[] password) throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException;

    Certificate[] getCertificateChain(String alias) throws KeyStoreException;

    X509Certificate getCertificate(String alias) throws KeyStoreException;

    X509Certificate getTrustCertificate(String alias) throws KeyStoreException;
}
