/*
 * Robolectric tests of the host SDK's float window, remote config, plugins, install referrer, web
 * page, lifecycle and analytics, each run against a freshly set-up BattleAlert activity, with the
 * Backend started once for the class. login() plays the engine's init message and fills in the
 * login page, so a test can check what a logged-in session sees. window() finds float views among
 * those added to the shadow window manager, and logged() searches ShadowLog by tag and message
 * prefix. The static got list is how helper classes report back; start() clears it and the log
 * before each test.
 */
package com.calrolin.android.func;

import static org.junit.Assert.*;
import static com.calrolin.android.user.LoginTest.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolin.android.ReferrerReceiver;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.pay.PayCoreMobileActivity;
import com.calrolin.android.pay.PayShowPackagesActivity;
import com.calrolin.android.sdks.SdkCore;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.user.UserPage;
import com.calrolin.android.widget.Web;
import com.calrolin.android.widget.floatwin.BaseMoveView;
import com.calrolin.android.widget.floatwin.RectBackView;
import com.dalrolio.ram.BattleAlert;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.MainLooper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Float window and remote config, plugins, install referrer, in-app web page, lifecycle and analytics. */
@RunWith(RobolectricTestRunner.class)
public class FuncTest {
	/**
	 * Static, because Plugin and Forward are created by the SDK from class names and have no
	 * reference to the test instance.
	 */
	static final List<String> got = new ArrayList<String>();
	private ActivityController<BattleAlert> ctl;
	private BattleAlert game;

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Before
	public void start() {
		got.clear();
		ShadowLog.clear();
		// a test of another class that ended during pay init leaves it marked running
		ReflectionHelpers.setStaticField(PayCenter.class, "initRunning", false);
		ctl = Robolectric.buildActivity(BattleAlert.class).setup();
		game = ctl.get();
	}

	/** What the engine's "init 337" does: the login page, then pay init; returns the login key. */
	private String login() {
		Message.obtain(BattleAlert.getHandler(), 337, new Bundle()).sendToTarget();
		// Runs the queued handler work, so the login page's start is recorded before it is read.
		MainLooper.idleFor(0);
		UserPage page = Robolectric.buildActivity(UserPage.class, next(game, UserPage.class)).setup().get();
		((EditText) view(page, "mobilev2_337_user_login_username_val")).setText("player1");
		((EditText) view(page, "mobilev2_337_user_login_password_val")).setText("secret1");
		view(page, "mobilev2_337_user_btn_dologin").performClick();
		// Waits for both the UserCore login and the pay-init log line, so callers can rely on pay
		// init having run.
		MainLooper.idleUntil(() -> UserCore.isLogin() && logged("BattleAlert", "337 pay init:"));
		return UserCore.getLoginUser().getLoginkey();
	}


