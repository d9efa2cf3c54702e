/*
 * Opens a whole return from SBR XML, given as a single .xml file, a directory of .xml form files,
 * or a .zip holding such files, and makes it the current return in the model. monitoredAction
 * empties the workspace, asks for an entity, lets the user pick a target and dispatches on it.
 * Each branch converts its input with Importers; when a document results, it calls
 * handleSubmission, takes a new request key, opens the document through
 * openReturnDocumentAsDomAndMakeCurrent and tags every form as sourced from xbrl2.1. The ZIP
 * branch extracts into a temporary directory and reuses openDirectory, and after any handled
 * outcome the model's temporary files are removed.
 */
package au.gov.jalritia.stats.eci.client.action.xbrl;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FileChooserFactory;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.FormChooserTreeNode;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.xbrl.Importers;
import au.gov.jalritia.stats.eci.client.xbrl.UnZip;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.model.FormItem;
import au.gov.jalritia.stats.service.impl.IllegalRequestException;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.DomUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This allows a previously saved SBR form in xml format to be opened into the application
 * which is then converted to an internal D2A format.
 */
public class SBROpenReturnAction
    extends MonitorAction {

  private static final boolean DEBUG = false;
    private static final Logger logger
                                 = Logger.getLogger(SBROpenReturnAction.class);
	
    /**
     * Supplies the numeric suffix for ZIP extraction directories; the constructor sets its seed.
     */
    private Random myRandom = null;

    public SBROpenReturnAction() {
        super(StatsProperties.get("xbrl.xbrl21.Import.text",
                                  "Import SBR Return (XBRL 2.1)..."),
                                  EciFactory.getWindow(),
                                  StatsProperties.getInstance().getProperty(
                                      "xbrl.xbrl21.Import.title",
                                      "SBR Return Import (XBRL 2.1)"),
              Integer.parseInt(StatsProperties.get("xbrl.xbrl21.Import.width",
                                                   "400")),
              Integer.parseInt(StatsProperties.get("xbrl.xbrl21.Import.height",
                                                   "210")));

        EciAction.addDescriptionAndIcon(this,
                              0,
                              null,
                              "xbrl.xbrl21.Import.description",
                              "xbrl.xbrl21.Import.image");
        Calendar cal = Calendar.getInstance();
        // The seed is the current minute, 0 to 59, so two instances built in the same minute
        // produce the same sequence of directory names. openZipFile moves an existing directory of
        // that name aside before use.
        myRandom = new Random(cal.get(Calendar.MINUTE));
    }
	

    /**
     * Allows a previously saved xml format SBR return to be imported.
     *
     * @param actionEvent The action event.
     */
    public void monitoredAction(ActionEvent actionEvent)
      throws Exception {

        try {

            // Empty the workspace.
            EciFactory.getController().closeFormsAndUpdateUI();

            EciFactory.getController().askForEntity();

            setDescription("Opening File Chooser...");
            JFileChooser chooser = FileChooserFactory.getInstance().getFileChooser();
            // Directories are selectable because a folder of form files is one of the three
            // accepted inputs.
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setFileFilter(new FileFilter() {

              public boolean accept(File f) {
                String fname;

                if (f != null) {
                  fname = f.getName();
                  return f.isDirectory()
                      || fname.toLowerCase().endsWith(".zip")
                      || fname.toLowerCase().endsWith(".xml");
                }
                else {
                  return false;
                }
              }

              public String getDescription() {
                return "SBR Return (.zip, .xml, directory)";
              }
            });

            chooser.setDialogTitle(StatsProperties.get(
                "xbrl.xbrl21.Import.title", "Open SBR Return (XBRL 2.1)"));
            checkInterrupted();
            int result = chooser.showDialog(EciFactory.getWindow(),
                                        StatsProperties.get("open.button.text", "Open"));
            if (result != JFileChooser.APPROVE_OPTION) {
                throw new CancelledException();
            }

            setPercentComplete(10);
            File importFile = chooser.getSelectedFile();
            // Rebuilt from parent and name only for the message text and the suffix tests below.
            String fileName = importFile.getParent() + File.separator +
                importFile.getName();
            checkInterrupted();

            // The suffix is tested before isDirectory, so a directory whose name ends in .xml or
            // .zip goes to a file branch. A chosen file with any other extension matches no
            // branch, and nothing is opened.
            if (fileName.toLowerCase().endsWith(".xml")) {
                setDescription("Opening form "
                               + fileName + "...");
                openXmlFile(importFile);
            }
            else if (fileName.toLowerCase().endsWith(".zip")) {
                setDescription("Opening return "
                               + fileName + "...");
                openZipFile(importFile);
            }
            else if (importFile.isDirectory()) {
                setDescription("Opening files in directory "
                               + fileName + "...");
                openDirectory(importFile);
            }

        } catch (OutOfMemoryError ome) {
            ClientUtil.outOfMemHalt(ome);
        } catch (CancelledException e) {
            closeDialog();
        } catch (IllegalRequestException e) {
        } catch (Exception e) {
            // Any other exception, including one from the importers, is shown to the user with a
            // single Close option and marks the action failed. IllegalRequestException, caught
            // just above, ends the action without a message or a failed status.
            Object[] options = {
                "Close"};
            baseMessageDialog("Unable to continue. " + e.getMessage(),
                          EciFactory.getWindow(), options);
            setFailed();
        }
		// Runs after the try completes or after any of its catches returns, so files from a ZIP
		// extraction are cleared even when the import failed.
		EciFactory.getModel().removeTempFiles();
    }

    /**
     * This method will import an xml file and update the model.
     *
     * @param importFile the file to be imported
     *
     * @throws Exception Failed to import the file.
     */
    private void openXmlFile(File importFile) throws Exception {
        assert importFile != null;
        setDescription("Load SBR file here and convert to D2A");

        // The third argument is passed as false. A null result means nothing could be converted,
        // and the method returns without opening anything or reporting it.
        File d2aFile = Importers.forwardMapSingleForm(importFile,
                getProgressDialog(),
                false);
        if (d2aFile != null)
        {
            // The converted file is parsed into a DOM before any model change, and the reader is
            // closed even when parsing throws.
            Reader ir = new FileReader(d2aFile);
            Document docIn;
            try {
                docIn = DomUtil.createDocument(ir);
            } finally {
                ir.close();
            }
            handleSubmission();
            // The request key is taken after handleSubmission and passed to
            // openReturnDocumentAsDomAndMakeCurrent, which calls validRequest once the model has
            // opened the document.
            long requestKey = setNewRequestKey();
            setDescription(" XBRL Conversion completed. Opening the return...");
            getProgressDialog().setPercentComplete(80);
            openReturnDocumentAsDomAndMakeCurrent(docIn, requestKey);
            theseFormsHaveSbrData();
        }
    }

    /**
     * This method will import the xml files of a directory and update the model.
     *
     * @param importDir the directory to be imported
     *
     * @throws Exception Failed to import the file.
     */
    private void openDirectory(File importDir) throws Exception {
        assert importDir != null;
        assert importDir.exists();

        File[] xbrlForms = importDir.listFiles();
        // listFiles returns null when the path is not a readable directory. Both that case and an
        // empty directory only print to standard error, so the user sees no message and the model
        // is unchanged.
        if ((xbrlForms == null) || (xbrlForms.length == 0)) {
            System.err.println("Directory or ZIP is Empty");
        }
        else {
            ArrayList < File > d2aFormsAL = new ArrayList < File > ();
            for (File f: xbrlForms) {
                // Reset for each file so each conversion shows its own progress.
                getProgressDialog().resetProgressBar();
                // The match ignores case and needs the dot, so "a.Xml" is converted while
                // "notxml" is skipped. Subdirectories are not searched. File order follows
                // listFiles(), which has no defined order.
                if (f.getName().toLowerCase().endsWith(".xml")) {
                    File d2aFile = Importers.forwardMapSingleForm(f,
                            getProgressDialog(),
                            false);
                    // Forms that fail to convert are left out without stopping the loop, so a
                    // return can open with fewer forms than the directory held.
                    if (d2aFile != null) {
                        d2aFormsAL.add(d2aFile);
                    }
                } else {

                   getProgressDialog().setDescription("Skipping file without XML extension: "
                                                       + f.getName());

                }
            }
            // Called even when no file converted, with an empty list. A null document ends the
            // method with nothing opened.
            Document returnDoc = Importers.constructReturnDocumentFromFormFiles(d2aFormsAL,
                    getProgressDialog());
            if (returnDoc != null)
            {
				handleSubmission();
				long requestKey = setNewRequestKey();
				setDescription(" XBRL Conversion completed. Opening the return...");
				getProgressDialog().setPercentComplete(80);
				openReturnDocumentAsDomAndMakeCurrent(returnDoc, requestKey);
				theseFormsHaveSbrData();
            }
        }
    }

	private void openZipFile(File importFile) throws Exception {
		assert importFile != null;

		UnZip uz = new UnZip(true);
		uz.setMode(1);
		uz.setIsTemporary(1);

		String tmpdir = System.getProperty("java.io.tmpdir");
		// nextInt can be negative, giving names such as ZIP-42 as well as ZIP42 under the system
		// temporary directory.
		File unzipDir = new File(tmpdir + "/ZIP" + myRandom.nextInt());
		if ((unzipDir != null ) && unzipDir.exists()) {
			// The existing directory is renamed within tmpdir. The delete runs only if the rename
			// failed.
			unzipDir.renameTo(new File(unzipDir.getParentFile(), unzipDir.getName() + "X"));
			if ((unzipDir != null) && unzipDir.exists()) {
				unzipDir.delete();
			}
		}
		unzipDir.mkdir();
		setDescription("  Use " +  unzipDir.getPath());
		// The target path passed to UnZip ends with a separator.
		boolean result = uz.unZip(importFile.getPath(), unzipDir.getPath()+ File.separator);
		if ( result ) {
			openDirectory(unzipDir);
			// File.delete removes only an empty directory, so it fails while extracted files
			// remain inside. The exists test then registers deleteOnExit, which has the same
			// empty-directory limit at JVM exit.
			unzipDir.delete();
			Thread.yield();
			if ( unzipDir.exists() )
				unzipDir.deleteOnExit();
		}
		// The outcome message is shown in both cases. A failed extraction opens nothing and throws
		// nothing.
		if ( result ) 
			getProgressDialog().setDescription("Opening ZIP file succeeded");
		else 
			getProgressDialog().setDescription("Opening ZIP file failed");

	}

    public void openReturnDocumentAsDomAndMakeCurrent(Document docIn, long requestKey)
        throws Exception {

        // A null document is ignored, leaving the model and window unchanged.
        if (docIn != null) {
            checkInterrupted();
            setDescription("Please wait a moment while D2A retrieves the latest validation rules...");
            // The model is given the source tag xbrl2.1 along with the document, before the open
            // node is read and shown.
            EciFactory.getModel().open(docIn, "xbrl2.1");
            FormChooserTreeNode choice = null;
            choice = EciFactory.getModel().getOpenNode();
            // Confirms the caller's key only after the model open has succeeded; an exception from
            // open skips this call.
            validRequest(requestKey);
            EciFactory.getWindow().show(choice);
            EciFactory.getController().setFormsEnabled(true);
        }
    }

    private static void theseFormsHaveSbrData()
    {
        // Walks every form the model holds, casting each element to Form, and sets its source to
        // xbrl2.1. Null forms and forms without a FormItem are skipped.
        Iterator fi = EciFactory.getModel().getFormsIterator();
        while(fi.hasNext())
        {
            Form f = (Form)fi.next();
            if (f != null ) {
                FormItem formItem = FormItem.getFormItem(f);
                if( formItem != null )
                    formItem.setSource("xbrl2.1");
            }
        }
    }
}
