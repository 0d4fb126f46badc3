/*
 * Holds client settings sent by the server. ServiceInfoCallback writes the package-private fields,
 * and each getter returns the server value, or a built-in default when that value is empty or
 * zero. refreshServiceInfo starts the request, and until a successful reply arrives the getters
 * return defaults.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.zenvono.pay.data.SessionStore;
import com.zenvono.pay.net.ApiUrl;
import com.zenvono.pay.net.HttpRequest;

import java.util.HashMap;
import java.util.UUID;

public final class SdkConfig {

	/**
	 * Raw server values, null until a successful reply sets them.
	 */
	static String serviceQq;
	static String serviceUrl;
	static String servicePhone;
	static int    delayLogin;
	static long   bindPrompt;
	static String payByHand;
	static String downloadApkUrl;
	static String registerLicense;
	static String aboutPage;
	static String shareGame;
	static String downloadApk;
	public static String defaultQq            = "1000000000";
	public static long   defaultBindPrompt    = 259200L;
	public static String defaultServiceUrl    = "http://m.gamestore.example/serviceapp.html";
	public static String defaultServicePhone  = "4000000000";
	public static String defaultPayByHandUrl  = "http://www.gamehub.example/about/paycustom.html";
	public static String defaultDownloadApkUrl = "https://www.gamehub.example/helper.apk";
	public static String noticeUrl             = "http://m.gamestore.example/notice.html";
	public static String aboutUrl              = "http://m.gamestore.example/about.html";
	public static String shareUrl              = "http://www.gamestore.example/app";
	public static String shareText =
			"\u6e38\u620f\u4e2d\u5fc3\uff0c\u53ea\u6dd8\u7cbe\u54c1\uff0c\u70b9\u51fb\u4e0b\u8f7d";

	public static String getDownloadApkUrl() {
		return TextUtils.isEmpty(downloadApkUrl) ? defaultDownloadApkUrl : downloadApkUrl;
	}

	public static String getServiceQq() {
		return TextUtils.isEmpty(serviceQq) ? defaultQq : serviceQq;
	}

	public static String getServiceUrl() {
		return TextUtils.isEmpty(serviceUrl) ? defaultServiceUrl : serviceUrl;
	}

	public static String getServicePhone() {
		return TextUtils.isEmpty(servicePhone) ? defaultServicePhone : servicePhone;
	}

	/**
	 * A delay of 0, whether unset or sent as 0, becomes 1500.
	 */
	public static int getDelayLogin() {
		return delayLogin == 0 ? 1500 : delayLogin;
	}

	public static long getBindPrompt() {
		return bindPrompt == 0L ? defaultBindPrompt : bindPrompt;
	}

	public static String getPayByHandUrl() {
		return TextUtils.isEmpty(payByHand) ? defaultPayByHandUrl : payByHand;
	}

	/**
	 * The about and share getters fall back to the public URL fields, which callers can also
	 * reassign.
	 */
	public static String getAboutUrl() {
		return TextUtils.isEmpty(aboutPage) ? aboutUrl : aboutPage;
	}

	public static void refreshServiceInfo(Activity activity) {
		SessionStore.loadSession(activity);
		// Without a saved session a new random rnd is set, so a device with no session still sends
		// an rnd value.
		if (SessionStore.getSession() == null) {
			ZenvoNoPaySDK.setRnd(UUID.randomUUID().toString());
		}

		String url = ApiUrl.build("info/kefu");
		ServiceInfoCallback serviceCallback = new ServiceInfoCallback();
		HashMap params = new HashMap();
		// The fields change only when ServiceInfoCallback handles a successful reply.
		params.put("vid", ZenvoNoPaySDK.getCPInfo().getAppId());
		params.put("rnd", ZenvoNoPaySDK.getRnd());
		new HttpRequest().send(activity, url, serviceCallback, params);
	}

	public static String getShareUrl() {
		return TextUtils.isEmpty(shareGame) ? shareUrl : shareGame;
	}

	/**
	 * The share text comes from the downloadApk field whenever the server sent one.
	 */
	public static String getShareText() {
		return TextUtils.isEmpty(downloadApk) ? shareText : downloadApk;
	}

}
