/*
 * Refreshes SBR taxonomies through VersionAndUpdateController.refreshAll under MonitorAction's
 * progress dialog, but only when the model reports SBR enabled. Before refreshing, it fetches the
 * current taxonomy bean to show its release as major, v, minor, dash, revision; numbers 3, 1 and 2
 * display as 3v1-2. A CancelledException from either call closes the dialog.
 */
package au.gov.jalritia.stats.eci.client.action.xbrl;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.xbrl.SbrTaxonomyBean;
import au.gov.jalritia.stats.eci.client.xbrl.VersionAndUpdateController;
import au.gov.jalritia.stats.eci.client.xbrl.VersionAndUpdateUtil;

import java.awt.event.ActionEvent;

public class RefreshTaxonomyAction extends MonitorAction {

    /**
     * Create the action
     */
    public RefreshTaxonomyAction() {
        // The dialog width is read through getInstance().getProperty and the height through get,
        // with 410 and 200 as fallbacks.
        super(
            StatsProperties.get("xbrl.refreshTaxonomy.text", "Refresh SBR Definitional Taxonomies from APRA Server"),
            EciFactory.getWindow(),
            StatsProperties.get("xbrl.refreshTaxonomy.title", "Refresh SBR Definitions..."),
            Integer.parseInt(StatsProperties.getInstance().getProperty("xbrl.refreshTaxonomy.width", "410")),
            Integer.parseInt(StatsProperties.get("xbrl.refreshTaxonomy.height", "200")));
        EciAction.addDescriptionAndIcon(this,
                              0,
                              null,
                              "xbrl.refreshTaxonomy.description",
                              "");
    }

    public void monitoredAction(ActionEvent actionEvent)
    throws Exception {
        ProgressDialog progress = getProgressDialog();
        try {
            // With SBR disabled, nothing is fetched and only a status message is set.
            if (EciFactory.getModel().isSBREnabled()) {
                // Fetch the current release to show in the progress meter
                SbrTaxonomyBean stb = VersionAndUpdateUtil.getCurrentSbrTaxonomyBean(progress);
                // A null bean means no taxonomy is loaded yet, so a loading message replaces the
                // release number.
                if (stb != null) {
                    setDescription("Refresh taxonomies from release " + 
                            stb.getMajorNumber() + "v" + 
                            stb.getMinorNumber() + "-" +
                            stb.getRevisionNumber());
                } else {
                    setDescription("Loading Taxonomies (none currently loaded)");
                }
                boolean result = VersionAndUpdateController.refreshAll(progress);
                // The percentage is set to 100 whatever refreshAll returns. The success text
                // appears only for a true result, and a false result keeps the earlier
                // description.
                setPercentComplete(100);
                if (result) {
                    setDescription("All forms currently available locally now have XBRL mappings.");
                }
                
            } else {
                setDescription("SBR features are not enabled.");
            }
        } catch (CancelledException e) {
            closeDialog();
        }

    }
}
