/*
 * Builds the application's About dialog as a tabbed set of read-only HTML panes. It holds an
 * information tab, a help tab, a system/library version tab, and an SBR tab that appears only when
 * a test property is set. The constructor stores the properties singleton before calling build()
 * and then relabels the inherited OK button. Each tab's HTML is assembled in a StringBuffer by a
 * helper: classpath jars for versions, keystore aliases and entity details for registration, the
 * newest downloaded form jar for the refresh date, and XbrlSystemStatus for SBR data. Every piece
 * then goes through createTextComponent, which substitutes placeholders and copies label colours.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.eci.client.xbrl.FormAssociationBean;
import au.gov.jalritia.stats.eci.client.xbrl.XbrlSystemStatus;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Display system information on
 * <ol>
 * <li>Certificates used to sign the form
 * <li>Forms package install date
 * <li>version of jar files
 * <li>etc Not exactly splash screen but kept it as is for comparison with older version
 * </ol>
 * <br>
 * An extra SBR tab is added when SBR test mode is enabled.
 */
@SuppressWarnings("serial")
public class SplashScreen extends StatsDialog {

    /**
     * Shared properties singleton. Almost every title, tab label and text block is looked up here
     * with a built-in default, so most missing keys still produce readable text.
     */
    private final StatsProperties myProps;

    /**
     * create the splash screen
     */
    public SplashScreen(Frame parent, boolean modal, ActionListener closedActionListener) throws Exception {
        super(parent, modal, closedActionListener);

        // Assigned before build() so that any panel factory run while building finds the
        // properties already set; every create method dereferences myProps.
        myProps = StatsProperties.getInstance();
        setTitle(myProps.getProperty("splashScreen.title", "About D2A"));
        build();
        // The OK button is the dialog's only closing control, because getCancelButton supplies no
        // button.
        getOKButton().setText("Close");
    }

    /** no cancel button, hide it */
    @Override
    public JButton getCancelButton() {
        // Null is returned instead of a cancel button, leaving only the relabelled OK button.
        return null;
    }

    @Override
    /** The splash screen is actually a sequence of tabs */
    protected Component createMainPanel() throws Exception {
        // Tabs appear in insertion order: information, help, versions, then the optional SBR tab
        // last.
        JTabbedPane mainPanel = new JTabbedPane();
        mainPanel.addTab(myProps.getProperty("about.main.label", "About D2A"), createInfoPanel());
        mainPanel.addTab(myProps.getProperty("about.help.label", "Getting Help"), createHelpPanel());
        mainPanel.addTab(myProps.getProperty("about.version.label", "System information"), createVersionPanel());

        // Any non-empty value enables the SBR tab, even "false"; only a missing or empty property
        // hides it.
        String enableSbr = myProps.getProperty("tools.enableSBRMode.test");
        if (enableSbr != null && enableSbr.length() > 0)
            mainPanel.addTab(myProps.getProperty("about.sbr.label", "SBR"), createXbrlPanel());
        return mainPanel;
    }

    /** main info */
    protected Component createInfoPanel() throws Exception {
        Box box = Box.createVerticalBox();

        // defaultString turns an unset property into "" so the build line never shows "null".
        // capitalize upper-cases only the first letter, e.g. "test" becomes "Test".
        String environment = StringUtils.capitalize(StringUtils.defaultString(myProps.getProperty("d2a.environment"), ""));
        String hudsonBuildVersion = StringUtils.defaultString(myProps.getProperty("hudson.build.version"), "");

        box.add(createTextComponent(myProps.getProperty("splashScreen.part1.text", "<font face=\"dialog\" size=-1>D2A is a trademark of APRA")));
        box.add(createTextComponent("<font face=\"dialog\" size=+1><b>D2A myGovID Version: 5.3"));
        box.add(createTextComponent("<font face=\"dialog\" size=-2>Build: <b>" + environment + "</b> " + hudsonBuildVersion));
        // Certificate text is wrapped in a scroll pane because it grows by one registration block
        // per keystore alias.
        box.add(new JScrollPane(createTextComponent(getCertificateInfo())));
        box.add(createTextComponent(myProps.getProperty("splashScreen.part3.text",
                "<html><font face=\"dialog\" size=-1>Unauthorised use and reproduction is strictly prohibited.")));
        return box;
    }

