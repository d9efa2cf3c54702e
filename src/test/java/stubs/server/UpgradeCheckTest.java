package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.UpgradeDownloader;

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
}
