/*
 * Lazily creates and caches the help actions: about, web help and the default help page. The
 * default help text is read from the properties once, when that action is first requested, so
 * later property changes do not reach the cached action.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.action.DefaultHelpAction;
import au.gov.jalritia.stats.eci.client.action.HelpAPRAOnTheWebAction;
import au.gov.jalritia.stats.eci.client.action.HelpAboutAction;

import javax.swing.Action;

import org.apache.log4j.Logger;

public class EciWindowControllerHelp
{
	private static final Logger logger = Logger.getLogger(EciWindowControllerHelp.class); 
	
	private Action					myHelpAboutAction					= null;
	private Action					myHelpAPRAOnTheWebAction			= null;
	private Action					myDefaultHelpAction					= null;

	protected EciWindow getWindow()
	{
		return EciFactory.getWindow();
	}

	protected EciWindowModel getModel()
	{
		return EciFactory.getModel();
	}

	protected Action getHelpAboutAction()
	{
		if (myHelpAboutAction == null)
			myHelpAboutAction = new HelpAboutAction();
		return myHelpAboutAction;
	}

	protected Action getHelpAPRAOnTheWebAction()
	{
		if (myHelpAPRAOnTheWebAction == null)
			myHelpAPRAOnTheWebAction = new HelpAPRAOnTheWebAction();
		return myHelpAPRAOnTheWebAction;
	}

	protected Action getDefaultHelpAction()
	{
		if (myDefaultHelpAction == null)
			{
			// help text comes from the properties, with a default when they can't be read
			String helpText = "D2A online help..."; 
			// If StatsProperties throws, the hard-coded text above stays in use and the failure is
			// only logged, so the action is still created.
			try{
				helpText = StatsProperties.get("help.mainpage.text", "D2A online help...");
			}
			catch(Exception e){
				logger.error("Could not get instance of StatsProperties", e);
			}
			myDefaultHelpAction = new DefaultHelpAction(helpText);
			}
		return myDefaultHelpAction;
	}

}
