/*
 * Runs package submission as a monitored action with a progress dialog. monitoredAction warns
 * about unsaved changes, then finalisePackage obtains credentials, either from PasswordStore's
 * cache or by prompting through FinalisePackageCryptService, and asks the server to check the
 * package. Depending on the answer it submits through doFinalisePackage, shows validation findings
 * for confirmation first, offers a retry, or fails. Both server calls go through TransportFactory
 * with the crypt service's option codes and keys and share one transaction ID per attempt. The
 * progress field is advanced in steps across these methods and reset on retry.
 */
package au.gov.jalritia.stats.service.impl;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FormD2aNotCompatibleException;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindow;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.eci.client.ThreadState;
import au.gov.jalritia.stats.eci.client.UnsavedWarningDialog;
import au.gov.jalritia.stats.eci.client.ValidatePackageRetryDialog;
import au.gov.jalritia.stats.eci.client.ValidationConfirmationDialog;
import au.gov.jalritia.stats.service.transport.FinalisePackageReceiverCheckerHandlerImpl;
import au.gov.jalritia.stats.service.transport.FinalisePackageReceiverHandlerImpl;
import au.gov.jalritia.stats.service.transport.FinalisePackageSenderCheckerHandlerImpl;
import au.gov.jalritia.stats.service.transport.FinalisePackageSenderHandlerImpl;
import au.gov.jalritia.stats.service.transport.TransportException;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.util.CryptUtilWrapper;
import au.gov.jalritia.stats.util.ReturnChecksumUtil;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FinalisePackageMonitoredAction extends MonitorAction {

    private static final Logger log = Logger.getLogger(FinalisePackageMonitoredAction.class);

    protected EciWindow window = null;
    protected int progress = 0;
    /**
     * Each completed stage adds 12: credentials give 12, the check 24, the submission step 36; a
     * retry resets to 10, so the repeated stages show 22, 34 and 46.
     */
    protected final int finaliseProgressIncrease = 12;

    public FinalisePackageMonitoredAction(EciWindow parent){
        super(StatsProperties.get("package.finalise.text", "Submit Return Package..."), parent, StatsProperties.get("finalise.progress.title", "Submit Return Package Progress..."),
                Integer.parseInt(StatsProperties.get("finalise.progress.width", "410")),
                Integer.parseInt(StatsProperties.get("finalise.progress.height", "200")));
        window = parent;
        EciAction.addDescriptionAndIcon(this, 0, null, "package.finalise.description", "package.finalise.image");
    }

    /**
     * Resets progress and opens a new request key before any check, so each run starts from zero.
     */
    public void monitoredAction(ActionEvent actionEvent) throws Exception {
        progress = 0;
        long requestKey = setNewRequestKey();
        setDescription(requestKey, "check package finalise...");
        // Warn if the return has unsaved changes.
        ReturnChecksumUtil.getInstance().setLatestChecksum(EciFactory.getModel().createDocument());
        String latestChecksum = ReturnChecksumUtil.getInstance().getLatestChecksum();
        if(ReturnChecksumUtil.getInstance().isReturnChanged(latestChecksum)){
            UnsavedWarningDialog uwd = new UnsavedWarningDialog(window, properties.getProperty("package.finalise.unsaved.warning.message"));
            int width = Integer.parseInt(properties.getProperty("validate.package.unsaved.width", "400"));
            int height = Integer.parseInt(properties.getProperty("validate.package.unsaved.height", "150"));
            uwd.showDialog(width, height);
            
            // Cancelling closes the progress dialog, re-enables the controller's actions and
            // forms, and returns without submitting.
            if (uwd.isCancel()) {
            	closeDialog();
            	EciFactory.getController().enableActions(true);
            	EciFactory.getController().setFormsEnabled(true);
            	return;
            }
        }
        finalisePackage(latestRequestKey);
    }

    protected long finalisePackage(long requestKey) throws Exception {
    	// A new ID for each attempt, including each retry, shared by the check call, the submit
    	// call and the error log line.
    	String transactionID = UUID.randomUUID().toString();
        try {
	        // check if we need to ask for password
	        setDescription(requestKey, "check security credentials...");
	        // A missing submit.email.from property becomes an empty string, which
	        // doFinalisePackage tests for.
	        String email = StringUtils.defaultString(properties.getPropertyEx("submit.email.from"));
	
	        CryptServiceImpl cryptService = new FinalisePackageCryptService(window, properties);
	
	        PasswordStore ps = PasswordStore.getInstance();
	
	        // A cached keystore password is reused only for users who are not non-DC; the keys are
	        // loaded once from the cached password, alias and key password and kept in
	        // PasswordStore. Otherwise the crypt service prompts.
	        if(ps.getKeyStorePassword() != null && !PasswordStore.isNonDCUser()){
	            if(ps.getKeyAndCerts() == null ){
	                ps.setKeyAndCerts(CryptUtilWrapper.getInstance().getKeyAndCertificates(ps.getKeyStorePassword(),ps.getKeyAlias(),ps.getKeyPassword()));
	            }
	            cryptService.setKeyAndCerts(ps.getKeyAndCerts());
	        }else{
	            cryptService.verifyPassword();
	        }
	
	        setPercentComplete(progress += finaliseProgressIncrease);
	        setDescription(requestKey, "Checking return package...");
	        validRequest(requestKey);
	
	        //exception may happen, so construct confirmation dialog now
	        ValidationConfirmationDialog vcd = new ValidationConfirmationDialog(window, this);
	        // The returned handler carries either a client message exception or an error message
	        // code from the server's check.
	        FinalisePackageReceiverCheckerHandlerImpl receiverCheckHandler = sendToCheckPackage(cryptService, transactionID);
	        checkInterrupted();
	        // A client message from the check leads to the retry dialog, whose result may be the
	        // request key from a recursive finalisePackage.
	        if (receiverCheckHandler.getClientMessageException() != null){
	            setPercentComplete(progress += finaliseProgressIncrease);
	            String message = receiverCheckHandler.getClientMessageException().getMessage();
	            requestKey = showRetryDialog(requestKey, message); // recursively
	        } else {
	            setPercentComplete(progress += finaliseProgressIncrease);
	            validRequest(requestKey);
	            checkInterrupted();
	
	            // SUCCESS submits at once, and VALIDATION_ERROR shows the findings for
	            // confirmation first. Any other text is shown to the user, the action is marked
	            // failed, and the text is thrown as a StatsException.
	            if ("SUCCESS".equals(receiverCheckHandler.getErrorMessage())) {
	                setDescription(requestKey, "There are no validation errors or warnings.");
	                doFinalisePackage(requestKey, cryptService, email, transactionID);
	            } else if ("VALIDATION_ERROR".equals(receiverCheckHandler.getErrorMessage())) {
	                try {
	                    vcd.finishConstruction(receiverCheckHandler.getPackageValidateObj());
	
	                    int width = Integer.parseInt(properties.getProperty("validation.width", "400"));
	                    int height = Integer.parseInt(properties.getProperty("validation.height", "600"));
	
	                    setDescription(requestKey, "Show confirmation dialog...");
	                    vcd.showDialog(width, height);
	
	                    doFinalisePackage(requestKey, cryptService, email, transactionID);
	                } catch (CancelledException ce) {
	                    // A cancel from the confirmation dialog still submits when Continue was
	                    // chosen, and the action is then recorded as interrupted either way.
	                    if (vcd != null && vcd.wasContinueSelected()) {
	                        doFinalisePackage(requestKey, cryptService, email, transactionID);
	                    }
	                    setMonitoredActionException(ce);
	                    setThreadProgress(ThreadState.INTERRUPTED);
	                }
	            } else {
	                String errorMessage = receiverCheckHandler.getErrorMessage();
	                StatsException seriousErrorException = new StatsException(errorMessage);
	
	                showMessageDialog(errorMessage, window);
	                setFailed();
	                throw seriousErrorException;
	            }
	        }
	        // Temporary files are removed only on paths that reach here without throwing.
	        EciFactory.getModel().removeTempFiles();
	        return requestKey;
        } catch (Exception e) {
        	// Any failure is logged with the transaction ID, recorded as the action's exception
        	// and rethrown to the monitor.
        	log.error("Error in transaction with ID " + transactionID, e);
        	this.setMonitoredActionException(e);
        	throw e;
        }
    }

    /**
     * Shows the server's message and, only while the thread state is START or RUNNING, offers a
     * retry. OK calls retryDialog, resets progress to 10, waits a second and reruns
     * finalisePackage, returning its key; declining marks the action failed. In every case without
     * a retry the original request key is returned.
     */
    protected long showRetryDialog(long requestKey, String message) throws Exception {
        setDescription(requestKey, message);
        ValidatePackageRetryDialog vrd = new ValidatePackageRetryDialog(window, this, message);

        int width = Integer.parseInt(properties.getProperty("validation.retry.width", "400"));
        int height = Integer.parseInt(properties.getProperty("validation.retry.height", "150"));

        if (getThreadProgress() == ThreadState.START || getThreadProgress() == ThreadState.RUNNING) {
            vrd.showDialog(width, height);

            if (vrd.wasOKSelected()) {
                retryDialog();
                progress = 10;

                try {
                    // Waits one second before retrying. An interrupt stops the action and no retry
                    // is made.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before rethrowing so callers further up can
                    // still see it.
                    Thread.currentThread().interrupt();
                    throw e;
                }

                return finalisePackage(requestKey);  // retry
            }
            else {
                setFailed();
            }
        }

        return requestKey;
    }

    // Asks the server to check the package before it is finalised
    private FinalisePackageReceiverCheckerHandlerImpl sendToCheckPackage(CryptServiceImpl cryptService, String transactionId) throws Exception {
        FinalisePackageSenderCheckerHandlerImpl senderCheckHandler = null;
        senderCheckHandler = new FinalisePackageSenderCheckerHandlerImpl(
                            EntityDetails.getInstance().getPrimaryABN(),
                            EntityDetails.getInstance().getChildABN(),
                            EntityDetails.getInstance().getSourceFlag(),
                            "email",
                            EciFactory.getModel(), transactionId);

        FinalisePackageReceiverCheckerHandlerImpl receiverCheckHandler = new FinalisePackageReceiverCheckerHandlerImpl();

        // The target is the d2a.servletUrl property with the pre-finalise operation parameter
        // appended. The crypt service must already hold key and certificates, since their fields
        // are read directly; the filled receiver handler is returned for inspection.
        TransportFactory.getInstance().sendReceive(
                    new URL(properties.getPropertyEx("d2a.servletUrl") +
                            ServerParamOperation.OPERATION_PRE_FINALIZE_PKG.getOperationParam()),
                    senderCheckHandler,
                    receiverCheckHandler,
                    OptionsModel.getInstance(),
                    cryptService.getCryptoOptionSender(), //note this is the sender
                    cryptService.getCryptoOptionReceiver(),
                    cryptService.getKeyAndCerts().key,
                    cryptService.getKeyAndCerts().signingCerts,
                    cryptService.getKeyAndCerts().recipientsCert,
                    cryptService.getKeyAndCerts().verifiedSigners,
                    OptionsModel.getInstance().isAuskeyEnabled());
        return receiverCheckHandler;
    }

    private FinalisePackageReceiverHandlerImpl sendToFinalisePackage(CryptServiceImpl cryptService, String email, String transactionId)
        throws Exception, CancelledException, TransportException, FormD2aNotCompatibleException, MalformedURLException,
        StatsException {
        // Builds the final request from the same entity details, plus the configured email address
        // and the attempt's transaction ID.
        FinalisePackageSenderHandlerImpl senderHandler =
                new FinalisePackageSenderHandlerImpl(
                        EntityDetails.getInstance().getPrimaryABN(),
                        EntityDetails.getInstance().getChildABN(),
                        EntityDetails.getInstance().getSourceFlag(),
                        email,
                        EciFactory.getModel(), transactionId);

        FinalisePackageReceiverHandlerImpl receiverHandler = new FinalisePackageReceiverHandlerImpl();
        // The same transport call as the check but with the finalise operation; the receiver
        // handler collects the result message and receipt number.
        TransportFactory.getInstance().sendReceive(
                 new URL(properties.getPropertyEx("d2a.servletUrl") +
                         ServerParamOperation.OPERATION_FINALIZE_PKG.getOperationParam()),
                senderHandler,
                receiverHandler,
                OptionsModel.getInstance(),
                cryptService.getCryptoOptionSender(), //note this is the sender
                cryptService.getCryptoOptionReceiver(),
                cryptService.getKeyAndCerts().key,
                cryptService.getKeyAndCerts().signingCerts,
                cryptService.getKeyAndCerts().recipientsCert,
                cryptService.getKeyAndCerts().verifiedSigners,
                OptionsModel.getInstance().isAuskeyEnabled());
        return receiverHandler;
    }

    /**
     * Fills the {receiptNumber} placeholder in the configured or default text and shows it with a
     * Close option and a help button.
     */
    public void showPackageReceiptNumberDialog(String receiptNumber, EciWindow window, StatsProperties properties) throws Exception{
        Object[] options = {"Close", EciFactory.getController().createHelpButton("ConfirmationPackageReceiptNumber")};
        String message = properties.getProperty("file.submit.byHttp.complete.text.package",
           "Package submission completed. Here is your details: \n{receiptNumber}.\nPlease note it down and use it in any correspondence\nwith APRA about this data. You will shortly receive\nan e-mail confirmation of this transaction, confirming \nAPRA's receipt of the information that you have provided to APRA.");
        message=StringUtils.replace(message,"{receiptNumber}",receiptNumber);
        baseMessageDialog(message, window, options);
    }

    /**
     * Reruns verifyPassword regardless of the cache, so the credential logic applies again right
     * before submission. It then notes a missing email for non-DC users, advances progress, calls
     * handleSubmission and sends. SUCCESS shows the receipt; any other message is shown and the
     * action is marked failed.
     */
    private void doFinalisePackage(long requestKey, CryptServiceImpl cryptService, String email, String transactionId) throws Exception {
        setDescription(requestKey, "Return package complete and valid...");

        cryptService.verifyPassword();

        // check email is specified
        if (PasswordStore.isNonDCUser() && email.equals("")) {
            setDescription(requestKey, "Confirmation email will not be sent because no email address is specified");
        }

        setPercentComplete(progress += finaliseProgressIncrease);

        handleSubmission();

        setDescription(requestKey, "finalising return package...");
        FinalisePackageReceiverHandlerImpl receiverHandler = sendToFinalisePackage(cryptService, email, transactionId);
        if ("SUCCESS".equals(receiverHandler.getMessage())) {
            setDescription(requestKey, getFinalisePackageDescription(receiverHandler.getReceiptNumber()));
            showPackageReceiptNumberDialog(receiverHandler.getReceiptNumber(), window, properties);

        } else {
            setDescription(requestKey, receiverHandler.getMessage());
            setFailed();
            showMessageDialog(receiverHandler.getMessage(), window);
        }
    }

    /**
     * Example: "A,B" gives "Return package has been submitted.\nReturn package name is A, return
     * packageB."; "A,B,C" has the whole text appended; null or empty ends with "is .".
     */
    protected String getFinalisePackageDescription(String receiverHandlerMsg) {
        String strOut = "Return package has been submitted.\nReturn package name is ";
        if (receiverHandlerMsg != null && !"".equals(receiverHandlerMsg)) {
            StringTokenizer stTk = new StringTokenizer(receiverHandlerMsg, ",");
            if (stTk.countTokens() == 2) {
                strOut += stTk.nextToken() + ", return package" + stTk.nextToken();
            } else {
                strOut += receiverHandlerMsg;
            }
        }
        return strOut + ".";
    }
}
