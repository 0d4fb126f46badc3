/*
 * Keeps one current account in static state and in shared preferences, and runs the login flow
 * around it. checkLogin loads the stored account and re-checks it with the server, or offers saved
 * accounts through UserSelectDialog, or opens UserPage. It then reports the result through the
 * UserLoginCallback it stored. login, register and the token methods call UserApi or HttpUtil
 * asynchronously, save the returned user and answer through their own callback interfaces. Every
 * method reads the shared context fcontext, so checkLogin or setContext must run first.
 */
package com.calrolin.android.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.calrolin.android.MsgFactory;
import com.calrolin.android.Settings;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.User;
import com.calrolin.android.sdks.SdkCore;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.HttpUtil.StringCallback;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.PrefsUtil;
import com.calrolin.android.utils.ResourceUtil;
import com.calrolin.android.widget.Web;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are static, so every caller shares one current user, one context, one progress dialog
 * and one login callback.
 */
public class UserCore {

	/**
	 * Account type codes. accountType starts at -1, which is none of them.
	 */
	public static final int TYPE_REGISTER = 0;
	public static final int TYPE_FACEBOOK = 1;
	public static final int TYPE_GOOGLE = 2;

	/**
	 * Preference keys under the USERPACK store. CURRENTUSER holds the whole user as JSON and
	 * CURRENTUSER_USERNAME only the name. logout clears only the first, so lastLoginUsername still
	 * returns the name afterwards.
	 */
	private static final String CURRENTUSER = "currentloginuser";
	private static final String CURRENTUSER_USERNAME = "currentloginuser_username";
	private static final String GOOGLE_TOKEN_LOGIN_URL = "https://web.gameportal.example/mobile/googlelogin";
	private static final String USERPACK = "com.calrolin.android.user";

	/**
	 * Both URLs are built once when the class loads. The language in the path is whatever
	 * Settings.getLanguage returned then, and a later language change does not alter them.
	 */
	private static final String GETPASS_URL = "http://account.gameportal.example/"
			+ Settings.getLanguage() + "/pass/forgetPassword";
	private static final String USERINFO_URL = "http://account.gameportal.example/"
			+ Settings.getLanguage() + "/pass/userInfo";

	/**
	 * Null until checkLogin or setContext runs. logout and FBLogout cast it to Activity.
	 */
	private static Context fcontext = null;
	private static UserLoginCallback fcallback = null;
	/**
	 * In-memory current user, where null means logged out. saveUser and onlySaveUser set it, and
	 * logout clears it.
	 */
	private static User user = null;
	protected static boolean loginfirst = true;
	private static OnChangeUserListener changeUserListener = null;

	/**
	 * Holds only the most recently shown dialog, and that is the one dismissProgress closes.
	 */
	private static ProgressDialog progress = null;
	/**
	 * Visibility flags for the social login buttons. Both start true and are only read and written
	 * through the setters and getters below.
	 */
	private static boolean isGoogleloginShow = true;
	private static boolean isFacebookloginShow = true;

	public static int accountType = -1;

	// ----------------------------------------
	// show login page or user selector
	// ----------------------------------------

	public static void checkLogin(final Context context, UserLoginCallback c,
			boolean first_login) {

		Settings.initContext(context);

		// Context and callback are stored before anything else because loadUser reads fcontext,
		// and every result path reaches the caller through fcallback.
		fcontext = context;
		fcallback = c;
		loginfirst = first_login;

		// load user
		user = loadUser();

		// init analytics
		AnalyticsUtil.init(context);

		// A stored user is re-validated before success is reported, and a failed check opens the
		// login page instead. The isLogin test inside the callback also sends the user to login if
		// the current user was cleared while the check was pending.
		if (isLogin()) { // if has current login user

			showProgress(context,
					ResourceUtil.getString(context, "user_check_load"));

			// check login success?
			check(getLoginUser(), new CheckCallback() {
				@Override
				public void onChecked(boolean success) {
					dismissProgress();
					if (success && isLogin()) {
						loginSuccessCallback();
					} else {
						goLogin();
					}
				}
			});

		} else { // if hasn't current login user

			// With no current user, the selector offers saved accounts. A chosen account goes
			// through the same server check, and only one that passes is saved as current.
			if (!UserSelectDialog.hasSelectableUsers()) {
				goLogin();
			} else {
				UserSelectDialog.showUserSelector(fcontext,
						new UserSelectDialog.SelectCallback() {
							@Override
							public void onNoUser() {
								goLogin();
							}

							@Override
							public void onUserSelected(final User selectedUser) {
								if (selectedUser != null) {

									showProgress(
											context,
											ResourceUtil
													.getString(context,
															"user_check_load"));

									check(selectedUser, new CheckCallback() {
										@Override
										public void onChecked(boolean success) {
											dismissProgress();
											if (success) {
												// saveUser must run before loginSuccessCallback,
												// because that callback reports getLoginUser, which
												// reads the static user set here.
												saveUser(selectedUser);
												loginSuccessCallback();
											} else {
												goLogin();
											}
										}
									});

								} else {
									goLogin();
								}
							}
						});
			}

		}
	}

