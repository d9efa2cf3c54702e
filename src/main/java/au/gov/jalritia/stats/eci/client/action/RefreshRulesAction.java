/*
 * Asks the model to reload its rules as a monitored action. The constructor uses the dynamic.rules
 * properties for the label, the progress window title and size, the D mnemonic, the description
 * and the icon. monitoredAction sets the progress text, moves the bar to 25 percent and calls the
 * model's reload.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.MonitorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class RefreshRulesAction extends MonitorAction {
    public RefreshRulesAction() {
        // The same dynamic.rules.title key supplies both the action's label and the progress
        // window title, so the two always match.
        super(StatsProperties.get("dynamic.rules.title", "Refresh Rules"),
                EciFactory.getWindow(),
                StatsProperties.getInstance().getProperty("dynamic.rules.title", "Refresh Rules"),
                Integer.parseInt(StatsProperties.getInstance()
                  .getProperty("dynamic.rules.width", "410")),
              Integer.parseInt(StatsProperties.get("dynamic.rules.height", "200")));
        EciAction.addDescriptionAndIcon(this, KeyEvent.VK_D, null, "dynamic.rules.description", "dynamic.rules.image");
    }

    /**
     * Perform refresh rules action
     *
     * @param actionEvent
     *            event that occurred
     */
    public void monitoredAction(ActionEvent actionEvent) throws Exception {
        setDescription(StatsProperties.get("dynamic.rules.text"));
        // Progress is fixed at 25 for the whole reload; this method makes no further update after
        // reload returns.
        setPercentComplete(25);
        // The reload runs inside the monitored call, so the progress window stays up until it
        // returns or throws.
        EciFactory.getModel().reload();
    }
}
