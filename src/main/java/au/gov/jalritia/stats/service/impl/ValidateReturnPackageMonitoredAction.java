/*
 * Runs the validate-return-package request as a monitored background action with a progress
 * dialog. monitoredAction resets progress and calls validateReturnPackage, which takes a new
 * request key, warns through passValidation when the return's checksum shows unsaved changes, then
 * hands off to executeAction. executeAction settles the signing and encryption keys and sends the
 * request through validatePackage. It then either offers a retry through showRetryDialog or passes
 * the server's reply to executeActionCommon, which shows the result. Progress climbs in fixed
 * steps held in the shared progress field, and a retry restarts the whole sequence under a fresh
 * request key.
 */
package au.gov.jalritia.stats.service.impl;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.business.impl.PackageValidateObject;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindow;
import au.gov.jalritia.stats.eci.client.EciWindowController;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.eci.client.ThreadState;
import au.gov.jalritia.stats.eci.client.UnsavedWarningDialog;
import au.gov.jalritia.stats.eci.client.ValidatePackageRetryDialog;
import au.gov.jalritia.stats.eci.client.ValidationConfirmationDialog;
import au.gov.jalritia.stats.service.CryptService;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.ValidateReturnPackageReceiverHandlerImpl;
import au.gov.jalritia.stats.service.transport.ValidateReturnPackageSenderHandlerImpl;
import au.gov.jalritia.stats.util.CryptUtilWrapper;
import au.gov.jalritia.stats.util.ReturnChecksumUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.UUID;

import org.apache.log4j.Logger;

public class ValidateReturnPackageMonitoredAction extends MonitorAction {

    /**
     * default serial version ui
     */
    private static final long                serialVersionUID                     = -4765467309222575225L;

    private static final Logger              log                                  = Logger
                                                                                          .getLogger(ValidateReturnPackageMonitoredAction.class);

    /**
     * Parent window, used as the owner of every dialog this action opens.
     */
    protected EciWindow                      window                               = null;
    /**
     * Created on the first request and then reused; it reads validationDialogRequestKey instead of
     * capturing a key, so it always reports against the key most recently passed in.
     */
    private ActionListener                   validationDialogClosedActionListener = null;
    /**
     * Key of the request the confirmation dialog belongs to, overwritten on each call to
     * getValidatePackageDialogClosedActionListener.
     */
    private long                             validationDialogRequestKey;
    // how much to increase progress by at each stage
    protected final int                      progressIncrease                     = 14;
    /**
     * Running percentage; with a step of 14 the error path goes 14, 28, 42, 56, and a retry
     * restarts from 10, so it goes 24, 38, 52.
     */
    protected int                            progress                             = 0;

    /**
     * Validate return package action
     */
    public ValidateReturnPackageMonitoredAction(EciWindow parent) {
        // Title and progress dialog size come from StatsProperties, with 410 by 200 as defaults; a
        // non-numeric width or height makes parseInt throw NumberFormatException here.
        super(StatsProperties.get("package.validate.text", "Validate Return Package..."), parent, StatsProperties
                .get("validatePackage.progress.title", "Validate Return Package Progress..."), Integer
                .parseInt(StatsProperties.get("validatePackage.progress.width", "410")), Integer
                .parseInt(StatsProperties.get("validatePackage.progress.height", "200")));
        this.window = parent;
        EciAction.addDescriptionAndIcon(this, 0, null, "package.validate.description", "package.validate.image");
    }

