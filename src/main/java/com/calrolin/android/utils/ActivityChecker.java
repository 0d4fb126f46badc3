/*
 * Checks at startup that the manifest declares each registered activity and that the Facebook
 * application id meta-data is set. A static registry maps fully qualified activity names to
 * checks. The declaration pass walks the activities reported by the package manager, runs each
 * matching check and strikes the name from a working copy, so any name left over was never
 * declared. A missing activity or an unknown package goes to Cutil.exitWithError, while failed
 * checks and a bad id are only logged.
 */
package com.calrolin.android.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.LoginActivity;
import com.calrolin.android.pay.PayCoreMobileActivity;
import com.calrolin.android.pay.PayShowPackagesActivity;
import com.calrolin.android.user.GoogleAcountLogin;
import com.calrolin.android.user.UserPage;
import com.calrolin.android.widget.PopuView;
import com.calrolin.android.widget.Web;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ActivityChecker {
	/**
	 * Built once at class load; the login activity gets a check that accepts anything, so for it
	 * only its presence is tested.
	 */
	private static ActivityRegistry registry = new ActivityRegistry(
			PayCoreMobileActivity.activityInfoChecker(),
			PayShowPackagesActivity.activityInfoChecker(),
			UserPage.activityInfoChecker(),
			GoogleAcountLogin.activityInfoChecker(), Web.activityInfoChecker(),
			PopuView.activityInfoChecker(), new DefaultActivityCheck(
					LoginActivity.class.getName()));

	public static void checkActivities(Activity act) {
		checkDeclaredActivities(act);
		checkFacebookId(act);
	}

	// Exits when a required activity is missing from the manifest.
	private static void checkDeclaredActivities(Activity act) {
		// getActivityNames returns a fresh set, so removing names below leaves the registry
		// intact.
		Set<String> activitiesNames = registry.getActivityNames();
		try {
			PackageInfo info = act.getPackageManager().getPackageInfo(
					act.getPackageName(), PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = info.activities;

			for (ActivityInfo activityInfo : activities) {
				if (activitiesNames.contains(activityInfo.name)) {
					// Removing the name marks it as found; e.g. with seven registered names of
					// which six are declared, one name remains after the loop.
					activitiesNames.remove(activityInfo.name);
					ActivityCheck check = registry.findCheck(activityInfo.name);
					if (check != null) {
						// A failing check is only logged; it neither stops the loop nor counts as
						// undeclared.
						if (!check.check(activityInfo)) {
							LogUtil.error("Activity " + activityInfo.name
									+ " is wrong");
						}
					}
					LogUtil.info("Check Activity " + activityInfo.name
							+ " finish");
				}
			}

			if (activitiesNames.size() > 0) {
				// Only the first leftover name, in hash-set order, appears in the message, even
				// when several are missing.
				String nextName = activitiesNames.iterator().next();
				String message = "Check Activity Error:" + nextName
						+ " is not declared";
				LogUtil.error(message);
				Cutil.exitWithError(message);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Cutil.exitWithError("Error packages:" + act.getPackageName());
		}
	}

	private static void checkFacebookId(Activity act) {
		try {
			String appID = Cutil.getMetaData(act,
					"com.facebook.sdk.ApplicationId");
			if (Cutil.checkNull(appID)) {
				LogUtil.error("facebook id is wrong");
			} else {
				LogUtil.info("facebook id is ok");
			}
		} catch (Exception e) {
			// Any exception while reading the meta-data is treated like an empty id: logged, never
			// fatal.
			LogUtil.error("facebook id is wrong");
		}
	}

	private static class ActivityRegistry {
		Map<String, ActivityCheck> activityChecks = new HashMap<String, ActivityCheck>();

		public ActivityRegistry(ActivityCheck... activityChecks) {
			this.activityChecks.clear();
			for (ActivityCheck activityCheck : activityChecks) {
				this.activityChecks
						.put(activityCheck.getName(), activityCheck);
			}
		}

		public Set<String> getActivityNames() {
			Set<String> out = new HashSet<String>();
			for (String name : activityChecks.keySet()) {
				out.add(name);
			}
			return out;
		}

		public ActivityCheck findCheck(String name) {
			if (activityChecks.containsKey(name)) {
				return activityChecks.get(name);
			}
			return null;
		}
	}

	private static class DefaultActivityCheck extends ActivityCheck {
		public DefaultActivityCheck(String name) {
			super(name);
		}

		@Override
		public boolean check(ActivityInfo activityInfo) {
			return true;
		}
	}

	/**
	 * A named rule for one manifest activity; the name is matched against ActivityInfo.name, and
	 * check returns false when the declared entry is wrong.
	 */
	public static abstract class ActivityCheck {
		private String name = null;

		public ActivityCheck(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public abstract boolean check(ActivityInfo activityInfo);
	}
}
