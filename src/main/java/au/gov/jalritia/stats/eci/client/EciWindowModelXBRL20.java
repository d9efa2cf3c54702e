package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.business.dv.processor.DvProcessor;
import au.gov.jalritia.stats.business.dv.processor.dom.DvDomProcessor;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.CryptMd5;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.xbrl.ParsingEntityResolver;
import au.gov.jalritia.stats.eci.client.xbrl.ParsingErrorHandler;
import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.forms.ValidationEditor;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.service.transport.SenderHandler;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.handler.AbstractSenderHandler;
import au.gov.jalritia.stats.util.CryptUtilWrapper;
import au.gov.jalritia.stats.util.DomUtil;
import au.gov.jalritia.stats.util.FormNameCodeVersion;
import au.gov.jalritia.stats.util.MetadataHelper;
import au.gov.jalritia.stats.util.ReturnPackageUtil;
import au.gov.jalritia.stats.util.XsltTransformationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Keeps no model of its own: each method reaches the shared EciWindowModel through EciFactory, so
 * an instance always works on whatever return that model currently has open.
 */
class EciWindowModelXBRL20 {

    private static final Logger log = Logger.getLogger(EciWindowModelXBRL20.class);
    
    /**
     * Set from the apraext form elements in xbrlSchema2ImportFile and read afterwards by the
     * completeness check in batchImportFile, so it holds the form nodes of the most recently
     * parsed file that reached that point.
     */
    private NodeList myFormNodes = null; //to support imported xbrl - for the list of forms in the namespace.
    /**
     * Written by the receiver callback during transmission and read right after sendReceive
     * returns, to fill the submission log entry; it takes RECEIPT_NUMBER when present, otherwise
     * MESSAGE.
     */
    private String batchImportReceiptNumber = null;
    /**
     * MD5 of the return data as it was streamed to the server, set inside the sender callback;
     * used for the logged checksum and passed to the trustee certificate dialog.
     */
    private byte[] myBatchImportDigest = null;

    /**
     * Reads the period back from the shared model, where xbrlSchema2ImportFile stores the
     * instance's period, so a call made before that store sees whatever period the model held
     * before.
     */
    private String getXBRLPeriod()
    {
        return EciFactory.getModel().getXBRLPeriod();
    }
    
    protected NodeList getMyFormNodes() {
        return myFormNodes;
    }

    private void setMyFormNodes(NodeList myFormNodes) {
        this.myFormNodes = myFormNodes;
    }

    private void setBatchImportDigest(byte[] digest){
       myBatchImportDigest = digest; 
    }
    private byte[] getBatchImportDigest(){
       return myBatchImportDigest; 
    }    
    
