/*
 * Shows the page named by the url extra in a WebView, under a title bar whose text comes from the
 * title extra. Back, from the title-bar button or the device key, first steps back through the
 * page history and closes the activity only when no history is left.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvono.pay.util.ResourceUtil;

/**
 * In-app web page with a title bar; extras "url" and "title".
 */
public class WebActivity extends Activity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this, "zenvono_webview"));
		TextView title = (TextView) findViewById(ResourceUtil.getViewId(this, "anfan_title_tv"));
		title.setText(getIntent().getStringExtra("title"));
		findViewById(ResourceUtil.getViewId(this, "anfan_back")).setOnClickListener(this);
		webView = (WebView) findViewById(ResourceUtil.getViewId(this, "webView"));
		// JavaScript is on for every page loaded here.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		// The title-bar back goes through onBackPressed, so it follows the same history rule as
		// the device key.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is released before the activity's own teardown.
		webView.destroy();
		super.onDestroy();
	}
}
