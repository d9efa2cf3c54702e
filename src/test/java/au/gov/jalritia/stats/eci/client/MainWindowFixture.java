package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.model.FormItem;
import au.gov.jalritia.stats.forms.model.TableItem;
import au.gov.jalritia.stats.util.CryptUtilWrapper;
import au.gov.jalritia.stats.util.ReturnChecksumUtil;

import stubs.server.StandInFixture;
import stubs.setup.TestInstallation;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * The main window of the test installation (StandInFixture) on screen, with return 101 for 2024-06-30
 * opened as File > New opens it and filled in as a user fills it in; a DialogRobot answers the dialogs
 * the jobs open. This JVM's java.io.tmpdir, where the autosaves go, is a folder of its own.
 */
class MainWindowFixture {

    static final String RETURN_NAME = "Fund Statistics";
    static final String PERIOD = "2024-06-30";

    static File tmp;
    static EciWindow window;
    static EciWindowModel model;
    static EciWindowController controller;
    static final DialogRobot robot = new DialogRobot();

    static synchronized void start() throws Exception {
        if (window != null) {
            return;
        }
        tmp = Files.createTempDirectory("d2a-tmp").toFile();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                FileUtils.deleteQuietly(tmp);
            }
        });
        System.setProperty("java.io.tmpdir", tmp.getPath());
        StandInFixture.start();
        StandInFixture.requestBlankForms();
        EntityDetails.getInstance().refresh();
        FormList.getInstance().refresh();
        // AUSkey as the shipped options have it, with the run folder's store as ClientLauncher names it;
        // the splash screen at start names the primary ABN to the key store, and the user answers the
        // AUSkey password dialog when a job first asks.
        File auskeyStore = TestInstallation.auskeyStore(StandInFixture.runDir);
        System.setProperty(TestInstallation.AUSKEY_STORE_PROPERTY, auskeyStore.getPath());
        System.setProperty(TestInstallation.AUSKEY_PREFERENCES_PROPERTY, new File(auskeyStore.getParentFile(), "preferences.xml").getPath());
        CryptUtil crypt = CryptUtilWrapper.getInstance();
        crypt.setAuskey(OptionsModel.getInstance().isAuskeyEnabled());
        crypt.setABN(EntityDetails.getInstance().getPrimaryABN());
        robot.answerAuskeyPassword(TestInstallation.AUSKEY_PASSWORD);
        onEdt(new Job() {
            public void run() throws Exception {
                new ExternalD2aEciFactory();
                window = EciFactory.getWindow();
                model = EciFactory.getModel();
                controller = EciFactory.getController();
                window.pack();
                window.setVisible(true);
            }
        });
        robot.start();
    }

    /**
     * File > New on the return's period, or on the one form formCode of it, as FileNewAction opens what
     * was chosen.
     */
    static void openNewReturn(final String... formCode) throws Exception {
        onEdt(new Job() {
            public void run() throws Exception {
                FormChooserTreeNode period = FormList.getInstance().findPeriod(RETURN_NAME, "1", PERIOD);
                model.closeForms();
                model.open(formCode.length == 0 ? period : FormList.findForm(period, formCode[0], "1"));
                ReturnChecksumUtil.getInstance().setInitializedChecksum(model.createDocument());
                window.show(model.getOpenNode());
            }
        });
    }

    /** Cash 1000, investments 2500 on SF_1; two member categories on SF_2. */
    static void fillIn() throws Exception {
        type("SF_1", "CASH", "1000");
        type("SF_1", "INVEST", "2500");
        typeInTable(0, "Employer", "12", "800");
        typeInTable(1, "Personal", "3", "150");
    }

    static Form form(String code) {
        for (Form form : model.getForms()) {
            if (form.getCode().equals(code)) {
                return form;
            }
        }
        throw new IllegalStateException("Form " + code + " is not open");
    }

    static JTextField field(String formCode, String itemCode) {
        return (JTextField) FormItem.getFormItem(form(formCode)).getItem(itemCode).getGUI();
    }

    /** Types text into a field and leaves it, as the user does. */
    static void type(final String formCode, final String itemCode, final String text) throws Exception {
        onEdt(new Job() {
            public void run() {
                JTextField f = field(formCode, itemCode);
                f.setText(text);
                f.getInputVerifier().verify(f);
            }
        });
    }

    static JTable memberTable() {
        return (JTable) ((TableItem) FormItem.getFormItem(form("SF_2")).getItem("MEM")).getGUI();
    }

    /** Types a row of table MEM cell by cell. */
    static void typeInTable(final int row, final String... cells) throws Exception {
        onEdt(new Job() {
            public void run() {
                JTable table = memberTable();
                for (int col = 0; col < cells.length; col++) {
                    table.editCellAt(row, col);
                    ((JTextField) table.getEditorComponent()).setText(cells[col]);
                    table.getCellEditor().stopCellEditing();
                }
            }
        });
    }

    static String text(final String formCode, final String itemCode) throws Exception {
        final AtomicReference<String> text = new AtomicReference<String>();
        onEdt(new Job() {
            public void run() {
                text.set(field(formCode, itemCode).getText());
            }
        });
        return text.get();
    }

    /** Runs a menu or toolbar action as its menu item does, until it and the dialogs it opened are done. */
    static void perform(final Action action) throws Exception {
        onEdt(new Job() {
            public void run() {
                action.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
    }

    interface Job {
        void run() throws Exception;
    }

    /** Runs job on the event thread and waits for it (at most two minutes). */
    static void onEdt(final Job job) throws Exception {
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        final CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    job.run();
                } catch (Exception e) {
                    failure.set(e);
                } finally {
                    done.countDown();
                }
            }
        });
        if (!done.await(2, TimeUnit.MINUTES)) {
            throw new IllegalStateException("Still running after two minutes; dialogs answered: " + robot.shown
                    + "; showing: " + robot.showingTexts());
        }
        if (failure.get() != null) {
            throw failure.get();
        }
    }
}
