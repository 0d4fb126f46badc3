package com.zenvono.pay;

import android.app.Activity;
import android.content.SharedPreferences;

import com.calrolin.android.model.User;
import com.calrolin.android.user.UserCore;
import com.zenvono.pay.entity.UserInfo;

/**
 * SDK-wide state of the zenvono side. It keeps no login of its own: the user is UserCore's.
 */
public class ZenvoNoPaySDK {

	/**
	 * Set by whoever shows the float ball; FloatBall.hide clears it.
	 */
	public static boolean isAdd = false;

	/**
	 * Set from the UserCore login key by SessionStore.loadSession; null until that runs with a
	 * user logged in.
	 */
	private static String rnd = null;

	private static final CPInfo cpInfo = new CPInfo();

	/**
	 * The app's one login, UserCore's; null while logged out.
	 */
	public static UserInfo getUserInfo() {
		User user = UserCore.getLoginUser();
		return user == null ? null : new UserInfo(user);
	}

	/**
	 * Run after a UserCore login: the bind-phone prompt once bindPrompt seconds have passed since
	 * this user last saw it, else the notices (closing the prompt fetches them too).
	 */
	public static void onLogin(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("zenvono", Activity.MODE_PRIVATE);
		// Throws if nobody is logged in, because getUserInfo is null then. The key is per uid, so
		// each user keeps their own prompt timer.
		String key = "bindPrompt_" + getUserInfo().getUid();
		long now = System.currentTimeMillis();
		// bindPrompt is in seconds and the stored time in ms. For example, 86400 gives 86,400,000
		// ms. A user never prompted reads 0, so any normal clock shows the prompt.
		if (now - prefs.getLong(key, 0L) >= SdkConfig.getBindPrompt() * 1000L) {
			// The time is saved when the prompt is shown, not when it is closed, so the interval
			// counts from showing.
			prefs.edit().putLong(key, now).commit();
			NoticeManager.getInstance().showBindPhoneDialog(activity);
		} else {
			NoticeManager.getInstance().fetchNotices(activity);
		}
	}

	public static void setRnd(String value) {
		rnd = value;
	}

	public static String getRnd() {
		return rnd;
	}

	public static CPInfo getCPInfo() {
		return cpInfo;
	}

	/**
	 * The game's ids at the backend; the game sets its app id at start (manifest ZENVONO_APPID).
	 */
	public static class CPInfo {
		private String appId;

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}
	}
}
