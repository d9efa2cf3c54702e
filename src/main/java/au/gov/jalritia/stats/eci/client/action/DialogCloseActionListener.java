package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.ThreadState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

/**
 * An {@link ActionListener} that responds to either a cancel or dialog closed event
 * on a progress dialog.
 */
public class DialogCloseActionListener implements ActionListener
{
    /** log for this class */
    private static final Logger log = Logger.getLogger(DialogCloseActionListener.class);

    /** an instance of the {@link MonitorAction} for which this listener is registered */
    private MonitorAction monitor;

    /**
     * Constructor.
     *
     * @param monitor the {@link MonitorAction} for which this listener is registered
     */
    public DialogCloseActionListener(MonitorAction monitor)
    {
        this.monitor = monitor;
    }

    /**
     * Cancel or close the dialog window.
     *
     * @param ev the ActionEvent object
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        if (ProgressCancelled(ev))
        {
            log.debug("sending to thread message: INTERRUPT");
            this.monitor.setThreadProgress(ThreadState.INTERRUPTED);
        }
        else if (UnknownFatalError(ev))
        {
            log.debug("sending to thread message: ERROR");
            this.monitor.setThreadProgress(ThreadState.ERROR);
        }

        // Reactivate the top-level menu bar
        EciFactory.getController().enableActions(true);

        // reenable forms
        EciFactory.getController().setFormsEnabled(true);
    }

    /**
     * Determine if event is fatal error (event id 3).
     *
     * @param ev the {@link ActionEvent}
     * @return <code>true</code> if unknown fatal error
     */
    private boolean UnknownFatalError(ActionEvent ev)
    {
        return ev.getID() == 3;
    }

    /**
     * Determine if event is user cancel (event id 1).
     *
     * @param ev the {@link ActionEvent}
     * @return <code>true</code> is user cancelled
     */
    private boolean ProgressCancelled(ActionEvent ev)
    {
        return ev.getID() == 1;
    }
}