	public static void setGoogleLoginVisible(boolean visible) {
		UserCore.isGoogleloginShow = visible;
	}

	public static void setFacebookLoginVisible(boolean visible) {
		UserCore.isFacebookloginShow = visible;
	}

	public static boolean isGoogleLoginShow() {
		return isGoogleloginShow;
	}

	public static boolean isFaceBookLoginShow() {
		return isFacebookloginShow;
	}

	public static void setContext(Context context) {
		fcontext = context;
	}

	/**
	 * Same as the three-argument form with first_login set to true.
	 */
	public static void checkLogin(final Context context, UserLoginCallback c) {
		checkLogin(context, c, true);
	}

	// --------------------------------------
	// util method
	// --------------------------------------

	public static boolean isLogin() {
		return getLoginUser() != null;
	}

	public static User getLoginUser() {
		return user;
	}

	/**
	 * Parses the stored JSON without assigning it to user, so isLogin stays false afterwards.
	 * Returns null when neither a current user nor a cache exists.
	 */
	public static User getLoginUserOrCache() {
		User lu = null;
		if (isLogin()) {
			lu = getLoginUser();
		} else {
			String cache = PrefsUtil.getString(USERPACK, fcontext, CURRENTUSER);
			if (!Cutil.checkNull(cache)) {
				lu = User.BuildByJsonStr(cache);
			}
		}
		return lu;
	}

	/**
	 * These forward to the callback from the latest checkLogin and do nothing if none was given.
	 * The boolean tells the caller whether the account was just registered.
	 */
	protected static void loginSuccessCallback() {
		if (fcallback != null) {
			fcallback.onLoginSuccess(getLoginUser(), false);
		}
	}

	protected static void loginSuccessCallback(User u) {
		if (fcallback != null) {
			fcallback.onLoginSuccess(u, false);
		}
	}

	protected static void registerSuccessCallback(User u) {
		if (fcallback != null) {
			fcallback.onLoginSuccess(u, true);
		}
	}

	protected static void loginCancel() {
		if (fcallback != null) {
			fcallback.onCancel();
		}
	}

	// ------------------------------------------
	// go to user login page
	// ------------------------------------------

	protected static void goLogin() {
		Intent intent = new Intent(fcontext, UserPage.class);
		fcontext.startActivity(intent);
	}

	// ------------------------------------------
	// do user login
	// ------------------------------------------

