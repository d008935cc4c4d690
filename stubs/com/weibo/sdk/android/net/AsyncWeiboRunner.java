/*
 * Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.net.AsyncWeiboRunner (the SDK is
 * not served by any registry). Written from the app's callers (DiaryEdit, DiaryMamaEdit): the
 * static request. It hands the request to this stand-in's HttpManager (no network) and calls the
 * listener back on the caller's thread.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

public class AsyncWeiboRunner {

	/**
	 * Sends a request; the answer goes to listener.onComplete, a failure to listener.onError.
	 */
	public static void request(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		try {
			String response = HttpManager.openUrl(url, httpMethod, params, null);
			listener.onComplete(response);
		} catch (WeiboException e) {
			listener.onError(e);
		}
	}
}
