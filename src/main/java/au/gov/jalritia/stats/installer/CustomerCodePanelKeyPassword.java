/*
 * Builds an installer panel that lists every key in the keystore in the install directory. Keys
 * the keystore tool reports as invalid get a masked password field, and valid keys get a fixed
 * note. setupUI reads the keystore password and install directory from installer variables into
 * fields that okToContinue later uses. okToContinue sends the entered passwords, the alias map
 * file and a new p12 path to the keystore tool, then sets $KEY_PASSWORD_IS_RIGHT$ and $KEY_NAME$.
 * Static state in KeyMap (the invalid and valid key maps and an attempt counter) carries results
 * between attempts and on to the summary panel.
 */
package au.gov.jalritia.stats.installer;

import au.gov.jalritia.stats.installer.util.KeyMap;
import au.gov.jalritia.stats.installer.util.KeyStoreTool;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * Code Panel to Enter Password for Each Key
 * 
 * 
 */
public class CustomerCodePanelKeyPassword extends CustomCodePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Set on the first setupUI call so the components are built only once, even if setupUI runs
	 * again.
	 */
	private boolean inited = false;

	/**
	 * Maps each key name from the invalid key map to its password field. It is filled in setupUI
	 * and read in okToContinue, so an empty map means no key needed a password.
	 */
	private Map keyTextFields = new HashMap();

	private KeyStoreTool ksTool;

	private static String ECI_KEYSTORE = "eci.keystore";
	private static String ECI_NEW_P12 = "eci-new.p12";
	private static String ALIASMAP = "aliasMap.ser";
	
	private String keyStorePassword = "";
	private String targetDir = "";
	
	/**
	 * Old key password passed to processKeyMap only while KeyMap.count is zero; later attempts
	 * pass the keystore password instead.
	 */
	private String ORIGINAL_PASSWORD = "changeMe";

	GUIAccess gui;

	/**
	 * Drops only the space character, then trims the other whitespace at the ends; " ab c\t"
	 * becomes "abc\t" and then "abc".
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

		if (ksTool == null)
			ksTool = new KeyStoreTool();

		// These fields are refreshed before the inited check, so okToContinue uses the current
		// variable values even when the components already exist.
		keyStorePassword = (String) customCodePanelProxy
				.substitute("$CUSTOM_DIALOG_KEYSTORE_PASSWORD$");
		
		targetDir = ((String) customCodePanelProxy
				.substitute("$USER_INSTALL_DIR$")).replace('\\', '/');

		String keyStoreFile = targetDir + File.separator + ECI_KEYSTORE;

		int columnSize = 52;

		if (inited) {
			return true;
		}

		inited = true;

		String osType = (String) customCodePanelProxy.substitute(
				"$prop.os.name$").toLowerCase();

		if (osType.startsWith("mac")) {
			columnSize = 50;
		}

		Panel panel = new Panel();
		Panel infoPanel = new Panel();
		Panel invalidPanel = new Panel();

		ScrollPane scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);

		int makeupRow = 0;
		TextArea instructions = new TextArea(
				"Please enter your Key password for each Key.\n\n"
						+ "Note:  Passwords are case sensitive.\n"
						+ "Leaving the password blank or failing to enter a correct password (after three attempts) will deactivate the corresponding key name(s) and digital certificate(s).\n"
						+ "\n"
						+ "Warning: During this step, D2A will take a moment to confirm your password has been entered correctly. Do not close the installer window.",
				9, columnSize, TextArea.SCROLLBARS_NONE);
		instructions.setEditable(false);
		// Converting grey 245,245,245 to HSB and back gives the same light grey as the background.
		float[] colors = { 0, 0, 0 };
		Color.RGBtoHSB(245, 245, 245, colors);
		instructions.setBackground(Color.getHSBColor(colors[0], colors[1], colors[2]));
		instructions.setFocusable(false);

		infoPanel.add(instructions);

		panel.add(infoPanel);

		try {
			// The key maps are read from the keystore only while KeyMap.count is zero; otherwise
			// the maps already held in KeyMap are shown.
			if (KeyMap.count == 0)
				KeyMap.invalidKeyMap = (HashMap) ksTool.getInvalidKeyMap(
						keyStoreFile, keyStorePassword);

			// Zero rows and two columns, so the grid grows by one row for each label-and-value
			// pair added.
			GridLayout grid = new GridLayout(0, 2);
			invalidPanel.setLayout(grid);

			Label keyNameHeader = new Label("Key Name");
			keyNameHeader.setAlignment(Label.LEFT);
			invalidPanel.add(keyNameHeader);
			invalidPanel.add(new Label("Password"));

			// Invalid Key Table
			for (Iterator it = KeyMap.invalidKeyMap.keySet().iterator(); it
					.hasNext();) {
				Object keyName = it.next();

				System.out.println("key name : " + keyName);

				TextField tf = new TextField("", 20);
				tf.setEchoChar('*');

				Label tl = new Label();
				tl.setAlignment(Label.LEFT);

				tl.setText(keyName + ":");

				// allow enter to continue to click Next Button
				tf.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER)
							clickNextButton();
					}
				});

				invalidPanel.add(tl);
				invalidPanel.add(tf);
				// The field is stored under the same key object, so okToContinue sends each
				// password under the matching key name.
				keyTextFields.put(keyName, tf);
				
				makeupRow++;
			}

			if (KeyMap.count == 0)
				KeyMap.validKeyMap = (HashMap) ksTool.getValidKeyMap(
						keyStoreFile, keyStorePassword);
		
			// Valid Key Table
			for (Iterator it = KeyMap.validKeyMap.keySet().iterator(); it
					.hasNext();) {
				Object keyName = it.next();

				System.out.println("key name : " + keyName);

				Label tl = new Label();
				tl.setAlignment(Label.LEFT);

				tl.setText(keyName + ":");

				Label pwdLabel = new Label();
				pwdLabel.setText("no further information required");

				invalidPanel.add(tl);
				invalidPanel.add(pwdLabel);
				
				makeupRow++;
			}

			// pad the table to at least five rows
			for (int i = makeupRow; i < 5; ++i) {
				Label label = new Label("");
				Label label2 = new Label("");
				invalidPanel.add(label);
				invalidPanel.add(label2);
				++makeupRow;
			}

			scrollPane.add(invalidPanel);

			// Fixed size, so a long key list scrolls instead of growing the panel.
			scrollPane.setSize(384, 130);

			panel.add(scrollPane);

		} catch (Exception e) {
			// If reading the keystore fails, the table is left out, but the instructions are still
			// added and setupUI returns true.
			e.printStackTrace();
		}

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
		String keyStoreFile = targetDir + File.separator + ECI_KEYSTORE;
		
		String aliasMapFile = targetDir + File.separator + ALIASMAP;

		HashMap newPasswords = new HashMap();
		HashMap invalidKeys = new HashMap();

		try {
			// With no password fields the keys are checked against the keystore password; a
			// keystore that cannot be read gives No.
			if (keyTextFields.size() > 0) {
				for (Iterator it = keyTextFields.keySet().iterator(); it
						.hasNext();) {
					Object keyName = it.next();
					TextField tf = (TextField) keyTextFields.get(keyName);

					// A blank field yields "", which is sent as that key's password like any other
					// value.
					String password = removeSpaces(tf.getText().trim());

					newPasswords.put(keyName, password);

					System.out.println(keyName + " password entered");
				}

				String eciFile = targetDir + File.separator
						+ ECI_NEW_P12;

				// The first attempt uses ORIGINAL_PASSWORD as the old password argument; later
				// attempts use the keystore password.
				if (KeyMap.count == 0) {
					invalidKeys = (HashMap) ksTool
							.processKeyMap(keyStoreFile, keyStorePassword,
									eciFile, ORIGINAL_PASSWORD, aliasMapFile, newPasswords);
				}

				else
					invalidKeys = (HashMap) ksTool
							.processKeyMap(keyStoreFile, keyStorePassword,
									eciFile, keyStorePassword, aliasMapFile, newPasswords);

				System.out.println("keyMap size : " + invalidKeys.size());

				if (invalidKeys != null && invalidKeys.size() != 0) {
					// invalid key password
					customCodePanelProxy.setVariable("$KEY_PASSWORD_IS_RIGHT$",
							"No");

					customCodePanelProxy.setVariable("$KEY_NAME$",
							getKeyNames(invalidKeys));

					// On the first failure the count goes 0 to 1, and on the second 1 to 2. On the
					// third failure the count is 2, so the failing keys are cleared from the alias
					// map file and the count stays at 2.
					if (KeyMap.count == 2) {
						ksTool.clearAliasMap(invalidKeys, aliasMapFile);
					} else {
						KeyMap.count++;
					}
				} else {
					// valid key password
					customCodePanelProxy.setVariable("$KEY_PASSWORD_IS_RIGHT$",
							"Yes");
				}

				// Stores the outcome in KeyMap, where the summary panel reads its invalid keys.
				KeyMap.processKeyMap(invalidKeys);

			} else {

				// valid key password
				customCodePanelProxy.setVariable("$KEY_PASSWORD_IS_RIGHT$",
						ksTool.verifyKeyPassword(keyStoreFile, keyStorePassword) ? "Yes" : "No");
			}

		} catch (Exception e) {
			// Errors are logged, and the keys entered are reported as not confirmed.
			e.printStackTrace();
			// Here $KEY_NAME$ lists every key that was entered, not only the failing ones.
			customCodePanelProxy.setVariable("$KEY_PASSWORD_IS_RIGHT$", "No");
			customCodePanelProxy.setVariable("$KEY_NAME$",
					getKeyNames(newPasswords));
		}

		// Always true, so navigation is never blocked; the result reaches the installer only
		// through the variables set above.
		return true;
	}

	// Method to get the title of the panel
	// Overrides the superclass
	public String getTitle() {
		return "Enter Key Password";
	}

	/**
	 * Joins the key names with ", " and cuts the trailing two characters; keys A and B give "A, B,
	 * ", which becomes "A, B". The order follows HashMap iteration.
	 */
	private String getKeyNames(HashMap keyMap) {

		if (keyMap == null || keyMap.size() == 0)
			return "";

		Iterator it = keyMap.keySet().iterator();

		String keyName = "";

		while (it.hasNext()) {
			keyName = keyName + it.next() + ", ";
		}

		if (keyName.length() > 0)
			keyName = keyName.substring(0, keyName.length() - 2);

		return keyName;

	}
}
