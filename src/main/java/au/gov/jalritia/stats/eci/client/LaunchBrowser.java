package au.gov.jalritia.stats.eci.client;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

public class LaunchBrowser {

	/**
	 * The log4j Logger for logging errors
	 */
	private static final Logger log = Logger.getLogger(LaunchBrowser.class.getName());
	


	/**
	 * Opens the url in the default browser only when Desktop is supported, and otherwise does
	 * nothing; a desktop without a browse service hands the url to xdg-open. A malformed URI or a
	 * failed browse is logged, never thrown.
	 */
	public static void launchWeb(String url) {
		URI uri = null;
		
		if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop desktop = Desktop.getDesktop();
			
			try {
				uri = new URI(url);
				desktop.browse(uri);
			} catch (URISyntaxException e) {
				log.error("unable to launch web browser", e);
			} catch (IOException e) {
				log.error("unable to launch web browser", e);
			}
		} else if (Desktop.isDesktopSupported()) {
			// This desktop offers no browse service; the system's URL opener starts its browser.
			try {
				Runtime.getRuntime().exec(new String[] { "xdg-open", url });
			} catch (IOException e) {
				log.error("unable to launch web browser", e);
			}
		}
	}
}