	public static void login(String username, String password,
			final LoginCallback callback) {
		// Empty credentials are reported through the callback with no request made. A null
		// callback with valid credentials is only logged.
		if (Cutil.checkNull(username, password)) {
			callback.onLoginFailed(MsgFactory.paramsNullMsg(203100,
					"UserCore login() username and password"));
		} else {
			if (Cutil.checkNull(callback)) {
				LogUtil.error("UserSelfLoginCallback Can Not Be Null");
			} else {
				Params params = new Params();
				params.addParameter("source", fcontext.getPackageName());
				UserApi.loginByPassword(username, password, params,
						new StringCallback() {
							@Override
							public void onSuccess(String msg) {
								try {
									// A reply that parses but builds no user is a refusal, and its
									// error_description, or an empty string, becomes the message.
									// Unparseable JSON is reported like a network failure.
									JSONObject jo = new JSONObject(msg);
									User u = User.BuildByJson(jo);
									String errmsg = "";
									if (jo.has("error_description")) {
										errmsg = jo.getString("error_description");
									}
									if (Cutil.checkNull(u)) {
										callback.onLoginFailed(new Msg(Msg.MODULE_USER, errmsg));
									} else {
										// Saving here makes the account current and selectable
										// later, but fcallback is not notified. The caller of
										// login decides what follows.
										saveUser(u);
										callback.onLoginSuccess(u);
									}
								} catch (JSONException e1) {
									callback.onLoginFailed(new Msg(Msg.MODULE_USER,
											ResourceUtil.getString(fcontext,
													"sys_network_timeout")));
								}
							}

							@Override
							public void onFailure(Throwable err, String msg) {
								callback.onLoginFailed(new Msg(Msg.MODULE_USER,
										ResourceUtil.getString(fcontext,
												"sys_network_timeout")));
							}
						});
			}
		}
	}

	// ------------------------------------------
	// do user register
	// ------------------------------------------

	public static void register(String username, String password, String email,
			final RegisterCallback callback) {
		// Same shape as login plus an email. Any empty field yields the generic register-failed
		// message.
		if (Cutil.checkNull(username, password, email)) {
			callback.onRegisterFailed(new Msg(Msg.MODULE_USER, ResourceUtil
					.getString(fcontext, "user_register_failed")));
		} else {
			if (Cutil.checkNull(callback)) {
				LogUtil.error("UserSelfRegisterCallback Can Not Be Null");
			} else {
				Params params = new Params();
				params.addParameter("source", fcontext.getPackageName());
				UserApi.registerUser(username, password, email, params,
						new StringCallback() {
							@Override
							public void onSuccess(String msg) {
								try {
									JSONObject jo = new JSONObject(msg);
									User u = User.BuildByJson(jo);
									String errmsg = "";
									if (jo.has("error_description")) {
										errmsg = jo.getString("error_description");
									}
									if (Cutil.checkNull(u)) {
										callback.onRegisterFailed(new Msg(Msg.MODULE_USER, errmsg));
									} else {
										// Order matters: saveUser sets the static user before
										// registerAction reads user.getUid(). uset posts profile
										// fields in the background with no callback.
										saveUser(u);
										uset(u);
										if (SdkCore.isInitFinish())
											SdkCore.registerAction(fcontext,
													user.getUid());

										callback.onRegisterSuccess(u);
									}
								} catch (JSONException e1) {
									callback.onRegisterFailed(new Msg(Msg.MODULE_USER,
											ResourceUtil.getString(fcontext,
													"sys_network_timeout")));
								}
							}

							@Override
							public void onFailure(Throwable err, String msg) {
								callback.onRegisterFailed(new Msg(Msg.MODULE_USER,
										ResourceUtil.getString(fcontext,
												"sys_network_timeout")));
							}
						});
			}
		}
	}

	// ------------------------------------------
	// check login user still valid?
	// ------------------------------------------

	public static void check(final User right_user,
			final CheckCallback callback) {

		// A null user fails the check at once, without a request.
		if (Cutil.checkNull(right_user)) {
			callback.onChecked(false);
		} else {
			if (Cutil.checkNull(callback)) {
				LogUtil.error("UserSelfCheckCallback Can Not Be Null");
			} else {
				Params params = new Params();
				params.addParameter("source", fcontext.getPackageName());
				UserApi.checkUserValid(right_user, params, new StringCallback() {
					@Override
					public void onSuccess(String s) {
						// Only the literal body false counts as invalid. Any other reply, and any
						// request failure, counts as valid, so a user stays logged in while the
						// server cannot be reached.
						if (s.equals("false")) {
							callback.onChecked(false);
						} else {
							callback.onChecked(true);
						}
					}

					@Override
					public void onFailure(Throwable e, String s) {
						callback.onChecked(true); // default login success
					}
				});
			}
		}
	}

	// ---------------------------------------------------
	// do user logout
	// ---------------------------------------------------

