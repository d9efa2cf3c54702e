/*
 * Menu action that shows the splash screen as an About box, using A as its key and taking its size
 * from properties.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.SplashScreen;
import au.gov.jalritia.stats.util.ClientUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

/**
 * Action to show splash screen, displaying about information.
 */
public class HelpAboutAction
    extends AbstractAction
{
    private static final Logger logger =
        Logger.getLogger(HelpAboutAction.class);
    
    /**
     * Constructs action to display splash screen.
     */
    public HelpAboutAction()
    {
        super(StatsProperties.get(
            "help.about.text", "About..."));
        
        EciAction.addDescriptionAndIcon(
            this, KeyEvent.VK_A,
            null,
            "help.about.description",
            "help.about.image");
    } // HelpAboutAction constructor
    
    /**
     * Called when menu action is selected.
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        try
        {
            SplashScreen ss = new SplashScreen(null, false, null);
            // The width defaults to 320 and the height to 245. A non-numeric value throws
            // NumberFormatException, which the Exception catch below logs.
            ss.showDialog(
                Integer.parseInt(StatsProperties
                    .getInstance().getProperty("splashScreen.width", "320")),
                Integer.parseInt(StatsProperties
                    .get("splashScreen.height", "245")));
        }
        catch (OutOfMemoryError ome)
        {
            // An out-of-memory error goes to the halt helper. Any other failure is only logged, so
            // the menu callback does not throw.
            ClientUtil.outOfMemHalt(ome);
        }
        catch (Exception e)
        {
            logger.error(
                "Can't load online help for HelpAbout.",
                e);
        }
    } // actionPerformed
    
}
