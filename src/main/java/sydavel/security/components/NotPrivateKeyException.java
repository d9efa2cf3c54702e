/*
 * Checked exception carrying an optional message and no cause.
 */
package sydavel.security.components;

public class NotPrivateKeyException extends Exception {
    public NotPrivateKeyException() {
    }

    public NotPrivateKeyException(String message) {
        super(message);
    }

}
