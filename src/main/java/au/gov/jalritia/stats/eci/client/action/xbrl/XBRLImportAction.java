/*
 * Imports one XBRL 2.0 file chosen by the user and opens the result as the current return.
 * monitoredAction empties the workspace, shows the XML chooser and has the model convert the file
 * with xbrlSchema2ImportFile. It then opens the resulting DOM, shows the open node and records a
 * baseline checksum before enabling forms. Only OutOfMemoryError is caught; cancellation and every
 * other exception leave the method to the caller.
 */
package au.gov.jalritia.stats.eci.client.action.xbrl;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FileChooserFactory;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.ReturnChecksumUtil;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This allows a previously saved XBRL 2.0 file to be opened into the application
 * which is then converted to an internal D2A format.
 */
public class XBRLImportAction extends MonitorAction {

    private static final Logger logger = Logger.getLogger(XBRLImportAction.class);

    public XBRLImportAction() {
        // Follows the same property pattern as the other import actions, with a default height of
        // 110. A non-integer width or height property throws NumberFormatException.
        super(StatsProperties.get("xbrl.xbrl20.Import.text",
                                  "XBRL 2.0 Import..."), EciFactory.getWindow(),
                                  StatsProperties.getInstance().getProperty(
                                      "xbrl.xbrl20.Import.title",
                                      "XBRL 2.0 Import"),
              Integer.parseInt(StatsProperties.get("xbrl.xbrl20.Import.width",
                                                   "400")),
              Integer.parseInt(StatsProperties.get("xbrl.xbrl20.Import.height",
                                                   "110")));

        EciAction.addDescriptionAndIcon(this,
                              0,
                              null,
                              "xbrl.xbrl20.Import.description",
                              "xbrl.xbrl20.Import.image");
    }

    /**
     * Allows a previously saved XBRL 2.0 file to be imported.
     *
     * @param actionEvent The action event.
     */
    public void monitoredAction(ActionEvent actionEvent)
      throws Exception {
        try {
            // Empty the workspace.
            EciFactory.getController().closeFormsAndUpdateUI();

            setDescription("Opening File Chooser...");
            // The factory's XML chooser is called with false and used unchanged apart from its
            // title.
            JFileChooser chooser = FileChooserFactory.getInstance().getXMLFileChooser(false);
            chooser.setDialogTitle(StatsProperties.get(
                "xbrl.xbrl20.Import.title", "Import XBRL 2.0"));
            checkInterrupted();
            int result = chooser.showDialog(EciFactory.getWindow(),
                                        StatsProperties.get("import.button.text", "Import"));
            // Unlike in the SBR actions, this CancelledException is not caught within the method.
            if (result != JFileChooser.APPROVE_OPTION) {
                throw new CancelledException();
            }

            setPercentComplete(10);
            File importFile = chooser.getSelectedFile();
            // The full canonical path already ends with the file name, giving for example
            // "/data/a.xml". It is used only in the progress message. getCanonicalPath() can
            // throw IOException.
            String fileName = importFile.getCanonicalPath();

            Document docIn = null;
            setDescription("Importing " + fileName + "...");
            checkInterrupted();

            // The progress dialog, the value 16, the file and null, null, false are passed as
            // given. The returned DOM goes straight to the model's open call below.
            docIn = EciFactory.getModel().xbrlSchema2ImportFile(getProgressDialog(),
                                                                16,
                                                                importFile, null, null, false);

            setDescription("Please wait a moment while D2A retrieves the latest validation rules...");
            // The document is opened with the source tag xbrl2.1, the same tag the SBR actions
            // use.
            EciFactory.getModel().open(docIn,"xbrl2.1");
            EciFactory.getWindow().show(EciFactory.getModel().getOpenNode());
            // Establish an initial checksum for the form.
            ReturnChecksumUtil.getInstance().setInitializedChecksum(
                    EciFactory.getModel().createDocument());
            LogMgr.logDebug("initialized md5 as string: " + ReturnChecksumUtil.getInstance().getInitializedChecksum());
            // Forms are enabled only after the document is opened, shown and checksummed. An
            // exception at any earlier step leaves them as they were.
            EciFactory.getController().setFormsEnabled(true);
        } catch(OutOfMemoryError ome) {
            ClientUtil.outOfMemHalt(ome);
        }
    }
}
