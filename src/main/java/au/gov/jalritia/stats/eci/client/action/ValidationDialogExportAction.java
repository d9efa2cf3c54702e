/*
 * Writes the validation dialog's CSV export text to a file the user picks. The user picks a CSV
 * save location, confirms before an existing file is overwritten, and then the dialog's CSV text
 * is printed into that file. Declining either dialog throws CancelledException. An IOException
 * while opening the file becomes an EciClientException with a configurable message.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FileChooserFactory;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.ValidationDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Action for exporting the Validation dialog
 */
public class ValidationDialogExportAction extends EciAction {

  private static final Logger logger = Logger.getLogger(ValidationDialogExportAction.class);

  /**
   * Constructor for ValidationDialogExportAction
   */
  public ValidationDialogExportAction(ValidationDialog validationDialog) {
    super(StatsProperties.get("validation.export.label", "Export"), validationDialog);
    this.validationDialog = validationDialog;
    addDescriptionAndIcon(KeyEvent.VK_E,null, "validation.export.description", "validation.export.image");
  }

  /**
   * Set once in the constructor; its CSV export text is read each time the action runs, so the
   * file reflects the dialog's messages at that moment.
   */
  private ValidationDialog validationDialog;

  protected void eciAction(ActionEvent ev) throws Exception {
    logger.debug("eciAction() called");
    JFileChooser chooser = FileChooserFactory.getInstance().getCSVFileChooser(true);
    chooser.setApproveButtonText(StatsProperties.get("save.button.text", "Save"));
    chooser.setDialogTitle(StatsProperties.get("save.title", "Save As"));
    // The chooser is passed as its own parent component. Any result other than approve, such as
    // cancel or closing the window, stops the export.
    int result = chooser.showSaveDialog(chooser);
    if (result != JFileChooser.APPROVE_OPTION) {
      throw new CancelledException();
    }
    File f = chooser.getSelectedFile();
    // Check if the file exists
    if(f.exists()) {
      // showOptionDialog returns the index of the chosen option, so only "OK" at index 0 matches
      // OK_OPTION (0). "Cancel" (1) or closing the window (-1) cancels.
      Object[] options = {"OK", "Cancel", EciFactory.getController().createHelpButton("ConfirmationOverwriteExistingFile")};
      int option = JOptionPane.showOptionDialog(chooser, "Overwrite existing file?", "Confirmation",
          JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
      if (option != JOptionPane.OK_OPTION) {
          throw new CancelledException();
      }
    }

    try {
      PrintWriter out = new PrintWriter(f);
      out.print(validationDialog.getValidationErrorsForCSVExport());
      out.close();
    } catch (IOException e) {
      // When the property is set, its text replaces the default, and the file path only appears in
      // the default message.
      throw new EciClientException(StatsProperties.getInstance().getProperty("error.file.csv.write.error",
        "Unable to write to " + f.getPath()));
    }
  }
}
