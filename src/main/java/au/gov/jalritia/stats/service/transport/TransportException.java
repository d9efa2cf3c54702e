/*
 * Transport failure as a StatsException, carrying a message and optionally the underlying cause.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.StatsException;

public class TransportException extends StatsException {
	public TransportException(String s) {
		super( s );
	}
	
	public TransportException(String s, Throwable e) {
		super( s, e);
	}
}
