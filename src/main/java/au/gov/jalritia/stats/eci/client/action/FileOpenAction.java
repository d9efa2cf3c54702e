/*
 * Runs the File Open command under a progress monitor. After closing the open forms and asking for
 * an entity, it shows an XML file chooser. If the user approves a file, it loads that file into
 * the model and shows the resulting form node. The progress dialog is closed whether or not a file
 * was chosen.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FileChooserFactory;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowController;
import au.gov.jalritia.stats.eci.client.FormChooserTreeNode;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.service.impl.IllegalRequestException;
import au.gov.jalritia.stats.util.ClientUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFileChooser;

import org.apache.log4j.Logger;

public class FileOpenAction extends MonitorAction{
	private static final Logger logger =
		Logger.getLogger(FileOpenAction.class.getName());
	protected EciWindowController eciWindowController;
	public FileOpenAction(EciWindowController eciWindowController) {
		
		// Uses the same progress dialog size properties as FileNewAction, defaulting to 410 by
		// 200.
		super(
				props().getProperty("file.open.text", "Open..."),
				EciFactory.getWindow(),
				props().getProperty("file.open.title", "Open..."),
				Integer.parseInt(props().getProperty("submit.progress.width", "410")),
				Integer.parseInt(props().getProperty("submit.progress.height", "200")));
		this.eciWindowController = eciWindowController;
		EciAction.addDescriptionAndIcon(this, KeyEvent.VK_O, null, "file.open.description", "file.open.image");
	}

	protected void monitoredAction(ActionEvent ev) throws Exception {
		try {
			long requestKey = setNewRequestKey();
			setDescription( requestKey, "File Open...");	
			eciWindowController.closeFormsAndUpdateUI();
			eciWindowController.askForEntity();
		
			JFileChooser chooser =	null;
			FormChooserTreeNode choice = null;
			
			chooser = FileChooserFactory.getInstance().getXMLFileChooser(false);
			// The approve button text and dialog title come from the open.button.text and
			// open.title properties.
			chooser.setApproveButtonText(StatsProperties.getInstance().getPropertyEx("open.button.text"));
			chooser.setDialogTitle(StatsProperties.get("open.title"));
			
			int result = chooser.showOpenDialog(EciFactory.getWindow());
			
			// Any result other than approve, such as a cancel, skips loading, so nothing is opened
			// and the dialog still closes below.
			if (result == JFileChooser.APPROVE_OPTION) {
				// valid source, put up progress bar
				setDescription( requestKey, "Please wait a moment while D2A retrieves the latest validation rules...");	
				handleSubmission();
				// open(File) returns the tree node to display, and that node is shown only after
				// validRequest has run with this action's key.
				choice = EciFactory.getModel().open(chooser.getSelectedFile());
				validRequest(requestKey);
				EciFactory.getWindow().show(choice);
			}
			closeDialog();
		} catch( OutOfMemoryError ome ) {
			ClientUtil.outOfMemHalt(ome);
		} catch (CancelledException e) {
			closeDialog();
		} catch (IllegalRequestException rie) {
			
		}  catch (Exception e) {
			// Other exceptions are reported with a single Close button; this handler does not call
			// setFailed.
			Object[] options = { "Close"};
			baseMessageDialog(e.getMessage(),
				EciFactory.getWindow(),
				options);
		}
	}

	private static StatsProperties props() {
		return StatsProperties.getInstance();
	}
}
