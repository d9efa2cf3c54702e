package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.UpgradeDownloader;
import au.gov.jalritia.stats.service.transport.TransportException;

import stubs.setup.TestInstallation;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;

public class UpgradeCheckTest {

    @Test
    public void upToDateUntilTheServerNamesANewerVersion() throws Exception {
        StandInFixture.start();
        assertFalse(new UpgradeDownloader(StatsProperties.getInstance()).hasLatestVersion(TestInstallation.ABN, "5", "3.1"));

        StandInFixture.server.getProperties().setLatestD2AMinorVersion("4");
        try {
            UpgradeDownloader downloader = new UpgradeDownloader(StatsProperties.getInstance());
            assertTrue(downloader.hasLatestVersion(TestInstallation.ABN, "5", "3.1"));
            assertEquals("4", downloader.getLatest_mi_version());
            File file = new File(StandInFixture.runDir, "D2A_Upgrade.zip");
            downloader.downloadDirectly(file);
            assertEquals(1, new ZipFile(file).size());
        } finally {
            StandInFixture.server.getProperties().setLatestD2AMinorVersion("3.1");
        }
    }

    @Test
    public void aNewerMajorVersionWithMoreDigitsIsAnUpgrade() throws Exception {
        StandInFixture.start();
        StandInFixture.server.getProperties().setLatestD2AMajorVersion("10");
        StandInFixture.server.getProperties().setLatestD2AMinorVersion("0");
        try {
            assertTrue(new UpgradeDownloader(StatsProperties.getInstance()).hasLatestVersion(TestInstallation.ABN, "5", "3.1"));
        } finally {
            StandInFixture.server.getProperties().setLatestD2AMajorVersion("5");
            StandInFixture.server.getProperties().setLatestD2AMinorVersion("3.1");
        }
    }

    @Test
    public void aMinimumMinorVersionAboveTheClientsForcesTheUpgrade() throws Exception {
        StandInFixture.start();
        StandInFixture.server.getProperties().setD2aMinorVersion("4");
        try {
            StandInFixture.requestBlankForms();
            fail("client 5.3.1 passed a minimum of 5.4");
        } catch (TransportException refused) {
            // the server answers with its forced upgrade message instead of the forms
        } finally {
            StandInFixture.server.getProperties().setD2aMinorVersion("3.1");
        }
        assertFalse(StandInFixture.requestBlankForms().isEmpty());
    }
}
