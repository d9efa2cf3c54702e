/*
 * A validation-confirmation dialog that shows a package's validation results one tab per return.
 * It lets the user confirm each warning with a note and sends those confirmations to a server.
 * Building the tabs walks returns, forms and results in nested loops. Each result gets an editor
 * panel, and the same pass appends a plain-text copy to validationMessagesAsText and sets the
 * error, warning and canSave flags that the heading and button choice read afterwards. The package
 * object must be set before build runs, either through the constructor that takes it or through
 * finishConstruction. Save then writes the widget state back into the results before sending them.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FileChooserFactory;
import au.gov.jalritia.stats.ProgressListener;
import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.business.ValidationResult;
import au.gov.jalritia.stats.business.impl.FormValidateObject;
import au.gov.jalritia.stats.business.impl.PackageValidateObject;
import au.gov.jalritia.stats.business.impl.ReturnValidateObject;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.service.CryptService;
import au.gov.jalritia.stats.service.PrintService;
import au.gov.jalritia.stats.service.impl.PrintServiceImpl;
import au.gov.jalritia.stats.service.impl.ValidateConfirmationMessageCryptService;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.ValidatePackageConfirmReceiverHandler;
import au.gov.jalritia.stats.service.transport.ValidatePackageConfirmSenderHandler;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Also serves as the listener for its own buttons, so every click goes through actionPerformed and
 * is told apart by comparing the event source with each button.
 */
public class ValidationConfirmationDialog extends StatsDialog implements ActionListener {

    private static final Logger log = org.apache.log4j.Logger.getLogger(ValidationConfirmationDialog.class);

    /**
     * Cast to MonitorAction by the cancel and OK handlers, so it must be a MonitorAction or those
     * clicks fail with a ClassCastException.
     */
    protected ProgressListener progressListener;

    /**
     * Set in getTab from a fresh JTextArea and read by getForm for its bold header size, so a form
     * panel can only be built after its return's tab header.
     */
    Font fntDefault;

    private StatsProperties properties = null;

    private CryptService cryptService = null;

    /**
     * When null, getTabbedPane returns null instead of building tabs.
     */
    PackageValidateObject packageValidateObj = null;

    /**
     * One entry per warning editor, added as each editor is built; save walks this list to copy
     * widget state into the results.
     */
    List<ConfirmationResult> confirmationResults = new ArrayList<ConfirmationResult>();

    /**
     * Stays null until the first non-empty text is appended, so getValidationMessagesAsText
     * returns null when nothing was recorded.
     */
    private StringBuffer validationMessagesAsText = null;

    public static final String NEW_LINE = "\r\n";

    private JTabbedPane tabbedPane = null;
   
    /**
     * Used only as a colour source for read-only text areas, and shared by every instance because
     * it is static.
     */
    private static JLabel ourLabel = new JLabel();
    
    /**
     * Becomes true when a warning sits on a return whose revision type is not "F", or when any
     * note is edited; it decides between the Save and Continue buttons and the view-only heading.
     */
    private boolean canSave = false;
    
    private JButton continueButton = null;
    
    private boolean wasContinueSelected = false;
    
    private JButton printButton = null;
    
    private JButton clipboardCopyButton = null;

    private JButton exportButton = null;
    
    /**
     * Both are OR-accumulated per validation result while editors are built, so they are only
     * meaningful after the tabs exist; setHeadingText relies on that.
     */
    private boolean myHasErrors = false;
    private boolean myHasWarnings = false;
    
    // Validation Error and Warning exported CSV headers
    private static final String HEADER_CONFIRMATION_NOTE = "Confirmation Note";
    private static final String HEADER_CONFIRMED = "Confirmed";
    private static final String HEADER_CONSOLIDATION_NAME = "Consolidation Name";
    private static final String HEADER_ERROR_TEXT = "Error Text";
    private static final String HEADER_FORM_CODE = "Form Code";
    private static final String HEADER_RETURN_NAME = "Return Name";
    private static final String HEADER_SEVERITY = "Severity";

    // CSV format tokens
    private static final String CSV_COLUMN_SEPARATOR = ",";
    /**
     * The double quote that wraps every CSV value; quotes inside a value are doubled, so a"b is
     * written as "a""b".
     */
    private static final String CSV_DATA_SEPARATOR = "\"";
    private static final String CSV_ROW_SEPARATOR = "\r\n";

    // Confirmed values, used in export to validation CSV.
    private static final String CONFIRMED_NO = "No";
    private static final String CONFIRMED_YES = "Yes";
    
    
    /**
     * Chooses the buttons only after the base build, because canSave is set while the result
     * editors are created and would still be false before that.
     */
    @Override
    protected void build() throws Exception {
        super.build();
        setAvailableButtons();
    }

