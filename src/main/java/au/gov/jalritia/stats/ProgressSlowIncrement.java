package au.gov.jalritia.stats;

import javax.swing.SwingUtilities;

/**
 * Progress Slow Increment increases progress bar on progress dialog when there
 * is no updates shown.
 * 
 */
public class ProgressSlowIncrement implements Runnable {

	// default
	// wait time is 0.5 sec
	// after every increment,
	// increase wait time by additional 0.1 sec
	// to slow down the progress
	// dont let it reach 100 until done

	private static final double PROGRESS_INCREMENT_UPTO_PERCENT = 0.85;
	private static final int INITIAL_WAIT_TIME = 500;
	private static final int PROGRESS_SPEED = 100;

	ProgressDialog dialog;

	public ProgressSlowIncrement(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Drives the progress in treating it as a separate thread
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		int wait = INITIAL_WAIT_TIME; // initial

		// The loop stops at 85.0, compared against the bar's int value.
		double executeTill = PROGRESS_INCREMENT_UPTO_PERCENT * 100;

		// Add 1 percent every time
		while (dialog.isStillProcessing()
				&& dialog.getPercentComplete() < executeTill) {

			// While the dialog is disabled, unfocused or hidden it only sleeps, and the wait does
			// not grow.
			if (!dialog.isEnabled() || !dialog.isFocused()
					|| !dialog.isShowing()) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().stop();
				}
				continue;
			}

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dialog.setPercentComplete(dialog.getPercentComplete() + 1);
				}
			});

			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().stop();
			}

			// The waits run 500, 600, 700 ms and so on. Going from 0 to 85 takes about 399.5 s.
			wait += PROGRESS_SPEED;
		}

	}

}
