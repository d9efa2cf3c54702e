/*
 * Runs installer custom code actions against a StandInInstaller host, which holds installer
 * variables and points at a media folder and an install folder. One test checks that the ABN is
 * read from an encrypted checksum file and that files.jar is unpacked under lib/download; another
 * checks that an unreadable files.jar stops the install with FatalInstallException. The
 * fresh-install test calls StatsInstallController twice, once before and once after writing the
 * files the installer lays down, with installer.cfg naming the pre- and post-install classes. The
 * upgrade test runs D2APreInstaller and then D2AAPRAUpgradeInstaller and checks that the old
 * settings survive. Static state in InstallerConfig and StatsInstallController is reset by
 * reflection.
 */
package au.gov.jalritia.stats.installer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.installer.util.InstallerConfig;
import au.gov.jalritia.stats.util.crypt.SymmetricCrypt;

import com.zerog.ia.api.pub.FatalInstallException;
import com.zerog.ia.api.pub.StandInInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerActionsTest {

    /**
     * The entity number that is encrypted into the checksum and into the settings; the tests
     * compare decrypted values against it.
     */
    private static final String ABN = "98765432122";
    private static final String EMAIL = "d2a.test@example.com";
    /**
     * Keys that the upgrade must carry from the old eci.properties into the new one; each is
     * written as "old " plus the key and expected back unchanged.
     */
    private static final String[] OLD_SETTINGS = { "application.home", "entity.id", "crypto.usage.level",
            "certificate.request.email.from", "certificate.request.email.to", "form.request.email.from",
            "form.request.email.to", "submit.email.from", "submit.email.to", "upgrade.downloader.from",
            "upgrade.downloader.to" };

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void getPpAbnReadsTheChecksumAndEciClientFormExtractsFilesJar() throws Exception {
        File media = temp.newFolder("media");
        File install = temp.newFolder("install");
        new File(install, "lib").mkdir();
        // The checksum holds the ABN encrypted with SymmetricCrypt, inside a media folder named
        // after the ABN.
        write(new File(media, ABN + "/checksum"), SymmetricCrypt.encrypt(ABN));
        // files.jar sits beside the checksum, in the media folder named after the ABN.
        ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(media, ABN + "/files.jar")));
        jar.putNextEntry(new ZipEntry("entityList.xml"));
        jar.write("<entityList/>".getBytes("UTF-8"));
        jar.putNextEntry(new ZipEntry(ABN + "/")); // the jar tool writes an entry for each folder
        jar.putNextEntry(new ZipEntry(ABN + "/formList.xml"));
        jar.write("<formList/>".getBytes("UTF-8"));
        jar.close();
        StandInInstaller host = new StandInInstaller(media, install);

        // The ABN action runs before the form action.
        new CustomCodeActionGetPpABN().install(host);
        new ECIClientForm().install(host);

        assertEquals(ABN, host.getValue("$CUSTOM_DIALOG_ABN$"));
        // Entries keep their paths, so the top-level entityList.xml and the ABN folder's
        // formList.xml both land under lib/download.
        assertEquals("<entityList/>", FileUtils.readFileToString(new File(install, "lib/download/entityList.xml"), "UTF-8"));
        assertEquals("<formList/>", FileUtils.readFileToString(new File(install, "lib/download/" + ABN + "/formList.xml"), "UTF-8"));
    }

    /**
     * A text file named files.jar is not a zip, so reading it fails and the action raises
     * FatalInstallException rather than continuing.
     */
    @Test(expected = FatalInstallException.class)
    public void eciClientFormStopsTheInstallOnAFilesJarItCannotRead() throws Exception {
        File media = temp.newFolder("media");
        write(new File(media, ABN + "/files.jar"), "not a jar");
        new ECIClientForm().install(new StandInInstaller(media, temp.newFolder("install")));
    }

    @Test
    public void preThenPostInstallWritesTheSettingsAndCopiesTheKeystore() throws Exception {
        File install = temp.newFolder("install");
        // The media folder is the temporary root, which also holds the installer.cfg written
        // below.
        StandInInstaller host = new StandInInstaller(temp.getRoot(), install);
        host.setVariable("$CUSTOM_DIALOG_ABN$", ABN);
        host.setVariable("$EMAIL_ADDRESS_VAR$", EMAIL);
        // installer.cfg maps the pre-install and post-install steps to their classes;
        // readInstallerCfg points InstallerConfig at this file and restarts the step count at 0.
        readInstallerCfg(write(temp.newFile("installer.cfg"),
                "D2A_PREINSTALL=au.gov.jalritia.stats.installer.D2APreInstaller",
                "D2A_POSTINSTALL=au.gov.jalritia.stats.installer.D2AAPRAInstaller"));

        // With INSTALL_STEP at 0, this first call runs the D2A_PREINSTALL class, and the second
        // call below runs D2A_POSTINSTALL.
        new StatsInstallController().install(host);
        // The files, as the installer lays them down between the two steps.
        write(new File(install, "eci.properties"), "# shipped settings", "application.home=.", "entity.id=",
                "crypto.usage.level=1", "submit.email.from=user@example.com", "d2a.servletUrl=http://old/");
        // iaVariables.properties maps settings to installer variables; crypto.usage.level ends as
        // the shipped 1, as asserted below.
        write(new File(install, "iaVariables.properties"), "application.home=$USER_INSTALL_DIR$",
                "submit.email.from=$EMAIL_ADDRESS_VAR$", "crypto.usage.level=$Selected_Security$");
        // The localhost environment file supplies the d2a.servletUrl that replaces the shipped
        // value.
        write(new File(install, "environment/localhost/environment.properties"),
                "jar.file=d2a-client-external-jar-with-dependencies.jar", "d2a.servletUrl=http://localhost:8765/d2a/ECIServlet");
        // The keystore here is expected to be copied to the install root as eci-new.p12.
        write(new File(install, "environment/localhost/eci-new.p12"), "keystore");
        // The class path names two jars; afterwards only the first remains, and the trailing
        // separator is kept.
        write(new File(install, "D2A.lax"), "lax.class.path=.;lib/d2a-client-external-jar-with-dependencies.jar;lib/d2a-client-external-jar-with-dependencies-obf.jar");
        // This second call is the post-install step, which applies the files written above.
        new StatsInstallController().install(host);

        Properties settings = load(new File(install, "eci.properties"));
        // entity.id is stored encrypted, so decrypting it must give back the ABN.
        assertEquals(ABN, SymmetricCrypt.decrypt(settings.getProperty("entity.id")));
        // application.home becomes the install folder's canonical path in place of the shipped
        // ".".
        assertEquals(install.getCanonicalPath(), settings.getProperty("application.home"));
        assertEquals(EMAIL, settings.getProperty("submit.email.from"));
        assertEquals("1", settings.getProperty("crypto.usage.level"));
        assertEquals("http://localhost:8765/d2a/ECIServlet", settings.getProperty("d2a.servletUrl"));
        assertEquals("keystore", FileUtils.readFileToString(new File(install, "eci-new.p12"), "UTF-8").trim());
        assertEquals(".;lib/d2a-client-external-jar-with-dependencies.jar;", load(new File(install, "D2A.lax")).getProperty("lax.class.path"));
        // The working files are removed once they have been applied: iaVariables.properties and
        // the whole environment folder.
        assertFalse(new File(install, "iaVariables.properties").exists());
        assertFalse(new File(install, "environment").exists());
    }

    @Test
    public void upgradeCarriesTheOldSettingsOver() throws Exception {
        File install = temp.newFolder("install");
        // The old settings hold the servlet URL plus every OLD_SETTINGS key set to "old " followed
        // by the key.
        StringBuilder old = new StringBuilder("d2a.servletUrl=http://localhost:8765/d2a/ECIServlet\n");
        for (String key : OLD_SETTINGS) {
            old.append(key).append("=old ").append(key).append('\n');
        }
        write(new File(install, "eci.properties"), old.toString());
        write(new File(install, "eciOptions.properties"), "option.proxy.host=proxy.example.com");
        StandInInstaller host = new StandInInstaller(temp.getRoot(), install);
        // The host must report $Upgrade$ as Yes before the upgrade path is exercised.
        assertEquals("Yes", host.getValue("$Upgrade$"));

        // The pre-installer keeps the old settings as eci_old.properties before the new files
        // overwrite eci.properties.
        new D2APreInstaller().install(host);
        assertTrue(new File(install, "eci_old.properties").exists());
        // The new files, as the installer lays them down.
        write(new File(install, "eci.properties"), "# shipped settings", "application.home=.", "entity.id=", "submit.email.to=");
        // The new options file has a blank proxy host, and the old file's value must win.
        write(new File(install, "eciOptions.properties"), "option.proxy.host=");
        // sbr.servletUrl is absent from the old settings, so it is expected to be added from the
        // environment file.
        write(new File(install, "environment/localhost/environment.properties"), "sbr.servletUrl=http://localhost:8765/sbr/");
        write(new File(install, "environment/localhost/eci-new.p12"), "keystore");
        write(new File(install, "D2A.lax"), "lax.class.path=.");
        // The upgrade step merges the old settings into the new files and tidies the install
        // folder.
        new D2AAPRAUpgradeInstaller().install(host);

        Properties settings = load(new File(install, "eci.properties"));
        for (String key : OLD_SETTINGS) {
            assertEquals("old " + key, settings.getProperty(key));
        }
        assertEquals("http://localhost:8765/sbr/", settings.getProperty("sbr.servletUrl"));
        assertEquals("proxy.example.com", load(new File(install, "eciOptions.properties")).getProperty("option.proxy.host"));
        // Exactly these four files remain, so eci_old.properties and the environment folder must
        // be gone.
        assertArrayEquals(new String[] { "D2A.lax", "eci-new.p12", "eci.properties", "eciOptions.properties" },
                sortedNames(install));
    }

    /**
     * StatsInstallController reads installer.cfg from the working directory, once per JVM, and
     * counts its steps in a static field: point it at this file and start at the first step.
     */
    private static void readInstallerCfg(File file) throws Exception {
        set(InstallerConfig.class, "configFile", file.getPath());
        set(InstallerConfig.class, "config", null);
        set(StatsInstallController.class, "INSTALL_STEP", 0);
    }

    /**
     * Writes a static field even when it is private; the receiver is null because the field is
     * static, and a boxed value such as 0 is unwrapped when the field is primitive.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Creates any missing parent folders and joins the lines with \n, ending with one; ISO-8859-1
     * is the encoding Properties.load(InputStream) reads, so load sees the same characters.
     */
    private static File write(File file, String... lines) throws Exception {
        file.getParentFile().mkdirs();
        FileUtils.writeStringToFile(file, String.join("\n", lines) + "\n", "ISO-8859-1");
        return file;
    }

    /**
     * Reads a properties file and closes the stream even when parsing fails.
     */
    private static Properties load(File file) throws Exception {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }

    /**
     * dir.list gives no guaranteed order, so the names are sorted for a stable comparison; it
     * returns null when dir is not a directory.
     */
    private static String[] sortedNames(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }
}
