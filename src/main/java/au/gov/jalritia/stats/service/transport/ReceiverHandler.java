package au.gov.jalritia.stats.service.transport;

/**
 * Handles the data read from a {@link Receiver}.
 */
public interface ReceiverHandler {
    public void doReceive(Receiver receiver) throws Exception;
}
