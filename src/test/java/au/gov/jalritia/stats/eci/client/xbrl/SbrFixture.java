package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.ExternalD2aEciFactory;
import au.gov.jalritia.stats.eci.client.FormList;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.eci.client.ThreadState;
import au.gov.jalritia.stats.eci.client.action.xbrl.SBROpenReturnAction;

import com.sun.net.httpserver.HttpServer;

import stubs.server.SbrArtefactHandler;
import stubs.server.StandInFixture;
import stubs.setup.TestInstallation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Assert;

/**
 * One client per test JVM: the stand-in D2A server and test installation of StandInFixture, the SBR artefact
 * server (SbrArtefactHandler) on a free loopback port, the blank forms requested, and the client's model and
 * window, not shown.
 */
class SbrFixture {

    static File runDir;
    static File home;

    static synchronized void start() throws Exception {
        if (home != null) {
            return;
        }
        StandInFixture.start();
        runDir = StandInFixture.runDir;
        home = StandInFixture.home;
        HttpServer sbr = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sbr.createContext("/sbr/", new SbrArtefactHandler());
        sbr.start();
        StatsProperties.getInstance().setProperty("sbr.servletUrl", "http://localhost:" + sbr.getAddress().getPort() + "/sbr/");
        StandInFixture.requestBlankForms();
        // the key the client asks for when it fetches rule lists
        PasswordStore.getInstance().setAuskeyPassword(TestInstallation.AUSKEY_PASSWORD);
        PasswordStore.getInstance().setKeyAndCerts(StandInFixture.keys);
        EntityDetails.getInstance().refresh();
        FormList.getInstance().refresh();
        new ExternalD2aEciFactory();
    }

    /** start, then XBRL > Enable SBR and Refresh taxonomies. */
    static void startWithArtefacts() throws Exception {
        start();
        EciFactory.getController().enableSBRMode(true);
        Assert.assertTrue(VersionAndUpdateController.refreshAll(progress()));
    }

    /** The sample instances of SF_1 and SF_2 put in folder, which Import SBR Return opens as one return. */
    static void openSampleReturn(File folder) throws Exception {
        sample("sf_1v1.sample.xml", folder, null);
        sample("sf_2v1.sample.xml", folder, null);
        run(new SBROpenReturnAction(), EciFactory.getWindow(), folder);
    }

    /**
     * Runs an action as its menu item does, with source as the event's source: answers its file chooser with
     * file, its entity chooser and conflict dialog with OK, and each message with "No" or its first option.
     * Returns what it showed: the titles of those dialogs, the messages and, once the action is done, the text
     * of its progress dialog, which is then closed.
     */
    static String run(final Action action, final Object source, final File file) throws Exception {
        final StringBuilder shown = new StringBuilder();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
        long end = System.currentTimeMillis() + 180000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(200);
            for (final Window w : Window.getWindows()) {
                if (!w.isShowing() || !(w instanceof JDialog)) {
                    continue;
                }
                final JDialog d = (JDialog) w;
                final JFileChooser chooser = find(d, JFileChooser.class);
                final JOptionPane pane = find(d, JOptionPane.class);
                if (d instanceof ProgressDialog) {
                    if (!(action instanceof MonitorAction) || ((MonitorAction) action).getThreadProgress() == ThreadState.START
                            || ((MonitorAction) action).getThreadProgress() == ThreadState.RUNNING) {
                        continue;
                    }
                    shown.append(find(d, JTextArea.class).getText()).append('\n');
                } else if (chooser != null) {
                    shown.append(d.getTitle()).append('\n');
                } else if (pane != null) {
                    shown.append(d.getTitle()).append(": ").append(pane.getMessage()).append('\n');
                } else {
                    shown.append(d.getTitle()).append('\n');
                }
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        if (d instanceof ProgressDialog) {
                            d.dispose();
                        } else if (chooser != null) {
                            chooser.setSelectedFile(file);
                            chooser.approveSelection();
                        } else if (pane != null) {
                            Object[] options = pane.getOptions();
                            pane.setValue(options == null ? Integer.valueOf(JOptionPane.OK_OPTION)
                                    : Arrays.asList(options).contains("No") ? "No" : options[0]);
                            d.dispose();
                        } else {
                            ((StatsDialog) d).getOKButton().doClick();
                        }
                    }
                });
                if (d instanceof ProgressDialog || !(action instanceof MonitorAction)) {
                    // what the action does after its dialog
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                        }
                    });
                    return shown.toString();
                }
            }
        }
        throw new AssertionError("The action did not end: " + shown);
    }

    /** A progress dialog of the main window, not shown. */
    static ProgressDialog progress() throws Exception {
        return new ProgressDialog(EciFactory.getWindow(), false, null);
    }

    /** A sample instance (stubs/server/data/sbr-samples) copied into folder; with abn, for that ABN instead. */
    static File sample(String name, File folder, String abn) throws Exception {
        String text = IOUtils.toString(SbrFixture.class.getClassLoader().getResource("sbr-samples/" + name), StandardCharsets.UTF_8);
        File file = new File(folder, name);
        folder.mkdirs();
        FileUtils.write(file, abn == null ? text : text.replace(TestInstallation.ABN, abn), StandardCharsets.UTF_8);
        return file;
    }

    /** The value of the open return's item at path, e.g. SF_1/CASH or SF_2/MEM/2/CAT (table, row, item). */
    static String value(String path) throws Exception {
        String[] p = path.split("/");
        String xpath = "//form[@code='" + p[0] + "']/group/" + (p.length == 2 ? "" : "group[@code='" + p[1] + "']/group[@seq='" + p[2] + "']/")
                + "item[@code='" + p[p.length - 1] + "']/text()";
        return XPathFactory.newInstance().newXPath().evaluate(xpath, EciFactory.getModel().createDocument());
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
