/*
 * Base of the DV exception family, extending StatsException and forwarding message and optional
 * cause.
 */
package au.gov.jalritia.stats.business.dv;

import au.gov.jalritia.stats.StatsException;

public class DVException extends StatsException {

	public DVException(String msg) {
		super(msg);
	}

	public DVException(String msg, Throwable e) {
		super(msg, e);
	}

}
