/*
 * Swing dialog that collects a keystore password and lets the user pick a key alias from a combo
 * box. The load button has no action of its own. Callers attach listeners through
 * addLoadKeystoreListener, fill the list with addAliases, then read getAuskeyPassword and
 * getSelectedKey. setCertOnlyMode puts fixed text in the password field and locks it. The main
 * method shows the same panel in a frame, with a listener that adds sample aliases.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

/**
 * This dialog class is used to prompt the user for the password for the AUSKey keystore and if we are in certificate only mode (that is you have decided to use a recognised CA cert instead of AUSKey) then the password may be "dummy" or we might not need it.
 * 
 */
public class AuskeyPasswordDialog extends StatsDialog {
	JPasswordField auskeyPassword = new JPasswordField(15);
	JButton loadButton = new JButton();
	JComboBox keySelection = new JComboBox();
	
	/**
	 * Shared by the combo box, addAliases and getSelectedKey, so all three see one list.
	 */
	private DefaultComboBoxModel model = new DefaultComboBoxModel();
	
	private static final long serialVersionUID = 1L;
	
	public AuskeyPasswordDialog (EciWindow eciWindow) throws Exception {
		super (eciWindow) ;
		build();
		// The OK button starts disabled once the dialog is built.
		getOKButton().setEnabled(false);
	}
	
	private AuskeyPasswordDialog ()
	{
		// Passes a null owner and skips build, so main can call createPanel directly.
		super((JDialog)null);
	}

	protected Component createMainPanel ()
	throws Exception
	{
		StatsProperties props = StatsProperties.getInstance();
		
		// No listener is passed here; load listeners are attached later through
		// addLoadKeystoreListener.
		return createPanel( props.getPropertyEx("crypt.params.auskeyPassword.auskeyLabel"),
				    props.getPropertyEx("crypt.params.auskeyPassword.keySelectLabel"),
				    props.getPropertyEx("crypt.params.auskeyPassword.loadButtonLabel"),
				    null
				    );
	}
	
	private JPanel createPanel(String auskeyPasswordLabel, String keySelectLabel, String loadButtonLabel, ActionListener loadKeystoreListener)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("wrap 2"));
		
		// ensure that the combo box does not expand to accomodate large aliases
		Dimension prefDim = keySelection.getPreferredSize();
		// Pins the preferred width to 300 pixels while keeping the default height.
		prefDim.setSize(300, prefDim.getHeight());
		keySelection.setPreferredSize(prefDim);
		
		keySelection.setModel(model);
		loadButton.setText(loadButtonLabel);
		if (loadKeystoreListener != null) {
			loadButton.addActionListener(loadKeystoreListener);
		}
		
		panel.add(new JLabel(auskeyPasswordLabel));
		panel.add(auskeyPassword);
		// The empty label fills the left cell of the two-column wrap, so the load button lines up
		// under the password field.
		panel.add(new JLabel());
		panel.add(loadButton);
		panel.add(new JLabel(keySelectLabel));
		panel.add(keySelection);
		
		return panel;
	}
	
	public void showError(String error) {
		JOptionPane.showMessageDialog(this, error);
	}
	
	public static void main(String [] args) {
		try {
			final AuskeyPasswordDialog dlg = new AuskeyPasswordDialog();
			
			ActionListener listener = new ActionListener() {
				public void actionPerformed (ActionEvent e) {
					// Each click appends these four names again, so repeated clicks give
					// duplicates.
					dlg.addAliases(Arrays.asList(new String[]{"Hello", "World", "Goodbye", "Universe"}));
				}
			};
			
			JPanel panel = dlg.createPanel("AUSKey Keystore Password", "Select Key", "Load Keystore", listener);
			
			JFrame frame = new JFrame("Test");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.getContentPane().add(panel);
			frame.pack();
			frame.setVisible(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void setCertOnlyMode() {
		auskeyPassword.setText("Dummy");
		// Disabled so the fixed text cannot be edited, and getAuskeyPassword returns it.
		auskeyPassword.setEnabled(false);
	}
	
	public String getAuskeyPassword() {
		return new String (auskeyPassword.getPassword());
	}
	
	public void addAliases(List<String> aliases) {
		for(String alias: aliases) {
			// Appends without clearing; DefaultComboBoxModel selects the first item added to an
			// empty model.
			model.addElement(alias);
		}
	}
	
	public void addLoadKeystoreListener(ActionListener loadKeystoreListener) {
		loadButton.addActionListener(loadKeystoreListener);
	}
	
	public String getSelectedKey() {
		// Null when the list is empty or nothing is selected.
		return (String)model.getSelectedItem();
	}

}
