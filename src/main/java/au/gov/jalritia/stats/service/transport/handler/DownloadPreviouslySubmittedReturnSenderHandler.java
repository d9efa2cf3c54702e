/*
 * Sends a request to list return packages. The metadata carries the operation, client version,
 * transaction and primary ABN, the child ABN is the only data item, and the sender is then closed.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.util.MetadataHelper;

import org.apache.log4j.Logger;

public class DownloadPreviouslySubmittedReturnSenderHandler extends AbstractSenderHandler {

    private static final Logger logger = Logger.getLogger(DownloadPreviouslySubmittedReturnSenderHandler.class);

    private String primaryABN, childABN, transactionID;
    
    public DownloadPreviouslySubmittedReturnSenderHandler(String primaryABN, String childABN, String transactionID) {
          this.primaryABN = primaryABN;
          this.childABN = childABN;
          this.transactionID = transactionID;
    }

    @Override
	public void doSend(Sender sender) throws Exception {
    	logger.debug("doSend() called");
    
        sender.putMetaData("operation", ServerParamOperation.OPERATION_LIST_RET_PKG.toString());
        MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);  
        MetadataHelper.addTransactionMetadata(sender, transactionID);

        // The metadata carries the primary ABN while the body carries the child ABN, so the two
        // may differ.
        sender.putMetaData("ABN", primaryABN);

        sender.sendData("ABN", childABN);

        sender.close();
	}
}
