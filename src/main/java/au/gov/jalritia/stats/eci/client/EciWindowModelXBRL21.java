/*
 * Imports batches of XBRL 2.1 returns. For each input file a return document is built and loaded
 * into the shared window model, derived-value rules are run on it, and it is validated. It is then
 * either sent to the server or only written to an XML log. Batch.batchOpenSubmitReturnZips owns
 * the file loop and the log document, and batchImportReturn handles one return, throwing
 * NotifyableImportException for problems that affect only that file. Form state lives in the model
 * from EciFactory.getModel(), so each file's forms are closed before the next file is imported.
 * The send and receive callbacks store an MD5 digest and a receipt number in Batch fields, which
 * are read right after the transfer to fill the log and the trustee certificate.
 */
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
import au.gov.jalritia.stats.eci.client.action.xbrl.SBRExportAction;
import au.gov.jalritia.stats.eci.client.xbrl.Importers;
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
import au.gov.jalritia.stats.util.MetadataHelper;
import au.gov.jalritia.stats.util.ReturnPackageUtil;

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
import java.util.ArrayList;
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
 * XBRL 2.1 batch import, validation and submission.
 */
public class EciWindowModelXBRL21 {

    /**
     * Used when a single return fails, so the exception is recorded with that return's transaction
     * ID before it is rethrown.
     */
    private static final Logger log = Logger.getLogger(EciWindowModelXBRL21.class);

    /**
     * Imports, validates and submits batches of XBRL returns to APRA, keeping
     * the submission digest and receipt number.
     *
     */
    public static class Batch {

        /**
         * Form nodes passed to ReturnPackageUtil.returnHasAllForms; a return fails to import when
         * these do not cover the forms it requires.
         */
        public NodeList myFormNodes;
        /**
         * Written by the receiver callback during each transfer and read right after sendReceive
         * returns, so it holds the receipt of the most recent submission only; the value from an
         * earlier file stays until it is overwritten.
         */
        public String batchSubmitReceiptNumber;
        /**
         * MD5 of exactly the bytes written to the DATA stream by the last send; it is logged as
         * the checksum and shown on the trustee certificate.
         */
        public byte[] myBatchSubmitDigest;
        private static final Logger logger = Logger.getLogger(SBRExportAction.class);

        protected NodeList getMyFormNodes() {
            return myFormNodes;
        }

        private void setBatchSubmitDigest(byte[] digest) {
            myBatchSubmitDigest = digest;
        }

        private byte[] getBatchSubmitDigest() {
            return myBatchSubmitDigest;
        }

