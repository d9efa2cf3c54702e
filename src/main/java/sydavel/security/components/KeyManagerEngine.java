/*
 * Keeps one PKCS12 key store in memory and lets callers load, save, query and edit it. It also
 * tracks a selection of "current" private keys and "current" certificate aliases. Verification
 * reads flags from Config at construction, checks validity dates and then, when enabled, finds or
 * rebuilds a certificate path and passes it to ChainVerifier. generateCertReq creates a key pair
 * and stores it under an alias with a self-signed placeholder certificate, and returns a base64
 * PKCS#10 request. installNewCert later replaces that placeholder with the issued certificate.
 * Every write to the store sets the modified flag, and a successful store() clears it.
 */
package sydavel.security.components;

import sydavel.util.Config;
import sydavel.util.NoCertChainException;
import sydavel.util.NoValidCRLException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.bouncycastle.util.encoders.Base64;

/**
 * Each instance owns its key store and its selection lists, and all methods here read or change
 * them. currentKeysAliases and currentKeys are parallel vectors: entry n of one belongs with entry
 * n of the other.
 */
public class KeyManagerEngine  {
        
    /* Simple constructor if there is /no/ keystore to load on startup.  */
    public KeyManagerEngine() throws KeyStoreException 
    {
        conf = sydavel.util.Config.getInstance();

        // The three verification rules are read once, as raw strings, so configuration changes
        // made after construction do not affect this engine.
        this.dateChecking = conf.getProperty("defaults.certificate.verifyRules.checkValidityDates");
        this.chainChecking = conf.getProperty("defaults.certificate.verifyRules.checkCertPath");
        this.strictChainChecking = conf.getProperty("defaults.certificate.verifyRules.checkStrictCertPath");

        // reset creates an empty initialised PKCS12 store and empty selection vectors, so the
        // accessors can be used even when no stream was loaded.
        reset();
    }

    /* Must load a key store at startup, otherwise, throw exception.  */
    public KeyManagerEngine(InputStream store, char[] passphrase) 
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException
    {        
        conf = sydavel.util.Config.getInstance();

        this.dateChecking = conf.getProperty("defaults.certificate.verifyRules.checkValidityDates");
        this.chainChecking = conf.getProperty("defaults.certificate.verifyRules.checkCertPath");
        this.strictChainChecking = conf.getProperty("defaults.certificate.verifyRules.checkStrictCertPath");

        keyStore = KeyStore.getInstance("PKCS12");
        // A wrong passphrase or an unreadable stream makes load throw, and the constructor fails
        // with it.
        keyStore.load(store, passphrase);
        // No keys or certificates are selected after loading; callers select them through the
        // setCurrent methods.
        currentKeysAliases = new Vector(1);
        currentKeys = new Vector(1);
        currentCertsAliases = new Vector(1);
    }

    /* Reload from an input stream.  */
    public void load(InputStream store, char[] passphrase) 
             throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException
    {
        // The old size has to be taken before load replaces the contents. Loading over a store
        // that held entries marks the engine modified, while loading into an empty store leaves
        // the flag as it was.
        boolean wasEmpty = (keyStore.size() == 0);
        // The current-key and current-certificate lists are not cleared here, so they may name
        // aliases the new contents lack.
        keyStore.load(store, passphrase);
        if (!wasEmpty)
            modified = true;
    }

    /* Write keystore to the output stream and close it.  */
    public void store(OutputStream store, char[] passphrase) 
             throws IOException, NoSuchAlgorithmException, CertificateException
    {
        try {
            // The flag is cleared only after both writing and closing succeed. If a
            // KeyStoreException occurs, the flag stays set and the method returns normally.
            keyStore.store(store,passphrase);
            store.close();
            modified = false;
        } catch (KeyStoreException kse) {
        }
    }

    public void loadTrustedKeystore(InputStream store, char[] passphrase)
        throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException
    {        
        // The trusted store is a separate PKCS12 instance that replaces any earlier one; loading
        // it leaves keyStore and the modified flag untouched.
        trustedKeyStore = KeyStore.getInstance("PKCS12");
        trustedKeyStore.load(store,passphrase);
    }

    /**
     * Puts the leaf of every selected key's stored chain first, in selection order, then the
     * remaining certificates of each chain. For keys A (A0,A1,A2) and B (B0,B1) the result is
     * A0,B0,A1,A2,B1, with duplicates kept. Every selected key alias is expected to have a stored
     * chain.
     */
    public X509Certificate[] getCurrentCertificateChains()
    {
        Iterator itr = currentKeysAliases.iterator();
        Vector allChains = new Vector(0,1);
        String keyAlias = null;
        while (itr.hasNext()) {
            keyAlias = (String) itr.next();
            allChains.add(getCertificateChain(keyAlias));
        }

        // leaf certificates first, then the rest of each chain
        Vector bigChain = new Vector(0,1);
        itr = allChains.iterator();
        while (itr.hasNext()) {
            X509Certificate[] chain = (X509Certificate[]) itr.next();
            bigChain.add(chain[0]);
        }
        itr = allChains.iterator();
        while (itr.hasNext()) {
            X509Certificate[] chain = (X509Certificate[]) itr.next();
            for(int i=1; i<chain.length; i++)
                bigChain.add(chain[i]);
        }


        return (X509Certificate[]) bigChain.toArray(new X509Certificate[0]);
    }

