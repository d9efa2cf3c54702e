/*
 * Installer panel that asks for the 11-digit ABN, pre-filling it from $CUSTOM_DIALOG_ABN$ when an
 * earlier step set that variable. setupUI builds the instructions and field once, guarded by
 * inited, and must run before panelIsDisplayed, which focuses the field. okToContinue strips
 * spaces, accepts only digit strings and writes the value back to $CUSTOM_DIALOG_ABN$. It lets the
 * user continue only when the value is 11 digits long.
 */
package au.gov.jalritia.stats.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Color;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class CustomCodePanelABN extends CustomCodePanel {
	private static final long serialVersionUID = 1L;

	private boolean inited = false;

	private TextField abnField;

	public CustomCodePanelABN() {
		super();
	}

	/**
	 * remove spaces from the supplied string.
	 */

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

		// The width is 50 columns when the OS name starts with "mac" and 63 otherwise, and the
		// text area and the field both use it.
		int columnSize = 63;

		if (inited) {

			return true;

		} else {

			inited = true;

			String osType = customCodePanelProxy.substitute(
					"$prop.os.name$").toLowerCase();

			if (osType.startsWith("mac"))
				columnSize = 50;

			//may hold an ABN already set by the installer

			String prefABN = customCodePanelProxy.substitute(
					"$CUSTOM_DIALOG_ABN$");

			TextArea instructions = new TextArea(
					"Please enter your 11 digit Australian Business Number (ABN) "
							+ "without any spaces between the digits. (eg. ABN 00 111 222 333 should be entered as 00111222333)\n\n"
							+ "It will be used to validate your available returns and other communications with APRA.",
					5, columnSize, TextArea.SCROLLBARS_NONE);

			instructions.setEditable(false);
			instructions.setBackground(Color.white);

			add(instructions);

			abnField = new TextField("", columnSize);

			if (prefABN != null && !prefABN.equals("")) {
				abnField.setText(prefABN);
			}

			abnField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {

					// Releasing Enter in the field advances the installer the same way as the Next
					// button.
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						//emulates the clicking of the "Next" button
						clickNextButton();
					}
				}
			});

			add(abnField, "South");

			return true;
		}
	}

	public void panelIsDisplayed() {


		abnField.requestFocus();
	}

	public boolean okToContinue() {
		// validate user input, if invalid return false
		// else return true

		String userABN = removeSpaces(abnField.getText().trim());

		boolean numericalTest = true;

		try {
			// parseLong alone accepts a leading sign, so the regex also demands digits only:
			// "-1234567890" parses but fails the regex, and an empty string throws and fails.
			Long.parseLong(userABN);
			if (!userABN.matches("[0-9]+"))
				numericalTest = false;
		} catch (Exception e) {
			numericalTest = false;

		}

		if (numericalTest == false) {
			return false;
		} 

		// The variable is set before the length check, so a numeric entry such as "12345" is
		// stored even though the panel then refuses to continue.
		customCodePanelProxy.setVariable("$CUSTOM_DIALOG_ABN$", userABN);

		if (userABN.length() == 11) {

			return true;
		} else {

			return false;
		}
	}

	public String getTitle() {
		return "Enter Australian Business Number ";
	}

}