    /**
     * Modal and reports closing to the given listener, but neither stores a package nor builds, so
     * the caller must follow up with finishConstruction.
     */
    public ValidationConfirmationDialog(Frame parent, ProgressListener progressListener, ActionListener closedActionListener)
            throws Exception {
        super(parent, true, closedActionListener);
        this.properties = StatsProperties.getInstance();
        this.progressListener = progressListener;
        cryptService = new ValidateConfirmationMessageCryptService(parent, properties);
    }

    /**
     * Stores the package and builds at once, so the dialog is complete when this returns.
     */
    public ValidationConfirmationDialog(Frame parent, ProgressListener progressListener,
            PackageValidateObject pvo) throws Exception {
        super(parent);
        this.progressListener = progressListener;
        this.properties = StatsProperties.getInstance();
        this.packageValidateObj = pvo;
        this.cryptService = new ValidateConfirmationMessageCryptService(parent, properties);
        this.build();
    }

    /**
     * Leaves the package unset; finishConstruction must be called before the dialog is shown.
     */
    public ValidationConfirmationDialog(Frame parent, ProgressListener progressListener) throws Exception {
        super(parent);
        this.progressListener = progressListener;
        this.properties = StatsProperties.getInstance();
	    this.cryptService = new ValidateConfirmationMessageCryptService(parent, properties);
    }

    /**
     * Sets the package first because building the tabs, the flags and the text all read it.
     */
    public void finishConstruction(PackageValidateObject pvo) throws Exception {
        this.packageValidateObj = pvo;
        this.build();
    }

    /**
     * Exactly one of Save (the OK button) and Continue is visible and enabled: Save when a
     * confirmation can be saved, otherwise Continue, which just closes the dialog.
     */
    private void setAvailableButtons() {
        if (!this.canSaveConfirmation()) {
            this.getOKButton().setEnabled(false);
            this.getOKButton().setVisible(false);
            this.getContinueButton().setVisible(true);
            this.getContinueButton().setEnabled(true);
        } else {
            this.getOKButton().setEnabled(true);
            this.getOKButton().setVisible(true);
            this.getContinueButton().setVisible(false);
            this.getContinueButton().setEnabled(false);            
        }
    }
    
    /**
     * Exceptions from the OK path are swallowed here and only logged at debug level; failures that
     * matter are reported through the progress listener inside handleOKBtnAction.
     */
    public void actionPerformed(ActionEvent ev) {
        log.debug("Event source = " + ev.getSource());
        if (ev.getSource() == getOKButton()) {
            log.debug("save button clicked");
            try {
                handleOKBtnAction();
            } catch (Exception e) {
                log.debug("ok function exception");
            }
        } else if (ev.getSource() == getPrintButton()) {
            log.debug("print button clicked");
            handlePrintButtonAction();
        } else if (ev.getSource() == getClipboardCopyButton()) {
            log.debug("copy button clicked");
            handleClipboardCopyBtnAction();
        } else if (ev.getSource() == getExportButton()) {
            log.debug("export button clicked");
            handleExportButtonAction();
        } else if (ev.getSource() == getCancelButton()) {
            log.debug("cancel button clicked");
            try {
            	// If setting the description raises CancelledException the method returns, but the
            	// finally block still marks the monitored thread as interrupted in both cases.
            	progressListener.setDescription("Cancelled.");
            } catch (CancelledException ce) {
            	return;
            } finally {
            	((MonitorAction) progressListener).setThreadProgress(ThreadState.INTERRUPTED);
            }
        } else if (ev.getSource() == getContinueButton()) {
            log.debug("continue button clicked");
            // Records the choice before disposing so the caller can read it afterwards through
            // wasContinueSelected.
            wasContinueSelected = true;
            this.dispose();
        }
    }
    
    public boolean canSaveConfirmation() {
        return canSave;
    }
    
    public boolean wasContinueSelected() {
        return wasContinueSelected;
    }
    
