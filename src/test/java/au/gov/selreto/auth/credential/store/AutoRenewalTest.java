/*
 * Runs credential renewal end to end against an HttpServer on a free loopback port. Each test
 * installs a fresh store whose credential was issued for only 30 days, so it is already due for
 * renewal, and points the library at it through system properties. One test follows the client's
 * signing path, where renewal runs in the background and is seen only when the store file changes.
 * The others renew a copy of the store in synchronous mode, so success or a RenewalException
 * reaches the caller: a known credential, one the service's CA does not know, a proxy that first
 * asks for authentication, and a service that never answers.
 */
package au.gov.selreto.auth.credential.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.selreto.auth.credential.xsd.keystoreconfig.AbrRequester;
import au.gov.selreto.auth.cryptoOps.SigningOperations;
import au.gov.selreto.auth.exceptions.RenewalException;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.RenewalHandler;
import stubs.setup.TestInstallation;
import stubs.setup.TestPki;

/**
 * A credential within expireTimeMonths of expiry is renewed against the stand-in renewal service,
 * served here on a free loopback port: when the client signs with it, and with an error answer for a
 * credential the service does not know.
 */
public class AutoRenewalTest {

    /**
     * One value serves as both the store password and the key password in every call below.
     */
    private static final String PASSWORD = TestInstallation.AUSKEY_PASSWORD;

    private File runDir;
    private File storeFile;
    private TestPki pki;
    private HttpServer server;

    @Before
    public void install() throws Exception {
        // The canonical path makes the store and preference locations absolute, so the library
        // resolves them the same way from any working directory.
        runDir = new File("target/auskey-renewal-test").getCanonicalFile();
        FileUtils.deleteDirectory(runDir);
        // The short validity applies only while the installation is written; clearing it in
        // finally keeps it from reaching later tests even when prepare fails.
        System.setProperty("d2a.auskey.validDays", "30");
        try {
            TestInstallation.prepare(runDir);
        } finally {
            System.clearProperty("d2a.auskey.validDays");
        }
        storeFile = TestInstallation.auskeyStore(runDir);
        System.setProperty(TestInstallation.AUSKEY_STORE_PROPERTY, storeFile.getPath());
        System.setProperty(TestInstallation.AUSKEY_PREFERENCES_PROPERTY, new File(storeFile.getParentFile(), "preferences.xml").getPath());

        pki = TestPki.open(new File(runDir, "pki"));
        // Port 0 lets the system choose a free port; endpoint reads the chosen port back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/auskey/renew", new RenewalHandler(pki));
        // A service with another CA, to which the test credential is unknown.
        server.createContext("/other/renew", new RenewalHandler(TestPki.open(new File(runDir, "other-pki"))));
        server.start();
    }

    @After
    public void stop() {
        // Stopping with no delay frees the port at once; clearing the properties keeps the next
        // test from loading this test's store.
        server.stop(0);
        System.clearProperty(TestInstallation.AUSKEY_STORE_PROPERTY);
        System.clearProperty(TestInstallation.AUSKEY_PREFERENCES_PROPERTY);
    }

