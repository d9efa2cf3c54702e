/*
 * Builds the confirm request. Metadata names the confirm operation, version, transaction, primary
 * ABN and source flag. Entries then carry the child ABN, the email and a serialized
 * PackageValidateObject, and finally the sender is closed. The metadata goes first because the
 * first sendData call writes the metadata map, and later putMetaData calls are not sent.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.business.impl.PackageValidateObject;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.service.transport.handler.AbstractSenderHandler;
import au.gov.jalritia.stats.util.MetadataHelper;

import java.io.ObjectOutputStream;

public class ValidatePackageConfirmSenderHandler extends AbstractSenderHandler {
    PackageValidateObject packageVO = null;
    // Sender header parameters
    private String primaryABN = null;

    private String childABN = null;

    private String srcFlag = null;

    private String noCertEmail = null;

    private String transactionID;

    /**
     * The purpose of these constants is to use on the meta data values
     */
    private static final String PARAM_OPERATION_NAME = "operation";
    private static final String PARAM_DATA = "DATA";
    private static final String PARAM_ABN = "ABN";
    private static final String PARAM_EMAIL = "EMAIL";
    private static final String PARAM_SRC_FLAG = "SRC_FLAG";

    public ValidatePackageConfirmSenderHandler(
            String primaryABN,
            String childABN,
            String scrFlag,
            String noCertEmail,
            PackageValidateObject packageVO,
            String transactionID) {

        this.primaryABN = primaryABN;
        this.childABN = childABN;
        this.srcFlag = scrFlag;
        this.noCertEmail = noCertEmail;
        this.packageVO = packageVO;
        this.transactionID = transactionID;
    }

    /**
     * Closing the sender at the end finishes the request; with a sender from TransportFactory,
     * closing is also what reads the reply.
     */
    public void doSend(Sender sender) throws Exception {

        sender.putMetaData(PARAM_OPERATION_NAME,
                ServerParamOperation.OPERATION_CONFIRM_CONFIRM_ERR.toString());
        MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);

        MetadataHelper.addTransactionMetadata(sender, transactionID);
        // The name ABN is used twice: the primary ABN goes into metadata and the child ABN goes
        // into an entry.
        sender.putMetaData(PARAM_ABN, primaryABN);
        sender.putMetaData(PARAM_SRC_FLAG, srcFlag);
        sender.sendData(PARAM_ABN, childABN);
        sender.sendData(PARAM_EMAIL, noCertEmail);

        // The stream returned by sendData ignores close, so this wrapper can't close the jar. The
        // DATA entry stays open until sender.close.
        ObjectOutputStream out = new ObjectOutputStream(
                sender.sendData(PARAM_DATA));
        out.writeObject(packageVO);

        sender.close();

    }

}
