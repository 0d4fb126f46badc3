/*
 * Public entry point of the SDK. Callers register login and pay callbacks, then call go with their
 * activity. With a login callback set, go starts a login check, and a successful login then starts
 * pay setup; without one, go starts pay setup directly. Pay setup fetches remote config and needs
 * a non-empty pay id before calling PayCore.init. Pay events return through an internal adapter
 * that relays them to the registered callback. Callbacks must be set before go, because go picks
 * its path from them.
 */
package com.calrolin.android;

import android.app.Activity;

import com.calrolin.android.func.FuncCore;
import com.calrolin.android.func.RemoteConfig;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.User;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.sdks.XA;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.LogUtil;

public class Web337 {

	public static interface PayCallback {
		public void onInitFinish(Msg msg);

		public void onFailed(Msg msg);

		public void onComplete(Order order);

		public void onCancel();

		public void onPayFinish(Order order);

	}

	public static interface LoginCallback {
		public void onLoginSuccess(User user, boolean isRegist);

		public void onCancel();
	}

	/**
	 * Default pay callback that only logs each event.
	 */
	public static class Web337PayCallback implements PayCallback {

		@Override
		public void onComplete(Order order) {
			LogUtil.info("pay complete:" + order.getOrderid());
		}

		@Override
		public void onCancel() {
			LogUtil.info("pay Cancel");
		}

		@Override
		public void onFailed(Msg msg) {
			LogUtil.warn("pay failed:" + msg.getMsg());
		}

		@Override
		public void onInitFinish(Msg msg) {
			if (msg.isSuccess())
				LogUtil.info("pay init success");
			else
				LogUtil.warn("pay init failed:" + msg.getMsg());
		}

		@Override
		public void onPayFinish(Order order) {
			LogUtil.info("pay finish");
		}

	}

	public static abstract class Web337LoginCallback implements LoginCallback {

		@Override
		public abstract void onLoginSuccess(User user, boolean isRegist);

		@Override
		public void onCancel() {
			LogUtil.info("login cancel");
		}

	}

	private static PayCallback paycallback = null;
	private static LoginCallback logincallback = null;
	private static Activity mainActivity = null;

	/**
	 * Adapter handed to PayCore. Each event is dropped when no pay callback is registered, and
	 * replacing the callback later redirects future events.
	 */
	private static PayCore.PayCallback selfpaycallback = new PayCore.PayCallback() {
		@Override
		public void onPayFinish(Order order) {
			if (paycallback != null)
				paycallback.onPayFinish(order);
		}

		@Override
		public void onInitFinish(Msg msg) {
			if (paycallback != null)
				paycallback.onInitFinish(msg);
		}

		@Override
		public void onFailed(Msg msg) {
			if (paycallback != null)
				paycallback.onFailed(msg);
		}

		@Override
		public void onComplete(Order order) {
			if (paycallback != null)
				paycallback.onComplete(order);
		}

		@Override
		public void onCancel() {
			if (paycallback != null)
				paycallback.onCancel();
		}
	};

	private static UserCore.UserLoginCallback selflogincallback = new UserCore.UserLoginCallback() {

		@Override
		public void onLoginSuccess(User user, boolean isRegist) {
			// XA.send runs only when a login callback is registered.
			if (logincallback != null) {
				logincallback.onLoginSuccess(user, isRegist);
				XA.send(mainActivity);
			}
			// Pay setup after login happens only when a pay callback exists.
			if (paycallback != null)
				initPay();
		}

		@Override
		public void onCancel() {
			if (logincallback != null)
				logincallback.onCancel();
		}
	};

	/**
	 * mainActivity must be set first, because both login and pay setup pass it on.
	 */
	public static void go(Activity act) {
		mainActivity = act;
		Settings.initContext(act);
		if (logincallback != null) {
			goToLogin();
		} else {
			initPay();
		}
	}

	public static void onDestroy(){
		FuncCore.onDestroy(mainActivity);
	}

	public static void go(Activity act, String uid) {
		// The uid is stored before go, so it is already set when login or pay starts.
		Settings.setCommonUid(uid);
		go(act);
	}

	public static void setUserCallback(LoginCallback callback) {
		logincallback = callback;
	}

	public static void setPayCallback(PayCallback callback) {
		paycallback = callback;
	}

	private static void initPay() {
		if (paycallback == null) {
			LogUtil.warn("no pay callback");
			return;
		}
		RemoteConfig.getRemoteConfig(mainActivity,
				new RemoteConfig.Callback() {
					@Override
					public void onSuccess(RemoteConfig config) {
						// An empty pay id reports code 101300 through onInitFinish rather than
						// onFailed, and PayCore is not initialized.
						if (Cutil.checkNull(config.getPayid())) {
							String errmsg = "Can not get payid:package is "
									+ mainActivity.getPackageName();
							LogUtil.error(errmsg);
							if (paycallback != null)
								paycallback.onInitFinish(new Msg(101300, errmsg));
							return;
						}
						PayCore.init(mainActivity, config.getPayid(),
								selfpaycallback);
					}

					@Override
					public void onFailed() {
						// A failed config fetch reports the same code, 101300, as a missing pay
						// id.
						String errmsg = "Can not get config:package is "
								+ mainActivity.getPackageName();
						LogUtil.error(errmsg);
						if (paycallback != null)
							paycallback.onInitFinish(new Msg(101300, errmsg));
					}
				});
	}

	private static void goToLogin() {
		UserCore.checkLogin(mainActivity, selflogincallback);
	}

}
