/*
 * Installer panel that lists the install directory, ABN and email for confirmation, reading them
 * from installer variables set by earlier steps. okToContinue always returns true.
 */
package au.gov.jalritia.stats.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Color;
import java.awt.TextArea;

public class CustomCodePanelSummary extends CustomCodePanel {
	private static final long serialVersionUID = 1L;

	private boolean inited = false;

	private TextArea instructions = null;

	public CustomCodePanelSummary() {
		super();
	}

	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {

		int columnSize = 63;

		String osType = customCodePanelProxy.substitute("$prop.os.name$")
				.toLowerCase();

		if (osType.startsWith("mac"))
			columnSize = 50;

		// The text is rebuilt on every setupUI call, before the inited check, so values changed in
		// earlier panels appear on a later call.
		String summaryText = "Please confirm the following details:\n\n";

		summaryText += "Install Directory: "
				+ customCodePanelProxy.substitute("$USER_INSTALL_DIR$") + "\n";

		summaryText += "ABN: "
				+ customCodePanelProxy.substitute("$CUSTOM_DIALOG_ABN$")
				+ "\n";

		summaryText += "Email: "
				+ customCodePanelProxy.substitute("$EMAIL_ADDRESS_VAR$");

		if (!inited) {

			instructions = new TextArea(summaryText, 7, columnSize,
					TextArea.SCROLLBARS_NONE);

			instructions.setBackground(new Color(255, 255, 255));
			instructions.setEditable(false);

			add(instructions);

		} else {

			// Later calls reuse the existing text area and only replace its text, so no second
			// area is added.
			instructions.setText(summaryText);

		}

		inited = true;

		return true;
	}

	public boolean okToContinue() {
		return true;
	}

	public String getTitle() {
		return "Install Confirmation";
	}

}
