/*
 * Always routes through the controller's Save As flow, whether or not the model already has a
 * file, and then removes the model's temp files.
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

public class FileSaveAsAction  extends EciAction {
	private static final Logger logger =
		Logger.getLogger(FileSaveAsAction.class.getName());
	
	private EciWindowController eciWindowController;
	
	public FileSaveAsAction(EciWindowController eciWindowController) {
		super(StatsProperties.get("file.saveas.text", "Save As..."), EciFactory.getWindow());
		this.eciWindowController = eciWindowController;
		addDescriptionAndIcon(KeyEvent.VK_A, null, "file.saveas.description", "file.saveas.image");
	}

	protected void eciAction(ActionEvent ev) throws Exception {
		logger.debug("eciAction() called");
		try {
			eciWindowController.saveAs();
			// Because this call is inside the try, temp files are removed only when saveAs returns
			// normally; an out-of-memory error goes to outOfMemHalt instead.
			EciFactory.getModel().removeTempFiles();
		} catch( OutOfMemoryError ome ) {
			ClientUtil.outOfMemHalt(ome);
		}
	}
	
}
