/*
 * Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.sso.SsoHandler (the SDK is not
 * served by any registry). Written from the app's callers (DiaryEdit, DiaryMamaEdit, MainActivity):
 * single sign-on through the Weibo client. No client and no network: authorize completes at once,
 * as for a signed-in user who grants access, with an authorization code for oauth2/access_token.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	private final Activity activity;

	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	/**
	 * Signs in; completes at once on the caller's thread, giving listener.onComplete a Bundle with
	 * "code".
	 */
	public void authorize(WeiboAuthListener listener) {
		listener.onComplete(weibo.newAuthorizationValues());
	}

	/**
	 * As authorize(listener); packageName names the Weibo client to sign in through, which the
	 * stand-in does not need.
	 */
	public void authorize(WeiboAuthListener listener, String packageName) {
		authorize(listener);
	}

	/**
	 * Hands over the result of the Weibo client's sign-in activity. With the stand-in the sign-in
	 * has already completed in authorize, so there is nothing left to do.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
