/*
 * Static helpers for the game. Each one reaches BattleAlert.getInstance(), so they work only after
 * that activity's onCreate has run. Any work that touches the UI is posted with runOnUiThread, so
 * callers on other threads can use them. getValue and setValue share one private preferences file.
 */
package com.dalrolio.ext;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.calrolin.android.Settings;
import com.dalrolio.ram.BattleAlert;

/**
 * Device services the game asks for through RamPluginHandler and UpdateHelper; the Context is the
 * live BattleAlert.
 */
public class DeviceHelper {
	private static final String PREFS = "DeviceHelper";

	public static String getValue(String key) {
		// Returns null when the key was never set.
		return BattleAlert.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setValue(String key, String value) {
		SharedPreferences.Editor e = BattleAlert.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		e.putString(key, value);
		// commit writes synchronously, so a getValue right after sees the value.
		e.commit();
	}

	public static String getVersionName() {
		return Settings.getAppVersion(BattleAlert.getInstance());
	}

	/** launcher shortcut to the game, with the app's name and icon */
	public static void createShortCut() {
		Context ctx = BattleAlert.getInstance();
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launch intent names the game activity in this app's package, so the shortcut opens
		// the game directly.
		launch.setClassName(ctx, BattleAlert.class.getName());

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, Settings.getAppName(ctx));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(ctx, ctx.getApplicationInfo().icon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// Asks the launcher not to add a second copy of this shortcut.
		shortcut.putExtra("duplicate", false);
		ctx.sendBroadcast(shortcut);
	}

	/** msg is the loading text shown while the page loads */
	public static void showDialog(final String msg, final String url, final String flag) {
		final Activity act = BattleAlert.getInstance();
		act.runOnUiThread(new Runnable() {
			public void run() {
				// A null or empty msg keeps WebDialog.loading as it was; the static value also
				// carries over to later dialogs.
				if (msg != null && msg.length() > 0) {
					WebDialog.loading = msg;
				}
				new WebDialog(act, url, flag).show();
			}
		});
	}

	/** cancel "APP_EXIT" makes it the exit confirmation: ok leaves the game */
	public static void showAlertDialog(final String title, final String msg, final String ok, final String cancel) {
		final Activity act = BattleAlert.getInstance();
		act.runOnUiThread(new Runnable() {
			public void run() {
				// In exit mode the negative button shows the platform's Cancel label rather than
				// the literal APP_EXIT.
				final boolean exit = "APP_EXIT".equals(cancel);
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle(title);
				builder.setMessage(msg);
				builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (exit) {
							exitApp();
						}
					}
				});
				if (exit) {
					builder.setNegativeButton(android.R.string.cancel, null);
				} else if (cancel != null && cancel.length() > 0) {
					builder.setNegativeButton(cancel, null);
				}
				builder.show();
			}
		});
	}

	public static void openUrl(String url) {
		final Activity act = BattleAlert.getInstance();
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK opens the viewer in its own task rather than on top of the game.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.runOnUiThread(new Runnable() {
			public void run() {
				act.startActivity(intent);
			}
		});
	}

	/** ends the game: the activity, then the process */
	public static void exitApp() {
		final Activity act = BattleAlert.getInstance();
		act.runOnUiThread(new Runnable() {
			public void run() {
				act.finish();
				// killProcess follows finish in the same UI-thread run, so the process ends
				// without waiting for the activity to be torn down.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	/** starts the game again shortly after this process is gone */
	public static void restart() {
		Context ctx = BattleAlert.getInstance();
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClassName(ctx, BattleAlert.class.getName());
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the alarm
		// fires this new one.
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, launch, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// An RTC alarm set 500 ms ahead does not wake the device; exitApp then ends the process,
		// and the alarm relaunches the game.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pi);
		exitApp();
	}

	public static void backToHome() {
		// The HOME category sends the user to the launcher while the game keeps running.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BattleAlert.getInstance().startActivity(home);
	}
}
