/*
 * Menu action that opens a configured web page in an external browser, with W as its key and with
 * its label, description and icon taken from properties.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.LaunchBrowser;
import au.gov.jalritia.stats.util.ClientUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

/**
 * Action loads external web browser with APRA home page.
 */
public class HelpAPRAOnTheWebAction
    extends AbstractAction
{
    private static final Logger logger =
        Logger.getLogger(HelpAPRAOnTheWebAction.class);
    
    /**
     * Constructs action to display APRA web homepage in external browser.
     */
    public HelpAPRAOnTheWebAction()
    {
        // Label from a property, falling back to the default text.
        super(StatsProperties.get(
            "help.apraOnTheWeb.text", "APRA on the Web..."));

        EciAction.addDescriptionAndIcon(
            this, KeyEvent.VK_W,
            null,
            "help.apraOnTheWeb.description",
            "help.apraOnTheWeb.image");
    } // HelpAPRAOnTheWebAction constructor
    
    /**
     * Called when menu action is selected.
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        try
        {
            // The URL comes from a property, with the default given here when it is unset.
            LaunchBrowser.launchWeb(StatsProperties.get(
                "help.apraOnTheWeb.URL", "http://www.jalritia.gov.au"));
        }
        catch (OutOfMemoryError ome)
        {
            // An out-of-memory error goes to the client's halt helper. Any other exception is only
            // logged, so actionPerformed never passes an Exception back to Swing.
            ClientUtil.outOfMemHalt(ome);
        }
        catch (Exception e)
        {
            logger.error(
                "Can't display APRA's home page in an external web browser.",
                e);
        }
    } // actionPerformed
    
}