    /**
     * Returns one chain per selected key, using the stored chain when present and otherwise one
     * rebuilt from the store's certificates. Aliases with neither are skipped, so the vector can
     * be shorter than the selection and its positions need not match getCurrentKeys.
     */
    Vector getCurrentCertificateChainsVector()
    {
        boolean chainCouldBeFound = false;
        boolean chainCouldBeBuilt = false;
        Iterator itr = currentKeysAliases.iterator();
        Vector allChains = new Vector(0,1);
        String keyAlias = null;
        X509Certificate[] builtChain = null;
        X509Certificate[] certChain = null;
        while (itr.hasNext()) {
            keyAlias = (String) itr.next();
            certChain = getCertificateChain(keyAlias);
            
            if (certChain == null) {
                // chain is not stored with the entry; try building it
                // from the certs and keys in the keystore
                chainCouldBeFound = false;
                try {
                    // buildCertChain(String) throws KeyStoreException when the alias has no
                    // certificate, and that counts as "not built" as well.
                    builtChain = buildCertChain(keyAlias);
                    chainCouldBeBuilt = true;
                } catch (NoCertChainException ncce) {
                    chainCouldBeBuilt = false;
                } catch (KeyStoreException kse) {
                    chainCouldBeBuilt = false;
                }
            } else {
                chainCouldBeFound = true;
            }

            // A stored chain always takes precedence over a rebuilt one.
            if (chainCouldBeFound) {
                allChains.add(certChain);
            } else {
                if (chainCouldBeBuilt) {
                    allChains.add(builtChain);
                }
            }
        }
        return allChains;
    }

    public PrivateKey[] getCurrentKeys()
    {
        // The array follows selection order, matching getCurrentKeyAliases position for position.
        return (PrivateKey[]) currentKeys.toArray(new PrivateKey[0]);
    }

    Enumeration getCurrentKeyAliases()
    {
        return currentKeysAliases.elements();
    }

    public X509Certificate[] getCurrentRecipients()
    {
        // Recipients and known signers are the same list, both taken from currentCertsAliases.
        return getCurrentCertificates();
    }
    
    X509Certificate[] getCurrentKnownSigners()
    {
        return getCurrentCertificates();
    }
    /**
     * Returns null rather than an empty array when nothing is selected, so callers must test for
     * null. An element is null when its alias has left the store since selection, because
     * KeyStore.getCertificate returns null for unknown aliases.
     */
    private X509Certificate[] getCurrentCertificates()
    {
        Iterator itr = currentCertsAliases.iterator();
        Vector certs = new Vector(0,1);
        int i = 0;
        while (itr.hasNext()) {
            i++;
            certs.add(getCertificate((String) itr.next()));
        }

        if (i > 0 ) {
            return (X509Certificate[]) certs.toArray(new X509Certificate[0]);
        }
        else
            return null;
    }

    Enumeration getCurrentCertificateAliases()
    {
        return currentCertsAliases.elements();
    }
    
    Enumeration getAllAliases()
    {
        try {
            // KeyStore.aliases throws KeyStoreException only if the store is not initialised; that
            // case returns null.
            return keyStore.aliases();
        } catch (KeyStoreException kse) {
            return null;
        }
    }

    Enumeration getAllKeyAliases()
    {
        // Walks every alias and keeps the key entries. An alias whose check throws is skipped
        // rather than ending the walk.
        Enumeration aliases = this.getAllAliases();
        Vector keys = new Vector(1);
        while (aliases.hasMoreElements()) {
            String alias = (String) aliases.nextElement();
            try {
                if (keyStore.isKeyEntry(alias)) keys.add(alias);
            } catch (KeyStoreException kse) {
            }
        }
        return keys.elements();
    }

    Enumeration getAllCertificateAliases()
    {
        // Same walk as getAllKeyAliases, but keeps the trusted-certificate entries.
        Enumeration aliases = this.getAllAliases();
        Vector certs = new Vector(1);
        while (aliases.hasMoreElements()) {
            String alias = (String) aliases.nextElement();
            try {
                if (keyStore.isCertificateEntry(alias)) certs.add(alias);
            } catch (KeyStoreException kse) {
            }
        }
        return certs.elements();
    }
    X509Certificate getCertificate(String alias)
    {
        try {
            // For a key entry KeyStore returns the first certificate of its chain, and for a
            // certificate entry the certificate itself. A certificate that is not X.509 raises
            // ClassCastException here.
            return (X509Certificate) keyStore.getCertificate(alias);
        } catch (KeyStoreException kse) {
            return null;
        }
    }
    
    Key getKey(String alias, char password[]) 
        throws NoSuchAlgorithmException, UnrecoverableKeyException
    {
        try {
            // A missing alias yields null from KeyStore.getKey; a wrong password raises
            // UnrecoverableKeyException, which the caller receives.
            return keyStore.getKey(alias, password);
        } catch (KeyStoreException kse) {
            return null;
        }
    }

