/*
 * Sends a request for previously submitted forms. The metadata carries the operation, version,
 * transaction and primary ABN. The data carries the ABN, the package revision number and a
 * frmSetId/frmRevNum pair for each form set. The list fixes the order of the pairs, and the map
 * supplies each revision.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.util.MetadataHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class GetFormsSenderHandler extends AbstractSenderHandler {

    private static final Logger logger = Logger.getLogger(GetFormsSenderHandler.class);

    private String primaryABN, packageRevNum, transactionID;
    private ArrayList<String> formMapList;
    private HashMap<String, String> formMap;
    
    public GetFormsSenderHandler(String primaryABN, String packageRevNum, ArrayList<String> formMapList, HashMap<String, String> formMap, String transactionID) {
          this.primaryABN = primaryABN;
          this.packageRevNum = packageRevNum;
          this.formMapList = formMapList;
          this.formMap = formMap;
          this.transactionID = transactionID;
    }

    @Override
	public void doSend(Sender sender) throws Exception {
    	logger.debug("doSend() called");
    
        sender.putMetaData("operation", ServerParamOperation.OPERATION_GET.toString());
        MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);  
        MetadataHelper.addTransactionMetadata(sender, transactionID);

        sender.putMetaData("ABN", primaryABN);

        // The primary ABN is sent both as metadata and as the first data item.
        sender.sendData("ABN", primaryABN);
        sender.sendData("packageRevisionNum", packageRevNum);

        // Iterates over formMapList by index. An id missing from formMap yields a null revision,
        // which is passed to sendData.
        int nLen =formMapList.size();
        for(int i = 0; i < nLen; i++)
        {
            String formSetId = formMapList.get(i);
	    	String formRevNum = formMap.get(formSetId);
		    sender.sendData("frmSetId", formSetId);
		    sender.sendData("frmRevNum", formRevNum);
		}
        // Closed after every pair. An empty list sends only the ABN and the package revision.
        sender.close();
	}
}
