package com.zenvono.pay.data;

import android.app.Activity;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.entity.UserInfo;

/**
 * The zenvono session is UserCore's login; its login key serves as the session rnd.
 */
public class SessionStore {

	private static UserInfo session = null;

	/**
	 * Takes a snapshot of the login at call time. A later login or logout is seen only after this
	 * runs again.
	 */
	public static void loadSession(Activity activity) {
		session = ZenvoNoPaySDK.getUserInfo();
		if (session != null) {
			// While nobody is logged in, rnd keeps whatever value it had before.
			ZenvoNoPaySDK.setRnd(session.getLoginkey());
		}
	}

	/**
	 * Null while nobody is logged in.
	 */
	public static UserInfo getSession() {
		return session;
	}
}
