/*
 * Exercises the installer's custom panels through StandInInstaller.setUp and each panel's
 * okToContinue, filling and reading their AWT text fields found by walking the component tree. The
 * ABN and email panels are checked for which entries they accept and which variable they set. The
 * summary panel is checked for showing current variables when it is set up again. The keystore
 * panels are checked for testing the old passwords, copying the key into eci-new.p12 and recording
 * its password in aliasMap.ser. A final test covers the key panel when no old keystore is present.
 */
package au.gov.jalritia.stats.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.installer.util.KeyMap;
import au.gov.jalritia.stats.util.crypt.SymmetricCrypt;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.StandInInstaller;

import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.setup.IaikKeyStoreProvider;
import stubs.setup.TestInstallation;

public class InstallerPanelsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void abnPanelWantsElevenDigits() throws Exception {
        StandInInstaller host = new StandInInstaller(temp.getRoot(), temp.newFolder("install"));
        CustomCodePanelABN panel = new CustomCodePanelABN();
        assertTrue(host.setUp(panel));

        // The field starts empty.
        assertEquals("", field(panel).getText());
        // Ten digits fail, and so does a leading plus sign; eleven digits with spaces pass, and
        // the variable holds the digits with the spaces removed.
        field(panel).setText("9876543212");
        assertFalse(panel.okToContinue());
        field(panel).setText("+9876543212");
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