    boolean isCertificateEntry(String alias)
    {
        try {
            return keyStore.isCertificateEntry(alias);
        } catch (KeyStoreException kse) {
            return false;
        }
    }

    boolean isKeyEntry(String alias)
    {
        try {
            return keyStore.isKeyEntry(alias);
        } catch (KeyStoreException kse) {
            return false;
        }
    }

    boolean containsAlias(String alias)
    {
        try {
            return keyStore.containsAlias(alias);
        } catch (KeyStoreException kse) {
            return false;
        }
    }

    int size()
    {
        try {
            // A failure returns 0, which callers cannot tell apart from an empty store.
            return keyStore.size();
        } catch (KeyStoreException kse) {
            return 0;
        }
    }
    
    boolean modified() {
        // True after any change to the store since the last successful store(), or after loading
        // over a non-empty store.
        return modified;
    }



    X509Certificate[] getCertificateChain(String alias)
    {
        X509Certificate[] ret;
        try {
            // KeyStore returns null for certificate entries and for unknown aliases; only key
            // entries carry chains.
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (chain == null) return null;
            ret = new X509Certificate[chain.length];
            for(int i=0; i < ret.length; i++) 
                ret[i] = (X509Certificate)chain[i];
            return ret;
        } catch (KeyStoreException kse) {
            return null;
        }
    }
    
    
    private X509Certificate[] buildCertChain(String leafAlias)
        throws KeyStoreException, NoCertChainException
    {
        // takes alias that should be a leaf; throw if it has no certificate
        X509Certificate leafCert = getCertificate(leafAlias);
        if (leafCert == null)
            throw new KeyStoreException("Selected leaf alias not valid: " + leafAlias);
        return buildCertChain(leafCert);
    }

    /**
     * Gathers the certificate of every certificate entry and key entry as candidates and asks
     * ChainVerifier to order them into a path starting at leafCert. Any failure becomes
     * NoCertChainException, so callers handle one failure type.
     */
    private X509Certificate[] buildCertChain(X509Certificate leafCert)
        throws KeyStoreException, NoCertChainException   
    {

        // The first two passes only count aliases, so that the candidate array can be sized before
        // the second pass fills it.
        int i = 0;
        Vector unorderedCerts = new Vector(0,1);
        
        Enumeration allCertAliases = getAllCertificateAliases();
        String aliasString = null;
        while (allCertAliases.hasMoreElements()) {
            i++;
            aliasString = (String) allCertAliases.nextElement();
        }
            
        Enumeration allKeyAliases = getAllKeyAliases();
        while (allKeyAliases.hasMoreElements()) {
            i++;
            aliasString = (String) allKeyAliases.nextElement();
        }
        
        // collect the certificates of all cert and key entries
        X509Certificate[] otherCerts = new X509Certificate[i];
        int j =0;
        allCertAliases = getAllCertificateAliases();
        while (allCertAliases.hasMoreElements()) {
            String ali = (String) allCertAliases.nextElement();
            otherCerts[j++] = this.getCertificate(ali);
        }
        
        allKeyAliases = getAllKeyAliases();
        while (allKeyAliases.hasMoreElements()) {
            String ali = (String) allKeyAliases.nextElement();
            otherCerts[j++] = this.getCertificate(ali);
        }


        // Non-strict ordering; strictChainVerify passes true to the same constructor.
        ChainVerifier scv = new ChainVerifier(false);
        X509Certificate[] ordCerts = null;
        try {
            ordCerts = scv.orderCertificateChain(leafCert,otherCerts);
            return ordCerts;
        } catch (Exception e) {   //invalid arg exceptions are runtime
            throw new NoCertChainException("Exception building ordered list of certs. ");
        }
    }

    // this will be used as the function to call the chain verifier etc.
    boolean verifyCertificate(String alias)
        throws KeyStoreException, NoValidCRLException, CertificateException
    {
        // An alias with no certificate reports false instead of throwing.
        X509Certificate cert = getCertificate(alias);
        if (cert == null) return false;

        boolean verified = false;
        // Each caught exception is rethrown as a new one of the same type that carries only the
        // message text.
        try {
            verified = verifyCertificate(cert);
        } catch(KeyStoreException kse) {
            throw new KeyStoreException(kse.getMessage());
        } catch (NoValidCRLException ncrle) {
            throw new NoValidCRLException(ncrle.getMessage());
        } catch (CertificateException ce) {
            throw new CertificateException(ce.getMessage());
        }
        return verified;
    }

