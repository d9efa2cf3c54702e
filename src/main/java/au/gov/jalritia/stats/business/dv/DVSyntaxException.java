/*
 * DVException subtype adding no state, only forwarding message and cause.
 */
package au.gov.jalritia.stats.business.dv;

public class DVSyntaxException extends DVException {

	public DVSyntaxException(String msg) {
		super(msg);
	}

	public DVSyntaxException(String msg, Throwable e) {
		super(msg, e);
	}

}
