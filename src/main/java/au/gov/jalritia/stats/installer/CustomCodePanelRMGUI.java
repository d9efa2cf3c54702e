/*
 * Installer panel that shows fixed instructions for adding a class path and a security policy to
 * the Java plug-in settings. setupUI builds the read-only text once, guarded by inited, and
 * okToContinue always lets the user move on.
 */
package au.gov.jalritia.stats.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Color;
import java.awt.TextArea;

public class CustomCodePanelRMGUI extends CustomCodePanel {
	private static final long serialVersionUID = 1L;

	private boolean inited = false;

	private TextArea instructions = null;

	public CustomCodePanelRMGUI() {
		super();
	}

	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {

		if (inited) {
			return true;
		}

		String summaryText = "";

		summaryText = "Please transfer the text below into the Java Plugin's settings.\n\n";
		summaryText += "This can be done by opening the Java 1.3.1 plugin from the control panel";
		summaryText += "and copying the text below into the parameter dialog field and clicking 'apply'\n\n";
		// The paths are fixed under C:/RMGUI and do not follow the chosen install directory.
		summaryText += "-classpath C:/RMGUI;C:/RMGUI/lib/stats.jar;C:/RMGUI/lib/xerces.jar;C:/RMGUI/lib/classes12.zip;C:/RMGUI/lib/AbsoluteLayout.jar -Djava.security.policy=C:/RMGUI/plug-in.policy";

		instructions = new TextArea(summaryText, 10, 63,
				TextArea.SCROLLBARS_NONE);

		instructions.setBackground(new Color(255, 255, 255));
		instructions.setEditable(false);

		add(instructions);

		// Set after the add, so a repeated setupUI call returns early without adding a second text
		// area.
		inited = true;

		return true;
	}

	public void panelIsDisplayed() {
	}

	public boolean okToContinue() {
		return true;
	}

	public String getTitle() {
		return "Set Java Class Path";
	}
}
