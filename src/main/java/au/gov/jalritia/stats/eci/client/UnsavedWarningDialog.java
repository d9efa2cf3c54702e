/*
 * Asks the user whether to go on despite unsaved changes. createMainPanel shows the warning text
 * in a read-only, word-wrapped text area. createButtonPanel relabels OK as Continue and routes
 * both buttons to actionPerformed, which records CONTINUE or CANCEL. Callers read that choice
 * through isCancel.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.ProgressListener;
import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Displays a warning about unsaved changes
 */
public class UnsavedWarningDialog extends StatsDialog implements
  ActionListener
{

  private StatsProperties properties = null;
  List<ValidationConfirmationDialog.ConfirmationResult> confirmationResults = new ArrayList<ValidationConfirmationDialog.ConfirmationResult>();
  /**
   * Never shown on screen. configureTextArea copies this label's default colours so the read-only
   * text area looks like a label.
   */
  private static JLabel ourLabel = new JLabel();
  /**
   * Stays empty until a button is pressed, so isCancel is false if the dialog closes any other
   * way.
   */
  private String action = "";
  private String warningMessage = "The open return has unsaved changes.";
  /**
   * Kept so setWarningMessage can change the text already on screen. Before build the field is
   * null and only warningMessage changes.
   */
  private JTextArea headingArea;

  /**
   *Creates a new UnsavedWarningDialog.
   *@param parent The parent Frame to this dialog.
   *@param progressListener Not used.
   *@param closedActionListener Any action to perform when this dialog is closed.
   */
  public UnsavedWarningDialog(final Frame parent,
    final ProgressListener progressListener,
    final ActionListener closedActionListener) throws Exception
  {
    super(parent, true, closedActionListener);
    this.properties = StatsProperties.getInstance();
    build();
  }
  
  public UnsavedWarningDialog(final Frame parent, final String warningMessage) throws Exception
  {
    super(parent);
    this.properties = StatsProperties.getInstance();
    // Stored before build() so createMainPanel shows this text and not the default message.
    this.warningMessage = warningMessage;
    build();
  }

  public void setWarningMessage(String message) {
	  
	  warningMessage = message;
	  if (headingArea != null)
	  {
	    headingArea.setText(message);
	  }
  }
  
  public void actionPerformed(ActionEvent ev)
  {
    if (ev.getSource() == getOKButton())
    {
      action = "CONTINUE";
    }
    else if (ev.getSource() == getCancelButton())
    {
      action = "CANCEL";
    }
  }

  public boolean isCancel()
  {
    // True only after Cancel was pressed.
    return action.equals("CANCEL");
  }

  protected Component createMainPanel() throws Exception
  {
    setTitle(StatsProperties.get("unsaved.warning.title", "Unsaved Changes"));

    JTextArea heading = new JTextArea();
    headingArea = heading;
    heading.setFont(new Font("Dialog", Font.PLAIN, 12));
    heading.setText(warningMessage);
    configureTextArea(heading, false);

    GridBagLayout gridBL = new GridBagLayout();
    GridBagConstraints gridBC = new GridBagConstraints();
    JPanel panel = new JPanel(gridBL);

    configGridBagConstraints(gridBC, GridBagConstraints.HORIZONTAL, 1.0, 1.0, 1);
    gridBL.setConstraints(heading, gridBC);
    panel.add(heading);

    return panel;
  }

  /**
   * Creates the button panel for the dialog.
   *
   * @return The button panel.
   */
  protected Component createButtonPanel() throws Exception
  {
    getOKButton().setText(
      properties.getProperty("unsaved.warning.continue.label", "Continue"));
    getOKButton().setToolTipText(
      properties.getProperty("unsaved.warning.continue.description", ""));

    // Every listener already on the OK button is dropped first, so pressing Continue only records
    // CONTINUE here. The cancel button keeps its listeners and also gains this one.
    ActionListener[] actionListeners = getOKButton().getActionListeners();
    for (ActionListener actionListener : actionListeners)
    {
      getOKButton().removeActionListener(actionListener);
    }
    getOKButton().addActionListener(this);
    getCancelButton().addActionListener(this);

    return super.createButtonPanel();
  }

  private static void configureTextArea(JTextArea ta, boolean editable)
  {
    ta.setEditable(editable);
    ta.setLineWrap(true);
    ta.setWrapStyleWord(true);
    // Only read-only areas take label colours; editable areas keep the text-area defaults.
    if (!editable)
    {
      ta.setBackground(ourLabel.getBackground());
      ta.setForeground(ourLabel.getForeground());

    }
  }

  /**
   * Changes and returns the constraints passed in. Here fill is HORIZONTAL and both weights are
   * 1.0, so the heading stretches across the panel.
   */
  private GridBagConstraints configGridBagConstraints(
    GridBagConstraints gridBC, int resize, double x, double y, int width)
  {
    gridBC.fill = resize;
    gridBC.weightx = x;
    gridBC.weighty = y;
    gridBC.gridwidth = width;
    return gridBC;
  }

}
