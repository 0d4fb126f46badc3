/*
 * Drives BattleAlert's message handler the way the game engine does, then checks what each message
 * code produces in the app. Code 1 installs a home-screen shortcut, 1000 opens a web dialog, 2100
 * shows an alert, 11 shows a toast, and other codes are logged. Before each test the backend is
 * started and a set-up BattleAlert activity is built, with an accelerometer added first. The
 * static bundle and send helpers post a Message and let the main looper run, and
 * PurchaseBridgeTest and UpdateTest reuse them. Shake detection is checked by feeding
 * accelerometer readings to the registered listeners.
 */
package com.dalrolio.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrolio.engine.Engine;
import com.dalrolio.ram.BattleAlert;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.MainLooper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Engine messages (shortcut, web dialog, alert and exit dialogs, network toast and other codes) sent to the RamPluginHandler that BattleAlert made, and the shake listener. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
	/**
	 * Page the login flow redirects to when it ends; tests append a fragment or query to stand for
	 * success or an error.
	 */
	private static final String FB_DONE = "https://www.facebook.com/connect/login_success.html";
	private BattleAlert act;

	@Before
	public void start() {
		Backend.start();
		// the phone has an accelerometer for the shake listener
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// each test begins with a resumed BattleAlert.
		act = Robolectric.buildActivity(BattleAlert.class).setup().get();
	}

	/**
	 * Builds a Bundle of string extras from alternating key and value arguments: bundle("msg1",
	 * "Gift", "msg2", "Hi") stores msg1=Gift and msg2=Hi. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
	 */
	static Bundle bundle(String... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			b.putString(kv[i], kv[i + 1]);
		}
		return b;
	}

	/** as the engine sends it: to BattleAlert's handler, the Bundle in obj */
	static void send(int what, Bundle b) {
		// Message.obtain fills what and obj, and sendToTarget queues the message on the handler it
		// was obtained for.
		Message.obtain(BattleAlert.getHandler(), what, b).sendToTarget();
		// Assertions right after each send depend on the queued message having been handled by the
		// time this returns.
		MainLooper.idleFor(0);
	}

	/**
	 * Counts the INSTALL_SHORTCUT broadcasts the application has sent, asserting that each launch
	 * intent targets BattleAlert. Broadcasts are never cleared here, so the count is cumulative
	 * across the test.
	 */
	private int shortcuts() {
		int n = 0;
		for (Intent i : shadowOf(act.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				Intent launch = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				assertEquals(BattleAlert.class.getName(), launch.getComponent().getClassName());
				n++;
			}
		}
		return n;
	}

	@Test
	public void shortcutIsMadeOncePerVersion() {
		send(1, new Bundle());
		assertEquals(1, shortcuts());
		send(1, new Bundle());
		assertEquals(1, shortcuts());
		// an older version had made it: the new one makes it again
		act.getSharedPreferences("DeviceHelper", Context.MODE_PRIVATE).edit().putString("ram_ba_ii", "0.9").commit();
		send(1, new Bundle());
		assertEquals(2, shortcuts());
	}

	/**
	 * Depth-first search of the view tree that returns the first WebView, or null if there is
	 * none. It is used on the dialog's decor view.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		// Non-ViewGroup views fail the instanceof test, so the loop body never runs for them.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void webDialogHandsTheFacebookTokenToTheEngine() {
		send(1000, bundle("msg", "Connecting", "url", "https://www.facebook.com/dialog/oauth?client_id=1", "flag", "fb_login"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CommonDialog && d.isShowing());
		WebView w = webView(d.getWindow().getDecorView());
		assertEquals("https://www.facebook.com/dialog/oauth?client_id=1", shadowOf(w).getLastLoadedUrl());

		// what the WebView reports while the login page redirects to its success page
		WebViewClient c = shadowOf(w).getWebViewClient();
		// The engine's counter carries over between tests, so the test asserts calls + 1 rather
		// than an absolute value.
		int calls = Engine.webCallbackCount();
		c.onPageStarted(w, FB_DONE + "#access_token=TOK42&expires_in=5183", null);
		// onPageStarted shows a ProgressDialog with the msg text, which becomes the latest dialog.
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Connecting", shadowOf(spinner).getMessage());
		c.onPageFinished(w, FB_DONE + "#access_token=TOK42&expires_in=5183");
		MainLooper.idleFor(0);
		assertEquals(calls + 1, Engine.webCallbackCount());
		assertEquals("TOK42", Engine.lastWebToken());
		assertEquals("fb_login", Engine.lastWebFlag());
		// After the token is handed over, the web dialog and the spinner are both dismissed.
		assertFalse(d.isShowing() || spinner.isShowing());
	}

	@Test
	public void webDialogPagesItWatches() {
		send(1000, bundle("msg", "", "url", "https://www.facebook.com/dialog/oauth?client_id=1", "flag", "fb"));
		Dialog d = ShadowDialog.getLatestDialog();
		WebView w = webView(d.getWindow().getDecorView());
		WebViewClient c = shadowOf(w).getWebViewClient();
		int calls = Engine.webCallbackCount();
		c.onPageStarted(w, FB_DONE + "?error=access_denied", null);
		c.onPageFinished(w, FB_DONE + "?error=access_denied");
		assertEquals(calls, Engine.webCallbackCount());
		assertTrue(d.isShowing());
		// The token is accepted with no expires_in and without idling the looper.
		c.onPageFinished(w, FB_DONE + "#access_token=TOK43");
		assertEquals("TOK43", Engine.lastWebToken());
		assertFalse(d.isShowing());

		// a page that cannot load: its error shows, then the dialog closes
		send(1000, bundle("msg", "", "url", "https://www.gamestore.example/event", "flag", "event"));
		d = ShadowDialog.getLatestDialog();
		w = webView(d.getWindow().getDecorView());
		c = shadowOf(w).getWebViewClient();
		c.onPageStarted(w, "https://www.gamestore.example/event", null);
		c.onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://www.gamestore.example/event");
		assertTrue(d.isShowing());
		// 1000 ms of looper time is enough for the dialog to close after the error.
		MainLooper.idleFor(1000);
		assertFalse(d.isShowing());
	}

	@Test
	public void localWebLoadsFromAssetsAndElexUrlCloses() throws Exception {
		send(1000, bundle("msg", "", "url", "help.html", "flag", "help_localweb"));
		Dialog d = ShadowDialog.getLatestDialog();
		WebView w = webView(d.getWindow().getDecorView());
		assertEquals("file:///android_asset/help.html", shadowOf(w).getLastLoadedUrl());
		// open throws IOException if help.html is absent from the test assets, which fails the
		// test.
		act.getAssets().open("help.html").close();
		// the page's Close link
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "elex://close"));
		assertFalse(d.isShowing());
	}

	@Test
	public void alertShowsTheGamesTextAndButtons() {
		send(2100, bundle("msg1", "Gift", "msg2", "You got 5 gems", "msg3", "Take", "msg4", "Later"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gift", shadowOf(d).getTitle());
		assertEquals("You got 5 gems", shadowOf(d).getMessage());
		assertEquals("Later", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLooper.idleFor(0);
		assertFalse(d.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void appExitConfirmsThenLeaves() {
		send(2100, bundle("msg1", "Quit?", "msg2", "Leave the battle?", "msg3", "Yes", "msg4", "APP_EXIT"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(d).getTitle());
		assertEquals("Yes", d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MainLooper.idleFor(0);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// The positive path gets its own dialog from a fresh message.
		send(2100, bundle("msg1", "Quit?", "msg2", "Leave the battle?", "msg3", "Yes", "msg4", "APP_EXIT"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLooper.idleFor(0);
		assertTrue(act.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void networkFailureToastAndOtherCodesReachHandleInvoke() {
		send(11, null);
		assertEquals("网络连接失败，请检查您的网络。", ShadowToast.getTextOfLatestToast());
		send(77, bundle("k", "v"));
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("BattleAlert")) {
			log.append(l.msg).append('\n');
		}
		// The whole log is the failure message, and the trailing newlines stop "invoke 11" from
		// matching a line such as "invoke 110".
		assertTrue(log.toString(), log.indexOf("invoke 11\n") >= 0 && log.indexOf("invoke 77 [k]\n") >= 0);
	}

	/**
	 * Delivers one accelerometer reading (x, 0, 9.8) to the listeners on the sensor manager. Only
	 * x varies, and z holds a steady gravity value.
	 */
	private void accelerate(float x) {
		SensorManager sm = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { x, 0, 9.8f }).build());
	}

	@Test
	public void shakeTellsTheEngine() throws Exception {
		// The engine's shake counter carries over between tests, so the test uses a baseline.
		int n = Engine.shakeCount();
		accelerate(0);
		// A real 80 ms wait, just past the 70 ms window, so the next reading is compared.
		Thread.sleep(80);
		accelerate(1); // gentle
		assertEquals(n, Engine.shakeCount());
		Thread.sleep(80);
		accelerate(100); // hard
		assertEquals(n + 1, Engine.shakeCount());
		accelerate(0); // within 70 ms of the last reading: not looked at
		assertEquals(n + 1, Engine.shakeCount());
	}
}
