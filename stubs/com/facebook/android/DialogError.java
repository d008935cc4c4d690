/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.DialogError (the SDK is not
 * served by any registry). Written from the app's callers (Facebook.DialogListener.onError).
 */
package com.facebook.android;

/**
 * An error of the sign-in dialog itself (for example no network).
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
