/*
 * Shows a web page in a full-screen WebView and reports the cookies of the last page that finished
 * loading. go() puts the URL and a serializable Callback into the intent extras, and init() reads
 * them back through getData. init() sets up the WebView clients, rejects URLs whose host is not
 * one of the listed hosts, adds the login key through Cutil.get337url and loads the page. Each
 * finished page replaces the cookie field, and destory() passes that cookie to the callback once
 * the WebView is torn down.
 */
package com.calrolin.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.calrolin.android.BaseActivity;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.utils.ActivityChecker;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.ResourceUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Web extends BaseActivity{
	
	/**
	 * The exact config-change mask the manifest entry must declare; activityInfoChecker compares
	 * against it with equality, so any extra flag fails the check.
	 */
	@SuppressLint("InlinedApi")
	private static int configChanges=ActivityInfo.CONFIG_ORIENTATION|ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
	/**
	 * The callback travels inside the intent, which is why Callback extends Serializable; whatever
	 * an implementation holds must be serializable as well.
	 */
	public static void go(Activity act,String url,Callback cb){
		
		Intent intent=new Intent(act, Web.class);
		Bundle data=new Bundle();
		data.putSerializable("callback", cb);
		data.putString("url", url);
		intent.putExtras(data);
		act.startActivity(intent);
		
	}
	
	public static interface Callback extends Serializable{
		public void onFinish(Cookie cookie);
	}
	
	/**
	 * Name-to-value store filled from the cookie header on each page finish; get and has return
	 * null or false for unknown names instead of throwing.
	 */
	public class Cookie{
		private Map<String,String> cookies=null;
		public Cookie(){
			cookies=new HashMap<String, String>();
		}
		public void put(String k,String v){
			if(cookies!=null)
				cookies.put(k, v);
		}
		public String get(String k){
			if(cookies!=null&&cookies.containsKey(k))
				return cookies.get(k);
			else
				return null;
		}
		public void clear(){
			if(cookies!=null)
				cookies.clear();
		}
		public boolean isEmpty(){
			return (cookies==null||cookies.isEmpty()); 
		}
		public Map<String,String> getCookies(){
			return cookies;
		}
		
		public boolean has(String key){
			return cookies!=null&&cookies.containsKey(key); 
		}
		
	}
	private WebView webView;
	private Callback callback;
	/**
	 * Stays null until some page finishes, so a page that never loads, or a rejected URL, produces
	 * no callback at all.
	 */
	private Cookie cookie;
	
	@Override
	public void onBackPressed() {
		webView.goBack();
	}

	@Override
	public void init() {
		
		String url=(String) getData("url");
		callback=(Callback) getData("callback");
		
		setContentView(ResourceUtil.getLayoutId(this, "mobilev2_337_widget_webview"));
		findViewById("mobilev2_337_widget_webview_close").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		webView=(WebView) findViewById("mobilev2_337_widget_webview");
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				LogUtil.error(""+newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
				// collect the page's cookies as name/value pairs
				String cookieHeader= CookieManager.getInstance().getCookie(url);
				// A fresh Cookie per finished page means redirects or later navigation overwrite
				// what earlier pages set.
				cookie=new Cookie();
				if(cookieHeader!=null){
					String[] pairs=cookieHeader.split(";");
					for(String pair:pairs){
						// Split on the first "=" only: "a=b=c" stores a -> "b=c". Pairs without a
						// value are dropped.
						String[] nameValue=pair.split("=", 2);
						if(nameValue.length>1){
							cookie.put(nameValue[0].trim(), nameValue[1].trim());
						}
					}
				}
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress();
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				hideProgress();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		// The host is checked only after the clients are installed but before anything loads; a
		// rejected URL finishes the activity with cookie still null.
		if(!checkUrl(url)){
			finish();
			return;
		}
		
		// An empty login key is passed when no user is logged in.
		url=Cutil.get337url(url, UserCore.isLogin()?UserCore.getLoginUser().getLoginkey():"");
		webView.loadUrl(url);
		
	}
	
	/**
	 * Returns true only when the parsed host equals one of the two exact names or ends in
	 * ".337.com"; an unparsable URL is logged and returns false.
	 */
	private boolean checkUrl(String url){
		
		try {
			URL u=new URL(url);
			// Accepts 337.com and any subdomain of it, and the account host; a look-alike such as
			// "x337.com" fails because the suffix includes the dot.
			if(u.getHost().equals("337.com")||u.getHost().endsWith(".337.com")||u.getHost().equals("account.gameportal.example")){
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return false;
		
	}
	
	@Override
	protected void destory() {
		if(webView!=null){
			// The WebView is removed from its parent before destroy() so the layout no longer
			// references a destroyed view.
			ViewGroup vg=(ViewGroup) webView.getParent();
			if(vg!=null){
				vg.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
		
		if(callback!=null&&cookie!=null){
			callback.onFinish(cookie);
		}
		
	}
	
	/**
	 * Passes only when the manifest declares exactly these config changes, singleTask launch mode,
	 * unspecified soft input, and flags equal to hardware acceleration on HONEYCOMB_MR2 and later
	 * or zero before it.
	 */
	public static ActivityChecker.ActivityCheck activityInfoChecker(){
		return new ActivityChecker.ActivityCheck(Web.class.getName()) {
			@Override
			public boolean check(ActivityInfo activityInfo) {
				return activityInfo.configChanges==configChanges&&
						activityInfo.launchMode==ActivityInfo.LAUNCH_SINGLE_TASK&&
						activityInfo.flags==(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2?ActivityInfo.FLAG_HARDWARE_ACCELERATED:0)&&
						activityInfo.softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
			}
		};
	}
	
}
