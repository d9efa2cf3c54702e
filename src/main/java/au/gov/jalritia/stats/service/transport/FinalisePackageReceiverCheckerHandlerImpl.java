package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.business.impl.PackageValidateObject;
import au.gov.jalritia.stats.service.ClientMessageException;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.log4j.Logger;

/**
 * Receive implementation for the check part of submitting or finalising a package in the
 * UI.
 */
public class FinalisePackageReceiverCheckerHandlerImpl implements ReceiverHandler {
    private static final Logger log = Logger.getLogger(FinalisePackageReceiverCheckerHandlerImpl.class);

    private String errorMessage = null;
    private PackageValidateObject packageValidateObj = null;
    private ClientMessageException clientMessageException = null;
    
    /**
     * Gets the error message from the Receiver.
     * 
     * @return Returns the errorMessage.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    
    /**
     * Gets the ClientMessageException from the Receiver.
     * 
     * @return Returns the ClientMessageException from the receiver, or null if not found.
     */
    public ClientMessageException getClientMessageException() {
        return clientMessageException;
    }

    /**
     * Reads the entries from the receiver, keeping the received data object and the
     * error message.
     * 
     * @param receiver
     *            {@link au.gov.jalritia.stats.service.transport.Receiver}
     * @throws Exception
     */
    public void doReceive(Receiver receiver) throws Exception {
        String receivedData = "";
        while ((receivedData = receiver.getNextEntry(CryptUtilWrapper.getInstance().getTrustedAnchors())) != null) {

            if (receivedData.equals("DATA")) {
                this.getDataObject(receiver);
            }
            else if (receivedData.equals("MESSAGE")) {
                this.errorMessage = (String) receiver.getMetaData().get("MESSAGE");
            }

        }

        errorMessage = (String) receiver.getMetaData().get("MESSAGE");

        receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
    }

    private void getDataObject(Receiver receiver) throws IOException, TransportException, ClassNotFoundException {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(receiver.getData(CryptUtilWrapper.getInstance().getTrustedAnchors()));
        }
        catch (StatsException e) {
            log.error(e);
            throw (IOException) new IOException(e.toString()).initCause(e);
        }
        catch (Exception e) {
            log.error(e);
            throw (IOException) new IOException(e.toString()).initCause(e);
        }
        Object obj;
        try {
            obj = in.readObject();
        }
        finally {
            in.close();
        }

        // The received object is either a validation result or a client message exception
        if (obj instanceof PackageValidateObject) {
            this.packageValidateObj = (PackageValidateObject) obj;
        }
        else if (obj instanceof ClientMessageException) {
            this.clientMessageException = (ClientMessageException) obj;
        }
    }

    /**
     * Return if the checking is valid
     * 
     * @return boolean
     */
    public boolean isCheckerValid() {
        if (this.getErrorMessage().equalsIgnoreCase("")) {
            return true;
        }
        return false;
    }

    /**
     * @return Returns the received package validation object.
     */
    public PackageValidateObject getPackageValidateObj() {
        return packageValidateObj;
    }

}
