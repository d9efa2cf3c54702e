/*
 * Menu action that closes the open forms through the window controller and updates the interface.
 * It is bound to the C mnemonic.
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

public class FileCloseAction extends EciAction {

    private static final Logger logger = Logger.getLogger(FileCloseAction.class);

    private EciWindowController eciWindowController;

    public FileCloseAction(EciWindowController eciWindowController) {

        super(StatsProperties.get("file.close.text", "Close"),
            EciFactory.getWindow());

        this.eciWindowController = eciWindowController;

        addDescriptionAndIcon(KeyEvent.VK_C, null, "file.close.description", "file.close.image");

    }

    @Override
    protected void eciAction(ActionEvent ev) throws Exception {

        try {

            logger.debug("eciAction() called");

            // Closing and the interface refresh are both left to the controller; this action adds
            // no state of its own.
            eciWindowController.closeFormsAndUpdateUI();

        } catch (OutOfMemoryError ome) {

            // Out-of-memory goes to the halt helper. Other exceptions propagate to the EciAction
            // caller.
            ClientUtil.outOfMemHalt(ome);

        }

    }

}
