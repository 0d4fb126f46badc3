package com.zenvono.pay;

/**
 * Keys of the backend's JSON answers: {"code": 0 on success, "data": payload}.
 */
public final class ResponseKeys {

	/**
	 * Callers compare this with 0 through getInt; any other value means the request was refused.
	 */
	public static final String CODE = "code";
	public static final String DATA = "data";

	private ResponseKeys() {
	}
}
