/*
 * Records the analytics app id and channel at init, then the account and game server as they are
 * set. It logs resume and pause events only after init has set an app id. The resumed flag pairs
 * each pause with an earlier resume, so a second pause in a row logs nothing.
 */
package com.calrolin.android.sdks;

import android.app.Activity;

import com.calrolin.android.utils.LogUtil;

/**
 * Own wrapper of the TalkingData game analytics: keeps the app id, channel, account and game
 * server and logs the session events.
 */
public class TalkingData {
	private static String appId = null;
	private static String channel = null;
	private static String uid = null;
	private static String server = null;
	private static boolean resumed = false;

	public static void init(Activity activity, String id, String ch) {
		appId = id;
		channel = ch;
		LogUtil.info("TalkingData init:" + appId + " channel:" + channel);
	}

	public static void onResume(Activity activity) {
		if (appId != null) {
			resumed = true;
			LogUtil.verbose("TalkingData resume:" + activity.getClass().getSimpleName());
		}
	}

	public static void onPause(Activity activity) {
		if (appId != null && resumed) {
			resumed = false;
			LogUtil.verbose("TalkingData pause:" + activity.getClass().getSimpleName());
		}
	}

	/**
	 * Unlike the session events, this works before init; the stored uid is then included when the
	 * server is set.
	 */
	public static void setUid(String id) {
		uid = id;
		LogUtil.verbose("TalkingData account:" + uid);
	}

	public static void setGameServer(String s) {
		server = s;
		LogUtil.verbose("TalkingData server:" + server + " account:" + uid);
	}
}
