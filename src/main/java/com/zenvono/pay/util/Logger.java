/*
 * Sends debug messages and exception stack traces to LogUtil under the caller's tag, building a
 * new LogUtil with the [zenvono] prefix on each call.
 */
package com.zenvono.pay.util;

import android.util.Log;

import com.calrolin.android.utils.LogUtil;

/**
 * Tagged logging through the SDK's LogUtil.
 */
public class Logger {

	public static void log(String tag, String msg) {
		new LogUtil(tag, "[zenvono]").logDebug(msg);
	}

	public static void logException(String tag, Exception e) {
		new LogUtil(tag, "[zenvono]").logError(Log.getStackTraceString(e));
	}
}
