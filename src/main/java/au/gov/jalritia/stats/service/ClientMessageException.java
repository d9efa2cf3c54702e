/*
 * A StatsException that can also carry a message type; messageType stays null unless the
 * two-argument (type, message) constructor is used, and getMessageType returns it.
 */
package au.gov.jalritia.stats.service;

import au.gov.jalritia.stats.StatsException;

public class ClientMessageException extends StatsException {
    private static final long serialVersionUID = 1L;

    private String messageType = null;

    public ClientMessageException(String message) {
        super(message);
    }
    public ClientMessageException(String messageType, String message) {
        super(message);
        this.messageType = messageType;
    }
    public String getMessageType() {
        return messageType;
    }
    public ClientMessageException(String message, Throwable cause) {
        super(message, cause);
    }

}
