/*
 * Lets the user pick one XML file and converts it into data for the form currently on screen,
 * running as a monitored action with a progress dialog. monitoredAction runs the chooser, reports
 * 10 percent once a file is approved, and passes .xml paths to importXmlFile. importXmlFile
 * refuses a nil form, hands the file to Importers.doImport, then redisplays the open node and
 * records a baseline checksum. A cancelled chooser closes the dialog, and an out-of-memory error
 * goes to ClientUtil.outOfMemHalt; other exceptions propagate to the caller.
 */
package au.gov.jalritia.stats.eci.client.action.xbrl;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FileChooserFactory;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.xbrl.Importers;
import au.gov.jalritia.stats.forms.model.FormItem;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.ReturnChecksumUtil;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * This allows a previously saved SBR form in xml format to be imported into the application
 * which is then converted to an internal D2A format.
 */
public class SBRImportFormAction extends MonitorAction {

    private static final Logger logger = Logger.getLogger(SBRImportFormAction.class);

    public SBRImportFormAction() {
        // Menu text, dialog title and dialog size come from StatsProperties with built-in defaults
        // of 400 by 210. A width or height property that is not a whole number makes
        // Integer.parseInt throw NumberFormatException during construction.
        super(StatsProperties.get("xbrl.xbrl21.FormImport.text",
                                  "Import SBR Form (XBRL 2.1)..."), EciFactory.getWindow(),
                                  StatsProperties.getInstance().getProperty("xbrl.xbrl21.FormImport.title",
                                                                            "SBR Form Import (XBRL 2.1)"),
                                  Integer.parseInt(StatsProperties.get("xbrl.xbrl21.FormImport.width",
                                                                       "400")),
                                  Integer.parseInt(StatsProperties.get("xbrl.xbrl21.FormImport.height",
                                                                       "210")));
        // The image key passed here is an empty string, while the description key names a
        // property.
        EciAction.addDescriptionAndIcon(this, 0, null,
                              "xbrl.xbrl21.FormImport.description", "");
    }

    /**
     * Allows a previously saved xml format SBR form to be imported.
     *
     * @param actionEvent
     *          The action event.
     */
    public void monitoredAction(ActionEvent actionEvent) throws Exception {

        try {

            setDescription("Opening File Chooser...");
            JFileChooser chooser = FileChooserFactory.getInstance().getFileChooser();
            // Only files can be chosen, but directories still pass the filter below so the user
            // can navigate into them.
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setFileFilter(new FileFilter() {

                public boolean accept(File file) {
                    String filename;

                    if (file != null) {
                        filename = file.getName();
                        // The extension test ignores case, so "Form.XML" is listed and
                        // "form.xml.bak" is not.
                        return file.isDirectory() ||
                               filename.toLowerCase().endsWith(".xml");
                    }
                    return false;
                }

                public String getDescription() {
                    return "SBR Form (.xml)";
                }
            });

            chooser.setDialogTitle(StatsProperties.get(
                "xbrl.xbrl21.FormImport.title", "Import SBR Form (XBRL 2.1)"));
            // Called before the modal dialog opens and again once a file has been chosen.
            checkInterrupted();
            int result = chooser.showDialog(EciFactory.getWindow(),
                                        StatsProperties.get("import.button.text", "Import"));
            // Cancel or a dialog error gives a result other than APPROVE_OPTION. The
            // CancelledException thrown here is caught below, which closes the progress dialog and
            // returns normally.
            if (result != JFileChooser.APPROVE_OPTION) {
                throw new CancelledException();
            }

            setPercentComplete(10);
            File importFile = chooser.getSelectedFile();
            checkInterrupted();

            // The selection is tested again because a name typed into a JFileChooser is not
            // limited by its filter. A path not ending in .xml leaves the action without importing
            // or reporting anything.
            if (importFile.getPath().toLowerCase().endsWith(".xml")) {
                setDescription("Opening form "
                               + importFile.getPath() + "...");
                importXmlFile(importFile);
            }

        } catch (OutOfMemoryError ome) {
            ClientUtil.outOfMemHalt(ome);
        } catch (CancelledException e) {
            closeDialog();
        }
    }

    /**
     * This method will import an xml file and update the model.
     *
     * @param fileToImport
     *            the file to be imported
     *
     * @throws Exception
     *             Failed to import the file.
     */

    private void importXmlFile(File fileToImport) throws Exception {
        assert fileToImport != null;

        // If the current form is nil, then this won't work, since there are no forms to add the
        //converted File into.
        FormItem fi = FormItem.getFormItem(EciFactory.getWindow().getCurrentlyDisplayedForm());
        if (fi.isNilForm()) {
            // Nothing has been converted at this point. The three descriptions are written in
            // order, the last being the completed-with-errors status.
            getProgressDialog().setDescription("");
            getProgressDialog().setDescription("Error: Attempting to import data into a form still marked as Nil.");
            getProgressDialog().setDescription("Complete (WITH ERRORS).");
            return;
        }

        if (fileToImport != null) {
            // The key is taken before the conversion and passed to validRequest only after
            // doImport returns a file, so a failed import never confirms it.
            long requestKey = setNewRequestKey();
            File f = Importers.doImport(fileToImport, getProgressDialog());
            // A null result means the import failed. The status is set to completed with errors,
            // and the window, checksum and forms-enabled state are left as they were.
            if (f == null) {
                getProgressDialog().setDescription("Complete (WITH ERRORS).");
                return;
            }
            validRequest(requestKey);
            // Display the newly imported form.
            EciFactory.getWindow().show(EciFactory.getModel().getOpenNode());
            // Establish an initial checksum for the form.
            ReturnChecksumUtil.getInstance().setInitializedChecksum(
                    EciFactory.getModel().createDocument());
            LogMgr.logDebug("initialized md5 as string: " + ReturnChecksumUtil.getInstance().getInitializedChecksum());
            // Forms are enabled last, after the checksum baseline exists.
            EciFactory.getController().setFormsEnabled(true);
        }
    }

}