    /**
     * Imports and submits each file in order, adds one batchImport entry holding a batchFile child
     * per file to the log document, and returns true only when every file succeeded. A content
     * problem in one file marks that file and moves on, but any other exception marks a fatalError
     * and stops the loop, so the files after it get no entry. The log is written back to disk once
     * the loop ends; an exception thrown while reading or writing the log itself is not caught
     * here.
     */
    public boolean batchImport(ProgressDialog progress, File[] fileList,
                               String keystorePassword, String keyAlias, String keyPassword,
                               boolean showDialog, boolean keepOutput, boolean dontSubmit)
                        throws Exception {

        boolean hadErrors = false;
        final StatsProperties props = StatsProperties.getInstance();

        KeyAndCertificates keyAndCerts = null;

        // An unset sender email becomes the empty string, so the equals check below and the EMAIL
        // part sent later never see null.
        String noCertEmail = props.getPropertyEx("submit.email.from");
        if (noCertEmail == null) {
            noCertEmail = "";
        }

        // Transport crypto options passed unchanged to sendReceive; for a user reported as non-DC
        // only the sender option changes, from 3 to 2, and the receiver option stays 4.
        int cryptoOptionSender = 3;
        int cryptoOptionReceiver = 4;
                
        if (PasswordStore.isNonDCUser()) {
            if (noCertEmail.equals("")) {
                // Only a notice: the import carries on, and an empty EMAIL value is still sent
                // with each file.
                progress.setDescription("Confirmation email will not be sent " + 
                                "because no email address is specified");
            }
            cryptoOptionSender = 2;
            cryptoOptionReceiver = 4;
        }
        
        //get log document
        File batchImportFile = new File(props.getProperty("xbrl.batch20.Import.logFile", "batch.xml"));
        
        Document logDoc = null;
        // Reuses the existing log file when there is one, so each run adds a new batchImport
        // element below the earlier runs; otherwise a fresh document with a batchImportLog root is
        // started.
        if (batchImportFile.exists()) {
            FileInputStream fis = new FileInputStream(batchImportFile);
            try {
                logDoc = DomUtil.getDocumentBuilder().parse(new InputSource(fis));
            } finally {
                // Closed in finally so the file handle is released even when the existing log
                // cannot be parsed.
                fis.close();
            }
        } else {
            logDoc = DomUtil.createDocument(null, "batchImportLog", null);
        }

        Element batchElement = logDoc.createElement("batchImport");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // totalFiles records the full list length even when a fatal error stops the loop early.
        batchElement.setAttribute("totalFiles", Integer.toString(fileList.length));
        batchElement.setAttribute("importDate", sdf.format(new java.util.Date()));
        logDoc.getDocumentElement().appendChild(batchElement);


        //import files
        for (int i = 0; i < fileList.length; i++) {
            // Splits 90 percent of the bar evenly across the files by integer division, after the
            // first 10 percent. With 7 files chunk is 12, so the file at index 3 starts at 10 + 36
            // = 46, and each step inside batchImportFile advances by chunk / 7 = 1. With more than
            // 90 files chunk is 0 and the bar stays at 10.
            int chunk = 90 / fileList.length;
            if (progress != null) {
                progress.setPercentComplete(10 + (i * chunk));
                progress.setDescription("Processing: " + fileList[i].getPath());
            }

            Element batchFileElement = logDoc.createElement("batchFile");
            batchFileElement.setAttribute("sequence", Integer.toString(i+1));
            batchFileElement.setAttribute("sourceFile", fileList[i].getPath());

            try {

                //load keys / certificates
                if (keyAndCerts == null) {
                    // Keys are loaded on the first file only and reused for the rest; a failure
                    // here is caught by the general handler below and so ends the whole batch.
                    if (progress != null) {
                        progress.setDescription("Load key store...");
                    }
                    
                    try {                        
                        keyAndCerts = CryptUtilWrapper.getInstance()
                                .getKeyAndCertificates(
                                    keystorePassword, keyAlias, keyPassword);
                    } catch (Exception e) {
                        // Two known keystore failure messages become one readable message, and
                        // anything else is rethrown unchanged. A null message is treated as empty
                        // so indexOf cannot fail.
                        String errMsg = e.getMessage() == null ? "" : e.getMessage();
                        if (errMsg.indexOf("Integrity verification failed! HMAC not valid") >= 0) {
                            throw new Exception("Invalid key or keystore password");
                        } else if (errMsg.indexOf("BadPaddingException: Invalid PKCS#5 padding length") >= 0) {
                            throw new Exception("Invalid key or keystore password");                            
                        } else {
                            throw e;
                        }
                    }
                }

                //import it
                if (batchImportFile(progress, (chunk / 7), fileList[i], cryptoOptionSender,
                        cryptoOptionReceiver, keyAndCerts,
                        logDoc, batchFileElement, showDialog, keepOutput, dontSubmit, noCertEmail)) {
                    // A false result means form validation blocked submission; the details were
                    // already added to this entry by validateForms.
                    batchFileElement.setAttribute("status", "success");
                } else {
                    batchFileElement.setAttribute("status", "validationError");
                    hadErrors = true;
                }

            } catch (NotifyableImportException nfe) {
                // Raised for problems in the file's content, including a missing form in the
                // return; the file is marked and processing continues with the next file.
                String msg = nfe.getMessage();
                String fileName = nfe.getFileName();

                batchFileElement.setAttribute("status", "validationError");
                Element errorElement = logDoc.createElement("error");
                errorElement.setAttribute("type", "validationError");
                DomUtil.setTextChild(errorElement, msg);
                batchFileElement.appendChild(errorElement);

                if (progress != null) {
                    progress.setDescription(fileName + ": " + msg);
                }
                hadErrors = true;

            } catch (Exception e) {
                // Any other failure, such as a transport or keystore error, is recorded and then
                // ends the whole batch through the break below.
                String msg = e.getMessage();

                batchFileElement.setAttribute("status", "fatalError");
                Element errorElement = logDoc.createElement("error");
                errorElement.setAttribute("type", "fatalError");
                DomUtil.setTextChild(errorElement, msg);
                batchFileElement.appendChild(errorElement);

                if (progress != null) {
                    progress.setDescription(msg);
                }
                hadErrors = true;
                break;

            } finally {
                // Runs for every file reached, so each one gets exactly one batchFile element even
                // on a fatal error, and the model's forms are closed before the next file is
                // imported.
                batchElement.appendChild(batchFileElement);
                EciFactory.getModel().closeForms();
            }
        }
        // Writes the whole log, earlier runs included, back over the same file.
        DomUtil.createFile(logDoc, batchImportFile);
   
       return ! hadErrors;
    }
    
