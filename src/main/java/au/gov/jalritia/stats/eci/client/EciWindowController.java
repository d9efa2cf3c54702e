package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FileChooserFactory;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.ProgressListener;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.business.dv.processor.DvProcessor;
import au.gov.jalritia.stats.business.dv.processor.dom.DvDomProcessor;
import au.gov.jalritia.stats.eci.client.action.BudgetItemListener;
import au.gov.jalritia.stats.eci.client.action.CheckUpgradeAction;
import au.gov.jalritia.stats.eci.client.action.EnableTestModeAction;
import au.gov.jalritia.stats.eci.client.action.FileCloseAction;
import au.gov.jalritia.stats.eci.client.action.FileExitAction;
import au.gov.jalritia.stats.eci.client.action.FileImportAction;
import au.gov.jalritia.stats.eci.client.action.FileNewAction;
import au.gov.jalritia.stats.eci.client.action.FileOpenAction;
import au.gov.jalritia.stats.eci.client.action.FileSaveAction;
import au.gov.jalritia.stats.eci.client.action.FileSaveAsAction;
import au.gov.jalritia.stats.eci.client.action.OptionsAction;
import au.gov.jalritia.stats.eci.client.action.RefreshRulesAction;
import au.gov.jalritia.stats.eci.client.action.ReturnTreeSelectionListener;
import au.gov.jalritia.stats.eci.client.action.ValidateAction;
import au.gov.jalritia.stats.eci.client.action.xbrl.EnableSBRModeAction;
import au.gov.jalritia.stats.eci.client.action.xbrl.RefreshTaxonomyAction;
import au.gov.jalritia.stats.eci.client.xbrl.XbrlSystemStatus;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.FormListener;
import au.gov.jalritia.stats.forms.model.FormItem;
import au.gov.jalritia.stats.service.transport.TransportException;
import au.gov.jalritia.stats.service.transport.handler.HttpAuthenticator;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.DomUtil;
import au.gov.jalritia.stats.util.ReturnChecksumUtil;
import au.gov.jalritia.stats.util.ReturnPackageUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Authenticator;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionListener;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * EciWindowController - controller for the main window of the ECI. This class has no GUI; it creates and manages the actions used by the window.
 */
public class EciWindowController implements FormListener {
    private static final Logger log = Logger.getLogger(EciWindowController.class);

    protected final StatsProperties myProps;

    private final EciWindowControllerForms myControllerForms;

    private final EciWindowControllerCrypt myControllerCrypt;

    private final EciWindowControllerPrint myControllerPrint;

    private final EciWindowControllerHelp myControllerHelp;

    private final EciWindowControllerXbrl myControllerXbrl;

    // Listeners
    private ItemListener myBudgetItemListener = null;

    private TreeSelectionListener myReturnTreeSelectionListener = null;

    // Actions
    protected Action myFileNewAction = null;
    protected Action myFileOpenAction = null;
    protected Action myFileCloseAction = null;
    protected Action myCheckUpgradeAction = null;
    protected Action myFileSaveAction = null;
    protected Action myFileSaveAsAction = null;
    protected Action myFileExitAction = null;
    private Action myOptionsAction = null;

    // Validation
    protected boolean myIsValidating = false;

    protected MonitorAction myValidateAction = null;
    protected MonitorAction refreshRulesAction = null;
    protected MonitorAction refreshTaxonomyAction = null;
    protected Action myEnableSBRModeAction = null;
    protected Action myEnableTestModeAction = null;
    private Action myFileImportAction = null;

    private ValidationDialog myValidationDialog = null;

    /**
     * Creates a new EciWindowController and sets up its sub-controllers.
     * 
     * @throws Exception
     *             could not set up the class
     */
    public EciWindowController() throws Exception {
        myProps = StatsProperties.getInstance();

        myControllerForms = new EciWindowControllerForms();
        myControllerXbrl = new EciWindowControllerXbrl();
        myControllerCrypt = new EciWindowControllerCrypt();
        myControllerPrint = new EciWindowControllerPrint();
        myControllerHelp = new EciWindowControllerHelp();

        // Installed during construction, so it is in place before any lazily created action can
        // issue a request.
        setHTTPAuthenticator();
    }

