package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FileChooserFactory;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowController;
import au.gov.jalritia.stats.eci.client.FormChooserTreeNode;
import au.gov.jalritia.stats.eci.client.ImportConflictDialog;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.service.impl.IllegalRequestException;
import au.gov.jalritia.stats.util.ClientUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFileChooser;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Imports an XML file into the current model under a progress dialog. The user is offered a save,
 * picks a file, and resolves any import conflicts; the model document is then rebuilt and opened
 * in the window without downloading. Cancels close the dialog quietly, and other exceptions show a
 * Close-only message and mark the action failed.
 */
public class FileImportAction extends MonitorAction {

	private static final Logger logger = Logger.getLogger(FileImportAction.class);

	protected EciWindowController eciWindowController;

	public FileImportAction(EciWindowController eciWindowController) {

		// Uses the submit progress width and height properties, with defaults of 410 by 200, for
		// its dialog size.
		super(props().getProperty("file.import.text", "Import..."), EciFactory.getWindow(), props().getProperty("file.import.title", "Import..."), Integer.parseInt(props().getProperty(
				"submit.progress.width", "410")), Integer.parseInt(props().getProperty("submit.progress.height", "200")));

		this.eciWindowController = eciWindowController;

		EciAction.addDescriptionAndIcon(this, KeyEvent.VK_I, null, "file.import.description", "file.import.image");

	}

	@Override
	protected void monitoredAction(ActionEvent event) throws Exception {

		try {

			// The request key is created inside the try, so it exists before any step that can
			// cancel or fail.
			long requestKey = setNewRequestKey();

			setDescription(requestKey, "File Import...");

			// You are warned for unsaved changes

			eciWindowController.offerToSaveChanges();

			JFileChooser chooser = FileChooserFactory.getInstance().getXMLFileChooser(false);

			chooser.setDialogTitle(StatsProperties.get("import.title", "Import"));

			int result = chooser.showDialog(EciFactory.getWindow(), StatsProperties.get("import.button.text", "Import"));

			// User approved a file

			if (result == JFileChooser.APPROVE_OPTION) {

				// The conflict dialog is passed into importFile and resolved only after the import
				// returns.
				ImportConflictDialog d = new ImportConflictDialog(EciFactory.getWindow(), null);

				EciFactory.getModel().importFile(chooser.getSelectedFile(), d);

				d.resolve();

				Document doc = EciFactory.getModel().createDocument();

				FormChooserTreeNode choice = null;

				// The document is rebuilt from the model after the import, then opened without
				// downloading to give the node the window shows.
				choice = EciFactory.getModel().openButNotDownload(doc);

				// validRequest checks this run's request key before the window changes.
				validRequest(requestKey);

				EciFactory.getWindow().show(choice);

			}

			// Runs even when the user dismisses the file chooser, so forms are enabled on every
			// path that reaches here.
			eciWindowController.setFormsEnabled(true);

			closeDialog();

		} catch (java.lang.OutOfMemoryError ome) {

			ClientUtil.outOfMemHalt(ome);

		}

		catch (CancelledException e) {

			// A cancel closes the progress dialog and shows no message.
			closeDialog();

		} catch (IllegalRequestException e) {

			// An IllegalRequestException ends the action without closing the dialog or showing a
			// message.
			return;

		} catch (Exception e) {

			// Any other exception shows its message in a dialog with a single Close button, and
			// the action is then marked failed.
			Object[] options = { "Close" };
			baseMessageDialog(e.getMessage(), EciFactory.getWindow(), options);

			setFailed();
		}

	}

	/**
	 * Static so the constructor can read properties in its super call, before the instance exists.
	 */
	private static StatsProperties props() {
		return StatsProperties.getInstance();
	}

}
