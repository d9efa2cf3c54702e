/*
 * Submits the open return as a monitored, long-running action: it saves and reloads the model,
 * validates it, and waits on the validation dialog when there are errors or warnings. It then gets
 * signing keys from AuskeyPasswordHelper or a password dialog, streams metadata and the document
 * through the transport, and handles the server's reply. Progress is kept in mySubmitProgress and
 * advanced by mySubmitProgressInc, which monitoredAction sets before doSubmit runs. The MD5 digest
 * taken while sending is kept in myDigest for the trustee certificate. A server error message
 * opens a retry dialog that can re-enter doSubmit, and mySubmitRejected tells the outer call to
 * stop.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FormD2aNotCompatibleException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.CryptMd5;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.CryptParamDialog;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowController;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.FormList;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.eci.client.ThreadState;
import au.gov.jalritia.stats.eci.client.TrusteeCertificateDialog;
import au.gov.jalritia.stats.eci.client.ValidatePackageRetryDialog;
import au.gov.jalritia.stats.eci.client.ValidationDialog;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.service.ClientMessageException;
import au.gov.jalritia.stats.service.impl.IllegalRequestException;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.service.transport.SenderHandler;
import au.gov.jalritia.stats.service.transport.TransportException;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.handler.AbstractSenderHandler;
import au.gov.jalritia.stats.util.AuskeyPasswordHelper;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.CryptUtilWrapper;
import au.gov.jalritia.stats.util.MetadataHelper;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Implements a long-running action with progress monitoring for submitting the
 * open return to APRA. Prompts the user for security parameters where needed.
 */
public class FileSubmitAction extends MonitorAction {

    private static final Logger log = Logger.getLogger(FileSubmitAction.class);
    /**
     * Set only by setDigest during a real send; it stays null until then and is printed on the
     * trustee certificate.
     */
    protected byte[] myDigest = null;
    /**
     * Built once on first request and reused afterwards; the listener body never reads the
     * requestKey it was created with.
     */
    protected ActionListener myValidationDialogClosedActionListener = null;
    /**
     * Running percentage shown on the progress dialog, reset to 0 at the start of monitoredAction
     * and to 10 before a retry.
     */
    protected int mySubmitProgress = 0;
    /**
     * Percentage added per step, computed in monitoredAction from the step count.
     */
    protected int mySubmitProgressInc = 0;
    /**
     * Set true by the receiver handler after the retry dialog returns, and checked by doSubmit
     * right after transmit.
     */
    private boolean mySubmitRejected = false;

    
    /**
     * Constructor.
     */
    public FileSubmitAction() {
        // Label, dialog title and size come from properties with fallbacks; parseInt throws
        // NumberFormatException if a size property is not an integer.
        this(props().getProperty("file.submit.text", "Submit..."), EciFactory.getWindow(), props().getProperty("submit.progress.title", "Submit Progress"),
                Integer.parseInt(props().getProperty("submit.progress.width", "410")), Integer.parseInt(props().getProperty("submit.progress.height", "200")));
    }

    /**
     * Constructor.
     *
     * @param name    the action name for display purposes
     * @param parent  the parent window
     * @param title   the title of the monitoring dialog box
     * @param width   the width of the dialog
     * @param height  the height of the dialog
     */
    public FileSubmitAction(String name, Window parent, String title, int width, int height) {
        super(name, parent, title, width, height);
        // Attaches the description and icon named by the two property keys to this action.
        EciAction.addDescriptionAndIcon(this, 0, null, "file.submit.description", "file.submit.image");
    }

