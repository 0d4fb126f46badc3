package com.calrolin.android.sdks;

import android.app.Activity;
import android.content.Context;

import com.calrolin.android.utils.LogUtil;

/**
 * Starts the third-party SDKs with the host activity and forwards its lifecycle to them. No
 * such SDK is bundled, so nothing takes the back key.
 */
public class SdkCore {
	private static Activity activity = null;
	private static boolean initFinish = false;
	private static boolean debug = false;

	/**
	 * Each call replaces the stored activity. Only the activity passed last ends the SDKs in
	 * onDestroy.
	 */
	public static void initAll(Activity act, boolean isDebug) {
		activity = act;
		debug = isDebug;
		initFinish = true;
		LogUtil.info("SdkCore init finish, debug:" + debug);
	}

	public static boolean isInitFinish() {
		return initFinish;
	}

	/**
	 * Reports a new registration to the SDKs.
	 */
	public static void registerAction(Context context, String uid) {
		LogUtil.info("SdkCore register:" + uid);
	}

	public static void onStart(Activity act) {
		LogUtil.verbose("SdkCore start:" + act.getClass().getSimpleName());
	}

	public static void onStop(Activity act) {
		LogUtil.verbose("SdkCore stop:" + act.getClass().getSimpleName());
	}

	/**
	 * The SDKs end with the activity they were started with.
	 */
	public static void onDestroy(Activity act) {
		// Destroying any other activity leaves the state alone. A second activity closing does not
		// reset init.
		if (act == activity) {
			activity = null;
			initFinish = false;
			LogUtil.info("SdkCore destroyed");
		}
	}

	/**
	 * True when an SDK took the back key.
	 */
	public static boolean onBackPressed() {
		return false;
	}
}
