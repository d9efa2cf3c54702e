/*
 * Builds a fresh test installation, points the AUSkey system properties at its store and loads
 * eci.properties. It then opens the trust keystore and the AUSkey credential through CryptUtil, as
 * the client would. The checks cover the settings read, the trusted certificates, the single key
 * alias and the refusal of a wrong password.
 */
package au.gov.jalritia.stats.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.selreto.auth.exceptions.IncorrectSourcePasswordException;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import stubs.setup.TestInstallation;

/**
 * The start job's settings and keys, read as the installed client reads them: eci.properties from
 * the application home, the keystore at cipher.keystore.path and the AUSkey store at the location
 * its system properties give.
 */
public class InstalledKeystoresTest {

    @Test
    public void installedClientOpensItsKeystoreAndAuskeyCredential() throws Exception {
        File runDir = new File("target/d2a-test-run").getCanonicalFile();
        // a new installation each run, as the other store tests make, not one left by an earlier build
        FileUtils.deleteDirectory(runDir);
        File auskeyStore = TestInstallation.auskeyStore(runDir);
        // These properties are set before CryptUtil is created, since the store's location comes
        // from them. The finally block clears them so later tests in the same JVM do not inherit
        // this run's store.
        System.setProperty(TestInstallation.AUSKEY_STORE_PROPERTY, auskeyStore.getPath());
        System.setProperty(TestInstallation.AUSKEY_PREFERENCES_PROPERTY,
                new File(auskeyStore.getParentFile(), "preferences.xml").getPath());
        try {
            File home = TestInstallation.prepare(runDir);
            StatsProperties props = StatsProperties.setPropertiesURL(new File(home, "eci.properties").getPath());
            assertEquals(home.getPath(), props.getProperty("application.home"));
            // entity.id is stored encrypted, so it is read through getEncryptedProperty and
            // compared with the plain ABN.
            assertEquals(TestInstallation.ABN, props.getEncryptedProperty("entity.id"));

            // Bouncy Castle is registered before CryptUtil opens the stores. addProvider leaves
            // the list unchanged when a provider of that name is already installed, so a repeat
            // registration adds no second copy.
            Security.addProvider(new BouncyCastleProvider());
            CryptUtil util = CryptUtil.getInstance(true);
            util.setAuskey(true);
            util.setABN(TestInstallation.ABN);
            // The trust keystore opens with the initial password CryptUtil reports, and the AUSkey
            // store opens with the user's password.
            char[] trustStorePassword = util.getCipherKeystoreInitialPassword().toCharArray();
            KeystoreInterface ks = util.getKeystore(trustStorePassword, TestInstallation.AUSKEY_PASSWORD.toCharArray());
            assertNotNull(ks.getTrustCertificate(props.getProperty("cipher.apra.server.alias")));
            assertEquals(2, util.getTrustedAnchors().size());

            List<String> aliases = new ArrayList<String>(util.aliases());
            assertEquals(1, aliases.size());
            assertNotNull(ks.getKey(aliases.get(0), TestInstallation.AUSKEY_PASSWORD.toCharArray()));
            // A wrong AUSkey password must raise IncorrectSourcePasswordException, and the alias
            // loaded before it stays available afterwards.
            try {
                util.getKeystore(trustStorePassword, "Wrong-Password1".toCharArray());
                fail("a wrong AUSkey password was accepted");
            } catch (IncorrectSourcePasswordException expected) {
                assertTrue(util.aliases().contains(aliases.get(0)));
            }
        } finally {
            System.clearProperty(TestInstallation.AUSKEY_STORE_PROPERTY);
            System.clearProperty(TestInstallation.AUSKEY_PREFERENCES_PROPERTY);
        }
    }
}
