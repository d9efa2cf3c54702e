/*
 * Installer panel that collects a mandatory email address into $EMAIL_ADDRESS_VAR$ and pre-fills
 * the field from that variable. setupUI builds the instructions and field once, guarded by inited,
 * and panelIsDisplayed then focuses the field. okToContinue accepts the text only when it has
 * exactly one '@' and no space, and only then writes it back to the variable.
 */
package au.gov.jalritia.stats.installer;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.awt.Color;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class CustomCodePanelEmail extends CustomCodePanel {
	private static final long serialVersionUID = 1L;

	private boolean inited = false;

	private TextField emailField;

	public CustomCodePanelEmail() {
		super();
	}

	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) {

		int columnSize = 63;

		if (inited) {

			return true;

		} else {

			inited = true;

			String osType = customCodePanelProxy.substitute(
					"$prop.os.name$").toLowerCase();

			if (osType.startsWith("mac")) {
				columnSize = 50;
			}

			// No line break after the address: TextField turns it into a space, which the check refuses.
			String prefEmail = customCodePanelProxy.substitute(
					"$EMAIL_ADDRESS_VAR$");

			TextArea instructions = new TextArea(
					"Please enter your email address (eg. john.smith@mail.example)."
							+ "If you do not use email, please enter your name and company in the format of an email (eg. john.smith@company.example)",
					5, columnSize, TextArea.SCROLLBARS_NONE);

			instructions.setEditable(false);
			instructions.setBackground(Color.white);

			add(instructions);

			emailField = new TextField("", columnSize);

			if (prefEmail != null && prefEmail != "") {
				emailField.setText(prefEmail);
			}

			emailField.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {

					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						//emulates the clicking of the "Next" button
						clickNextButton();
					}
				}
			});

			add(emailField, "South");

			return true;
		}
	}

	public void panelIsDisplayed() {

		emailField.requestFocus();
	}

	public boolean okToContinue() {

		// the email field is mandatory: exactly one '@' and no spaces

		boolean emailTest = true;

		char[] ba = emailField.getText().toCharArray();
		StringBuffer sb = new StringBuffer();

		int countAt = 0;
		int countSpace = 0;

		// Only the ' ' character counts as a space, and the buffer rebuilds the text unchanged.
		// For example, "a@b c" has one '@' and one space and is refused, while "a@@b" is refused
		// because it has two '@'.
		for (int i = 0; i < ba.length; i++) {
			if (ba[i] == '@')
				countAt++;
			else if (ba[i] == ' ')
				countSpace++;

			sb.append(ba[i]);
		}

		emailTest = (countAt == 1) & (countSpace == 0);
		
		if (emailTest) {
			// The value is stored as typed, without trimming, so the summary panel shows it
			// exactly as entered.
			customCodePanelProxy.setVariable("$EMAIL_ADDRESS_VAR$", sb.toString());
			return true;

		} else
			return false;

	}

	public String getTitle() {
		return "Email Address";
	}

}