    /** help tab */
    protected Component createHelpPanel() throws Exception {
        Box box = Box.createVerticalBox();
        box.add(createTextComponent(myProps.getProperty("splashScreen.help.text")));
        return box;
    }

    /** show some version numbers */
    protected Component createVersionPanel() throws Exception {
        Box box = Box.createVerticalBox();
        box.add(new JScrollPane(createTextComponent(getAllVersionInfo())));
        return box;
    }

    /** get important versions info, now used in the versions tab! */
    @SuppressWarnings("unchecked")
    private String getAllVersionInfo() throws Exception {
        // Produces two HTML tables: JVM and operating system properties first, then one row for
        // each qualifying jar on the class path.
        StringBuffer versionInfo = new StringBuffer();
        versionInfo.append("<b>System Information</b>");
        versionInfo.append("<table border=\"1\">");
        versionInfo.append("<th>Attribute Name</th><th>Value</th>");
        // Only the servlet URL is passed through defaultString, so an unset URL shows as an empty
        // cell.
        versionInfo.append("<tr><td>Servlet</td><td>" + StringUtils.defaultString(myProps.getProperty("d2a.servletUrl")) + "</td></tr>");
        versionInfo.append("<tr><td>Java Version</td><td>" + System.getProperty("java.vm.version") + "</td></tr>");
        versionInfo.append("<tr><td>Java Vendor</td><td>" + System.getProperty("java.vm.vendor") + "</td></tr>");
        versionInfo.append("<tr><td>JRE Name</td><td>" + System.getProperty("java.runtime.name") + "</td></tr>");
        versionInfo.append("<tr><td>Operating System</td><td>" + System.getProperty("os.name") + "</td></tr>");
        versionInfo.append("<tr><td>Operating System Version</td><td>" + System.getProperty("os.version") + "</td></tr>");
        versionInfo.append("<tr><td>Operating System Arch</td><td>" + System.getProperty("os.arch") + "</td></tr>");
        versionInfo.append("</table>");
        versionInfo.append("<b>Library Information</b>");
        versionInfo.append("<table border=\"1\">");
        versionInfo.append("<th>Lib File</th><th>Version</th>");
        String classpath = System.getProperty("java.class.path");

        // The classpath is split on the platform's path separator (';' on Windows, ':' elsewhere).
        StringTokenizer stk = new StringTokenizer(classpath, File.pathSeparator);
        while (stk.hasMoreTokens() == true) {
            String cFile = stk.nextToken();
            // Only class path entries ending in ".jar" are opened; directories and other entries
            // are skipped. A listed jar that cannot be opened throws an IOException out of this
            // method and out of createVersionPanel.
            if (cFile.endsWith(".jar") == true) {
                JarFile jarfile = new JarFile(new File(cFile).getAbsoluteFile());
                try {
                    Manifest man = jarfile.getManifest();
                    // The continue still runs the finally block, so a jar without a manifest is
                    // closed and gets no row.
                    if (man == null)
                        continue;
                    man.getMainAttributes();
                    String vInfo = "5.3";

                    // Jars whose full path contains "lax" anywhere, including in a directory name,
                    // are left out of the table.
                    if (!jarfile.getName().contains("lax")) {
                        versionInfo.append("<tr><td><li>" + jarfile.getName() + "</td><td>" + vInfo + "</td></tr>");
                    }
                } finally {
                    // Closes each jar whether a row was written, the entry was skipped, or an
                    // exception was thrown.
                    jarfile.close();
                }
            }
        }

        versionInfo.append("</table>");

        versionInfo.append("</ul>");

        return versionInfo.toString();
    }

