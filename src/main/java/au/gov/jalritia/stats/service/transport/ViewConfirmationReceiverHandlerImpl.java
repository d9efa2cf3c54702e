/*
 * Reads a view-confirmation reply. A DATA entry is deserialized as a PackageValidateObject, and a
 * MESSAGE entry causes the MESSAGE metadata to be read. Reading stops when getNextEntry returns
 * null, and the receiver is closed even if a step fails.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.business.impl.PackageValidateObject;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.io.ObjectInputStream;

public class ViewConfirmationReceiverHandlerImpl implements ReceiverHandler {
    // String message
    private String message = null;

    private PackageValidateObject packageVO = null;

    public ViewConfirmationReceiverHandlerImpl() {

    }

    public String getMessage() {
        return message;
    }

    public PackageValidateObject getPackageValidateObj() {
        return packageVO;
    }

    public void doReceive(Receiver receiver) throws Exception {
        String receivedData = "";

        try {
        while ((receivedData = receiver
                .getNextEntry(CryptUtilWrapper.getInstance()
                .getTrustedAnchors())) != null) {

            if (receivedData.equals("DATA")) {
                ObjectInputStream in = new ObjectInputStream(receiver
                        .getData(CryptUtilWrapper
                                .getInstance().getTrustedAnchors()));

                try {
                    // A DATA object of another type throws ClassCastException here. The inner
                    // finally still closes the stream, and the outer finally closes the receiver.
                    packageVO = (PackageValidateObject) in.readObject();
                } finally {
                    in.close();
                }
            } else if (receivedData.equals("MESSAGE")) {

                message = (String) receiver.getMetaData().get("MESSAGE");

            }
        }
        } finally {
            receiver.close(CryptUtilWrapper.getInstance()
                    .getTrustedAnchors());
        }
    }

}
