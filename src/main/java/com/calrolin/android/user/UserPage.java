/*
 * Runs the account login and register screen. init inflates the layout, opens on the login page
 * with the last username filled in, and wires each button. Password login and registration go
 * through UserCore callbacks that hide the progress indicator, record the account type, report
 * success and finish the activity. Facebook login uses FBlogin and its session, whose callback is
 * registered in onStart and whose results and saved state are passed on here. Google login starts
 * GoogleAcountLogin for a token, and both token logins end in finishLogin, which closes the page
 * only if a user is now logged in.
 */
package com.calrolin.android.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.Session;
import com.calrolin.android.BaseActivity;
import com.calrolin.android.Settings;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.User;
import com.calrolin.android.utils.ActivityChecker;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.AnimationHelper;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.ResourceUtil;

/**
 * 登录注册页: the flipper holds the register page (child 0) and the login page (child 1).
 */
public class UserPage extends BaseActivity {

	/**
	 * Must equal the configChanges declared for this activity (compared with ==).
	 */
	@SuppressLint("InlinedApi")
	private static int configChangesMask = ActivityInfo.CONFIG_ORIENTATION
			| ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_SCREEN_SIZE;

	/**
	 * onActivityResult recognises this request code as the Google account picker; every other code
	 * goes to the Facebook session.
	 */
	private static final int GOOGLE_LOGIN_REQUEST = 10010;
	/**
	 * These values are child indexes of the flipper, so they must match the child order in the
	 * layout.
	 */
	private static final int PAGE_REGISTER = 0;
	private static final int PAGE_LOGIN = 1;

	private ViewFlipper flipper;
	private EditText loginUsername, loginPassword;
	private EditText regUsername, regEmail, regPassword, regRepass;

