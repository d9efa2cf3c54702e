/* Stand-in for the regulator's installer media and the AUSkey issuing service: lays out an installed
 * client for a test entity under a run folder, as the installer (D2AAPRAInstaller) and an AUSkey
 * registration leave it. <runDir>/home is the application home, <runDir>/user/AUSkey the AUSkey
 * credential store (keystore.xml, preferences.xml), which the client finds through the system
 * properties AUSKEY_STORE_PROPERTY and AUSKEY_PREFERENCES_PROPERTY, never in the user's own ~/AUSkey. */
package stubs.setup;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.installer.util.TextFileConfig;
import au.gov.jalritia.stats.util.crypt.SymmetricCrypt;
import au.gov.selreto.auth.credential.store.ABRCertificateChain;
import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.credential.store.ABRCredentialFactory;
import au.gov.selreto.auth.credential.store.ABRKeyStore;
import au.gov.selreto.auth.credential.store.CredentialType;
import au.gov.selreto.auth.utilities.ABRKeyStoreUtilities;

import java.io.File;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.util.encoders.Hex;

public class TestInstallation {

    /** ABN of the installing (primary) entity; passes the ABN check digits. */
    public static final String ABN = "98765432122";
    /** ABN of a child entity of ABN, listed in the entity list the stand-in server delivers. */
    public static final String CHILD_ABN = "12345678012";
    public static final String EMAIL = "d2a.test@example.com";
    /** The test user's password for the test AUSkey credential that prepare creates. */
    public static final String AUSKEY_PASSWORD = "Test-Auskey1";
    /** Alias of the ABN's key in the keystore at cipher.keystore.path (keystore mode, not AUSkey). */
    public static final String KEY_ALIAS = "d2atestkey";
    public static final String ENTITY_NAME = "D2A Test Entity";

    /** Where the test credential's renewal requests go (the stand-in server). */
    public static final String RENEWAL_URL = "http://localhost:8765/auskey/renew";

    /** With AUSKEY_PREFERENCES_PROPERTY, places the AUSkey store (ABRKeyStoreFactory.isRunningOnMobile). */
    public static final String AUSKEY_STORE_PROPERTY = "au.gov.selreto.auth.preferences.keyStoreLocation";
    public static final String AUSKEY_PREFERENCES_PROPERTY = "au.gov.selreto.auth.preferences.preferencesLocation";

    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * cipher.keystore.initial.password, the keystore's and its key's password. The same as the AUSkey
     * password, because the batch import opens both with its one -storepass, and of the length
     * the keystore password dialog asks for.
     */
    public static final String KEYSTORE_PASSWORD = AUSKEY_PASSWORD;

