/*
 * Exercises the credential store the test installation writes, loaded through ABRKeyStore,
 * ABRConfig and the ABR KeyStore provider at the locations the system properties give. Each test
 * gets a newly prepared installation. Saving is checked against the store's lock file: a fresh
 * stamp in the .lock file blocks a save until it is deleted, and a save that finds the file
 * changed by someone else while it waited must fail without overwriting it. Store and preference
 * files are validated against the XSDs on the classpath both before and after saving.
 */
package au.gov.selreto.auth.credential.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.gov.selreto.auth.credential.store.filters.ABNFilter;
import au.gov.selreto.auth.exceptions.IncorrectPasswordException;
import au.gov.selreto.auth.exceptions.KeyStoreWriteException;
import au.gov.selreto.auth.provider.ABRProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.setup.TestInstallation;

/**
 * The AUSkey store the test installation writes, through the library's own classes, at the location
 * its system properties give.
 */
public class CredentialStoreTest {

    /**
     * The store password, also used for each credential's private key.
     */
    private static final char[] PASSWORD = TestInstallation.AUSKEY_PASSWORD.toCharArray();

    private File storeFile;

    @Before
    public void install() throws Exception {
        File runDir = new File("target/auskey-store-test");
        FileUtils.deleteDirectory(runDir);
        TestInstallation.prepare(runDir);
        storeFile = TestInstallation.auskeyStore(runDir);
        System.setProperty(TestInstallation.AUSKEY_STORE_PROPERTY, storeFile.getPath());
        // Both properties must be set before ABRKeyStore.getInstance() is called, since that call
        // finds the files through them.
        System.setProperty(TestInstallation.AUSKEY_PREFERENCES_PROPERTY, preferences().getPath());
    }

    @After
    public void clearLocation() {
        System.clearProperty(TestInstallation.AUSKEY_STORE_PROPERTY);
        System.clearProperty(TestInstallation.AUSKEY_PREFERENCES_PROPERTY);
    }

    @Test
    public void loadsListsOpensAndSavesTheStore() throws Exception {
        validate(storeFile, "SBRCredentialStore.xsd");
        validate(preferences(), "KeyStoreConfig.xsd");
        ABRConfig config = new ABRConfig(preferences());
        assertEquals(TestInstallation.RENEWAL_URL, config.getCurrent().getAbrRequester().getSendEndpoint());
        // The installed preferences allow renewal in the last 14 months before a credential
        // expires.
        assertEquals(14, config.getCurrent().getExpireTimeMonths());

        ABRKeyStore store = ABRKeyStore.getInstance();
        // reload reads the file again, so the checks below see what is on disk rather than what an
        // earlier test left in this instance.
        store.reload();
        assertEquals(storeFile.getPath(), store.getConfig().getFullyQualifiedKeyStoreName());
        List<ABRCredential> credentials = store.getCredentials(new ABNFilter(TestInstallation.ABN), null);
        assertEquals(1, credentials.size());
        // Filtering by the child ABN finds nothing, so the filter matches on the ABN itself.
        assertTrue(store.getCredentials(new ABNFilter(TestInstallation.CHILD_ABN), null).isEmpty());
        ABRCredential credential = credentials.get(0);
        assertEquals(CredentialType.DeviceCredential, credential.getCredentialType());
        assertEquals(TestInstallation.ENTITY_NAME, credential.getOrganisationLegalName());
        assertEquals(credential, store.getValidDeviceCredentials().get(0));

        String alias = credential.getAlias();
        RSAPrivateKey key = (RSAPrivateKey) store.getPrivateKey(alias, PASSWORD);
        // Matching moduli show the decrypted private key belongs to the certificate's public key.
        assertEquals(((RSAPublicKey) credential.getPublicKey()).getModulus(), key.getModulus());
        try {
            store.getPrivateKey(alias, "Wrong-Password1".toCharArray());
            fail("a wrong password opened the key");
        } catch (IncorrectPasswordException expected) {
            // The failed attempt is counted; this is the first, so the count is 1.
            assertEquals(1, store.getIncorrectPasswordAttempts());
        }

        // While another process holds the store's lock (a fresh stamp in keystore.xml.lock), save waits.
        File lock = new File(storeFile.getPath() + ".lock");
        // Returns once the save is seen to block on the fresh lock; deleting the lock lets it go
        // on, and 10 seconds is ample for it to finish.
        Future<?> saving = saveWhileLocked(store, lock);
        assertTrue(lock.delete());
        saving.get(10, TimeUnit.SECONDS);
        File backup = new File(storeFile.getPath() + ".bak");
        // After a successful save the .bak copy holds exactly the bytes of the written store.
        assertArrayEquals(FileUtils.readFileToByteArray(storeFile), FileUtils.readFileToByteArray(backup));
        assertFalse("the store's lock is released", lock.exists());
        validate(storeFile, "SBRCredentialStore.xsd");
        store.reload();
        assertEquals(credential.getX509Certificate(), store.getX509Certificate(alias));
        assertEquals(key, store.getPrivateKey(alias, PASSWORD));
        // The preferences record the alias whose key was opened as the last used credential.
        assertEquals(alias, store.getConfig().getCurrent().getLastUsedCredential());
    }

