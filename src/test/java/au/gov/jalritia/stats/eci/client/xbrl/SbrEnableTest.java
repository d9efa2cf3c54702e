/*
 * Runs the Enable SBR action three times through SbrFixture.run. A detached check box is the event
 * source, and its selection is the state asked for. The first run points the engine jar setting at
 * a missing file. The second restores the real jar and builds a fresh class loader singleton. The
 * third runs with the box unticked. After each run the test checks the message shown, the model's
 * SBR flag and the value saved in the options file.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.action.xbrl.EnableSBRModeAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;

import org.junit.Test;

/** XBRL > Enable SBR: refused without the XML engine (AltovaXML), on with the stand-in, kept in the options. */
public class SbrEnableTest {

    @Test
    public void refusedWithoutTheEngineAndKeptInTheOptionsWithIt() throws Exception {
        SbrFixture.start();
        String engine = StatsProperties.get("xbrl.altovaxml.jar.file");
        // The fixture's settings must name an existing engine jar, or the enabled case below could
        // not pass.
        assertTrue(engine, new File(engine).isFile());
        JCheckBoxMenuItem check = new JCheckBoxMenuItem();

        // none.jar is never created, so the engine is missing and the action clears the box.
        StatsProperties.getInstance().setProperty("xbrl.altovaxml.jar.file", new File(SbrFixture.runDir, "none.jar").getPath());
        check.setSelected(true);
        String shown = SbrFixture.run(new EnableSBRModeAction(), check, null);
        assertTrue(shown, shown.startsWith("Plug In Required: An optional software library is required"));
        assertFalse(check.isSelected());
        assertFalse(EciFactory.getModel().isSBREnabled());
        assertEquals("false", option());

        // the engine as the settings TestInstallation writes name it, loaded afresh
        StatsProperties.getInstance().setProperty("xbrl.altovaxml.jar.file", engine);
        new AltovaXmlClassLoaderSingleton();
        check.setSelected(true);
        shown = SbrFixture.run(new EnableSBRModeAction(), check, null);
        assertTrue(shown, shown.startsWith("SBR Mode Enabled"));
        assertTrue(EciFactory.getModel().isSBREnabled());
        assertEquals("true", option());

        // Unticking the box makes the same action turn SBR off.
        check.setSelected(false);
        shown = SbrFixture.run(new EnableSBRModeAction(), check, null);
        assertTrue(shown, shown.startsWith("SBR Mode Disabled"));
        assertFalse(EciFactory.getModel().isSBREnabled());
        assertEquals("false", option());
    }

    /** xbrl.enable.sbr.mode as stored in the options file. */
    private static String option() throws Exception {
        Properties options = new Properties();
        // The options file path comes from the settings and is resolved against the fixture's
        // home.
        InputStream in = new FileInputStream(new File(SbrFixture.home, StatsProperties.get("options.properties.path")));
        options.load(in);
        in.close();
        return options.getProperty("xbrl.enable.sbr.mode");
    }
}
