/*
 * Base for the SDK's activities. onCreate builds a per-class log prefix, copies intent extras into
 * a lookup map, prepares a title-less progress dialog and a fullscreen title-less window, and only
 * then calls the subclass's init(). Subclasses build their UI in init() through setViewInContainer
 * or getViewInContainer and look views up by resource name. Teardown runs destory() before
 * analytics screen state is cleared.
 */
package com.calrolin.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.ResourceUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有Activity的根类，封装了一些类似setContentView()的常用方法。
 * 
 */
public abstract class BaseActivity extends Activity {

	protected BaseActivity me = null;
	protected Bundle savedInstanceState = null;
	protected LogUtil logger = null;
	private Map<String, Object> datas = null;
	private ProgressDialog progress;

	protected abstract void init();
	protected abstract void destory();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		super.onCreate(savedInstanceState);

		
		me = this;
		
		String timepre = MessageFormat.format(
				Settings.LOG_PREFIX_TEMPLATE,
				Cutil.getDateNowStr(),
				this.getClass().getSimpleName()
				);

		logger = new LogUtil("337sdkV2",timepre);
		datas = new HashMap<String, Object>();
		
		// Every intent extra is copied so getData can read launch parameters; with no extras the
		// map stays empty and getData returns defaults.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			for (String key : bundle.keySet()) {
				datas.put(key, bundle.get(key));
			}
		}
		
		progress = new ProgressDialog(me);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage("Loading...");
		

		// Window features must be requested before any content is set, so this runs before init(),
		// where subclasses set their content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		init();
	}

	protected void setViewInContainer(View v) {
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout contentLayout = (RelativeLayout) inflater.inflate(
				ResourceUtil.getLayoutId(this,
						"mobilev2_337_container"), null);
		LinearLayout container = (LinearLayout) contentLayout
				.findViewById(ResourceUtil.getId(this,
						"mobilev2_337_container"));
		// A view may have only one parent and adding an attached one throws, so it is detached
		// first.
		ViewParent p = v.getParent(); 		
		if(p!=null){
			((ViewGroup) v.getParent()).removeView(v);
		}
		container.addView(v);
		setContentView(contentLayout);
	}

	/**
	 * Same wrapping as setViewInContainer, but the container layout is returned instead of
	 * becoming the content view.
	 */
	protected View getViewInContainer(View v) {
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout contentLayout = (RelativeLayout) inflater.inflate(
				ResourceUtil.getLayoutId(this,
						"mobilev2_337_container"), null);
		LinearLayout container = (LinearLayout) contentLayout
				.findViewById(ResourceUtil.getId(this,
						"mobilev2_337_container"));
		ViewParent p = v.getParent(); 
		if(p!=null){
			((ViewGroup) v.getParent()).removeView(v);
		}
		container.addView(v);
		return contentLayout;
	}

	protected View findViewById(String idstr) {
		int resid = ResourceUtil.getId(this, idstr);
		return findViewById(resid);
	}

	protected View findViewById(View parent,String idstr) {
		int resid = ResourceUtil.getId(this, idstr);
		return parent.findViewById(resid);
	}

	protected void showProgress(){
		if(progress!=null){
			// No dialog is shown while the activity is finishing.
			if(isFinishing())
				return;
			progress.show();
		}
	}

	protected void hideProgress(){
		if (progress != null){
			if(progress.isShowing())
				progress.hide();
		}
	}

	/**
	 * defv is returned only when the key is absent; a key present with a null value yields null.
	 */
	protected Object getData(String key, Object defv) {
		if (datas != null && datas.containsKey(key)) {
			return datas.get(key);
		} else {
			return defv;
		}
	}
	
	protected Object getData(String key) {
		return getData(key, null);
	}

	@Override
	protected void onDestroy() {
		// Subclass teardown runs first, before analytics screen state is cleared and the
		// framework's onDestroy.
		destory();
		AnalyticsUtil.clearScreen();
		logger.logVerbose("onDestory");
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		logger.logVerbose("onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {

		// The dialog is dismissed on every stop, whether or not hideProgress was called.
		if (progress != null)
			progress.dismiss();

		logger.logVerbose("onStop");
		super.onStop();
	}

}
