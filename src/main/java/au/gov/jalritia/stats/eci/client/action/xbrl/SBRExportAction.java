/*
 * Writes a sample SBR instance for the currently displayed form to a file the user chooses.
 * monitoredAction requires at least one loaded form and proposes a file name built from the
 * displayed form's code and version. It then passes the chosen file and the progress dialog to
 * Exporters.export, all under MonitorAction's progress dialog.
 */
package au.gov.jalritia.stats.eci.client.action.xbrl;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FileChooserFactory;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.xbrl.Exporters;
import au.gov.jalritia.stats.util.ClientUtil;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import org.apache.log4j.Logger;

public class SBRExportAction extends MonitorAction {

    private static final Logger logger = Logger.getLogger(SBRExportAction.class);

    /**
     * Create the action
     */
    public SBRExportAction() {

        // The title is read through getInstance().getProperty while the other values use get; the
        // fallback size is 400 by 110.
        super(StatsProperties.get("xbrl.xbrl21.Generate.text", "Generate Sample SBR Form (XBRL 2.1) ..."),
              EciFactory.getWindow(),
              StatsProperties.getInstance().getProperty("xbrl.xbrl21.Generate.title", "Generate Sample Form Instance for Current Form (XBRL 2.1)"),
                Integer.parseInt(StatsProperties.get("xbrl.xbrl21.Generate.width", "400")),
                Integer.parseInt(StatsProperties.get("xbrl.xbrl21.Generate.height", "110"))
        );
        EciAction.addDescriptionAndIcon(this,
                              0,
                              null,
                              "xbrl.xbrl21.Generate.description",
                              "");
    }

    /**
     * Exports a sample SBR instance for the currently displayed form.
     */
    public void monitoredAction(ActionEvent actionEvent) throws Exception {
        // A null or empty form list skips the chooser and only sets a message, so
        // getCurrentlyDisplayedForm is reached only when forms exist.
        if (EciFactory.getModel().getForms() != null && EciFactory.getModel().getForms().size() > 0) {
            try {
                setDescription("Opening File Chooser...");
                JFileChooser chooser = FileChooserFactory.getInstance().getXMLFileChooser(false);
                chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                // The suggested name is the lower-cased form code, then v, the version and
                // .sample.xml; code ABC with version 3 gives abcv3.sample.xml.
                chooser.setSelectedFile(
                        new File(EciFactory.getWindow().getCurrentlyDisplayedForm().getCode().toLowerCase() +
                                 "v" +
                                 EciFactory.getWindow().getCurrentlyDisplayedForm().getVersion() +
                                 ".sample.xml"));
                chooser.setDialogTitle(StatsProperties.get("xbrl.xbrl21.Generate.title", "Generate Sample SBR Instance (XBRL 2.1)"));
                checkInterrupted();
                int result = chooser.showDialog(EciFactory.getWindow(),
                                                StatsProperties.get("xbrl.xbrl21.Generate.button.text", "Generate"));
                // Dismissing the chooser becomes a CancelledException, so it takes the same
                // close-dialog path below, and the finally block still runs.
                if (result != JFileChooser.APPROVE_OPTION)
                    throw new CancelledException();
                // Progress is reset to 0 just before the export starts.
                setPercentComplete(0);
    
                File exportFile = chooser.getSelectedFile();
                setDescription("Exporting " + exportFile.getPath() + "...");
                
                Exporters.export(exportFile, getProgressDialog());
                
                
            } catch (OutOfMemoryError ome) {
                // An OutOfMemoryError during export goes to ClientUtil.outOfMemHalt instead of
                // propagating.
                ClientUtil.outOfMemHalt(ome);
            } catch (CancelledException e) {
                closeDialog();
            } finally {
                // Temporary files are removed after success, cancel, the out-of-memory handler, or
                // any other exception.
                EciFactory.getModel().removeTempFiles();
            }
        } else {
            setDescription("No forms data is available. Open or create a return.");
        }
    }
}
