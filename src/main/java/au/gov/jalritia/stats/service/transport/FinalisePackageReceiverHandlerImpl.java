package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.util.CryptUtilWrapper;

/**
 * Receive implementation for the finalise part of submitting or finalising a package in the
 * UI.
 */
public class FinalisePackageReceiverHandlerImpl implements ReceiverHandler {
    private String receiptNumber = null;
    private String message = null;


    /**
     * Returns the Receiver receipt Number.
     * 
     * @return Returns the Receiver receipt number.
     */
    public String getReceiptNumber() {
        return receiptNumber;
    }


    /**
     * Returns the Receiver message.
     * 
     * @return Returns the Receiver message.
     */
    public String getMessage() {
        return message;
    }


    /**
     * Reads the Receiver Data.
     * 
     * @param receiver
     *            {@link au.gov.jalritia.stats.service.transport.Receiver}
     * @throws Exception
     */
    public void doReceive(Receiver receiver) throws Exception {

        this.receiptNumber = (String) receiver.getMetaData().get("RECEIPT_NUMBER");
        message = (String) receiver.getMetaData().get("MESSAGE");

        receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
    }

}
