/*
 * Toggles SBR mode from a checkbox menu item. When XbrlSystemStatus reports the required XML
 * classes available, the checkbox state is pushed to the model, the controller and OptionsModel,
 * the options are stored, and a confirmation dialog matching the new state is shown. Otherwise an
 * error dialog is shown and SBR is forced off in both the model and the checkbox.
 */
package au.gov.jalritia.stats.eci.client.action.xbrl;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.action.OptionsAction;
import au.gov.jalritia.stats.eci.client.xbrl.XbrlSystemStatus;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Enables or disables ability to use SBR, always available even if taxonomies
 * or Altova libs are not installed.
 */
public class EnableSBRModeAction extends EciAction {

    private static final Logger logger = Logger.getLogger(OptionsAction.class);

    /**
     * Create the action
     */
    public EnableSBRModeAction() {
        super(StatsProperties.get("security.enableSBRMode.text", "Enable/Disable SBR Functionality")
            ,EciFactory.getWindow()
                
        );
        addDescriptionAndIcon(0, null, "xbrl.enableSBRMode.description", null);
    }

    protected void eciAction(ActionEvent event) throws Exception {
        logger.debug("eciAction() called");
        // For a JCheckBoxMenuItem, Swing has already toggled the selected state when the action
        // fires, so isSelected gives the new choice.
        Object check = event.getSource();
        if (XbrlSystemStatus.hasAltovaXmlClassesAvailable()) {
            if (check instanceof JCheckBoxMenuItem) {
                // The same selected value goes to the model, the controller and the options, in
                // that order. store() comes after setEnableSbrMode so the saved options include
                // the new flag.
                EciFactory.getModel().setSBREnabled(((JCheckBoxMenuItem) check).isSelected());
                EciFactory.getController().enableSBRMode(((JCheckBoxMenuItem) check).isSelected());
                OptionsModel.getInstance().setEnableSbrMode(((JCheckBoxMenuItem) check).isSelected());
                OptionsModel.getInstance().store();
                if (((JCheckBoxMenuItem)check).isSelected()) {
                    JOptionPane.showMessageDialog(
                        EciFactory.getWindow(),
                        "You may now download taxonomies and import SBR. Taxonomies may be updated automatically.",
                        "SBR Mode Enabled",
                        JOptionPane.WARNING_MESSAGE,
                        new ImageIcon(StatsProperties.getInstance().getResourceFromPropertyEx("xbrl.xbrl21.Import.image")));
                } else {
                    JOptionPane.showMessageDialog(
                        EciFactory.getWindow(),
                        "No SBR taxonomies will be automatically downloaded.",
                        "SBR Mode Disabled",
                        JOptionPane.WARNING_MESSAGE,
                        new ImageIcon(StatsProperties.getInstance().getResourceFromPropertyEx("xbrl.xbrl21.Import.image")));
                }
            } else {
                // This should really never happen...
                System.err.println("Programming error: no checkbox found fro Sbr Enabling"); 
            }
        } else {
            // The Altova XML classes are missing: warn the user and keep SBR disabled.
            JOptionPane.showMessageDialog(
                EciFactory.getWindow(),
                "An optional software library is required before SBR functionality can be enabled.\n(AltovaXML)",
                "Plug In Required",
                JOptionPane.ERROR_MESSAGE,
                new ImageIcon(StatsProperties.getInstance().getResourceFromPropertyEx("xbrl.xbrl21.Import.image")));
            // The model flag and the checkbox are both reset, so the menu does not show SBR as on
            // after the error.
            EciFactory.getModel().setSBREnabled(false);
            ((JCheckBoxMenuItem)check).setSelected(false);
        }
    }
}