    /**
     * Records the key and returns the shared listener. When the confirmation dialog closes without
     * OK, the listener marks the request unsuccessful and completes it at 100 percent; a
     * CancelledException is ignored and an IllegalRequestException for a superseded key is only
     * logged. Actions and forms are re-enabled on every close, OK or not.
     */
    protected ActionListener getValidatePackageDialogClosedActionListener(final long requestKey) {
        this.validationDialogRequestKey = requestKey;
        if (this.validationDialogClosedActionListener == null) {
            this.validationDialogClosedActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    ValidationConfirmationDialog vcd = (ValidationConfirmationDialog) ev.getSource();
                    vcd.setVisible(false);
                    if (!vcd.wasOKSelected()) {
                        try {
                            setDescription(validationDialogRequestKey, "Validation Package not successful...");
                            completeMonitoredAction();
                            setPercentComplete(100);

                        } catch (CancelledException e) {
                            // its ok
                        } catch (IllegalRequestException e) {
                            log.warn("old request intercepted " + e.getMessage(), e);
                        }
                    }
                    EciFactory.getController().enableActions(true);
                    EciFactory.getController().setFormsEnabled(true);
                }
            };
        }
        return this.validationDialogClosedActionListener;
    }

    public void monitoredAction(ActionEvent actionEvent) throws Exception {
        this.progress = 0;
        validateReturnPackage();
    }

    /**
     * Takes a new request key and drives one full attempt. showRetryDialog also calls it, so a
     * retry nests a complete new attempt inside the failed one and returns that attempt's key.
     */
    private long validateReturnPackage() throws Exception {
        long requestKey = setNewRequestKey();
        log.debug("request action key=" + latestRequestKey);
        setDescription(requestKey, "check package validation...");

        // passValidation hands back the key it is given, so the rest of this attempt runs under
        // the inherited latestRequestKey.
        requestKey = passValidation(latestRequestKey);
        setPercentComplete(this.progress += this.progressIncrease);

        setDescription(requestKey, "update validation result...");
        executeAction(requestKey);
        return requestKey;
    }

    /**
     * Recomputes the checksum of the current document and compares it with the initialized
     * checksum. If they differ, a warning dialog is shown, sized from properties with 400 by 150
     * as defaults. When the user cancels it, the progress dialog is closed and actions and forms
     * are re-enabled. The given key is returned unchanged in every case.
     */
    private long passValidation(long requestKey) throws Exception {
        setDescription(requestKey, "check for submission changes...");
        // initialize latest checksum.
        ReturnChecksumUtil.getInstance().setLatestChecksum(EciFactory.getModel().createDocument());

        String latestChecksum = ReturnChecksumUtil.getInstance().getLatestChecksum();
        log.debug("original checksum : " + ReturnChecksumUtil.getInstance().getInitializedChecksum());
        log.debug("latest checksum : " + latestChecksum);

        if (ReturnChecksumUtil.getInstance().isReturnChanged(latestChecksum)) {
            UnsavedWarningDialog uwd = new UnsavedWarningDialog(this.window, this.properties
                    .getProperty("package.validation.unsaved.warning.message"));

            int width = Integer.parseInt(this.properties.getProperty("validate.package.unsaved.width", "400"));
            int height = Integer.parseInt(this.properties.getProperty("validate.package.unsaved.height", "150"));
            uwd.showDialog(width, height);
            // If user hit cancel, close the progress dialog and re-enable actions and forms.
            if (uwd.isCancel()) {
                closeDialog();
                EciWindowController controller = EciFactory.getController();
                controller.enableActions(true);
                controller.setFormsEnabled(true);
            }
        }
        return requestKey;
    }

    /**
     * Settles credentials, sends the request and routes the reply. Any exception from here or from
     * the nested calls is stored with setMonitoredActionException before it is rethrown, so the
     * monitor can report it.
     */
    protected void executeAction(long requestKey) throws Exception {
        ValidationConfirmationDialog vcd = null;
        try {
            setDescription(requestKey, "check security credentials...");

            CryptService cryptService = new ValidateReturnPackageCryptService(this.window, this.properties);
            PasswordStore ps = PasswordStore.getInstance();
            // With no cached key and certificates, or for a non-DC user, the password is verified
            // through the crypt service; otherwise the key and certificates cached in
            // PasswordStore are handed to it.
            if (ps.getKeyAndCerts() == null || PasswordStore.isNonDCUser()) {
                cryptService.verifyPassword();
            } else {
                if (ps.getKeyAndCerts() == null) {
                    ps.setKeyAndCerts(CryptUtilWrapper.getInstance().getKeyAndCertificates(
                            ps.getKeyStorePassword(), ps.getKeyAlias(), ps.getKeyPassword()));
                }
                cryptService.setKeyAndCerts(ps.getKeyAndCerts());
            }

            // everything is ok, proceed with action
            setThreadProgress(ThreadState.RUNNING);

            // showRetryDialog offers a retry only when the thread state is RUNNING, so that state
            // has to be set before the request is sent.
            setDescription(requestKey, "Send Validate Return Package request to APRA...");
            // create dialog but only show it if validation fails
            vcd = new ValidationConfirmationDialog(this.window, this,
                    getValidatePackageDialogClosedActionListener(requestKey));

            // The confirmation dialog is built before sending, so its close listener is already
            // bound to this request key; it is filled and shown only if the reply reports
            // validation errors or carries no message.
            setPercentComplete(this.progress += this.progressIncrease);
            ValidateReturnPackageReceiverHandlerImpl receiverHandler = validatePackage(cryptService);
            setPercentComplete(this.progress += this.progressIncrease);
            // A client message exception means the exchange itself failed, so the retry path runs
            // and its key replaces requestKey; otherwise the server's message, error text and
            // validation object go to executeActionCommon.
            if (receiverHandler.getClientMessageException() != null) {
                requestKey = showRetryDialog(requestKey, receiverHandler.getClientMessageException().getMessage());
            } else {
                String message = receiverHandler.getMessage();
                PackageValidateObject packageVO = receiverHandler.getPackageValidateObj();
                String validationErrorMessage = receiverHandler.getErrorMessage();
                executeActionCommon(requestKey, message, validationErrorMessage, packageVO, vcd);
            }
        } catch (Exception e) {
            setMonitoredActionException(e);
            throw e;
        }
    }

    /**
     * Shows the failure text as the description and offers a retry only while the thread state is
     * RUNNING. Choosing OK calls retryDialog, sets progress to 10, waits one second and starts a
     * complete new attempt, returning its key; declining marks the action failed. When the state
     * is not RUNNING, nothing is shown and the original key comes back.
     */
    protected long showRetryDialog(long requestKey, String message) throws Exception {
        setDescription(requestKey, message);
        ValidatePackageRetryDialog vrd = new ValidatePackageRetryDialog(this.window, this, message);
        int width = Integer.parseInt(this.properties.getProperty("validation.retry.width", "400"));
        int height = Integer.parseInt(this.properties.getProperty("validation.retry.height", "150"));
        if (getThreadProgress() == ThreadState.RUNNING) {
            // communications problem
            vrd.showDialog(width, height);
            // handle retry
            if (vrd.wasOKSelected()) {
                retryDialog();
                this.progress = 10;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before rethrowing, so callers further up can
                    // still see the interruption.
                    Thread.currentThread().interrupt();
                    throw e;
                }
                return validateReturnPackage();
            }
            setFailed();
        }
        return requestKey;
    }

    /**
     * Checks the key with validRequest before any dialog work, then acts on the server message.
     * SUCCESS only updates the description. NO_DRAFT_AVAILABLE and PACKAGE_COMPLETED_AND_FINALISED
     * mark the action failed and show a message dialog. VALIDATION_ERROR and a null message both
     * fill and show the confirmation dialog, and any other message matches no branch.
     */
    protected void executeActionCommon(long requestKey, String message, String validationErrorMessage,
            PackageValidateObject packageVO, ValidationConfirmationDialog vcd) throws Exception {
        validRequest(requestKey);

        if (message != null) {

            if (message.equals("SUCCESS")) {
                setDescription(requestKey, "There are no validation errors or warnings.");
            } else if (message.equals("NO_DRAFT_AVAILABLE")) {
                setDescription(requestKey, "There are no draft or submitted returns available to process.");
                setFailed();
                Object[] options = { "Close", EciFactory.getController().createHelpButton("") };
                baseMessageDialog(validationErrorMessage, this.window, options);
            } else if (message.equals("PACKAGE_COMPLETED_AND_FINALISED")) {
                String finalisedMessage = this.properties.getProperty(
                        "package.validation.finalised.warning.message", "Return package has already been submitted");
                setFailed();
                setDescription(requestKey, finalisedMessage);
                showMessageDialog(finalisedMessage, this.window);
            } else if (message.equals("VALIDATION_ERROR")) {

                setPercentComplete(this.progress += this.progressIncrease);
                setDescription(requestKey, "Show confirmation errors and warnings...");

                // The dialog created in executeAction receives the reply's validation object here,
                // before it is shown.
                vcd.finishConstruction(packageVO);

                int width = Integer.parseInt(this.properties.getProperty("validation.width", "400"));
                int height = Integer.parseInt(this.properties.getProperty("validation.height", "600"));
                // An exception from showing the dialog is swallowed only when the user chose
                // Continue; otherwise it propagates to executeAction, which records it.
                try {

                    vcd.showDialog(width, height);
                } catch (Exception ex) {
                    // we dont do anything here, but if continue not pressed then throw exception
                    if (!vcd.wasContinueSelected()) {
                        throw ex;
                    }
                }
            }
        } else {
            // A null message is handled like VALIDATION_ERROR: progress advances and the
            // confirmation dialog is shown with the same 400 by 600 defaults.
            setPercentComplete(this.progress += this.progressIncrease);
            setDescription(requestKey, "Show confirmation errors and warnings...");

            vcd.finishConstruction(packageVO);

            int width = Integer.parseInt(this.properties.getProperty("validation.width", "400"));
            int height = Integer.parseInt(this.properties.getProperty("validation.height", "600"));
            try {

                vcd.showDialog(width, height);
            } catch (Exception ex) {
                // we dont do anything here, but if continue not pressed then throw exception
                if (!vcd.wasContinueSelected()) {
                    throw ex;
                }
            }
        }

    }

    /**
     * Builds the sender from the entity's primary and child ABNs, source flag, return package id
     * and XBRL period, then performs one send-and-receive with the crypt service's options, key
     * and certificates. The random transaction ID is passed to the sender and written to the error
     * log, so a failed exchange can be matched to its log entry. On any exception the action is
     * recorded and marked failed before rethrowing.
     */
    private ValidateReturnPackageReceiverHandlerImpl validatePackage(CryptService cryptService) throws Exception {
        String transactionID = UUID.randomUUID().toString();
        try {
            ValidateReturnPackageSenderHandlerImpl senderHandler = new ValidateReturnPackageSenderHandlerImpl(
                    EntityDetails.getInstance().getPrimaryABN(), EntityDetails.getInstance().getChildABN(),
                    EntityDetails.getInstance().getSourceFlag(), "", EciFactory.getModel()
                            .getMyReturnPackageId(), EciFactory.getModel().getXBRLPeriod(), transactionID);

            ValidateReturnPackageReceiverHandlerImpl receiverHandler = new ValidateReturnPackageReceiverHandlerImpl();

            // The operation parameter is joined to the d2a.servletUrl property by plain string
            // concatenation; a malformed result makes new URL throw, which the catch below
            // handles.
            TransportFactory.getInstance().sendReceive(
                    new URL(this.properties.getPropertyEx("d2a.servletUrl")
                            + ServerParamOperation.OPERATION_VALIDATE_PKG.getOperationParam()), senderHandler,
                    receiverHandler, OptionsModel.getInstance(), cryptService.getCryptoOptionSender(),
                    cryptService.getCryptoOptionReceiver(), cryptService.getKeyAndCerts().key,
                    cryptService.getKeyAndCerts().signingCerts, cryptService.getKeyAndCerts().recipientsCert,
                    cryptService.getKeyAndCerts().verifiedSigners, OptionsModel.getInstance().isAuskeyEnabled());
            return receiverHandler;
        } catch (Exception e) {
            log.error("Error in transaction with ID " + transactionID, e);
            setMonitoredActionException(e);
            setFailed();
            throw e;

        }
    }

}
