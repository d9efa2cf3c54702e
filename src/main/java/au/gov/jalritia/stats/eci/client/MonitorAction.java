/*
 * Runs a subclass's monitoredAction on a worker thread while a ProgressDialog shows its progress.
 * The worker waits until the dialog is showing, then runs the action and completeMonitoredAction.
 * Its finally block calls handleMonitorException, which normally sets the state to CLOSE. The
 * volatile threadProgress links the threads: INTERRUPTED makes setDescription and setProgress
 * throw CancelledException, and closeDialog blocks until the state is CLOSE. The static
 * latestRequestKey lets only the newest request update the description.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.ProgressListener;
import au.gov.jalritia.stats.StatsCursorUtil;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.eci.client.action.DialogCloseActionListener;
import au.gov.jalritia.stats.service.impl.IllegalRequestException;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class MonitorAction extends AbstractAction implements ProgressListener {
    protected StatsProperties properties = null;
    /**
     * Static, so it is shared by every MonitorAction. setNewRequestKey sets it to the current time
     * in milliseconds, and validRequest compares against it.
     */
    protected static long latestRequestKey;
    private static final int ONE_SECOND_DELAY_BEFORE_CLOSE = 1000;

    private static final Logger log = Logger.getLogger(MonitorAction.class);

    private static final String DESCRIPTION_COMPLETE="Completed.";
    private static final String DESCRIPTION_FAIL="Fail to complete action.";
    private static final int PERCENT_COMPLETE=100;

    private ProgressDialog progressDialog = null;
    private final int width;
    private final int height;
    private ActionListener helpAction = null;
    private final boolean isModal;
    private final Window parent;
    private final String title;
    protected Thread thread = null;
    /**
     * Volatile because the worker writes it while other threads read it, for example in
     * closeDialog's wait loop.
     */
    protected volatile ThreadState threadProgress = ThreadState.START;
	/**
	 * A DialogCloseActionListener wrapping this action. It is handed to the ProgressDialog and
	 * also called directly when setup in actionPerformed fails.
	 */
	private final ActionListener closedActionListener;

    /**
     * The last failure recorded for a run. It is cleared before each run and read by
     * handleMonitorException.
     */
    private Exception monitorException;

    public ThreadState getThreadProgress() {
        return threadProgress;
    }

    public void setThreadProgress(ThreadState threadProgress) {
        this.threadProgress = threadProgress;
    }


    /**
     * The dialog is always modal. If parent is neither a Frame nor a Dialog, the cast in
     * actionPerformed throws and the close listener receives "Unknown Error - close".
     */
    public MonitorAction(String name, Window parent, String title, int width, int height) {
        super(name);
        this.parent = parent;
        this.title = title;
        this.width = width;
        this.height = height;
        this.isModal = true;
        properties = StatsProperties.getInstance();
        closedActionListener = new DialogCloseActionListener(this);
    }


    protected abstract void monitoredAction(ActionEvent event) throws Exception;

    /**
     * Builds the worker, then the dialog, clears the old failure, sets the wait cursor, starts the
     * worker and shows the dialog. The default cursor is restored in finally whatever happens.
     */
    public void actionPerformed(final ActionEvent event) {
		ActionListener closedListener = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				if (closedActionListener != null)
					closedActionListener.actionPerformed(ev);
			}
		};

		try {
            thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        threadProgress = ThreadState.START;
                        // progressDialog is assigned before thread.start, so it is non-null here.
                        // The 300 ms polling makes sure the action's first updates reach a visible
                        // dialog.
                        while (!progressDialog.isShowing())
                            Thread.sleep(300);

                        MonitorAction.this.monitoredAction(event);
                        completeMonitoredAction();

                    } catch (CancelledException e) {
                            setMonitoredActionException(new Exception("Operation cancelled."));
                    } catch (IllegalRequestException e) {
                        log.warn("old request occurred", e);
                    } catch (Exception e) {
                        log.debug("error exception encountered in running thread", e);
                        setMonitoredActionException(e);
                        threadProgress = ThreadState.ERROR;
                    } finally {
                        handleMonitorException();
                        thread = null;
                    }
                }
            });

            progressDialog = (parent instanceof Frame) ? new ProgressDialog((Frame)parent, isModal, closedListener) :
                    new ProgressDialog((Dialog)parent, isModal, closedListener);
            progressDialog.setTitle(title);
            if (helpAction!=null) {
                progressDialog.getHelpButton().addActionListener(helpAction);
            }
            // Clears the previous run's failure so a rerun does not report it again.
            setMonitoredActionException(null);

            parent.setCursor(StatsCursorUtil.getWaitCursor());
            thread.start();
            progressDialog.showDialog(width, height);

        } catch (CancelledException e) {
                    closedListener.actionPerformed(new ActionEvent(this, 1, "ProgressCancelException"));
            return;

        } catch (Exception e) {
			closedListener.actionPerformed(new ActionEvent(this, 3, "Unknown Error - close"));
			return;
        } finally {
            parent.setCursor(StatsCursorUtil.getDefaultCursor());
        }
    }

    /**
     * Override this to perform any action after monitoredAction is complete
     */
    protected void completeMonitoredAction() {
        // Marks completion only if the state is still START or RUNNING, so ERROR, CLOSE or
        // INTERRUPTED are left alone. setCompleted already sets CLOSE, so the assignment after it
        // repeats that.
        if (threadProgress == ThreadState.START || threadProgress==ThreadState.RUNNING) {
            setCompleted();
            threadProgress = ThreadState.CLOSE;
        }
    }

    /**
     * options must not be empty, since options[0] becomes the default button. The dialog is placed
     * relative to the progress dialog, or centred on screen if that is already null.
     */
    protected void baseMessageDialog(String message, EciWindow window, Object[] options) {
        JOptionPane op = new JOptionPane(message,
                                         JOptionPane.INFORMATION_MESSAGE,
                                         JOptionPane.DEFAULT_OPTION,
                                         null,
                                         options,
                                         options[0] );

        JDialog d = op.createDialog(window, "Information");
        d.setLocationRelativeTo(getProgressDialog());
        d.setVisible(true);
    }

    protected Window getParent() {
        return parent;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * The state becomes CLOSE before setDescription, so the interruption check there passes unless
     * another thread changes it in between.
     */
    protected void setCompleted() {
        setPercentComplete(PERCENT_COMPLETE);
        setThreadProgress(ThreadState.CLOSE);
        try {
            setDescription(DESCRIPTION_COMPLETE);
        } catch (CancelledException e) {
            //ignore
        }

        getProgressDialog().setDisabled();
    }

    protected void setButtonEnabled() {
        getProgressDialog().setCompleteButtonEnabled();
    }
    /**
     * Like setCompleted but marks ERROR, and does not disable the dialog.
     */
    protected void setFailed() {
        setPercentComplete(PERCENT_COMPLETE);
        setThreadProgress(ThreadState.ERROR);
        try {
            setDescription(DESCRIPTION_FAIL);
        } catch (CancelledException e) {
            ;
        }
    }
    public void setMonitoredActionException(Exception e) {
        monitorException = e;
    }

    public Exception getMonitoredActionException() {
        return monitorException;
    }


    /**
     *  cleans up the dialog before rerunning
     */

    public void retryDialog(){
        if (progressDialog != null){
            progressDialog.resetProgressBar();
        }
    }



    /**
     * Does nothing when no dialog exists, for example after closeDialog.
     */
    public void setPercentComplete(int percentComplete) {
        if (progressDialog != null) {
            progressDialog.setPercentComplete(percentComplete);
        }
    }

	public void showMessageDialog(String messageText, EciWindow window) throws Exception {
	    Object[] options = { "Close" };
        baseMessageDialog(messageText, window, options);

	}

    protected void showMessageDialog(final Exception e) {
        try {

            // The text shown comes from e's cause, or from e itself when it has no cause. Any
            // failure here is only logged.
            Throwable source = (e.getCause() != null) ? e.getCause() : e;
            showMessageDialog(StatsUtil.leftUpToDoubleNewline(source.getMessage()), EciFactory.getWindow());
        } catch (Exception e1) {
                LogMgr.getFileLogger().error("fail to display exception error [[" + e.getMessage() + "]]." , e1);
        }
    }

    /**
     * Counts down, sleeping one second per step, then closes the dialog. seconds / 5 == 0 only for
     * 1 to 4, so with delay 7 the message shows at 4, 3, 2 and 1. A cancel breaks the loop and
     * closes at once, and a delay of zero or less closes immediately.
     */
    public void autoCloseAfterDelay(int delay) {

        int seconds = delay;
        while (seconds > 0) {
            try {
                if (seconds / 5 == 0)
                    setDescription("closing window in " + seconds + "  seconds...");
            } catch (CancelledException cancelException) {
                break;
            }

            try {
                Thread.currentThread().sleep(ONE_SECOND_DELAY_BEFORE_CLOSE);
            } catch (InterruptedException e) {
            }
            seconds--;
        }

        if (progressDialog != null) {
            progressDialog.close();
            progressDialog = null;
        }
    }

    /**
     * Returns only once the worker has set threadProgress to CLOSE. Interrupted sleeps are ignored
     * and the wait goes on.
     */
    public void closeDialog() {
        if (progressDialog != null) {
            progressDialog.close();
            progressDialog = null;
        }
        while (threadProgress != ThreadState.CLOSE) {
            try {
                Thread.currentThread().sleep(ONE_SECOND_DELAY_BEFORE_CLOSE);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Marks the run as RUNNING, which completeMonitoredAction still treats as unfinished, and
     * disables the dialog's action.
     */
    protected void handleSubmission() throws CancelledException {
        setThreadProgress(ThreadState.RUNNING);
        progressDialog.disableAction();
        checkInterrupted();
    }
    /**
     * A recorded IllegalRequestException returns early, leaving threadProgress unchanged.
     * Otherwise the failure text comes from the cause's message, if there is one, or the
     * exception's own message. It is followed by "Operation failed.", and the state ends as CLOSE.
     */
    protected void handleMonitorException() {
        if (getMonitoredActionException() instanceof IllegalRequestException) {
            return;
        } else {
            // A local copy keeps the null check and the call on the same object, even if another
            // thread clears progressDialog in between.
            ProgressDialog dialog = progressDialog;
            if (dialog != null) {
                dialog.setDisabled();
            }
            try
            {
                if(getMonitoredActionException() !=null) {
                    if (getMonitoredActionException().getCause() != null && getMonitoredActionException().getCause().getMessage() != null) {
                        LogMgr.getFileLogger().warn(getMonitoredActionException().getCause().getMessage());
                        setDescription(StatsUtil.leftUpToDoubleNewline(getMonitoredActionException().getCause().getMessage()));
                    } else {
                        setDescription(getMonitoredActionException().getMessage());
                    }

                    setDescription("Operation failed.");
                }
            } catch (CancelledException ce) {
                ; //ignore
            }
        }
        // CLOSE releases closeDialog's wait loop.
        threadProgress = ThreadState.CLOSE;
    }

    /**
     * Always reports 100 percent, whatever the description says.
     */
    protected void setProgress(String description) throws CancelledException {
        checkInterrupted();
        setPercentComplete(PERCENT_COMPLETE);
        setDescription(description);
    }

    /**
     * The interruption check comes first, so a cancel takes effect at the next description update.
     * Null or empty descriptions are ignored.
     */
    public void setDescription(String description) throws CancelledException {
        checkInterrupted();
        if ((progressDialog !=null) && StringUtils.isNotEmpty(description))
            this.progressDialog.setDescription(description);
    }
    //throws cancel exception if the action has been interrupted

    protected void checkInterrupted() throws CancelledException {
        if (ThreadState.INTERRUPTED == threadProgress) throw new CancelledException();
    }
    /**
     * A stale key throws IllegalRequestException, which is logged and rethrown. The worker's catch
     * then only logs it.
     */
    protected void setDescription(long requestKey, String description) throws CancelledException, IllegalRequestException {
        try {
            if (validRequest(requestKey)) {
                setDescription(description);
            }
        } catch (IllegalRequestException e) {
            log.warn("ignoring double request description. " + description);
            throw e;
        }
    }
    protected boolean validRequest(long requestKey) throws IllegalRequestException {
        if (latestRequestKey == requestKey) {
            return true;
        }
        throw new IllegalRequestException();
    }
    /**
     * A newer key supersedes the older one, so the older request's keyed setDescription calls
     * start throwing IllegalRequestException.
     */
    protected long setNewRequestKey() {
        latestRequestKey = Calendar.getInstance().getTimeInMillis();
        log.debug("request key=" + latestRequestKey);
        return latestRequestKey;
    }
}