    /**
     * Lays out runDir/home and runDir/user as an installed client for ABN. Settings are rewritten on
     * every call; the keystore, alias map, options and AUSkey store are made only when missing, so
     * a later call keeps what the client changed. Returns the application home.
     */
    public static File prepare(File runDir) throws Exception {
        runDir = runDir.getCanonicalFile();
        TestPki pki = TestPki.open(new File(runDir, "pki"));
        File home = new File(runDir, "home");
        new File(home, "lib/download").mkdirs();

        File settings = new File(home, "eci.properties");
        copyResource("eci.properties", settings);
        TextFileConfig config = new TextFileConfig(settings.getPath());
        config.setProperty("application.home", home.getPath());
        config.setProperty("entity.id", SymmetricCrypt.encrypt(ABN));
        config.setProperty("cipher.keystore.initial.password", KEYSTORE_PASSWORD);
        config.setProperty("submit.email.from", EMAIL);
        // The AltovaXML stand-in: the jar the build makes in target (beside target/test-classes, where
        // this class is) and the command in stubs/altovaxml.
        File target = new File(TestInstallation.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        File[] altovaJars = target.listFiles((dir, name) -> name.endsWith("-altovaxml.jar"));
        if (altovaJars != null && altovaJars.length > 0) {
            config.setProperty("xbrl.altovaxml.jar.file", altovaJars[0].getPath());
        }
        config.setProperty("xbrl.altovaxml.exe.file", new File(target.getParentFile(), "stubs/altovaxml/AltovaXML").getPath());
        config.save();

        File options = new File(home, config.getProperty("options.properties.path"));
        if (!options.exists()) {
            copyResource(config.getProperty("options.properties.path"), options);
        }

        // the sorting stylesheets of the download chooser, read from the application home
        for (String sorter : new String[] {"ReturnPeriodForm.xslt", "PackageReturnPeriodForm.xslt",
                "ReturnPeriodRevisionForm.xslt", "PackageReturnPeriodRevisionForm.xslt"}) {
            copyResource(sorter, new File(home, sorter));
        }

        File keystore = new File(home, config.getProperty("cipher.keystore.path"));
        if (!keystore.exists()) {
            writeKeystore(pki, keystore, settings);
        }

        File auskeyStore = auskeyStore(runDir);
        if (!auskeyStore.exists()) {
            // d2a.auskey.validDays: how long the new credential is valid; within 14 months it is
            // renewed when first used.
            writeAuskeyStore(pki, auskeyStore, Integer.getInteger("d2a.auskey.validDays", 730));
        }
        return home;
    }

    /** The AUSkey store (keystore.xml) under runDir; preferences.xml is beside it. */
    public static File auskeyStore(File runDir) throws Exception {
        return new File(runDir.getCanonicalFile(), "user/AUSkey/keystore.xml");
    }

    /**
     * The keystore the installer copies to cipher.keystore.path: the test CA and the server's
     * certificate as trusted entries, and, as an upgraded install holds, a key for ABN with its
     * alias map entry.
     */
    private static void writeKeystore(TestPki pki, File keystore, File settings) throws Exception {
        KeyStore ks = TestPki.newKeyStore();
        ks.setCertificateEntry("ca", pki.getCaCertificate());
        ks.setCertificateEntry("server", pki.getServerCertificate());
        KeyPair key = TestPki.newKeyPair();
        Date now = new Date();
        X509Certificate cert = pki.issue(key.getPublic(), "EMAILADDRESS=" + EMAIL + ", CN=" + ABN,
                new Date(now.getTime() - DAY), new Date(now.getTime() + 730 * DAY));
        ks.setKeyEntry(KEY_ALIAS, key.getPrivate(), KEYSTORE_PASSWORD.toCharArray(),
                new Certificate[] { cert, pki.getCaCertificate() });
        TestPki.store(ks, keystore, KEYSTORE_PASSWORD);

        // CryptUtil writes the alias map under application.home of the settings it was loaded with.
        StatsProperties.setPropertiesURL(settings.getPath());
        if (!settings.getParent().equals(StatsProperties.get("application.home"))) {
            throw new IllegalStateException("StatsProperties were loaded before from another application home: "
                    + StatsProperties.get("application.home"));
        }
        CryptUtil util = CryptUtil.getInstance(false);
        util.addToAliasMap(KEY_ALIAS, EMAIL, ABN, ABN);
        util.saveAliasMap();
    }

    /**
     * One AUSkey device credential for ABN, issued by the test CA and protected with
     * AUSKEY_PASSWORD, written through the credential store's own classes.
     */
    private static void writeAuskeyStore(TestPki pki, File file, int validDays) throws Exception {
        KeyPair key = TestPki.newKeyPair();
        Date now = new Date();
        X509Certificate cert = pki.issue(key.getPublic(), "CN=D2A test device, O=" + ENTITY_NAME + ", C=AU",
                new Date(now.getTime() - DAY), new Date(now.getTime() + validDays * DAY));
        // Only the end certificate: the P7C encoding sorts its certificates, so a chain could come
        // back with the CA first. Receivers hold the test CA as their trust anchor.
        ABRCertificateChain chain = new ABRCertificateChain(
                new ABRKeyStoreUtilities().convertToP7CSignedData(new X509Certificate[] { cert }));
        String fingerprint = new String(Hex.encode(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())));
        char[] password = AUSKEY_PASSWORD.toCharArray();
        ABRCredential credential = new ABRCredentialFactory().create(new ABRCredentialFactory.Configuration(
                CredentialType.DeviceCredential, "D2A test device", "", ABN, chain, ENTITY_NAME,
                key.getPrivate(), password, now, fingerprint));

        // The in-memory store takes the default settings, which the library reads from
        // user.home/AUSkey; they are taken from beside the new store instead, never from ~/AUSkey.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", file.getParentFile().getParent());
        ABRKeyStore source;
        try {
            source = ABRKeyStore.createInstance(credential);
        } finally {
            System.setProperty("user.home", userHome);
        }
        ABRKeyStore store = ABRKeyStore.createInstance(file);
        source.copyCredential(credential.getAlias(), password, store, password, true);
        store.save();
        // Renewal requests go to the stand-in server, never to the real issuing service.
        store.getConfig().getCurrent().getAbrRequester().setSendEndpoint(RENEWAL_URL);
        store.getConfig().save();
    }

    /** Copies a classpath resource to target. */
    static void copyResource(String name, File target) throws Exception {
        InputStream in = TestInstallation.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("No resource " + name + " on the classpath");
        }
        try {
            FileUtils.copyInputStreamToFile(in, target);
        } finally {
            in.close();
        }
    }
}
