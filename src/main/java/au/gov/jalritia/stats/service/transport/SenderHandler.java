/*
 * Callback that writes one request through a given Sender.
 */
package au.gov.jalritia.stats.service.transport;

public interface SenderHandler {
	public void doDecoratedSend(Sender sender) throws Exception;
}
