/*
 * Builds a panel that asks for the keystore password through one masked field under fixed
 * instructions. okToContinue checks the entered password against the keystore in the install
 * directory. On success it publishes the password in $CUSTOM_DIALOG_KEYSTORE_PASSWORD$, where the
 * key password panel reads it. If the key password also matches, it stores the valid key map in
 * KeyMap and has the keystore tool process the store into the new p12 file. On failure it clears
 * that variable and counts attempts in a static counter; the third failure sets
 * $KEYSTORE_PASSWORD_THREE_TIMES$ and deletes the alias map file.
 */
package au.gov.jalritia.stats.installer;

import au.gov.jalritia.stats.installer.util.KeyMap;
import au.gov.jalritia.stats.installer.util.KeyStoreTool;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;

/**
 * 
 * Code Panel to Retrieve KeyStore Password
 * 
 * 
 */
public class CustomerCodePanelKeyStorePassword extends CustomCodePanel {
	private static final long serialVersionUID = 1L;

	private boolean inited = false;

	private TextField keyStorePasswordField;

	/**
	 * Static, so failed attempts are counted across instances of this panel for the life of the
	 * JVM; it takes the values 0, 1 and 2.
	 */
	private static int count = 0;

	private static String ECI_KEYSTORE = "eci.keystore";
	private static String ECI_NEW_P12 = "eci-new.p12";
	private static String ALIASMAP = "aliasMap.ser";
	private static String ORIGINAL_PASSWORD = "changeMe";

	private GUIAccess gui;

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

		// Also sets the width of the password field, which is narrower on Mac.
		int columnSize = 63;

		if (inited) {
			return true;
		}

		inited = true;

		String osType = (String) customCodePanelProxy.substitute(
				"$prop.os.name$").toLowerCase();

		if (osType.startsWith("mac")) {
			columnSize = 50;
		}

		TextArea instructions = new TextArea(
				"Congratulations, you have installed D2A and completed Stage 1.\n"
						+ "\n"
						+

						"Stage 2\n"
						+ "Please enter your password (also known as the Key Store password): text box\n"
						+ "\n"
						+ "Note:  Passwords are case sensitive.\n"
						+ "Leaving the password blank or failing to enter a correct password (after three attempts) will reset your password and deactivate all existing key name(s) and digital certificate(s).\n"
						+ "\n"
						+ "Warning: During this step, D2A will take a moment to confirm your password has been entered correctly. Do not close the installer window.",
				9, columnSize, TextArea.SCROLLBARS_NONE);
		instructions.setEditable(false);
		float[] colors = { 0, 0, 0 };
		Color.RGBtoHSB(245, 245, 245, colors);
		instructions.setBackground(Color.getHSBColor(colors[0], colors[1], colors[2]));
		instructions.setFocusable(false);
		add(instructions);

		keyStorePasswordField = new TextField("", columnSize);
		keyStorePasswordField.setEchoChar('*');

		// allow enter to continue to click Next Button
		keyStorePasswordField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					clickNextButton();
			}
		});

		add(keyStorePasswordField, BorderLayout.SOUTH);

		keyStorePasswordField.setVisible(true);

		// Focus is requested again in panelIsDisplayed, so the user can type on every visit
		// without clicking.
		keyStorePasswordField.requestFocus();

		gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);

		return true;
	}

	// Called when the panel has been made visible to the user
	// Overrides the superclass
	public void panelIsDisplayed() {
		gui.setExitButtonEnabled(false);
		gui.setPreviousButtonEnabled(false);

		keyStorePasswordField.requestFocus();
	}

	// Called when the user tries to go to the next panel
	public boolean okToContinue() {
		// Spaces anywhere in the entry are removed, so "my pass" is checked as "mypass".
		String password = removeSpaces(keyStorePasswordField.getText().trim());

		String targetDir = (String) customCodePanelProxy
				.substitute("$USER_INSTALL_DIR$");

		targetDir = targetDir.replace('\\', '/');

		String keyStoreFile = targetDir + File.separator + ECI_KEYSTORE;

		String eciFile = targetDir + File.separator + ECI_NEW_P12;

		String aliasMapFile = targetDir + File.separator + ALIASMAP;

		KeyStoreTool ksTool = new KeyStoreTool();

		try {

			if (ksTool.verifyKeyStorePassword(keyStoreFile, password)) {

				customCodePanelProxy.setVariable(
						"$CUSTOM_DIALOG_KEYSTORE_PASSWORD$", password);

				customCodePanelProxy.setVariable("$KEYSTORE_PASSWORD_IS_RIGHT$",
						"Yes");

				// The keys are checked with the same password. Only when they match is the valid
				// key map stored and the keystore processed; otherwise only No is recorded.
				if (ksTool.verifyKeyPassword(keyStoreFile, password)) {

					customCodePanelProxy.setVariable("$KEY_PASSWORD_IS_RIGHT$",
							"Yes");

					KeyMap.validKeyMap = (HashMap) ksTool.getValidKeyMap(
							keyStoreFile, password);

					ksTool.processKeyStore(keyStoreFile, password, eciFile,
							ORIGINAL_PASSWORD);

				} else
					customCodePanelProxy.setVariable("$KEY_PASSWORD_IS_RIGHT$",
							"No");

			} else {

				customCodePanelProxy.setVariable(
						"$CUSTOM_DIALOG_KEYSTORE_PASSWORD$", "");

				customCodePanelProxy.setVariable("$KEYSTORE_PASSWORD_IS_RIGHT$",
						"No");

				// The first failure moves count from 0 to 1 and the second from 1 to 2, both
				// setting No. The third failure finds 2, sets Yes and removes the alias map; count
				// stays at 2, so any later failure does the same.
				if (count == 2) {
					customCodePanelProxy.setVariable(
							"$KEYSTORE_PASSWORD_THREE_TIMES$", "Yes");

					// Delete aliasMap file when tried three times
					try {
						File oldFile = new File(aliasMapFile);

						if (oldFile.exists())
							oldFile.delete();

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					customCodePanelProxy.setVariable(
							"$KEYSTORE_PASSWORD_THREE_TIMES$", "No");
					count++;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

			// The store password was verified; the keys could not be checked or copied.
			customCodePanelProxy.setVariable("$KEY_PASSWORD_IS_RIGHT$", "No");
		}

		// Always true; the installer learns the result only from the variables set above.
		return true;
	}

	// Method to get the title of the panel
	// Overrides the superclass
	public String getTitle() {
		return "Enter Key Store Password";
	}
}
