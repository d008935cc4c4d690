/*
 * Sends HTTP requests through one shared static AsyncHttpClient. Each relative path becomes a full
 * address by being appended to BASE_URL and passed through Utils.serverUrl. newUserInfo and
 * updateUserInfo both go through postUserInfo, which builds a JSON body from a UserInfo and posts
 * it to appUserInfo. get and post forward form parameters as given, and every response reaches the
 * caller's handler asynchronously.
 */
package com.daldavia.base.cloud;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.daldavia.base.cloud.data.UserInfo;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GuideWitClient {
	public static final String BASE_URL = "https://service.example/api/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void newUserInfo(UserInfo info, AsyncHttpResponseHandler handler) {
		postUserInfo("NEW", info, handler);

	}

	public static void updateUserInfo(UserInfo info, AsyncHttpResponseHandler handler) {
		postUserInfo("UPDATE", info, handler);
	}

	public static void postUserInfo(String opt, UserInfo info, AsyncHttpResponseHandler handler) {
		
		String url = getAbsoluteUrl("appUserInfo");
		
		try {
			
			JSONObject jsonParams = new JSONObject();
			// The comparison is made on the constant and ignores case. A null opt, UPDATE or any
			// other value therefore yields optKbn 2.
			if ("NEW".equalsIgnoreCase(opt)) {
				jsonParams.put("optKbn", "1");
			} else {
				jsonParams.put("optKbn", "2");
			}
			jsonParams.put("AppUserId", info.getAppUserId());
			jsonParams.put("CarrierId", info.getTerminalId());
			jsonParams.put("Sex", info.getSex());
			jsonParams.put("AgeArea", info.getGeneration());
			jsonParams.put("Area1", info.getRegion1());
			jsonParams.put("Area2", info.getRegion2());
			jsonParams.put("Area3", info.getRegion3());
			
			StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
			
			// No Context is passed. If building the JSON or the entity throws, this line is never
			// reached and the handler is never called.
			client.post(null, url, entity, "application/json", handler);
		} catch (Exception e) {
		}
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(getAbsoluteUrl(url), params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(getAbsoluteUrl(url), params, handler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return com.daldavia.base.util.Utils.serverUrl(BASE_URL + relativeUrl);
	}
}
