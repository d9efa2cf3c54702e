/*
 * Holds two independent flags, both false until set, recording whether authentication was
 * cancelled and whether the next SMTP authentication dialog should be skipped.
 */
package au.gov.jalritia.stats.service.transport;

public class AuthenticationCancelled {
	public void setAuthenticationCancelled(boolean cancelled) {
		myCancelled = cancelled;
	}

	public boolean getAuthenticationCancelled() {
		return myCancelled;
	}

	private boolean myCancelled = false;

	public void setSkipNextSMTPAuthenticationDialog(boolean skip) {
		mySkip = skip;
	}

	public boolean getSkipNextSMTPAuthenticationDialog() {
		return mySkip;
	}

	private boolean mySkip = false;
}
