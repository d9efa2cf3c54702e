/*
 * Provides the Options menu action: the constructor sets its label, description and icon from
 * properties, and eciAction logs the call and opens an OptionsDialog on the main window. Unlike
 * the notes actions, it has no forms controller and no out-of-memory handling.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.OptionsDialog;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class OptionsAction extends EciAction {

    private static final Logger logger = Logger.getLogger(OptionsAction.class);
    
    public OptionsAction() {
        super(StatsProperties.get("tools.options.text", "Options..."), EciFactory.getWindow());

        // Unlike the notes and trustee actions, this passes 0 rather than a KeyEvent key code as
        // the first argument.
        addDescriptionAndIcon(0,
                              null,
                              "tools.options.description",
                              "tools.options.image");
    }

    /**
     * Perform options action
     * 
     * @param event
     *            event that occurred
     */
    protected void eciAction(final ActionEvent event) throws Exception {
        logger.debug("eciAction() called");

        OptionsDialog d = new OptionsDialog(EciFactory.getWindow(), 100);
        // The dialog is opened with its own default size; no size properties are read here.
        d.showDialog();
    }
}