    @Test
    public void saveKeepsAStoreAnotherProcessWroteWhileSaveWaitedForTheLock() throws Exception {
        ABRKeyStore store = ABRKeyStore.getInstance();
        store.reload();
        File lock = new File(storeFile.getPath() + ".lock");
        // The save is blocked; what follows plays the other process, which changes the file while
        // holding the lock.
        Future<?> saving = saveWhileLocked(store, lock);
        // The other process writes the store, then releases its lock.
        String written = FileUtils.readFileToString(storeFile, "UTF-8") + "<!-- written by another process -->\n";
        FileUtils.writeStringToFile(storeFile, written, "UTF-8");
        assertTrue(lock.delete());
        try {
            saving.get(10, TimeUnit.SECONDS);
            fail("the save overwrote what another process wrote");
        } catch (ExecutionException expected) {
            assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof KeyStoreWriteException);
        }
        // The other process's text survives unchanged, so the failed save wrote nothing.
        assertEquals(written, FileUtils.readFileToString(storeFile, "UTF-8"));
        assertFalse("the store's lock is released", lock.exists());
        // Reading what the other process wrote makes the store writable again.
        store.reload();
    }

    @Test
    public void keyStoreLoadFailsOnAStreamThatIsNotAStore() throws Exception {
        // The store is also reachable through the standard KeyStore API, under type "ABR" from
        // ABRProvider.
        KeyStore keyStore = KeyStore.getInstance("ABR", new ABRProvider());
        try {
            // Bytes that are not a credential store must fail with IOException, the failure
            // KeyStore.load declares.
            keyStore.load(new ByteArrayInputStream("not a credential store".getBytes("US-ASCII")), PASSWORD);
            fail("a stream that is not a credential store loaded");
        } catch (IOException expected) {
        }
    }

    @Test
    public void everyStoreExtensionIsWrittenBack() throws Exception {
        String stored = FileUtils.readFileToString(storeFile, "UTF-8");
        // Inserts two extension elements in a test namespace just before the closing tag of the
        // root element.
        FileUtils.writeStringToFile(storeFile, stored.replace("</credentialStore>",
                "<storeExtensions><first xmlns=\"urn:test:extension\"/><second xmlns=\"urn:test:extension\"/></storeExtensions></credentialStore>"), "UTF-8");
        ABRKeyStore store = ABRKeyStore.getInstance();
        store.reload();
        store.save();
        validate(storeFile, "SBRCredentialStore.xsd");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Namespace-aware parsing counts every element in the test namespace; 2 means save kept
        // both, not just the first.
        assertEquals(2, factory.newDocumentBuilder().parse(storeFile).getElementsByTagNameNS("urn:test:extension", "*").getLength());
    }

    private File preferences() {
        // preferences.xml lies in the same folder as the store file.
        return new File(storeFile.getParentFile(), "preferences.xml");
    }

    /** Starts a save while another process holds the store's lock (a fresh stamp in the lock file); the save waits. */
    private static Future<?> saveWhileLocked(ABRKeyStore store, File lock) throws Exception {
        // The stamp holds the current time, which makes the lock look freshly held so the save
        // waits instead of taking it.
        FileUtils.writeStringToFile(lock, new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss_Z").format(new Date()), "US-ASCII");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> saving = executor.submit(() -> {
            store.save();
            return null;
        });
        // shutdown stops the executor from taking new tasks while the save already submitted still
        // runs, so its thread ends when the save does.
        executor.shutdown();
        try {
            // Waiting 500 ms must time out: if the save finishes in that time, it ignored the
            // lock.
            saving.get(500, TimeUnit.MILLISECONDS);
            fail("the store was saved while another process held its lock");
        } catch (TimeoutException expected) {
        }
        // The caller deletes the lock and then reads this future to see how the save ended.
        return saving;
    }

    private static void validate(File file, String xsd) throws Exception {
        // Loads the XSD from the xsd package on the classpath; validate throws if the file does
        // not conform.
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(CredentialStoreTest.class.getClassLoader().getResource("au/gov/selreto/auth/credential/xsd/" + xsd))
                .newValidator().validate(new StreamSource(file));
    }
}
