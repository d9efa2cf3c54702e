/*
 * Reads the reply to a validate-package request entry by entry and keeps what it finds for the
 * getters. A DATA entry is deserialized into either a PackageValidateObject or a
 * ClientMessageException. A MESSAGE or VALIDATION_ERROR entry causes the matching metadata value
 * to be read. Each field stays null if its entry never arrives, and the receiver is closed whether
 * or not reading fails.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.business.impl.PackageValidateObject;
import au.gov.jalritia.stats.service.ClientMessageException;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.log4j.Logger;

public class ValidateReturnPackageReceiverHandlerImpl implements
        ReceiverHandler {
    // Log4j
    private static final Logger log = Logger.getLogger(ValidateReturnPackageReceiverHandlerImpl.class);
    // String message
    private String message = null;

    // Error message
    private String errorMessage = null;

    // PackageValidateObject
    private PackageValidateObject packageVO = null;

    // ClientMessageException
    private ClientMessageException clientMessageException = null;

    public ValidateReturnPackageReceiverHandlerImpl() {

    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public PackageValidateObject getPackageValidateObj() {
        return packageVO;
    }

    public ClientMessageException getClientMessageException() {
        return clientMessageException;
    }

    /**
     * Loops until getNextEntry returns null. Entry names other than the three checked are skipped,
     * and a repeated name overwrites the earlier value.
     */
    public void doReceive(Receiver receiver) throws Exception {
        String receivedData = "";

        try {
        while ((receivedData = receiver
                .getNextEntry(CryptUtilWrapper.getInstance()
                .getTrustedAnchors())) != null) {

            if (receivedData.equals("DATA")) {
                getDataObject(receiver);
            } else if (receivedData.equals("MESSAGE")) {

                // The text comes from the reply's metadata, not from the entry content.
                message = (String) receiver.getMetaData().get("MESSAGE");

            } else if (receivedData.equals("VALIDATION_ERROR")) {
                errorMessage = (String) receiver.getMetaData().get(
                        "VALIDATION_ERROR");

            }
        }
        } finally {
            // Runs on failure too, so the receiver is always closed with the trusted anchors.
            receiver.close(CryptUtilWrapper.getInstance()
                    .getTrustedAnchors());
        }
    }

    // Get the packageVo.
    private void getDataObject(Receiver receiver) throws IOException,
            TransportException, ClassNotFoundException {
        ObjectInputStream in = null;

        // Failures while opening the entry data are logged and rethrown as an IOException that
        // keeps the original as its cause.
        try {
            in = new ObjectInputStream(receiver
                    .getData(CryptUtilWrapper.getInstance()
                    .getTrustedAnchors()));
        } catch (StatsException e) {
            log.error(e);
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        } catch (Exception e) {
            log.error(e);
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }

        // read and trace it back to the client-logic object.
        Object obj;
        try {
            obj = in.readObject();
        } finally {
            in.close();
        }

        // A deserialized object of any other type is dropped without error.
        if (obj instanceof PackageValidateObject) {
            packageVO = (PackageValidateObject) obj;
        } else if (obj instanceof ClientMessageException) {
            clientMessageException = (ClientMessageException) obj;
        }
    }
}
