/*
 * Holds the log tag and the set of HTTP methods a request can use.
 */
package com.calrolin.sentry.helpers;

public class ProtocolConstants {
	public static final String LOG_TAG = "Protocol";

	public enum HttpMethod {
	    HTTP_GET,
	    HTTP_POST,
	    HTTP_PUT,
	    HTTP_DELETE
	}
}
