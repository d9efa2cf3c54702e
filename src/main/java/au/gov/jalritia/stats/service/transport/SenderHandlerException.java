/*
 * Checked exception that carries only a message, with no cause.
 */
package au.gov.jalritia.stats.service.transport;

public class SenderHandlerException extends Exception {
	
	public SenderHandlerException(String msg) {
		super(msg);
	}
	
}
