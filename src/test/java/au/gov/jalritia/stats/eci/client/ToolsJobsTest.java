/*
 * Drives Tools > Options and the Test Mode menu item on one return that is opened and filled in
 * once for the whole class. It then checks what each left behind: the stored options file and a
 * fresh autosave, or the toolbar colour, window title and Save Draft action. Dialogs are answered
 * ahead of time by answers added to the shared robot, because the actions wait on them. Each test
 * starts from an empty record of shown dialogs, so its idle check and failure text cover only its
 * own dialogs.
 */
package au.gov.jalritia.stats.eci.client;

import static au.gov.jalritia.stats.eci.client.MainWindowFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import stubs.server.StandInFixture;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tools > Options and Test Mode on an open return. */
public class ToolsJobsTest {

    /**
     * Both tests share this single open return, and JUnit does not promise their order, so neither
     * should rely on what the other changed.
     */
    @BeforeClass
    public static void openReturn() throws Exception {
        start();
        openNewReturn();
        fillIn();
    }

    @Before
    public void clearShown() {
        // The shown list is the failure message of each idle check, so it must hold only this
        // test's dialogs.
        robot.shown.clear();
    }

    @Test
    public void optionsAreStoredAndAutosaveRescheduled() throws Exception {
        // This answer is added before the action runs so the Options dialog is handled as soon as
        // it appears. Returning false means this answer did not handle that window.
        robot.add(new DialogRobot.Answer() {
            public boolean answer(Window dialog, String text) {
                if (!(dialog instanceof OptionsDialog)) {
                    return false;
                }
                // The fields are filled by position: proxy host, proxy port, autosave interval and
                // password timeout. The assertions below read them back in that order under
                // OptionsModel's keys.
                List<JTextField> fields = DialogRobot.all(dialog, JTextField.class);
                fields.get(0).setText("proxy.example");
                fields.get(1).setText("3128");
                fields.get(2).setText("1");
                fields.get(3).setText("45");
                return DialogRobot.press(dialog, "OK");
            }
        });
        // Old autosaves are removed so the single file expected at the end can only come from the
        // timer the new options start.
        for (File autosave : autosaves()) {
            autosave.delete();
        }
        perform(controller.getOptionsAction());
        assertTrue(robot.shown.toString(), robot.idle());

        Properties options = new Properties();
        InputStream in = new FileInputStream(new File(StandInFixture.home, "eciOptions.properties"));
        options.load(in);
        in.close();
        assertEquals("proxy.example", options.getProperty(OptionsModel.PROXY_HOST));
        assertEquals("3128", options.getProperty(OptionsModel.PROXY_PORT));
        assertEquals("1", options.getProperty(OptionsModel.AUTO_RECOVERY_INTERVAL));
        assertEquals("45", options.getProperty(OptionsModel.PASSWORD_TIMEOUT_INTERVAL));
        // the new autosave timer saves the modified return at once, then every minute
        for (int i = 0; i < 50 && autosaves().length == 0; i++) {
            // Polls every 100 ms up to 50 times, about five seconds, for the timer's first save.
            Thread.sleep(100);
        }
        assertEquals(1, autosaves().length);
    }

    @Test
    public void testModeTurnsTheToolbarYellowAndMarksTheTitle() throws Exception {
        // The Test Mode item is taken by position: the first entry of the sixth menu. Reordering
        // the menus breaks this cast.
        final JCheckBoxMenuItem item = (JCheckBoxMenuItem) window.getJMenuBar().getMenu(5).getMenuComponent(0);
        final JToolBar toolBar = DialogRobot.find(window.getContentPane(), JToolBar.class);
        String title = window.getTitle();
        // The confirmation message is answered before the click, so it does not hold up the event
        // thread.
        robot.press("Test Mode Enabled", "OK");
        // The click runs on the event thread, as a real menu selection would.
        onEdt(new Job() {
            public void run() {
                item.doClick();
            }
        });
        assertTrue(model.isTestModeEnabled());
        assertEquals(Color.yellow, toolBar.getBackground());
        assertEquals(Color.yellow, toolBar.getComponent(0).getBackground());
        assertEquals(title + EciWindow.TEST_MODE_STRING, window.getTitle());
        // Test mode also disables Save Draft.
        assertFalse(controller.getPackageSaveDraftAction().isEnabled());

        robot.press("Test Mode Disabled", "OK");
        onEdt(new Job() {
            public void run() {
                item.doClick();
            }
        });
        assertFalse(model.isTestModeEnabled());
        // Once test mode is off, the toolbar is only checked not to be yellow.
        assertNotEquals(Color.yellow, toolBar.getBackground());
        assertEquals(title, window.getTitle());
    }

    private static File[] autosaves() {
        // Autosaves are the D2A-prefixed .tmp files in the fixture's temporary folder.
        return tmp.listFiles((dir, name) -> name.startsWith("D2A") && name.endsWith(".tmp"));
    }
}
