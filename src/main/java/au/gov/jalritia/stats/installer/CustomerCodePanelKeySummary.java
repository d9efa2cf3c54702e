/*
 * Builds a summary panel from state written by the two password panels. A fixed help text sits at
 * the top. Below it, when $KEYSTORE_PASSWORD_IS_RIGHT$ is Yes, is a two-column table of key names
 * marked active (from KeyMap.validKeyMap) or inactive (from KeyMap.invalidKeyMap). Any other value
 * shows a fixed message that the certificates could not be updated. The content is fixed on the
 * first setupUI call, and okToContinue always lets the user move on.
 */
package au.gov.jalritia.stats.installer;

import au.gov.jalritia.stats.installer.util.KeyMap;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.util.Iterator;

/**
 * 
 * Code Panel to Display Summary Status of the Key Names
 * 
 * 
 */
public class CustomerCodePanelKeySummary extends CustomCodePanel {
	private static final long serialVersionUID = 1L;

	private boolean inited = false;

	GUIAccess gui;

	/**
	 * Shown in place of the key table when the keystore password was not confirmed.
	 */
	private String keyStorePasswordFailInfo = "D2A could not update your digital certificate(s). You will be required to change the default Key Store password and then request a new digital certificate. The default Key Store password is changeMe.";

	private String helpInfo = "For further assistance:\n"
			+ "- Superannuation industry\n"
			+ "For help please contact the Superannuation Call Centre on 0000 00 00 00 between the hours of 9am and 5pm (Eastern Standard Time) or e-mail statistics@helpdesk.example\n"
			+ "- All other industries\n"
			+ "For help please contact the D2A Help Desk on 00 0000 0000 between the hours of 9am and 5pm (Eastern Standard Time) or e-mail support@helpdesk.example\n"
			+ "\n";

	public String removeSpaces(String s) {
		char[] ba = s.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ba.length; i++) {
			if (ba[i] != ' ')
				sb.append(ba[i]);
		}
		return sb.toString().trim();
	}

	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {

		int columnSize = 52;

		if (inited) {
			return true;
		}

		inited = true;

		String osType = (String) customCodePanelProxy.substitute(
				"$prop.os.name$").toLowerCase();

		// Read only on the first setupUI call, so a later change to this variable does not rebuild
		// the panel.
		String isKeyStorePasswordRight = customCodePanelProxy
				.substitute("$KEYSTORE_PASSWORD_IS_RIGHT$");

		if (osType.startsWith("mac")) {
			columnSize = 50;
		}

		Panel panel = new Panel();
		Panel infoPanel = new Panel();
		Panel keyPanel = new Panel();

		ScrollPane scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);

		int makeupRow = 0;

		TextArea instructions = new TextArea(helpInfo,

		9, columnSize, TextArea.SCROLLBARS_NONE);
		instructions.setEditable(false);

		instructions.setBackground(Color.white);

		infoPanel.add(instructions);

		panel.add(infoPanel);

		// Compared without case, so "yes" also shows the table; any other value shows the failure
		// message.
		if (isKeyStorePasswordRight.equalsIgnoreCase("Yes")) {
			GridLayout grid = new GridLayout(0, 2);
			keyPanel.setLayout(grid);

			Label keyNameLabel = new Label("Summary status of key names:");
			keyNameLabel.setAlignment(Label.LEFT);

			keyPanel.add(keyNameLabel);
			keyPanel.add(new Label(""));

			// The header row counts toward the five-row minimum; one valid and one invalid key
			// give three rows, so two blank rows are added.
			++makeupRow;

			try {

				// Valid Key Table
				for (Iterator it = KeyMap.validKeyMap.keySet().iterator(); it
						.hasNext();) {
					Object keyName = it.next();

					System.out.println("key name : " + keyName);

					Label tl = new Label();
					tl.setAlignment(Label.LEFT);

					tl.setText(keyName + ":");

					Label pwdLabel = new Label();
					pwdLabel.setText("your digital certificate is active");

					keyPanel.add(tl);
					keyPanel.add(pwdLabel);

					makeupRow++;

				}

				// Invalid Key Table
				for (Iterator it = KeyMap.invalidKeyMap.keySet().iterator(); it
						.hasNext();) {
					Object keyName = it.next();

					Label tl = new Label();
					tl.setAlignment(Label.LEFT);
					tl.setText(keyName + ":");

					Label pwdLabel = new Label();
					pwdLabel.setText("your digital certificate is inactive");

					keyPanel.add(tl);
					keyPanel.add(pwdLabel);

					makeupRow++;

				}

				// pad the table to at least five rows
				for (int i = makeupRow; i < 5; ++i) {
					Label label = new Label("");
					Label label2 = new Label("");
					keyPanel.add(label);
					keyPanel.add(label2);
					++makeupRow;
				}

			} catch (Exception e) {
				// An exception in either loop keeps the rows added so far and skips the padding;
				// the table is still placed in the scroll pane.
				e.printStackTrace();
			}

			scrollPane.add(keyPanel);

		} else {

			TextArea label2 = new TextArea(keyStorePasswordFailInfo, 2,
					columnSize, TextArea.SCROLLBARS_NONE);
			label2.setEditable(false);

			label2.setBackground(Color.white);

			scrollPane.add(label2);
		}

		// Fixed size, so a long key list scrolls inside the panel.
		scrollPane.setSize(384, 130);

		panel.add(scrollPane);

		add(panel);

		// gui must be set here because panelIsDisplayed dereferences it.
		gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);

		return true;
	}

	// Called when the panel has been made visible to the user
	// Overrides the superclass
	public void panelIsDisplayed() {
		gui.setExitButtonEnabled(false);
		gui.setPreviousButtonEnabled(false);
	}

	// Called when the user tries to go to the next panel
	public boolean okToContinue() {
		return true;
	}

	// Method to get the title of the panel
	// Overrides the superclass
	public String getTitle() {
		return "Key Summary";
	}
}
