/*
 * Checked exception for CMS failures; constructors taking a Throwable keep only its toString text,
 * appended right after any message, and do not keep the cause.
 */
package sydavel.security.components;

public class MessageSecurityException extends Exception {
    public MessageSecurityException() {
    }

    public MessageSecurityException(String message) {
        super(message);
    }

    public MessageSecurityException(String message, Throwable throwable) {
        super(message + throwable.toString());
    }

    public MessageSecurityException(Throwable throwable) {
        super(throwable.toString());
    }

}
