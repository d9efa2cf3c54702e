/* Stand-in for the IAIK security provider, which is commercial and on no registry, with the one service
 * the D2A installer takes from it: the keystore type IAIKKeyStore, in which D2A kept its keys
 * (eci.keystore) before the PKCS12 keystore eci-new.p12. Here such a store is a JDK PKCS12 file: the
 * store password opens the file, each key has its own password. The stand-in installer host registers it.
 * main lays out such an old keystore in an installed folder, for trying the upgrade's key store panels:
 * arguments <run folder> <install folder> <store password> <key password>. */
package stubs.setup;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

import org.apache.commons.io.FileUtils;

public class IaikKeyStoreProvider extends Provider {

    public static final String TYPE = "IAIKKeyStore";

    public IaikKeyStoreProvider() {
        super("IAIK-stand-in", "1.0", "Stand-in for the keystore type " + TYPE);
        put("KeyStore." + TYPE, Spi.class.getName());
    }

    /** Registers the provider once. */
    public static void register() {
        if (Security.getProvider("IAIK-stand-in") == null) {
            Security.addProvider(new IaikKeyStoreProvider());
        }
    }

    /**
     * The keystore an installation before eci-new.p12 left in installDir: the test ABN's key of the run
     * folder's application home (TestInstallation) under keyPassword in eci.keystore, the store under
     * storePassword, and the home's alias map, which names that key.
     */
    public static void writeOldKeystore(File runDir, File installDir, String storePassword, String keyPassword) throws Exception {
        File home = TestInstallation.prepare(runDir);
        KeyStore keys = TestPki.load(new File(home, "eci-new.p12"), TestInstallation.KEYSTORE_PASSWORD);
        String alias = TestInstallation.KEY_ALIAS;
        register();
        KeyStore old = KeyStore.getInstance(TYPE);
        old.load(null, null);
        old.setKeyEntry(alias, keys.getKey(alias, TestInstallation.KEYSTORE_PASSWORD.toCharArray()),
                keyPassword.toCharArray(), keys.getCertificateChain(alias));
        installDir.mkdirs();
        TestPki.store(old, new File(installDir, "eci.keystore"), storePassword);
        FileUtils.copyFile(new File(home, "aliasMap.ser"), new File(installDir, "aliasMap.ser"));
    }

    public static void main(String[] args) throws Exception {
        writeOldKeystore(new File(args[0]), new File(args[1]), args[2], args[3]);
    }

    /** IAIKKeyStore: a JDK PKCS12 keystore. */
    public static class Spi extends KeyStoreSpi {

        private final KeyStore store;

        public Spi() throws Exception {
            store = KeyStore.getInstance("PKCS12", "SUN");
        }

        public void engineLoad(InputStream in, char[] password) throws java.io.IOException,
                java.security.NoSuchAlgorithmException, java.security.cert.CertificateException {
            store.load(in, password);
        }

        public void engineStore(OutputStream out, char[] password) throws java.io.IOException,
                java.security.NoSuchAlgorithmException, java.security.cert.CertificateException {
            try {
                store.store(out, password);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        public Key engineGetKey(String alias, char[] password) throws java.security.NoSuchAlgorithmException,
                java.security.UnrecoverableKeyException {
            try {
                return store.getKey(alias, password);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            store.setKeyEntry(alias, key, password, chain);
        }

        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            store.setKeyEntry(alias, key, chain);
        }

        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            store.setCertificateEntry(alias, cert);
        }

        public void engineDeleteEntry(String alias) throws KeyStoreException {
            store.deleteEntry(alias);
        }

        public Certificate[] engineGetCertificateChain(String alias) {
            return call(() -> store.getCertificateChain(alias));
        }

        public Certificate engineGetCertificate(String alias) {
            return call(() -> store.getCertificate(alias));
        }

        public Date engineGetCreationDate(String alias) {
            return call(() -> store.getCreationDate(alias));
        }

        public Enumeration<String> engineAliases() {
            return call(() -> store.aliases());
        }

        public boolean engineContainsAlias(String alias) {
            return call(() -> store.containsAlias(alias));
        }

        public int engineSize() {
            return call(() -> store.size());
        }

        public boolean engineIsKeyEntry(String alias) {
            return call(() -> store.isKeyEntry(alias));
        }

        public boolean engineIsCertificateEntry(String alias) {
            return call(() -> store.isCertificateEntry(alias));
        }

        public String engineGetCertificateAlias(Certificate cert) {
            return call(() -> store.getCertificateAlias(cert));
        }

        private interface StoreCall<T> {
            T call() throws KeyStoreException;
        }

        /** A call on the loaded store, which throws KeyStoreException only before it is loaded. */
        private static <T> T call(StoreCall<T> call) {
            try {
                return call.call();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