    /**
     * Looked up from EciFactory on every call rather than kept in a field.
     */
    protected EciWindow getWindow() {
        return EciFactory.getWindow();
    }

    protected EciWindowModel getModel() {
        return EciFactory.getModel();
    }

    /**
     * Gets the Form list from the model this Controller is managing.
     * 
     * @return The list of Form objects.
     */
    public Iterator<Form> getForms() {
        return getModel().getFormsIterator();
    }

    /**
     * This method is to ensure that HTTP authentication handler is registered at app startup.
     */
    private void setHTTPAuthenticator() throws TransportException {
        // setDefault is JVM-wide. It replaces any default authenticator already installed, and
        // every later HTTP connection that needs credentials consults this one.
        Authenticator.setDefault(new HttpAuthenticator());
    }

    // -- fine grained actions --------------------------------------------
    /**
     * Checks the menu options of the current state of the model to decide which options should be enabled or disabled.
     * 
     * @param isModified
     *            flag indicating if the state of 'isModified' is valid at the time of call.
     */
    public void modified(boolean isModified) {
        // A false argument is not trusted and is treated as "unknown", so the model's own flag is
        // read instead. Only true skips the lookup.
        if (!isModified) {
            isModified = getModel().isModified();
        }

        enableActions(isModified);
    }

    /**
     * Checks the menu options of the current state of the model to decide which options should be enabled
     */
    public void enableActions() {
        enableActions(getModel().isModified());
    }

    /**
     * Checks the menu options of the current state of the model to decide which options should be enabled
     */
    public void enableActions(boolean isModified) {
        boolean isOpen = getModel().getOpenNode() != null;
        // The validation dialog counts as open only when one has been stored and it reports
        // isValid(). While it is open, most file and package actions are disabled.
        boolean isValidationDialogOpen = getValidationDialog() != null && getValidationDialog().isValid();
        boolean isTrusteeCertificateRequired = getModel().isTrusteeCertificateRequired();

        // Menu actions
        enableMenu(isModified, isOpen, isValidationDialogOpen, isTrusteeCertificateRequired);

        enableSBRMode(getModel().isSBREnabled());

        // enableMenu has already set Submit from isOpen and the dialog state alone.
        // enablePackageFunction runs after it and overrides Submit according to the package state,
        // so swapping the two calls would let the earlier value win. When nothing is open, the
        // false that enableMenu gave Submit stands.
        if (isOpen) {
            enablePackageFunction(isOpen, isValidationDialogOpen);
        }
        else {
            disablePackageFunction();
        }
    }

    /**
     * Enables/Disables all editable components of the Form (required when displaying a transaction dialog)
     * 
     * @param enable
     *            true to enable editable components, false to disable them
     */
    public void setFormsEnabled(boolean enable) {
        // Forms for which refreshNilFormSelected() returns true are skipped and keep their current
        // state.
        Iterator iterator = getForms();
        while (iterator.hasNext()) {
            Form form = (Form) iterator.next();
            FormItem formItem = FormItem.getFormItem(form);

            if (formItem.refreshNilFormSelected()) {
                continue;
            }
            setFormsEnabled(form.getGUI(), enable);
        }
    }

    /**
     * Private helper method - recursively enables/disables components.
     * 
     * @param container
     *            the container whose components are updated
     * @param enable
     */
    private void setFormsEnabled(Container container, boolean enable) {
        for (Component c : container.getComponents()) {
            // Only text fields and tables are toggled, and they are not searched further. Other
            // containers are walked recursively, so buttons, labels and other controls keep their
            // state.
            if (c instanceof JTextField || c instanceof JTable) {
                c.setEnabled(enable);
            }
            else {
                if (c instanceof Container) {
                    setFormsEnabled((Container) c, enable);
                }
            }
        }
    }

    // ---------- listeners ---------------------------------------

    /**
     * @return the budget item listener
     */
    protected ItemListener getBudgetItemListener() {
        if (myBudgetItemListener == null)
            myBudgetItemListener = new BudgetItemListener(this);

        return myBudgetItemListener;
    }

    // --------- menu file accessors ---------------------------------

