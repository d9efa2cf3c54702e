/* Stands in for the InstallAnywhere host, which is on no registry, and does the host's part only: it
 * keeps the installer variables, shows the D2A installer's custom panels in a window with Previous,
 * Next and Exit, runs its custom actions and installs the files, in the installer's order.
 * Arguments: the media folder ($EXTRACTOR_DIR$: the ABN folder beside product/, what is installed), the
 * install folder ($USER_INSTALL_DIR$), then NAME=value for installer variables: $PRODUCT_NAME$ (D2A,
 * D2AUpgrade or InternalD2A, see installer.cfg), $installEnv$, $Selected_Security$, $Upgrade$ (else Yes
 * when the install folder holds eci.properties). Run it in the media folder: StatsInstallController
 * reads installer.cfg from the working directory. The media's binary files are made first by
 * stubs.setup.InstallerMedia (run folder: system property d2a.run.dir). */
package com.zerog.ia.api.pub;

import au.gov.jalritia.stats.installer.CustomCodeActionGetPpABN;
import au.gov.jalritia.stats.installer.CustomCodePanelABN;
import au.gov.jalritia.stats.installer.CustomCodePanelEmail;
import au.gov.jalritia.stats.installer.CustomCodePanelRMGUI;
import au.gov.jalritia.stats.installer.CustomCodePanelSummary;
import au.gov.jalritia.stats.installer.CustomerCodePanelKeyPassword;
import au.gov.jalritia.stats.installer.CustomerCodePanelKeyStorePassword;
import au.gov.jalritia.stats.installer.CustomerCodePanelKeySummary;
import au.gov.jalritia.stats.installer.CustomerCodePanlePasswordAgreement;
import au.gov.jalritia.stats.installer.ECIClientForm;
import au.gov.jalritia.stats.installer.InternalD2AInstaller;
import au.gov.jalritia.stats.installer.StatsInstallController;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.io.FileUtils;

import stubs.setup.IaikKeyStoreProvider;
import stubs.setup.InstallerMedia;

public class StandInInstaller implements CustomCodePanelProxy, InstallerProxy, GUIAccess {