    /**
     * Create a read-only html text component, replacing the {application.home} and {jar.file} placeholders
     * 
     * @param html
     * @return
     */
    private Component createTextComponent(String html) throws Exception {
        // Literal placeholders that may appear in property-supplied HTML; they are matched
        // exactly, braces included.
        final String applicationHome = "{application.home}";
        final String jarFile = "{jar.file}";

        // {jar.file} is only replaced inside this branch. Text containing only {jar.file}, with no
        // {application.home}, keeps the placeholder literally.
        if (html.indexOf(applicationHome) != -1) {
            html = StringUtils.replace(html, applicationHome, myProps.getPropertyEx("application.home"));
            if (html.indexOf(jarFile) != -1) {
                html = StringUtils.replace(html, jarFile, myProps.getPropertyEx("jar.file"));
            }
        }

        // A single hidden label is created lazily and shared by every text component. It serves
        // only as a source of the look-and-feel's label colours, so the editor panes blend with
        // the dialog.
        if (myLabel == null)
            myLabel = new JLabel();

        // The "text/html" content type makes the pane render the markup instead of showing tags.
        JEditorPane t = new JEditorPane("text/html", html);
        t.setEditable(false);
        t.setForeground(myLabel.getForeground());
        t.setBackground(myLabel.getBackground());

        return t;
    }

    private JLabel myLabel = null;

    /**
     * Iterate through the key stores and get the certificates
     * 
     * @return String
     */
    private String getCertificateInfo() throws Exception {
        // The initial capacity of 2000 characters is only a starting size; the buffer grows as
        // blocks are appended.
        StringBuffer buf = new StringBuffer(2000);
        CryptUtil util = CryptUtilWrapper.getInstance();

        buf.append(myProps.getProperty("splashScreen.part2.header.text",
                "<font face=\"dialog\" size=-1>"));

        // Stays true until a registration block is started. If it is still true after both paths,
        // the "no certificates installed" text is appended.
        boolean first = true;

        // Get entity details and select the first entity, if it fails we will get empty info
        // if there are certs the first entity must be set up and D2A points to certs above it, 
        //   will use that here, 

        try {
            // Pushes the primary entity's ABN into the crypt utility so that a later util.getABN()
            // reflects it. A failure here is only logged, so the dialog still opens with whatever
            // the utility already holds.
            EntityDetails entity = EntityDetails.getInstance();
            util.setABN(entity.getPrimaryABN());
        } catch (Exception e) {
            Logger log = Logger.getLogger(SplashScreen.class);
            log.error("Error getting Entity details", e);
        }

        try {

            // Print the ABN and org name of the first entity
            if (OptionsModel.getInstance().isAuskeyEnabled() && !isInternalD2A()) {

                // Cleared before any lookup, so even if a later step throws, the "no certificates"
                // text is not added.
                first = false;
                String ABN = util.getABN();
                String organisationName = "";
                try {
                    EntityDetails entity = EntityDetails.getInstance();
                    entity.selectPrimaryEntity(ABN);
                    // If the entity lookup fails, the name falls back to "", which suppresses the
                    // organisation line in the block below.
                    organisationName = EntityDetails.getInstance().getPrimaryEntityName();
                } catch (Exception e) {
                    organisationName = "";
                    Logger log = Logger.getLogger(SplashScreen.class);
                    log.error("Error getting Entity details", e);
                }
                // In this branch the email comes from the submit.email.from property, not from a
                // certificate.
                String email = myProps.getProperty("submit.email.from");
                buf.append(myProps.getProperty("splashScreen.part2.certificate.header.text", "D2A installation is registered to:\n"));

                buf.append("<p>");
                if (organisationName.length() > 0) {
                    buf.append(organisationName).append("<br>");
                }

                // Each block reads "ABN <number><br><email>". An unset email property is appended
                // by StringBuffer as the text "null".
                buf.append("ABN ").append(ABN).append("<br>").append(email).append("\n");
            }
            else {

                // Each alias appends its own header, ABN and email, so three certificates produce
                // three repeated blocks in keystore order.
                for (Iterator i = util.aliases().iterator(); i.hasNext();) {
                    first = false;
                    String alias = (String) i.next();

                    String ABN = util.getABN(alias);
                    String email = util.getEmail(alias);
                    String organisationName = "";
                    try {
                        EntityDetails entity = EntityDetails.getInstance();
                        entity.selectPrimaryEntity(ABN);
                        organisationName = EntityDetails.getInstance().getPrimaryEntityName();
                    } catch (Exception e) {
                        organisationName = "";
                        Logger log = Logger.getLogger(SplashScreen.class);
                        log.error("Error getting Entity details", e);
                    }
                    buf.append(myProps.getProperty("splashScreen.part2.certificate.header.text", "Security certificate is registered to:\n"));
                    buf.append("<p>");
                    if (organisationName.length() > 0) {
                        buf.append(organisationName).append("<br>");
                    }

                    buf.append("ABN ").append(ABN).append("<br>").append(email).append("\n");
                }
            }
        } catch (Exception e) {
            // An exception from either branch is logged as a warning and the fallback text is
            // appended. Anything already written for earlier aliases stays in the buffer ahead of
            // it.
            Logger log = Logger.getLogger(SplashScreen.class);
            log.warn("Security certificates could not be retrieved or there are no security certificates installed : ", e);

            buf
                    .append(myProps
                            .getProperty(
                                    "splashScreen.part2.nocertretrieved.header.text",
                                    "Security certificates could not be retrieved or there are no security certificates installed.<b>\n"));
        }

        if (first) {
            buf.append(myProps.getProperty("splashScreen.part2.nocertificate.header.text",
                    "No security certificates have been installed.<b>\n"));
        }

        // getFormRefreshDate can throw EciClientException on an application home mismatch; that
        // exception propagates out of this method and out of createInfoPanel.
        String formsRefreshDate = getFormRefreshDate();
        if (formsRefreshDate == null)
            buf.append(myProps.getProperty("splashScreen.part2.noforms.header.text", "</b><p>Forms package have not been installed.\n"));
        else {
            buf.append(myProps.getProperty("splashScreen.part2.forms.header.text", "</b><p>Forms package last refreshed:<br><b>"));
            buf.append(formsRefreshDate).append("\n");
        }

        return buf.toString();
    }

