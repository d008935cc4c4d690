/*
 * Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.net.HttpManager (the SDK is not
 * served by any registry). Written from the app's callers (DiaryEdit, DiaryMamaEdit): openUrl, with
 * no network. Each request is kept in SENT_REQUESTS and answered as the Weibo API answers: the code
 * exchange at oauth2/access_token gives a token, statuses/update.json and statuses/upload.json give
 * the posted status; a request the service would refuse throws WeiboException with its error JSON.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HttpManager {

	/** The access token the code exchange hands out. */
	public static final String STUB_ACCESS_TOKEN = "STUB_WEIBO_ACCESS_TOKEN";

	/** Lifetime of that token, in seconds (5 years). */
	public static final long STUB_EXPIRES_IN = 157679999L;

	/** The id of the signed-in user in the answers. */
	public static final String STUB_UID = "1000000001";

	/**
	 * One request as it was sent.
	 */
	public static final class SentRequest {
		public final String url;
		public final String method;
		public final WeiboParameters params;
		/** Path of the file sent with the request, or null. */
		public final String file;
		/** The answer, or null when the request failed. */
		public final String response;

		SentRequest(String url, String method, WeiboParameters params, String file, String response) {
			this.url = url;
			this.method = method;
			this.params = params;
			this.file = file;
			this.response = response;
		}
	}

	/** Every request sent, oldest first. */
	public static final List<SentRequest> SENT_REQUESTS = Collections.synchronizedList(new ArrayList<SentRequest>());

	private static long sNextStatusId = 1;

	/**
	 * Sends a request to url and returns the answer's body.
	 *
	 * @param method "GET" or "POST"
	 * @param params form parameters
	 * @param file path of a file to upload with the request, or null
	 * @throws WeiboException when the service refuses the request; the message is its error JSON
	 */
	public static String openUrl(String url, String method, WeiboParameters params, String file)
			throws WeiboException {
		if (params == null) {
			params = new WeiboParameters();
		}
		String response = null;
		try {
			response = answer(url, params, file);
			return response;
		} finally {
			SENT_REQUESTS.add(new SentRequest(url, method, params, file, response));
		}
	}

	private static String answer(String url, WeiboParameters params, String file) throws WeiboException {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		try {
			if (path.endsWith("/oauth2/access_token")) {
				if (isEmpty(params.getValue("code"))) {
					throw error(url, 21325, "invalid_grant");
				}
				JSONObject json = new JSONObject();
				json.put("access_token", STUB_ACCESS_TOKEN);
				json.put("remind_in", String.valueOf(STUB_EXPIRES_IN));
				json.put("expires_in", STUB_EXPIRES_IN);
				json.put("uid", STUB_UID);
				return json.toString();
			}
			if (path.endsWith("/2/statuses/update.json") || path.endsWith("/2/statuses/upload.json")) {
				if (isEmpty(params.getValue("access_token"))) {
					throw error(url, 21301, "auth faild!");
				}
				long id;
				synchronized (HttpManager.class) {
					id = 3500000000000000L + sNextStatusId++;
				}
				JSONObject user = new JSONObject();
				user.put("id", Long.parseLong(STUB_UID));
				user.put("idstr", STUB_UID);
				user.put("screen_name", "user");
				JSONObject json = new JSONObject();
				json.put("created_at",
						new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
				json.put("id", id);
				json.put("idstr", String.valueOf(id));
				json.put("text", params.getValue("status") == null ? "" : params.getValue("status"));
				json.put("user", user);
				return json.toString();
			}
			throw error(url, 10020, "request api not found!");
		} catch (JSONException e) {
			// the answers are built from fixed keys, so this does not happen
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	private static WeiboException error(String url, int code, String message) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("error", message);
		json.put("error_code", code);
		json.put("request", url.replaceFirst("^https?://[^/]+", ""));
		return new WeiboException(json.toString());
	}
}
