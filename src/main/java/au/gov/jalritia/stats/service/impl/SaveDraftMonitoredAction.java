/*
 * Runs the save-draft action as a monitored background task: it saves a temporary copy of the
 * model, reloads rules, validates, and only then sends the draft through the transport layer and
 * reports a receipt or offers a retry. Control passes from monitoredAction to doSaveDraft, which
 * can call itself again through showRetryDialog when the server reports a client message
 * exception. The fields saveDraftProgress and saveDraftProgressIncrease are shared by these
 * methods to advance the shown percentage. The thread state must stay RUNNING for each send
 * attempt to proceed.
 */
package au.gov.jalritia.stats.service.impl;

import au.gov.jalritia.stats.StatsProperties;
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
import au.gov.jalritia.stats.eci.client.ValidatePackageRetryDialog;
import au.gov.jalritia.stats.eci.client.ValidationDialog;
import au.gov.jalritia.stats.service.CryptService;
import au.gov.jalritia.stats.service.transport.SaveDraftReceiverHandlerImpl;
import au.gov.jalritia.stats.service.transport.SaveDraftSenderHandlerImpl;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.ReturnChecksumUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SaveDraftMonitoredAction extends MonitorAction
{
    private static final Logger log = Logger.getLogger(SaveDraftMonitoredAction.class);
    
    protected EciWindow window=null;
    protected StatsProperties properties=null;
    
    protected ActionListener validationDialogClosedActionListener=null;    
    /**
     * Percentage added per finished step; monitoredAction overwrites it at the start of each run,
     * so the default 5 only applies before the first run.
     */
    protected int saveDraftProgressIncrease=5;
    /**
     * Running total, reset to 0 per run and advanced with += so setPercentComplete always receives
     * the new total.
     */
    protected int saveDraftProgress=0;

    public SaveDraftMonitoredAction(EciWindow parent)
    {
        // Label, progress title and progress size come from properties; a non-numeric width or
        // height makes Integer.parseInt throw here.
        super(StatsProperties.get("package.savedraft.text","Save Draft at APRA..."),parent, 
                StatsProperties.get("saveDraft.progress.title","Save Draft Progress..."), 
                Integer.parseInt(StatsProperties.get("saveDraft.progress.width","410")), 
                Integer.parseInt(StatsProperties.get("saveDraft.progress.height","200")));
        this.window=parent;
        properties=StatsProperties.getInstance();
        
        EciAction.addDescriptionAndIcon(this, 0, null, "package.saveDraft.description", "package.saveDraft.image");
    }//end constructor

    public void monitoredAction(ActionEvent actionEvent) throws Exception
    {    
      try
      {
        saveDraftProgress=0;
        long requestKey=setNewRequestKey();//each monitored action run has a unique request key

        setDescription(requestKey,"Prepare save draft...");
            
            EciFactory.getModel().saveTempFile();
            
            // Three fixed steps plus one per validation step: with 2 validation steps that is 5
            // steps and an increase of 20; integer division drops remainders, so 7 steps give 14
            // each and only 98 in total.
            int numberOfSteps = 3+EciWindowController.getNumberOfValidationSteps();
            saveDraftProgressIncrease=100/numberOfSteps;

            setDescription(requestKey,"Load latest rules...");
            checkInterrupted();//check for user/system cancel request

            EciFactory.getModel().reloadForSubmission();                
            checkInterrupted();//check for user/system cancel request
            setDescription(requestKey,"valdiate draft submission...");

            // The current progress and step size are passed in so validation can advance the bar
            // itself; the listener given here hides and saves the dialog when it closes.
            ValidationDialog vd = EciFactory.getController().validate(this,saveDraftProgress,saveDraftProgressIncrease,true,getValidationDialogClosedActionListener(requestKey));
            setPercentComplete(saveDraftProgress+=saveDraftProgressIncrease);
            checkInterrupted();//check for user/system cancel request

            // doSaveDraft and showRetryDialog proceed only while the state is RUNNING, so it must
            // be set before either is reached.
            setThreadProgress(ThreadState.RUNNING);
            
            if (vd.hasNoErrorsOrWarnings())
            {
// clear the validation dialog here since the draft proceeds from this thread
                EciFactory.getController().setValidationDialog(null);
                // Even with nothing to show, isSubmitAllowed can still refuse the save; then only
                // the description changes and the state stays RUNNING.
                if (!vd.isSubmitAllowed())
                {
                            setDescription(requestKey,"Save Draft is not permitted because there are validation errors or unconfirmed warnings.");
                }
                else
                {
                            doSaveDraft(requestKey);
                }
            }
            else
            {
                setDescription(requestKey,"Show errors and warnings...");

                int width =Integer.parseInt(properties.getProperty("validation.width", "400"));
                int height = Integer.parseInt(properties.getProperty("validation.height", "600"));
                vd.showDialog(width, height);
                // Blocks this worker thread until the user closes the dialog, so the check below
                // reads the user's actual choice.
                vd.waitUntilComplete();
                if (vd.wasOKSelected() && vd.isSubmitAllowed())
                {
                                doSaveDraft(requestKey);
                }
                else
                {
                        setDescription(requestKey,"Save draft action disallowed...");
                        // Both a cancel and a refusal by isSubmitAllowed end here with the ERROR
                        // state.
                        setThreadProgress(ThreadState.ERROR);
                }                
            }         
        }
        catch (OutOfMemoryError ome)
        {
            // Only OutOfMemoryError is handled here; other exceptions leave the method, which
            // declares throws Exception.
            ClientUtil.outOfMemHalt(ome);
        }
    }//end monitoredAction(ActionEvent actionEvent)        
    
    protected void doSaveDraft(long requestKey)
    {
            // Created before the try so the catch block can log it; every call, including each
            // retry, gets a new ID.
            String transactionID = UUID.randomUUID().toString();
        try
        {
            if (getThreadProgress() != ThreadState.RUNNING) { setFailed(); /* user cancelled */ return;}//check if user cancelled or another thread update state to failed
            setDescription(requestKey,"Sending Draft...");                
                
            setDescription(requestKey,"Prompt for security parameters...");
            // defaultString turns a missing property into an empty string, so the equals check
            // below never meets null.
            String email=StringUtils.defaultString(properties.getPropertyEx("submit.email.from"));
            setPercentComplete(saveDraftProgress+=saveDraftProgressIncrease);
            
            setDescription(requestKey,"Load key store...");
            // A new crypt service is built for each attempt; after verifyPassword its key,
            // certificates and crypto options are handed to the transport below.
            CryptService cryptService = new SaveDraftCryptService(window,properties);
            cryptService.verifyPassword();

            // A missing email for this kind of user is only reported; the send still goes ahead.
            if (PasswordStore.isNonDCUser() && email.equals(""))
            {
                setDescription(requestKey,"Confirmation email will not be sent because no email address is specified");
            }
                
            handleSubmission();
            
            setDescription(requestKey,"Transmitting to APRA...");

                SaveDraftSenderHandlerImpl senderHandler=new SaveDraftSenderHandlerImpl(EntityDetails.getInstance().getPrimaryABN(), EntityDetails.getInstance().getChildABN(), EntityDetails.getInstance().getSourceFlag(), email, EciFactory.getModel(), transactionID);
                SaveDraftReceiverHandlerImpl receiverHandler=new SaveDraftReceiverHandlerImpl();
                // The target URL is the servlet URL property followed by the save-draft operation
                // parameter; a malformed result throws and is handled by the catch block.
                TransportFactory.getInstance().sendReceive(new URL(properties.getPropertyEx("d2a.servletUrl")+ServerParamOperation.OPERATION_SAVE_DRAFT.getOperationParam()),
                         senderHandler,receiverHandler,OptionsModel.getInstance(),
                        cryptService.getCryptoOptionSender(),cryptService.getCryptoOptionReceiver(),cryptService.getKeyAndCerts().key,cryptService.getKeyAndCerts().signingCerts,cryptService.getKeyAndCerts().recipientsCert,cryptService.getKeyAndCerts().verifiedSigners,
                        OptionsModel.getInstance().isAuskeyEnabled());
                        
                // A client message exception from the receiver leads to the retry dialog instead
                // of the receipt dialog.
                if (receiverHandler.getClientMessageException() !=null)
                {
                     showRetryDialog(requestKey, receiverHandler.getClientMessageException().getMessage());
                }
                else
                {
                    showReceiptNumberDialog(receiverHandler.getReceiptNumber(),window,properties);                
                    
                    //only reset the checksum when a receipt number was returned
                    if (receiverHandler.getReceiptNumber()!=null && receiverHandler.getReceiptNumber().length()>0)
                        ReturnChecksumUtil.getInstance().setInitializedChecksum(EciFactory.getModel().createDocument());
                }//end if not client exception

// Reached after the receipt dialog or after a nested retry returns, but skipped when an exception
// jumps to the catch block.
EciFactory.getModel().removeTempFiles();

        }
        catch (Exception e)
        {
            // The exception is logged with the transaction ID, stored, marked as failed and shown
            // to the user; it is not rethrown.
            log.error("Error saving draft transaction with ID "+transactionID,e);
            setMonitoredActionException(e);
            setFailed();
            showMessageDialog(e);
        }
    
    }//end doSaveDraft()
    
    protected ActionListener getValidationDialogClosedActionListener(final long requestKey)
    {
        // Built once and cached, so later runs reuse the first listener instance.
        if (validationDialogClosedActionListener == null)
        {
            validationDialogClosedActionListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                        // The event source is cast to ValidationDialog, so this listener must only
                        // be attached to such a dialog.
                        ValidationDialog vd = (ValidationDialog) ev.getSource();
                        vd.setVisible(false);
                        vd.save();
                }//end actionPerformed(ActionEvent ev)            
            };
        }//end if it hasnt yet been created
        return validationDialogClosedActionListener;
    }//end getValidationDialogClosedActionListener()

    public void showReceiptNumberDialog(String receiptNumber,EciWindow window,StatsProperties properties) throws Exception
    {
        // Offers a Close option and a help button for the receipt topic.
        Object[] options = {"Close", EciFactory.getController().createHelpButton("ConfirmationReceiptNumber")};
        String message=properties.getProperty("file.submit.byHttp.complete.text.draft","Submission received by APRA.\nYour receipt number is {receiptNumber}.");
        // The {receiptNumber} placeholder in the configured or default message is replaced with
        // the returned number.
        message=StringUtils.replace(message,"{receiptNumber}", receiptNumber);

        baseMessageDialog(message, window, options);
    }//end showReceiptNumberDialog(String receiptNumber)       

    protected void showRetryDialog(long requestKey,String errorMessage) throws Exception
    {
        setDescription(requestKey,errorMessage);
        ValidatePackageRetryDialog vrd=new ValidatePackageRetryDialog(window,this,errorMessage);
        int width=Integer.parseInt(properties.getProperty("validation.retry.width","400"));
        int height=Integer.parseInt(properties.getProperty("validation.retry.height","150"));
        // When the thread is no longer RUNNING the dialog is not shown and only the description is
        // updated.
        if (getThreadProgress()==ThreadState.RUNNING)
        {
            vrd.showDialog(width, height);
            if (vrd.wasOKSelected())
            {
                                        //do the submit again
                                        retryDialog();                                    
                                        // The repeated attempt restarts the progress from 10 and
                                        // adds the step size from there.
                                        saveDraftProgress=10;

                                        //give the server a moment to recover and try again
                                        try{Thread.sleep(1000);}catch(InterruptedException interruptedEx){}

                                        // Each retry is a nested call; when it returns, the
                                        // calling doSaveDraft continues with its remaining steps.
                                        doSaveDraft(requestKey);                                    
            }
            else
            {
                                        setFailed();
            }
        }//end if still okay to proceed
    }//end showRetryDialog()
    
}//end SaveDraftMonitoredAction.java
