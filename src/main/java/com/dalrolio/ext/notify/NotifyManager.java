/*
 * Builds a VIEW intent for the file with a MIME type taken from type, then posts a notification
 * whose tap fires that intent. When start is 1 it also fires the intent right away on the main
 * thread.
 */
package com.dalrolio.ext.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.calrolin.android.Settings;

import java.io.File;

/**
 * Status-bar notification that opens a downloaded file (an "apk" is installed); start == 1 also
 * opens it at once.
 */
public class NotifyManager {

	public static void sendNotify(final Context context, int id, String tag, String type, String path, int start) {
		File file = new File(path);
		// apk gets the package-archive type so the installer opens it; any other type is looked up
		// by extension, and an unknown extension leaves the intent with no type.
		String mime = "apk".equals(type) ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Notification n = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(Settings.getAppName(context))
				.setContentText(file.getName())
				.setTicker(file.getName())
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// tag and id together identify the notification, so posting the same pair again replaces
		// it.
		nm.notify(tag, id, n);

		if (start == 1) {
			// may be called from the download thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					context.startActivity(intent);
				}
			});
		}
	}
}
