package au.gov.jalritia.stats.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.StandInInstaller;

import java.awt.Component;
import java.awt.TextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerPanelsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void abnPanelWantsElevenDigits() throws Exception {
        StandInInstaller host = new StandInInstaller(temp.getRoot(), temp.newFolder("install"));
        CustomCodePanelABN panel = new CustomCodePanelABN();
        assertTrue(host.setUp(panel));

        field(panel).setText("9876543212");
        assertFalse(panel.okToContinue());
        field(panel).setText("98 765 432 122");
        assertTrue(panel.okToContinue());
        assertEquals("98765432122", host.getValue("$CUSTOM_DIALOG_ABN$"));
    }

    @Test
    public void emailPanelWantsOneAt() throws Exception {
        StandInInstaller host = new StandInInstaller(temp.getRoot(), temp.newFolder("install"));
        CustomCodePanelEmail panel = new CustomCodePanelEmail();
        assertTrue(host.setUp(panel));

        field(panel).setText("d2a@test@example.com");
        assertFalse(panel.okToContinue());
        assertNull(host.getValue("$EMAIL_ADDRESS_VAR$"));
        field(panel).setText("d2a.test@example.com");
        assertTrue(panel.okToContinue());
        assertEquals("d2a.test@example.com", host.getValue("$EMAIL_ADDRESS_VAR$"));
    }

    private static TextField field(CustomCodePanel panel) {
        for (Component component : panel.getComponents()) {
            if (component instanceof TextField) {
                return (TextField) component;
            }
        }
        throw new AssertionError("no text field");
    }
}
