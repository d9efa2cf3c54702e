/*
 * Shows an error as a short message plus an expandable detail area holding the full text and the
 * stack trace. The constructor hides the OK button and relabels Cancel as the close action from
 * StatsProperties before building. createMainPanel lays out an icon, the brief text, a details
 * checkbox and a hidden scroll pane that the checkbox toggles. setError fills both text areas and
 * enables the checkbox only when there is detail to show, and it relies on the checkbox having
 * been created by createMainPanel.
 */
package au.gov.jalritia.stats;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang.StringUtils;

public class ErrorDialog extends StatsDialog {
	private static final long serialVersionUID = 1L;
	
	public ErrorDialog() throws Exception {
		super((Frame)null);
		myProps = StatsProperties.getInstance();
        setTitle(myProps.getProperty("error.dialog.title", "Error"));
        getOKButton().setVisible(false);
		getCancelButton().setText(myProps.getProperty("error.dialog.button.label", "Close"));
        
		build();
	}
	
	/**
	 * The text areas take the checkbox's background so they read as labels rather than input
	 * fields.
	 */
	protected Component createMainPanel() throws Exception {
		Color color = getShowDetails().getBackground();
		
        myBriefText.setEditable(false);
        myBriefText.setBackground(color);
        myDetailedText.setEditable(false);
        myDetailedText.setBackground(color);
        
        // One constraints object is reused for every cell, so anchor and insets set earlier carry
        // over to later components unless they are overwritten.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel = new JPanel(layout);
        
        // Image
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(5, 2, 0, 2);
        layout.setConstraints(getIcon(), constraints);
        panel.add(getIcon());

        // Brief text
        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        layout.setConstraints(myBriefText, constraints);
        panel.add(myBriefText);

        // Details button
        constraints.gridy = 1;
        layout.setConstraints(getShowDetails(), constraints);
        panel.add(getShowDetails());

        // Error stack
        final JScrollPane scrollPane = new JScrollPane(myDetailedText);

        // The stack area spans both columns and takes all spare space, so it grows when the dialog
        // is resized.
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        layout.setConstraints(scrollPane, constraints);
        panel.add(scrollPane);

        myShowDetails.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
            	// Resetting the caret scrolls the details to the top; pack then resizes the dialog
            	// to fit the shown or hidden area before setLocation is called.
            	scrollPane.setVisible(ev.getStateChange() == ItemEvent.SELECTED);
            	myDetailedText.setCaretPosition(0);
                pack();
                setLocation();
            }
        });
        scrollPane.setVisible(false);

	    return panel;
	}

	protected ActionListener getCancelActionListener() {
		if (myCancelActionListener == null) {
			myCancelActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// Closing marks the dialog as OK-selected rather than cancelled.
					setOKSelected(true);
					close();
				}
			};
		}

		return myCancelActionListener;
	}

	private final StatsProperties myProps;
	private JTextArea myBriefText = new JTextArea();
	private JTextArea myDetailedText = new JTextArea();
	
	 private JLabel myIcon = null;
	 private JCheckBox myShowDetails = null;
	 
	 private ActionListener myCancelActionListener = null;
	 
    private JLabel getIcon() {
        if (myIcon == null) {
            try {
                // If the image resource can't be loaded, any exception falls back to an empty
                // label so the dialog still builds.
                myIcon = new JLabel(new ImageIcon(myProps.getResourceFromPropertyEx("error.dialog.image")));
            }
            catch (Exception e) {
                myIcon = new JLabel();
            }
        }

        return myIcon;
    }

    private JCheckBox getShowDetails() {
        if (myShowDetails == null) {
            myShowDetails = new JCheckBox(myProps.getProperty("error.dialog.showDetails.text", "Show Details"));
            myShowDetails.setToolTipText(
            	myProps.getProperty("error.dialog.showDetails.description", "Tick to show futher detail"));
        }

        return myShowDetails;
    }

	/**
	 * Prepares the dialog with the specified error and the underlying exception,
	 * should it be supplied.
	 * 
	 * The brief text comes from {@link ErrorDialog#getFirstLineError(String, Throwable)},
	 * the details from {@link ErrorDialog#getFullError(String, Throwable)}.
	 * The details checkbox is only enabled when there are details to show.
	 * 
	 * @param text
	 * @param ex
	 */
	public void setError(String text, Throwable ex) {
		myBriefText.setText(getFirstLineError(text, ex));
		myDetailedText.setText(getFullError(text, ex));
		
		// Requires createMainPanel to have run, because myShowDetails is only created by
		// getShowDetails. Unticking the box fires the item listener when the state changes, so the
		// details start collapsed for each new error.
		myShowDetails.setSelected(false);
		myShowDetails.setEnabled(StringUtils.isNotBlank(getFullError(text, ex)));

	}
	
	/**
	 * First line is defined as:
	 * 
	 * the text up to the first blank line
	 * OR
	 * if text not supplied, {@link Throwable#getMessage()}
	 * 
	 * @param text
	 * @param ex
	 * @return
	 */
	public String getFirstLineError(String text, Throwable ex) {
		String firstLine = null;
		
		// A blank line means the CRLF pair "\r\n\r\n"; for example, "Save failed\r\n\r\nDisk full"
		// gives "Save failed". With no text and no exception, the result is null.
		if(StringUtils.isNotEmpty(text)) {
			int pos = text.indexOf("\r\n\r\n");
			firstLine = pos == -1 ? text : text.substring(0, pos);
		}
		
		if(ex != null && StringUtils.isEmpty(firstLine)) 
			firstLine = ex.getMessage();
		
		return firstLine;
	}
	
	
	/**
	 * Description is based on:
	 * 
	 *		if text contains a blank line,
	 *		the whole text
	 *		followed by
	 *		the stack trace of the supplied exception.
	 * 
	 * @param text
	 * @param ex
	 * @return
	 */
	public String getFullError(String text, Throwable ex) {
		String fullError = "";
		
		if(StringUtils.isNotEmpty(text)) {
			int pos = text.indexOf("\r\n\r\n");
			// For "A\r\n\r\nB", pos is 1, so the whole text is kept and separated from the trace
			// by a blank line; text without a CRLF blank line contributes nothing.
			boolean hasDetails = (pos != -1 && pos+1 < text.length());
			fullError = hasDetails ?  text + "\n\n" : fullError;
		}
		
		return  fullError + StatsUtil.getStackTrace(ex);
	}
}
