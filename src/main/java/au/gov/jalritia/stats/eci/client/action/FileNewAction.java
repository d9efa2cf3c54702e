/*
 * Runs the File New command under a progress monitor. It closes the open forms, asks for an
 * entity, lets the user pick a blank form, opens that form in the model and shows it. Between the
 * long steps it calls validRequest with the key from setNewRequestKey. It records a starting
 * checksum of the new return, which FilePrintAction later checks with isReturnChanged. If the form
 * list holds a party document, its parties are imported, and then a temp file is saved.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowController;
import au.gov.jalritia.stats.eci.client.FormChooser;
import au.gov.jalritia.stats.eci.client.FormChooserTreeNode;
import au.gov.jalritia.stats.eci.client.FormList;
import au.gov.jalritia.stats.eci.client.ImportConflictDialog;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.service.impl.IllegalRequestException;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.ReturnChecksumUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class FileNewAction extends MonitorAction {
	private static final Logger logger =
		Logger.getLogger(FileNewAction.class.getName());

	protected EciWindowController eciWindowController;
	
	public FileNewAction(EciWindowController eciWindowController) {
		// The progress dialog width and height come from properties and default to 410 by 200; a
		// non-numeric value makes Integer.parseInt throw while the action is built.
		super(
			props().getProperty("file.new.text", "New..."),
			EciFactory.getWindow(),
			props().getProperty("file.new.title", "New..."),
			Integer.parseInt(props().getProperty("submit.progress.width", "410")),
			Integer.parseInt(props().getProperty("submit.progress.height", "200")));
		this.eciWindowController = eciWindowController;
		EciAction.addDescriptionAndIcon(this, KeyEvent.VK_N, null, "file.new.description", "file.new.image");
	}

	protected void monitoredAction(ActionEvent ev) throws Exception {
		try {
			long requestKey = setNewRequestKey();
			setDescription( requestKey, "File New...");		
			eciWindowController.closeFormsAndUpdateUI();
			eciWindowController.askForEntity();
		    FormChooser fc =
		        new FormChooser(EciFactory.getWindow(), FormList.getInstance(),eciWindowController.getRequestBlankFormsAction());
		    fc.showDialog();
		    FormChooserTreeNode choice = fc.getChoice();

		    
		    setDescription( requestKey, "Please wait a moment while D2A retrieves the latest validation rules...");			
			handleSubmission();
			EciFactory.getModel().open(choice);			
			validRequest(requestKey);
			
			// The checksum is taken right after opening, before the party import and the temp
			// save, so it describes the form exactly as opened.
			ReturnChecksumUtil.getInstance().setInitializedChecksum(EciFactory.getModel().createDocument());
			logger.debug("initialized md5 as string: "+ReturnChecksumUtil.getInstance().getInitializedChecksum());
			
			validRequest(requestKey);
			
			Document partyListDoc = FormList.getInstance().getPartyDocument();
			/* show the opened form skeleton */
			EciFactory.getWindow().show(EciFactory.getModel().getOpenNode());
			
			/* import the parties from the party list, if there is one */
			if(null != partyListDoc) {
				// The dialog is handed to xbrlPartyImport, and its resolve() runs only after the
				// import has returned.
				ImportConflictDialog d =
				new ImportConflictDialog(EciFactory.getWindow(), null);
				EciFactory.getModel().xbrlPartyImport(partyListDoc,d);
				d.resolve();
			}
			validRequest(requestKey);
			// The temp file is saved only after any party import, and the progress dialog closes
			// here only when every earlier step completed.
			eciWindowController.saveTempFile();
			closeDialog();
		} catch( OutOfMemoryError ome ) {
			ClientUtil.outOfMemHalt(ome);
		} catch (CancelledException e) {
			// A cancel just closes the progress dialog; an IllegalRequestException ends the action
			// with no message and no dialog change.
			closeDialog();
		} catch (IllegalRequestException e) {
			
		} catch (Exception e) {
			// Any other exception is shown in a message box with a single Close button, and the
			// monitored action is marked failed.
			Object[] options = { "Close"};
			baseMessageDialog(e.getMessage(),
				EciFactory.getWindow(),
				options);
			setFailed();
		}
		
	}
	
	private static StatsProperties props() {
		return StatsProperties.getInstance();
	}
}
