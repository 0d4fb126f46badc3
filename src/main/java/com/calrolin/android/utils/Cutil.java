package com.calrolin.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Common static helpers of the SDK: null checks, sizes, meta-data, urls and exit.
 */
public class Cutil {
	/**
	 * True if any argument is null or an empty string.
	 */
	public static boolean checkNull(Object... objs) {
		for (Object o : objs) {
			// Only the exact empty string counts as empty. "  " passes, and the call never invokes
			// o.equals.
			if (o == null || "".equals(o)) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkNull(String... strs) {
		// The cast selects the Object... overload. Without it, the call would resolve to this same
		// method and recurse forever.
		return checkNull((Object[]) strs);
	}

	public static int dip2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5
		// = 5.
		return (int) (dp * scale + 0.5f);
	}

	public static String getDateNowStr() {
		// A new formatter is made on every call, because SimpleDateFormat must not be shared
		// between threads. It uses the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Application meta-data as a string (numbers come back as text), null if absent.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData == null || ai.metaData.get(key) == null) {
				return null;
			}
			// toString turns number or boolean meta-data into text, so 123 comes back as "123".
			return ai.metaData.get(key).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Ends the app: logs the reason and kills the process.
	 */
	public static void exitWithError(String msg) {
		LogUtil.error("Exit:" + msg);
		// The process ends at once, and no finish or onDestroy runs after this.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Adds the login key ("" when logged out) to the url.
	 */
	public static String get337url(String url, String loginkey) {
		// The key is encoded and existing parameters are kept, so "a?x=1" with key "k" gives
		// "a?x=1&loginkey=k".
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("loginkey", loginkey == null ? "" : loginkey)
				.build().toString();
	}

	/**
	 * Opens the url in the browser, with the login key when one is given.
	 */
	public static void redirectTo337(Activity act, String url, String loginkey) {
		// Unlike get337url, a null key leaves the url untouched rather than adding an empty
		// loginkey.
		if (loginkey != null) {
			url = get337url(url, loginkey);
		}
		act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static String urlEncode(String s) {
		try {
			// Form encoding: a space becomes "+", and non-ASCII text is encoded as UTF-8 bytes.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static void alert(Activity act, String msg,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(act).setMessage(msg)
				.setPositiveButton(ResourceUtil.getString(act, "user_ok"), listener)
				.show();
	}
}
