/*
 * Shows a tabbed Swing dialog for editing proxy, auto-save and password-timeout options, where a
 * bit mask given to the constructor chooses which tabs appear. Each tab's fields are filled from
 * the shared OptionsModel when the panel is built, with labels, tooltips and titles taken from
 * StatsProperties or their built-in defaults. On close, if OK was chosen, the text of each shown
 * tab is checked and written back into the model, which is then stored. The constructor assigns
 * the flag, properties and model before calling build().
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class OptionsDialog extends StatsDialog {
	private static final Logger logger = Logger.getLogger(OptionsDialog.class);
	/**
	 * Each SHOW_ constant is a distinct bit, so adding them gives the same result as OR-ing them.
	 */
	private static final int SHOW_PROXY_HOST = 0x4;
	private static final int SHOW_AUTO_RECOVERY = 0x20;
	private static final int SHOW_PASSWORD_TIMEOUT = 0x40;

	// Used to display maximum options.
	public static final int DISPLAY_PROXY_ALL = SHOW_PROXY_HOST;
	/**
	 * 0x4 + 0x20 + 0x40 = 0x64, which turns on all three tabs.
	 */
	public static final int DISPLAY_ALL = SHOW_PROXY_HOST + SHOW_AUTO_RECOVERY + SHOW_PASSWORD_TIMEOUT;

	private final StatsProperties myProps;
	private final OptionsModel myModel;
	private JTextField myProxyServerHost = new JTextField();
	private JTextField myProxyServerPort = new JTextField();

	private JCheckBox myAutoSave = new JCheckBox();
	private JTextField myAutoSaveInterval = new JTextField();

	private JTextField myPasswordTimeoutInterval = new JTextField();

	private final int myFlag;

	/**
	 * Only 0 is rejected. A flag with none of the three bits, such as 0x1, gets past this check
	 * and yields an empty tabbed pane.
	 */
	public OptionsDialog(Frame parent, int flag) throws Exception {
		super(parent);
		myFlag = flag;
		if (myFlag == 0)
			throw new EciClientException(" invalid flag param (flag == 0)");
		myProps = StatsProperties.getInstance();
		myModel = OptionsModel.getInstance();
		build();
	}

	protected Component createMainPanel() throws Exception {
		setTitle(myProps.getProperty("options.title", "Options"));
		// The property is parsed as a JTabbedPane tab placement; the default 1 is
		// SwingConstants.TOP. Non-numeric text throws NumberFormatException out of this method.
		JTabbedPane con = new JTabbedPane(Integer.parseInt(myProps.getProperty("options.tab.position", "1")));
		if (isFlagSet(SHOW_PROXY_HOST)) {
			con.addTab(myProps.getProperty("options.proxy.tab.label", "Proxy"), createProxyPanel());
		}
		if (isFlagSet(SHOW_AUTO_RECOVERY)) {
			con.addTab(myProps.getProperty("options.auto.recovery.label", "Auto Recovery"), createAutoRecoveryPanel());
		}
		if (isFlagSet(SHOW_PASSWORD_TIMEOUT)) {
			con.addTab(myProps.getProperty("options.password.timeout.label", "Password Timeout"),
					createPasswordTimeoutIntervalPanel());
		}
		return con;
	}

	private boolean isFlagSet(int bitsToTest) {
		// Every bit in bitsToTest must be set. For example, myFlag 0x24 & 0x4 == 0x4 is true,
		// while 0x24 & 0x40 == 0 is false.
		return ((myFlag & bitsToTest) == bitsToTest);
	}

	private Component createProxyPanel() {
		GridBagLayout gbLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel p = new JPanel(gbLayout);
		JLabel label;

		p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				myProps.getProperty("options.proxy.title", "HTTP Proxy Server")));

		if (isFlagSet(SHOW_PROXY_HOST)) {
			label = new JLabel(myProps.getProperty("options.proxy.host.label", "Host Name"));
			myProxyServerHost.setToolTipText(myProps.getProperty("options.proxy.host.description",
					"The name (or IP address) of your HTTP Proxy Server"));
			// Fills the field from the model, which gives "" when no host is stored.
			myProxyServerHost.setText(myModel.getProxyHost());
			addRowToGridBag(p, gbLayout, c, label, myProxyServerHost);

			label = new JLabel(myProps.getProperty("options.proxy.port.label", "Port"));
			myProxyServerPort.setToolTipText(myProps.getProperty("options.proxy.port.description", "The TCP port used for the HTTP Proxy (usually 80)"));
			// When no port is stored, the model returns "80", so the field is never blank on first
			// use.
			myProxyServerPort.setText(myModel.getProxyPort());
			addRowToGridBag(p, gbLayout, c, label, myProxyServerPort);
		}
		return p;
	}

	/**
	 * createAutoRecoveryPanel
	 * 
	 * @return Component
	 */
	private Component createAutoRecoveryPanel() {
		GridBagLayout gbLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel p = new JPanel(gbLayout);
		JLabel label;

		p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				myProps.getProperty("options.auto.recovery.title", "Auto Recovery Setting")));

		/* Create components */
		myAutoSave.setText(myProps.getProperty("options.auto.save.label", " Enable Auto Save "));
		// The box is ticked only when the stored interval is an integer other than "0". For
		// example, "15" ticks it, while "0" or "abc" leaves it clear. "-5" ticks it, but close()
		// later saves "0" for any negative value.
		myAutoSave.setSelected(!myModel.getAutoSaveInterval().equals("0") && isInteger(myModel.getAutoSaveInterval()));

		myAutoSaveInterval.setText(myModel.getAutoSaveInterval());
		myAutoSaveInterval.setToolTipText(myProps.getProperty("options.auto.save.interval.description",
				"Configure how often the screen is backed up for auto recovery."));
		label = new JLabel(myProps.getProperty("options.auto.save.interval.label", "Auto Save Interval (mins):   "));

		/* Add rows */
		addRowToGridBag(p, gbLayout, c, myAutoSave, new JLabel());
		// An empty row acts as a spacer between the checkbox and the interval field.
		addRowToGridBag(p, gbLayout, c, new JLabel(" "), new JLabel());
		addRowToGridBag(p, gbLayout, c, label, myAutoSaveInterval);

		return p;
	}

	/**
	 * createPasswordTimeoutIntervalPanel
	 * 
	 * @return Component
	 */
	private Component createPasswordTimeoutIntervalPanel() {
		GridBagLayout gbLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel p = new JPanel(gbLayout);
		JLabel label;

		p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				myProps.getProperty("options.password.timeout.interval.title", "Password Timeout Interval Setting")));

		/* Create components */
		myPasswordTimeoutInterval.setText("  " + myModel.getPasswordTimeoutInterval());
		myPasswordTimeoutInterval.setToolTipText(myProps.getProperty("options.password.timeout.interval.description",
				"Configure after what time interval password prompt will appear again."));
		label = new JLabel(myProps.getProperty("options.password.timeout.interval.label",
				"Password Timeout Interval (mins):   "));

		addRowToGridBag(p, gbLayout, c, label, myPasswordTimeoutInterval);

		return p;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on null, empty, non-numeric or
	 * out-of-int-range text, so all of these return false.
	 */
	private boolean isInteger(String i) {
		boolean result;
		try {
			Integer.parseInt(i);
			result = true;
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Fields are saved only when OK was chosen, and super.close() runs in finally even if saving
	 * throws. A failure partway through leaves the earlier setters applied in memory but skips
	 * store().
	 */
	public void close() {
		try {
			if (wasOKSelected()) {
				if (isFlagSet(SHOW_PROXY_HOST)) {
					myModel.setProxyHost(myProxyServerHost.getText());
					myModel.setProxyPort(myProxyServerPort.getText());
				}
				if (isFlagSet(SHOW_AUTO_RECOVERY)) {
					// This text is not trimmed, so " 15" fails isInteger and turns auto save off.
					String interval = myAutoSaveInterval.getText();
					// A non-negative integer is saved only if the box is ticked; otherwise "0" is
					// saved. For example, "10" with the box cleared is saved as "0".
					if (isInteger(interval) && (Integer.parseInt(interval) >= 0)) {
						if (myAutoSave.isSelected()) {
							myModel.setAutoSaveInterval(interval);
						} else {
							myModel.setAutoSaveInterval("0");
						}
					} else {
						logger.error("'" + interval + "' is not a valid Auto Save Interval.  Auto Save is deactivated.");
						myModel.setAutoSaveInterval("0");
					}
					try {
						// Runs after the new interval is set in the model and before store(). Its
						// failure is only logged, so the password timeout and store() still run.
						EciFactory.getModel().autoSave();
					} catch (Exception e) {
						logger.error("Can't set auto recovery.", e);
					}
				}
				if (isFlagSet(SHOW_PASSWORD_TIMEOUT)) {
					String interval = StringUtils.trim(myPasswordTimeoutInterval.getText());
					// Invalid or negative input falls back to OptionsModel's default of "30",
					// rather than "0" as for auto save.
					if (isInteger(interval) && (Integer.parseInt(interval) >= 0)) {
						myModel.setPasswordTimeoutInterval(interval);
					} else {
						logger.error("'" + interval + "' is not a valid Password Timeout" + " Interval.  "
								+ "Password Timeout Interval defaulted to "
								+ OptionsModel.PASSWORD_TIMEOUT_INTERVAL_DEFAULT_VALUE + " min.");
						myModel.setPasswordTimeoutInterval(OptionsModel.PASSWORD_TIMEOUT_INTERVAL_DEFAULT_VALUE);
					}
				}
				// Writes every option in the model to its file, including options that this dialog
				// did not show.
				myModel.store();
			}
		} catch (Exception e) {
			logger.error("Can't save options.", e);
		} finally {
			super.close();
		}
	}

	/**
	 * A package-private entry point that opens every tab using unitTest.properties. It exits the
	 * JVM in finally whether the dialog is confirmed or cancelled.
	 */
	static void main(String[] args) throws Exception {
		StatsProperties.setPropertiesURL("unitTest.properties");

		OptionsDialog d = new OptionsDialog(null, DISPLAY_ALL);
		try {
			d.showDialog();
		} catch (CancelledException e) {
			System.out.println("Cancelled.");
		} finally {
			System.exit(0);
		}
	}
}
