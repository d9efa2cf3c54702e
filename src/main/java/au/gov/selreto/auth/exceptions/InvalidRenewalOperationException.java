/*
 * Signals that AutoRenew was called while the keystore's renewal mode is asynchronous.
 */
package au.gov.selreto.auth.exceptions;

public class InvalidRenewalOperationException extends RenewalException {
    private static final long serialVersionUID = 1L;
    public InvalidRenewalOperationException() {
        // Passes no cause, and the error code comes from RenewalException.
        super("Cannot invoke AutoRenew, RenewalMode for this keystore is set to Asynchronous.", null);
    }
}
