/*
 * Exit action that offers to save unsaved changes, removes the model's temporary files and then
 * ends the JVM with status 0.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowController;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class FileExitAction extends EciAction {

    private static final Logger logger = Logger.getLogger(FileExitAction.class);

    private EciWindowController eciWindowController;

    public FileExitAction(EciWindowController eciWindowController) {

        super(StatsProperties.get("file.exit.text", "Exit"), EciFactory.getWindow());

        this.eciWindowController = eciWindowController;

        addDescriptionAndIcon(0, null, "file.exit.description", "file.exit.image");

    }

    @Override
    protected void eciAction(ActionEvent event) throws Exception {

        logger.debug("eciAction() called");

        // The save offer runs first, so the user can save before the temporary files are deleted
        // and the process exits. If the offer throws, the steps after it are skipped.
        eciWindowController.offerToSaveChanges();

        EciFactory.getModel().removeTempFiles();

        System.exit(0);

    }

}