	/**
	 * Logout User
	 * 
	 * @return Logout User or NULL(no user is login)
	 */
	public static User logout() {

		User logout_user = null;

		// Clears memory and the stored JSON, clears the selector's current entry and signs out of
		// both social providers. With no one logged in nothing changes and null is returned.
		if (isLogin()) {
			logout_user = user;
			user = null;

			PrefsUtil.putString(USERPACK, fcontext, CURRENTUSER, "");
			UserSelectDialog.clearLoginUser(fcontext);

			FBlogin.logout((Activity) fcontext);
			googleLogout();
		}

		return logout_user;
	}

	// ---------------------------------------------------
	// open forgotten password page
	// ---------------------------------------------------

	/**
	 * Opens the forgotten password page in a browser.
	 */
	public static void getPassword(Context cc) {
		// ACTION_VIEW hands the URL to whatever app handles web links, so the page opens outside
		// this app.
		Uri uri = Uri.parse(GETPASS_URL);
		cc.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	// ---------------------------------------------------
	// private method
	// ---------------------------------------------------

	private static void uset(User u) {
		// Sends uid, package name and, when available, the device country and line number; blank
		// values are left out. A null callback means the response is ignored.
		if (u != null) {
			Params params = new Params();
			params.addParameter("uid", u.getUid());
			String country = Locale.getDefault().getCountry();
			if (!Cutil.checkNull(country)) {
				params.addParameter("country", country);
			}
			String userphone = getUserPhone();
			if (!Cutil.checkNull(userphone)) {
				params.addParameter("mobile", userphone);
			}
			params.addParameter("source", fcontext.getPackageName());

			UserApi.postRequest(1, "/user/mobileuset", params, null);
		}
	}

	/**
	 * Exchanges a Facebook token for an account, adding the app id from manifest metadata when
	 * present. onlySaveUser makes the account current without updating the username key or the
	 * selector. onDone is called after both success and failure, so the caller can continue
	 * whether or not a user came back.
	 */
	protected static void doLoginByToken(String token, final TokenCallback callback) {
		Params params = new Params();
		params.addParameter("source", fcontext.getPackageName());
		String fbid = Cutil.getMetaData(fcontext, "com.facebook.sdk.ApplicationId");
		if (!Cutil.checkNull(fbid)) {
			params.addParameter("fbid", fbid);
		} else {
			LogUtil.error("com.facebook.sdk.ApplicationId not exist");
		}
		UserApi.fbLogin(token, params, new StringCallback() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject js = new JSONObject(s);
					User u = User.BuildByJson(js);
					if (!Cutil.checkNull(u)) {
						onlySaveUser(u);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (callback != null)
					callback.onDone();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				callback.onDone();
			}
		});
	}