        /**
         * Import XBRL files in the given files zip list, validate, submit them
         * and log the result to a batch import log file.
         *
         */
        public boolean batchOpenSubmitReturnZips(ProgressDialog progress, File[] zipFileList, String keystorePassword,
                String keyAlias, String keyPassword, boolean showDialog, boolean keepOutput, boolean dontSubmit)
                throws Exception {

            // Processes the files in order, appending one batchFile element per file under a new
            // batchImport element and saving the whole log file once at the end. A file-level
            // problem marks only that file and the loop goes on, but any other exception marks the
            // file fatalError and stops the batch; the result is false if any file failed.
            boolean hadErrors = false;
            StatsProperties props = StatsProperties.getInstance();
            KeyAndCertificates keyAndCerts = null;
            // Sent as the EMAIL data item with every submission; an unset property becomes the
            // empty string so the equality check and the send never see null.
            String noCertEmail = props.getPropertyEx("submit.email.from");
            if (noCertEmail == null) {
                noCertEmail = "";
            }

            // The sender crypto option is 3 by default and 2 for non-DC users, and the receiver
            // option is 4 in both cases; both values are passed to TransportFactory.sendReceive
            // unchanged.
            int cryptoOptionSender = 3;
            int cryptoOptionReceiver = 4;
            if (PasswordStore.isNonDCUser()) {
                if (noCertEmail.equals("")) {
                    progress.setDescription("Confirmation email will not be sent because no email address is specified");
                }

                cryptoOptionSender = 2;
                cryptoOptionReceiver = 4;
            }

            // The log builds up across runs: an existing file is parsed and the new batchImport
            // element is appended to its root, otherwise a fresh document with root batchImportLog
            // is created.
            File batchImportFile = new File(props.getProperty("batch21Import.logFile", "sbr-batch-log.xml"));
            Document logDoc = null;
            if (batchImportFile.exists()) {
                FileInputStream fis = new FileInputStream(batchImportFile);
                try {
                    logDoc = DomUtil.getDocumentBuilder().parse(new InputSource(fis));
                } finally {
                    fis.close();
                }
            } else {
                logDoc = DomUtil.createDocument(null, "batchImportLog", null);
            }

            Element batchElement = logDoc.createElement("batchImport");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // totalFiles counts the files requested, not those processed; a fatal error can end
            // the loop early, leaving fewer batchFile children than this number.
            batchElement.setAttribute("totalFiles", Integer.toString(zipFileList.length));
            batchElement.setAttribute("importDate", sdf.format(new Date()));
            logDoc.getDocumentElement().appendChild(batchElement);

            int chunk;

            for (int i = 0; i < zipFileList.length; i++) {
                // Each file gets an equal share of the 90 percent left after the first 10. With
                // integer division, three files give a chunk of 30 and start at 10, 40 and 70,
                // while more than 90 files give 0 and the bar stays at 10. An empty list skips the
                // loop, so there is no division by zero.
                chunk = (90 / zipFileList.length);

                if (progress != null) {
                    progress.setPercentComplete(10 + (i * chunk));
                    progress.setDescription("Processing: " + zipFileList[i].getPath());
                }

                // logging details of each file
                Element batchFileElement = logDoc.createElement("batchFile");
                batchFileElement.setAttribute("sequence", Integer.toString(i + 1));
                batchFileElement.setAttribute("sourceFile", zipFileList[i].getPath());

                try {
                    // The keystore is opened only once, on the first file, and reused for every
                    // later file.
                    if (keyAndCerts == null) {
                        if (progress != null) {
                            progress.setDescription("Load key store...");
                        }

                        try {
                            keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword,
                                    keyAlias, keyPassword);
                        } catch (Exception e) {
                            // The two known failure messages from a wrong password are replaced by
                            // one readable message; because this happens inside the per-file try,
                            // it ends as a fatalError that stops the batch.
                            String errMsg = e.getMessage();
                            if (errMsg != null && errMsg.indexOf("Integrity verification failed! HMAC not valid") >= 0) {
                                throw new Exception("Invalid key or keystore password");
                            } else if (errMsg != null
                                    && errMsg.indexOf("BadPaddingException: Invalid PKCS#5 padding length") >= 0) {
                                throw new Exception("Invalid key or keystore password");
                            } else {
                                throw e;
                            }
                        }
                    }

                    ArrayList<File> fileList = null;

                    org.w3c.dom.Document theConstructedReturn = Importers.constructReturnDocumentFromFormFiles(fileList,
                            progress);
                    // The progress share for one file is split into seven steps, so a chunk of 30
                    // moves the bar by 4 at the validation step.
                    if (batchImportReturn(progress, chunk / 7, zipFileList[i], theConstructedReturn, cryptoOptionSender,
                            cryptoOptionReceiver, keyAndCerts, logDoc, batchFileElement, showDialog, keepOutput,
                            dontSubmit, noCertEmail)) {
                        batchFileElement.setAttribute("status", "success");
                    } else {
                        // False means validation errors or warnings blocked submission; the file
                        // is marked and the loop moves on.
                        batchFileElement.setAttribute("status", "validationError");
                        hadErrors = true;
                    }
                } catch (NotifyableImportException nfe) {
                    // File-specific problems, such as a missing required form, are logged as
                    // validationError with the message as text, and the batch continues with the
                    // next file.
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
                    // Any other failure ends the batch; the finally block still records this file
                    // and closes its forms.
                    break;
                } finally {
                    // Runs after success, validation failure and fatal error alike, so every
                    // processed file appears in the log and no forms stay open in the model for
                    // the next file.
                    batchElement.appendChild(batchFileElement);
                    EciFactory.getModel().closeForms();
                }
            }