    /**
     * @return the action performed when New is required. This action sets up the File->New menu item when required.
     */
    public Action getFileNewAction() {
        // Created on first request and then reused, so every menu item or button built from this
        // Action shares one enabled state. The enable methods rely on always getting the same
        // instance.
        if (myFileNewAction == null) {
            myFileNewAction = new FileNewAction(this);
        }
        return myFileNewAction;
    }

    /**
     * @return the action performed when Open is required. This action sets up the File->Open menu item when required.
     */
    public Action getFileOpenAction() {
        if (myFileOpenAction == null) {
            myFileOpenAction = new FileOpenAction(this);
        }
        return myFileOpenAction;
    }

    /**
     * @return the action performed when Import is required. This action sets up the File->Import menu item when required.
     */
    public Action getFileImportAction() {
        if (myFileImportAction == null) {
            myFileImportAction = new FileImportAction(this);
        }
        return myFileImportAction;
    }

    /**
     * @return the action performed when Close is required. This action sets up the File->Close menu item when required.
     */
    public Action getFileCloseAction() {
        if (myFileCloseAction == null) {
            myFileCloseAction = new FileCloseAction(this);
        }
        return myFileCloseAction;
    }

    /**
     * @return the action performed when Save is required. This action sets up the File->Save menu item when required.
     */
    public Action getFileSaveAction() {
        if (myFileSaveAction == null) {
            myFileSaveAction = new FileSaveAction(this);
        }
        return myFileSaveAction;
    }

    /**
     * @return Check Upgrade
     */
    public Action getCheckUpgradeAction() {
        if (myCheckUpgradeAction == null) {
            myCheckUpgradeAction = new CheckUpgradeAction(this);
        }
        return myCheckUpgradeAction;
    }

    /**
     * Prompts the User for a File and then saves the Form to that File.
     * 
     * @throws Exception
     */
    public void saveAs() throws Exception {
        try {
            // Save to a temp file first
            saveTempFile();
            // The temp file is written before the dialog, so current edits are kept on disk even
            // if the user cancels.
            JFileChooser chooser = FileChooserFactory.getInstance().getXMLFileChooser(true);
            chooser.setApproveButtonText(myProps.getProperty("save.button.text", "Save"));
            chooser.setDialogTitle(myProps.getProperty("save.title", "Save As"));

            if (getModel().hasFile()) {
                chooser.setSelectedFile(getModel().getFile());
            }

            int result = chooser.showSaveDialog(getWindow());

            if (result == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();

                if (f.exists()) {
                    Object[] options = { "OK", "Cancel", createHelpButton("ConfirmationOverwriteExistingFile") };
                    int option =
                            JOptionPane.showOptionDialog(getWindow(), // Parent
                                    "Overwrite existing file?", // Message
                                    "Confirmation", // Title
                                    JOptionPane.DEFAULT_OPTION, // Option type
                                    JOptionPane.QUESTION_MESSAGE, // Message type
                                    null, // Icon
                                    options, // Options
                                    options[0]); // Default option

                    // "OK" is at index 0, which equals YES_OPTION (0). "Cancel" (1) and closing
                    // the dialog (CLOSED_OPTION, -1) both end in CancelledException. The help
                    // button is a component in the options, so pressing it runs the help action
                    // without choosing an option.
                    if (option != JOptionPane.YES_OPTION) {
                        throw new CancelledException();
                    }
                }

                getModel().save(f);
            }
            else
                throw new CancelledException();
        }
        catch (OutOfMemoryError ome) {
            ClientUtil.outOfMemHalt(ome);
        }
    }

    public JButton createHelpButton(String helpID) throws Exception {
        JButton help = new JButton("Help");
        help.addActionListener(getDefaultHelpAction());
        return help;
    }

    /**
     * @return the action performed when Save As is required. This action sets up the File->Save As menu item when required.
     */
    public Action getFileSaveAsAction() {
        if (myFileSaveAsAction == null) {
            myFileSaveAsAction = new FileSaveAsAction(this);
        }
        return myFileSaveAsAction;
    }

    /**
     * @return the action performed when Exit is required. This action sets up the File->Exit menu item when required.
     */
    protected Action getFileExitAction() {
        if (myFileExitAction == null) {
            myFileExitAction = new FileExitAction(this);
        }
        return myFileExitAction;
    }

