/*
 * Thin wrappers over SharedPreferences: every call reopens the named private file through prefs(),
 * and every write is committed synchronously before returning, so a read right after a put sees
 * the new value.
 */
package com.calrolin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers; the first argument names the preferences file.
 */
public class PrefsUtil {
	private static SharedPreferences prefs(String file, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Null when the key is absent.
	 */
	public static String getString(String file, Context context, String key) {
		return prefs(file, context).getString(key, null);
	}

	public static void putString(String file, Context context, String key, String value) {
		// commit() blocks until the file is written, and its success flag is dropped.
		prefs(file, context).edit().putString(key, value).commit();
	}

	public static long getLong(String file, Context context, String key, long def) {
		// def comes back when the key is absent.
		return prefs(file, context).getLong(key, def);
	}

	public static void putLong(String file, Context context, String key, long value) {
		prefs(file, context).edit().putLong(key, value).commit();
	}
}