    /**
     * Actually do the work here, rather than in the actionPerformed method of the action inner classes.
     */
    public void monitoredAction(ActionEvent e) throws Exception {

        try {
            mySubmitProgress = 0;

            // The key from setNewRequestKey ties the setDescription and validRequest calls of this
            // run together.
            long requestKey = setNewRequestKey();

            // save the temp file before proceeding
            EciFactory.getModel().saveTempFile();

            EciWindowController controller = EciFactory.getController();

            mySubmitProgress = 0;
            // Five fixed steps plus the validation steps, plus one when a trustee certificate is
            // needed. Example: 3 validation steps with a certificate give 9 steps and an increment
            // of 100 / 9 = 11, because integer division rounds down.
            int numberOfSteps = 5 + EciWindowController.getNumberOfValidationSteps();
            if (isTrusteeCertificateRequired()) {
                numberOfSteps++;
            }
            mySubmitProgressInc = 100 / numberOfSteps;

            // check that we haven't been interrupted
            checkInterrupted();
            // Reload happens after the temp file is saved and before validation, so validation
            // sees the reloaded model.
            EciFactory.getModel().reloadForSubmission();

            // validate the request - exception thrown if invalid
            validRequest(requestKey);

            // The validator receives the current progress and increment, plus the listener that
            // restores the window when the dialog closes.
            ValidationDialog vd = controller.validate(this, mySubmitProgress,
                    mySubmitProgressInc, true, getValidationDialogClosedActionListener(requestKey));

            // After validate returns, progress jumps by one increment per validation step at once.
            setPercentComplete(
                    mySubmitProgress += mySubmitProgressInc * EciWindowController.getNumberOfValidationSteps());

            // check that we haven't been interrupted
            checkInterrupted();

            // if we're here, the validation ended
            setThreadProgress(ThreadState.RUNNING);

            // A clean result submits straight away. Otherwise the user must close the dialog
            // first. In both cases hasErrors is passed as the inverse of isSubmitAllowed.
            if (vd.hasNoErrorsOrWarnings()) {
                // remove the reference to the dialog so that there aren't errors when this monitor action dialog
                // is closed in finished()
                controller.setValidationDialog(null);
                // validate the request again to ensure it is still valid
                validRequest(requestKey);
                // call doSubmit method to do the submit job
                doSubmit(requestKey, !vd.isSubmitAllowed(), EciFactory.getModel().isTestModeEnabled());

            } else {
                // if there are errors or warnings, show the messages and wait for the dialog to close
                setDescription(requestKey, "Show errors and warnings...");
                // Actions are re-enabled so the user can work while the dialog is open;
                // waitUntilComplete then blocks this worker thread until the dialog ends.
                controller.enableActions();
                int width = Integer.parseInt(props().getProperty("validation.width", "400"));
                int height = Integer.parseInt(props().getProperty("validation.height", "600"));
                vd.showDialog(width, height);
                vd.waitUntilComplete();

                // call doSubmit method to do the submit job
                doSubmit(requestKey, !vd.isSubmitAllowed(), EciFactory.getModel().isTestModeEnabled());
            }

        } catch (OutOfMemoryError ome) {
            // Only OutOfMemoryError is caught here; any other exception leaves this method for
            // MonitorAction to handle.
            ClientUtil.outOfMemHalt(ome);
        }
    }

    /**
     * Whether a trustee certificate is printed after submission.
     *
     * @return true if the model requires a trustee certificate
     */
    protected boolean isTrusteeCertificateRequired() {
        return EciFactory.getModel().isTrusteeCertificateRequired();
    }

