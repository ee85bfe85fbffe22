/*
 * Reads and writes single values in one private SharedPreferences file named by PREF_NAME; every
 * put commits synchronously and returns whether the write succeeded.
 */
package com.valrotec.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

	/**
	 * Public and not final: changing it points every later call at a different file.
	 */
	public static String PREF_NAME = "yuanChuangStore";

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static int getInt(Context context, String key) {
		// Defaults to -1, which the three-argument form also treats as absent.
		return getInt(context, key, -1);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		int ret = sp.getInt(key, defaultValue);
		// A stored -1 is treated like a missing key and yields defaultValue, so -1 cannot be saved
		// and read back as itself.
		return -1 != ret ? ret : defaultValue;
	}

	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key,
			String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static int incrementInt(Context context, String key) {
		// A missing key starts from -1, so the first call stores and returns 0; a stored 4 becomes
		// 5.
		int count = getInt(context, key, -1) + 1;
		putInt(context, key, count);
		return count;
	}

}