    // checks validity dates and, as configured, the certificate path
    boolean verifyCertificate(X509Certificate cert)
        throws KeyStoreException, NoValidCRLException, CertificateException
    {
        boolean chainCouldBeFound = false;
        boolean chainCouldBeBuilt = false;
        boolean certDatesValid = false;
        boolean chainVerified = false;
        boolean certRevoked = true;
        
        // new Boolean(String) is true only for "true" in any case. A missing property (null) or a
        // value such as "yes" gives false, which turns that check off.
        boolean dateCheckFlag = (new Boolean(this.dateChecking)).booleanValue();
        boolean chainCheckFlag = (new Boolean(this.chainChecking)).booleanValue();
        boolean strictChainCheckFlag = (new Boolean(this.strictChainChecking)).booleanValue();

        if (dateCheckFlag) {
            if (!(certDatesValid(cert)))
                return false;
        }

        // With both path flags off, the date check (if enabled) is the whole verification. The
        // strict flag alone is enough to force the path check below.
        if ( !(chainCheckFlag) && !(strictChainCheckFlag))  
            return true;  // we verified as much as they want

        // ok, now do cert path verification.  
        // but first check for existing chain
        String tempAlias = null;
        try {
            // getCertificateAlias returns the first entry whose certificate equals cert, which for
            // a key entry means the first certificate of its chain. It returns null if cert is not
            // in the store, and such a certificate always goes to the rebuild step.
            tempAlias = keyStore.getCertificateAlias(cert);
        } catch (KeyStoreException kse) {
            throw new KeyStoreException("KeyManagerEngine: " + kse.getMessage());
        }
        X509Certificate[] certChain = null;
        // A certificate entry has no chain, so a stored trusted certificate also falls through to
        // building.
        if (tempAlias == null)
            certChain = null;
        else
            certChain = getCertificateChain(tempAlias);

        X509Certificate[] builtChain = null;
        if (certChain == null) {
            // chain is not stored in the keystore; try building it
            // from the certs and keys in the keystore
            chainCouldBeFound = false;
            try {
                builtChain = buildCertChain(cert);
                chainCouldBeBuilt = true;
            } catch (NoCertChainException ncce) {
                chainCouldBeBuilt = false;
            } catch (KeyStoreException kse) {
                chainCouldBeBuilt = false;
            }
            
        } else {
            chainCouldBeFound = true;
        }



        // can we proceed with verification?
        if ( (!(chainCouldBeFound)) && (!(chainCouldBeBuilt)) ) {
            return false;  // no chain to verify
        } else {
            // now verify the chain
            ChainVerifier scv = new ChainVerifier(false);
            try {
                if (chainCouldBeFound)
                    // a chain stored in the keystore must be verified as well
                    chainVerified = scv.verifyChain(certChain);
                else {
                    // a built chain must be verified
                    chainVerified = scv.verifyChain(builtChain);
                }
            } catch (CertificateException ce) {
                chainVerified = false;
            }
        }

        // The strict check runs only after the non-strict one passes, and its result replaces it.
        // For example, chainChecking false and strictChainChecking true runs both checks on the
        // same chain.
        if ( (chainVerified) && (strictChainCheckFlag) ) {
            // need to do strict check
            boolean strictChainVerified = false;
            if (chainCouldBeFound) {
                strictChainVerified = strictChainVerify(certChain);
            } else {
                strictChainVerified = strictChainVerify(builtChain);
            }
            return strictChainVerified;
        }
        // otherwise, non-strict checks are over, return status
        return chainVerified;
    }  
       
    private boolean strictChainVerify(X509Certificate[] chain) throws CertificateException
    {

        // Unlike the non-strict call in verifyCertificate, a CertificateException here reaches the
        // caller.
        ChainVerifier cv = new ChainVerifier(true);
        return cv.verifyChain(chain);
        
    }

    private boolean certDatesValid(X509Certificate cert)
    {
        boolean certDatesValid = true;
        try {
            // checkValidity compares against the current time; expired and not-yet-valid both give
            // false.
            cert.checkValidity();
        } catch (CertificateExpiredException ex) {
            certDatesValid = false;
        } catch (CertificateNotYetValidException ex) {
            certDatesValid = false;
        }
        return certDatesValid;
    }


    /**
     * aliases[i] is opened with passwords[i]. Null arrays or arrays of different lengths make the
     * call do nothing. Already selected aliases are skipped, so nothing is added twice. An
     * exception partway leaves earlier aliases selected: for ["a","b"] where b is not a key, a
     * stays selected and b throws.
     */
    void setCurrentKeys(String[] aliases, char[][] passwords) 
        throws NoSuchAlgorithmException, UnrecoverableKeyException, NotPrivateKeyException
    {
        if (aliases == null || passwords == null ) return;
        if ( aliases.length != passwords.length ) return;
        PrivateKey key;
        for (int i = 0; i < aliases.length; i++) {
            if (!currentKeysAliases.contains(aliases[i])) {
                try {
                    // getKey gives null for a missing alias or a certificate entry. A secret key
                    // fails the cast and becomes NotPrivateKeyException.
                    key = (PrivateKey) getKey(aliases[i],passwords[i]);
                    if (key == null) 
                        throw new NotPrivateKeyException("Selected entry not a key: "+aliases[i]);
                    else
                        currentKeys.add(key);
                } catch (ClassCastException ce) {
                    throw new NotPrivateKeyException("Selected entry not a private key: "+aliases[i]);
                }    
                // The alias is added only after its key, so both vectors grow together and keep
                // their positions aligned.
                currentKeysAliases.add(aliases[i]);
            }
        }
    }


