/*
 * Provides a base for dialogs: a subclass supplies the central component, and the base adds a
 * button row with OK, any extra buttons, Cancel and Help. build() lays out the dialog and routes
 * the window close box through close(). close() notifies an optional listener with "Closed" and
 * disposes the dialog. The OK and Cancel listeners record whether OK was chosen. For modal
 * dialogs, showDialog reads that flag after the blocking setVisible and throws CancelledException
 * unless OK was chosen. Buttons and listeners are created lazily and cached.
 */
package au.gov.jalritia.stats;

import au.gov.jalritia.stats.eci.client.LaunchBrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Base dialog with OK, Cancel and Help buttons.
 * 
 */
public abstract class StatsDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	public static void addRowToGridBag(Container panel,
			GridBagLayout gbLayout, GridBagConstraints c, Component label,
			Component comp) {
		// With a component, the label takes a non-filling cell and the component fills the rest of
		// the row, anchored east. Without one, the label alone spans the full row, anchored west.
		// The constraints object is left in its end-of-row state for the caller.
		c.anchor = java.awt.GridBagConstraints.WEST;

		if (comp != null) {
			c.gridwidth = java.awt.GridBagConstraints.RELATIVE;
			c.fill = java.awt.GridBagConstraints.NONE;
			c.weightx = 0;
			gbLayout.setConstraints(label, c);
			panel.add(label);

			c.anchor = java.awt.GridBagConstraints.EAST;
		} else
			comp = label;

		c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		c.fill = java.awt.GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		gbLayout.setConstraints(comp, c);
		panel.add(comp);
	}

	private ActionListener myCancelActionListener = null;
	private ActionListener okActionListener = null;
	private JButton myCancelButton = null;
	private final ActionListener myClosedActionListener;
	private ActionListener myDefaultHelpActionListener = null;
	private JButton myHelpButton = null;
	private JButton myOKButton = null;
	private boolean myOKSelected = false;
	private final Rectangle myParentsBounds;

	public StatsDialog(Dialog parent) {
		this(parent, true, null);
	}

	public StatsDialog(Dialog parent, boolean modal,
			ActionListener closedActionListener) {
		super(parent, modal);

		myClosedActionListener = closedActionListener;
		// The parent's bounds are captured now for setLocation. A null parent gives null bounds.
		myParentsBounds = parent == null ? null : parent.getBounds();
	}

	public StatsDialog(Frame parent) {
		this(parent, true, null);
	}

	public StatsDialog(Frame parent, boolean modal,
			ActionListener closedActionListener) {
		super(parent, modal);

		myClosedActionListener = closedActionListener;
		myParentsBounds = parent == null ? null : parent.getBounds();
	}

	protected void addExtraButtons(JPanel buttonPanel) throws Exception {
	}

	protected void build() throws Exception {
		cancelOnClose();
		getContentPane().add(createMainPanel(), BorderLayout.CENTER);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
		// The lazy getters create a button on demand, so null only arises if a subclass overrides
		// them.
		if (getDefaultButton() != null)
			getRootPane().setDefaultButton(getDefaultButton());
	}

	protected void cancelOnClose() {
		// DO_NOTHING_ON_CLOSE makes the close box go through close(), so the closed listener
		// fires. Otherwise the window would be hidden without notifying it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Closes the dialog always. Calls any ActionListeners on the source
	 * "Closed"
	 */
	public void close() {
		if (myClosedActionListener != null)
			myClosedActionListener.actionPerformed(new ActionEvent(this, 0,
					"Closed"));
		dispose();
	}

	protected Component createButtonPanel() throws Exception {
		// Buttons are added in this order: OK, extra buttons, Cancel, Help.
		JPanel p = new JPanel(new FlowLayout(getButtonAlignment(), 5, 5));
		if (getOKButton() != null) {
			getOKButton().addActionListener(getOkActionListener());
			p.add(getOKButton());
		}
		addExtraButtons(p);
		if (getCancelButton() != null) {
			getCancelButton().addActionListener(getCancelActionListener());
			p.add(getCancelButton());
		}
		if (getHelpButton() != null) {
			getHelpButton().addActionListener(getDefaultHelpAction());
			p.add(getHelpButton());
		}
		return p;
	}

	protected abstract Component createMainPanel() throws Exception;

	protected int getButtonAlignment() {
		int alignment = FlowLayout.RIGHT;
		try {
			// Any failure falls back to FlowLayout.RIGHT, such as no properties instance or a
			// non-numeric value. For example, "0" gives FlowLayout.LEFT.
			alignment = Integer.parseInt(StatsProperties.getInstance().getProperty(
					"application.dialog.button.alignment",
					String.valueOf(FlowLayout.RIGHT)));
		} catch (Exception e) {
		}
		return alignment;
	}

	protected ActionListener getOkActionListener() {
		if (okActionListener == null)
			okActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					setOKSelected(true);
					close();
				}
			};
		return okActionListener;
	}

	protected ActionListener getCancelActionListener() {
		if (myCancelActionListener == null)
			myCancelActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// OK is recorded only when the event comes from the OK button. From Cancel
					// this records false, so a modal showDialog then throws CancelledException.
					setOKSelected(ev.getSource() == myOKButton);
					close();
				}
			};
		return myCancelActionListener;
	}

	public JButton getCancelButton() {
		if (myCancelButton == null)
			myCancelButton = new JButton("Cancel");
		return myCancelButton;
	}

	protected JButton getDefaultButton() {
		return getOKButton() != null ? getOKButton() : getCancelButton();
	}

	protected ActionListener getDefaultHelpAction() {
		if (myDefaultHelpActionListener == null) {
			String helpText = getHelpText();
			ActionListener helpAction = new AbstractAction(helpText) {
				public void actionPerformed(ActionEvent ev) {
					// The URL is read at click time, so a property change takes effect without
					// rebuilding the action.
					String url = getHelpUrl();
					LaunchBrowser.launchWeb(url);

				}
			};
			myDefaultHelpActionListener = helpAction;
		}
		return myDefaultHelpActionListener;
	}

	public JButton getHelpButton() {
		if (myHelpButton == null)
			myHelpButton = new JButton("Help");
		return myHelpButton;
	}

	protected String getHelpText() {
		String helpText = "D2A Help on the Web...";
		try {
			// Any exception keeps the built-in default text.
			helpText = StatsProperties.get("help.mainpage.text",
					"D2A Help on the Web...");
		} catch (Exception e) {
		}
		return helpText;
	}

	protected String getHelpUrl() {
		String url = "";
		try {
			url = StatsProperties.get("help.mainpage.URL", "");
		} catch (Exception e) {
		}
		return url;
	}

	public JButton getOKButton() {
		if (myOKButton == null)
			myOKButton = new JButton("OK");
		return myOKButton;
	}

	public void setHelp(String helpID, ActionListener helpAction) {
		// This adds helpAction alongside the default help listener that createButtonPanel already
		// attached.
		if (getHelpButton() != null && helpAction != null)
			getHelpButton().addActionListener(helpAction);
	}

	public void setLocation() {
		StatsUtil.setLocation(myParentsBounds, this);
	}

	protected void setOKSelected(boolean selected) {
		myOKSelected = selected;
	}

	public void showDialog() throws CancelledException {
		pack();
		setLocation();
		setVisible(true);
		// For a modal dialog, setVisible blocks until the dialog closes, so the flag holds the
		// final choice. Closing by the window box leaves it false, which throws
		// CancelledException. A non-modal dialog returns immediately without checking.
		if (isModal() && !wasOKSelected())
			throw new CancelledException();
	}

	public void showDialog(int width, int height) throws CancelledException {
		pack();

		// setSize runs after pack, so the given size replaces the packed size.
		setSize(width, height);

		setLocation();
		setVisible(true);
		if (isModal() && !wasOKSelected())
			throw new CancelledException();
	}

	public boolean wasOKSelected() {
		return myOKSelected;
	}

}
