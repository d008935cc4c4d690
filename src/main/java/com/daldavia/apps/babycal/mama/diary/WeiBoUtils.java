package com.daldavia.apps.babycal.mama.diary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Weibo photo post: sends a status with a picture as a multipart/form-data POST, as the
 * statuses/upload API expects (the picture in the part "pic").
 */
public class WeiBoUtils {
	private static final String TAG = "WeiBoUtils";
	private static final String CRLF = "\r\n";
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 30 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;
	private static final int JPEG_QUALITY = 90;

	private WeiBoUtils() {
	}

	/**
	 * POSTs each parameter as a form field and the bitmap as the JPEG part "pic" (left out when
	 * the bitmap is null).
	 * @param context context
	 * @param url upload URL
	 * @param params form fields (e.g. access_token, status); values are sent as their String form
	 * @param bitmap picture to post
	 * @return the response body; for an HTTP error status, the error body the server sent
	 * @throws Exception when the request fails or an error status comes with no body
	 */
	public static String postContentWithFile(Context context, String url, Map<String, Object> params,
			Bitmap bitmap) throws Exception {
		String boundary = "----WeiBoUtils" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			StringBuilder part = new StringBuilder();
			part.append("--").append(boundary).append(CRLF);
			part.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"").append(CRLF);
			part.append("Content-Type: text/plain; charset=").append(CHARSET).append(CRLF);
			part.append(CRLF);
			part.append(param.getValue() == null ? "" : String.valueOf(param.getValue()));
			part.append(CRLF);
			body.write(part.toString().getBytes(CHARSET));
		}
		if (bitmap != null) {
			StringBuilder part = new StringBuilder();
			part.append("--").append(boundary).append(CRLF);
			part.append("Content-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\"").append(CRLF);
			part.append("Content-Type: image/jpeg").append(CRLF);
			part.append(CRLF);
			body.write(part.toString().getBytes(CHARSET));
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, body);
			body.write(CRLF.getBytes(CHARSET));
		}
		body.write(("--" + boundary + "--" + CRLF).getBytes(CHARSET));
		byte[] data = body.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}

			int status = conn.getResponseCode();
			Log.d(TAG, "postContentWithFile " + url + " status " + status);
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			try {
				return readBody(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int len;
		while ((len = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, len);
		}
		return new String(buffer.toByteArray(), CHARSET);
	}
}
