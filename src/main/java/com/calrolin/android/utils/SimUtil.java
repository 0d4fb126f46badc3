package com.calrolin.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * SIM card and network state.
 */
public class SimUtil {
	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The subscriber id, null when there is none or it may not be read.
	 */
	public static String getImsi(Context context) {
		try {
			// Reading the subscriber id needs phone-state permission; without it null is returned
			// instead of the exception.
			return tm(context).getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static boolean hasSimCard(Context context) {
		// Only a ready SIM counts; absent, locked or unknown states all give false.
		return tm(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * MCC+MNC of the SIM, e.g. "46697".
	 */
	public static String getSimOperator(Context context) {
		return tm(context).getSimOperator();
	}

	/**
	 * False without a context.
	 */
	public static boolean isWifi(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives false, as does a mobile connection.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
