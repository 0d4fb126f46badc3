/* Stand-in for the SK planet T store IAP response (not the real SDK): a JSON answer as text. */
package com.skplanet.dodo;

import java.nio.charset.Charset;

public class IapResponse {
	private final String content;

	public IapResponse(String content) {
		this.content = content;
	}

	public String getContentToString() {
		return content;
	}

	public int getContentLength() {
		return content == null ? 0 : content.getBytes(Charset.forName("UTF-8")).length;
	}
}
