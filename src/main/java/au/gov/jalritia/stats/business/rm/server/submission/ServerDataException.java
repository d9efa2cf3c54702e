/*
 * Checked exception for failures while fetching rule data; each constructor passes a message, a
 * cause or both straight to Exception.
 */
package au.gov.jalritia.stats.business.rm.server.submission;

public class ServerDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerDataException(Exception e) {
        super(e);
    }

    public ServerDataException(String msg) {
        super(msg);
    }

    public ServerDataException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