    /**
     * @return the action performed when this shows the Options dialog. This action sets up the options menu item when required.
     */
    public Action getOptionsAction() {
        if (myOptionsAction == null) {
            myOptionsAction = new OptionsAction();
        }
        return myOptionsAction;
    }

    /**
     * This will remove all the forms, show the image label and repaint the window
     * 
     * @throws CancelledException
     *             if the user selects Cancel when required to confirm the closing of the forms
     */
    public void closeFormsAndUpdateUI() throws CancelledException {
        try {
            offerToSaveChanges();
            getModel().closeForms();
            getWindow().showImage();
            getWindow().repaint();
        }
        catch (CancelledException e) {
            // Cancel propagates so the caller can stop. Because offerToSaveChanges runs first, the
            // forms stay open in that case. Any other exception is only logged, and the method
            // returns as if closing had worked.
            throw e;
        }
        catch (Exception e) {
            log.error("closeFormsAndUpdateUI(): Exception occurred trying to close existing forms and refresh the UI", e);
        }
    }

    /**
     * This gets the child entity details. If there are multiple child entities then the user is asked to choose one.
     * 
     * @throws Exception
     */
    public void askForEntity() throws Exception {
        // Budget child
        EntityDetails ed = EntityDetails.getInstance();
        TreeMap map = ed.getChildEntityMapByABN();

        // The chooser is shown only when there is more than one child entity. With zero or one,
        // nothing changes here.
        if (map.size() > 1) {
            String oldABN = ed.getChildABN();
            EntityChooser ec =
                    new EntityChooser(getWindow(), ed.getChildEntityMapByABN(), ed.getChildEntityMapByName(), ed.getChildABN(), ed
                            .getChildEntityName());

            ec.showDialog();

            String selectedABN = ec.getChoice();
            // getChoice() must not return null here. The form list is refreshed when a different
            // ABN is picked, or when the chooser reports an update even though the ABN is
            // unchanged.
            if (!selectedABN.equals(oldABN) || ec.isUpdated()) {
                ed.selectChildEntity(selectedABN);
                FormList.getInstance().refreshFormList();
            }
        }
    }

    // -------------------------- Common --------------------------------------

    /**
     * Check if the form has been saved and offer the opportunity to save changes so far
     * 
     * @throws Exception
     *             IO or Document problem
     */
    public void offerToSaveChanges() throws Exception {
        try {
            if (getModel().isModified()) {
                saveTempFile();

                Object[] options = { "Yes", "No", "Cancel", createHelpButton("ConfirmationSaveChanges") };
                int option =
                        JOptionPane.showOptionDialog(null, // Parent
                                "Save changes?", // Message
                                "Confirmation", // Title
                                JOptionPane.DEFAULT_OPTION, // Option type
                                JOptionPane.QUESTION_MESSAGE, // Message type
                                null, // Icon
                                options, // Options
                                options[0]); // Default option

                // The options are Yes (0), No (1), Cancel (2) and Help. Only CANCEL_OPTION aborts.
                // No and closing the dialog (CLOSED_OPTION, -1) both reach default and discard the
                // auto-saved files.
                switch (option) {
                    case JOptionPane.YES_OPTION:
                        if (getModel().hasFile()) {
                            getModel().save();
                        }
                        else {
                            // If the user backs out of saveAs, its CancelledException skips the
                            // temp-file removal, the checksum reset and the error-file scan, and
                            // the forms stay modified.
                            saveAs();
                        }
                        // If user has decided to save the changes then they are stored for future reference and can be removed
                        // from the temp file.
                        getModel().removeTempFiles();
                        break;
                    case JOptionPane.CANCEL_OPTION:
                        throw new CancelledException();
                    default:
                        // If they have chosen not to save changes then the auto saved files can be removed.
                        getModel().removeTempFiles();
                        break;
                }
                // Reached after Yes or No, never after Cancel, which throws above.
                ReturnChecksumUtil.getInstance().setInitializedChecksum("");
            }
        }
        catch (OutOfMemoryError ome) {
            ClientUtil.outOfMemHalt(ome);
        }

        // Check the D2A system error file for any out of memory errors.
        FileReader errFile = null;
        // This scan runs even when the model was not modified. Any line containing the configured
        // text (default "no stack trace available") or "OutOfMemoryError" halts the client. A
        // missing or unreadable error file is only logged.
        try {
            errFile = new FileReader(EciFactory.getErrorPath());
            BufferedReader in = new BufferedReader(errFile);
            String inLine = in.readLine();
            while (inLine != null) {
                if (inLine.indexOf(myProps.getProperty("system.memory.error.text", "no stack trace available")) != -1
                        || inLine.indexOf("OutOfMemoryError") != -1) {
                    ClientUtil.outOfMemHalt(new OutOfMemoryError("D2A encountered out of memory error occurred during event dispatching."));
                }

                inLine = in.readLine();
            }
        }
        catch (Exception e) {
            LogMgr.logError("Error in accessing D2A System error file.", e);
        }
        finally {
            if (errFile != null) {
                // This close is outside the try, so an IOException from it propagates to the
                // caller.
                errFile.close();
            }
        }
    }

