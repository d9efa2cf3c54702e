/*
 * Adapts one java.security.KeyStore to the keystore interface by passing each lookup straight to
 * it, so the same store supplies private keys, certificates and trust material.
 */
package au.gov.jalritia.stats.crypt;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class ApraKeystore extends AbstractKeystore {

    private KeyStore internal;

    public ApraKeystore(KeyStore internal) {
        this.internal = internal;
    }

    public KeyStore getInternal() {
        return internal;
    }
    
    @Override
    public X509Certificate getCertificate(String alias) throws KeyStoreException {
        // KeyStore.getCertificate returns null for an unknown alias, and the cast passes that null
        // through; an entry that is not X.509 throws ClassCastException.
        return (X509Certificate) this.internal.getCertificate(alias);
    }

    /**
     * @see java.security.KeyStore#getCertificateChain(java.lang.String)
     */
    @Override
    public Certificate[] getCertificateChain(String alias) throws KeyStoreException {
        return this.internal.getCertificateChain(alias);
    }
    
    @Override
    public PrivateKey getKey(String keyAlias, char[] password) throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {
        // This returns null for an unknown alias, and the cast expects the entry to hold a private
        // key rather than a secret key.
        return (PrivateKey) this.internal.getKey(keyAlias, password);
    }
    
    /**
     * Trust lookups use the same store that holds the keys.
     */
    @Override
    public KeyStore getTrustedKeystore() {
        return this.getInternal();
    }
    
    @Override
    public X509Certificate getTrustCertificate(String alias) throws KeyStoreException {
        return this.getCertificate(alias);
    }
    
}