        // Two @ signs are refused and leave $EMAIL_ADDRESS_VAR$ unset; a single @ is accepted and
        // the text is stored as typed.
        field(panel).setText("d2a@test@example.com");
        assertFalse(panel.okToContinue());
        assertNull(host.getValue("$EMAIL_ADDRESS_VAR$"));
        field(panel).setText("d2a.test@example.com");
        assertTrue(panel.okToContinue());
        assertEquals("d2a.test@example.com", host.getValue("$EMAIL_ADDRESS_VAR$"));
    }

    @Test
    public void summaryShowsTheLatestEntries() throws Exception {
        StandInInstaller host = new StandInInstaller(temp.getRoot(), temp.newFolder("install"));
        CustomCodePanelSummary panel = new CustomCodePanelSummary();
        // The ABN is set before the first setup, so the summary has it from the start.
        host.setVariable("$CUSTOM_DIALOG_ABN$", "98765432122");
        assertTrue(host.setUp(panel));
        // Back to the Email panel, then forward again.
        host.setVariable("$EMAIL_ADDRESS_VAR$", "d2a.test@example.com");
        // Setting up the same panel again must rebuild its text from the variables as they are
        // now, so the email set after the first setup appears.
        assertTrue(host.setUp(panel));
        // The summary is the panel's first TextArea; endsWith leaves any text before the ABN line
        // unchecked.
        String text = ((TextArea) all(panel, TextArea.class).get(0)).getText();
        assertTrue(text, text.endsWith("ABN: 98765432122\nEmail: d2a.test@example.com"));
    }

    @Test
    public void keyStorePanelsCheckTheOldPasswordsAndCopyTheKeys() throws Exception {
        File install = temp.newFolder("install");
        // Writes an old keystore for the install folder under these store and key passwords, using
        // run as a further temporary folder.
        IaikKeyStoreProvider.writeOldKeystore(temp.newFolder("run"), install, "Old-Store1", "Old-Key1");
        // The keystore the upgrade installs, under the default password the panels open it with.
        KeyStore shipped = KeyStore.getInstance("PKCS12", "BC");
        // load(null, null) initialises an empty PKCS12 store from the BC provider so that it can
        // be stored.
        shipped.load(null, null);
        OutputStream out = new FileOutputStream(new File(install, "eci-new.p12"));
        shipped.store(out, "changeMe".toCharArray());
        out.close();
        StandInInstaller host = new StandInInstaller(temp.getRoot(), install);
        // The alias under which the old key is written and later looked up.
        String alias = TestInstallation.KEY_ALIAS;

        CustomerCodePanelKeyStorePassword storePanel = new CustomerCodePanelKeyStorePassword();
        assertTrue(host.setUp(storePanel));
        // A wrong store password does not block the panel; it records No in
        // $KEYSTORE_PASSWORD_IS_RIGHT$.
        field(storePanel).setText("Wrong-Store1");
        assertTrue(storePanel.okToContinue());
        assertEquals("No", host.getValue("$KEYSTORE_PASSWORD_IS_RIGHT$"));
        field(storePanel).setText("Old-Store1");
        assertTrue(storePanel.okToContinue());
        assertEquals("Yes", host.getValue("$KEYSTORE_PASSWORD_IS_RIGHT$"));
        // After the right store password, the key password variable stays No until the key panel
        // checks it.
        assertEquals("No", host.getValue("$KEY_PASSWORD_IS_RIGHT$"));

        // The key's own password: a wrong one names the key, the right one copies it.
        CustomerCodePanelKeyPassword keyPanel = new CustomerCodePanelKeyPassword();
        assertTrue(host.setUp(keyPanel));
        field(keyPanel).setText("Wrong-Key1");
        assertTrue(keyPanel.okToContinue());
        assertEquals("No", host.getValue("$KEY_PASSWORD_IS_RIGHT$"));
        // A wrong key password also sets $KEY_NAME$ to the alias of the key being asked about.
        assertEquals(alias, host.getValue("$KEY_NAME$"));
        field(keyPanel).setText("Old-Key1");
        assertTrue(keyPanel.okToContinue());
        assertEquals("Yes", host.getValue("$KEY_PASSWORD_IS_RIGHT$"));

        // Opening eci-new.p12 with the old store password shows the copy was saved under that
        // password, not under the default one.
        KeyStore copied = KeyStore.getInstance("PKCS12", "BC");
        FileInputStream in = new FileInputStream(new File(install, "eci-new.p12"));
        copied.load(in, "Old-Store1".toCharArray());
        in.close();
        assertTrue(copied.isKeyEntry(alias));
        // aliasMap.ser holds a serialised map from alias to CryptUtil.AliasMapValue, whose
        // keyPassword is encrypted with SymmetricCrypt.
        ObjectInputStream map = new ObjectInputStream(new FileInputStream(new File(install, "aliasMap.ser")));
        CryptUtil.AliasMapValue entry = (CryptUtil.AliasMapValue) ((Map<?, ?>) map.readObject()).get(alias);
        map.close();
        assertEquals("Old-Key1", SymmetricCrypt.decrypt(entry.keyPassword));

        CustomerCodePanelKeySummary summary = new CustomerCodePanelKeySummary();
        assertTrue(host.setUp(summary));
        List<String> labels = new ArrayList<String>();
        // The label texts are collected so the active-certificate message can be found among them.
        for (Component label : all(summary, Label.class)) {
            labels.add(((Label) label).getText());
        }
        assertTrue(labels.toString(), labels.contains("your digital certificate is active"));
    }

    @Test
    public void keyPanelWithoutTheOldKeystoreConfirmsNoKey() throws Exception {
        // The install folder holds no eci.keystore, so the panel cannot read the keys.
        StandInInstaller host = new StandInInstaller(temp.getRoot(), temp.newFolder("install"));
        // The store password is set directly, as if the store panel had accepted it.
        host.setVariable("$CUSTOM_DIALOG_KEYSTORE_PASSWORD$", "Old-Store1");
        // KeyMap.count is static and may still hold a value from an earlier test, so it is reset
        // to 0.
        KeyMap.count = 0;

        CustomerCodePanelKeyPassword keyPanel = new CustomerCodePanelKeyPassword();
        assertTrue(host.setUp(keyPanel));
        // With no old keystore, the panel still continues and records No rather than failing.
        assertTrue(keyPanel.okToContinue());
        assertEquals("No", host.getValue("$KEY_PASSWORD_IS_RIGHT$"));
    }

    /**
     * Returns the panel's first TextField; the AssertionError makes a missing field fail the test
     * with a clear message.
     */
    private static TextField field(CustomCodePanel panel) {
        List<Component> fields = all(panel, TextField.class);
        if (fields.isEmpty()) {
            throw new AssertionError("no text field");
        }
        return (TextField) fields.get(0);
    }

    /**
     * Depth-first search in the order getComponents returns; a matching component is not searched
     * further, so the children of a matching container are skipped.
     */
    private static List<Component> all(Container container, Class<?> type) {
        List<Component> found = new ArrayList<Component>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(component);
            } else if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}
