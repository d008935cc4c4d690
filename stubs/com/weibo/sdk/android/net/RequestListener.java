/*
 * Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.net.RequestListener (the SDK is
 * not served by any registry). Written from the app's callers (DiaryEdit, DiaryMamaEdit).
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Told how an AsyncWeiboRunner request ended.
 */
public interface RequestListener {

	void onComplete(String response);

	void onComplete4binary(ByteArrayOutputStream responseOS);

	void onError(WeiboException e);

	void onIOException(IOException e);
}