    /** The product whose installer asks for no ABN and runs InternalD2AInstaller after the files. */
    private static final String INTERNAL_PRODUCT = "InternalD2A";
    private static final Object INSTALL_FILES = "Installing files";
    private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z_][A-Za-z0-9_.]*)\\$");

    static {
        // The installer's runtime holds the IAIK provider, with which KeyStoreTool opens an old eci.keystore.
        IaikKeyStoreProvider.register();
    }

    private final Map<String, Object> variables = new HashMap<String, Object>();
    private int abortCode = -1;

    private JFrame frame;
    private JLabel heading;
    private JPanel content;
    private JButton previous;
    private JButton next;
    private JButton exit;
    private volatile CustomCodePanel shown;
    private final BlockingQueue<JButton> pressed = new LinkedBlockingQueue<JButton>();

    public StandInInstaller(File media, File installDir) throws IOException {
        setVariable("$EXTRACTOR_DIR$", media.getCanonicalPath());
        setVariable("$USER_INSTALL_DIR$", installDir.getCanonicalPath());
        setVariable("$PRODUCT_NAME$", "D2A");
        setVariable("$installEnv$", "localhost");
        setVariable("$INSTALLER_UI$", "SWING");
        setVariable("$Upgrade$", new File(installDir, "eci.properties").exists() ? "Yes" : "No");
    }

    /**
     * Replaces each $NAME$ with the variable's value; an unset variable gives an empty string, as the
     * custom code expects (a blank ABN or security choice keeps the file's value).
     */
    public String substitute(String text) {
        Matcher matcher = VARIABLE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Object value = getValue(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public void setVariable(String name, Object value) {
        variables.put(name.replace("$", ""), value);
    }

    /** $prop.NAME$ is the system property NAME. */
    public Object getValue(String name) {
        name = name.replace("$", "");
        return name.startsWith("prop.") ? System.getProperty(name.substring(5)) : variables.get(name);
    }

    /**
     * Only GUIAccess is answered here and any other service type gives null, unlike the
     * InstallAnywhere host, which also hands custom code its other services.
     */
    public Object getService(Class<?> type) {
        return type == GUIAccess.class ? this : null;
    }

    public void abortInstallation(int exitCode) {
        abortCode = exitCode;
    }

    public void setExitButtonEnabled(boolean enabled) {
        exit.setEnabled(enabled);
    }

    public void setPreviousButtonEnabled(boolean enabled) {
        previous.setEnabled(enabled);
    }

    /** The host's part before a panel shows: the panel's proxy, then setupUI. */
    public boolean setUp(CustomCodePanel panel) {
        panel.customCodePanelProxy = this;
        return panel.setupUI(this);
    }

    /**
     * The order of panels and actions is fixed in this stub and varies only with PRODUCT_NAME and
     * Upgrade, whereas an InstallAnywhere installer runs the sequence set in its built project.
     */
    private List<Object> steps() {
        boolean internal = INTERNAL_PRODUCT.equals(getValue("PRODUCT_NAME"));
        List<Object> steps = new ArrayList<Object>();
        if (!internal) {
            steps.add(new CustomCodeActionGetPpABN());
            steps.add(new CustomCodePanelABN());
            steps.add(new CustomCodePanelEmail());
        }
        steps.add(new CustomCodePanelSummary());
        steps.add(new StatsInstallController());
        steps.add(INSTALL_FILES);
        steps.add(new ECIClientForm());
        steps.add(new StatsInstallController());
        if (internal) {
            steps.add(new InternalD2AInstaller());
        }
        steps.add(new CustomCodePanelRMGUI());
        if ("Yes".equals(getValue("Upgrade"))) {
            steps.add(new CustomerCodePanlePasswordAgreement());
            steps.add(new CustomerCodePanelKeyStorePassword());
            steps.add(new CustomerCodePanelKeyPassword());
            steps.add(new CustomerCodePanelKeySummary());
        }
        return steps;
    }

    /**
     * Previous goes back to the panel before, not past an action. A failing action stops the
     * installation only with a FatalInstallException or abortInstallation. Returns the exit code.
     */
    private int run(List<Object> steps) throws Exception {
        int direction = 1;
        for (int i = 0; i < steps.size(); i += direction) {
            Object step = steps.get(i);
            if (step instanceof CustomCodePanel) {
                JButton button = show((CustomCodePanel) step, i > 0 && steps.get(i - 1) instanceof CustomCodePanel);
                if (button == exit) {
                    return 1;
                }
                if (button != null) {
                    direction = button == previous ? -1 : 1;
                }
                continue;
            }
            direction = 1;
            try {
                if (step == INSTALL_FILES) {
                    status((String) INSTALL_FILES);
                    installFiles();
                } else {
                    CustomCodeAction action = (CustomCodeAction) step;
                    String message = action.getInstallStatusMessage();
                    status(message != null ? message : action.getClass().getSimpleName());
                    action.install(this);
                }
            } catch (FatalInstallException e) {
                return finish("Installation stopped", "Installation failed: " + e.getMessage(), 1);
            } catch (InstallException e) {
                e.printStackTrace();
            }
            if (abortCode >= 0) {
                return finish("Installation stopped", "Installation aborted (" + abortCode + ").", abortCode);
            }
        }
        return finish("Install Complete", "D2A is installed in " + getValue("USER_INSTALL_DIR") + ".", 0);
    }

    /** The host's own install step: what the media's product/ folder holds. */
    private void installFiles() throws IOException {
        File installDir = new File(substitute("$USER_INSTALL_DIR$"));
        FileUtils.copyDirectory(new File(substitute("$EXTRACTOR_DIR$"), "product"), installDir);
        // The product's jars belong in lib/; this host runs the product from the build's classpath.
        new File(installDir, "lib").mkdirs();
    }

    /** Shows the panel and waits for a button; null when setupUI declines the panel. */
    private JButton show(final CustomCodePanel panel, final boolean canGoBack) throws Exception {
        final boolean[] showing = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                showing[0] = setUp(panel);
                if (showing[0]) {
                    System.out.println("Panel: " + panel.getTitle());
                    heading.setText(panel.getTitle());
                    content.removeAll();
                    content.add(panel);
                    panel.nextButtonEnabled = true;
                    previous.setEnabled(canGoBack);
                    exit.setEnabled(true);
                    frame.validate();
                    frame.repaint();
                    shown = panel;
                    panel.panelIsDisplayed();
                }
            }
        });
        return showing[0] ? pressed.take() : null;
    }

    private void status(final String text) throws Exception {
        System.out.println("Action: " + text);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                heading.setText("Installing...");
                content.removeAll();
                content.add(new JLabel(text));
                previous.setEnabled(false);
                next.setEnabled(false);
                exit.setEnabled(false);
                frame.validate();
                frame.repaint();
            }
        });
    }

    private int finish(final String title, final String text, int exitCode) throws Exception {
        System.out.println(text);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                heading.setText(title);
                content.removeAll();
                content.add(new JLabel(text));
                next.setText("Done");
                next.setEnabled(true);
                previous.setEnabled(false);
                exit.setEnabled(false);
                frame.validate();
                frame.repaint();
            }
        });
        pressed.take();
        return exitCode;
    }

    private void openWindow() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new JFrame(getValue("PRODUCT_NAME") + " installer");
                heading = new JLabel(" ");
                heading.setFont(heading.getFont().deriveFont(Font.BOLD, 16f));
                heading.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                content = new JPanel(new BorderLayout());
                content.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
                previous = new JButton("Previous");
                next = new JButton("Next");
                exit = new JButton("Exit");
                previous.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        shown = null;
                        pressed.add(previous);
                    }
                });
                // okToContinue false keeps the user on the panel.
                next.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        CustomCodePanel panel = shown;
                        if (panel == null || panel.okToContinue()) {
                            shown = null;
                            pressed.add(next);
                        }
                    }
                });
                exit.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        shown = null;
                        pressed.add(exit);
                    }
                });
                // A panel enables Next and clicks it through setNextButtonEnabled and clickNextButton.
                new Timer(100, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        CustomCodePanel panel = shown;
                        if (panel != null) {
                            next.setEnabled(panel.nextButtonEnabled);
                            if (panel.nextClicked) {
                                panel.nextClicked = false;
                                if (panel.nextButtonEnabled) {
                                    next.doClick();
                                }
                            }
                        }
                    }
                }).start();
                JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                buttons.add(exit);
                buttons.add(previous);
                buttons.add(next);
                frame.add(heading, BorderLayout.NORTH);
                frame.add(content, BorderLayout.CENTER);
                frame.add(buttons, BorderLayout.SOUTH);
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        if (exit.isEnabled()) {
                            exit.doClick();
                        }
                    }
                });
                frame.setSize(640, 420);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2 || !new File("installer.cfg").exists()) {
            System.err.println("Usage, in the folder holding installer.cfg: StandInInstaller <media folder> <install folder> [NAME=value ...]");
            System.exit(1);
        }
        File media = new File(args[0]);
        InstallerMedia.complete(media, new File(System.getProperty("d2a.run.dir", "target/d2a-run")));
        StandInInstaller host = new StandInInstaller(media, new File(args[1]));
        for (int i = 2; i < args.length; i++) {
            int equals = args[i].indexOf('=');
            host.setVariable(args[i].substring(0, equals), args[i].substring(equals + 1));
        }
        host.openWindow();
        int exitCode = host.run(host.steps());
        host.frame.dispose();
        System.exit(exitCode);
    }
}
