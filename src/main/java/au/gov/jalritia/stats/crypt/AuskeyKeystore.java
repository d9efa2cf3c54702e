/*
 * Splits keystore duties between two stores. Private keys, own certificates and certificate chains
 * come from the ABRKeyStore instance, while trust lookups go to the plain KeyStore passed in.
 * Construction sets that ABR store to synchronous renewal and then checks the password, so an
 * object exists only after a correct password. Missing-alias and wrong-password errors from the
 * ABR library are rethrown as java.security.KeyStoreException, so callers see the standard type.
 */
package au.gov.jalritia.stats.crypt;

import au.gov.selreto.auth.credential.store.ABRConfig;
import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.credential.store.ABRKeyStore;
import au.gov.selreto.auth.exceptions.IncorrectPasswordException;
import au.gov.selreto.auth.exceptions.IncorrectSourcePasswordException;
import au.gov.selreto.auth.exceptions.KeyStoreException;
import au.gov.selreto.auth.exceptions.NoSuchAliasException;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AuskeyKeystore extends AbstractKeystore {

    private KeyStore internalApraKeystore;
    private ABRKeyStore abrKeystore;
    
    public AuskeyKeystore(KeyStore internalApraKeystore, char[] auskeyPassword) throws KeyStoreException {
        this.internalApraKeystore = internalApraKeystore;
        
        abrKeystore = ABRKeyStore.getInstance();
        // The renewal mode is set before the password check, on the config of the instance that
        // getInstance returns.
        abrKeystore.getConfig().setInitRenewalMode(ABRConfig.RenewalMode.SYNCHRONOUS);
        
        // A wrong password throws IncorrectSourcePasswordException and aborts construction.
        checkPassword(auskeyPassword);
    }
    
    
    public void checkPassword(char[] auskeyPassword) throws IncorrectSourcePasswordException {
        // reject an incorrect keystore password up front
        if (!abrKeystore.isCorrectPassword(auskeyPassword)) {
            throw new IncorrectSourcePasswordException(null);
        }
    }
    
    @Override
    public X509Certificate getCertificate(String recipientAlias) throws java.security.KeyStoreException {
        try {
            return abrKeystore.getPublicCertificate(recipientAlias);
        } catch (NoSuchAliasException e) {
            // The library's missing-alias exception is wrapped in the JCA exception type that the
            // interface declares.
            throw new java.security.KeyStoreException(e);
        }
    }

    @Override
    public Certificate[] getCertificateChain(String keyAlias) throws java.security.KeyStoreException {
        try {
            // X509Certificate[] is returned directly as Certificate[] through array covariance
            return abrKeystore.getCredential(keyAlias).getX509CertificateChain();
        } catch (NoSuchAliasException e) {
            throw new java.security.KeyStoreException("No such alias: " + keyAlias, e);
        }
    }
    
    @Override
    public PrivateKey getKey(String keyAlias, char[] password) throws UnrecoverableKeyException, java.security.KeyStoreException, NoSuchAlgorithmException {
        try {
            // A wrong password comes out as KeyStoreException, not as the
            // UnrecoverableKeyException that the signature also permits.
            return abrKeystore.getPrivateKey(keyAlias, password);
        } catch (NoSuchAliasException e) {
            throw new java.security.KeyStoreException("No such alias: " + keyAlias, e);
        } catch (IncorrectPasswordException e) {
            throw new java.security.KeyStoreException("Incorrect password", e);
        }
    }
       
    @Override
    public KeyStore getTrustedKeystore() {
        return this.internalApraKeystore;
    }
    
    
    /**
     * Collects the aliases of valid device credentials whose organisation ABN equals the given
     * one, in the order the ABR store lists them. It returns an empty list when nothing matches.
     */
    public Collection<String> aliases(String abn) throws Exception {
        // only valid device credentials are considered
        List<ABRCredential> allCreds = new ArrayList<ABRCredential>();
        allCreds.addAll(abrKeystore.getValidDeviceCredentials());
        List<String> aliases = new ArrayList<String>();
        for (ABRCredential cred : allCreds) {
            if (cred.getOrganisationABN().equals(abn)) {
                aliases.add(cred.getAlias());
            }
        }
        
        return aliases;
    }
    
    @Override
    public X509Certificate getTrustCertificate(String alias) throws java.security.KeyStoreException {
        // Trust certificates come from the supplied KeyStore rather than the ABR store, so an
        // unknown alias gives null.
        return (X509Certificate) this.internalApraKeystore.getCertificate(alias);
    }
    
}