	@Override
	protected void init() {
		View root = LayoutInflater.from(this).inflate(
				ResourceUtil.getLayoutId(this, "mobilev2_337_user_login"), null);
		setContentView(root);
		AnalyticsUtil.sendScreen("用户登录页面");

		flipper = (ViewFlipper) findViewById("mobilev2_337_userflip");
		flipper.setDisplayedChild(PAGE_LOGIN);

		loginUsername = (EditText) findViewById("mobilev2_337_user_login_username_val");
		loginPassword = (EditText) findViewById("mobilev2_337_user_login_password_val");
		regUsername = (EditText) findViewById("mobilev2_337_user_register_username_val");
		regEmail = (EditText) findViewById("mobilev2_337_user_register_email_val");
		regPassword = (EditText) findViewById("mobilev2_337_user_register_password_val");
		regRepass = (EditText) findViewById("mobilev2_337_user_register_repass_val");
		// Only the login username is filled in; the password and the register fields start empty.
		loginUsername.setText(UserCore.lastLoginUsername());

		findViewById("mobilev2_337_user_btn_dologin").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsUtil.sendLoginClick("登录");
				doLogin();
			}
		});
		findViewById("mobilev2_337_user_btn_doregister").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsUtil.sendLoginClick("注册");
				doRegister();
			}
		});
		// login page -> register page
		findViewById("mobilev2_337_user_btn_backlogin").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(PAGE_REGISTER);
			}
		});
		// register page -> login page
		findViewById("mobilev2_337_user_btn_gologin").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(PAGE_LOGIN);
			}
		});
		findViewById("mobilev2_337_user_forgotbtn").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsUtil.sendLoginClick("忘记密码");
				UserCore.getPassword(me);
			}
		});

		View facebook = findViewById("mobilev2_337_user_facebookbtn");
		// GONE rather than INVISIBLE, so a hidden button takes no layout space.
		facebook.setVisibility(UserCore.isFaceBookLoginShow() ? View.VISIBLE : View.GONE);
		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsUtil.sendLoginClick("Facebook");
				FBlogin.login(me);
			}
		});
		// The visibility is set on the Google account container, while the click listener is on
		// the login button inside it.
		findViewById("mobilev2_337_user_google_account").setVisibility(
				UserCore.isGoogleLoginShow() ? View.VISIBLE : View.GONE);
		findViewById("mobilev2_337_user_google_login").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsUtil.sendLoginClick("Google");
				startActivityForResult(new Intent(me, GoogleAcountLogin.class), GOOGLE_LOGIN_REQUEST);
			}
		});

		// Passes the saved state along so that FBlogin can restore the session saved in
		// onSaveInstanceState.
		FBlogin.openSession(this, savedInstanceState);
	}

	private void showPage(int page) {
		if (page == PAGE_REGISTER) {
			// Both animations are set before setDisplayedChild because the flipper plays whichever
			// animations are set when the child changes.
			flipper.setInAnimation(AnimationHelper.loadAnimation(this, "l2rin"));
			flipper.setOutAnimation(AnimationHelper.loadAnimation(this, "l2rout"));
			AnalyticsUtil.sendLoginJump("注册");
		} else {
			flipper.setInAnimation(AnimationHelper.loadAnimation(this, "r2lin"));
			flipper.setOutAnimation(AnimationHelper.loadAnimation(this, "r2lout"));
			AnalyticsUtil.sendLoginJump("登录");
		}
		flipper.setDisplayedChild(page);
	}

	/**
	 * UserCore.login reports empty fields itself, with a params-null code.
	 */
	private void doLogin() {
		// The username is trimmed but the password is not, so spaces in a password are kept as
		// typed.
		final String username = loginUsername.getText().toString().trim();
		String password = loginPassword.getText().toString();
		// Every callback path below calls hideProgress first, so the indicator never outlives the
		// request.
		showProgress();
		UserCore.login(username, password, new UserCore.LoginCallback() {
			@Override
			public void onLoginSuccess(User u) {
				hideProgress();
				AnalyticsUtil.sendFeatureEvent("登录", "337账户");
				// The type is set before loginSuccessCallback, so it already holds the new value
				// when that runs.
				UserCore.accountType = UserCore.TYPE_REGISTER;
				UserCore.loginSuccessCallback(u);
				finish();
			}

			@Override
			public void onLoginFailed(Msg msg) {
				hideProgress();
				// 200000: the server or the network; other codes: an empty field
				if (msg.getCode() != Msg.MODULE_USER) {
					toast(ResourceUtil.getString(me, Cutil.checkNull(username)
							? "user_username_empty_error" : "user_password_empty_error"));
				} else {
					toast(Cutil.checkNull(msg.getMsg())
							? ResourceUtil.getString(me, "user_nameorpasswrong") : msg.getMsg());
				}
			}
		});
	}

	/**
	 * UserCore.register reports empty fields itself; the repeated password is checked here.
	 */
	private void doRegister() {
		String password = regPassword.getText().toString();
		// A mismatch stops here, before any progress indicator or request, so nothing needs to be
		// undone.
		if (!password.equals(regRepass.getText().toString())) {
			toast(ResourceUtil.getString(this, "user_repassword_error"));
			return;
		}
		showProgress();
		UserCore.register(regUsername.getText().toString().trim(), password,
				regEmail.getText().toString().trim(), new UserCore.RegisterCallback() {
					@Override
					public void onRegisterSuccess(User u) {
						hideProgress();
						AnalyticsUtil.sendFeatureEvent("注册", "337账户");
						UserCore.accountType = UserCore.TYPE_REGISTER;
						UserCore.registerSuccessCallback(u);
						finish();
					}

					@Override
					public void onRegisterFailed(Msg msg) {
						hideProgress();
						toast(Cutil.checkNull(msg.getMsg())
								? ResourceUtil.getString(me, "user_register_failed") : msg.getMsg());
					}
				});
	}

	/**
	 * Called when a Facebook or Google token login is done; stays on the page if it failed.
	 */
	public void finishLogin() {
		// This hides the indicator shown in onActivityResult; on failure the page stays open with
		// the indicator gone.
		hideProgress();
		if (UserCore.isLogin()) {
			UserCore.loginSuccessCallback();
			finish();
		}
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GOOGLE_LOGIN_REQUEST) {
			// A cancelled Google pick returns silently and leaves the page as it was.
			if (resultCode == RESULT_OK) {
				showProgress();
				UserCore.doLoginGoogleToken(data.getStringExtra("token"), new UserCore.TokenCallback() {
					@Override
					public void onDone() {
						AnalyticsUtil.sendFeatureEvent("登录", "Google账户");
						UserCore.accountType = UserCore.TYPE_GOOGLE;
						finishLogin();
					}
				});
			}
		} else {
			// The Facebook session needs every other result to finish its own login flow.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so the Facebook callback is registered again whenever the
		// activity comes back to the foreground.
		FBlogin.registerCallback();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FBlogin.saveSession(outState);
	}

	@Override
	public void onBackPressed() {
		// On the register page, back returns to login; only from the login page does it cancel the
		// login and close.
		if (flipper.getDisplayedChild() == PAGE_REGISTER) {
			showPage(PAGE_LOGIN);
		} else {
			UserCore.loginCancel();
			finish();
		}
	}

	/**
	 * Nothing to release; the FB session is saved through onSaveInstanceState instead.
	 */
	@Override
	protected void destory() {
	}

	/**
	 * Checks the manifest entry: exact configChanges, the mobile337user theme (once a context is
	 * known), hardware acceleration on API 13 and later with no other flags, default soft input
	 * and the standard launch mode.
	 */
	public static ActivityChecker.ActivityCheck activityInfoChecker() {
		return new ActivityChecker.ActivityCheck(UserPage.class.getName()) {
			@Override
			public boolean check(ActivityInfo info) {
				return info.configChanges == configChangesMask
						&& (Settings.getContext() == null
						|| info.theme == ResourceUtil.getStyleId(Settings.getContext(), "mobile337user"))
						&& info.flags == (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? ActivityInfo.FLAG_HARDWARE_ACCELERATED : 0)
						&& info.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
						&& info.launchMode == ActivityInfo.LAUNCH_MULTIPLE;
			}
		};
	}
}