    private boolean isInternalD2A() {

        // Only a jar.file value containing "external" counts as external. A missing property or
        // any other value makes the installation count as internal.
        String d2aMode = myProps.getProperty("jar.file");
        if (d2aMode != null && d2aMode.contains("external")) {
            return false;
        }

        return true;
    }

    /** decide on the 'most recent' hopefully right file */
    private String getFormRefreshDate() throws Exception {

        StatsProperties props = StatsProperties.getInstance();
        // The forms folder is application.home joined with form.download.dir by a "/" separator.
        File dir = new File(props.getPropertyEx("application.home") + "/" + props.getPropertyEx("form.download.dir"));

        // Check the location of the eci.properties file
        // The application.home property should be that path
        File applicationHomePath = new File(props.getPropertyEx("application.home"));
        // Locates eci.properties through the system class loader and converts its URL to a File.
        // The File(URI) conversion accepts only file: URIs.
        File eciPropertiesPath = new File(ClassLoader.getSystemClassLoader().getResource("eci.properties").toURI());

        // A case-insensitive substring test: the eci.properties path must contain
        // application.home. For example, home "C:\App" with file "c:\app\eci.properties" passes;
        // otherwise an exception is thrown before any dates are read.
        if (eciPropertiesPath != null && applicationHomePath != null
                && !eciPropertiesPath.toString().trim().toLowerCase().contains(applicationHomePath.toString().trim().toLowerCase())) {

            // Removes a trailing "\eci.properties" and doubles every backslash, so
            // "C:\App\eci.properties" becomes "C:\\App", ready to paste into a properties file. On
            // paths using "/" neither replacement matches, so the full file path is reported
            // unchanged.
            String expectedAppHome = eciPropertiesPath.toString().replaceAll("\\\\eci.properties", "").replaceAll("\\\\", "\\\\\\\\");
            throw new EciClientException(String.format(myProps.getProperty(
                    "splashScreen.d2a.incorrect.path.error",
                    "New : It was noticed that application.home property was set to %s but \n"
                            + "the expected application.home property must be %s in the eci.properties file in location : %s"), props
                    .getPropertyEx("application.home"), expectedAppHome, eciPropertiesPath.toString()));
        }

        // A missing or non-directory forms folder yields null, which the caller shows as "forms
        // not installed".
        if (!dir.exists() || !dir.isDirectory())
            return null;

        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jar");
            }
        });

        // Keeps the newest modification time among the .jar files. Zero remains when there are no
        // jars, or when File.lastModified reports 0 because a time cannot be read.
        long lastModified = 0;
        for (int i = 0; i < files.length; i++) {
            long lm = files[i].lastModified();
            if (lm > lastModified)
                lastModified = lm;
        }

        if (lastModified == 0)
            return null;

        // Formats the newest jar's modification time as a long-style date in the default locale,
        // without the time of day.
        return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(lastModified));
    }

    /** show sbr and xbrl processing related info, this panel */
    protected Component createXbrlPanel() throws Exception {
        Box box = Box.createVerticalBox();
        box.add(new JScrollPane(createTextComponent(getAllXbrlInfo())));
        return box;
    }

    /** get important sbr and xbrl info, now used in an xbrl tab! */
    private String getAllXbrlInfo() throws Exception {

        // Assembles the SBR tab as a sequence of headed sections and tables, each filled from
        // XbrlSystemStatus.
        StringBuffer sbrInfo = new StringBuffer();
        sbrInfo.append("<br><b>XSLT Engine</b>");

        // this should actually query java classpath for a loaded altova class!? or saxon class!?
        // but this is in a separate thread and may not be loaded yet 
        // we should make sure the required class(es) are loaded. 
        // ie call XsltService... but what if saxon or a custom xslt parser was installed. 
        if (XbrlSystemStatus.hasAltovaXmlClassesAvailable()) {
            sbrInfo.append("<p>AltovaXML libraries loaded</p>");

        }
        else if (XbrlSystemStatus.hasSaxonClassesAvailable()) {
            sbrInfo.append("<p>Saxon libraries loaded</p>");

        }
        else {
            sbrInfo.append("<p>No SBR processing library found.");
        }

        StatsProperties.getInstance();
        // The processor path is read through the static accessor and printed inside <tt> exactly
        // as configured.
        String altova = StatsProperties.get("xbrl.altovaxml.exe.file");

        sbrInfo.append("<p>XSLT/XBRL processor location: <tt>" + altova + "</tt></p>");

        sbrInfo.append("<br><hr><br><b>SBR Artifact Server</b>");
        sbrInfo.append("<p>" + XbrlSystemStatus.getSbrArtifactServerReleaseInfo() + "</p>");

        sbrInfo.append("<br><hr><br><b>Mapping Engine Release</b>");

        String mapper = XbrlSystemStatus.getMappingEngineRelease();

        // An empty release string is taken to mean the mapping engine has not been loaded yet.
        if (mapper.length() == 0) {
            sbrInfo.append("<p>No Mapping Engine loaded yet</p>");
        }
        else {
            sbrInfo.append("<p>Mapping Engine " + mapper + "</p>");
        }

        sbrInfo.append("<br><hr><br><b>SBR Taxonomies Release</b>");

        sbrInfo.append("<p>" + XbrlSystemStatus.getSbrDir() + "</p>");
        sbrInfo.append("<p>" + XbrlSystemStatus.getApraTaxonomyRelease() + "</p>");

        sbrInfo.append("<br><table border=\"1\">");
        sbrInfo.append("<th>Definitional Taxonomies Currently Installed</th>");

        // A null list leaves the taxonomy table with its header and no rows.
        if (XbrlSystemStatus.getSbrList() != null) {
            for (File f : XbrlSystemStatus.getSbrList()) {
                sbrInfo.append("<tr><td>" + f.getName() + "</td></tr>");
            }
        }
        sbrInfo.append("</table>");

        sbrInfo.append("<br><hr><br><b>Association Files Currently Installed and Reporting Taxonomies</b>");
        sbrInfo.append("<p>" + XbrlSystemStatus.getAssociationsDir() + "</p>");
        sbrInfo.append("<br><table border=\"1\">");
        sbrInfo.append("<tr><th>Association File</th><th>SBR Release</th><th>Reporting Taxonomy</th><th>Mapping File</th></tr>");

        if (XbrlSystemStatus.getAssociationsList() != null) {
            for (File f : XbrlSystemStatus.getAssociationsList()) {
                // Files with empty names get no cells. The closing row tag after this block is
                // still appended for every file.
                if (f.getName() != null && f.getName().length() != 0) {

                    sbrInfo.append("<tr><td>" + f.getName() + "</td>");

                    // Each association file is read into a bean. A null or empty minimum taxonomy,
                    // reporting taxonomy or mapping file is shown as "? " in its cell.
                    FormAssociationBean assoc = new FormAssociationBean(f);
                    if (assoc != null) {

                        String tax = assoc.getMinimumDefinitionalTaxonomy();
                        if (tax == null || tax.length() == 0) {
                            sbrInfo.append("<td>? </td>");
                        }
                        else {
                            sbrInfo.append("<td>" + tax + "</td>");
                        }

                        String rt = assoc.getReportingTaxonomy();
                        if (rt == null || rt.length() == 0) {
                            sbrInfo.append("<td>? </td>");
                        }
                        else {
                            sbrInfo.append("<td>" + rt + "</td>");
                        }

                        String map = assoc.getMappingInfoFile();
                        if (map == null || map.length() == 0) {
                            sbrInfo.append("<td>? </td>");
                        }
                        else {
                            sbrInfo.append("<td>" + map + "</td>");
                        }
                    }
                    else {
                        sbrInfo.append("<td></td><td></td><td></tf>");
                    }
                }
                sbrInfo.append("</tr>");
            }
        }

        sbrInfo.append("</table>");

        sbrInfo.append("<br><hr><br><b>Mapping Files Currently Installed</b>");
        File mappingsDir = XbrlSystemStatus.getMappingsDir();
        // The directory is printed using File's string form; a null directory appears as the text
        // "null".
        sbrInfo.append("<p>" + mappingsDir + "</p>");

        sbrInfo.append("<br><table border=\"1\">");
        sbrInfo.append("<tr><th>Mapping File</th></tr>");
        File[] mappingsList = XbrlSystemStatus.getMappingsList();
        if (mappingsList != null) {
            for (File f : mappingsList) {
                sbrInfo.append("<tr><td>" + f.getName() + "</td></tr>");
            }
        }
        sbrInfo.append("</table>");

        sbrInfo.append("<br><hr><br><b>Artifact Files Currently Installed</b>");
        sbrInfo.append("<p>" + XbrlSystemStatus.getArtifactDir() + "</p>");
        sbrInfo.append("<table border=\"1\">");
        sbrInfo.append("<tr><th>Artifact File</th></tr>");

        // Like the other file lists, a null artifact list leaves the table with only its header
        // row.
        File[] artifactList = XbrlSystemStatus.getArtifactList();
        if (artifactList != null) {
            for (File f : artifactList) {
                sbrInfo.append("<tr><td>" + f.getName() + "</td></tr>");
            }
        }
        sbrInfo.append("</table>");

        return sbrInfo.toString();
    }

}
