/*
 * Stand-in for the Sina Weibo Android SDK's com.weibo.sdk.android.WeiboParameters (the SDK is not
 * served by any registry). Written from the app's callers: the constructor and add; the getters
 * serve this stand-in's HttpManager.
 */
package com.weibo.sdk.android;

import java.util.ArrayList;
import java.util.List;

/**
 * The form parameters of a Weibo request, in the order they were added.
 */
public class WeiboParameters {

	private final List<String> keys = new ArrayList<String>();

	private final List<String> values = new ArrayList<String>();

	public WeiboParameters() {
	}

	/**
	 * Adds a parameter, replacing an earlier one of the same key.
	 */
	public void add(String key, String value) {
		int index = keys.indexOf(key);
		if (index >= 0) {
			values.set(index, value);
		} else {
			keys.add(key);
			values.add(value);
		}
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public String getValue(int index) {
		return values.get(index);
	}

	/**
	 * @return the value of key, or null when it was not added
	 */
	public String getValue(String key) {
		int index = keys.indexOf(key);
		return index < 0 ? null : values.get(index);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				text.append('&');
			}
			text.append(keys.get(i)).append('=').append(values.get(i));
		}
		return text.toString();
	}
}
