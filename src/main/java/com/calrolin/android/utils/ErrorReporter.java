package com.calrolin.android.utils;

import com.calrolin.android.model.Params;

/**
 * Reports failed requests: logs the error with its url and params.
 */
public class ErrorReporter {
	private static final ErrorReporter INSTANCE = new ErrorReporter();

	public static ErrorReporter getInstance() {
		return INSTANCE;
	}

	public void reportError(Throwable error, String url, Params params) {
		// The query part is added only when params is given; a null params logs the bare url.
		LogUtil.error("Request error: " + url
				+ (params == null ? "" : "?" + params.toUrl()) + " : " + error);
	}
}
