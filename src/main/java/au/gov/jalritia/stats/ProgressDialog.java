/*
 * Shows a dialog that builds up a scrolling log of step descriptions above a percentage bar and an
 * animated bouncing bar, and acts as a ProgressListener for the work it reports on. Each
 * constructor builds the panel through the base dialog, sets the buttons for the current
 * percentage, and then starts a ProgressSlowIncrement thread. That thread keeps raising the bar
 * while the bouncing bar runs. Stopping the animation through setDisabled,
 * setCompleteButtonEnabled or close ends the work, and it also ends that thread's loop.
 */
package au.gov.jalritia.stats;

import au.gov.jalritia.stats.eci.client.EciWindowController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Progress Dialog class
 * 
 */
@SuppressWarnings("serial")
public class ProgressDialog extends StatsDialog implements ProgressListener {

	private static final Logger log = Logger.getLogger(EciWindowController.class);
	
	// constants
	public static final int ourMin = 0;
	public static final int ourMax = 100;

	// variables
	private final JTextArea myLabel = new JTextArea();
	private final JProgressBar myProgressBar = new JProgressBar(ourMin, ourMax);
	private final BouncingBar myBouncingBar = new BouncingBar(450, 10, 75,
			Color.white, Color.blue, 25, 1);
	private final StatsProperties myProps;

	// constructors
	public ProgressDialog(Frame parent, boolean modal,
			ActionListener closedActionListener) throws Exception {
		// myProps must be assigned before build(), because build() calls createMainPanel, which
		// reads the progress title from it.
		super(parent, modal, closedActionListener);

		myProps = StatsProperties.getInstance();
		build();
		// The bar starts at ourMin, so here OK is disabled, Cancel is enabled and the animation
		// keeps running.
		setEnabled();
		autoIncreaseProgress();
	}

	public ProgressDialog(Dialog parent, boolean modal,
			ActionListener closedActionListener) throws Exception {
		super(parent, modal, closedActionListener);

		myProps = StatsProperties.getInstance();
		build();
		setEnabled();
		autoIncreaseProgress();
	}

	// methods
	private void autoIncreaseProgress() {
		// The thread checks isStillProcessing and getPercentComplete. Its loop ends when the
		// animation stops or the bar reaches 85.
		ProgressSlowIncrement slowIncrement = new ProgressSlowIncrement(this);

		new Thread(slowIncrement).start();
	}

	/**
	 * Sets the description of what's being done to show in the progress dialog
	 * 
	 * @param description
	 *            what is being done
	 */
	public void setDescription(String description) {
		// main bit
		int lines = myLabel.getDocument().getLength() == 0 ? 0 : myLabel.getLineCount();
		// When the document is empty, the first description is added without a leading newline,
		// and every later one goes on its own line.
		myLabel.append(lines == 0 ? description : "\n" + description);

		// Moving the caret to the end scrolls the text area so the newest line is visible.
		if (StringUtils.isNotEmpty(myLabel.getText()))
			// See new text
			myLabel.setCaretPosition(myLabel.getText().length());
	}

	/**
	 * Reset progress to 10%
	 */
	public void resetProgressBar() {
		myProgressBar.setValue(10);
	}

	/**
	 * sets the progress bar % shown
	 * 
	 * @see au.gov.jalritia.stats.ProgressListener#setPercentComplete(int)
	 */
	public void setPercentComplete(int percentComplete) {

		// A value other than 100 that is not above the current one is replaced. Example: current
		// 40, requested 30, and 30+10 is under 100, so the bar moves to 45. With current 96 and
		// requested 95, 95+10 reaches 100, so the bar stays at 96. A requested value of 100 always
		// passes straight through.
		if ((percentComplete != 100)
				&& (percentComplete <= getPercentComplete())) {
			int toAdd = percentComplete + 10;
			if (toAdd >= 100) {
				percentComplete = getPercentComplete();
			} else {
				percentComplete = getPercentComplete() + 5;
			}
		}

		// Values above 100 are clamped to 100.
		if (percentComplete >= 100) {
			percentComplete = 100;
		}

		myProgressBar.setValue(percentComplete);
	}

	/**
	 * get the progress bar percentage
	 * 
	 * @return
	 */
	public int getPercentComplete() {
		return myProgressBar.getValue();
	}

	public void setDisabled() {
		getOKButton().setEnabled(true);
		getCancelButton().setEnabled(false);
		// disabled, stop the process!
		myBouncingBar.stopAnimation();
	}

	/**
	 * complete is always true here, so this always enables OK, disables Cancel and stops the
	 * animation.
	 */
	public void setCompleteButtonEnabled() {
		boolean complete = true;
		getOKButton().setEnabled(complete);
		getCancelButton().setEnabled(!complete);
		// disabled, stop process!
		if (complete)
			myBouncingBar.stopAnimation();
	}

	private void setEnabled() {
		boolean complete = myProgressBar.getValue() == ourMax;
		getOKButton().setEnabled(complete);
		getCancelButton().setEnabled(!complete);
		// disabled, stop process!
		if (complete)
			myBouncingBar.stopAnimation();
	}

	/**
	 * @see au.gov.jalritia.stats.StatsDialog#createMainPanel()
	 */
	@Override
	protected Component createMainPanel() {
		myLabel.setLineWrap(true);
		myLabel.setWrapStyleWord(true);
		myLabel.setEditable(false);
		JLabel model = new JLabel();
		// The text area takes a plain JLabel's background so that it reads as a label, not as an
		// input field.
		myLabel.setBackground(model.getBackground());

		JScrollPane sp = new JScrollPane(myLabel);
		Border border = BorderFactory.createEtchedBorder();
		border = BorderFactory
				.createTitledBorder(border, myProps.getProperty(
						"progress.soFar.title", "Progress so far..."));
		border = BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(2, 2, 2, 2), border);
		sp.setBorder(border);

		Box box = Box.createVerticalBox();
		box.add(sp);

		myProgressBar.setStringPainted(true);
		box.add(myProgressBar);
		box.add(Box.createVerticalStrut(5));
		box.add(myBouncingBar);

		return box;
	}

	/**
	 * override
	 * 
	 * @see au.gov.jalritia.stats.StatsDialog#close()
	 */
	public void close() {
		// Stopping the animation first also ends the slow-increment thread's loop. After that, the
		// base close fires the closed listener and disposes the dialog.
		myBouncingBar.stopAnimation();
		super.close();
	}

	/**
	 * Returns true if the process is still running
	 * 
	 * @return
	 */
	public boolean isStillProcessing() {
		return myBouncingBar.isRunning();
	}

	/**
	 * Disable all buttons during processes
	 */
	public void disableAction() {
		getOKButton().setEnabled(false);
		getCancelButton().setEnabled(false);
	}
}