    protected TreeSelectionListener getReturnTreeSelectionListener() {
        if (myReturnTreeSelectionListener == null) {
            myReturnTreeSelectionListener = new ReturnTreeSelectionListener();
        }

        return myReturnTreeSelectionListener;
    }

    /**
     * Validate the data within the forms.
     * 
     * @param listener
     *            Listener to be sent progress notifications
     * @param progress
     *            Current value for the progress listener
     * @param progressInc
     *            Incremental value for the progress listener
     * @param modal
     *            Indicates whether this should be modal or not
     * @param closedListener
     *            The listener to be notified when the validation dialog is closed
     * @return ValidationDialog to be displayed
     * @throws Exception
     *             DV exceptions
     */
    public ValidationDialog validate(ProgressListener listener, int progress, int progressInc, boolean modal, ActionListener closedListener)
        throws Exception {
        try {
            // Any earlier dialog is disposed before the new one is built. The stored reference is
            // replaced only once the new dialog is ready, so if validation fails it still refers
            // to the disposed one.
            if (getValidationDialog() != null) {
                getValidationDialog().dispose();
            }

            // Save to a temp file first.
            saveTempFile();
            // Validation works from a freshly saved temp copy and the document generated from the
            // current model.
            listener.setDescription("Generating document for validation...");
            myIsValidating = true;

            // Create the document to validate
            Document doc = getModel().createDocument();
            // Each of the three progress steps adds progressInc. For example, progress 10 and
            // progressInc 20 report 30, 50 and 70.
            listener.setPercentComplete(progress = progress + progressInc);

            // These debug-only snapshots go to java.io.tmpdir under fixed names and are
            // overwritten on each run.
            if (log.isDebugEnabled()) {
                // For debugging, save the generated XML to a file
                DomUtil.createFile(doc, System.getProperty("java.io.tmpdir") + "/before_validation.xml");
            }

            listener.setDescription("Validating...");
            DvProcessor dvProcessor = new DvDomProcessor(doc);
            doc = dvProcessor.evaluateRules();
            listener.setPercentComplete(progress = progress + progressInc);

            if (log.isDebugEnabled()) {
                // For debugging, save the validated XML to a file
                DomUtil.createFile(doc, System.getProperty("java.io.tmpdir") + "/after_validation.xml");
            }

            // Reformat the document from the resultant validation document
            listener.setDescription("Reloading validated document...");
            // Reloading puts the validated document back into the forms, so the validation editors
            // collected below reflect this run.
            getModel().reload(doc);

            if (log.isDebugEnabled()) {
                // For debugging, save the reloaded XML to a file
                DomUtil.createFile(doc, System.getProperty("java.io.tmpdir") + "/reload_validation.xml");
            }

            // Create a dialog that shows validation messages
            ValidationDialog vd = new ValidationDialog(getWindow(), modal, closedListener, getWindow().getScrollUnitIncrement());

            for (Iterator<Form> iter = getForms(); iter.hasNext();) {
                Form form = iter.next();
                vd.add(form, form.getValidationEditors());
            }

            listener.setPercentComplete(progress + progressInc);

            // Stored so that enableActions treats the dialog as open and disables conflicting
            // actions.
            setValidationDialog(vd);
            return vd;
        }
        catch (OutOfMemoryError ome) {
            ClientUtil.outOfMemHalt(ome);
            // The catch must end by throwing because the method has to return a value. The rethrow
            // also hands the error to the caller if outOfMemHalt returns.
            throw ome;
        }
        finally {
            // Cleared in finally so that a failed validation does not leave isValidating()
            // reporting true.
            myIsValidating = false;
        }
    }

