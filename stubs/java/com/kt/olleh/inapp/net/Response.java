/* Stand-in for the KT olleh API response (not the real SDK): the body of an answer to an API call. */
package com.kt.olleh.inapp.net;

public class Response {
	private final String body;

	public Response(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return body;
	}
}
