package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.ValidationDialog;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Writes the validation messages to a temporary text file and opens it
 */
public class ValidationDialogClipboardCopyAction extends EciAction {

  private static final Logger logger = Logger.getLogger(ValidationDialogClipboardCopyAction.class);

  private ValidationDialog validationDialog;

  public ValidationDialogClipboardCopyAction(ValidationDialog validationDialog) {
    super(StatsProperties.get("validation.clipboardcopy.label", "Copy to Clipboard"), validationDialog);
    this.validationDialog = validationDialog;
    addDescriptionAndIcon(KeyEvent.VK_C,null, "validation.clipboardcopy.description", "validation.clipboardcopy.image");
  }

  protected void eciAction(ActionEvent ev) throws Exception {
    logger.debug("eciAction() called");
    String clipoardFilename = StatsProperties.get("validation.clipboardcopy.filename",
        "d2aValidationErrorsAndWarnings");
    // Create a temp file in the JVM temp directory.
    File f = File.createTempFile(clipoardFilename, ".txt");
    // Automatically delete the temp file when the JVM exits.
      f.deleteOnExit();

      // Stream to write the temp file.
    FileOutputStream fileOutStr = new FileOutputStream(f);

    // Null or empty message text is replaced by a fixed notice, so the opened file is never blank.
    if (StringUtils.isEmpty(validationDialog.getValidationMessagesText())) {
      byte [] noValidationErrors = "No Validation Warnings or Errors".getBytes();
      fileOutStr.write(noValidationErrors);
    } else {
      // getBytes() encodes with the platform default charset.
      byte [] validationText = validationDialog.getValidationMessagesText().getBytes();
      fileOutStr.write(validationText);
    }
    // The file is closed before it is opened externally, so the viewer sees the complete text.
    fileOutStr.close();
    // Open the temp file with its associated application.
    if (System.getProperty("os.name").startsWith("Windows")) {
      Runtime.getRuntime().exec(new String[] {"rundll32", "SHELL32.DLL,ShellExec_RunDLL", f.getAbsolutePath()});
    } else {
      // No rundll32 on this system: the file's text goes on the clipboard.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(new String(Files.readAllBytes(f.toPath()))), null);
    }
  }
}