    /**
     * Save the form to a temp location.
     */
    public void saveTempFile() {
        getModel().saveTempFile();
    }

    public void setValidationDialog(ValidationDialog vd) {
        myValidationDialog = vd;
    }

    protected ValidationDialog getValidationDialog() {
        return myValidationDialog;
    }

    public static int getNumberOfValidationSteps() {
        // Matches the three setPercentComplete calls in validate, so change both together.
        return 3;
    }

    public boolean isValidating() {
        return myIsValidating;
    }

    /**
     * @return the action performed when Validation is required.
     */
    public Action getValidateAction() {
        if (myValidateAction == null) {
            myValidateAction = new ValidateAction();
        }
        return myValidateAction;
    }

    /**
     * @return the action to refresh the validation rules.
     */
    public Action getRefreshRulesAction() {
        if (refreshRulesAction == null) {
            refreshRulesAction = new RefreshRulesAction();
        }
        return refreshRulesAction;
    }

    /**
     * @return the action to refresh the XBRL taxonomy release.
     */
    protected Action getRefreshTaxonomyAction() {
        if (refreshTaxonomyAction == null) {
            refreshTaxonomyAction = new RefreshTaxonomyAction();
        }
        return refreshTaxonomyAction;
    }

    public Action getEnableSBRModeAction() {
        if (myEnableSBRModeAction == null) {
            myEnableSBRModeAction = new EnableSBRModeAction();
        }
        return myEnableSBRModeAction;
    }

    public Action getEnableTestModeAction() {
        if (myEnableTestModeAction == null) {
            myEnableTestModeAction = new EnableTestModeAction();
        }
        return myEnableTestModeAction;
    }

    // ---------- Print Actions ---------------------------------------

