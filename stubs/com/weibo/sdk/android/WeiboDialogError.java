/*
 * Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.WeiboDialogError (the SDK is not
 * served by any registry). Written from the app's callers (WeiboAuthListener.onError).
 */
package com.weibo.sdk.android;

/**
 * An error of the sign-in dialog itself (for example no network).
 */
public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
