/*
 * Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.WeiboAuthListener (the SDK is
 * not served by any registry). Written from the app's callers (DiaryEdit, DiaryMamaEdit).
 */
package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Told how a Weibo sign-in ended. On success the values hold either "code" (to be exchanged for a
 * token at oauth2/access_token) or "access_token" and "expires_in".
 */
public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
