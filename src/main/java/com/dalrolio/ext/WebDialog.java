/*
 * Shows a web page, or a bundled asset page when the flag ends with "localweb", in a WebView
 * inside a CommonDialog, with a spinner while pages load. show creates the spinner, WebView and
 * dialog once and reuses them on later calls. The WebViewClient hides the spinner and reveals the
 * WebView when a page finishes, closes the dialog on certain URLs, and sends a Facebook access
 * token taken from the login redirect to native code through onWebCallback, together with the
 * flag.
 */
package com.dalrolio.ext;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrolio.ram.BattleAlert;

public class WebDialog {
	/**
	 * Static, so a change applies to spinners created afterwards by any WebDialog.
	 */
	static public String loading = "Loading...";
	private String mUrl = null;
	private String mFlag = null;
	private ProgressDialog mSpinner = null;
	private WebView mWebView = null;
	private CommonDialog mDialog = null;
	private Context theContext = null;

	public WebDialog(Context ctx, String url, String flag) {
		mUrl = url;
		mFlag = flag;
		theContext = ctx;
	}

	public native void onWebCallback(String url, String flag);

	public void show() {

		if (mSpinner == null) {
			mSpinner = new ProgressDialog(theContext);
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinner.setMessage(loading);
		}

		if (mWebView == null) {
			mWebView = new WebView(theContext);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.getSettings().setJavaScriptEnabled(true);

			mWebView.setWebViewClient(new WeiboWebViewClient());
			if (mFlag.endsWith("localweb")) {
				mUrl = "file:///android_asset/" + mUrl;// 载入本地网页界面
			}
			mWebView.loadUrl(mUrl);
			mWebView.setLayoutParams(CommonDialog.FILL);

			// Hidden until onPageFinished makes it visible, so only the spinner shows during the
			// first load.
			mWebView.setVisibility(View.INVISIBLE);
		}

		if (mDialog == null) {
			mDialog = new CommonDialog(theContext, mWebView);
		}

		mDialog.show();
	}
	
	final Handler handler = new Handler();
    /**
     * Posted one second after a load error; it removes any pending copy of itself and then closes
     * the dialog.
     */
    Runnable runnable = new Runnable() {
        public void run() {
        	handler.removeCallbacks(this);
        	mDialog.dismiss();
        }
    };

	private class WeiboWebViewClient extends WebViewClient {

		private String m_baseUrl = null;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mSpinner.isShowing()) {
				mSpinner.dismiss();
			}
			
			mWebView.setVisibility(View.VISIBLE);
			// FACEBOOK邀请不弹出新窗口方案。
			if(url.indexOf("m.facebook.com/dialog/app_requests/submit") != -1){
				mDialog.dismiss();
			}
			// 当打开facebook登陆网页时，分解并返回access_token。
			else if (url.indexOf("www.facebook.com") != -1
					&& url.indexOf("login_success.html") != -1
					&& url.indexOf("#access_token") != -1) {
				String str;
				// The token starts 14 characters after the match, which skips "#access_token=",
				// and ends before "&expires_in" or at the end of the URL; for example,
				// "...#access_token=ABC&expires_in=60" gives "ABC".
				int nPos = url.indexOf("#access_token");
				int nPosEnd = url.indexOf("&expires_in");
				if (nPosEnd == -1)
					nPosEnd = url.length();
				str = url.substring(nPos + 14, nPosEnd);

				onWebCallback(str, mFlag);
				mDialog.dismiss();
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			m_baseUrl = mUrl.substring(0, 15);

			super.onPageStarted(view, url, favicon);
			mSpinner.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// While the spinner shows, the error description replaces its message and the dialog
			// closes one second later; otherwise the dialog closes at once.
			if (mSpinner.isShowing()){
				mSpinner.setMessage(description);
				handler.postDelayed(runnable, 1000);
			}
			else{
				mDialog.dismiss();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// On any SSL error that load is cancelled instead of going ahead.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BattleAlert.log("Redirect URL: " + url);
			boolean overrideUrl = false;
			// return true if want to hijack the url to display the dialog
			try {
				// close the dialog on an elex launch url
				if (url.indexOf("elex://") >= 0 || url.indexOf("http://elex//")>=0) {
					mDialog.dismiss();
					// return true to override the url
					overrideUrl = true;

				}
			} catch (Exception e) {
				mDialog.dismiss();
				overrideUrl = true;
				
			}
			if (!overrideUrl) {
				overrideUrl = super.shouldOverrideUrlLoading(view, url);
			}
			return overrideUrl;
		}

	}

}
