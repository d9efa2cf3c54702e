/*
 * Switches test mode on or off from a checkbox menu item. The new state is pushed to the model and
 * controller. The user sees a warning dialog, and a test-mode marker is added to or removed from
 * the window title.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindow;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class EnableTestModeAction extends EciAction {

    private static final Logger logger = Logger.getLogger(OptionsAction.class);

    /**
     * The label comes from a property with a default and no keyboard mnemonic is set; the
     * description and icon are also read from properties.
     */
    public EnableTestModeAction() {

        super(StatsProperties.get("security.enableTestMode.text", "Enable/Disable Test Mode"), EciFactory.getWindow());

        addDescriptionAndIcon(0, null, "security.enableTestMode.description", "security.enableTestMode.image");

    }

    @Override
    protected void eciAction(ActionEvent event) throws Exception {

        logger.debug("eciAction() called");

        Object check = event.getSource();

        if (check instanceof JCheckBoxMenuItem) {
            // The model flag is set only when the event comes from a checkbox menu item.
            EciFactory.getModel().setTestModeEnabled(((JCheckBoxMenuItem) check).isSelected());
        }

        // The controller always receives the checkbox state, read by casting the event source to a
        // checkbox menu item.
        EciFactory.getController().enableTestMode(((JCheckBoxMenuItem) check).isSelected());

        if (((JCheckBoxMenuItem) check).isSelected()) {

            JOptionPane.showMessageDialog(EciFactory.getWindow(), "Selecting 'Submit' from the File menu will validate the returns and test the certificates but not actually submit returns to APRA", "Test Mode Enabled", JOptionPane.WARNING_MESSAGE,
                    new ImageIcon(
                    	StatsProperties.getInstance().getResourceFromPropertyEx("security.enableTestMode.image")));

            String title = EciFactory.getWindow().getTitle();

            // The endsWith check keeps the marker from being appended twice when test mode is
            // switched on again.
            if (!(title.endsWith(EciWindow.TEST_MODE_STRING))) {
                EciFactory.getWindow().setTitle(title + EciWindow.TEST_MODE_STRING);
            }

        } else {

            JOptionPane.showMessageDialog(EciFactory.getWindow(), "Selecting 'Submit' from the File menu will now actually submit returns to APRA.", "Test Mode Disabled", JOptionPane.WARNING_MESSAGE,
                    new ImageIcon(
                    	StatsProperties.getInstance().getResourceFromPropertyEx("security.enableTestMode.image")));

            String title = EciFactory.getWindow().getTitle();

            if (title.endsWith(EciWindow.TEST_MODE_STRING)) {
                // Cuts the title at the first occurrence of the marker, so everything from that
                // point onwards is dropped.
                EciFactory.getWindow().setTitle(title.substring(0, title.indexOf(EciWindow.TEST_MODE_STRING)));
            }

        }

    }
}
