/*
 * Stand-in for the old Facebook Android SDK's com.facebook.android.AsyncFacebookRunner (the SDK is
 * not served by any registry). Written from the app's callers (DiaryEdit, DiaryMamaEdit): Graph API
 * requests with no network. Each request is kept in SENT_REQUESTS and answered as the Graph API
 * answers a successful one (album list, new album, photo upload, feed post). The listener is called
 * back on the caller's thread.
 */
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs Graph API requests for a Facebook session.
 */
public class AsyncFacebookRunner {

	/** The id of the signed-in user in this stand-in's answers. */
	public static final String STUB_USER_ID = "100000000000001";

	/**
	 * Told how a request ended.
	 */
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	/**
	 * One request as it was sent.
	 */
	public static final class SentRequest {
		public final String graphPath;
		public final String httpMethod;
		/** A copy of the parameters (for a photo, "source" holds the image bytes). */
		public final Bundle params;
		public final String response;

		SentRequest(String graphPath, String httpMethod, Bundle params, String response) {
			this.graphPath = graphPath;
			this.httpMethod = httpMethod;
			this.params = params;
			this.response = response;
		}
	}

	/** Every request sent through any runner, oldest first. */
	public static final List<SentRequest> SENT_REQUESTS = Collections.synchronizedList(new ArrayList<SentRequest>());

	/** Albums made through this stand-in: {id, name} pairs. */
	private static final List<String[]> ALBUMS = new ArrayList<String[]>();

	private static long sNextId = 1;

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * GET request of graphPath.
	 */
	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	/**
	 * Request of graphPath with the given parameters and HTTP method; state is handed back to the
	 * listener.
	 */
	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener,
			Object state) {
		String method = httpMethod == null ? "GET" : httpMethod.toUpperCase();
		String response;
		try {
			response = answer(graphPath, parameters, method);
		} catch (JSONException e) {
			// the answers are built from fixed keys, so this does not happen
			throw new IllegalStateException(e);
		}
		SENT_REQUESTS.add(new SentRequest(graphPath, method,
				parameters == null ? new Bundle() : new Bundle(parameters), response));
		listener.onComplete(response, state);
	}

	/**
	 * Builds the answer the Graph API gives to the request.
	 */
	private String answer(String graphPath, Bundle params, String method) throws JSONException {
		if (!facebook.isSessionValid()) {
			JSONObject error = new JSONObject();
			error.put("message", "An active access token must be used to query information about the current user.");
			error.put("type", "OAuthException");
			error.put("code", 2500);
			return new JSONObject().put("error", error).toString();
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		synchronized (ALBUMS) {
			if ("GET".equals(method)) {
				if (path.equals("me/albums")) {
					JSONArray data = new JSONArray();
					for (String[] album : ALBUMS) {
						data.put(new JSONObject().put("id", album[0]).put("name", album[1]));
					}
					return new JSONObject().put("data", data).toString();
				}
				if (path.equals("me")) {
					return new JSONObject().put("id", STUB_USER_ID).put("name", "User").toString();
				}
				return new JSONObject().put("data", new JSONArray()).toString();
			}
			String id = String.valueOf(sNextId++);
			if (path.equals("me/albums")) {
				String albumId = "2000000000" + id;
				ALBUMS.add(new String[] { albumId, params == null ? "" : params.getString("name") });
				return new JSONObject().put("id", albumId).toString();
			}
			if (path.endsWith("/photos")) {
				String photoId = "3000000000" + id;
				return new JSONObject().put("id", photoId)
						.put("post_id", STUB_USER_ID + "_" + photoId).toString();
			}
			// me/feed and any other post
			return new JSONObject().put("id", STUB_USER_ID + "_4000000000" + id).toString();
		}
	}
}
