package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowController;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.ValidationDialog;
import au.gov.jalritia.stats.util.ClientUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import org.apache.log4j.Logger;

/**
 * Runs form validation under a progress monitor and, if anything is found, keeps the monitor open
 * until the results dialog is closed.
 */
public class ValidateAction extends MonitorAction {

  private static final Logger logger = Logger.getLogger(ValidateAction.class);

  public ValidateAction()  {
    super(StatsProperties.get("validation.validate.text", "Validate..."),
      EciFactory.getWindow(), StatsProperties.get("validation.validate.progress.title", "Validation Progress"),
      Integer.parseInt(StatsProperties.get("validation.validate.progress.width", "410")),
      Integer.parseInt(StatsProperties.get("validation.validate.progress.height", "200")));
    EciAction.addDescriptionAndIcon(this, KeyEvent.VK_V, null, "validation.validate.description", "validation.validate.image");
  }

  /**
   * Attempts to validate the data (generating a file for transmission can only take place after successful validation)
   */
  public void monitoredAction(ActionEvent event) throws Exception {
    try {
      int progress = 0;
      // There is one step more than the validation steps. For example, 4 validation steps give 5
      // steps of 20 each.
      int numberOfSteps = 1 + EciWindowController.getNumberOfValidationSteps();
      int progressInc = 100 / numberOfSteps;

      // Validate the data.
      setDescription("validating form...");
      // Validation advances the progress bar itself from these values. The listener runs when the
      // results dialog is closed.
      ValidationDialog vd = EciFactory.getController().validate(this, progress, progressInc, true, getValidationDialogClosedActionListener(this));
      progress += EciWindowController.getNumberOfValidationSteps();
      // If no errors or warnings found.
      if (vd.hasNoErrorsOrWarnings()) {
        // With nothing to report, no results dialog is kept on the controller.
        EciFactory.getController().setValidationDialog(null);
        setDescription(StatsProperties.get("validation.header.noErrorsOrWarnings", "There are no validation errors or warnings."));
      } else {
        // Show errors / warnings dialog.
        setDescription("Show errors and warnings...");
        // Actions are re-enabled before the results dialog opens.
        EciFactory.getController().enableActions();
        int width = Integer.parseInt(StatsProperties.getInstance().getProperty("validation.width", "400"));
        int height = Integer.parseInt(StatsProperties.getInstance().getProperty("validation.height", "600"));
        vd.showDialog(width, height);
        // The validation errors dialog accessed during this loop must be closed
        // (via the dialog close button) before the user can do anything else
        // with the application.  Once the dialog is closed this loop will
        // finish and processing will continue.
        while (vd.isVisible()) {
          Thread.currentThread();
          // Polling once a second means the action can finish up to a second after the dialog is
          // closed.
          Thread.sleep(1000);
        }
      }
    } catch (OutOfMemoryError ome) {
      // Only OutOfMemoryError is handled here; every other exception propagates to the caller.
      ClientUtil.outOfMemHalt(ome);
    }
  }

  private ActionListener getValidationDialogClosedActionListener(MonitorAction validateAction) {
    return new ValidationDialogClosedListener(this);
  }

  /**
   * When the results dialog closes, this clears the controller's reference to it and re-enables
   * actions and forms.
   */
  class ValidationDialogClosedListener extends DialogCloseActionListener {

    public ValidationDialogClosedListener(MonitorAction monitor) {
      super(monitor);
    }

    public void actionPerformed(ActionEvent ev) {
      EciFactory.getController().setValidationDialog(null);
      EciFactory.getController().enableActions();
      EciFactory.getController().setFormsEnabled(true);
    }
  }
}
