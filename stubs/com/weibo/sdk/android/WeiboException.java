/*
 * Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.WeiboException (the SDK is not
 * served by any registry). Written from the app's callers, which catch it around
 * HttpManager.openUrl, so it is a checked exception.
 */
package com.weibo.sdk.android;

/**
 * A failed Weibo request; the message is the service's error answer.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