    /**
     * Sets the current key based on the keystore alias and password
     * Note: The key must be in the key store already
     */
    public void setCurrentKey(String alias, char[] password) throws NoSuchAlgorithmException, 
                  UnrecoverableKeyException, NotPrivateKeyException 
    {
        PrivateKey key;
        if (!currentKeysAliases.contains(alias)) {
            try {
                // Same lookup and error mapping as setCurrentKeys, for one alias.
                key = (PrivateKey) getKey(alias,password);
                if (key == null) 
                    throw new NotPrivateKeyException("Selected entry not a key: "+alias);
                else
                    currentKeys.add(key);
            } catch (ClassCastException ce) {
                throw new NotPrivateKeyException("Selected entry not a private key: "+alias);
            }    
            // Added after the key, so that index alignment with currentKeys is kept.
            currentKeysAliases.add(alias);

        }
    }
                
    void unsetCurrentKeys(String[] aliases)
        throws NotPrivateKeyException
    {
        if (aliases == null ) return;
        int j;
        for (int i = 0; i < aliases.length; i++) {
            // The same index is removed from both vectors, which keeps them paired.
            j = currentKeysAliases.indexOf(aliases[i]);
            if (j > -1) {
                currentKeysAliases.remove(j);
                currentKeys.remove(j);
            } else {
                // Stops at the first alias that is not selected; aliases earlier in the array have
                // already been removed.
                throw new NotPrivateKeyException("Selected entry not a set current key: "+aliases[i]);
            }
        }
    }

    void unsetCurrentKey(String alias)
        throws NotPrivateKeyException
    {
        int i = currentKeysAliases.indexOf(alias);
        if (i > -1) {
            currentKeysAliases.remove(i);
            currentKeys.remove(i);
        } else {
            throw new NotPrivateKeyException("Selected entry not a set private key: "+alias);            
        }
    }

       
    /**
     * Accepts both certificate entries and key entries. An unknown alias throws and stops the
     * loop, leaving earlier aliases selected; already selected aliases are skipped.
     */
    void setCurrentCertificates(String[] aliases) 
        throws KeyStoreException
    {
        if (aliases == null ) return;

        for (int i = 0; i < aliases.length; i++) {
            if (!(keyStore.containsAlias(aliases[i]))) 
                throw new KeyStoreException("No such alias "+aliases[i]+".");
            if (!currentCertsAliases.contains(aliases[i]))
                try {
                    if (keyStore.isCertificateEntry(aliases[i]))
                        currentCertsAliases.add(aliases[i]);
                    else if (keyStore.isKeyEntry(aliases[i]))
                        currentCertsAliases.add(aliases[i]);
                } catch (KeyStoreException kse) {
                }

        }
    }

    public void setCurrentCertificate(String alias) throws KeyStoreException
    {
        // The alias must exist in the store. A key entry is accepted because getCertificate
        // returns the first certificate of its chain.
        if (!(keyStore.containsAlias(alias))) 
            throw new KeyStoreException("No such alias "+alias+".");
        if (!currentCertsAliases.contains(alias))
            try {
                if (keyStore.isCertificateEntry(alias))
                    currentCertsAliases.add(alias);
                else if (keyStore.isKeyEntry(alias))
                    currentCertsAliases.add(alias);
            } catch (KeyStoreException kse) {
            }
    }
    

    void unsetCurrentCertificates(String[] aliases)
    {
        if (aliases == null ) return;
        for (int i = 0; i < aliases.length; i++) {
            // Vector.remove(Object) drops the first match; aliases that are not selected are
            // ignored silently, unlike unsetCurrentKeys.
            currentCertsAliases.remove(aliases[i]);
        }
    }

    void unsetCurrentCertificate(String alias)
    {
        currentCertsAliases.remove(alias);
    }


    void deleteEntry(String alias) throws KeyStoreException 
    {
        // The current selection lists are not updated, so a deleted alias may still appear in them
        // and resolve to null.
        keyStore.deleteEntry(alias);
        modified = true;
    }
    


    void reset() throws KeyStoreException
    {
        keyStore = KeyStore.getInstance("PKCS12");
        try {
            // load(null, null) initialises an empty store; any exception from it is swallowed.
            keyStore.load(null,null);
        } catch (Exception e) {
        }
        // Discards every selection along with every entry; the modified flag keeps its value.
        currentKeysAliases = new Vector(1);
        currentKeys = new Vector(1);
        currentCertsAliases = new Vector(1);
    }

    void resetCurrents()
    {
        // Clears only the selections; the key store and its entries are untouched.
        currentKeysAliases = new Vector(1);
        currentKeys = new Vector(1);
        currentCertsAliases = new Vector(1);
    }


    void setCertificateEntry(String alias, X509Certificate cert)
        throws KeyStoreException 
    {
        keyStore.setCertificateEntry(alias, cert);
        modified = true;
    } 

    void setKeyEntry(String alias, Key key, X509Certificate[] chain, char[] password)
        throws KeyStoreException 
    {
        // The parameter order differs from this method's: KeyStore takes the password before the
        // chain. An existing entry under the same alias is overwritten.
        keyStore.setKeyEntry(alias,key,password,chain);
        modified = true;
    }
   
