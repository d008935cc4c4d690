package com.daldavia.base.util;

import android.os.Build;

/**
 * Platform version checks. Each method tells whether the device runs the named Android release
 * or a later one.
 */
public class ConfigUtils {

	private ConfigUtils() {
	}

	/**
	 * Android 2.2 (API 8) or later.
	 */
	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * Android 3.0 (API 11) or later.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Android 4.0 (API 14) or later.
	 */
	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