    public void printPDF(FormattedFile pdfPrint) throws StatsException {
        try {
            // Only a StatsException from open leads to the offer to save. Any other exception
            // passes straight out.
            pdfPrint.open();
        }
        catch (StatsException e) {
            // If the PDF can not be opened, offer to save it to the local file system
            try {
                Object[] options = { "OK", "Cancel", createHelpButton("ConfirmationOverwriteExistingFile") };
                int option =
                        JOptionPane.showOptionDialog(getWindow(), myProps.getProperty("pdfPrint.save.file.confirm",
                                "Can't find Acrobat Reader to open the PDF file.  Do you want to save the PDF output file?"), "Confirmation",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

                if (option != JOptionPane.YES_OPTION)
                    return;

                JFileChooser chooser = FileChooserFactory.getInstance().getPDFFileChooser(true);
                chooser.setApproveButtonText(myProps.getProperty("save.button.text", "Save"));
                chooser.setDialogTitle(myProps.getProperty("save.title", "Save As"));

                int result = chooser.showSaveDialog(getWindow());

                if (result == JFileChooser.APPROVE_OPTION) {
                    File f = chooser.getSelectedFile();

                    if (f.exists()) {
                        option =
                                JOptionPane.showOptionDialog(getWindow(), // Parent
                                        "Overwrite existing file?", // Message
                                        "Confirmation", // Title
                                        JOptionPane.DEFAULT_OPTION, // Option type
                                        JOptionPane.QUESTION_MESSAGE, // Message type
                                        null, // Icon
                                        options, // Options
                                        options[0]); // Default option

                        if (option != JOptionPane.YES_OPTION) {
                            throw new CancelledException();
                        }
                    }

                    pdfPrint.save(f.getAbsolutePath());
                }
                else
                    return;
            }
            catch (Exception e1) {
                // Every failure in the save path becomes a StatsException carrying only the
                // message, with no chained cause. That includes the CancelledException from
                // refusing to overwrite. Declining the first prompt or the file chooser returns
                // normally instead.
                throw new StatsException(e1.getMessage());
            }
        }
    }

    // ---------- crypt accessor methods ------------------------------
    protected Action getGenerateCertificateRequestAction() {
        return myControllerCrypt.getGenerateCertificateRequestAction();
    }

    protected Action getImportCertificateAction() {
        return myControllerCrypt.getImportCertificateAction();
    }

    // ---------- Forms Accessor Methods ------------------------------
    public Action getNotesAction() {
        return myControllerForms.getNotesAction();
    }

    public Action getInternalPackageLodgementNotesAction() {
        return myControllerForms.getInternalPackageLodgementNotesAction();
    }

    public Action getFilePrintAction() {
        return myControllerPrint.getFilePrintAction();
    }

    public Action getFilePrintPDFAction() {
        return myControllerPrint.getFilePrintPDFAction();
    }

    public Action getRequestBlankFormsAction() {
        return myControllerForms.getRequestBlankFormsAction();
    }

    public Action getDownloadPreviouslySubmittedReturnAction() {
        return myControllerForms.getDownloadPreviouslySubmittedReturnAction();
    }

    public Action getFileBatchImportAction() {
        return myControllerXbrl.getFileBatchImportAction();
    }

    public Action getFileBatchSBRImportAction() {
        return myControllerXbrl.getFileBatchSBRImportAction();
    }

    // ---------- Crypt actions accessor methods ----------

    protected Action getChangePasswordAction() {
        return myControllerCrypt.getChangePasswordAction();
    }

    protected Action getUpdateKeystoreAction() {
        return myControllerCrypt.getUpdateKeystoreAction();
    }

    public Action getFileSubmitAction() {
        return myControllerCrypt.getFileSubmitAction();
    }

    /**
     * @return the action performed to save a return package as a draft
     */
    public Action getPackageSaveDraftAction() {
        return myControllerCrypt.getPackageSaveDraftAction();
    }

    /**
     * @return the action performed to validate a return package
     */
    public Action getPackageValidateReturnPackageAction() {
        return myControllerCrypt.getPackageValidateReturnPackageAction();
    }

    /**
     * @return the action performed to finalise a return package
     */
    public Action getFinaliseReturnPackageAction() {
        return myControllerCrypt.getFinaliseReturnPackageAction();
    }

    // ---------- XBRL Import Actions ---------------------------------
    protected Action getFileXBRLImportAction() {
        return myControllerXbrl.getFileXBRLImportAction();
    }

    // --------- SBR actions  ---------------------------------
    protected Action getFileSBROpenAction() {
        return myControllerXbrl.getFileSBROpenAction();
    }

    protected Action getFileSBRImportFormAction() {
        return myControllerXbrl.getFileSBRImportFormAction();
    }

    protected Action getFileSBRExportAction() {
        return myControllerXbrl.getFileSBRExportAction();
    }

    // --------- print actions --------------------------------------
    protected Action getPrintTrusteeCertificateAction() {
        return myControllerPrint.getPrintTrusteeCertificateAction();
    }

    // --------- help actions  ----------------------------------------
    protected Action getHelpAboutAction() {
        return myControllerHelp.getHelpAboutAction();
    }

    protected Action getHelpAPRAOnTheWebAction() {
        return myControllerHelp.getHelpAPRAOnTheWebAction();
    }

    protected Action getDefaultHelpAction() {
        return myControllerHelp.getDefaultHelpAction();
    }

    /**
     * Enable SBR mode
     * 
     * @param b
     *            enable or disable
     */
    public void enableSBRMode(boolean b) {
        getModel().setSBREnabled(b);

        boolean isOpen = getModel().getOpenNode() != null;
        // A taxonomy counts as present when the release string is non-empty.
        // getApraTaxonomyRelease() must not return null here.
        boolean hasTaxonomy = XbrlSystemStatus.getApraTaxonomyRelease().length() > 0;

        getFileSBROpenAction().setEnabled(b && hasTaxonomy);
        getFileSBRImportFormAction().setEnabled(b && isOpen && hasTaxonomy);
        getFileSBRExportAction().setEnabled(b && isOpen && hasTaxonomy);
        // Refresh Taxonomy depends only on SBR mode, so a taxonomy can be fetched while none is
        // present. The three actions above also need a taxonomy.
        getRefreshTaxonomyAction().setEnabled(b);
    }

    /**
     * Sets the look and feel for test mode and, when test mode is on, disables the return package actions.
     * 
     * @param b
     *            true if test mode is enabled
     */
    public void enableTestMode(boolean b) {
        getWindow().setLookAndFeelForTestMode(b);

        // Turning test mode off does not re-enable the package actions. The next enableActions
        // call recomputes them.
        if (b) {
            disablePackageFunction();
        }
    }

    /**
     * Called only when a return is open, so isOpen is always true here.
     */
    private void enablePackageFunction(boolean isOpen, boolean isValidationDialogOpen) {
        ReturnPackageUtil packageService =
                new ReturnPackageUtil(getModel().getMyReturnPackageId(), getModel().getReturnId(), getModel().getReturnName(), getModel()
                        .getReturnVersion(), getModel().getXBRLPeriod(), getModel().getFormMap());
        boolean returnInPackage = packageService.isReturnInPackage();
        boolean returnHasAllForms = packageService.returnHasAllForms();

        // Package and all forms: the package actions follow the dialog state and Submit is off.
        // All forms but no package: the package actions are off and Submit follows the dialog
        // state. Forms missing: everything is off.
        if (returnInPackage && returnHasAllForms) {
            // enable package options; submit is disabled for returns in a package
            getPackageSaveDraftAction().setEnabled(isOpen && !isValidationDialogOpen);
            getPackageValidateReturnPackageAction().setEnabled(isOpen && !isValidationDialogOpen);
            getFinaliseReturnPackageAction().setEnabled(isOpen && !isValidationDialogOpen);

            getFileSubmitAction().setEnabled(false);
        }
        else if (!returnInPackage && returnHasAllForms) {
            // disable package options - submit should still be, provided the file is open
            disablePackageFunction();

            getFileSubmitAction().setEnabled(isOpen && !isValidationDialogOpen);
        }
        else {
            // disable package options and submit
            disablePackageFunction();
            getFileSubmitAction().setEnabled(false);
        }

        // Test mode is checked last so that it switches the package actions off whatever the
        // branches above decided. Submit keeps the value set above.
        if (getModel().isTestModeEnabled()) {
            disablePackageFunction();
        }
    }

    private void disablePackageFunction() {
        getPackageSaveDraftAction().setEnabled(false);
        getPackageValidateReturnPackageAction().setEnabled(false);
        getFinaliseReturnPackageAction().setEnabled(false);
    }

    // ---------- Private helpers ----------

    private void enableMenu(boolean isModified, boolean isOpen, boolean isValidationDialogOpen, boolean isTrusteeCertificateRequired) {
        // Save buttons need both an open return and unsaved changes. Save As needs only an open
        // return, so it stays available while the validation dialog is open.
        for (Iterator saveButtons = getWindow().getSaveButtons(); saveButtons.hasNext();) {
            ((AbstractButton) saveButtons.next()).setEnabled(isOpen && isModified);
        }

        // Menu actions

        getFileSaveAsAction().setEnabled(isOpen);
        getFileNewAction().setEnabled(!isValidationDialogOpen);
        getFileOpenAction().setEnabled(!isValidationDialogOpen);
        getFileCloseAction().setEnabled(isOpen && !isValidationDialogOpen);
        getFileImportAction().setEnabled(isOpen && !isValidationDialogOpen);
        getFileXBRLImportAction().setEnabled(!isValidationDialogOpen);
        getFileBatchImportAction().setEnabled(!isValidationDialogOpen);
        getValidateAction().setEnabled(isOpen && !isValidationDialogOpen);
        getRefreshRulesAction().setEnabled(isOpen && !isValidationDialogOpen);
        getFileSubmitAction().setEnabled(isOpen && !isValidationDialogOpen);
        // Trustee certificate printing also requires the model to flag the certificate as
        // required.
        getPrintTrusteeCertificateAction().setEnabled(isOpen && !isValidationDialogOpen && isTrusteeCertificateRequired);
        getFilePrintAction().setEnabled(isOpen);
        getFilePrintPDFAction().setEnabled(isOpen);
        getDownloadPreviouslySubmittedReturnAction().setEnabled(!isValidationDialogOpen);
    }

    public Action getSelectCertificateTypeAction() {
        return myControllerCrypt.getSelectCertificateTypeAction();
    }
}