    /**
     * Create a listen to validation dialog when closed.
     * @param requestKey  request key
     * @return  action listener
     */
    protected ActionListener getValidationDialogClosedActionListener(final long requestKey) {
        if (myValidationDialogClosedActionListener == null) {
            myValidationDialogClosedActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent ev) {

                    // Runs when the validation dialog closes. It clears the controller's dialog
                    // reference and re-enables actions and forms.
                    EciWindowController controller = EciFactory.getController();

                    // remove the reference to the dialog so that there aren't errors when this monitor action dialog
                    // is closed in finished()
                    controller.setValidationDialog(null);
                    // enable actions like print, save, etc.
                    controller.enableActions();
                    controller.setFormsEnabled(true);

                    // The event source is taken to be the validation dialog itself; its state is
                    // saved before it is hidden.
                    ValidationDialog vd = (ValidationDialog) ev.getSource();
                    vd.save();
                    vd.setVisible(false);
                }
            };
        }
        return myValidationDialogClosedActionListener;
    }

    /**
     * Do the submit job here.
     * @param requestKey  request key
     * @param hasErrors  true if there are validation errors or unconfirmed warnings
     * @param testMode  true if test mode is enabled
     */
    public void doSubmit(final long requestKey, boolean hasErrors, boolean testMode) {
        // A fresh UUID on every call, so a retry started from showRetryDialog sends under a new
        // transaction ID. The ID also tags the error log.
        String transactionID = UUID.randomUUID().toString();

        try {
            // Any thread state other than RUNNING ends the submission as failed before anything is
            // sent.
            if (getThreadProgress() != ThreadState.RUNNING) {
                setFailed();
                return; // early break
            }

            if (hasErrors) {
                // Unconfirmed warnings or errors present
                setDescription(requestKey,
                        "Submit is not permitted because there are validation errors or unconfirmed warnings.");
                setFailed();
                return;
            }

            // Counts the permission check as one progress step.
            setPercentComplete(mySubmitProgress += mySubmitProgressInc);

            // Defaults for the sender option, receiver option and dialog display mode. The
            // user-type branches below may replace them, and they are passed on unchanged to the
            // transport and CryptParamDialog.
            int cryptoOptionSender = 3;

            int cryptoOptionReceiver = 4;

            int cryptParamDisplay = 3;
            String description = props().getProperty("submit.security.description", "Please enter password");

            // getPropertyEx may return null. The null becomes an empty string so the equals check
            // below works and the EMAIL entry is never null.
            String email = props().getPropertyEx("submit.email.from");
            if (email == null) {
                email = "";
            }

            KeyAndCertificates keyAndCerts = null;
            // A non-DC user gets a keystore-password-only dialog and a different sender option,
            // and is told when no confirmation email can be sent. A DC user with alias display
            // gets key-name selection. All other users keep the defaults.
            if (PasswordStore.isNonDCUser()) {
                if (email.equals("")) {
                    setDescription(requestKey, "Confirmation email will not be sent because no email address is specified");
                }
                cryptoOptionSender = 2;
                cryptoOptionReceiver = 4;

                cryptParamDisplay = 34;
                description = props().getProperty("submit.security.nokey.description",
                        "Please enter keystore password");
            } else if (PasswordStore.isDCUserAndDisplayAlias()) {
                cryptParamDisplay = 1;
                description = props().getProperty("submit.security.card.description",
                        "Please select key name");
            }

            //Check if using Auskey
            keyAndCerts = OptionsModel.getInstance().isAuskeyEnabled() ?
                    AuskeyPasswordHelper.getAuskeyKeyAndCerts() :
                    promptSecurity(requestKey, cryptParamDisplay, description);

            // A final copy is needed so the anonymous sender handler inside transmit can capture
            // it.
            final String noCertEmail = email;
            // Test mode advances progress and shows a warning instead of sending. It still goes on
            // to the trustee step and temp file removal.
            if (testMode) {
                setPercentComplete(mySubmitProgress += mySubmitProgressInc);
                setDescription(requestKey, "Test Mode: Transmission to APRA blocked...");
                JOptionPane.showMessageDialog(EciFactory.getWindow(),
                        "In usual operation, the return would now get transmitted. "
                        + "Because this is Test Mode, the return will not be transmitted.",
                        "Submission Blocked due to Test Mode", JOptionPane.WARNING_MESSAGE,
                        new ImageIcon(StatsProperties.getInstance().getResourceFromPropertyEx("tools.enableTestMode.image")));
            } else {
                //Transmit metadata and data
                mySubmitRejected = false;
                // The flag was cleared just before, so only this call's reply can set it.
                transmit(transactionID, requestKey, cryptoOptionSender, cryptoOptionReceiver, keyAndCerts, noCertEmail);
                // A rejected submission returns here, skipping the trustee certificate and temp
                // cleanup. The flag is set only after the retry dialog returns, so if the user
                // retried, the nested doSubmit has already run its own trustee and cleanup steps.
                if (mySubmitRejected) {
                    return;
                }
            }

            setPercentComplete(mySubmitProgress += mySubmitProgressInc);
            //Trustee certificate
            handleTrustee(requestKey);

            //remove temp file
            EciFactory.getModel().removeTempFiles();

        } catch (Exception e) {
            // Every failure on this path is logged with the transaction ID, recorded on the
            // monitor, marked failed and shown to the user. It is not rethrown.
            log.error("Error submitting transaction with ID " + transactionID, e);
            setMonitoredActionException(e);
            setFailed();
            showMessageDialog(e);
        }
    }

    /**
     * Builds the sender and receiver handlers, then posts to the d2a.servletUrl property plus the
     * submit operation parameter. keyAndCerts must be non-null, because its fields are read when
     * the call is made.
     */
    private void transmit(final String transactionID, final long requestKey, int cryptoOptionSender, int cryptoOptionReceiver,
            KeyAndCertificates keyAndCerts, final String noCertEmail) throws CancelledException,
            IllegalRequestException, TransportException, FormD2aNotCompatibleException, MalformedURLException, StatsException {
        setDescription(requestKey, "Transmitting to APRA...");
        SenderHandler senderHandler = new AbstractSenderHandler() {

            public void doSend(Sender sender) throws Exception {
                // Metadata goes in first: the operation, then the transaction and version details,
                // then the primary ABN and source flag.
                sender.putMetaData("operation", ServerParamOperation.OPERATION_SUBMIT.toString());
                String primaryABN = EntityDetails.getInstance().getPrimaryABN();
                String childABN = EntityDetails.getInstance().getChildABN();
                String srcFlag = EntityDetails.getInstance().getSourceFlag();

                //Add metadata
                MetadataHelper.addTransactionMetadata(sender, transactionID);
                MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);
                sender.putMetaData("ABN", primaryABN);
                sender.putMetaData("SRC_FLAG", srcFlag);

                //Send the document and compute its MD5 digest
                sender.sendData("ABN", childABN);
                sender.sendData("EMAIL", noCertEmail);
                // calculateMD5 writes the created document into the DATA stream and returns its
                // digest, which is stored for the trustee certificate.
                OutputStream out = sender.sendData("DATA");
                setDigest(CryptMd5.calculateMD5(out, EciFactory.getModel().createDocument()));
                // The sender is closed only after the digest is computed, once the whole document
                // has been written.
                sender.close();
            }
        };

        ReceiverHandler receiverHandler = new ReceiverHandler() {

            public void doReceive(Receiver receiver) throws Exception {
                String errorMessage = null;
                String receivedData = null;
                String receiptNumber = null;

                // Each entry is read against the trusted anchors until getNextEntry returns null.
                // A DATA entry holds a serialized ClientMessageException whose message becomes the
                // error, and a RECEIPT_NUMBER entry's value is read from the metadata map.
                while ((receivedData = receiver.getNextEntry(CryptUtilWrapper.getInstance().getTrustedAnchors())) != null) {
                    if (receivedData.equals("DATA")) {
                        ObjectInputStream in = new ObjectInputStream(
                                receiver.getData(CryptUtilWrapper.getInstance().getTrustedAnchors()));

                        ClientMessageException clientMessageException = (ClientMessageException) in.readObject();
                        errorMessage = clientMessageException.getMessage();
                        in.close();
                    } else if (receivedData.equals("RECEIPT_NUMBER")) {
                        receiptNumber = (String) receiver.getMetaData().get("RECEIPT_NUMBER");
                    }
                }
                receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
                // An error message wins over a receipt number when both arrive. If neither
                // arrives, the case is only logged: the submission is not marked rejected, so
                // doSubmit goes on to the trustee step.
                if (StringUtils.isNotEmpty(errorMessage)) {
                    showRetryDialog(errorMessage);
                    mySubmitRejected = true;
                } else if (StringUtils.isNotEmpty(receiptNumber)) {
                    showReceiptNumberDialog(receiptNumber);
                } else {
                    log.error("submit response was empty and unexpected");
                }
            }
        };

        // handleSubmission is called before the request is sent.
        handleSubmission();
        TransportFactory.getInstance().sendReceive(new URL(props().getPropertyEx("d2a.servletUrl")
                + ServerParamOperation.OPERATION_SUBMIT.getOperationParam()),
                senderHandler, receiverHandler, OptionsModel.getInstance(), cryptoOptionSender,
                cryptoOptionReceiver, keyAndCerts.key, keyAndCerts.signingCerts,
                keyAndCerts.recipientsCert, keyAndCerts.verifiedSigners, OptionsModel.getInstance().isAuskeyEnabled());
    }

    /**
     * Only runs when the model needs a trustee certificate. The first form supplies the period,
     * entity name and ABN, and next() throws NoSuchElementException if the model has no forms.
     */
    private void handleTrustee(final long requestKey) throws CancelledException,
            IllegalRequestException, Exception, FormException, StatsException, MalformedURLException, 
            RemoteException, NotBoundException, ParseException, CancelledException {
        if (EciFactory.getModel().isTrusteeCertificateRequired()) {
            // Generate the trustee certificate
            setDescription(requestKey, "Printing Trustee Certificate...");
            TrusteeCertificateDialog tc = new TrusteeCertificateDialog(EciFactory.getWindow());
            Form firstForm = EciFactory.getModel().getFormsIterator().next();
            String periodEnd = firstForm.getPeriod();
            String returnName = "";
            String sectorName = FormList.getInstance().getMostSpecificSectorName();
            Element chooserElement = EciFactory.getModel().getOpenNode().getElement();
            // The open node's name attribute is the base of the return name; the period suffix is
            // appended to it below.
            returnName = chooserElement.getAttribute("name");
            Date periodEndDate = null;
            // The period must be yyyy-MM-dd. It is re-rendered as dd-MMM-yyyy with the default
            // locale's month abbreviation. If parsing fails, periodEndDate stays null, the name
            // has no suffix, and the certificate is still shown.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                periodEndDate = sdf.parse(periodEnd);
                sdf = new SimpleDateFormat("dd-MMM-yyyy");
                returnName += " for period ending " + sdf.format(periodEndDate);
            } catch (Exception iae) {
                LogMgr.logError("Error formatting date: " + periodEnd, iae);
            }
            // The certificate carries the digest from the last send; in test mode no send sets it
            // in this run.
            tc.init(returnName, periodEndDate, EntityDetails.getInstance().getPrimaryEntityName(),
                    firstForm.getEntityName(), firstForm.getABN(), getDigest(), sectorName);
            try {
                // Size comes from properties; showDialog throws CancelledException when the
                // certificate is closed, and that is swallowed here.
                tc.showDialog(
                        Integer.parseInt(props().getProperty("trusteeCertificate.width", "300")),
                        Integer.parseInt(props().getProperty("trusteeCertificate.height", "400")));
            } catch (CancelledException ce) {
                // closing the certificate is its normal end
            }
        }
    }

    /**
     * Shows the credential dialog, counts one progress step, and then loads the keys. A set
     * cipher.keystore.password property overrides whatever the user typed. The key password and
     * alias start as null and are filled in by getSecurity only for DC users.
     */
    private KeyAndCertificates promptSecurity(final long requestKey, int cryptParamDisplay,
            String description) throws Exception, CancelledException,
            StatsException, EciClientException {
        setDescription(requestKey, "Prompt for security parameters...");

        CryptParamDialog cryptParamDialog = new CryptParamDialog(EciFactory.getWindow(), description, cryptParamDisplay);
        cryptParamDialog.showDialog(
                Integer.parseInt(props().getProperty("submit.security.width", "600")),
                Integer.parseInt(props().getProperty("submit.security.height", "400")));
        setPercentComplete(mySubmitProgress += mySubmitProgressInc);
        setDescription(requestKey, "Load key store...");

        //Retrieve the detail, prioritise properties and use instead of user input
        String keystorePassword = props().getProperty("cipher.keystore.password",
                cryptParamDialog.getKeyStorePassword());
        String keyPassword = null;
        String alias = null;
        return getSecurity(cryptParamDialog, keystorePassword, keyPassword, alias);
    }

    /**
     * Non-DC users load keys with the keystore password alone, with no alias or key password. DC
     * users give a key password and alias, which are checked against the stored key password for
     * that alias. If the same-password box is ticked, the keystore password is used as the key
     * password.
     */
    private KeyAndCertificates getSecurity(CryptParamDialog cryptParamDialog, String keystorePassword,
            String keyPassword, String alias) throws Exception,
            StatsException, EciClientException {
        KeyAndCertificates keyAndCerts;
        if (PasswordStore.isNonDCUser()) {
            keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword, null, null);
        } else {
            keyPassword = cryptParamDialog.getKeyPassword();
            alias = cryptParamDialog.getAlias();
            // perform a quick key password check
            try {
                PasswordStore.checkKeyPasswordValidity(cryptParamDialog.isKeyPasswordSameAsKeystorePassword(), keyPassword, CryptUtilWrapper.getInstance().getKeyPassword(alias));
            } catch (EciClientException e) {
                // The EciClientException is rethrown unchanged and reaches the catch in doSubmit,
                // which shows it to the user.
                throw e;
            }
            if (cryptParamDialog.isKeyPasswordSameAsKeystorePassword()) {
                keyPassword = keystorePassword;
            }
            keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword,
                    alias, keyPassword);
        }

        // save off the password in case it is needed later
        PasswordStore ps = PasswordStore.getInstance();
        ps.setKeyStorePassword(keystorePassword);
        ps.setKeyPassword(keyPassword);
        if (PasswordStore.isDCUser()) {
            ps.setKeyAlias(alias);
            ps.setKeyAndCerts(keyAndCerts);
        }
        ps.setTimeSet(new Date());
        return keyAndCerts;
    }

    /**
     * Show the validation retry dialog box and retry the submission if user pressed OK.
     * @param message  the message
     * @throws Exception
     */
    protected void showRetryDialog(String message) throws Exception {
        // Uses latestRequestKey, the key of the most recent request.
        showRetryDialog(latestRequestKey, message);
    }
    
    /**
     * Show the validation retry dialog box and retry the submission if user pressed OK.
     * @param requestKey  the request key
     * @param message  the message
     * @throws Exception
     */
    protected void showRetryDialog(long requestKey, String message)
            throws Exception {
        // The server message is shown on the progress dialog before the retry dialog opens.
        setDescription(requestKey, message);

        ValidatePackageRetryDialog vrd = new ValidatePackageRetryDialog(EciFactory.getWindow(), this, message);
        int width = Integer.parseInt(StatsProperties.get("validation.retry.width", "400"));
        int height = Integer.parseInt(StatsProperties.getInstance().getProperty("validation.retry.height", "150"));

        // Nothing is shown and nothing is marked failed unless the thread is still RUNNING.
        if (getThreadProgress() == ThreadState.RUNNING) {
            vrd.showDialog(width, height);
            if (vrd.wasOKSelected()) {
                // A retry resets progress to 10 and calls doSubmit with hasErrors false, so
                // validation is not run again before the new send.
                retryDialog();
                mySubmitProgress = 10;

                // brief pause before retrying
                try {
                    // One-second pause before resending; an interrupt during the sleep is ignored.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // don't care
                }
                doSubmit(requestKey, false, EciFactory.getModel().isTestModeEnabled());
            } else {
                // Declining the retry marks the action failed; the receiver then sets
                // mySubmitRejected.
                setFailed();
            }
        }
    }

    /**
     * Fills the {receiptNumber} placeholder in the property template and shows it with Close and
     * help buttons. createDialog returns a modal dialog, so setVisible blocks until the user
     * closes it.
     */
    protected void showReceiptNumberDialog(String receiptNumber) throws Exception {
        Object[] options = {"Close", EciFactory.getController().createHelpButton("ConfirmationReceiptNumber")};
        String message = props().getProperty("file.submit.byHttp.complete.text",  "Submission received by APRA.\nYour receipt number is {receiptNumber}.");
        message = StringUtils.replace(message, "{receiptNumber}", receiptNumber);
        JOptionPane op = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
        JDialog d = op.createDialog(EciFactory.getWindow(), "Information");
        d.setLocationRelativeTo(getProgressDialog());
        d.setVisible(true);
    }

    private void setDigest(byte [] digest) {
        myDigest = digest;
    }

    private byte [] getDigest() {
        return myDigest;
    }

    /**
     * Shortcut to the shared StatsProperties instance used for every label, size and URL above.
     */
    private static StatsProperties props() {
        return StatsProperties.getInstance();
    }
}
