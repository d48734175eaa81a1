/*
 * Reads and writes boolean and string settings in the private "config" preferences file. Writes
 * use commit, so the values are saved by the time the call returns.
 */
package com.mivetix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置存储(SharedPreferences)
 */
public class SharedPreferUtils {

	private static final String NAME = "config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void setConfig(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void setConfig(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanConfig(Context context, String key) {
		// A missing key reads as false here and as an empty string in getConfig.
		return getPreferences(context).getBoolean(key, false);
	}

	public static String getConfig(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	/**
	 * Same as getBooleanConfig, but with a caller-chosen default and the context as the last
	 * argument.
	 */
	public static boolean getBoolean(String key, boolean defValue, Context context) {
		return getPreferences(context).getBoolean(key, defValue);
	}
}