    /**
     * Attribute names are matched exactly against a fixed set of strings, and any other keys are
     * ignored. For {"commonName": "x", "country": "y"} the subject gets CN=x and C=y.
     * "emailAddress" and "email" both set the subject email and the PKCS#9 attribute; if both are
     * present, the one enumerated last wins.
     */
    public ByteArrayOutputStream generateCertReq(Hashtable attrs,
                                        String newKeyAlgorithm,
                                        int newKeySize,
                                        String newKeyAlias,
                                        String newKeyPassword)
    throws NoSuchAlgorithmException, SignatureException, InvalidKeyException,
           KeyStoreException, IOException, CertificateException
    {
        Hashtable newAtts = new Hashtable();
        String challengePhrase = null;
        String emailAddress = null;
        Enumeration e = attrs.keys();
        while (e.hasMoreElements()) {
            // Keys must be Strings or the cast throws ClassCastException; email and challenge
            // values are cast to String as well.
            String enumKey = new String((String) e.nextElement());
            if (enumKey.compareTo("country") == 0) {
                newAtts.put(X509Name.C, attrs.get(enumKey));
            }
            if (enumKey.compareTo("locality") == 0) {
                newAtts.put(X509Name.L, attrs.get(enumKey));
            }
            if (enumKey.compareTo("organization") == 0) {
                newAtts.put(X509Name.O, attrs.get(enumKey));
            }
            if (enumKey.compareTo("organizationalUnit") == 0) {
                newAtts.put(X509Name.OU, attrs.get(enumKey));
            }
            if (enumKey.compareTo("commonName") == 0) {
                newAtts.put(X509Name.CN, attrs.get(enumKey));
            }
            if (enumKey.compareTo("givenName") == 0) {
                newAtts.put(X509Name.GIVENNAME, attrs.get(enumKey));
            }
            if (enumKey.compareTo("initials") == 0) {
                newAtts.put(X509Name.INITIALS, attrs.get(enumKey));
            }
            if ((enumKey.compareTo("emailAddress") == 0) || (enumKey.compareTo("email") == 0)) {
                emailAddress = (String)attrs.get(enumKey);
                newAtts.put(X509Name.EmailAddress, attrs.get(enumKey));
            }
            if (enumKey.compareTo("challenge") == 0) {
                challengePhrase = new String((String)attrs.get(enumKey));
            }
        }
        
        X509Name subject = new X509Name(newAtts);

       
        Vector extensions = new Vector();
        // The placeholder certificate carries one extension, a critical key usage.
        KeyUsage keyUsage = new KeyUsage(32768);
        X509ExtensionWrapper ku =
            new X509ExtensionWrapper(X509Extensions.KeyUsage, true, keyUsage);
        extensions.addElement(ku);

        // validity dates of the placeholder certificate
        GregorianCalendar notBefore = new GregorianCalendar(1970, 0, 1);
        GregorianCalendar notAfter = new GregorianCalendar(1970, 0, 1);
        
        X509ExtensionWrapper[] exts = new X509ExtensionWrapper[extensions.size()];
        extensions.copyInto(exts);
        
        // Holds the email as a PKCS#9 attribute, or an empty set when no email was given.
        ASN1Set p9Atts = getP9Atts(emailAddress);
        
        KeyPair newKeys = null;
        PKCS10CertificationRequest request = null;
        try {
            // The signature algorithm is fixed at SHA1withRSA whatever newKeyAlgorithm is, and the
            // request is signed with the new private key.
            newKeys = generateKeyPair(newKeyAlgorithm,newKeySize);
            request = new PKCS10CertificationRequest(
                                                     "SHA1withRSA",
                                                     subject,
                                                     newKeys.getPublic(),
                                                     p9Atts,
                                                     newKeys.getPrivate());
        } catch (NoSuchProviderException nspe) {
            System.err.println(nspe.toString());
            throw new SignatureException("Exception in signing cert request: "+nspe.toString());
        } catch (NoSuchAlgorithmException nsae) {
            System.err.println("Key algorithm unsupported: "+newKeyAlgorithm+". "+nsae.toString());
            System.err.flush();
            throw nsae;
        } catch (SignatureException se) {
            System.err.println("Exception in signing cert request: "+newKeyAlgorithm+". "+se.toString());
            System.err.flush();
            throw se;
        } catch (InvalidKeyException ike) {
            System.err.println("No public key found in new keypair. "+ike.toString());
            System.err.flush();
            throw ike;
        }
        
        // self-signed placeholder so the new key can be stored with a chain
        X509Certificate dummyCert = null;
        try {
        // Self-signed: issuer and subject are the same name, and the certificate is signed with
        // the new private key.
        dummyCert = generateCertificate(subject, 
                                        newKeys.getPrivate(), 
                                        subject, 
                                        newKeys.getPublic(), 
                                        exts,
                                        notBefore,
                                        notAfter,
                                        "SHA1withRSA");
        }catch (Exception temp) {
            throw new CertificateException("Failure in generateCertificate: "+temp.toString());
        }
        X509Certificate[] chain = {dummyCert};
        try {
            // The key is stored before the request is returned, under the alias and password that
            // installNewCert must later be given.
            keyStore.setKeyEntry(newKeyAlias, newKeys.getPrivate(), newKeyPassword.toCharArray(), chain);
            modified = true;
        } catch (KeyStoreException kse) {
            throw new KeyStoreException("Keystore exception setting key entry."+kse.toString());
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The output is the base64 text of the DER request, with no header or footer lines
            // added.
            byte[] b64encoded = Base64.encode(request.getEncoded());
            baos.write(b64encoded); 
        } catch (IOException ioe) {
            throw new IOException("IO Exception writing base64 encoded request. "+ioe.toString());
        }
        return baos;
    }

