/*
 * Tests the float ball, the notice dialogs, the bind-phone prompt and the service info, each after
 * BattleAlert's setup with the backend running. Helpers look up view ids by name and register
 * fresh users through UserCore. They also wait for the next shown dialog through ShadowDialog and
 * read FloatBall's private ball view by reflection. Tests read and set package-visible fields of
 * FloatBall, NoticeManager and SdkConfig directly. SdkConfig's service fields are static and
 * shared across tests, so clearServiceInfo resets them before the checks that depend on them. The
 * backend's state supplies the phone code sent and the phone stored.
 */
package com.zenvono.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.android.model.Msg;
import com.calrolin.android.model.User;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.user.UserPage;
import com.dalrolio.ram.BattleAlert;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.MainLooper;
import com.zenvono.pay.activity.AFBoundPhone;
import com.zenvono.pay.activity.AFWelfare;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.entity.Announcement;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Float ball, notices, bind-phone prompt and service info, from BattleAlert's start. */
@RunWith(RobolectricTestRunner.class)
public class ZenvonoTest {
	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	private static BattleAlert start() {
		return Robolectric.buildActivity(BattleAlert.class).setup().get();
	}

	private static int id(String name) {
		// getIdentifier returns 0 for an unknown name.
		return BattleAlert.getInstance().getResources().getIdentifier(name, "id", "com.zalvavex.alert.zenvono");
	}

	private static String unique() {
		// "zv" plus the last ten decimal digits of nanoTime; for example, 123456789012345 gives
		// "zv6789012345".
		return "zv" + System.nanoTime() % 10000000000L;
	}

	/** Registers a new user through UserCore, the app's one login; each has its own notice history. */
	private static User login(Activity act) {
		UserCore.setContext(act);
		// A one-element array lets the anonymous callback hand the user back to this method.
		final User[] u = new User[1];
		UserCore.register(unique(), "secret1", "z@mail.example", new UserCore.RegisterCallback() {
			public void onRegisterSuccess(User user) {
				u[0] = user;
			}

			public void onRegisterFailed(Msg msg) {
				throw new AssertionError(msg.getMsg());
			}
		});
		// Registration answers asynchronously, so the looper is run until the callback has filled
		// the array.
		MainLooper.idleUntil(() -> u[0] != null);
		return u[0];
	}

