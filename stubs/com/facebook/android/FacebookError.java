/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.FacebookError (the SDK is not
 * served by any registry). Written from the app's callers, which catch it beside JSONException, so
 * it is unchecked.
 */
package com.facebook.android;

/**
 * An error answered by the Facebook service.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
