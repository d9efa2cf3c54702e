/*
 * Builds the view-confirmation request. Metadata carries the operation, version, transaction,
 * primary ABN and source flag. Text entries then carry the child ABN, the email, and the package
 * submission id, revision number and receipt number, and finally the sender is closed.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.service.transport.handler.AbstractSenderHandler;
import au.gov.jalritia.stats.util.MetadataHelper;

public class ViewConfirmationSenderHandlerImpl extends AbstractSenderHandler {
    // Sender header parameters
    private String primaryABN = null;

    private String childABN = null;

    private String srcFlag = null;

    private String noCertEmail = null;

    private String packageSubmissionId = null;

    private String packageRevisionNum = null;

    private String packageReceiptNum = null;

    private String transactionID;

    public ViewConfirmationSenderHandlerImpl(String primaryABN,
            String childABN, String scrFlag, String noCertEmail,
            String packageSubmissionId, String packageRevisionNum,
            String packageReceiptNum, String transactionID) {
        this.primaryABN = primaryABN;
        this.childABN = childABN;
        this.srcFlag = scrFlag;
        this.noCertEmail = noCertEmail;
        this.packageSubmissionId = packageSubmissionId;
        this.packageRevisionNum = packageRevisionNum;
        this.packageReceiptNum = packageReceiptNum;
        this.transactionID = transactionID;
    }

    /**
     * Order matters: the first sendData writes the metadata map, so all putMetaData calls come
     * first. Each sendData(String, String) stores its value as UTF-8 bytes in its own jar entry.
     */
    public void doSend(Sender sender) throws Exception {
        sender.putMetaData("operation",
                ServerParamOperation.OPERATION_VIEW_CONFIRMATION.toString());
        MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);
        MetadataHelper.addTransactionMetadata(sender, transactionID);
        sender.putMetaData("ABN", primaryABN);
        sender.putMetaData("SRC_FLAG", srcFlag);

        // send package's datas
        sender.sendData("ABN", childABN);
        sender.sendData("EMAIL", noCertEmail);
        sender.sendData("PACKAGE_SUBMISSION_ID",
                packageSubmissionId);
        sender.sendData("PACKAGE_REVISION_NUM",
                packageRevisionNum);
        sender.sendData("PACKAGE_RECEIPT_NUM",
                packageReceiptNum);

        // Closing finishes the request; with a sender from TransportFactory, it also reads the
        // reply.
        sender.close();
    }

}