    //imports the passed xbrl file and submits it
    boolean batchImportFile(ProgressDialog progress, int progressIncrement, File xbrlInputFile,
                int cryptoOptionSender, int cryptoOptionReceiver,
                KeyAndCertificates keyAndCerts,
                Document logDoc, Element batchFileElement, 
                boolean showDialog, boolean keepOutput, boolean dontSubmit, String noCertEmail)
                        throws Exception {
        
        // Created before the try so the catch below can tie any failure to the same ID that is
        // sent as transaction metadata.
        String transactionID = UUID.randomUUID().toString();
        try {        

            final StatsProperties props = StatsProperties.getInstance();
            final EciWindowModel model = EciFactory.getModel();
            // Besides the merged document, this call stores the file's form nodes and sets the
            // model's return, ABN and period, which the completeness check and later steps read.
            Document docIn = xbrlSchema2ImportFile(progress, progressIncrement, xbrlInputFile, logDoc,
                    batchFileElement, keepOutput);

            //import the resulting document
            model.importDoc(docIn, null, "xbrl2.0");

            //apply any data validation
            Document importedDoc = model.createDocument();

            DvProcessor dvProcessor;
            // Runs the data validation rules over a DOM export of the freshly imported forms; the
            // model is then reloaded from the returned document so the form validation below works
            // on the result of the rules.
            dvProcessor = new DvDomProcessor(importedDoc);

            importedDoc = dvProcessor.evaluateRules();
            //import the resulting document
            model.reload(importedDoc);

            //validate
            boolean hasErrorsOrWarnings = false;
            progress.setDescription("Validating...");
            progress.setPercentComplete(progress.getPercentComplete() + progressIncrement);
            
            //check that all forms for the given return are included in import file.
            final ReturnPackageUtil rpu = 
               new ReturnPackageUtil(model.getReturnId(), model.getReturnName(), 
                    model.getReturnVersion(), getXBRLPeriod()); 
            // ReturnPackageUtil compares the form nodes of this file with the return given by the
            // model's id, name, version and period; a missing form is reported as a content
            // problem, so the batch goes on to the next file.
            if ( ! rpu.returnHasAllForms(getMyFormNodes())){
               throw new NotifyableImportException(xbrlInputFile.getName(),
                            "Error importing batch xbrl file <" + xbrlInputFile.getName() + ">. " +
                            "Please ensure all required forms for the related returns " +
                            "have been included in the import file." );
            }            

            // Passing false means the result depends only on what validateForms finds.
            hasErrorsOrWarnings = validateForms(logDoc, batchFileElement, showDialog, props, hasErrorsOrWarnings);

            if (hasErrorsOrWarnings) {
                // Forms are closed here as well as in batchImport's finally block; the caller then
                // logs this file as validationError.
                model.closeForms();
                return false;
            } else {

                //submit the return
                SenderHandler senderHandler = new AbstractSenderHandler() {

                    @Override
                    public void doSend(Sender sender)
                            throws Exception {
                        //put meta data for a new transaction
                       if (rpu.isReturnInPackage()){
                          //for submitting all forms for a return
                          sender.putMetaData("operation", ServerParamOperation.OPERATION_SAVE_DRAFT.toString());    
                       }else{
                          //for submitting individual forms for a return
                          sender.putMetaData("operation", ServerParamOperation.OPERATION_SUBMIT.toString());
                       }
                        MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);
                        MetadataHelper.addTransactionMetadata(sender, transactionID);

                        // The primary entity's ABN goes as metadata while the child ABN, selected
                        // earlier from the file's ABN, is sent as a data part.
                        String primaryABN = EntityDetails.getInstance().getPrimaryABN();
                        String childABN = EntityDetails.getInstance().getChildABN();
                        String srcFlag = EntityDetails.getInstance().getSourceFlag();
                        sender.putMetaData("SRC_FLAG", srcFlag);
                        sender.putMetaData("ABN", primaryABN);
                        sender.putMetaData("XBRL", "TRUE");
                        sender.sendData("ABN", childABN);

                        sender.sendData("EMAIL", noCertEmail);

                        // The return is streamed through an MD5 digest stream so the checksum
                        // covers exactly the bytes sent, encoded with OutputStreamWriter's default
                        // charset. Closing the writer flushes everything through the digest before
                        // it is read.
                        OutputStream out = sender.sendData("DATA");

                        DigestOutputStream dout = new DigestOutputStream(out,
                                MessageDigest.getInstance("MD5"));
                        Writer writer = new OutputStreamWriter(dout);
                        EciFactory.getModel().write(writer);
                        writer.close();
                        
                        // Stored in a field because the anonymous handler cannot return a value;
                        // batchImportFile and the certificate dialog read it after sendReceive
                        // finishes.
                        setBatchImportDigest(dout.getMessageDigest().digest());

                        sender.close();
                    }
                };
                
                ReceiverHandler receiverHandler = new ReceiverHandler() {

                    @Override
                    public void doReceive(Receiver receiver)
                            throws Exception {
                        
                        // A submission answers with RECEIPT_NUMBER, and for a draft save the
                        // MESSAGE entry is used instead, so the stored value is null only if both
                        // are missing.
                        String receiptNumberSubmit = (String) receiver.getMetaData().get("RECEIPT_NUMBER");
                        String receiptNumberDraft = (String) receiver.getMetaData().get("MESSAGE");
                        
                        batchImportReceiptNumber = 
                                receiptNumberSubmit != null ? receiptNumberSubmit : receiptNumberDraft;
                        
                        // The receiver is closed with the trusted anchors only after the metadata
                        // has been read.
                        receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
                    }
                };
                
                // With dontSubmit the file is still fully imported and validated, but only a
                // notSubmitted submission entry is logged, with no checksum and no certificate
                // dialog.
                if (!dontSubmit) {

                    progress.setDescription("Transmitting to APRA");

                    //try to send
                    try {
                        
                        URL url = null;
                        // Same package test as in the sender callback, so the URL's operation
                        // parameter and the operation metadata always agree.
                        if (rpu.isReturnInPackage()){
                            //for submitting all forms for a return
                            url = new URL(props.getPropertyEx("d2a.servletUrl") +
                                ServerParamOperation.OPERATION_SAVE_DRAFT.getOperationParam());
                        }else{            
                            //for submitting individual forms for a return
                            url = new URL(props.getPropertyEx("d2a.servletUrl") +
                                ServerParamOperation.OPERATION_SUBMIT.getOperationParam());
                        }

                        // Passes the key, the certificates and the crypto options chosen in
                        // batchImport, plus the AusKey setting; the receipt number and digest
                        // fields are filled by the two callbacks during this call.
                        TransportFactory.getInstance().sendReceive(url, senderHandler,
                                receiverHandler,
                                OptionsModel.getInstance(),
                                cryptoOptionSender, cryptoOptionReceiver, 
                                keyAndCerts.key,
                                keyAndCerts.signingCerts, keyAndCerts.recipientsCert,
                                keyAndCerts.verifiedSigners, 
                                // pass in AusKey enabled setting
                                OptionsModel.getInstance().isAuskeyEnabled()
                                ); //submit modified doc
                        
                    } catch (Exception e) {
                        // Known HTTP failure messages are shortened to a plain message and other
                        // errors are rethrown as they are; either way the exception leaves this
                        // method and batchImport records a fatalError.
                        String errMsg = e.getMessage() == null ? "" : e.getMessage();
                        if (errMsg.indexOf("Communication via HTTP POST failed") >= 0) {
                            throw new Exception("Couldn't transmit via HTTP POST");
                        } else if (errMsg.indexOf("Communication via HTTP PUT failed") >= 0) {
                            throw new Exception("Couldn't transmit via HTTP PUT");
                        } else {
                            throw e;
                        }
                    }

                    // Built only after sendReceive returns normally, so the receipt number and
                    // checksum both come from this transmission.
                    Element submitElement = logDoc.createElement("submission");
                    submitElement.setAttribute("receiptNo", batchImportReceiptNumber);
                    submitElement.setAttribute("checksum", CryptMd5.md5ToString(getBatchImportDigest()));
                    batchFileElement.appendChild(submitElement);

                    // The certificate dialog appears only after a successful transmission, never
                    // for files that were not submitted.
                    generateTrusteeCertificate(batchFileElement, showDialog, props);

                } else {

                    Element submitElement = logDoc.createElement("submission");
                    submitElement.setAttribute("receiptNo", "notSubmitted");
                    batchFileElement.appendChild(submitElement);

                }

            }
            return true;
        } catch (Exception e) {
            // Rethrown unchanged, so batchImport still chooses between validationError and
            // fatalError by the exception's type.
            log.error("Error with transaction ID " + transactionID, e);
            throw e;
        }
    }

    /**
     * Shows the trustee certificate dialog after a transmission when dialogs are on and the model
     * requires it. The title joins the returnName attribute that logBatchDetails put on the log
     * element with the period end reformatted from yyyy-MM-dd to dd-MMM-yyyy. If the period cannot
     * be parsed the title stays plain, a null date is passed and the error is only logged.
     * Cancelling the dialog is swallowed and does not change the batch result.
     */
    private void generateTrusteeCertificate(Element batchFileElement, boolean showDialog, final StatsProperties props) throws Exception, ParseException, StatsException, MalformedURLException, RemoteException, NotBoundException, FormException {

        final EciWindowModel model = EciFactory.getModel();
        
        if (showDialog && model.isTrusteeCertificateRequired()) {
            TrusteeCertificateDialog tc = new TrusteeCertificateDialog(EciFactory.getWindow());

            String returnName = batchFileElement.getAttribute("returnName");
            // Entity name and ABN for the dialog come from the first open form, so at least one
            // form must be open when this runs.
            Form firstForm = model.getFormsIterator().next();
            
            String period = getXBRLPeriod();
            
            Date periodEndDate = null;
            try {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                periodEndDate = sdf2.parse(period);
                sdf2 = new SimpleDateFormat("dd-MMM-yyyy");
                returnName = returnName + " for period ending " + sdf2.format(periodEndDate);
            } catch (Exception iae) {
                LogMgr.logError("Error formatting date: " + period, iae);
            }


            String sectorName = FormList.getInstance().getMostSpecificSectorName();
            tc.init(returnName, periodEndDate, 
                        EntityDetails.getInstance().getPrimaryEntityName(), 
                        firstForm.getEntityName(), firstForm.getABN(), 
                        getBatchImportDigest(), sectorName);
            try {
                // Sizes default to 300 by 400; a non-numeric property value makes parseInt throw
                // NumberFormatException.
                tc.showDialog(Integer.parseInt(props.getProperty("trusteeCertificate.width", "300")),
                        Integer.parseInt(props.getProperty("trusteeCertificate.height", "400")));

            } catch (CancelledException ce) {
               //do nothing
            }
        }
    }

    /**
     * Adds one validation element per editor of every open form to the file's log entry, typed
     * mandatory for errors and confirmation otherwise, and gathers the same editors in a
     * ValidationDialog. If anything was found, with dialogs on the result is true only when the
     * user cancels or the dialog does not allow submission; without dialogs any error or warning
     * blocks the file. The incoming flag is returned unchanged when nothing was found.
     */
    private boolean validateForms(Document logDoc, Element batchFileElement, boolean showDialog, StatsProperties props, boolean hasErrorsOrWarnings) throws Exception, FormException {

        // Built even when showDialog is false, because its hasNoErrorsOrWarnings check decides the
        // result in both cases.
        ValidationDialog vd = new ValidationDialog(EciFactory.getWindow(), true, null,
                EciFactory.getWindow().getScrollUnitIncrement());
        
        final EciWindowModel model = EciFactory.getModel();
        final Iterator<Form> i = model.getFormsIterator();
        while (i.hasNext()) {
            Form form = i.next();
            List validationEditors = form.getValidationEditors();

            // log imported form validation errors and warnings
            // for the import log file
            Iterator j = validationEditors.iterator();
            while (j.hasNext()) {
                ValidationEditor ve = (ValidationEditor) j.next();
                Element validationElement = logDoc.createElement("validation");
                validationElement.setAttribute("form", form.getCode());
                // Each entry records the form code and consolidation ID, so editors from different
                // forms can be told apart in the log.
                validationElement.setAttribute("reportingConsolidationID", form.getReportingConsolidationID());
                if (ve.getIsError()){
                    validationElement.setAttribute("type", "mandatory");
                } else {
                    validationElement.setAttribute("type", "confirmation");
                }
                DomUtil.setTextChild(validationElement, ve.getMessage());
                batchFileElement.appendChild(validationElement);
            }

            vd.add(form, validationEditors);
        }
        if (!vd.hasNoErrorsOrWarnings()) {
            if (showDialog) {
                int width = Integer.parseInt(props.getProperty("validation.width", "400"));
                int height = Integer.parseInt(props.getProperty("validation.height", "600"));

                boolean cancelled = false;
                try {
                    vd.showDialog(width, height);
                } catch (CancelledException ce) {
                    cancelled = true;
                }
                // Warnings can still be accepted in the dialog; only a cancel or a refusal from
                // isSubmitAllowed marks the file as blocked.
                if (cancelled || !vd.isSubmitAllowed()) {
                    hasErrorsOrWarnings=true;
                }
                    
            } else {
                hasErrorsOrWarnings=true;
            }
        }
        return hasErrorsOrWarnings;
    }

    //import arbitrary xbrl file
    protected void xbrlImportFile(File file, FieldConflictHandler importConflictHandler) throws Exception {
        // Reads the whole file into a DOM with the shared DomUtil builder; the stream is closed in
        // finally whether or not parsing succeeds.
        InputStream in = new FileInputStream(file);
        Document doc;
        try {
            doc = DomUtil.getDocumentBuilder().parse(new InputSource(in));
        } finally {
            in.close();
        }
        // Only the form currently displayed in the window receives the data, not every open form.
        EciFactory.getWindow().getCurrentlyDisplayedForm()
                .xbrlImport(doc.getDocumentElement(), importConflictHandler);
    }

    //import party data from form
    //imports to all forms
    public void xbrlPartyImport(Document doc, FieldConflictHandler importConflictHandler) throws Exception {
        // Only the first group element below the root is used, and it is imported into each open
        // form in turn with the same conflict handler; a document with no group element is
        // rejected before any form is changed.
        Element root = doc.getDocumentElement();

        Element element = DomUtil.getFirstDecendentWithTag(root, "group");
        if (element != null) {

            final EciWindowModel model = EciFactory.getModel();
            Iterator<Form> forms = model.getFormsIterator();
            while (forms.hasNext()) {
                Form form = forms.next();
                form.xbrlImport(element, importConflictHandler);
            }
        } else {
            throw new StatsException("Group element not found in party data");
        }

    }

    //import all data from xbrl instance
    //by transforming it into a blank copy of the matching return
    public Document xbrlSchema2ImportFile(ProgressDialog progress, int progressInc, File xbrlInputFile,
         Document logDoc, Element batchFileLogElement, boolean keepOutput) throws Exception {

        // Filled from the instance below and then used to check it against the entity, return and
        // form lists before any transformation is run.
        String abn = null;
        String returnCode = null;
        String returnVersion = null;
        String formCode = null;
        String formVersion = null;
        String formType = null;
        String consolidationId = null;
        String consolidationName = null;
        String period = null;
        String measure = null;
        String returnName = null;
        String formName = null;
        FormChooserTreeNode periodNode = null;
        Document doc = null;

        StatsProperties props = StatsProperties.getInstance();
        // Working folder for the blank, intermediate and output files, built from two required
        // properties joined with a slash.
        final String workingDirName = props.getPropertyEx("application.home") + "/" +
                                props.getPropertyEx("xbrl.batch20.Import.workingFolder");
        
        String fileName = xbrlInputFile.getName();

        InputStream in = new FileInputStream(xbrlInputFile);
        InputSource is = new InputSource(in);
        // Namespace for the return, form and reportingConsolidation lookups below; the group, ABN
        // and period lookups use plain tag names instead.
        String apraextNamespace = props.getPropertyEx("xbrl.xbrl20.Import.apraext.namespace");
        props.getPropertyEx("xbrl.xbrl20.Import.apra.namespace");

        // Structure validation stays on unless this property is the word false in any letter case;
        // any other value keeps it on.
        String property = props.getProperty("xbrl.xbrl20.Import.validation.enabled", "true");

        //parse document - validate if required.
        try {
            // parseDocument closes the stream itself after a successful parse; this finally covers
            // the case where parsing throws first.
            doc = parseDocument(progress, logDoc, batchFileLogElement, fileName, in, is, property);
        } finally {
            in.close();
        }

        progress.setPercentComplete(progress.getPercentComplete() + progressInc);

        Element root = doc.getDocumentElement();

        //get the group data for form
        NodeList groupList = doc.getElementsByTagName("group");
        // Only checks that a group element exists; the group's contents are left to the
        // stylesheets.
        if (groupList == null || groupList.getLength() <= 0) {
            throw new NotifyableImportException(fileName, "XBRL file doesn't contain a group element");
        } else {

            try {
            //strip elements and seek first of each required field
                abn = extractABN(abn, fileName, doc);
                NodeList consolidationNodes = doc.getElementsByTagNameNS(apraextNamespace, "reportingConsolidation");
                if (consolidationNodes.getLength() == 0) {
                    throw new NotifyableImportException(fileName, "No reportingConsolidation elements in document");
                } else {
                    // Only the first reportingConsolidation is used for the form lookup later on;
                    // any further ones are not compared.
                    Element consolidationElement = (Element) consolidationNodes.item(0);
                    consolidationId = consolidationElement.getAttribute("code");
                    consolidationName = DomUtil.getText(consolidationElement);

                }
                period = extractPeriod(period, fileName, doc);
                NodeList returnNodes = doc.getElementsByTagNameNS(apraextNamespace, "return");
                if (returnNodes.getLength() == 0) {
                    throw new NotifyableImportException(fileName, "No return element in document");
                } else {
                    Element returnElement = (Element) returnNodes.item(0);
                    returnCode = returnElement.getAttribute("code");
                    returnVersion = returnElement.getAttribute("version");
                    returnName = DomUtil.getText(returnElement);

                    // Every return element must share the first one's code. The loop starts at
                    // index 0, so the first is compared with itself, and versions are not
                    // compared.
                    for (int ptr = 0; ptr < returnNodes.getLength(); ptr++) {
                        Element newElement = (Element) returnNodes.item(ptr);
                        String newCode = newElement.getAttribute("code");
                        if (!newCode.equals(returnCode)) {
                            throw new NotifyableImportException(fileName, "Document can only contain a single return");
                        }
                    }
                }

                NodeList formNodes = doc.getElementsByTagNameNS(apraextNamespace, "form");
                if (formNodes.getLength() == 0) {
                    throw new NotifyableImportException(fileName, "No form element in document");
                } else {
                    // The first form element picks the form that is looked up in the user's list,
                    // while all form nodes are kept for the completeness check in batchImportFile.
                    Element formElement = (Element) formNodes.item(0);
                    formCode = formElement.getAttribute("code");
                    formVersion = formElement.getAttribute("version");
                    formType = formElement.getAttribute("type");
                    formName = DomUtil.getText(formElement);
                    setMyFormNodes(formNodes); //to support submission of batch import xbrl return package
                }
            } catch (Exception e) {
                // Any failure in this block, including the more specific exceptions above, is
                // rewrapped with the same message, so it is reported as a content problem for this
                // file.
                throw new NotifyableImportException(fileName, e.getMessage());
            }


            // DOM getAttribute returns an empty string for a missing attribute, so the empty
            // checks are what catch an absent code or version.
            if (returnCode == null || returnVersion == null
                    || returnCode.equals("") || returnVersion.equals("")) {
                throw new NotifyableImportException(fileName, "Imported file does not contain a return code or return version attribute");
            }


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date periodDate = null;

            try {
                // SimpleDateFormat is lenient by default and parses from the start of the text, so
                // characters after a yyyy-MM-dd prefix are accepted; a period that cannot be
                // parsed at all ends in the error below.
                periodDate = sdf.parse(period);
            } catch (ParseException pe) {
                periodDate = null;
            }

            if (periodDate == null) {
                throw new NotifyableImportException(fileName, "Imported file's period cannot be parsed as a valid date");
            }

            // find the child entity ABN in our list of ABNs
            EntityDetails ed = EntityDetails.getInstance();
            // Selecting the child entity by ABN updates the shared EntityDetails; an empty child
            // ABN afterwards means the file's ABN is not one this user may report for.
            ed.selectChildEntity(abn);
            
            if (ed.getChildABN().equals("")) {
                throw new NotifyableImportException(fileName,
                        "ABN of import file does not correspond to an ABN of "
                        + "an entity you can submit returns for.");
            }
            
            //set up model
            FormList.getInstance().refreshFormList();
            final EciWindowModel model = EciFactory.getModel();
            // These model values are read back later: the period by getXBRLPeriod in
            // logBatchDetails and in the messages below, and the return id, name and version by
            // the completeness check in batchImportFile.
            model.setABN(ed.getChildABN());
            model.setEntityName(ed.getChildEntityName());
            model.setXBRLPeriod(period);
            model.setReturnId(returnCode);
            model.setReturnName(returnName);
            model.setReturnVersion(returnVersion);
            
            // Must run after setXBRLPeriod, because it logs the period read back from the model.
            logBatchDetails(batchFileLogElement, returnCode, returnVersion, returnName, ed);

            // see if the return code, version and period is in our list of returns
            periodNode = FormList.getInstance().findPeriod(returnName, returnVersion,
                    model.getXBRLPeriod());

            // The lookup uses the return's name, version and period, not its code; a miss means
            // the return is not in the user's list for that period.
            if (periodNode == null) {
                throw new NotifyableImportException(fileName,
                        "Cannot open import " + returnName + " (code " + returnCode + ")" +
                        " v" + returnVersion +
                        " for the period ending " + getXBRLPeriod() + "\n" +
                        "because there is a mismatch between this data and your list of valid returns.");
            }
                                
            //check that this form is available in the list of forms on the user's menu for that return.
            FormList.getInstance();
            // Matches the form code, version and consolidation ID inside the period found above.
            FormChooserTreeNode formNode = FormList.findForm(periodNode, formCode, formVersion, consolidationId);
            if (formNode == null) {
                throw new NotifyableImportException(fileName,
                        "The form was not found in your list of valid forms for code " +
                            formCode + "v" + formVersion + " " +
                        "for reporting consolidation " + consolidationName + " (ID = " +
                            consolidationId + ")" +
                        "in return " + returnName + " v" + returnVersion + " for the period ending " +
                            getXBRLPeriod() + ".");
            }
            
            //release the parsed input document
            groupList = null;
            root = null;
            doc = null;

            //create the blank document for use by xslt
            Document blankDoc = createBlankCopyOfReturn(progress, progressInc, periodNode);

            
            //use an output folder for transformation output files
            File workingDir = new File(workingDirName);
            // Creates the working folder on first use; an existing folder is left as it is.
            workingDir.mkdirs();
            
            //create temp file to store the blank
            File blankFile = File.createTempFile("blank", ".xml", workingDir);
            String blankFileName = blankFile.getName();
            // createTempFile builds the name from the prefix, a generated number and the suffix,
            // so cutting from after the five-character prefix up to the first dot yields the
            // number. For blank12345.xml that is 12345, which then names temp12345.xml and
            // output12345.xml so the three files of one import share it.
            String tempFileNumber = blankFileName.substring(5, blankFileName.indexOf("."));
            
            //save the temp file for use by the transformer.
            DomUtil.createFile(blankDoc, blankFile);
    
            
            // Stylesheet locations come from required properties; the step1.xsl and step2.xsl
            // names are passed alongside them to the transformation.
            String firstTransformFile = props.getPropertyEx("xbrl.batch20.Import.transform.step1");
            String secondTransformFile = props.getPropertyEx("xbrl.batch20.Import.transform.step2");
            
            String tempFileName = workingDirName + "/temp" + tempFileNumber + ".xml";
            String outputFileName = workingDirName + "/output" + tempFileNumber + ".xml";

            //do the transformation
            XsltTransformationUtil.doDoubleTransformation(progress, progressInc,
                    xbrlInputFile, "form",
                    blankFile,
                    firstTransformFile,
                    "step1.xsl",
                    secondTransformFile,
                    "step2.xsl",
                    new File(tempFileName),
                    new File(outputFileName)
                    );              
                
            //load in the document
            progress.setDescription("Loading the transformed document...");
            progress.setPercentComplete(progress.getPercentComplete() + progressInc);
            // The transformation's final output is read back from the same path built above.
            File outputFile = new File(outputFileName);
            in = new FileInputStream(outputFile);
            Document docIn;
            // Cleanup sits in this finally so it runs whether or not the output parses; if the
            // transformation itself throws, this block is never reached and the files stay on
            // disk.
            try {
                docIn = DomUtil.getDocumentBuilder().parse(new InputSource(in));
            } finally {
                in.close();

                //clean up unless told otherwise
                if (!keepOutput) {
                    // With keepOutput the blank, intermediate and output files are all kept in the
                    // working folder.
                    File file = blankFile;
                    if (file.exists()) {
                        file.delete();
                    }

                    file = new File(tempFileName);
                    if (file.exists()) {
                        file.delete();
                    }

                    file = new File(outputFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            // Handed back to batchImportFile, which imports it into the model as xbrl2.0 data.
            return docIn;
        }


    }

    /**
     * creates a blank copy of the given return form and returns a document as
     * the result
     *
     * @param progress - progress dialog to updated
     * @param progressInc - progress increment
     * @param periodNode - node for the period and return to import (used to
     * determine forms in return)
     * @return a document representing the blank return
     * @throws Exception
     */
    private Document createBlankCopyOfReturn(ProgressDialog progress, int progressInc, FormChooserTreeNode periodNode) throws Exception {

        // get a blank copy of the return for use by the xslt transform
        progress.setDescription("Exporting return document skeleton...");
        // Advances the bar by one step of the per-file increment, like the other stages of the
        // import.
        progress.setPercentComplete(progress.getPercentComplete() + progressInc);
        
        // The model calls below must keep their order: the forms and their dynamic rules are set
        // up before the open tree is built, setOpenNode must come before openReturn because
        // openReturn is given getOpenNode, and createDocument exports the forms that were just
        // opened.
        final EciWindowModel model = EciFactory.getModel();
        
        //get the return node associated with the selected period
        FormChooserTreeNode selectedReturn = model.getSelectedReturn(periodNode);
        
        //get the list of forms
        List<FormNameCodeVersion> forms = model.getFormsForReturn(selectedReturn);
        
        //if dynamic rule forms, migrate those to the model
        model.populateDynamicRulesForReturn(forms);
        
        //create the tree nodes for the forms 
        model.setOpenNode(model.createTreeForOpenedReturn(selectedReturn));
        
        //open forms
        model.openReturn(periodNode, model.getOpenNode());

        //create a document from the forms.
        Document blankDoc = model.createDocument();

        //now find all group nodes
        NodeList groups = blankDoc.getDocumentElement().getElementsByTagName("group");
        // Every group in the skeleton gets a scaleFactor of 0 before it is saved for the
        // transformation, whatever the opened forms set.
        for (int i = 0; i < groups.getLength(); i++) {
            Element group = (Element) groups.item(i);
            group.setAttribute("scaleFactor", "0");
        }

        return blankDoc;
    }

    /**
     * Records the entity and return for this file on its log entry, so a file that fails later
     * still shows which return it was for. A null element skips only these attributes; the debug
     * line and the sector lookup still run. generateTrusteeCertificate later reads the returnName
     * attribute set here for its dialog title.
     */
    private void logBatchDetails(Element batchFileLogElement, String returnCode, 
            String returnVersion, String returnName, EntityDetails ed) throws StatsException, MalformedURLException, RemoteException, NotBoundException {
        
        LogMgr.logDebug("EciWindowModel.xbrlSchema2ImportFile(): " + 
                    "setReturnId=" + EciFactory.getModel().getReturnId());

        // Looked up on every call, even when there is no log element to write it to.
        String sectorName = FormList.getInstance().getMostSpecificSectorName();

        // set values in import log for debugging
        if (batchFileLogElement != null) {
            batchFileLogElement.setAttribute("primaryABN", ed.getPrimaryABN());
            batchFileLogElement.setAttribute("primaryEntity", ed.getPrimaryEntityName());
            batchFileLogElement.setAttribute("childABN", ed.getChildABN());
            batchFileLogElement.setAttribute("childEntity", ed.getChildEntityName());
            batchFileLogElement.setAttribute("returnCode", returnCode);
            batchFileLogElement.setAttribute("returnName", returnName);
            batchFileLogElement.setAttribute("returnVersion", returnVersion);
            batchFileLogElement.setAttribute("period", getXBRLPeriod());
            batchFileLogElement.setAttribute("sectorName", sectorName);
        }
        
    }

    /**
     * Parses with Xerces, switching DTD and schema validation on or off together according to the
     * property, and registers a ParsingErrorHandler tied to the file's log entry whose error count
     * decides the result. Any counted error rejects the file: with a log document the message
     * points to the log, otherwise the handler's error details are put in the message. The in
     * argument is the stream behind is and is closed here after parsing.
     */
    private Document parseDocument(
                ProgressDialog progress, 
                Document logDoc, 
                Element batchFileLogElement,
                String fileName, 
                InputStream in, 
                InputSource is, 
                String property) throws SAXNotRecognizedException, SAXNotSupportedException, StatsException, SAXException, IOException, NotifyableImportException {
        
        boolean validationEnabled = true;
        if (property.equalsIgnoreCase("false")) {
            validationEnabled = false;
        }
        
        progress.setDescription("Validating document structure...");
        DOMParser parser = new DOMParser();
        parser.setFeature("http://xml.org/sax/features/validation", validationEnabled);
        parser.setFeature("http://apache.org/xml/features/validation/schema", validationEnabled);

        //collect parsing errors and resolve entities for the xbrl files
        ParsingErrorHandler peh = new ParsingErrorHandler(logDoc, batchFileLogElement);
        parser.setErrorHandler(peh);
        // Entities referenced by the XBRL files are resolved through ParsingEntityResolver instead
        // of the parser's default lookup.
        parser.setEntityResolver(new ParsingEntityResolver());
        parser.parse(is);
        Document doc = parser.getDocument();
        in.close();

        //if doc is not valid - refer to the log doc if there is one,
        //otherwise include the error details in the exception.
        int errCount = peh.getErrorCount();
        if (errCount > 0) {
            if (logDoc != null) {
                throw new NotifyableImportException(fileName, "XBRL document was not valid - refer to import log for details");
            } else {
                throw new NotifyableImportException(fileName, "XBRL document was not valid:\n\n" + peh.getErrorDetails());
            }
        }
        return doc;
    }

    /**
     * Returns the text of the first element named instant and rejects the file if any instant has
     * different text, so all contexts must share one period. The period argument is only
     * overwritten. One instant with a different value fails the whole file.
     */
    private String extractPeriod(String period, String fileName, Document doc) throws NotifyableImportException {
        NodeList instantNodes = doc.getElementsByTagName("instant");
        if (instantNodes.getLength() == 0) {
            throw new NotifyableImportException(fileName, "No instant elements in document");
        } else {
            Element instantElement = (Element) instantNodes.item(0);
            period = DomUtil.getText(instantElement);

            for (int ptr = 0; ptr < instantNodes.getLength(); ptr++) {
                Element newElement = (Element) instantNodes.item(ptr);
                String newPeriod = DomUtil.getText(newElement);
                if (!newPeriod.equals(period)) {
                    throw new NotifyableImportException(fileName, "Document can only contain a single period");
                }
            }
        }
        return period;
    }

    /**
     * Takes the first identifier element's text as the ABN, rejects empty text, and requires every
     * identifier to match it exactly; the abn argument is only overwritten. The comparison is
     * exact, so the same number written with different spacing counts as a second ABN.
     */
    private String extractABN(String abn, String fileName, Document doc) throws NotifyableImportException {
        NodeList identifierNodes = doc.getElementsByTagName("identifier");
        if (identifierNodes.getLength() == 0) {
            throw new NotifyableImportException(fileName, "No identifier elements in document");
        } else {

            Element identifierElement = (Element) identifierNodes.item(0);
            abn = DomUtil.getText(identifierElement);

            if (abn == null || abn.equals("")) {
                throw new NotifyableImportException(fileName, "Imported file does not contain an ABN code");
            } else {
                for (int ptr = 0; ptr < identifierNodes.getLength(); ptr++) {
                    Element newElement = (Element) identifierNodes.item(ptr);
                    String newABN = DomUtil.getText(newElement);
                    if (!newABN.equals(abn)) {
                        throw new NotifyableImportException(fileName, "Document can only contain a single ABN");
                    }
                }
            }
        }
        return abn;
    }
}
