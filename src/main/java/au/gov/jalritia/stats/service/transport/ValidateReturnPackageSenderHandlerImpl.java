/*
 * Builds the validate-package request. Metadata carries the operation, version, transaction,
 * primary ABN and source flag. UTF-8 text entries then carry the child ABN, email, package id and
 * period end date, and finally the sender is closed.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.service.transport.handler.AbstractSenderHandler;
import au.gov.jalritia.stats.util.MetadataHelper;

public class ValidateReturnPackageSenderHandlerImpl extends
        AbstractSenderHandler {
    // Sender header parameters
    private String primaryABN = null;

    private String childABN = null;

    private String srcFlag = null;

    private String noCertEmail = null;

    private String packageId = null;

    private String periodEndDate = null;

    private String transactionID;

    public ValidateReturnPackageSenderHandlerImpl(String primaryABN,
            String childABN, String scrFlag, String noCertEmail,
            String packageId, String periodEndDate, String transactionID) {
        this.primaryABN = primaryABN;
        this.childABN = childABN;
        this.srcFlag = scrFlag;
        this.noCertEmail = noCertEmail;
        this.packageId = packageId;
        this.periodEndDate = periodEndDate;
        this.transactionID = transactionID;
    }

    /**
     * All putMetaData calls must come before the first sendData, which writes the metadata map.
     * Closing the sender at the end finishes the request and, with a TransportFactory sender,
     * reads the reply.
     */
    public void doSend(Sender sender) throws Exception {

        sender.putMetaData("operation",
                ServerParamOperation.OPERATION_VALIDATE_PKG.toString());
        MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);
        MetadataHelper.addTransactionMetadata(sender, transactionID);
        sender.putMetaData("ABN", primaryABN);
        sender.putMetaData("SRC_FLAG", srcFlag);

        sender.sendData("ABN", childABN);
        sender.sendData("EMAIL", noCertEmail);

        sender.sendData("PACKAGE_ID", packageId);
        sender.sendData("PERIOD_END_DATE", periodEndDate);

        sender.close();

    }
}