            // Reached only after the loop, so the log file is not saved if an exception escapes
            // from outside the per-file try.
            DomUtil.createFile(logDoc, batchImportFile);
            return !hadErrors;
        }

        /**
         * Loads one constructed return into the shared model, evaluates derived values, checks
         * that the package has all its forms, and validates. It returns false when validation
         * blocks submission. Otherwise it sends the return, unless dontSubmit is set, records a
         * submission element and returns true. Every exception is logged with a random transaction
         * ID and rethrown for the caller to classify.
         */
        boolean batchImportReturn(ProgressDialog progress, int progressIncrement, File xbrlInputFileName,
                Document docIn, int cryptoOptionSender, int cryptoOptionReceiver, KeyAndCertificates keyAndCerts,
                Document logDoc, Element batchFileElement, boolean showDialog, boolean keepOutput, boolean dontSubmit,
                String noCertEmail) throws Exception {

            // A fresh ID per return, sent as transaction metadata and written to the error log, so
            // a failed return's log entry can be tied to what was sent.
            String transactionID = UUID.randomUUID().toString();

            try {
                // read config properties
                StatsProperties props = StatsProperties.getInstance();
                EciWindowModel model = EciFactory.getModel();
                // load the imported xml file

                model.importDoc(docIn, null, "xbrl2.1");
                // After import the model is rebuilt as a document, the derived-value rules are
                // evaluated on it, and the result is loaded back with reload, so validation sees
                // the computed values.
                Document importedDoc = model.createDocument();
                // calculate and evaluate dv
                DvProcessor dvProcessor = new DvDomProcessor(importedDoc);
                importedDoc = dvProcessor.evaluateRules();

                model.reload(importedDoc);

                boolean hasErrorsOrWarnings = false;

                // validate data - errors or warnings will cause not submit.
                progress.setDescription("Validating...");
                // Adds one step's share to whatever percentage the caller set for this file.
                progress.setPercentComplete(progress.getPercentComplete() + progressIncrement);

                ReturnPackageUtil rpu = new ReturnPackageUtil(model.getReturnId(), model.getReturnName(),
                        model.getReturnVersion(), EciFactory.getModel().getXBRLPeriod());
                // A return that lacks required forms is reported as a file-level problem, not a
                // fatal one, so the batch continues.
                if (!rpu.returnHasAllForms(this.getMyFormNodes())) {
                    throw new NotifyableImportException(xbrlInputFileName.getName(),
                            "Error importing batch xbrl file <" + xbrlInputFileName.getName() + ">. "
                                    + "Please ensure all required forms for the related returns have been included in the import file.");
                }
                // Validation entries for every form are appended to the log element even when the
                // file then passes.
                hasErrorsOrWarnings = BatchValidation.validateForms(logDoc, batchFileElement, showDialog, props,
                        hasErrorsOrWarnings);

                if (hasErrorsOrWarnings) {
                    // only this file fails, the batch goes on
                    model.closeForms();
                    return false;
                }

                // Called by the transport during sendReceive. The operation set here and the URL
                // chosen below both pick save-draft when the return is part of a package and
                // submit otherwise, so the two must stay in step.
                SenderHandler senderHandler = new AbstractSenderHandler() {
                    @Override
                    public void doSend(Sender sender) throws Exception {
                        if (rpu.isReturnInPackage()) {
                            sender.putMetaData("operation", ServerParamOperation.OPERATION_SAVE_DRAFT.toString());
                        } else {
                            sender.putMetaData("operation", ServerParamOperation.OPERATION_SUBMIT.toString());
                        }

                        MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);
                        MetadataHelper.addTransactionMetadata(sender, transactionID);

                        // Entity details are read from the EntityDetails singleton at send time:
                        // the primary ABN goes into metadata, while the child ABN and the email go
                        // as data items.
                        String primaryABN = EntityDetails.getInstance().getPrimaryABN();
                        String childABN = EntityDetails.getInstance().getChildABN();
                        String srcFlag = EntityDetails.getInstance().getSourceFlag();
                        sender.putMetaData("SRC_FLAG", srcFlag);
                        sender.putMetaData("ABN", primaryABN);
                        sender.putMetaData("XBRL", "TRUE");
                        sender.sendData("ABN", childABN);
                        sender.sendData("EMAIL", noCertEmail);
                        OutputStream out = sender.sendData("DATA");
                        // The model is serialised through an MD5 digest stream, so the checksum
                        // covers exactly the bytes sent as DATA.
                        DigestOutputStream dout = new DigestOutputStream(out, MessageDigest.getInstance("MD5"));

                        Writer writer = new OutputStreamWriter(dout);
                        EciWindowModel model = EciFactory.getModel();
                        model.write(writer);
                        // Closing the writer flushes buffered characters into the digest stream;
                        // reading the digest before this would leave out the tail of the data.
                        writer.close();
                        setBatchSubmitDigest(dout.getMessageDigest().digest());
                        sender.close();
                    }
                };

                ReceiverHandler receiverHandler = new ReceiverHandler() {
                    @Override
                    public void doReceive(Receiver receiver) throws Exception {
                        String receiptNumberSubmit = (String) receiver.getMetaData().get("RECEIPT_NUMBER");
                        String receiptNumberDraft = (String) receiver.getMetaData().get("MESSAGE");
                        // Submissions answer with RECEIPT_NUMBER and drafts with MESSAGE, so the
                        // first one present is taken; if neither is present the field becomes
                        // null.
                        batchSubmitReceiptNumber = (receiptNumberSubmit != null ? receiptNumberSubmit : receiptNumberDraft);
                        receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
                    }
                };

                if (!dontSubmit) {

                    // submit the file
                    progress.setDescription("Transmitting to APRA");

                    try {
                        URL url = null;
                        if (rpu.isReturnInPackage()) {
                            url = new URL(props.getPropertyEx("d2a.servletUrl")
                                    + ServerParamOperation.OPERATION_SAVE_DRAFT.getOperationParam());
                        } else {
                            url = new URL(props.getPropertyEx("d2a.servletUrl")
                                    + ServerParamOperation.OPERATION_SUBMIT.getOperationParam());
                        }
                        TransportFactory.getInstance().sendReceive(url, senderHandler, receiverHandler,
                                OptionsModel.getInstance(), cryptoOptionSender, cryptoOptionReceiver, keyAndCerts.key,
                                keyAndCerts.signingCerts, keyAndCerts.recipientsCert, keyAndCerts.verifiedSigners,
                                OptionsModel.getInstance().isAuskeyEnabled());
                    } catch (Exception e) {
                        // POST and PUT transport failures are reduced to short messages and other
                        // errors are rethrown unchanged; all of them reach the caller as fatal
                        // errors.
                        String errMsg = e.getMessage();
                        if (errMsg != null && errMsg.indexOf("Communication via HTTP POST failed") >= 0) {
                            throw new Exception("Couldn't transmit via HTTP POST");
                        } else if (errMsg != null && errMsg.indexOf("Communication via HTTP PUT failed") >= 0) {
                            throw new Exception("Couldn't transmit via HTTP PUT");
                        } else {
                            throw e;
                        }
                    }

                    // attach submission details
                    Element submitElement = logDoc.createElement("submission");
                    // Both values are set by the callbacks during sendReceive, so this has to run
                    // after that call returns.
                    submitElement.setAttribute("receiptNo", batchSubmitReceiptNumber);
                    submitElement.setAttribute("checksum", CryptMd5.md5ToString(getBatchSubmitDigest()));
                    batchFileElement.appendChild(submitElement);

                    generateTrusteeCertificate(batchFileElement, showDialog, props);
                } else {
                    // attach submission details
                    Element submitElement = logDoc.createElement("submission");
                    // With dontSubmit the return is still imported and validated, but the log gets
                    // a placeholder receipt and no checksum.
                    submitElement.setAttribute("receiptNo", "notSubmitted");
                    batchFileElement.appendChild(submitElement);
                }
                return true;
            } catch (Exception e) {
                log.error("Error with transaction ID " + transactionID, e);
                throw e;
            }
        }

        /**
         * Shows the trustee certificate only when dialogs are allowed and the loaded return
         * requires one. The return name comes from the returnName attribute that logBatchDetails
         * writes on the same log element, and DOM returns an empty string if that attribute is
         * absent. The digest shown is the one from the send just made. At least one form must be
         * loaded, because the iterator's next is called without a check.
         */
        private void generateTrusteeCertificate(Element batchFileElement, boolean showDialog, StatsProperties props)
                throws Exception, ParseException, StatsException, MalformedURLException, RemoteException,
                NotBoundException, FormException {
            // trustee certificate
            EciWindowModel model = EciFactory.getModel();
            if (showDialog && model.isTrusteeCertificateRequired()) {
                TrusteeCertificateDialog tc = new TrusteeCertificateDialog(EciFactory.getWindow());
                String returnName = batchFileElement.getAttribute("returnName");
                Form firstForm = model.getFormsIterator().next();
                // retrieve period from return level, not form level
                String period = EciFactory.getModel().getXBRLPeriod();
                Date periodEndDate = null;

                try {
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    // The period is expected as yyyy-MM-dd and is shown as dd-MMM-yyyy. Text that
                    // does not parse is logged and leaves periodEndDate null.
                    periodEndDate = sdf2.parse(period);
                    sdf2 = new SimpleDateFormat("dd-MMM-yyyy");
                    returnName += " for period ending " + sdf2.format(periodEndDate);
                } catch (Exception iae) {
                    LogMgr.logError("Error formatting date: " + period, iae);
                }

                String sectorName = FormList.getInstance().getMostSpecificSectorName();

                // the first form supplies the entity name and the ABN
                tc.init(returnName, periodEndDate, EntityDetails.getInstance().getPrimaryEntityName(),
                        firstForm.getEntityName(), firstForm.getABN(), getBatchSubmitDigest(), sectorName);
                try {
                    // Width and height default to 300 and 400; a property that is not an integer
                    // throws NumberFormatException out of this method.
                    tc.showDialog(Integer.parseInt(props.getProperty("trusteeCertificate.width", "300")),
                            Integer.parseInt(props.getProperty("trusteeCertificate.height", "400")));
                } catch (CancelledException ce) {
                    // cancelling the certificate does not interrupt the batch
                }
            }
        }

        /**
         * Parses with Xerces, collecting errors into the log through ParsingErrorHandler instead
         * of stopping at the first one, and throws NotifyableImportException after the parse if
         * any were seen. Validation is on unless property equals "false" in any letter case, and
         * property must not be null.
         */
        private Document parseDocument(ProgressDialog progress, Document logDoc, Element batchFileLogElement,
                String fileName, InputStream in, InputSource is, String property)
                throws SAXNotRecognizedException, SAXNotSupportedException, StatsException, SAXException, IOException,
                NotifyableImportException {
            boolean validationEnabled = true;

            if (property.equalsIgnoreCase("false")) {
                validationEnabled = false;
            }

            progress.setDescription("Validating document structure...");
            DOMParser parser = new DOMParser();
            parser.setFeature("http://xml.org/sax/features/validation", validationEnabled);

            ParsingErrorHandler peh = new ParsingErrorHandler(logDoc, batchFileLogElement);
            parser.setErrorHandler(peh);
            parser.setEntityResolver(new ParsingEntityResolver());
            parser.parse(is);

            Document doc = parser.getDocument();
            in.close();

            int errCount = peh.getErrorCount();

            // With a log document the details are already in the log, so the message only points
            // there; without one, the collected error details go into the message itself.
            if (errCount > 0) {
                if (logDoc != null) {
                    throw new NotifyableImportException(fileName,
                            "XBRL document was not valid - refer to import log for details");
                } else {
                    throw new NotifyableImportException(fileName,
                            "XBRL document was not valid:\n\n" + peh.getErrorDetails());
                }
            }

            return doc;
        }
    }

    /**
     * Imports an XBRL file into the currently displayed form.
     *
     * @param file
     * @param importConflictHandler
     * @throws Exception
     */
    protected void xbrlImportFile(File file, FieldConflictHandler importConflictHandler) throws Exception {
        // Parses the whole file into a DOM before touching the form, so a malformed file fails
        // without changing form data; the stream is closed even when parsing fails. Clashes with
        // existing field values are left to the given conflict handler.
        InputStream in = new FileInputStream(file);
        Document doc;
        try {
            doc = DomUtil.getDocumentBuilder().parse(new InputSource(in));
        } finally {
            in.close();
        }

        EciFactory.getWindow().getCurrentlyDisplayedForm().xbrlImport(doc.getDocumentElement(), importConflictHandler);
    }

    /**
     * Validates the loaded forms and logs the results of a batch import.
     *
     */
    public static class BatchValidation {

        /**
         * Writes one validation log entry for each validation editor of every loaded form and
         * passes them all to a ValidationDialog. The incoming flag is only ever set to true, never
         * cleared, so a caller passing true always gets true. With dialogs off, any error or
         * warning blocks submission; with dialogs on, the user can allow it, but cancelling, or a
         * dialog that does not allow submit, still blocks it.
         */
        private static boolean validateForms(Document logDoc, Element batchFileElement, boolean showDialog,
                StatsProperties props, boolean hasErrorsOrWarnings) throws Exception, FormException {
            ValidationDialog vd = new ValidationDialog(EciFactory.getWindow(), true, null, EciFactory.getWindow()
                    .getScrollUnitIncrement());
            EciWindowModel model = EciFactory.getModel();
            for (Iterator<Form> i = model.getFormsIterator(); i.hasNext();) {
                Form form = i.next();
                List validationEditors = form.getValidationEditors();

                for (Iterator j = validationEditors.iterator(); j.hasNext();) {
                    ValidationEditor ve = (ValidationEditor) j.next();

                    // logging details of validation
                    Element validationElement = logDoc.createElement("validation");
                    // Form codes are logged in lower case; editors that report an error are logged
                    // as mandatory and all others as confirmation.
                    validationElement.setAttribute("form", form.getCode().toLowerCase());
                    validationElement.setAttribute("reportingConsolidationID", form.getReportingConsolidationID());

                    if (ve.getIsError()) {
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
                    // The dialog size defaults to 400 by 600, and a non-integer property throws
                    // NumberFormatException.
                    int width = Integer.parseInt(props.getProperty("validation.width", "400"));
                    int height = Integer.parseInt(props.getProperty("validation.height", "600"));
                    boolean cancelled = false;

                    try {
                        vd.showDialog(width, height);
                    } catch (CancelledException ce) {
                        cancelled = true;
                    }

                    if (cancelled || !vd.isSubmitAllowed()) {
                        hasErrorsOrWarnings = true;
                    }
                } else {
                    hasErrorsOrWarnings = true;
                }
            }

            return hasErrorsOrWarnings;
        }

        /**
         * Copies entity and return details onto the log element, including the returnName
         * attribute that generateTrusteeCertificate reads. A null element skips the attributes but
         * still logs the return id and looks up the sector name.
         */
        private static void logBatchDetails(Element batchFileLogElement, String returnCode, String returnVersion,
                String returnName, EntityDetails ed) throws StatsException, MalformedURLException, RemoteException,
                NotBoundException {

            EciWindowModel model = EciFactory.getModel();
            LogMgr.logDebug("EciWindowModelXBRL21.BatchValidation.logBatchDetails: setReturnId=" + model.getReturnId());
            String sectorName = FormList.getInstance().getMostSpecificSectorName();

            if (batchFileLogElement != null) {
                batchFileLogElement.setAttribute("primaryABN", ed.getPrimaryABN());
                batchFileLogElement.setAttribute("primaryEntity", ed.getPrimaryEntityName());
                batchFileLogElement.setAttribute("childABN", ed.getChildABN());
                batchFileLogElement.setAttribute("childEntity", ed.getChildEntityName());
                batchFileLogElement.setAttribute("returnCode", returnCode);
                batchFileLogElement.setAttribute("returnName", returnName);
                batchFileLogElement.setAttribute("returnVersion", returnVersion);
                // retrieve period from return level, not form level
                batchFileLogElement.setAttribute("period", EciFactory.getModel()
                        .getXBRLPeriod());
                batchFileLogElement.setAttribute("sectorName", sectorName);
            }
        }
    }
}