    private static ASN1Set getP9Atts(String email)
    {
        if (email == null)
            return new DERSet();
        // The email is wrapped as an IA5String in a one-value set inside a single emailAddress
        // attribute.
        DERIA5String s = new DERIA5String(email);
        DERSet set = new DERSet(s);
        Attribute att = new Attribute(
                                      PKCSObjectIdentifiers.pkcs_9_at_emailAddress,
                                      set);

        return new DERSet(att);
    }

    private static KeyPair generateKeyPair(String algorithm, int size)
    throws NoSuchAlgorithmException
    {

        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        // The meaning of size depends on the algorithm, for example the modulus bit length for
        // RSA.
        generator.initialize(size);
        return generator.generateKeyPair();
    }
    
    private static X509Certificate generateCertificate(X509Name issuer,
                                                       PrivateKey privKey,
                                                       X509Name subject,
                                                       PublicKey pubKey,
                                                       X509ExtensionWrapper[] exts,
                                                       GregorianCalendar notBefore,
                                                       GregorianCalendar notAfter,
                                                       String algorithm)
    throws NoSuchAlgorithmException, CertificateException, NoSuchProviderException, SignatureException, InvalidKeyException
    {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setIssuerDN(issuer);
        // A random non-negative 20-bit serial, from 0 to 1048575; serials are not checked for
        // uniqueness.
        gen.setSerialNumber(new BigInteger(20, new Random()));
        gen.setSubjectDN(subject);
        gen.setPublicKey(pubKey);
        gen.setNotBefore(notBefore.getTime());
        gen.setNotAfter(notAfter.getTime());
        
        if (exts != null) {
            // Each wrapper supplies its own OID, criticality and value, and they are added in
            // array order.
            for (int i = 0; i != exts.length; i++) {
                gen.addExtension(exts[i].getOid(), exts[i].isCritical(), exts[i].getValue());
            }
        }   
        gen.setSignatureAlgorithm(algorithm);
        // Signing goes through a provider named by a fixed string, so NoSuchProviderException
        // follows if it is not installed.
        return gen.generateX509Certificate(privKey, "SunRsaSign");
    }

    
    /**
     * Reads the whole stream and parses certificates one after another. Each one replaces the
     * chain of newKeyAlias with a one-certificate chain, so with several certificates the last one
     * remains. Empty input changes nothing.
     */
    public void installNewCert(InputStream input,
                               String newKeyAlias,
                               String newKeyPassword)  
        throws IOException, CertificateException, KeyStoreException,
               NoSuchAlgorithmException,  NotPrivateKeyException,
               UnrecoverableKeyException, NoSuchProviderException
    {
        DataInputStream dis = new DataInputStream(input);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (Exception nspe) {   
            throw new NoSuchProviderException("ERROR: installNewCert failed."
                                              +nspe.getMessage());
        }

        byte[] bytes = dis.readAllBytes();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        // ByteArrayInputStream.available counts the bytes not yet read, so the loop stops once
        // every certificate is consumed. Leftover bytes that do not parse raise
        // CertificateException.
        while (bais.available() > 0) {
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);
            PrivateKey newKey;
            try {
                // The key is read again with the same password, so the alias must already be a
                // private-key entry, such as one made by generateCertReq.
                newKey = (PrivateKey) getKey(newKeyAlias,newKeyPassword.toCharArray());
                if (newKey == null) 
                    throw new NotPrivateKeyException("Selected entry not a key: "+newKeyAlias);
            } catch (ClassCastException ce) {
                throw new NotPrivateKeyException("Selected entry not a private key: "+newKeyAlias);
            }
        
            X509Certificate[] chain = {cert};
            try {
                keyStore.setKeyEntry(newKeyAlias, newKey, newKeyPassword.toCharArray(), chain);
                modified = true;
            } catch (KeyStoreException kse) {
                throw new KeyStoreException("Keystore exception setting key entry."+kse.toString());
            }
        }
    }
    

    /**
     * Opens the archive with the password and takes only the first alias it enumerates. That
     * alias's key and chain are stored here under the given alias, with the same password
     * protecting the entry. An archive with no entries makes nextElement throw
     * NoSuchElementException.
     */
    public void importPKCS12(InputStream input, 
                             String alias, 
                             char[] password, 
                             String fileType) 
        throws IOException, MessageSecurityException, KeyStoreException, 
               NoSuchAlgorithmException, NoCertChainException
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try {
            ks.load(input,password);
        } catch (CertificateException ce) {
            throw new MessageSecurityException("Error parsing PKCS#12 file: "+ce.toString());
        } catch (NoSuchAlgorithmException nsae) {
            throw new MessageSecurityException("Error parsing PKCS#12 file: "+nsae.toString());
        }
        // only the first entry of the file is imported
        Enumeration en = ks.aliases();
        String alias0 = (String) en.nextElement();
        Key key;
        try {
            key = ks.getKey(alias0, password);
        } catch (UnrecoverableKeyException uke) {
            throw new MessageSecurityException(uke.toString());
        }
        Certificate[] chain = ks.getCertificateChain(alias0);
        X509Certificate[] certs = null;
        if (chain != null) {
            certs = new X509Certificate[chain.length];
            // System.arraycopy checks each element's type, so a certificate that is not X.509
            // raises ArrayStoreException.
            System.arraycopy(chain, 0, certs, 0, chain.length);
        }
        if (en.hasMoreElements()) {}
        // setKeyEntry also marks this engine modified.
        setKeyEntry(alias,key,certs,password);
    }

    /**
     * Writes a new single-entry PKCS12 archive holding the alias's private key and its stored
     * chain, protected by one password for both entry and archive. A wrong password raises
     * UnrecoverableKeyException from getKey.
     */
    public void exportPKCS12(OutputStream output, 
                             String alias, 
                             char[] password)
    throws NoSuchAlgorithmException, UnrecoverableKeyException,
    NotPrivateKeyException, IOException, MessageSecurityException
    {
        PrivateKey key;
        try {
            key = (PrivateKey) getKey(alias, password);
            if (key == null) 
                throw new NotPrivateKeyException("Given alias does not identify a key: "+alias);            
        } catch (ClassCastException ce) {
            throw new NotPrivateKeyException("Given alias does not identify a private key: "+alias);
        }    
        X509Certificate[] certs = getCertificateChain(alias);
        // A missing or empty chain is refused before anything is written to output.
        if ((certs != null) && (certs.length != 0)) {
            //build keystore here and write it out
            try {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(null,null);
                ks.setKeyEntry(alias, key, password, certs);
                ks.store(output, password);
            } catch (KeyStoreException kse) {
                throw new MessageSecurityException("Error parsing PKCS#12 file: "+kse.toString());
            } catch (CertificateException ce) {
                throw new MessageSecurityException("Error parsing PKCS#12 file: "+ce.toString());
            } catch (NoSuchAlgorithmException nsae) {
                throw new MessageSecurityException("Error parsing PKCS#12 file: "+nsae.toString());
            }
            // The stream is closed only after a successful write; on the failures above it stays
            // open.
            output.close();
        }
        else throw new NotPrivateKeyException("Given entry has no certificate chain: "+alias);
    }

    /**
     * Every certificate in the stream is stored under its own subject DN string, so certificates
     * with the same subject overwrite one another. Each one marks the engine modified.
     */
    public void addCertificate(InputStream input) 
        throws IOException, CertificateException, KeyStoreException
    {
        DataInputStream dis = new DataInputStream(input);
        CertificateFactory cf = null;
        cf = CertificateFactory.getInstance("X.509");
        byte[] bytes = dis.readAllBytes();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        while (bais.available() > 0) {
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);
            // subject DN is used as the alias
            String alias = cert.getSubjectDN().getName();
            setCertificateEntry(alias, cert);
        }
    }

    /**
     * All certificates in the stream are written under one alias, each overwriting the previous
     * one, so only the last remains.
     */
    public void addCertificate(InputStream input, String alias) 
        throws IOException, CertificateException, KeyStoreException
    {
        DataInputStream dis = new DataInputStream(input);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        byte[] bytes = dis.readAllBytes();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        while (bais.available() > 0) {
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);
            setCertificateEntry(alias, cert);
        } 
    }


    /* INSTANCE VARS */
    private Config conf = null;
    /**
     * These hold the raw property strings, which verifyCertificate converts to booleans on every
     * call.
     */
    private String dateChecking;
    private String chainChecking;
    private String strictChainChecking;
    private String useCrlsChecking;
    private KeyStore keyStore = null;
    private KeyStore trustedKeyStore = null;
    /**
     * Paired by index with currentKeys; changes go through setCurrentKey(s) and
     * unsetCurrentKey(s), which update both vectors together.
     */
    private Vector currentKeysAliases; 
    private Vector currentKeys;
    /**
     * Aliases of certificate or key entries returned as recipients and known signers.
     */
    private Vector currentCertsAliases;
    /**
     * Set by every write to the store and by load over a non-empty store; cleared only by a
     * successful store().
     */
    private boolean modified = false;
 
    /**
     * Prints to standard output, ending the line only when newline is true.
     */
    private static void trace(String msg, boolean newline)
    {
        if (newline)
            System.out.println(msg);
        else
            System.out.print(msg);
    }
}
