/*
 * Saves the open return to its existing file, or falls back to the controller's Save As flow when
 * the model has no file yet. It then deletes the model's temp files.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowController;
import au.gov.jalritia.stats.util.ClientUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.apache.log4j.Logger;

public class FileSaveAction  extends EciAction {
	private static final Logger logger =
		Logger.getLogger(FileSaveAction.class.getName());
		
 	private EciWindowController eciWindowController; 
	
	public FileSaveAction(EciWindowController eciWindowController) {
		super(StatsProperties.get("file.save.text", "Save"), EciFactory.getWindow());
		this.eciWindowController = eciWindowController;
		addDescriptionAndIcon(KeyEvent.VK_S, null, "file.save.description", "file.save.image");
	}

	protected void eciAction(ActionEvent ev) throws Exception {
		logger.debug("eciAction() called");
		try {
			if (EciFactory.getModel().hasFile()) {
				// hasFile decides the branch, so the first save of a new return goes through
				// saveAs and its file choice.
				EciFactory.getModel().save();
					
			} else {
				eciWindowController.saveAs();
			}
		} catch( OutOfMemoryError ome ) {
			ClientUtil.outOfMemHalt(ome);
		}	
		// This call sits outside the try, so it runs after either branch; an exception thrown by
		// save or saveAs propagates and skips it.
		EciFactory.getModel().removeTempFiles();
	}
}
