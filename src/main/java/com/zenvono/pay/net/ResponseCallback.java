package com.zenvono.pay.net;

/**
 * Result of an HttpRequest, on the UI thread: onSuccess or onFailure, then onFinish.
 */
public interface ResponseCallback {

	void onSuccess(String requestUrl, String resultContent);

	void onFailure(String requestUrl, String resultContent);

	/**
	 * Runs once per request, after onSuccess or onFailure, for work common to both outcomes.
	 */
	void onFinish();
}
