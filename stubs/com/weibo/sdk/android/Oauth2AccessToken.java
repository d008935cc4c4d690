/*
 * Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.Oauth2AccessToken (the SDK is not
 * served by any registry). Written from the app's callers (DiaryEdit, DiaryMamaEdit): the
 * (token, expiresIn) constructor, isSessionValid and getToken.
 */
package com.weibo.sdk.android;

/**
 * A Weibo access token and the time it expires.
 */
public class Oauth2AccessToken {

	private String token = "";

	/** Expiry in milliseconds since the epoch; 0 when unknown. */
	private long expiresTime = 0;

	/**
	 * @param token the access token
	 * @param expiresIn its lifetime from now in seconds, as text; empty or "0" leaves the expiry
	 *        unknown, which makes the session invalid
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token == null ? "" : token;
		if (expiresIn != null && expiresIn.length() > 0 && !expiresIn.equals("0")) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	/**
	 * @return true when there is a token that has not expired
	 */
	public boolean isSessionValid() {
		return token.length() > 0 && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}
}
