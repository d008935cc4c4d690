/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.Facebook (the SDK is not served
 * by any registry). Written from the app's callers (DiaryEdit, DiaryMamaEdit, MainActivity): a
 * sign-in with no network. authorize completes at once, as for a user who is signed in and grants
 * the permissions, and the session then holds a stand-in access token.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A Facebook session for one app id: the access token and its expiry.
 */
public class Facebook {

	/** The access token handed out by this stand-in's sign-in. */
	public static final String STUB_ACCESS_TOKEN = "STUB_FACEBOOK_ACCESS_TOKEN";

	/** Lifetime of a token handed out by this stand-in's sign-in, in seconds (60 days). */
	public static final long STUB_EXPIRES_IN = 60L * 24 * 60 * 60;

	/**
	 * Told how a sign-in ended.
	 */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;

	private String accessToken = null;

	/** Expiry of the access token in milliseconds since the epoch; 0 means it never expires. */
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Signs in with the given permissions. The stand-in has no dialog and no network: it completes
	 * at once on the caller's thread, storing a token in this session and passing "access_token"
	 * and "expires_in" (seconds) to listener.onComplete.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		setAccessToken(STUB_ACCESS_TOKEN);
		setAccessExpires(System.currentTimeMillis() + STUB_EXPIRES_IN * 1000);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(STUB_EXPIRES_IN));
		listener.onComplete(values);
	}

	/**
	 * Hands over the result of the sign-in activity. With the stand-in the sign-in has already
	 * completed in authorize, so there is nothing left to do.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * @return true when there is a token that has not expired
	 */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}
}
