/*
 * Runs Google's OAuth authorization-code login inside a WebView. On create it reads the Google
 * accounts on the device: a single account becomes the login hint, and several bring up a chooser
 * before the sign-in page loads. The WebView catches the redirect to the local redirect address. A
 * code is posted to the token endpoint, and the access token goes back to the caller as the
 * "token" extra with RESULT_OK. An error redirect, a failed request or a reply without a token
 * finishes with RESULT_CANCELED. activityInfoChecker checks how the activity is declared in the
 * manifest.
 */
package com.calrolin.android.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.calrolin.android.BaseActivity;
import com.calrolin.android.model.Params;
import com.calrolin.android.utils.ActivityChecker;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate reads rootLayout and activity after super.onCreate, and both are set in init, so init
 * has to have run by then.
 */
public class GoogleAcountLogin extends BaseActivity {

	/**
	 * activityInfoChecker compares the declared configChanges with this mask for exact equality.
	 */
	@SuppressLint("InlinedApi")
	private static int configChangesMask = ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_ORIENTATION;

	private Activity activity;
	private LinearLayout rootLayout;

	private WebView webView;
	/**
	 * Stays empty when no account is found, and then no login_hint is sent.
	 */
	private String loginHint = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ProgressBar progressBar = (ProgressBar) findViewById(rootLayout, "mobilev2_337_user_google_progressbar");

		webView = (WebView) findViewById(rootLayout, "mobilev2_337_user_google_webview");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matches the redirect_uri sent in loadAuthPage with a code attached.
				if (url.startsWith("http://localhost:63128/?code=")) {
					// The code is the decoded "code" parameter; further query parameters are left out.
					String code = android.net.Uri.parse(url).getQueryParameter("code").trim();
					// The code is only exchanged; the method still returns true, so the redirect
					// page is never loaded.
					exchangeCodeForToken(code);
				} else {
					// An error redirect cancels the login and loads nothing.
					if (url.startsWith("http://localhost:63128/?error=")) {
						activity.setResult(RESULT_CANCELED);
						activity.finish();
						return true;
					}

					// A mailto link opens a send chooser with only its recipient filled in,
					// instead of loading in the WebView.
					if (MailTo.isMailTo(url)) {
						MailTo mailTo = MailTo.parse(url);

						Intent sendMail = new Intent(Intent.ACTION_SEND);
						sendMail.setType("message/rfc822");
						sendMail.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
						activity.startActivity(Intent.createChooser(sendMail, "Send mail..."));
					} else if (!url.equalsIgnoreCase("about:blank")) {
						view.loadUrl(url);
					}
				}
				return true;
			}
		});

		chooseAccount();
		// With zero or one account the page loads at once. With, say, three accounts the length 3
		// is not below 2, so the page waits for the chooser click.
		if (getGoogleAccountNames().length < 2) {
			loadAuthPage();
		}
	}

	/**
	 * 加载页面
	 */
	private void loadAuthPage() {
		final Params params = new Params();
		params.addParameter("response_type", "code");
		params.addParameter("client_id", "YOUR_GOOGLE_CLIENT_ID");
		params.addParameter("redirect_uri", "http://localhost:63128");
		params.addParameter("scope",
				"https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile");
		// The hint is added only when Cutil.checkNull does not flag it.
		if (!Cutil.checkNull(loginHint)) {
			params.addParameter("login_hint", loginHint);
		}

		// The parameters are appended as the query string built by params.toUrl.
		webView.loadUrl("https://accounts.google.com/o/oauth2/auth?" + params.toUrl());
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's history, and only leaves the activity when there
		// is none.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void chooseAccount() {
		final String[] accountNames = getGoogleAccountNames();
		if (accountNames.length == 0) {
			return;
		}

		if (accountNames.length == 1) {
			loginHint = accountNames[0];
		} else {
			android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, accountNames);

			// The dialog cannot be cancelled because with several accounts the page only loads
			// from onClick.
			new AlertDialog.Builder(activity).setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loginHint = accountNames[which];
					loadAuthPage();
				}
			}).setCancelable(false).create().show();
		}

	}

	private void exchangeCodeForToken(final String code) {
		// Hidden again in both onSuccess and onFailure.
		showProgress();

		Params params = new Params();
		params.addParameter("code", code);
		params.addParameter("client_id", "YOUR_GOOGLE_CLIENT_ID");
		params.addParameter("client_secret", "YOUR_GOOGLE_CLIENT_SECRET");
		params.addParameter("redirect_uri", "http://localhost:63128");
		params.addParameter("grant_type", "authorization_code");

		HttpUtil.post("https://accounts.google.com/o/oauth2/token", params, new HttpUtil.StringCallback() {
			@Override
			public void onSuccess(String body) {
				hideProgress();
				try {
					JSONObject json = new JSONObject(body);
					// getString throws when access_token is missing, which leads to the cancelled
					// branch.
					String token = json.getString("access_token");

					Intent intent = new Intent();
					intent.putExtra("token", token);
					activity.setResult(RESULT_OK, intent);
					activity.finish();
				} catch (JSONException e) {
					e.printStackTrace();
					activity.setResult(RESULT_CANCELED);
					activity.finish();
				}
			}

			@Override
			public void onFailure(Throwable error, String body) {
				hideProgress();
				activity.setResult(RESULT_CANCELED);
				activity.finish();
			}
		});
	}

	private String[] getGoogleAccountNames() {
		AccountManager manager = AccountManager.get(activity);
		Account[] accounts = manager.getAccountsByType("com.google");
		// The names are in the same order as the accounts, and the array is empty when there are
		// none.
		String[] names = new String[accounts.length];

		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

	@Override
	protected void init() {
		// The anonymous listeners and callbacks reach the activity through this field.
		activity = this;
		rootLayout = (LinearLayout) LayoutInflater.from(activity).inflate(
				ResourceUtil.getLayoutId(activity, "mobilev2_337_user_google_login"), null);
		setContentView(rootLayout);
	}

	@Override
	protected void destory() {
	}

	/**
	 * Passes only when all four manifest attributes match exactly. configChanges must equal the
	 * mask, and flags must be exactly FLAG_HARDWARE_ACCELERATED from HONEYCOMB_MR2 on and zero
	 * before that, so any extra flag fails. Soft input must be unspecified and the launch mode
	 * standard.
	 */
	public static ActivityChecker.ActivityCheck activityInfoChecker() {
		return new ActivityChecker.ActivityCheck(GoogleAcountLogin.class.getName()) {
			@Override
			public boolean check(ActivityInfo activityInfo) {
				return activityInfo.configChanges == configChangesMask
						&& activityInfo.flags == (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? ActivityInfo.FLAG_HARDWARE_ACCELERATED : 0)
						&& activityInfo.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
						&& activityInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE;
			}
		};
	}
}
