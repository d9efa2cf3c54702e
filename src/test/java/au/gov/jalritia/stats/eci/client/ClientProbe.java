package au.gov.jalritia.stats.eci.client;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Main class of the client JVM of ClientProcess: runs ExternalD2aEciFactory.main with this program's
 * arguments and reports on standard output, in lines starting with PREFIX, what the user sees: the text of
 * each dialog (answered as a user would: the AUSkey password, OK on messages), the main window's menus,
 * toolbar and title, the exit status. Then runs the jobs named on standard input, one per line: new
 * (File > New on return 101 of the test installation), fill (values in both forms and the table),
 * autosave and those of perform.
 */
public class ClientProbe {

    static final String PREFIX = "PROBE ";
    /** System property: the password the user gives for the AUSkey store. */
    static final String AUSKEY_PASSWORD = "probe.auskey.password";

    private static final DialogRobot robot = new DialogRobot();
    private static int reported = 0;

    public static void main(final String[] args) throws Exception {
        // Java 17 still lets a program watch System.exit this way.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                report("EXIT " + status);
            }
        });
        robot.answerAuskeyPassword(System.getProperty(AUSKEY_PASSWORD));
        robot.always(new DialogRobot.Answer() {
            public boolean answer(Window dialog, String text) {
                return DialogRobot.find(dialog, JOptionPane.class) != null
                        && (DialogRobot.press(dialog, "No") || DialogRobot.press(dialog, "OK"));
            }
        });
        robot.start();
        new Thread("client main") {
            public void run() {
                ExternalD2aEciFactory.main(args);
            }
        }.start();

        EciWindow window = null;
        while (window == null || !window.isShowing()) {
            Thread.sleep(200);
            report(null);
            window = EciFactory.ourInstance == null ? null : EciFactory.getWindow();
        }
        Thread.sleep(1000);
        onEdt("window");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        MainWindowFixture.window = window;
        MainWindowFixture.model = EciFactory.getModel();
        MainWindowFixture.controller = EciFactory.getController();
        for (String job = in.readLine(); job != null; job = in.readLine()) {
            job = job.trim();
            if (job.equals("new")) {
                MainWindowFixture.openNewReturn();
                report("DONE " + job);
            } else if (job.equals("fill")) {
                MainWindowFixture.fillIn();
                report("DONE " + job);
            } else if (job.equals("autosave")) {
                // what Tools > Options does with an interval of one minute
                OptionsModel.getInstance().setAutoSaveInterval("1");
                EciFactory.getModel().autoSave();
                // the temp file exists before the save into it ends: wait for the whole return
                while (!autosaved()) {
                    Thread.sleep(100);
                }
                report("TEMP " + EciFactory.getModel().listTempFiles().length);
            } else {
                onEdt(job);
            }
        }
    }

    private static boolean autosaved() throws Exception {
        for (File f : EciFactory.getModel().listTempFiles()) {
            if (new String(Files.readAllBytes(f.toPath()), "UTF-8").trim().endsWith("</return>")) {
                return true;
            }
        }
        return false;
    }

    private static void onEdt(final String job) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    perform(job);
                } catch (Exception e) {
                    report("FAILED " + job + ": " + e);
                }
            }
        });
        Thread.sleep(1000);
        report("DONE " + job);
    }

    /** On the event thread: window, return, help (the item F1 opens), web, about (and its Help button), exit. */
    private static void perform(String job) throws Exception {
        EciWindow window = EciFactory.getWindow();
        EciWindowController controller = EciFactory.getController();
        ActionEvent event = new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "");
        if (job.equals("window")) {
            StringBuilder menus = new StringBuilder();
            for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
                menus.append(i > 0 ? "," : "").append(window.getJMenuBar().getMenu(i).getText());
            }
            report("MENUS " + menus);
            report("TOOLBAR " + DialogRobot.find(window.getContentPane(), JToolBar.class).getComponentCount());
            report("TITLE " + window.getTitle());
        } else if (job.equals("return")) {
            EciWindowModel model = EciFactory.getModel();
            StringBuilder forms = new StringBuilder();
            for (int i = 0; i < model.getForms().size(); i++) {
                forms.append(i > 0 ? "," : "").append(model.getForms().get(i).getCode());
            }
            report("RETURN " + model.getReturnName() + "|" + model.getXBRLPeriod() + "|" + forms + "|"
                    + ((JTextField) au.gov.jalritia.stats.forms.model.FormItem.getFormItem(model.getForms().get(0))
                            .getItem("CASH").getGUI()).getText());
        } else if (job.equals("help")) {
            JMenuItem f1 = menuItem(window, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
            report("F1 " + f1.getText());
            f1.doClick();
        } else if (job.equals("web")) {
            controller.getHelpAPRAOnTheWebAction().actionPerformed(event);
        } else if (job.equals("about")) {
            controller.getHelpAboutAction().actionPerformed(event);
            Window about = null;
            for (Window w : Window.getWindows()) {
                if (w instanceof SplashScreen && w.isShowing()) {
                    about = w; // the newest; the one shown at start may still be open
                }
            }
            report("ABOUT " + DialogRobot.text(about).replace('\n', '|'));
            DialogRobot.press(about, "Help");
            DialogRobot.press(about, "Close");
        } else if (job.equals("exit")) {
            controller.getFileExitAction().actionPerformed(event);
        }
    }

    private static JMenuItem menuItem(EciWindow window, KeyStroke accelerator) {
        for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = window.getJMenuBar().getMenu(i);
            for (Component c : menu.getMenuComponents()) {
                if (c instanceof JMenuItem && accelerator.equals(((JMenuItem) c).getAccelerator())) {
                    return (JMenuItem) c;
                }
            }
        }
        return null;
    }

    /** Reports the dialogs answered since the last report, then line (if any). */
    private static synchronized void report(String line) {
        while (reported < robot.shown.size()) {
            System.out.println(PREFIX + "DIALOG " + robot.shown.get(reported++).replace('\n', '|'));
        }
        if (line != null) {
            System.out.println(PREFIX + line);
        }
        System.out.flush();
    }
}
