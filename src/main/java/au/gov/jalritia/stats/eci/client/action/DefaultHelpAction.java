/*
 * Opens the main help web page in an external browser when the action fires, reading the page
 * address from the "help.mainpage.URL" property. It reuses the "help.about" description and image
 * keys and passes VK_A as the key code. Failures are logged rather than thrown.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.LaunchBrowser;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

/**
 *
 * An action called by {@link EciWindowController} to invoke a default web help
 * page.
 *
 */
public class DefaultHelpAction extends AbstractAction
{
    /**
     * logger
     */
    private static final Logger logger = Logger.getLogger(DefaultHelpAction.class);

    /**
     * Wrapper for super's constructor
     */
    public DefaultHelpAction(String helpText)
    {
        super(helpText);

        // The second argument is the accelerator key, here A, in contrast with the 0 other actions
        // pass when no key applies.
        EciAction.addDescriptionAndIcon(this,
                                        KeyEvent.VK_A,
                                        null,
                                        "help.about.description",
                                        "help.about.image");
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        logger.debug("actionPerformed() called.");

        try
        {
            StatsProperties properties = StatsProperties.getInstance();
            // When the property is missing, an empty string is passed on to LaunchBrowser.
            String url = properties.getProperty("help.mainpage.URL", "");

            LaunchBrowser.launchWeb(url);
        }
        catch (Exception e)
        {
            logger.error("Can't display APRA's home page in an external web browser.", e);
        }
    }
}