    @Test
    public void credentialIsRenewedWhenTheClientSignsWithIt() throws Exception {
        ABRKeyStore store = ABRKeyStore.getInstance();
        // Saving the config writes the new endpoint to preferences.xml, which the background
        // renewal reads.
        store.getConfig().getCurrent().getAbrRequester().setSendEndpoint(endpoint("/auskey/renew"));
        store.getConfig().save();
        // The stored text before renewal is the baseline the wait below compares against.
        String storedBefore = FileUtils.readFileToString(storeFile, "UTF-8");

        // The client's path: load the AUSkey store, choose the ABN's credential, take its key to sign.
        StatsProperties.setPropertiesURL(new File(runDir, "home/eci.properties").getPath());
        CryptUtil util = CryptUtil.getInstance(true);
        util.setAuskey(true);
        util.setABN(TestInstallation.ABN);
        // Loads the store through CryptUtil with the cipher keystore's initial password and the
        // store password; the first alias is the ABN's one credential.
        util.getKeystore(util.getCipherKeystoreInitialPassword().toCharArray(), PASSWORD.toCharArray());
        String alias = new ArrayList<String>(util.aliases()).get(0);
        X509Certificate old = store.getX509Certificate(alias);
        assertTrue(store.isReadyForRenewal(alias));
        KeyAndCertificates keys = util.getKeyAndCertificates(PASSWORD, alias, PASSWORD);
        // Asking for the key starts the renewal in the background and does not wait for it, so the
        // old certificate comes back here.
        assertEquals("the client signs on with the current credential meanwhile", old, keys.signingCerts[0]);

        // The renewal runs in the background and writes the store when the service has answered.
        long end = System.currentTimeMillis() + 60000;
        // Polls every 100 ms for up to 60 seconds until the file differs from the baseline; if it
        // never changes, the loop ends and the serial check below fails.
        while (FileUtils.readFileToString(storeFile, "UTF-8").equals(storedBefore) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // The store object still holds what it loaded before; reload reads the renewed credential
        // from the file.
        store.reload();
        ABRCredential renewed = store.getCredential(alias);
        assertNotEquals(old.getSerialNumber(), renewed.getSerialNumber());
        assertTrue(renewed.getNotAfter().after(old.getNotAfter()));
        assertEquals(old.getSubjectX500Principal(), renewed.getSubjectX500Principal());
        renewed.verify(pki.getCaCertificate().getPublicKey());
        assertEquals(TestInstallation.ENTITY_NAME, renewed.getOrganisationLegalName());
        assertFalse(store.isReadyForRenewal(alias));
        // A non-null key for the old certificate shows renewal added a credential and kept the old
        // key next to it.
        assertTrue("the previous key is kept", store.getPrivateKey(old, PASSWORD.toCharArray()) != null);

        // The client goes on with the renewed credential: its key signs, its certificate verifies.
        keys = util.getKeyAndCertificates(PASSWORD, alias, PASSWORD);
        assertEquals(renewed.getX509Certificate(), keys.signingCerts[0]);
        // The renewed certificate and key must produce a CMS signature that the BC provider
        // verifies against that certificate.
        CMSSignedData signed = new CMSSignedData(SigningOperations.signForAutoRenewal("data".getBytes("UTF-8"), false, renewed, keys.key).getEncoded());
        assertTrue(((SignerInformation) signed.getSignerInfos().getSigners().iterator().next()).verify(keys.signingCerts[0], "BC"));
    }

    @Test
    public void errorAnswerReachesTheRenewalErrorPath() throws Exception {
        File copy = new File(runDir, "copy");
        ABRKeyStore store = ABRKeyStore.getInstance(copyOfTheStore(copy, "/other/renew"));
        // getInstance with a config uses the store next to the copied preferences, not the
        // installed store the system properties name.
        assertEquals(new File(copy, "keystore.xml").getPath(), store.getConfig().getFullyQualifiedKeyStoreName());
        String alias = store.getAllCredentials().get(0).getAlias();
        String stored = FileUtils.readFileToString(new File(copy, "keystore.xml"), "UTF-8");

        try {
            store.renew(alias, PASSWORD.toCharArray());
            fail("a credential unknown to the renewal service was renewed");
        } catch (RenewalException expected) {
            List<String> messages = new ArrayList<String>();
            // The expected message may be on any exception in the cause chain, so every level's
            // message is collected.
            for (Throwable t = expected; t != null; t = t.getCause()) {
                messages.add(t.getMessage());
            }
            assertTrue(messages.toString(), messages.toString().contains("the renewed credential was not created"));
        }
        // A failed renewal must leave the copied store file byte for byte as it was.
        assertEquals(stored, FileUtils.readFileToString(new File(copy, "keystore.xml"), "UTF-8"));
    }

    @Test
    public void renewalIsSentAgainWithProxyAuthenticationWhenTheProxyAsksForIt() throws Exception {
        // A proxy that asks for authentication and passes an authenticated request to the renewal service.
        RenewalHandler renewal = new RenewalHandler(pki);
        // The proxy settings below point at this same server, so the request arrives at this
        // context; without a Proxy-Authorization header it answers 407 with a Basic challenge and
        // no body (length -1).
        server.createContext("/proxied/renew", exchange -> {
            if (exchange.getRequestHeaders().getFirst("Proxy-Authorization") == null) {
                exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_PROXY_AUTH, -1);
                exchange.close();
            } else {
                renewal.handle(exchange);
            }
        });
        ABRConfig config = copyOfTheStore(new File(runDir, "proxied"), "/proxied/renew");
        AbrRequester requester = config.getCurrent().getAbrRequester();
        requester.setProxyEnabled(true);
        requester.setProxyHost(InetAddress.getLoopbackAddress().getHostAddress());
        // Proxy host and port are the server's own loopback address and port, so proxy and renewal
        // service are one process.
        requester.setProxyPort(server.getAddress().getPort());
        requester.setProxyAuthenticationUserName("proxy-user");
        requester.setProxyAuthenticationPassword("proxy-password");
        ABRKeyStore store = ABRKeyStore.getInstance(config);
        String alias = store.getAllCredentials().get(0).getAlias();
        X509Certificate old = store.getX509Certificate(alias);

        // renew returns true only after the client has retried with the proxy credentials and the
        // renewal service has answered.
        assertTrue(store.renew(alias, PASSWORD.toCharArray()));
        // Saving writes the renewed credential to the copy; the serial read back from the store
        // must differ from the old one.
        store.save();
        assertNotEquals(old.getSerialNumber(), store.getCredential(alias).getSerialNumber());
    }

