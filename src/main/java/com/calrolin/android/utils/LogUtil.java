/*
 * Logs to logcat through a default instance reached by static methods, adding a tag and a prefix
 * to each message. A static level shared by all instances filters output: a message passes when
 * logLevel is at most its own level.
 */
package com.calrolin.android.utils;

import android.util.Log;

public class LogUtil {
	public static void verbose(String message) {
		INSTANCE.logVerbose(message);
	}

	public static void debug(String message) {
		INSTANCE.logDebug(message);
	}

	public static void info(String message) {
		INSTANCE.logInfo(message);
	}

	public static void warn(String message) {
		INSTANCE.logWarn(message);
	}

	public static void error(String message) {
		INSTANCE.logError(message);
	}

	// 1 = verbose ... 5 = error
	private static int logLevel = 1;

	private static final LogUtil INSTANCE = new LogUtil();

	private String tag = null;
	private String prefix = null;

	public LogUtil(String tag, String prefix) {
		setTag(tag);
		setPrefix(prefix);
	}

	public LogUtil() {
		this("Mobile337Android", "[337]");
	}

	private void setTag(String tag) {
		// Values flagged by Cutil.checkNull fall back to the default tag; setPrefix does the same
		// for the prefix.
		this.tag = Cutil.checkNull(tag) ? "Mobile337Android" : tag;
	}

	private void setPrefix(String prefix) {
		this.prefix = Cutil.checkNull(prefix) ? "[337]" : prefix;
	}

	public void logVerbose(String message) {
		if (logLevel <= 1)
			Log.v(tag, withPrefix(message));
	}

	public void logDebug(String message) {
		if (logLevel <= 2) {
			Log.d(tag, withPrefix(message));
		}
	}

	public void logInfo(String message) {
		// E.g. with logLevel 3, info and above pass (3 <= 3) while debug is dropped (3 <= 2
		// fails).
		if (logLevel <= 3) {
			Log.i(tag, withPrefix(message));
		}
	}

	public void logWarn(String message) {
		if (logLevel <= 4) {
			Log.w(tag, withPrefix(message));
		}
	}

	public void logError(String message) {
		if (logLevel <= 5) {
			Log.e(tag, withPrefix(message));
		}
	}

	private String withPrefix(String message) {
		return prefix + message;
	}
}
