/*
 * Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.Weibo (the SDK is not served by
 * any registry). Written from the app's callers (DiaryEdit, DiaryMamaEdit): getInstance and the web
 * sign-in "anthorize" (the SDK's own spelling). No network: the sign-in completes at once, as for a
 * user who is signed in and grants access, with an authorization code that this stand-in's
 * HttpManager exchanges for a token at oauth2/access_token.
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

/**
 * The app's registration with Weibo: app key, redirect URL and scope.
 */
public class Weibo {

	private static Weibo sInstance;

	private static int sNextCode = 1;

	private String appKey;

	private String redirectUrl;

	private String scope;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		sInstance.appKey = appKey;
		sInstance.redirectUrl = redirectUrl;
		sInstance.scope = scope;
		return sInstance;
	}

	/**
	 * Web sign-in. Completes at once on the caller's thread, giving listener.onComplete a Bundle
	 * with "code".
	 */
	public void anthorize(Context context, WeiboAuthListener listener) {
		listener.onComplete(newAuthorizationValues());
	}

	/**
	 * The values a successful sign-in hands back: a fresh authorization code.
	 */
	public Bundle newAuthorizationValues() {
		Bundle values = new Bundle();
		synchronized (Weibo.class) {
			values.putString("code", "STUB_WEIBO_CODE_" + (sNextCode++));
		}
		return values;
	}
}
