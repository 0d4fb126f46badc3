/* Stand-in for the KT olleh in-app listener (not the real SDK): the answers KTInAppActivity gives. */
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

public interface OnInAppListener {
	void OnResultPurchase(String tId, String productId, String didId);

	void OnError(String code, String message);

	void OnResultAPI(String apiId, Response response);

	void OnResultOLDAPI(String apiId, String response);

	void OnResultFileURL(String fileName, String fileUrl);
}
