/*
 * Drives UserCore's login flows (login page, register form, saved-user check, account selector
 * from another app, Facebook, Google OAuth and the account page) against the test backend. Each
 * test builds a new BattleAlert game activity, starts a flow, and builds the activity it started
 * from the intent Robolectric recorded. Each result is recorded as a string in results by one
 * callback, and the tests wait for it with MainLooper's idle helpers. The backend is started once
 * for the class, so accounts persist between tests; new names come from unique, and backend state
 * and its request log are read as JSON to check what was sent.
 */
package com.calrolin.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.android.Web337;
import com.calrolin.android.model.User;
import com.calrolin.android.utils.FileUtil;
import com.calrolin.android.utils.PrefsUtil;
import com.calrolin.android.widget.Web;
import com.dalrolio.ram.BattleAlert;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.MainLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login against the backend stand-in: login page, account selector, Facebook, Google, account page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Rebuilt for each test in startGame, so started-activity queues do not carry over between
	 * tests.
	 */
	private BattleAlert game;
	/**
	 * Entries read "<username> logged in", "<username> registered" or "cancel", so a whole run is
	 * checked by comparing results.toString().
	 */
	private final List<String> results = new ArrayList<String>();
	private final UserCore.UserLoginCallback callback = new UserCore.UserLoginCallback() {
		public void onLoginSuccess(User u, boolean isRegister) {
			// Records register and login differently, so a test can tell which path the server
			// took for the same user.
			results.add(u.getUsername() + (isRegister ? " registered" : " logged in"));
		}

		public void onCancel() {
			results.add("cancel");
		}
	};

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(BattleAlert.class).setup().get();
	}

	private static String unique(String prefix) {
		// Adds nanoTime in base 36, so names never repeat on the backend, which keeps accounts for
		// the whole class.
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	/** the next activity of that class started from the given one, or null */
	public static Intent next(Activity from, Class<?> cls) {
		Intent i;
		// Drains the game's started-activity queue until a match. Intents passed over are consumed
		// and lost, and a null component (an implicit intent) is skipped. The result is null once
		// the queue is empty.
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	private UserPage loginPage() {
		UserCore.checkLogin(game, callback);
		// No user is logged in at this point, so checkLogin starts the login page; the page is
		// built from that recorded intent.
		return Robolectric.buildActivity(UserPage.class, next(game, UserPage.class)).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T> T view(View root, String id) {
		// The cast is unchecked: a wrong T fails only where the caller uses the value, with a
		// ClassCastException.
		return (T) root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
	}

	private static <T> T view(Activity a, String id) {
		// Searches from the window's decor view; dialogs and list rows use the View overload
		// directly.
		return view(a.getWindow().getDecorView(), id);
	}

	private static void type(Activity a, String id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	private static void click(Activity a, String id) {
		((View) view(a, id)).performClick();
	}

	private static void login(UserPage page, String name, String pass) {
		type(page, "mobilev2_337_user_login_username_val", name);
		type(page, "mobilev2_337_user_login_password_val", pass);
		click(page, "mobilev2_337_user_btn_dologin");
	}

	private void waitResult() {
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		// The extra 100 ms runs work posted after the callback, such as the page finishing, which
		// later asserts depend on.
		MainLooper.idleFor(100);
	}

	/** lets half a second of real time pass, running what arrives (late HTTP answers) */
	private static void settle() {
		// Waits on wall-clock time instead of a condition, for tests that assert nothing happened;
		// any late answer gets half a second to show up.
		final long end = System.currentTimeMillis() + 500;
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	private static void waitToast() {
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	private String string(String name) {
		return game.getString(game.getResources().getIdentifier(name, "string", game.getPackageName()));
	}

	/** For each request the backend logged to a path ending so: whether it came over TLS. */
	private static List<Boolean> tls(String path) throws Exception {
		// Gives one boolean per matching request, in log order, so "[true]" means exactly one
		// request, and it came over TLS.
		JSONArray log = new JSONObject(Backend.state()).getJSONArray("log");
		List<Boolean> out = new ArrayList<Boolean>();
		for (int i = 0; i < log.length(); i++) {
			if (log.getJSONObject(i).getString("path").endsWith(path)) {
				out.add(log.getJSONObject(i).getBoolean("tls"));
			}
		}
		return out;
	}

	private static HttpURLConnection get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a caller can read the Location header; getResponseCode
		// sends the request before returning.
		c.setInstanceFollowRedirects(false);
		c.getResponseCode();
		return c;
	}

	@Test
	public void web337GoShowsTheLoginPageThenWelcomeAndLogout() {
		// Clears any pay callback left on the static Web337 from an earlier test.
		Web337.setPayCallback(null);
		Web337.setUserCallback(new Web337.LoginCallback() {
			public void onLoginSuccess(User user, boolean isRegist) {
				callback.onLoginSuccess(user, isRegist);
			}

			public void onCancel() {
				callback.onCancel();
			}
		});
		// Web337.go starts the same login page as checkLogin, reporting through the callback given
		// here.
		Web337.go(game);
		UserPage page = Robolectric.buildActivity(UserPage.class, next(game, UserPage.class)).setup().get();
		login(page, "player1", "secret1");
		waitResult();
		assertEquals("[player1 logged in]", results.toString());
		assertTrue(page.isFinishing());
		assertEquals("player1", UserCore.getLoginUser().getUsername());

		UserCore.showWelcome(game);
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		assertEquals("player1", ((TextView) view(welcome.getWindow().getDecorView(), "mobilev2_337_user_welcome_msg")).getText().toString());

		// logout returns the user it ended, after which no current or cached user remains.
		assertEquals("player1", UserCore.logout().getUsername());
		assertFalse(UserCore.isLogin());
		assertNull(UserCore.getLoginUserOrCache());
		// With no user there is no account page: showUserInfo returns false and starts no Web
		// activity.
		assertFalse(UserCore.showUserInfo(game)); // no account page once logged out
		assertNull(next(game, Web.class));
		// the next check shows the page again, the last name filled in
		page = loginPage();
		assertEquals("player1", ((EditText) view(page, "mobilev2_337_user_login_username_val")).getText().toString());
	}

	@Test
	public void registerCreatesTheAccountAndLogsItIn() {
		UserPage page = loginPage();
		// In this test, this button switches the page to its register form.
		click(page, "mobilev2_337_user_btn_backlogin");
		String name = unique("reg");
		type(page, "mobilev2_337_user_register_username_val", name);
		type(page, "mobilev2_337_user_register_email_val", name + "@mail.example");
		type(page, "mobilev2_337_user_register_password_val", "12345");
		type(page, "mobilev2_337_user_register_repass_val", "12345");
		click(page, "mobilev2_337_user_btn_doregister");
		// The short-password toast is waited for; the mismatch toast below is read at once, so it
		// is shown during the click itself.
		waitToast();
		assertEquals("Password must have at least 6 characters", ShadowToast.getTextOfLatestToast());

		type(page, "mobilev2_337_user_register_password_val", "123456");
		type(page, "mobilev2_337_user_register_repass_val", "123457");
		click(page, "mobilev2_337_user_btn_doregister");
		assertEquals(string("user_repassword_error"), ShadowToast.getTextOfLatestToast());

		type(page, "mobilev2_337_user_register_repass_val", "123456");
		click(page, "mobilev2_337_user_btn_doregister");
		waitResult();
		assertEquals("[" + name + " registered]", results.toString());
		assertTrue(page.isFinishing());
		final String uid = UserCore.getLoginUser().getUid();
		// Checks the raw state text, so the match depends on the backend's JSON spacing.
		assertTrue(Backend.state().contains("\"username\": \"" + name + "\""));
		// the new account's country/phone report
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Backend.state().contains("{\"uid\": \"" + uid + "\", \"country\"");
			}
		});
	}

	@Test
	public void emptyFieldsShowTheirErrorAndSendNothing() {
		UserPage page = loginPage();
		String name = unique("nobody"), pass = unique("pw");
		login(page, "", pass);
		assertEquals(string("user_username_empty_error"), ShadowToast.getTextOfLatestToast());
		login(page, name, "");
		assertEquals(string("user_password_empty_error"), ShadowToast.getTextOfLatestToast());
		// Gives any request sent by mistake time to reach the backend before its state is searched
		// for the typed values.
		settle();
		String state = Backend.state();
		assertFalse(state.contains(name));
		assertFalse(state.contains(pass));
		assertTrue(results.isEmpty());
		assertFalse(page.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheFailureAndStays() {
		UserPage page = loginPage();
		login(page, "player1", unique("wrong"));
		waitToast();
		// The server's failure text is shown as a toast; the callback gets nothing and the page
		// stays open for another try.
		assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
		assertFalse(UserCore.isLogin());
		assertFalse(page.isFinishing());
	}

	@Test
	public void forgotPasswordOpensItsPageAndBackCancels() {
		UserPage page = loginPage();
		click(page, "mobilev2_337_user_forgotbtn");
		Intent i = shadowOf(page).getNextStartedActivity();
		// Forgot password hands a view intent to another app instead of starting an activity of
		// the SDK.
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://account.gameportal.example/en/pass/forgetPassword", i.getDataString());

		// Opens the register form so the first back press can be checked as a return to the login
		// form, not a cancel.
		click(page, "mobilev2_337_user_btn_backlogin");
		page.onBackPressed(); // register page: back to the login page
		assertTrue(results.isEmpty());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		// Back on the login form reports the one cancel and closes the page.
		assertEquals("[cancel]", results.toString());
		assertTrue(page.isFinishing());
	}

	@Test
	public void savedUserIsCheckedWithoutThePage() {
		login(loginPage(), "player1", "secret1");
		waitResult();
		results.clear();

		// With the login saved, checkLogin asks the server and reports success without starting
		// the page.
		UserCore.checkLogin(game, callback);
		waitResult();
		assertEquals("[player1 logged in]", results.toString());
		assertNull(next(game, UserPage.class));

		// a saved login the server no longer accepts goes to the page
		results.clear();
		// Replaces the saved user with one whose loginkey the server rejects.
		PrefsUtil.putString("com.calrolin.android.user", game, "currentloginuser",
				"{\"uid\":\"10001\",\"loginkey\":\"expired\",\"username\":\"player1\",\"level\":\"1\"}");
		UserCore.checkLogin(game, callback);
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return next(game, UserPage.class) != null;
			}
		});
		// A rejected saved login reports neither success nor cancel; it only opens the page.
		assertTrue(results.isEmpty());
	}

	@Test
	public void accountOfAnotherAppIsOffered() {
		login(loginPage(), "player1", "secret1");
		waitResult();
		String shared = UserCore.getLoginUser().toJsonStr();
		UserCore.logout();
		results.clear();

		// another app of the SDK: installed, its shared user file, its marker on external storage
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.othergame";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		other.applicationInfo.nonLocalizedLabel = "Other game";
		// The other app's data directory sits beside the game's, where the SDK looks for an
		// installed package's shared user file.
		other.applicationInfo.dataDir = new File(game.getDataDir().getParentFile(), other.packageName).getPath();
		shadowOf(game.getPackageManager()).installPackage(other);
		FileUtil.writeFile(new File(other.applicationInfo.dataDir, "files/web337sharedata"), shared);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The empty file under the external mobile337 packages folder is the marker that lists
		// this package as an SDK app.
		FileUtil.writeFile(FileUtil.getExternalFile("/mobile337/packages/" + other.packageName), "");

		UserCore.checkLogin(game, callback);
		// The selector dialog is shown during checkLogin itself, with no idling.
		Dialog selector = ShadowDialog.getLatestDialog();
		assertTrue(selector.isShowing());
		ListView list = view(selector.getWindow().getDecorView(), "mobilev2_337_user_selectuserlist");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("player1", ((TextView) view(row, "mobilev2_337_user_itemusername")).getText().toString());
		// Each row shows the shared user together with the label of the app it came from.
		assertEquals("Other game", ((TextView) view(row, "mobilev2_337_user_itemappname")).getText().toString());
		// Picking the row logs that user in without the login page.
		list.performItemClick(row, 0, 0);
		waitResult();
		assertEquals("[player1 logged in]", results.toString());
		assertNull(next(game, UserPage.class));

		// cancel goes to the login page
		UserCore.logout();
		UserCore.checkLogin(game, callback);
		((View) view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "mobilev2_337_user_select_cancel")).performClick();
		MainLooper.idleFor(100);
		assertTrue(next(game, UserPage.class) != null);
	}

	@Test
	public void facebookButtonLogsInOnceWithTheSessionToken() throws Exception {
		loginPage().onBackPressed(); // a page opened before keeps no second login listener
		results.clear();
		UserPage page = loginPage();
		click(page, "mobilev2_337_user_facebookbtn");
		waitResult();
		settle();
		String token = com.facebook.Session.getActiveSession().getAccessToken();
		// The backend names Facebook users "fb_" plus the first eight characters of the session
		// token. A single entry shows that the second page logged in only once.
		assertEquals("[fb_" + token.substring(0, 8) + " logged in]", results.toString());
		assertEquals(UserCore.TYPE_FACEBOOK, UserCore.accountType);
		assertTrue(page.isFinishing());
		// the token goes over TLS and stays out of the log
		assertEquals("[true]", tls("/user/fblogin").toString());
		// Facebook SDK logging that would print access tokens is off.
		assertFalse(com.facebook.Settings.isLoggingBehaviorEnabled(com.facebook.LoggingBehavior.INCLUDE_ACCESS_TOKENS));
	}

	@Test
	public void googleButtonLogsInWithTheOAuthCode() throws Exception {
		UserPage page = loginPage();
		click(page, "mobilev2_337_user_google_login");
		// The Google button starts GoogleAcountLogin for result; the page later gets its answer
		// through receiveResult.
		Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
		final GoogleAcountLogin google = Robolectric.buildActivity(GoogleAcountLogin.class, open).setup().get();
		WebView web = view(google, "mobilev2_337_user_google_webview");
		String auth = shadowOf(web).getLastLoadedUrl();
		assertTrue(auth, auth.startsWith("https://accounts.google.com/o/oauth2/auth?"));
		// With no device account, the WebView loads the OAuth URL at once, and that URL answers.
		assertEquals(200, get(auth).getResponseCode());

		// the page's Allow: Google redirects to the local address with a code, which the WebView reports
		String email = unique("g") + "@gmail.example";
		String redirect = get("https://accounts.google.com/o/oauth2/approve?client_id=YOUR_GOOGLE_CLIENT_ID"
				+ "&redirect_uri=http://localhost:63128&email=" + email).getHeaderField("Location");
		assertTrue(redirect, redirect.startsWith("http://localhost:63128/?code="));
		// Returning true means the WebView does not load the local redirect; the activity takes
		// the code from it instead and finishes.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect + "&scope=email"));
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return google.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());

		// Hands the Google activity's result to the login page, as Android would on return.
		shadowOf(page).receiveResult(open, Activity.RESULT_OK, shadowOf(google).getResultIntent());
		waitResult();
		// The backend uses the Google email as the username.
		assertEquals("[" + email + " logged in]", results.toString());
		assertEquals(UserCore.TYPE_GOOGLE, UserCore.accountType);
		assertTrue(page.isFinishing());
		assertEquals("[true]", tls("/mobile/googlelogin").toString());
	}

	@Test
	public void googleAccountIsChosenAndDenyCancels() throws Exception {
		shadowOf(AccountManager.get(game)).addAccount(new Account("a@gmail.example", "com.google"));
		shadowOf(AccountManager.get(game)).addAccount(new Account("b+1@gmail.example", "com.google"));
		UserPage page = loginPage();
		click(page, "mobilev2_337_user_google_login");
		Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
		GoogleAcountLogin google = Robolectric.buildActivity(GoogleAcountLogin.class, open).setup().get();
		WebView web = view(google, "mobilev2_337_user_google_webview");
		// With two Google accounts on the device, a chooser is shown first and no URL is loaded
		// yet.
		assertNull(shadowOf(web).getLastLoadedUrl());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String auth = shadowOf(web).getLastLoadedUrl();
		// The second account is passed as login_hint, and the OAuth form comes back filled with
		// the full address, plus sign included.
		assertTrue(auth, auth.contains("login_hint=b"));
		String form = new java.util.Scanner(get(auth).getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(form, form.contains("value=\"b+1@gmail.example\""));

		// An error redirect finishes the Google activity with RESULT_CANCELED right away.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:63128/?error=access_denied");
		assertTrue(google.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(google).getResultCode());
		shadowOf(page).receiveResult(open, Activity.RESULT_CANCELED, null);
		settle();
		assertTrue(results.isEmpty());
		// A denied Google login leaves the login page open and reports no cancel, so the player
		// can try another way.
		assertFalse(page.isFinishing());
	}

	@Test
	public void accountPageOpensWithTheLoginKey() {
		login(loginPage(), "player1", "secret1");
		waitResult();
		assertTrue(UserCore.showUserInfo(game));
		Web page = Robolectric.buildActivity(Web.class, next(game, Web.class)).setup().get();
		WebView web = view(page, "mobilev2_337_widget_webview");
		// The account page URL carries the current user's loginkey.
		assertEquals("http://account.gameportal.example/en/pass/userInfo?loginkey=" + UserCore.getLoginUser().getLoginkey(),
				shadowOf(web).getLastLoadedUrl());
	}

	/** Closing the account page: its cookie names the user; another key switches, none logs out. */
	private void closeAccountPage(String setCookie) {
		UserCore.showUserInfo(game);
		ActivityController<Web> c = Robolectric.buildActivity(Web.class, next(game, Web.class)).setup();
		WebView web = view(c.get(), "mobilev2_337_widget_webview");
		String url = shadowOf(web).getLastLoadedUrl();
		// Clears all cookies so only the given Set-Cookie decides the user when the page closes.
		CookieManager.getInstance().removeAllCookie();
		if (setCookie != null) {
			CookieManager.getInstance().setCookie(url, setCookie);
		}
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Drives the page's own WebViewClient through start and finish, as a real load would.
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		click(c.get(), "mobilev2_337_widget_webview_close");
		// Destroys the page, so each call works with a fresh Web activity and none lingers into
		// the next.
		c.pause().stop().destroy();
	}

	@Test
	public void accountPageCookieDecidesTheUser() throws Exception {
		String name = unique("sw");
		// Registers a second account straight over HTTP, without going through the SDK.
		HttpURLConnection reg = (HttpURLConnection) new URL("http://api.sdkhost.example/en/user/register?username=" + name
				+ "&password=secret2&email=" + name + "@mail.example").openConnection();
		assertEquals(200, reg.getResponseCode());
		login(loginPage(), "player1", "secret1");
		waitResult();
		final List<String> changes = new ArrayList<String>();
		UserCore.setOnChangeUserListener(new UserCore.OnChangeUserListener() {
			public void onChange(User u) {
				changes.add(u == null ? "none" : u.getUsername());
			}
		});

		// the same account: nothing changes
		closeAccountPage(get("http://account.gameportal.example/en/pass/userInfo?loginkey="
				+ UserCore.getLoginUser().getLoginkey()).getHeaderField("Set-Cookie"));
		settle();
		assertTrue(changes.isEmpty());

		// switched on the page: logged in by the new key
		closeAccountPage(get("http://account.gameportal.example/en/pass/userInfo?username=" + name
				+ "&password=secret2").getHeaderField("Set-Cookie"));
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !changes.isEmpty();
			}
		});
		assertEquals("[" + name + "]", changes.toString());
		assertEquals(name, UserCore.getLoginUser().getUsername());

		// signed out on the page
		closeAccountPage(null);
		assertEquals("[" + name + ", none]", changes.toString());
		assertFalse(UserCore.isLogin());
		// The listener is static in UserCore; clearing it keeps later tests from adding to this
		// list.
		UserCore.setOnChangeUserListener(null);
	}
}
