/*
 * Sends engine message 44, whose msg1 is an update URL, and checks each branch. An apk URL
 * downloads with a progress dialog and notification, then installs and exits. An app-page URL is
 * opened and the app exits, a blank one schedules a relaunch and exits, and a failed download or
 * missing storage hands the URL to a viewer. SlowApk is a one-shot local HTTP server that holds
 * back part of the file, so tests can act while the download sits at 40%.
 */
package com.dalrolio.ext;

import static com.dalrolio.ext.GameBridgeTest.bundle;
import static com.dalrolio.ext.GameBridgeTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrolio.ext.notify.MyIntentService;
import com.dalrolio.ram.BattleAlert;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.MainLooper;
import com.zalvavex.alert.zenvono.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

/** Engine message 44 (msg1 = update URL) through RamPluginHandler to UpdateHelper / DeviceHelper. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Notification id of the download progress, present during the download and removed when it
	 * ends or is cancelled.
	 */
	private static final int DOWNLOAD_ID = 20140403;
	private BattleAlert act;
	private NotificationManager nm;

	@Before
	public void start() {
		Backend.start();
		act = Robolectric.buildActivity(BattleAlert.class).setup().get();
		nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		// Mounted storage lets the download branch run; failedDownloadHandsTheUrlToTheBrowser
		// switches it to removed to reach the other branch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static boolean exited() {
		return ShadowProcess.wasKilled(Process.myPid());
	}

	private static final Callable<Boolean> EXITED = new Callable<Boolean>() {
		public Boolean call() {
			return exited();
		}
	};

	/**
	 * Drains started activities in order until one has the given action, and returns null if none
	 * does. It consumes the queue, so earlier intents with other actions are lost.
	 */
	private Intent started(String action) {
		Intent i;
		while ((i = shadowOf(act).getNextStartedActivity()) != null) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Repeats started while the looper runs until an intent with the action appears. Intents with
	 * other actions seen along the way are discarded.
	 */
	private Intent waitStarted(final String action) {
		final Intent[] got = new Intent[1];
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return (got[0] = started(action)) != null;
			}
		});
		return got[0];
	}

	@Test
	public void apkUrlDownloadsWithProgressThenInstallsAndExits() throws Exception {
		// The surrounding spaces check that the URL is trimmed before it is used.
		send(44, bundle("msg1", " http://www.gamestore.example/download/Security.apk "));
		MainLooper.idleUntil(EXITED);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.update_progress)).getProgress());
		assertFalse(d.isShowing());
		assertTrue(act.isFinishing());
		// The download notification is removed, and an install notification with tag "install" and
		// id 1 is posted.
		assertNull(shadowOf(nm).getNotification(DOWNLOAD_ID));
		assertNotNull(shadowOf(nm).getNotification("install", 1));
		File apk = new File(Environment.getExternalStorageDirectory(), "download/BattleAlert.apk");
		// ZipFile throws if the saved file is not a valid archive, and the manifest entry shows
		// that an apk was written.
		ZipFile zip = new ZipFile(apk);
		assertNotNull(zip.getEntry("AndroidManifest.xml"));
		zip.close();
		Intent install = started(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void otherUrlOpensItAndExits() {
		send(44, bundle("msg1", "https://www.gamestore.example/app/security"));
		assertEquals("https://www.gamestore.example/app/security", started(Intent.ACTION_VIEW).getDataString());
		assertTrue(exited());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noUrlRestartsTheGame() {
		// A URL of blanks only counts as no URL.
		send(44, bundle("msg1", "  "));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((android.app.AlarmManager) act
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm's PendingIntent relaunches BattleAlert after the process exits.
		Intent launch = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(BattleAlert.class.getName(), launch.getComponent().getClassName());
		assertTrue(exited());
	}

	/** serves one apk of 10000 bytes: 4000 at once, the rest when released (or an error status) */
	static class SlowApk extends Thread {
		final ServerSocket ss;
		final CountDownLatch go = new CountDownLatch(1);
		final String status;

		SlowApk(String status) throws Exception {
			this.status = status;
			// Port 0 picks a free port, and the socket is bound to loopback with a backlog of 1
			// for the single download.
			ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			// Daemon, so a thread still blocked in accept or await cannot keep the JVM alive.
			setDaemon(true);
			start();
		}

		String url() {
			return "http://127.0.0.1:" + ss.getLocalPort() + "/Security.apk";
		}

		public void run() {
			try {
				Socket s = ss.accept();
				InputStream in = s.getInputStream();
				// Sleeps until request bytes arrive and a read of them returns data, without
				// parsing the request.
				while (in.available() == 0 || in.read(new byte[in.available()]) <= 0) {
					Thread.sleep(5);
				}
				OutputStream out = s.getOutputStream();
				// Content-Length 10000 lets the client compute progress: 4000 of 10000 bytes is
				// 40%. A non-200 status makes the download fail.
				out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 10000\r\nConnection: close\r\n\r\n").getBytes());
				out.write(new byte[4000]);
				out.flush();
				// Withholds the last 6000 bytes until go is counted down or 15 seconds pass, so
				// progress stays at 40%.
				go.await(15, TimeUnit.SECONDS);
				out.write(new byte[6000]);
				s.close();
				ss.close();
			} catch (Exception e) {
				// the client went away
			}
		}
	}

	/**
	 * Starts a download from the server and waits for 40%. At two decimals, 4000 and 10000 bytes
	 * show as 0.00 and 0.01 MB.
	 */
	private AlertDialog startSlowDownload(SlowApk server) {
		send(44, bundle("msg1", server.url()));
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		final ProgressBar bar = (ProgressBar) d.findViewById(R.id.update_progress);
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getProgress() == 40;
			}
		});
		assertEquals("40%, 0.00 MB / 0.01 MB", ((TextView) d.findViewById(R.id.downloadInfoContent)).getText().toString());
		assertEquals(R.layout.app_download_notification, shadowOf(nm).getNotification(DOWNLOAD_ID).contentView.getLayoutId());
		return d;
	}

	@Test
	public void cancelStopsTheDownloadAndExits() throws Exception {
		SlowApk server = new SlowApk("200 OK");
		AlertDialog d = startSlowDownload(server);
		// The negative button cancels the download. The server is then released and the looper
		// runs for a second, to show no install follows.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MainLooper.idleUntil(EXITED);
		assertNull(shadowOf(nm).getNotification(DOWNLOAD_ID));
		server.go.countDown();
		server.join(5000);
		MainLooper.idleFor(1000);
		assertNull(started(Intent.ACTION_VIEW));
		assertNull(shadowOf(nm).getNotification("install", 1));
	}

	@Test
	public void backgroundGoesHomeWhileTheDownloadGoesOn() throws Exception {
		SlowApk server = new SlowApk("200 OK");
		AlertDialog d = startSlowDownload(server);
		// The positive button sends the player to the home screen without exiting, and the
		// download continues.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLooper.idleFor(0);
		assertTrue(started(Intent.ACTION_MAIN).hasCategory(Intent.CATEGORY_HOME));
		assertFalse(exited());
		// a tap on the download notification brings the game back
		Intent tap = shadowOf(shadowOf(nm).getNotification(DOWNLOAD_ID).contentIntent).getSavedIntent();
		// Runs the notification's saved intent through MyIntentService as a tap would, and
		// waitStarted then waits for BattleAlert's launch.
		Robolectric.buildService(MyIntentService.class, tap).create().startCommand(0, 1);
		assertEquals(BattleAlert.class.getName(), waitStarted(Intent.ACTION_MAIN).getComponent().getClassName());
		server.go.countDown();
		MainLooper.idleUntil(EXITED);
		assertNotNull(shadowOf(nm).getNotification("install", 1));
	}

	@Test
	public void failedDownloadHandsTheUrlToTheBrowser() throws Exception {
		// The 404 status makes the download fail, so the URL goes to ACTION_VIEW and no download
		// notification is left.
		SlowApk server = new SlowApk("404 Not Found");
		send(44, bundle("msg1", server.url()));
		assertEquals(server.url(), waitStarted(Intent.ACTION_VIEW).getDataString());
		assertNull(shadowOf(nm).getNotification(DOWNLOAD_ID));

		// With storage removed, an apk URL goes straight to the viewer and the app stays alive.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		send(44, bundle("msg1", "http://www.gamestore.example/download/Security.apk"));
		assertEquals("http://www.gamestore.example/download/Security.apk", waitStarted(Intent.ACTION_VIEW).getDataString());
		assertFalse(exited());
	}
}