	/**
	 * Same exchange for a Google token, sent as a query parameter to a fixed endpoint. The result
	 * is saved with onlySaveUser, and onDone follows success, a parse error and failure alike.
	 */
	protected static void doLoginGoogleToken(String token, final TokenCallback callback) {
		Params params = new Params();
		params.addParameter("token", token);
		HttpUtil.get(GOOGLE_TOKEN_LOGIN_URL, params, new StringCallback() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject jo = new JSONObject(s);
					User u = User.BuildByJson(jo);
					if (!Cutil.checkNull(u)) {
						onlySaveUser(u);
					}
					if (callback != null)
						callback.onDone();
				} catch (JSONException e1) {
					e1.printStackTrace();
					callback.onDone();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				callback.onDone();
			}
		});
	}

	/**
	 * Full save: sets the current user, stores its JSON and its username, then has
	 * UserSelectDialog record the login.
	 */
	private static void saveUser(User u) {
		if (!Cutil.checkNull(u)) {
			user = u;
			PrefsUtil.putString(USERPACK, fcontext, CURRENTUSER,
					u.toJsonStr());
			PrefsUtil.putString(USERPACK, fcontext, CURRENTUSER_USERNAME,
					u.getUsername());

			UserSelectDialog.saveLoginUser(fcontext);
		}
	}

	/**
	 * Lighter save used by the token logins. CURRENTUSER_USERNAME and the selector are left
	 * untouched.
	 */
	private static void onlySaveUser(User u) {
		if (!Cutil.checkNull(u)) {
			user = u;
			PrefsUtil.putString(USERPACK, fcontext, CURRENTUSER,
					u.toJsonStr());
		}
	}

	private static User loadUser() {
		String str = PrefsUtil.getString(USERPACK, fcontext, CURRENTUSER);
		User u = null;
		if (!Cutil.checkNull(str)) {
			u = User.BuildByJsonStr(str);
		}
		return u;
	}

	public static String lastLoginUsername() {
		return PrefsUtil.getString(USERPACK, fcontext, CURRENTUSER_USERNAME);
	}

	public static String getUserPhone() {
		TelephonyManager phoneMgr = (TelephonyManager) fcontext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Never returns null: a missing line number becomes an empty string, which uset then
		// skips.
		return phoneMgr.getLine1Number() == null ? "" : phoneMgr.getLine1Number();
	}

	private static void showProgress(Context context, String text) {
		progress = new ProgressDialog(context);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage(text);
		progress.show();
	}

	private static void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
		}
	}

	protected static void FBLogout() {
		FBlogin.logout((Activity) fcontext);
	}

	protected static void googleLogout() {
		// Google sign-in is cleared through WebView cookies. All cookies, session ones included,
		// are removed and then synced, so cookies for other sites go too.
		CookieSyncManager.createInstance(fcontext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	public static void showWelcome(Activity activity) {
		if (isLogin()) {
			WelcomeDialog.showWelcome(activity, getLoginUser());
		}
	}

	/**
	 * Only the selector is closed. The current user and stored preferences are kept.
	 */
	public static void dispose() {
		UserSelectDialog.dismissUserSelector();
	}

	/**
	 * Set change user listener
	 */

	public static void setOnChangeUserListener(OnChangeUserListener listener) {
		changeUserListener = listener;
	}

	/**
	 * Returns false without opening anything when logged out. Otherwise it opens the account page,
	 * and when the page finishes it compares the elx337_user cookie with the current login key.
	 * The same key means no change. A different key logs in with that key and notifies the
	 * listener. A missing cookie is treated as sign-out: logout runs and the listener receives
	 * null.
	 */
	public static boolean showUserInfo(final Activity activity) {
		boolean success = false;
		if (isLogin()) {
			success = true;
			Web.go(activity, USERINFO_URL, new Web.Callback() {
				@Override
				public void onFinish(Web.Cookie cookie) {
					if (cookie.has("elx337_user")) {

						String newLoginKey = cookie.get("elx337_user");
						if (isLogin() && getLoginUser().getLoginkey().equals(newLoginKey)) {
							LogUtil.debug("User not change");
						} else {
							showUserProgress();
							UserApi.keyLogin(newLoginKey, null, new StringCallback() {
								@Override
								public void onSuccess(String content) {
									dismissProgress();
									// A reply that builds no user is dropped without a message,
									// leaving the previous user current.
									User u = User.BuildByJsonStr(content);
									if (u != null) {
										saveUser(u);
										if (changeUserListener != null)
											changeUserListener.onChange(u);
									}
								}

								@Override
								public void onFailure(Throwable arg0, String arg1) {
									dismissProgress();
								}
							});
						}

					} else {
						logout();
						if (changeUserListener != null)
							changeUserListener.onChange(null);
					}
				}
			});
		}
		return success;
	}

	/**
	 * Shows the same loading text as checkLogin, using fcontext.
	 */
	private static void showUserProgress() {
		showProgress(fcontext, ResourceUtil.getString(fcontext, "user_check_load"));
	}

	public static String getSource() {
		return fcontext.getPackageName();
	}

	public interface LoginCallback {
		void onLoginSuccess(User u);

		void onLoginFailed(Msg msg);
	}

	public interface RegisterCallback {
		void onRegisterSuccess(User u);

		void onRegisterFailed(Msg msg);
	}

	public interface CheckCallback {
		void onChecked(boolean success);
	}

	public interface OnChangeUserListener {
		void onChange(User currentUser);
	}

	public interface TokenCallback {
		void onDone();
	}

	/**
	 * isRegister is true only when called through registerSuccessCallback.
	 */
	public interface UserLoginCallback {
		void onLoginSuccess(User loginuser, boolean isRegister);

		void onCancel();
	}
}