    /**
     * Keys must be in place before anything is sent. The steps run in order: load credentials,
     * copy the widget state into the results, then send the package and report the outcome.
     */
    protected void handleOKBtnAction() throws Exception {
        
        try {
            PasswordStore ps = PasswordStore.getInstance();
    		// With a stored password, the key and certificates are loaded once into PasswordStore
    		// and reused by later saves. Without one, the crypt service is asked to verify a
    		// password instead.
    		if (ps.getKeyStorePassword() == null) {
    			/* Prompt for password */
    			this.cryptService.verifyPassword();
    		} else {
    			if (ps.getKeyAndCerts() == null) {
    				ps.setKeyAndCerts(CryptUtilWrapper.getInstance().getKeyAndCertificates(
    						ps.getKeyStorePassword(),
    						ps.getKeyAlias(),
    						ps.getKeyPassword()));
	
    			}
        		cryptService.setKeyAndCerts(ps.getKeyAndCerts());
    		}
    	} catch (Exception e) {
    		((MonitorAction)progressListener).setMonitoredActionException(e);
    		((MonitorAction)progressListener).setFailed();
    		return;
    	}
    	
        ((MonitorAction)progressListener).setDescription("save confirmations...");
        ((MonitorAction)progressListener).handleSubmission();
        
        // save must come first so the notes and confirmed flags in the package's ValidationResult
        // objects reflect the checkboxes and note areas when the package is sent.
        this.save();
        ValidatePackageConfirmReceiverHandler receiver = this.confirmConfirmationError();
        // A null receiver means the send threw; confirmConfirmationError has already logged the
        // error and closed the dialog by then.
        if (receiver != null) {
        	progressListener.setPercentComplete(100);
        	try {
	        	progressListener.setDescription(receiver.getMessage());
	        	progressListener.setDescription("Completed Successfully.");        		
        	} catch (CancelledException ce) {
        		log.warn("canceled exception raised", ce);
        	}
        } else {
        	try {
        		progressListener.setDescription("Failed to save confirmation");
        	} catch (CancelledException ce) {
        		log.warn("canceled exception raised", ce);
        	}
        }
    } 
    
    private void handlePrintButtonAction() {
        try {
            // Prints the same tabbed pane the user sees, so the printout holds only returns and
            // forms that have validation errors.
            PrintService printService = new PrintServiceImpl(properties);
            printService.printTabbedPane(tabbedPane);
        } catch (Exception e) {
            log.error("unable to print", e);
        }
    }
    