    /**
     * The JUnit timeout stops the test if the client's own timeout never fires and renew blocks
     * forever.
     */
    @Test(timeout = 60000)
    public void renewalThatGetsNoAnswerInTimeFails() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // The handler blocks on the latch, so no answer is sent until the test releases it.
        server.createContext("/silent/renew", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        ABRConfig config = copyOfTheStore(new File(runDir, "silent"), "/silent/renew");
        // A one-second timeout makes the client give up long before the test's 60-second limit.
        config.getCurrent().getAbrRequester().setTimeoutSeconds(1);
        ABRKeyStore store = ABRKeyStore.getInstance(config);
        try {
            store.renew(store.getAllCredentials().get(0).getAlias(), PASSWORD.toCharArray());
            fail("a renewal that got no answer succeeded");
        } catch (RenewalException expected) {
            Throwable cause = expected;
            // Walks the cause chain until it finds a TimeoutException; reaching null means the
            // failure had another cause.
            while (cause != null && !(cause instanceof TimeoutException)) {
                cause = cause.getCause();
            }
            assertTrue("the wait for the answer timed out", cause != null);
        } finally {
            // Releasing the latch in finally lets the blocked handler close its exchange, so
            // server.stop in the teardown is not held up.
            answer.countDown();
        }
    }

    /**
     * A copy of the installed store in the folder, renewing against the path in synchronous mode,
     * so that the outcome reaches the caller of renew.
     */
    private ABRConfig copyOfTheStore(File copy, String path) throws Exception {
        // Both files go into the same folder, so the copied config finds keystore.xml beside its
        // preferences.xml.
        FileUtils.copyFileToDirectory(storeFile, copy);
        FileUtils.copyFileToDirectory(new File(storeFile.getParentFile(), "preferences.xml"), copy);
        ABRConfig config = new ABRConfig(new File(copy, "preferences.xml"));
        config.getCurrent().getAbrRequester().setSendEndpoint(endpoint(path));
        // The endpoint and mode are set only on the returned object and are not saved to the
        // copied preferences.
        config.setInitRenewalMode(ABRConfig.RenewalMode.SYNCHRONOUS);
        return config;
    }

    private String endpoint(String path) {
        // Uses the port the server bound at setup; path must begin with a slash and match a
        // context created on this server.
        return "http://localhost:" + server.getAddress().getPort() + path;
    }
}
