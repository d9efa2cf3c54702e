/*
 * Drives the password prompt as a user would, from the test thread, while AuskeyPasswordHelper
 * runs on a separate thread and waits for the dialog. The test finds windows and components by
 * polling Window.getWindows and walking the component tree, and acts on them on the event thread.
 * A wrong password brings up an error message and leaves OK off while the helper waits. The right
 * password yields a key that a second request returns without asking again, and that signs a
 * submission. Once the password time is set back past the timeout, the prompt shows again and
 * cancelling it returns null.
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.AuskeyPasswordDialog;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.util.AuskeyPasswordHelper;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import stubs.setup.TestInstallation;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The AUSkey password prompt (AuskeyPasswordHelper over AuskeyPasswordDialog), driven as a user would:
 * a wrong password shows its error and lets nothing go on, the right one gives the key, which is kept
 * for option.password.timeout.interval and signs a submission with signature protocol 2. Needs a
 * display (xvfb-run).
 */
public class AuskeyPasswordTest {

    /**
     * One thread plays the user waiting for a key, so the test thread stays free to work the
     * dialog while the helper blocks.
     */
    private final ExecutorService user = Executors.newSingleThreadExecutor();

    @Test
    public void wrongPasswordStopsRightOneIsKeptUntilTheTimeout() throws Exception {
        // Without a display the test is skipped, not failed.
        Assume.assumeFalse("the prompt needs a display", GraphicsEnvironment.isHeadless());
        StandInFixture.start();
        StandInFixture.requestBlankForms();
        File store = TestInstallation.auskeyStore(StandInFixture.runDir);
        System.setProperty(TestInstallation.AUSKEY_STORE_PROPERTY, store.getPath());
        System.setProperty(TestInstallation.AUSKEY_PREFERENCES_PROPERTY, new File(store.getParentFile(), "preferences.xml").getPath());
        ClientSession session = ClientSession.open("Fund Statistics", "2024-09-30");
        session.set("SF_1", "CASH", "300");
        session.set("SF_2", "NUM", "2");
        OptionsModel.getInstance().setAuskeyEnabled(true);
        CryptUtilWrapper.getInstance().setAuskey(true);
        // as the splash screen does at start
        CryptUtilWrapper.getInstance().setABN(EntityDetails.getInstance().getPrimaryABN());

        Future<KeyAndCertificates> prompt = ask();
        AuskeyPasswordDialog dialog = (AuskeyPasswordDialog) showing(AuskeyPasswordDialog.class);
        load(dialog, "not-the-password");
        // Waits for the message dialog that the failed load opens over the prompt.
        JOptionPane error = message();
        assertTrue(String.valueOf(error.getMessage()), String.valueOf(error.getMessage()).contains("The source password entered was not correct"));
        close((JDialog) SwingUtilities.getWindowAncestor(error));
        assertFalse("OK stays off", dialog.getOKButton().isEnabled());
        assertFalse("the job waits", prompt.isDone());

        load(dialog, TestInstallation.AUSKEY_PASSWORD);
        // Loading runs in the background, so the test polls up to 50 times every 100 ms, about 5
        // seconds, for OK to turn on.
        for (int i = 0; i < 50 && !dialog.getOKButton().isEnabled(); i++) {
            Thread.sleep(100);
        }
        // One entry in the list means only the credential for the primary ABN was loaded.
        assertEquals(1, find(dialog, JComboBox.class).getItemCount());
        click(dialog.getOKButton());
        KeyAndCertificates keys = prompt.get(10, TimeUnit.SECONDS);
        assertNotNull(keys.key);

        // kept: no prompt while the timeout has not passed
        assertSame(keys, ask().get(10, TimeUnit.SECONDS));
        session.submit(keys);
        assertNull(session.refusal);
        assertNotNull(session.receipt);

        // the timeout passes: the prompt comes again, and cancelling it gives no key
        int minutes = Integer.parseInt(OptionsModel.getInstance().getPasswordTimeoutInterval().trim());
        // Backdates the password time by one minute more than the interval, for example 16 minutes
        // ago for an interval of 15, so the kept key counts as expired.
        PasswordStore.getInstance().setTimeSet(new Date(System.currentTimeMillis() - (minutes + 1) * 60000L));
        prompt = ask();
        dialog = (AuskeyPasswordDialog) showing(AuskeyPasswordDialog.class);
        click(dialog.getCancelButton());
        // Cancelling makes the helper return null instead of a key.
        assertNull(prompt.get(10, TimeUnit.SECONDS));
    }

    private Future<KeyAndCertificates> ask() {
        return user.submit(new Callable<KeyAndCertificates>() {
            public KeyAndCertificates call() throws Exception {
                // Blocks until the prompt closes, or returns the kept key at once while it has not
                // timed out.
                return AuskeyPasswordHelper.getAuskeyKeyAndCerts();
            }
        });
    }

    private static void load(final AuskeyPasswordDialog dialog, final String password) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The field is set on the event thread and invokeAndWait returns only after that,
                // so the text is in place before the click.
                find(dialog, JPasswordField.class).setText(password);
            }
        });
        // The Load button is found by the label StatsProperties gives under the crypt.params key.
        click(findButton(dialog, StatsProperties.get("crypt.params.auskeyPassword.loadButtonLabel")));
    }

    /** Clicks later on the event thread, as the click may open a modal dialog. */
    private static void click(final JButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // doClick on the event thread may open a modal dialog that blocks there, so the
                // test thread must not wait for it.
                button.doClick();
            }
        });
    }

    private static void close(final JDialog dialog) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Disposing the error dialog on the event thread lets the prompt take input again.
                dialog.dispose();
            }
        });
    }

    /** The showing window of that type, waited for. */
    private static Window showing(Class<? extends Window> type) throws Exception {
        // Polls up to 100 times at 100 ms, about 10 seconds, before failing the test.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No " + type.getSimpleName() + " showed");
    }

    /** The message dialog showing, waited for. */
    private static JOptionPane message() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                // Any showing JDialog that holds a JOptionPane counts, so the first message found
                // is returned.
                JOptionPane pane = window instanceof JDialog && window.isShowing() ? find((JDialog) window, JOptionPane.class) : null;
                if (pane != null) {
                    return pane;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No message showed");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container container, Class<T> type) {
        // Depth first, in the container's component order; the first component of the type is
        // returned, or null if there is none.
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return (T) c;
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JButton findButton(Container container, String text) {
        for (Component c : container.getComponents()) {
            // Matches the button's text exactly and searches depth first like find; null if no
            // button has that text.
            if (c instanceof JButton && text.equals(((JButton) c).getText())) {
                return (JButton) c;
            }
            if (c instanceof Container) {
                JButton found = findButton((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
