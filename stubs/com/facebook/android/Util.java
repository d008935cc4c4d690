/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.Util (the SDK is not served by
 * any registry). Written from the app's callers: only parseJson is used.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	/**
	 * Parses a Graph API answer.
	 *
	 * @throws FacebookError when the answer is an error object ({"error":{...}}) or "false"
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if ("false".equals(response)) {
			throw new FacebookError("request failed");
		}
		if ("true".equals(response)) {
			response = "{\"value\" : true}";
		}
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			throw new FacebookError(error != null ? error.optString("message") : json.getString("error"));
		}
		return json;
	}
}
