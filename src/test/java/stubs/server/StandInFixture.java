package stubs.server;

import au.gov.jalritia.stats.ProgressListener;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.handler.DownloadFormsReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.RequestBlankFormsSenderHandler;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import stubs.setup.TestInstallation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * One stand-in server per test JVM on a free loopback port, and a client installation (TestInstallation)
 * in a temporary run folder whose settings point at it.
 */
public class StandInFixture {

    public static StandInServer server;
    public static File runDir;
    public static File home;
    public static KeyAndCertificates keys;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        runDir = Files.createTempDirectory("d2a-run").toFile().getCanonicalFile();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                FileUtils.deleteQuietly(runDir);
            }
        });
        server = StandInServer.start(0, runDir);

        Properties settings = new Properties();
        settings.setProperty("d2a.servletUrl", "http://localhost:" + server.getPort() + StandInServer.SERVLET);
        settings.setProperty("application.home", new File(runDir, "home").getPath());
        File override = new File(runDir, "test-eci.properties");
        OutputStream out = new FileOutputStream(override);
        settings.store(out, null);
        out.close();
        System.setProperty(StatsProperties.DEFAULT_ECI_PROPERTIES, override.getPath());

        home = TestInstallation.prepare(runDir);
        StatsProperties.setPropertiesURL(new File(home, "eci.properties").getPath());
        // an installed client has its home on the classpath
        StatsProperties.getInstance().setClassLoader(new URLClassLoader(new URL[] { home.toURI().toURL() }));
        CryptUtil cryptUtil = CryptUtilWrapper.getInstance();
        cryptUtil.setAuskey(false);
        keys = cryptUtil.getKeyAndCertificates(TestInstallation.KEYSTORE_PASSWORD, TestInstallation.KEY_ALIAS, TestInstallation.KEYSTORE_PASSWORD);
    }

    /** Tools > Request All New Blank Forms for the primary ABN; returns the progress texts. */
    public static List<String> requestBlankForms() throws Exception {
        final List<String> progress = new ArrayList<String>();
        EntityDetails entity = EntityDetails.getInstance();
        TransportFactory.getInstance().sendReceive(
                new URL(StatsProperties.get("d2a.servletUrl") + ServerParamOperation.OPERATION_GET_FORMS_AND_LIST.getOperationParam()),
                new RequestBlankFormsSenderHandler(entity.getPrimaryABN(), entity.getPrimaryABN(), entity.getSourceFlag(),
                        TestInstallation.EMAIL, false, "test"),
                new DownloadFormsReceiverHandler(keys, new ProgressListener() {
                    public void setDescription(String description) {
                        progress.add(description);
                    }

                    public void setPercentComplete(int percent) {
                    }
                }),
                OptionsModel.getInstance(), 3, 3, keys.key, keys.signingCerts, keys.recipientsCert, keys.verifiedSigners, true);
        return progress;
    }
}
