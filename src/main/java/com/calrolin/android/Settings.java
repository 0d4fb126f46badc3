/*
 * Holds process-wide static SDK settings: the version, the language code, the base API URL, an
 * optional common user id, the debug and analytics flags, and the first application context it is
 * given. The language is fixed once, when the class loads, and the base API URL appends it as a
 * path segment.
 */
package com.calrolin.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * 工程中的静态配置
 */
public class Settings {

	private final static String version = "2.2.4.8";
	protected final static String LOG_PREFIX_TEMPLATE = "[{0}][{1}]:";
	private static String lang = "en";
	private static String commonUID = null;
	private static Context appContext = null;
	private static boolean debug = true;
	private static boolean analyse_on = true;

	static {
		initLanguage();
	}

	public static String getVersion() {
		return version;
	}

	public static String getLanguage() {
		return lang;
	}
	
	/**
	 * Only the first context is kept; later calls are ignored.
	 */
	public static void initContext(Context context){
		if(appContext==null){
			appContext = context;
		}
	}
	
	public static Context getContext() {
		return appContext;
	}
	
	/**
	 * Maps the default locale. "en" stays. "zh" becomes "tw" for country TW and otherwise stays
	 * "zh". "pt", "tr" and "ko" pass through. Any other language, for example "fr", becomes "en".
	 */
	private static void initLanguage() {
		lang = Locale.getDefault().getLanguage();
		if (!lang.equals("en")) {
			if (lang.equals("zh")) {
				if (Locale.getDefault().getCountry().equals("CN")) {
					lang = "zh";
				}
				if (Locale.getDefault().getCountry().equals("TW")) {
					lang = "tw";
				}
			} else if (lang.equals("pt") || lang.equals("tr")
					|| lang.equals("ko")) {

			} else {
				lang = "en";
			}
		}
	}

	public static void setCommonUid(String uid){
		commonUID = uid;
	}

	public static String getCommonUid(){
		return commonUID;
	}

	public static String getBaseApiUrl(){
		return "https://api.sdkhost.example/" + getLanguage();
	}

	public static void setDebug(boolean isdebug){
		debug = isdebug;
	}

	public static boolean isDebug(){
		return debug;
	}

	public static String getAppVersion(Context context){
		PackageManager pm = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package yields an empty string rather than null.
			return "";
		}
		if(packInfo==null){
			return "";
		}
		return packInfo.versionName;
	}

	public static String getAppName(Context context) {
		String appName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
			// If the lookup fails, appName stays empty.
			appName = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return appName;
	}

	public static void closeAnalyse() {
		analyse_on = false;
	}

	public static boolean isAnalyseOn() {
		return analyse_on;
	}
}
