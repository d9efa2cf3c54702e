/*
 * Reads the reply to a save-draft request from a Receiver. It walks the entries, turning a DATA
 * entry into a ClientMessageException and taking the receipt number from the MESSAGE meta data
 * value. The receiver is then closed. Both fields stay null when no matching entry arrives.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.service.ClientMessageException;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.io.ObjectInputStream;

/**
 * Receive implementation for the a package save draft operation from the UI.
 */
public class SaveDraftReceiverHandlerImpl implements ReceiverHandler {

    private String receiptNumber = null;
    private ClientMessageException clientMessageException = null;


    /**
     * @return Returns the receiptNumber.
     */
    public String getReceiptNumber() {
        return receiptNumber;
    }


    /**
     * @return Returns the clientMessageException.
     */
    public ClientMessageException getClientMessageException() {
        return clientMessageException;
    }


    /*
     * (non-Javadoc)
     * 
     * @see au.gov.jalritia.stats.service.transport.ReceiverHandler#doReceive(au.gov.jalritia.stats.service.transport.Receiver)
     */
    public void doReceive(Receiver receiver) throws Exception {

        String receivedData = null;

        try {
        // The loop ends when getNextEntry returns null. Names come back with the sender's unique
        // suffix stripped, so the plain DATA and MESSAGE names match.
        while ((receivedData = receiver.getNextEntry(CryptUtilWrapper.getInstance().getTrustedAnchors())) != null) {

            if (receivedData.equals("DATA")) {
                ObjectInputStream in = new ObjectInputStream(
                        receiver.getData(CryptUtilWrapper.getInstance().getTrustedAnchors()));
                try {
                    // A later DATA entry replaces an earlier one. An object of any other class
                    // makes this cast throw ClassCastException.
                    clientMessageException = (ClientMessageException) in.readObject();
                }
                finally {
                    // This close leaves the receiver open, because getData wraps the jar stream in
                    // a stream whose close does nothing.
                    in.close();
                }
            }
            else if (receivedData.equals("MESSAGE")) {
                this.receiptNumber = (String) receiver.getMetaData().get("MESSAGE");
            }

        }
        } finally {
            receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
        }

    }

}
