/*
 * Response handler for the service-info request: on result code 0 it copies each field of the data
 * object into SdkConfig's static settings.
 */
package com.zenvono.pay;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvono.pay.net.ResponseCallback;

final class ServiceInfoCallback implements ResponseCallback {

	ServiceInfoCallback() {
	}

	@Override
	public final void onSuccess(String requestUrl, String resultContent) {
		try {
			JSONObject response = new JSONObject(resultContent);
			int resultCode = response.getInt(ResponseKeys.CODE);
			String data = response.getString(ResponseKeys.DATA);
			// A non-zero code or a failed request leaves the earlier values unchanged.
			if (resultCode == 0) {
				JSONObject info = new JSONObject(data);
				// Fields are set in order, and a missing key throws at that point: fields above it
				// keep their new values and those below keep their old ones.
				SdkConfig.serviceQq = info.getString("serviceQQ");
				SdkConfig.serviceUrl = info.getString("serviceUrl");
				SdkConfig.servicePhone = info.getString("servicePhone");
				SdkConfig.delayLogin = info.getInt("delaylogin");
				SdkConfig.bindPrompt = info.getLong("bindPrompt");
				SdkConfig.payByHand = info.getString("payByRengong");
				SdkConfig.downloadApkUrl = info.getString("downloadAPKUrl");
				SdkConfig.registerLicense = info.getString("registerLicense");
				SdkConfig.aboutPage = info.getString("aboutAnfan");
				SdkConfig.shareGame = info.getString("shareGame");
				SdkConfig.downloadApk = info.getString("downloadAPK");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onFailure(String requestUrl, String resultContent) {
	}

	@Override
	public final void onFinish() {
	}
}
