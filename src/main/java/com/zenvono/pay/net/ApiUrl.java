package com.zenvono.pay.net;

/**
 * Addresses of the zenvono backend.
 */
public class ApiUrl {

	private static final String BASE = "http://api.zenvono.example/";

	public static String build(String path) {
		// BASE ends in a slash, so paths are given without one, as "uc/gift".
		return BASE + path;
	}
}