	/** Waits for a dialog shown after prev and returns it. */
	private static Dialog nextDialog(final Dialog prev) {
		// Compares by identity with prev: a dialog only counts once a different dialog is the
		// latest and it is showing.
		MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != prev && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String content(Dialog d) {
		return ((TextView) d.findViewById(id("tv_content"))).getText().toString();
	}

	private static boolean isPrompt(Dialog d) {
		// Tells the bind prompt apart from a notice by its cancel button, as the tests use it.
		return d.findViewById(id("btn_cancel")) != null;
	}

	private static View ball(FloatBall fb) throws Exception {
		// floatBall is private, so the view is read by reflection.
		Field f = FloatBall.class.getDeclaredField("floatBall");
		f.setAccessible(true);
		return (View) f.get(fb);
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and coordinates matter
		// to the ball.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void floatBallDragTuckMenuAndHide() throws Exception {
		BattleAlert act = start();
		FloatBall fb = FloatBall.getInstance();
		View ball = ball(fb);
		ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf(act.getWindowManager());
		assertTrue(wm.getViews().contains(ball));
		// drag: the ball follows the finger, snaps to the near (left) edge, tucks in after 3 s
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		touch(ball, MotionEvent.ACTION_MOVE, 100, 200);
		assertEquals(90, fb.layoutParams.x);
		assertEquals(190, fb.layoutParams.y);
		// Releasing the ball snaps it to the nearer edge, here the left, so x becomes 0.
		touch(ball, MotionEvent.ACTION_UP, 100, 200);
		assertEquals(0, fb.layoutParams.x);
		MainLooper.idleFor(2900);
		assertEquals(0, fb.layoutParams.x);
		// At 2900 ms the ball is still flush; 200 ms more passes the 3 s mark, and a negative x
		// shows the ball tucked partly off the left edge.
		MainLooper.idleFor(200);
		assertTrue(fb.layoutParams.x < 0);
		// tap: menu beside the ball, center item next to it; a second tap closes it
		touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
		touch(ball, MotionEvent.ACTION_UP, 5, 5);
		assertTrue(fb.menuPopup.isShowing());
		assertEquals(0, fb.layoutParams.x);
		// On the left edge the center item is the first child, next to the ball.
		assertSame(fb.menuCenter, ((ViewGroup) fb.menuCenter.getParent()).getChildAt(0));
		touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
		touch(ball, MotionEvent.ACTION_UP, 5, 5);
		// The second tap's close takes effect once 500 ms of looper time has run.
		MainLooper.idleFor(500);
		assertFalse(fb.menuPopup.isShowing());
		// gift: the service page
		fb.menuGift.performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(SdkConfig.getServiceUrl(), web.getStringExtra("url"));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals("客服", ((TextView) page.findViewById(id("anfan_title_tv"))).getText().toString());
		assertEquals(SdkConfig.getServiceUrl(), shadowOf((WebView) page.findViewById(id("webView"))).getLastLoadedUrl());
		// center: log-in toast while logged out, the user's gifts once logged in
		UserCore.setContext(act);
		// Logging out makes the center item show a toast instead of starting an activity.
		UserCore.logout();
		fb.menuCenter.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		login(act);
		fb.menuCenter.performClick();
		Intent welfare = shadowOf(act).getNextStartedActivity();
		assertEquals(AFWelfare.class.getName(), welfare.getComponent().getClassName());
		final ListView list = (ListView) Robolectric.buildActivity(AFWelfare.class, welfare).setup().get()
				.findViewById(id("anfan_list"));
		// The newly registered user's welfare list is expected to load two items.
		MainLooper.idleUntil(() -> list.getAdapter().getCount() == 2);
		// hide, as the game's destroy does: the ball leaves the window and nothing keeps the activity
		fb.hide();
		assertFalse(wm.getViews().contains(ball));
		assertFalse(ZenvoNoPaySDK.isAdd);
		assertNull(FloatBall.instance);
	}

	@Test
	public void ballOnTheRightAndMovesOffScreenDropped() throws Exception {
		start();
		FloatBall fb = FloatBall.getInstance();
		View ball = ball(fb);
		// w is the screen width; the right-edge checks below are written in terms of it.
		int w = (int) fb.screenWidth;
		touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
		touch(ball, MotionEvent.ACTION_MOVE, w - 20, 100);
		touch(ball, MotionEvent.ACTION_MOVE, w - 20, 5); // top above 0: dropped
		touch(ball, MotionEvent.ACTION_MOVE, w - 20, fb.screenHeight); // bottom past the screen: dropped
		// Only the first move was kept, so y is 100 - 10 = 90.
		assertEquals(90, fb.layoutParams.y);
		touch(ball, MotionEvent.ACTION_UP, w - 20, 100);
		// On the right edge the ball snaps so its right side meets the screen: x = w - width.
		assertEquals(w - ball.getWidth(), fb.layoutParams.x);
		MainLooper.idleFor(3000);
		// Once tucked, x = w - width/3, so only a third of the ball stays visible; for example, w
		// 320 and width 60 gives 300.
		assertEquals(w - ball.getWidth() / 3, fb.layoutParams.x);
		// the menu opens flush right with the center item next to the ball (last)
		touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
		touch(ball, MotionEvent.ACTION_UP, 5, 5);
		assertTrue(fb.menuPopup.isShowing());
		assertEquals(w - ball.getWidth(), fb.layoutParams.x);
		// On the right side the order is reversed: gift comes first and center last, next to the
		// ball.
		assertSame(fb.menuGift, ((ViewGroup) fb.menuGift.getParent()).getChildAt(0));
		// moves are ignored while it is open
		touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
		touch(ball, MotionEvent.ACTION_MOVE, 100, 100);
		// x is unchanged, so the drag to 100,100 was ignored while the menu was open.
		assertEquals(w - ball.getWidth(), fb.layoutParams.x);
	}

	@Test
	public void noticesOneByOneWithFormattingAndLinks() {
		BattleAlert act = start();
		login(act);
		NoticeManager.getInstance().fetchNotices(act);
		// The currently latest dialog is passed as prev, so only a dialog shown by the fetch
		// counts.
		Dialog first = nextDialog(ShadowDialog.getLatestDialog());
		assertTrue(content(first).startsWith("Server maintenance on Monday"));
		Spanned text = (Spanned) ((TextView) first.findViewById(id("tv_content"))).getText();
		// The notice's markup yields exactly one StyleSpan and one NoticeLinkSpan.
		assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);
		NoticeLinkSpan[] links = text.getSpans(0, text.length(), NoticeLinkSpan.class);
		assertEquals(1, links.length);
		// The link ignores its view argument, so null is enough to open the notice page with its
		// url and title.
		links[0].onClick(null);
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.gamestore.example/notice.html", web.getStringExtra("url"));
		assertEquals("公告详情", web.getStringExtra("title"));
		// closing one shows the next; nothing after the last
		first.findViewById(id("btn_ok")).performClick();
		Dialog second = nextDialog(first);
		assertTrue(content(second).startsWith("New season"));
		second.findViewById(id("iv_close")).performClick();
		MainLooper.idleFor(100);
		// After the last notice is closed, no new dialog appears: the second stays the latest and
		// is hidden.
		assertSame(second, ShadowDialog.getLatestDialog());
		assertFalse(second.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void mandatoryNoticeEndsTheApp() {
		BattleAlert act = start();
		Announcement n = new Announcement();
		n.content = "<p>Update required</p>";
		n.closeApp = 1;
		// An empty iterator ensures no further notice follows this one.
		NoticeManager.getInstance().noticeIterator = new ArrayList().iterator();
		NoticeManager.getInstance().showNotice(n, act);
		Dialog d = ShadowDialog.getLatestDialog();
		// Back is ignored for a notice with closeApp set.
		d.onBackPressed();
		assertTrue(d.isShowing());
		d.findViewById(id("iv_close")).performClick();
		// Closing kills the process. The shadow is reset so that the OK path can be checked the
		// same way.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.reset();
		NoticeManager.getInstance().showNotice(n, act);
		ShadowDialog.getLatestDialog().findViewById(id("btn_ok")).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void promptAfterGameLoginBindsPhoneThenNotices() throws Exception {
		BattleAlert act = start();
		// With no user logged in, message 337 with an empty bundle starts UserPage.
		BattleAlert.getHandler().handleMessage(android.os.Message.obtain(BattleAlert.getHandler(), 337, new Bundle()));
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(UserPage.class.getName(), login.getComponent().getClassName());
		UserPage page = Robolectric.buildActivity(UserPage.class, login).setup().get();
		((TextView) page.findViewById(id("mobilev2_337_user_register_username_val"))).setText(unique());
		((TextView) page.findViewById(id("mobilev2_337_user_register_email_val"))).setText("z@mail.example");
		((TextView) page.findViewById(id("mobilev2_337_user_register_password_val"))).setText("secret1");
		((TextView) page.findViewById(id("mobilev2_337_user_register_repass_val"))).setText("secret1");
		page.findViewById(id("mobilev2_337_user_btn_doregister")).performClick();
		// Registering on the page logs the user in, and the bind prompt follows.
		Dialog prompt = nextDialog(ShadowDialog.getLatestDialog());
		assertTrue(isPrompt(prompt));
		String uid = UserCore.getLoginUser().getUid();
		// OK: the bind page opens and the notices follow
		prompt.findViewById(id("btn_ok")).performClick();
		Intent bind = shadowOf(act).getNextStartedActivity();
		assertEquals(AFBoundPhone.class.getName(), bind.getComponent().getClassName());
		assertTrue(content(nextDialog(prompt)).startsWith("Server maintenance"));
		AFBoundPhone bp = Robolectric.buildActivity(AFBoundPhone.class, bind).setup().get();
		// "13" plus nine zero-padded digits of nanoTime gives an 11-digit number; for example, a
		// remainder of 42 gives "13000000042".
		final String phone = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
		((TextView) bp.findViewById(id("et_phone"))).setText(phone);
		bp.findViewById(id("anfan_btn_getcode")).performClick();
		// The backend records the code it sent under the phone number, and the test reads it from
		// there.
		MainLooper.idleUntil(() -> new JSONObject(Backend.state()).getJSONObject("phone_codes").has(phone));
		String code = new JSONObject(Backend.state()).getJSONObject("phone_codes").getString(phone);
		((TextView) bp.findViewById(id("et_code"))).setText(code);
		bp.findViewById(id("anfan_bound_phone_boundbtn")).performClick();
		MainLooper.idleUntil(() -> bp.isFinishing());
		// Binding stores the phone on the user's backend record.
		assertEquals(phone, new JSONObject(Backend.state()).getJSONObject("users").getJSONObject(uid).getString("phone"));
		// a login within bindPrompt seconds goes straight to the notices
		Dialog last = ShadowDialog.getLatestDialog();
		// The bind just happened, so a new login within the bindPrompt time goes straight to a
		// notice.
		ZenvoNoPaySDK.onLogin(act);
		assertFalse(isPrompt(nextDialog(last)));
	}

	@Test
	public void everyWayOfClosingThePromptFetchesNotices() {
		BattleAlert act = start();
		login(act);
		// Cancel, close and back must each dismiss the prompt and then show a notice.
		for (String way : new String[] {"btn_cancel", "iv_close", "back"}) {
			NoticeManager.getInstance().showBindPhoneDialog(act);
			Dialog prompt = ShadowDialog.getLatestDialog();
			if (way.equals("back")) {
				prompt.onBackPressed();
			} else {
				prompt.findViewById(id(way)).performClick();
			}
			assertFalse(way, prompt.isShowing());
			Dialog notice = nextDialog(prompt);
			assertFalse(way, isPrompt(notice));
			// Dismissing the notice lets the next round's prompt become the latest dialog.
			notice.dismiss();
		}
		// No way of closing the prompt starts the bind page.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void serviceInfoFromTheBackendAtStart() {
		// With the fields cleared, the getters return the defaults until the backend answers.
		clearServiceInfo();
		assertEquals(SdkConfig.defaultServicePhone, SdkConfig.getServicePhone());
		start();
		// serviceQq stays null until the start's service-info request is answered.
		MainLooper.idleUntil(() -> SdkConfig.serviceQq != null);
		assertEquals("800100200", SdkConfig.getServiceQq());
		assertEquals("400-100-2000", SdkConfig.getServicePhone());
		assertEquals(2000, SdkConfig.getDelayLogin());
		assertEquals(86400L, SdkConfig.getBindPrompt());
		assertEquals("Come and play: http://www.gamestore.example/app", SdkConfig.getShareText());
		assertEquals("http://m.gamestore.example/license.html", SdkConfig.registerLicense);
	}

	@Test
	public void serviceInfoDefaultsAndNonZeroCode() {
		clearServiceInfo();
		assertEquals(SdkConfig.defaultQq, SdkConfig.getServiceQq());
		assertEquals(SdkConfig.defaultServiceUrl, SdkConfig.getServiceUrl());
		assertEquals(1500, SdkConfig.getDelayLogin());
		assertEquals(SdkConfig.defaultBindPrompt, SdkConfig.getBindPrompt());
		assertEquals(SdkConfig.aboutUrl, SdkConfig.getAboutUrl());
		assertEquals(SdkConfig.shareText, SdkConfig.getShareText());
		ServiceInfoCallback cb = new ServiceInfoCallback();
		// A code 0 reply is used field by field: a non-empty string replaces the default, while
		// empty strings and zeros keep it.
		cb.onSuccess("u", "{\"code\":0,\"data\":{\"serviceQQ\":\"1\",\"serviceUrl\":\"\",\"servicePhone\":\"2\","
				+ "\"delaylogin\":0,\"bindPrompt\":0,\"payByRengong\":\"\",\"downloadAPKUrl\":\"\",\"registerLicense\":\"\","
				+ "\"aboutAnfan\":\"\",\"shareGame\":\"\",\"downloadAPK\":\"\"}}");
		assertEquals("1", SdkConfig.getServiceQq());
		// An empty serviceUrl falls back to the default, and a delaylogin or bindPrompt of 0 gives
		// 1500 or the default.
		assertEquals(SdkConfig.defaultServiceUrl, SdkConfig.getServiceUrl());
		assertEquals(1500, SdkConfig.getDelayLogin());
		assertEquals(SdkConfig.defaultBindPrompt, SdkConfig.getBindPrompt());
		// A reply with a non-zero code is ignored, so the values from the previous reply stay.
		cb.onSuccess("u", "{\"code\":1,\"data\":{\"serviceQQ\":\"9\",\"servicePhone\":\"9\",\"delaylogin\":9}}");
		assertEquals("1", SdkConfig.getServiceQq());
		assertEquals("2", SdkConfig.getServicePhone());
		assertEquals(1500, SdkConfig.getDelayLogin());
		// Cleared again so later tests in this JVM start from the defaults.
		clearServiceInfo();
	}

	private static void clearServiceInfo() {
		// null and 0 mark a field as unset, which makes the getters return their defaults.
		SdkConfig.serviceQq = SdkConfig.serviceUrl = SdkConfig.servicePhone = SdkConfig.payByHand = null;
		SdkConfig.downloadApkUrl = SdkConfig.registerLicense = SdkConfig.aboutPage = null;
		SdkConfig.shareGame = SdkConfig.downloadApk = null;
		SdkConfig.delayLogin = 0;
		SdkConfig.bindPrompt = 0L;
	}
}