    private void handleClipboardCopyBtnAction() {
        try {
            // Despite the button's name, the text is not put on the system clipboard; it is
            // written to a temporary .txt file, deleted when the JVM exits, and opened with the
            // Windows shell handler.
            String clipoardFilename = properties
                    .getProperty("package.validation.clipboardcopy.filename",
                            "d2aPackageValidationErrorsAndWarnings");
            File f = File.createTempFile(clipoardFilename, ".txt");
            f.deleteOnExit();
            FileOutputStream fileOutStr = new FileOutputStream(f);
            if (getValidationMessagesAsText() == null) {
                // Used when no message text was ever recorded, meaning validationMessagesAsText is
                // still null.
                byte[] noValidationErrors = "No Validation Warnings or Errors".getBytes();
                fileOutStr.write(noValidationErrors);
            } else {
                byte[] validationText = getValidationMessagesAsText().getBytes();
                fileOutStr.write(validationText);
            }
            fileOutStr.close();

            // exec starts the shell command without waiting for it, so only a failure to launch
            // reaches the catch below.
            java.lang.Runtime.getRuntime().exec(new String[] {
                    "rundll32", "SHELL32.DLL,ShellExec_RunDLL", f.getAbsolutePath()});
            
        } catch (Exception e) {
            e.printStackTrace();
            log.error("unable to open validation messages", e);
            JOptionPane.showMessageDialog(this,
                    StatsProperties.get("package.validation.clipboardcopy.error",
                            "Unable to open the validation messages."),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Collates all validation errors and warnings and renders them to a CSV file format.
     * 
     * @return The CSV file of all validation errors and warnings
     */
    public String getValidationErrorsForCSVExport() throws FormException {

        // Extract all Validation Errors and Warnings:
        List<String> columnHeaders = new ArrayList<String>();
        // The header row is rendered first with the same quoting as the data rows, so column order
        // here must match the argument order used for each data row below.
        Collections.addAll(columnHeaders, new String[] {HEADER_RETURN_NAME, HEADER_FORM_CODE,
                HEADER_CONSOLIDATION_NAME, HEADER_ERROR_TEXT, HEADER_SEVERITY, HEADER_CONFIRMED,
                HEADER_CONFIRMATION_NOTE});
        StringBuffer csv = new StringBuffer(getRowForCSVExport(columnHeaders.toArray(new String[0])));

        // Only returns and forms that report a validation error are visited, but every result of
        // such a form is written, warnings and errors alike.
        List<ReturnValidateObject> returns = this.packageValidateObj.getReturnValidateObjects();

        for (ReturnValidateObject ret : returns) {
            if (ret.hasValidationError()) {
                
                String returnName = ret.getReturnRevision().getReturnName();
                List<FormValidateObject> forms = ret.getFormValidateObjects();
                
                for (FormValidateObject form : forms) {
                    if (form.hasValidationError()) {
                        
                        String formCode = form.getFormRevision().getFormCde();
                        String consolidationName = form.getFormRevision().getRepConsolDesc();
                        List<ValidationResult> results = form.getValidationResults();
                        
                        for (ValidationResult result : results) {
                            String message = result.getErrorTxtRule();
                            String severity = result.getCriticalityCde();
                            // MANDATORY results get an empty Confirmed cell; others get Yes or No.
                            // For example, an unconfirmed WARNING row reads "No", and its note
                            // cell is empty as well.
                            String confirmed = "MANDATORY".equals(
                                    severity) ? "" : result.isConfirmed() ? CONFIRMED_YES
                                            : CONFIRMED_NO;
                            // A note is exported only for confirmed results, so a note typed on an
                            // unconfirmed warning does not appear in the file.
                            String confirmation = result.isConfirmed() ? result
                                    .getNotesComment() : "";

                            csv.append(getRowForCSVExport(returnName, formCode,
                                    consolidationName, message, severity, confirmed, confirmation));
                        }
                    }
                }
            }
        }
        return csv.toString();
    }
    
    /**
     * Renders an array of strings into a row for a CSV file in this class.
     * This is the format used to render errors for export.
     * @param rowData The data for the row in the CSV file.
     * @return The rendered CSV file row. 
     */
    private String getRowForCSVExport(String... rowData) {
        // Every value, the last one included, is followed by a comma, and each row ends with CRLF.
        // So values a and b become "a","b", followed by CRLF.
        StringBuffer row = new StringBuffer();
        for (String data : rowData) {
            row.append(CSV_DATA_SEPARATOR);
            row.append(StringUtils.replace(data, CSV_DATA_SEPARATOR, CSV_DATA_SEPARATOR + CSV_DATA_SEPARATOR));
            row.append(CSV_DATA_SEPARATOR);
            row.append(CSV_COLUMN_SEPARATOR);
        }
        row.append(CSV_ROW_SEPARATOR);
        return row.toString();
    }
    
    /**
     * Copies the Validation Error and Warning CSV to disk.
     */
    private void handleExportButtonAction() {
        // Declining at any point is signalled by throwing CancelledException, which the outer
        // catch recognises so that no error message is shown.
        try {
            JFileChooser chooser = FileChooserFactory.getInstance().getCSVFileChooser(true);
            chooser.setApproveButtonText(StatsProperties.get("save.button.text", "Save"));
            chooser.setDialogTitle(StatsProperties.get("save.title", "Save As"));
        
            // showSaveDialog returns APPROVE_OPTION only when the user confirms a file; closing or
            // cancelling the chooser ends the export.
            int result = chooser.showSaveDialog(chooser);
            if (result != JFileChooser.APPROVE_OPTION) {
                throw new CancelledException();
            }
            File f = chooser.getSelectedFile();
            if (f.exists()) {
                // showOptionDialog returns the index of the chosen option, and OK_OPTION is 0, so
                // only "OK" at index 0 continues; Cancel, the help button or closing the dialog
                // (-1) all cancel.
                Object[] options = {"OK", "Cancel", 
                		EciFactory.getController().createHelpButton("ConfirmationOverwriteExistingFile")};
            	int option = JOptionPane.showOptionDialog(chooser,
            										"Overwrite existing file?",
            										"Confirmation",
            										JOptionPane.DEFAULT_OPTION,
            										JOptionPane.QUESTION_MESSAGE,
            										null,
            										options, options[0]);
                if (option != JOptionPane.OK_OPTION) {
                    throw new CancelledException();
                }
            }
            try {
                // PrintWriter(File) raises FileNotFoundException, an IOException, when the file
                // cannot be opened; a FormException from building the CSV is not caught here and
                // goes to the outer catch.
                PrintWriter out = new PrintWriter(f);
                try {
                    out.print(getValidationErrorsForCSVExport());
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // The message from this exception is what the outer catch shows the user.
                throw new EciClientException(StatsProperties.getInstance().getProperty(
                        "error.file.csv.write.error",
                        "Unable to write to " + f.getPath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure is printed to standard error, but only one that is not a cancellation
            // is shown in a dialog.
            if (!(e instanceof CancelledException)) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * The heading is placed first but filled last. Its wording depends on the error, warning and
     * canSave flags, which are only set while the tabs are built. Its text is then inserted at the
     * front of the plain-text copy, ahead of the tab text already appended.
     */
    protected Component createMainPanel() throws Exception {
        this.setTitle(StatsProperties.get("validation.confirmation.title", "Validation Confirmation"));
        JTextArea heading = getHeading();
        GridBagLayout gridBL = new GridBagLayout();
        GridBagConstraints gridBC = new GridBagConstraints();
        JPanel panel = new JPanel(gridBL);
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the heading and the tabs each take
        // a whole row, stacked vertically.
        configGridBagConstraints(gridBC, GridBagConstraints.HORIZONTAL, 0D, 0D, 0);
        gridBL.setConstraints(heading, gridBC);
        panel.add(heading);
        configGridBagConstraints(gridBC, GridBagConstraints.BOTH, 1D, 1D, 0);
        tabbedPane = getTabbedPane();
        gridBL.setConstraints(tabbedPane, gridBC);
        panel.add(tabbedPane);
        this.setHeadingText(heading);
        insertToValidationMessage(heading.getText());
        return panel;    	
    }
    
    /**
     * Every existing OK listener is removed before this dialog is added, so a Save click reaches
     * only actionPerformed. The Cancel button keeps its other listeners and gains this one.
     */
    protected Component createButtonPanel() throws Exception {
        this.getOKButton().setText(properties.getProperty("package.validation.save.label", "Save"));
		this.getOKButton().setToolTipText(properties.getProperty("package.validation.save.description", ""));
        ActionListener[] actionListeners = this.getOKButton().getActionListeners();
        for (ActionListener actionListener: actionListeners) {
            this.getOKButton().removeActionListener(actionListener);
        }
		this.getOKButton().addActionListener(this);
        this.getCancelButton().addActionListener(this);		

	    return super.createButtonPanel();
    }
    
    /**
     * The extra buttons are added in the order Continue, Print, Copy, Export; Continue is added
     * even when hidden, and setAvailableButtons controls its visibility.
     */
    public void addExtraButtons(JPanel buttonPanel) {
        buttonPanel.add(getContinueButton());        
        buttonPanel.add(getPrintButton());
        buttonPanel.add(getClipboardCopyButton());
        buttonPanel.add(getExportButton());
    }
            
    /**
     * Created lazily and once; the null check ensures the listener is registered only one time
     * however often the getter is called.
     */
    private JButton getContinueButton() {
        if (continueButton == null) {
            continueButton = new JButton();
            continueButton.setText(properties.getProperty(
                    "package.validation.continue.label", "Continue"));
            continueButton.setMnemonic(KeyEvent.VK_N);
            continueButton.addActionListener(this);
        }
        return continueButton;
    }            
    
    private JButton getPrintButton() {
        if (printButton == null) {
            printButton = new JButton();
            printButton.setText(
                properties.getProperty("package.validation.print.label", "Print..."));
		    printButton.setToolTipText(properties.getProperty("package.validation.print.description", ""));
            printButton.setMnemonic(KeyEvent.VK_P);
            printButton.addActionListener(this);
        }
        return printButton;
    }
    
    private JButton getClipboardCopyButton() {
        if (clipboardCopyButton == null) {
            clipboardCopyButton = new JButton();
            clipboardCopyButton.setText(
                    properties.getProperty("package.validation.clipboardcopy.label", "Copy"));
            clipboardCopyButton
                    .setToolTipText(properties.getProperty(
                            "package.validation.clipboardcopy.description", ""));
            clipboardCopyButton.setMnemonic(KeyEvent.VK_C);
            clipboardCopyButton.addActionListener(this);
        }
        return clipboardCopyButton;
    }
    
    private JButton getExportButton() {
        if (exportButton == null) {
            exportButton = new JButton();
            exportButton.setText(properties.getProperty("validation.export.label", "Export"));
            exportButton.setToolTipText(properties.getProperty("validation.export.description", ""));
            exportButton.setMnemonic(KeyEvent.VK_E);
            exportButton.addActionListener(this);
        }
        return exportButton;
    }
    
    /**
     * Returns without validation errors get no tab, and numbering counts only included returns.
     * With returns A (clean), B and C (with errors), B becomes "Return 1" and C "Return 2".
     */
    private JTabbedPane getTabbedPane() {
        if (packageValidateObj == null) {
            return null;
        }
        JTabbedPane tabbedPane = new JTabbedPane();
        List<ReturnValidateObject> returns = this.packageValidateObj.getReturnValidateObjects();
        int i = 0;
        for (ReturnValidateObject returnVO: returns) {
            if (returnVO.hasValidationError()) {
                tabbedPane.add("Return " + ++i, getTab(returnVO));
            }
        }
        return tabbedPane;
    }
    
    /**
     * The return name is written to the plain-text copy framed by two CRLFs on each side. Returns
     * with revision type "F" also get the configured header comment, both in the panel and in the
     * text.
     */
    private Component getTab(ReturnValidateObject returnVO) {
        GridBagLayout gridBL = new GridBagLayout();
        GridBagConstraints gridBC = new GridBagConstraints();
        JPanel headerPanel = new JPanel(gridBL);
        
        configGridBagConstraints(gridBC, GridBagConstraints.HORIZONTAL, 1D, 0D, 0);
        JLabel header = new JLabel();
        header.setText(returnVO.getReturnRevision().getReturnName());
        appendToValidationMessage(NEW_LINE);
        appendToValidationMessage(NEW_LINE);
        appendToValidationMessage(returnVO.getReturnRevision().getReturnName());
        appendToValidationMessage(NEW_LINE);
        appendToValidationMessage(NEW_LINE);
        gridBL.setConstraints(header, gridBC);
        JTextArea headerComment = new JTextArea();
        //Get default font in textArea
        fntDefault = headerComment.getFont();
        header.setFont(new Font(null, Font.BOLD, fntDefault.getSize()));
        configureTextArea(headerComment, false);
        headerPanel.add(header);
        //final revision
        if ("F".equals(returnVO.getReturnRevision().getRevisionType())) {
        	headerComment.setText(properties.getProperty("package.validation.confirmation.header.comments"));
        	gridBL.setConstraints(headerComment, gridBC);
        	headerPanel.add(headerComment);
        	appendToValidationMessage(NEW_LINE);
        	appendToValidationMessage(properties.getProperty("package.validation.confirmation.header.comments"));
        	appendToValidationMessage(NEW_LINE);
        	appendToValidationMessage(NEW_LINE);
        }	

        Component body = getTabBody(returnVO);
        configGridBagConstraints(gridBC, GridBagConstraints.BOTH, 1D, 1D, 0);
        gridBL.setConstraints(body, gridBC);
        headerPanel.add(body);        
        return headerPanel;    
    }
    
    /**
     * Each form with a validation error becomes one full-width row, and the stack is wrapped in a
     * scroll pane so long returns can be scrolled.
     */
    private Component getTabBody(ReturnValidateObject returnVO) {
        GridBagLayout gridBL = new GridBagLayout();
        GridBagConstraints gridBC = new GridBagConstraints();
        JPanel returnPanel = new JPanel(gridBL);
        configGridBagConstraints(gridBC, GridBagConstraints.HORIZONTAL, 1D, 0D, 0);
        List<FormValidateObject> forms = returnVO.getFormValidateObjects();
        for (FormValidateObject formVO: forms) {
            if (formVO.hasValidationError()) {
                Component comp = getForm(formVO, returnVO);
                gridBL.setConstraints(comp, gridBC);
                returnPanel.add(comp);            
            }
        }

        JScrollPane sp = new JScrollPane(returnPanel);
        sp.setBorder(BorderFactory.createEtchedBorder());
        return sp;    
    }

    private Component getForm(FormValidateObject formVO, ReturnValidateObject returnVO) {
        GridBagLayout gridBL = new GridBagLayout();
        GridBagConstraints gridBC = new GridBagConstraints();
        JPanel formPanel = new JPanel(gridBL);
        configGridBagConstraints(gridBC, GridBagConstraints.BOTH, 1D, 0D, 0);
        
        JLabel header = new JLabel();
        header.setFont(new Font(null, Font.BOLD, fntDefault.getSize()));
        header.setText(formVO.getFormRevision().getFormCde() + ": "
                + formVO.getFormRevision().getFormName() + " - "
                + formVO.getFormRevision().getRepConsolDesc());
        gridBL.setConstraints(header, gridBC);
        formPanel.add(header);

        // The plain-text copy omits the consolidation part when it is empty. For example, code F1
        // and name X with no consolidation give "F1: X", and with consolidation C give "F1: X -
        // C".
        String formDescription = formVO.getFormRevision().getRepConsolDesc();
        if (formDescription.length() > 0) {
            formDescription = formVO.getFormRevision().getFormCde() + ": "
                    + formVO.getFormRevision().getFormName() + " - "
                    + formDescription;
        } else {
            formDescription = formVO.getFormRevision().getFormCde() + ": "
                    + formVO.getFormRevision().getFormName();
        }
        appendToValidationMessage(formDescription);
        appendToValidationMessage(NEW_LINE);
        appendToValidationMessage(NEW_LINE);

        List<ValidationResult> results = formVO.getValidationResults();        
        // Weighty 1 lets each result editor share any extra vertical space in the form panel.
        configGridBagConstraints(gridBC, GridBagConstraints.BOTH, 1D, 1D, 0);
        for (ValidationResult result: results) {
            Component comp = getValidationEditorGUI(result, returnVO);
            gridBL.setConstraints(comp, gridBC);
            formPanel.add(comp);
        }

        JPanel container = new JPanel(gridBL);
        return formPanel;
    } 
    
    /**
     * A result whose severity code is MANDATORY is shown as a read-only error. Any other code
     * becomes a warning with a Confirm checkbox and an editable note, registered in
     * confirmationResults so save can read it back.
     */
    private Component getValidationEditorGUI(ValidationResult validation, ReturnValidateObject returnVO) {	
        GridBagLayout gridBL = new GridBagLayout();
        GridBagConstraints gridBC = new GridBagConstraints();
        JPanel p = new JPanel(gridBL);
        
        boolean isError = validation.getSeverityCde().equals("MANDATORY");
        // The OR assignments only ever raise the flags, so one error among many warnings is enough
        // to set myHasErrors.
        myHasErrors |= isError;
        myHasWarnings |= !isError;
        final String type = isError ? properties.getProperty("validation.type.error.text", "Error") : properties.getProperty(
                "validation.type.warning.text", "Warning");
        p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), type));
        
        String tmpRule = StringUtils.replace(validation.getNotesComment(), "\r\n", "\n");
        String tmpResult = StringUtils.replace(validation.getNotesComment(), "\r\n", "\n");
        
        tmpRule = StringUtils.replace(tmpRule, "\n", "\r\n");
        tmpResult = StringUtils.replace(tmpResult, "\n", "\r\n");
        
        appendToValidationMessage(type);
        
        final JTextArea message = new JTextArea(validation.getErrorTxtRule());
        configureTextArea(message, false);
        
        if (isError) {
            configGridBagConstraints(gridBC, GridBagConstraints.BOTH, 1D, 0D, 0);
            gridBL.setConstraints(message, gridBC);            
            p.add(message);
            appendToValidationMessage(NEW_LINE);
            appendToValidationMessage(message.getText());
            appendToValidationMessage(NEW_LINE);
            appendToValidationMessage(NEW_LINE);
        } 
        else {
            final JCheckBox cb = new JCheckBox(properties.getProperty("validation.confirm.label", "Confirm"), validation.isConfirmed());
            final JTextArea note = new JTextArea(4, 20);
            // The current note is used if it is non-empty, or if there is no previous-revision
            // note. Only when the current note is empty and the previous one is not is the
            // previous note carried over and the box ticked. For example, current "" and previous
            // "ok" shows "ok", ticked.
            if (!(validation.getNotesComment() == null || validation.getNotesComment().length() == 0)
                    || (validation.getNotesCommentPreviousRevision() == null || validation
                            .getNotesCommentPreviousRevision().length() == 0)) {
                note.setText(validation.getNotesComment());
            } else {
                // carry over the note of the previous revision
                note.setText(validation.getNotesCommentPreviousRevision());
                cb.setSelected(true);
            }
            configureTextArea(note, true);
            // On a final revision the checkbox and note are disabled, and this editor does not
            // make canSave true.
            if ("F".equals(returnVO.getReturnRevision().getRevisionType())) {
                cb.setEnabled(false);
                note.setEnabled(false);
            } else {
            	this.canSave = true; 
            }
            // The listener is added after the initial text is set, so loading the note leaves the
            // box as set above; later typing ticks it when the note has non-blank text and unticks
            // it when the note is blank.
            note.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    syncCheckboxWithNote();
                }
                public void insertUpdate(DocumentEvent e) {
                    syncCheckboxWithNote();
                }
                public void removeUpdate(DocumentEvent e) {
                    syncCheckboxWithNote();
                }
                private void syncCheckboxWithNote() {
                    cb.setSelected(note.getText().trim().length() > 0);
                    canSave = true;
                }
            });
            
            // The message takes a full row. The checkbox, with width RELATIVE, sits second-to-last
            // on the next row, and the note fills the rest of that row as REMAINDER.
            configGridBagConstraints(gridBC, GridBagConstraints.HORIZONTAL, 1D, 0D, 0);
            gridBL.setConstraints(message, gridBC);
            p.add(message);
            configGridBagConstraints(gridBC, GridBagConstraints.NONE, 0D, 0D,
                    GridBagConstraints.RELATIVE);
            gridBL.setConstraints(cb, gridBC);
            p.add(cb);
            configGridBagConstraints(gridBC, GridBagConstraints.BOTH, 1D, 0D, 0);
            gridBL.setConstraints(note, gridBC);
            p.add(note);

            confirmationResults.add(new ConfirmationResult(validation, cb, note));          
            
            appendToValidationMessage(NEW_LINE);
            appendToValidationMessage(message.getText());
            appendToValidationMessage(NEW_LINE);
            // Records the note as it was when the editor was built; later edits are not reflected
            // in the copied or printed text.
            appendToValidationMessage(note.getText());
            appendToValidationMessage(NEW_LINE);
            appendToValidationMessage(NEW_LINE);
        }
        return p;
    }
    
    /**
     * Pairs a ValidationResult with the checkbox and note area that edit it, so save can copy the
     * widget state back into the result.
     */
    class ConfirmationResult {
        ValidationResult vr;

        JCheckBox confirmed;

        JTextArea comment;

        ConfirmationResult(ValidationResult vr, JCheckBox confirmed, JTextArea comment) {
            this.vr = vr;
            this.confirmed = confirmed;
            this.comment = comment;
        }
    } 
    
    /**
     * Read-only areas take a JLabel's colours so they read as labels, while still wrapping long
     * text at word boundaries.
     */
    private static void configureTextArea(JTextArea ta, boolean editable) {
        ta.setEditable(editable);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        if (!editable) {
            ta.setBackground(ourLabel.getBackground());
            ta.setForeground(ourLabel.getForeground());
        }
    }

    private JTextArea getHeading() {
        JTextArea heading = new JTextArea();
        configureTextArea(heading, false);
        return heading;
    }    
    
    /**
     * The four branches cover every combination of the two flags. When there are warnings but
     * canSave is false, for example because all of them sit on final revisions, the view-only
     * heading is used instead of the confirm prompt.
     */
    private void setHeadingText(JTextArea heading) {
        if (this.myHasErrors && this.myHasWarnings) {
        	if (this.canSaveConfirmation()) {
                heading.setText(properties.getProperty("package.validation.confirmation.header.errorsAndWarnings"));        		
        	} else {
        		heading.setText(properties.getProperty("package.validation.confirmation.header.viewonly"));
        	}
        } else if (this.myHasErrors && !this.myHasWarnings) {
			heading.setText(properties.getProperty("package.validation.confirmation.header.errors"));
        } else if (!this.myHasErrors && this.myHasWarnings) {
        	if (this.canSaveConfirmation()) {
                heading.setText(properties.getProperty("package.validation.confirmation.header.warnings"));        		
        	} else {
        		heading.setText(properties.getProperty("package.validation.confirmation.header.viewonly"));
        	}
        } else if (!this.myHasErrors && !this.myHasWarnings) {
            heading.setText(properties.getProperty("package.validation.confirmation.header.noErrorOrWarning"));
        }
    }
    
    /**
     * Overwrites the note and the confirmed flag of every registered warning, disabled ones
     * included. getSelectedObjects on a JCheckBox is non-null only while it is selected, so it
     * gives the confirmed flag.
     */
    protected void save() {
        Iterator<ConfirmationResult> i = confirmationResults.iterator();
        while (i.hasNext()) {
            ConfirmationResult result = i.next();
            result.vr.setNotesComment(StringUtils.defaultString(result.comment.getText(), ""));
            result.vr.setConfirmed(result.confirmed.getSelectedObjects() != null);
        }				
    }		
    
    /**
     * Mutates and returns the one constraints object; GridBagLayout.setConstraints stores a copy,
     * so changing this object for the next component does not alter components already placed.
     */
    private GridBagConstraints configGridBagConstraints(GridBagConstraints gridBC,
            int resize, double x, double y, int width) {
        gridBC.fill = resize;
        gridBC.weightx = x;
        gridBC.weighty = y;
        gridBC.gridwidth = width;
        return gridBC;
    }       

    /**
     * A new random UUID tags each attempt so a failure can be found in the log. The package is
     * posted to the configured servlet URL plus the confirm operation parameter, using the keys
     * and certificates that handleOKBtnAction loaded.
     */
    private ValidatePackageConfirmReceiverHandler confirmConfirmationError() {
        String transactionID = UUID.randomUUID().toString();
            
        try {
            
            ValidatePackageConfirmSenderHandler senderHandler = new ValidatePackageConfirmSenderHandler(EntityDetails.getInstance().getPrimaryABN(),
                    EntityDetails.getInstance().getChildABN(), EntityDetails.getInstance().getSourceFlag(), "", 
                            packageValidateObj, transactionID);
            ValidatePackageConfirmReceiverHandler receiverHandler = new ValidatePackageConfirmReceiverHandler();
            
            TransportFactory.getInstance().sendReceive(
                    new URL(properties.getPropertyEx("d2a.servletUrl")
                            + ServerParamOperation.OPERATION_CONFIRM_CONFIRM_ERR.getOperationParam()), senderHandler, receiverHandler,
                    OptionsModel.getInstance(), cryptService.getCryptoOptionSender(), cryptService.getCryptoOptionReceiver(),
                    cryptService.getKeyAndCerts().key, cryptService.getKeyAndCerts().signingCerts, 
                            cryptService.getKeyAndCerts().recipientsCert, cryptService.getKeyAndCerts().verifiedSigners, OptionsModel.getInstance().isAuskeyEnabled());          
            
            return receiverHandler;
        } catch (Exception e) {
        	// On any failure the dialog is closed and null is returned, which handleOKBtnAction
        	// reports as a failed save.
        	log.error("Error in transaction with ID " + transactionID, e);
        	this.close();
        }
        return null;

    }    
    
    public String getValidationMessagesAsText() {
        if (validationMessagesAsText == null) {
            return null;
        } else {
            return this.validationMessagesAsText.toString();
        }
    }
    
    /**
     * Null and empty strings are ignored, so the buffer stays null until real text arrives.
     */
    public void appendToValidationMessage(String sourceString) {
        if (sourceString == null || sourceString.length() == 0) {
            return;            
        }
        if (validationMessagesAsText == null) {
        	validationMessagesAsText = new StringBuffer(sourceString);
        } else {
        	validationMessagesAsText.append(sourceString);
        }
    }

    /**
     * Puts text before everything already collected; createMainPanel uses this to place the
     * heading ahead of the tab text gathered while the tabs were built.
     */
    private void insertToValidationMessage(String message) {
        if (validationMessagesAsText == null) {
            validationMessagesAsText = new StringBuffer(message);
        } else {
            validationMessagesAsText.insert(0, message);
        }
    }
    
}
