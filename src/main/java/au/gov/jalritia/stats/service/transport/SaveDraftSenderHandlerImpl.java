/*
 * Builds the save-draft request for a package. doSend writes the operation, version, transaction,
 * ABN and source flag as meta data. It then sends the child ABN, email, package id and period end
 * date as data entries. Last, it streams the model's document into a DATA entry while computing
 * its MD5 digest.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.CryptMd5;
import au.gov.jalritia.stats.eci.client.EciWindowModel;
import au.gov.jalritia.stats.service.transport.handler.AbstractSenderHandler;
import au.gov.jalritia.stats.util.MetadataHelper;

import java.io.OutputStream;

/**
 * Send implementation for the a package save draft operation from the UI.
 */
public class SaveDraftSenderHandlerImpl extends AbstractSenderHandler {
    private String primaryABN = null;
    private String childABN = null;
    private String srcFlag = null;
    private String noCertEmail = null;
    private EciWindowModel model = null;
    private byte[] digest = null;
    private String transactionID;


    /**
     * Constructor for {@link SaveDraftSenderHandlerImpl}.
     * 
     * @param primaryABN
     *            The primary ABN.
     * @param childABN
     *            The child ABN.
     * @param scrFlag
     *            The source flag.
     * @param noCertEmail
     *            The no certification email address.
     * @param model
     *            {@link EciWindowModel}
     */
    public SaveDraftSenderHandlerImpl(String primaryABN, String childABN, String scrFlag, String noCertEmail,
            EciWindowModel model, String transactionID) {
        this.primaryABN = primaryABN;
        this.childABN = childABN;
        this.srcFlag = scrFlag;
        this.noCertEmail = noCertEmail;
        this.model = model;
        this.transactionID = transactionID;
    }


    /*
     * (non-Javadoc)
     * 
     * @see au.gov.jalritia.stats.service.transport.SenderHandler#doSend(au.gov.jalritia.stats.service.transport.Sender)
     */
    public void doSend(Sender sender) throws Exception {

        // All meta data is set before the first entry is sent. Receiver reads the meta data map
        // from the stream before it opens the entries.
        sender.putMetaData("operation", ServerParamOperation.OPERATION_SAVE_DRAFT.toString());
        MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);
        MetadataHelper.addTransactionMetadata(sender, transactionID);
        sender.putMetaData("ABN", primaryABN);
        sender.putMetaData("SRC_FLAG", srcFlag);
        sender.sendData("ABN", childABN);
        sender.sendData("EMAIL", noCertEmail);
        sender.sendData("PACKAGE_ID", model.getMyReturnPackageId());
        sender.sendData("PERIOD_END_DATE", model.getXBRLPeriod());

        // calculateMD5 gets both the entry stream and the document, and its result is kept for
        // getDigest.
        OutputStream out = sender.sendData("DATA");
        digest = CryptMd5.calculateMD5(out, model.createDocument());

        sender.close();

    }


    /**
     * Returns null if doSend has not run, or if it failed before the digest was computed.
     */
    public byte[] getDigest() {
        return digest;
    }


}
