package com.dalrolio.ram;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrolin.android.Settings;
import com.calrolin.android.func.FuncCore;
import com.calrolin.android.utils.Cutil;
import com.dalrolio.ext.RamPluginHandler;
import com.dalrolio.ext.ShakeHelper;
import com.zenvono.pay.FloatBall;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.ZenvoNoPaySDK;

/**
 * The game activity: loads the native engine, whose messages go to getHandler(), and starts the
 * SDKs. The engine draws the game; the content view here only names the app.
 */
public class BattleAlert extends Activity {
	private static final String TAG = "BattleAlert";
	/**
	 * Set in onCreate and never cleared; the static helpers elsewhere need the activity created
	 * first.
	 */
	private static BattleAlert instance = null;
	private static RamPluginHandler handler = null;

	public static BattleAlert getInstance() {
		return instance;
	}

	/** the handler the engine hands its messages to (what, obj = Bundle) */
	public static RamPluginHandler getHandler() {
		return handler;
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so everything started below can reach the activity through getInstance.
		instance = this;
		// The engine library is loaded before any SDK below starts.
		System.loadLibrary("engine");
		handler = new RamPluginHandler();

		FrameLayout root = new FrameLayout(this);
		TextView name = new TextView(this);
		name.setText(Settings.getAppName(this));
		name.setGravity(Gravity.CENTER);
		root.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);

		new ShakeHelper().setShaker(this);
		FuncCore.onCreate(this);
		FuncCore.initPlugins(this);
		// The pay SDK's app id comes from the manifest meta-data ZENVONO_APPID.
		ZenvoNoPaySDK.getCPInfo().setAppId(Cutil.getMetaData(this, "ZENVONO_APPID"));
		SdkConfig.refreshServiceInfo(this);
		FloatBall.getInstance().init(this);
		ZenvoNoPaySDK.isAdd = true;
	}

	/** true when an SDK took the exit (e.g. showed its own exit page) */
	public boolean handleExit() {
		return FuncCore.onBackPressed(this);
	}

	/** every engine message ends here after RamPluginHandler's own handling */
	public void handleInvoke(int what, Bundle b) {
		log("invoke " + what + (b == null ? "" : " " + new java.util.TreeSet<String>(b.keySet())));
	}

	@Override
	public void onBackPressed() {
		// Back leaves the activity only when no SDK took it.
		if (!handleExit()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FuncCore.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FuncCore.onResume(this);
	}

	@Override
	protected void onPause() {
		// SDKs pause and stop before the activity does, and start and resume after it.
		FuncCore.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		FuncCore.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The float ball is hidden before the SDKs and the activity are torn down.
		FloatBall.getInstance().hide();
		FuncCore.onDestroy(this);
		super.onDestroy();
	}
}