	private static View view(Activity a, String id) {
		// SDK ids are looked up by name in the game's package, not through generated constants.
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private <T extends View> T window(Class<T> cls) {
		// Float views are added straight to the window manager, not to the activity layout; the
		// method returns null when no view of that class has been added.
		for (View v : ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews()) {
			if (cls.isInstance(v)) {
				return cls.cast(v);
			}
		}
		return null;
	}

	private int res(String type, String name) {
		return game.getResources().getIdentifier(name, type, game.getPackageName());
	}

	private static boolean logged(String msg) {
		// Default form: the SDK's log tag and its [337] message prefix.
		return logged("Mobile337Android", "[337]" + msg);
	}

	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag)) {
			if (l.msg.startsWith(msg)) {
				return true;
			}
		}
		return false;
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the coordinates
		// matter to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void floatWindowOfTheServerOpensItsButtonsAndSnapsToTheEdge() {
		// A final list acts as a holder the anonymous callback can fill.
		final List<RemoteConfig> rc = new ArrayList<RemoteConfig>();
		RemoteConfig.getRemoteConfig(game, new RemoteConfig.Callback() {
			public void onSuccess(RemoteConfig c) { rc.add(c); }
			public void onFailed() { }
		});
		MainLooper.idleUntil(() -> !rc.isEmpty());
		assertEquals("1001 zv-pay-1001 UA-0000000-1", rc.get(0).getGameid() + " " + rc.get(0).getPayid() + " " + rc.get(0).getGa());

		String key = login();
		assertTrue(PayCore.isInitFinish());
		FuncCore.showFloatWindow(game);
		MainLooper.idleUntil(() -> window(BaseMoveView.class) != null);
		BaseMoveView move = window(BaseMoveView.class);
		RectBackView panel = window(RectBackView.class);
		// Panel children are in this order, so child i is the button for names[i].
		String[] names = { "user", "pay", "support", "forum", "fans", "gift", "web" };
		assertEquals(names.length, panel.getChildCount());
		// Before the first tap the panel's buttons are GONE.
		assertEquals(View.GONE, panel.getChildAt(0).getVisibility());

		move.performClick();
		for (int i = 0; i < names.length; i++) {
			// Each panel child holds its button at index 1; the button's child 0 is the icon and
			// child 1 is the label.
			ViewGroup btn = (ViewGroup) ((ViewGroup) panel.getChildAt(i)).getChildAt(1);
			assertEquals(View.VISIBLE, panel.getChildAt(i).getVisibility());
			assertEquals(game.getString(res("string", "floatwindow_btn_" + names[i])), ((TextView) btn.getChildAt(1)).getText());
			assertEquals(res("drawable", "mobilev2_337_float_" + names[i]), shadowOf(((ImageView) btn.getChildAt(0)).getDrawable()).getCreatedFromResId());
		}
		panel.getChildAt(2).performClick(); // support: its page in the browser, with the login key
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.gamestore.example/serviceapp.html?loginkey=" + key, browser.getDataString());
		// After a button is used the panel hides as INVISIBLE, so the float ball is tapped again
		// before each following button.
		assertEquals(View.INVISIBLE, panel.getChildAt(0).getVisibility());
		move.performClick();
		panel.getChildAt(0).performClick(); // user: the account page
		assertNotNull(next(game, Web.class));
		move.performClick();
		panel.getChildAt(1).performClick(); // pay: the package store
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(PayShowPackagesActivity.class.getName(), store.getComponent().getClassName());

		// The drag updates these layout params in place, so reading them after each touch shows
		// the new position.
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) move.getLayoutParams();
		int w = game.getWindowManager().getDefaultDisplay().getWidth();
		touch(move, MotionEvent.ACTION_DOWN, 10, 10);
		touch(move, MotionEvent.ACTION_MOVE, w - 100, 200);
		// Grabbed at (10,10) and moved to (w-100,200), the view's corner lands at w-100-10 =
		// w-110, and y is 200-10 = 190.
		assertEquals(w - 110, lp.x);
		touch(move, MotionEvent.ACTION_UP, w - 100, 200);
		// Released there, the view snaps flush to the right edge: x becomes the display width
		// minus the view's width.
		assertEquals(w - move.getWidth(), lp.x);
		assertEquals(190, lp.y); // the point grabbed stays under the finger
		touch(move, MotionEvent.ACTION_DOWN, 10, 10);
		touch(move, MotionEvent.ACTION_MOVE, 100, 30);
		touch(move, MotionEvent.ACTION_UP, 100, 30);
		// Dragged from (10,10) to (100,30), it sits at 90,20 before release; released near the
		// top-left, it ends at 0,0.
		assertEquals("0,0", lp.x + "," + lp.y);
		// a drag up and to the left is a drag too, not a tap that opens the panel
		touch(move, MotionEvent.ACTION_DOWN, move.getWidth() - 2, move.getHeight() - 2);
		touch(move, MotionEvent.ACTION_MOVE, 2, 2);
		touch(move, MotionEvent.ACTION_UP, 2, 2);
		// Lets any panel toggle posted by the touch run before visibility is checked.
		MainLooper.idleFor(0);
		assertNotEquals(View.VISIBLE, panel.getChildAt(0).getVisibility());

		FuncCore.destoryFloatWindow(game);
		// Destroying the float window removes both the ball and the panel from the window manager.
		assertNull(window(BaseMoveView.class));
		assertNull(window(RectBackView.class));
	}

	/** An app the portal does not know: its answer is not OK. */
	public static class OtherApp extends Activity {
		/**
		 * The nanoTime suffix makes the package name unique, so the backend cannot know it.
		 */
		static final String PKG = "com.example.other" + System.nanoTime();

		@Override
		public String getPackageName() {
			return PKG;
		}
	}

	@Test
	public void notOkAnswerShowsNoFloatWindow() {
		OtherApp other = Robolectric.buildActivity(OtherApp.class).setup().get();
		FuncCore.showFloatWindow(other);
		// First waits until the backend has seen this package, then idles one more second so a
		// late answer could still add a window.
		MainLooper.idleUntil(() -> Backend.state().contains(OtherApp.PKG));
		long end = System.currentTimeMillis() + 1000;
		MainLooper.idleUntil(() -> System.currentTimeMillis() > end);
		assertNull(window(BaseMoveView.class));
	}

	public static class Plugin {
		public Plugin() {
			got.add("plugin");
		}
	}

	/** An app whose mobile337v2_plugins names a class that does not exist before a real one. */
	public static class PluginHost extends Activity {
		@Override
		public Resources getResources() {
			Resources r = super.getResources();
			return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					// The first name has no class and the second is real, so the test shows a
					// missing plugin does not stop the ones after it.
					return new String[] { "com.example.NoSuchPlugin", Plugin.class.getName() };
				}
			};
		}
	}

	@Test
	public void pluginsAreCreatedAndAMissingOneIsLogged() {
		// Setting up the game itself logged neither plugin error for its own handler.
		assertFalse(logged("Plugin:com.dalrolio.ext.RamPluginHandler is not exist"));
		assertFalse(logged("Plugin:com.dalrolio.ext.RamPluginHandler can not init"));
		FuncCore.initPlugins(Robolectric.buildActivity(PluginHost.class).setup().get());
		assertTrue(logged("Plugin:com.example.NoSuchPlugin is not exist"));
		// Exactly one Plugin was constructed.
		assertEquals("[plugin]", got.toString());
	}

	public static class Forward extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			got.add(intent.getStringExtra("referrer"));
		}
	}

	@Test
	public void installReferrerIsStoredForwardedAndReportedAfterLogin() throws Exception {
		// Registers ReferrerReceiver with two forward targets in its meta-data; forward.1 names a
		// class that does not exist.
		ActivityInfo info = new ActivityInfo();
		info.name = ReferrerReceiver.class.getName();
		info.packageName = game.getPackageName();
		info.metaData = new Bundle();
		info.metaData.putString("forward.1", "com.example.NoSuchReceiver");
		info.metaData.putString("forward.2", Forward.class.getName());
		shadowOf(game.getPackageManager()).addOrUpdateReceiver(info);

		// A unique referrer lets the later backend lookup find this test's install and no earlier
		// one.
		String ref = "utm_source=test" + System.nanoTime();
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ref.replace("=", "%3D")));
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dlater"));
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%zz")); // not decodable
		MainLooper.idleFor(0);
		// Only the first referrer is stored, decoded from %3D back to "="; later ones, even the
		// one that cannot be decoded, do not replace it.
		assertEquals(ref, ReferrerReceiver.getReferrer(game));
		// All three broadcasts are forwarded exactly as received, still encoded.
		assertEquals("[" + ref.replace("=", "%3D") + ", utm_source%3Dlater, utm_source%zz]", got.toString());
		// The missing receiver is logged and the others are still forwarded.
		assertTrue(logged("com.example.NoSuchReceiver"));

		login();
		final String uid = UserCore.getLoginUser().getUid();
		// The install is reported only after login, so the test waits until the backend state
		// mentions the referrer.
		MainLooper.idleUntil(() -> Backend.state().contains(ref));
		JSONArray installs = new JSONObject(Backend.state()).getJSONArray("installs");
		JSONObject last = null;
		// If the referrer appears more than once, the last matching install entry is the one
		// checked.
		for (int i = 0; i < installs.length(); i++) {
			if (installs.getJSONObject(i).getString("referrer").equals(ref)) {
				last = installs.getJSONObject(i);
			}
		}
		assertEquals(uid, last.getString("uid"));
		assertEquals(game.getPackageName(), last.getString("source"));
	}

	public static class CookieCallback implements Web.Callback {
		public void onFinish(Web.Cookie cookie) {
			got.add(cookie.getCookies().toString());
		}
	}

	@Test
	public void webPageGetsTheLoginKeyAndReportsItsCookieOnClose() {
		String key = login();
		String url = "http://account.gameportal.example/en/pass/userInfo";
		Web.go(game, url, new CookieCallback());
		ActivityController<Web> c = Robolectric.buildActivity(Web.class, next(game, Web.class)).setup();
		WebView web = (WebView) view(c.get(), "mobilev2_337_widget_webview");
		// The login key is appended to the page address as a query parameter.
		assertEquals(url + "?loginkey=" + key, shadowOf(web).getLastLoadedUrl());
		CookieManager.getInstance().setCookie(url, "elx337_user=k2==");
		// The cookie is set before the page-finish call, and the report on close is expected to
		// contain it.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		view(c.get(), "mobilev2_337_widget_webview_close").performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// The callback ran once, on close, with the page's cookie.
		assertEquals("[{elx337_user=k2==}]", got.toString());

		// a page of another host is not opened, and nothing is reported
		Web.go(game, "http://evil.example/", new CookieCallback());
		c = Robolectric.buildActivity(Web.class, next(game, Web.class)).setup();
		assertTrue(c.get().isFinishing());
		assertNull(shadowOf((WebView) view(c.get(), "mobilev2_337_widget_webview")).getLastLoadedUrl());
		c.pause().stop().destroy();
		assertEquals(1, got.size());
	}

	@Test
	public void lifecycleReachesSdkCoreAndTalkingDataAndBackIsNotTaken() {
		// setup in start() already drove the game through start and resume, and both reached the
		// SDK's log.
		assertTrue(logged("SdkCore start:BattleAlert"));
		assertTrue(logged("TalkingData resume:BattleAlert"));
		game.onBackPressed(); // no SDK takes the key: the game closes
		assertTrue(game.isFinishing());
		ctl.pause().stop().destroy();
		assertTrue(logged("TalkingData pause:BattleAlert"));
		assertTrue(logged("SdkCore stop:BattleAlert"));
		// After destroy, SdkCore no longer reports itself initialised.
		assertFalse(SdkCore.isInitFinish());
	}

	@Test
	public void loginAndPayEventsReachTheTracker() {
		Tracker tracker = GoogleAnalytics.getInstance(game).getTracker("UA-0000000-1");
		// Hits already sent are counted first, so only the hits of this test are examined.
		int before = tracker.getSent().size();
		login();
		Bundle pay = new Bundle();
		pay.putString("msg1", "99 Gems");
		pay.putString("msg2", "gems.99");
		pay.putString("msg3", "99");
		pay.putString("msg4", "1");
		// msg1 to msg4 fill the pay request that message 337 starts once a user is logged in.
		Message.obtain(BattleAlert.getHandler(), 337, pay).sendToTarget();
		MainLooper.idleFor(0);
		PayCoreMobileActivity page = Robolectric.buildActivity(PayCoreMobileActivity.class, next(game, PayCoreMobileActivity.class)).setup().get();
		// Leaving the pay page by its back button is expected to send the cancel-payment event,
		// with a null label.
		view(page, "mobilev2_337_back").performClick();
		List<String> events = new ArrayList<String>();
		for (Map<String, String> hit : tracker.getSent().subList(before, tracker.getSent().size())) {
			// Only event hits are kept, each written as category/action/label.
			if ("event".equals(hit.get("&t"))) {
				events.add(hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el"));
			}
		}
		assertTrue(events.toString(), events.contains("功能-用户模块/登录/337账户"));
		assertTrue(events.toString(), events.contains("功能-支付模块/取消支付/null"));
	}
}
