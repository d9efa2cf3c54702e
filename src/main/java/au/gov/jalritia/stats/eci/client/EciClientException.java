/*
 * Exception for ECI client failures; EciAction logs it with the failing action's name in the
 * message.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsException;

/**
 * Represents an exception in the Stats/D2a application
 */
public class EciClientException extends StatsException {

    public EciClientException(String s) {
        super(s);
    }

    public EciClientException(String s, Throwable e) {
        super(s, e);
    }

    public EciClientException(Throwable e) {
        super(e);
    }
}
