/*
 * Swing dialog that asks for a username and password, optionally prefilled. Labels and tooltips
 * are read from StatsProperties, with fixed fallbacks when a key is absent. createMainPanel reads
 * the stored description and initial values, and the constructor assigns them before calling
 * build(). getUsername and getPassword read the text fields, which exist only once createMainPanel
 * has run.
 */
package au.gov.jalritia.stats;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class AuthenticationDialog extends StatsDialog {

    private final String myDescription;
    private final String myInitUsername;
    private final char[] myInitPassword;

    private JTextField myUsername;
    private JPasswordField myPassword;

    public AuthenticationDialog(String description, String initUsername, char[] initPassword, Frame parent) throws Exception {
        super(parent);
        myDescription = description;
        myInitUsername = initUsername;
        myInitPassword = initPassword;
        build();
    }

    protected Component createMainPanel() throws Exception {
        StatsProperties props = StatsProperties.getInstance();
        if (myDescription != null && myDescription.length() > 0) {
            // The description goes in the content pane's north area, outside the returned grid
            // panel; a null or empty description shows nothing.
            getContentPane().add(new JLabel(myDescription), BorderLayout.NORTH);
        }
        GridBagLayout gbLayout = new GridBagLayout();
        JPanel p = new JPanel(gbLayout);
        p.setBorder(BorderFactory.createEtchedBorder());
        GridBagConstraints c = new GridBagConstraints();

        JLabel label = new JLabel(props.getProperty("authentication.username.label", "Username"));
        myUsername = new JTextField();
        if (myInitUsername != null)
            myUsername.setText(myInitUsername);
        myUsername.setToolTipText(props.getProperty("authentication.username.description", "Username"));
        addRowToGridBag(p, gbLayout, c, label, myUsername);

        label = new JLabel(props.getProperty("authentication.password.label", "Password"));
        myPassword = new JPasswordField();
        // The initial password is copied into a String to fill the field.
        if (myInitPassword != null)
            myPassword.setText(new String(myInitPassword));
        myPassword.setToolTipText(props.getProperty("authentication.password.description", "Password"));
        addRowToGridBag(p, gbLayout, c, label, myPassword);

        return p;
    }

    public String getUsername() {
        return myUsername.getText();
    }

    public char[] getPassword() {
        return myPassword.getPassword();
    }

    /**
     * Manual demo: a CancelledException from showDialog is ignored, and the finally block ends the
     * JVM however showDialog returns or throws.
     */
    static void main(String[] args) throws Exception {
        StatsProperties.setPropertiesURL("unitTest.properties");
        AuthenticationDialog d = new AuthenticationDialog("<html><font face=\"dialog\" size=-1>Please enter the username and password you use with your HTTP Proxy Server. Please contact your System Administrator if you don't know what to enter.", "fred", "secret".toCharArray(), (Frame)null);
        try {
            d.showDialog(250, 180);
        } catch (CancelledException e) {
        } finally {
            System.exit(0);
        }
    }
}
