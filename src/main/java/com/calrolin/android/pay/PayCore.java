/*
 * Keeps the pay SDK's global state (context, callback, app key, uid) in static fields and passes
 * pay and package-screen requests on to PayCenter. init must run first: it sets that state,
 * resolves the uid, starts PayCenter and checks pending orders when a uid is known. add then
 * registers channel singletons by numeric code. beginPay, show and mobileShow all check that the
 * state is complete before calling PayCenter, and report a failure otherwise.
 */
package com.calrolin.android.pay;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.calrolin.android.MsgFactory;
import com.calrolin.android.Settings;
import com.calrolin.android.model.AppConfig;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.pay.sub.Fortumo;
import com.calrolin.android.pay.sub.GooglePlay;
import com.calrolin.android.pay.sub.KT;
import com.calrolin.android.pay.sub.Naver;
import com.calrolin.android.pay.sub.PC;
import com.calrolin.android.pay.sub.TWM;
import com.calrolin.android.pay.sub.Tstore;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PayCore {
	protected static List<String> hiddenChannels = new ArrayList<String>();

	/**
	 * Channel singletons stay null until add registers them; dispose and check only touch the ones
	 * that are set.
	 */
	public static GooglePlay googleplay = null;
	public static TWM twm = null;
	public static Fortumo fortumo = null;
	public static Tstore tstore = null;
	public static KT kt = null;
	public static Naver naver = null;

	/**
	 * Codes passed to add; each one selects one channel and its registration key below.
	 */
	public static final int SDK_GOOGLEPLAY = 21;
	public static final int SDK_TWM = 31;
	public static final int SDK_FORTUMO = 41;
	public static final int SDK_PC = 51;
	public static final int SDK_TSTORE = 61;
	public static final int SDK_KT = 71;
	public static final int SDK_NAVER = 81;

	/**
	 * Keys under which add registers each channel in PayCenter.
	 */
	public static String GOOGLE_PLAY = "googleplay";
	public static String T_W_M = "twm";
	public static String FORTUMO = "fortumo";
	public static String PC = "pc_channel";
	public static String TSTORE = "tstore";
	public static String KT_= "kt";
	public static String NAVER = "naver";

	/**
	 * Device line number, or "" when TelephonyManager reports none; set during init.
	 */
	public static String phone = "";

	/**
	 * Set by init (uid also by setUid) and read by canPay; every pay or show call fails while any
	 * of them is unset.
	 */
	private static Context fcontext = null;
	private static PayCallback fcallback = null;
	private static String appkey = null;
	private static String uid = null;

	public static void init(Context context, String appid, PayCallback callback) {
		fcontext = context;
		fcallback = callback;
		appkey = appid;
		Settings.initContext(context);

		// A stored common uid wins over the logged-in user's uid. If neither exists, uid keeps its
		// earlier value, the pending-order check is skipped and canPay fails until setUid is
		// called.
		if (Settings.getCommonUid() != null) { 
			uid = Settings.getCommonUid();
			PayCenter.setUid(uid);
		} else if (UserCore.isLogin()) {
			uid = UserCore.getLoginUser().getUid();
			PayCenter.setUid(uid);
		}

		setPhone(context);

		PayCenter.init(appkey, fcallback);

		// Pending orders can only be looked up for a known user, so the check needs a uid.
		if (!Cutil.checkNull(uid)) {
			PayCenter.checkOrder();
		}

		AnalyticsUtil.init(context);
	}

	/**
	 * Returns false only for GooglePlay when the config is missing or has it closed. Every other
	 * code returns true, including unknown ones: add(99) registers nothing and still returns true.
	 */
	public static boolean add(int sdk) {
		switch (sdk) {
		case SDK_GOOGLEPLAY: {
			// Needs the config loaded by PayCenter.init, so calling add(SDK_GOOGLEPLAY) before the
			// config arrives returns false.
			if (PayCenter.getConfig() == null
					|| !PayCenter.getConfig().isGooglePlayOpen()) {
				LogUtil.warn("GooglePlay has bean closed");
				return false;
			} else {
				googleplay = GooglePlay.getInstance();
				googleplay.setContext(fcontext);
				PayCenter.registerPayChannel(GOOGLE_PLAY, googleplay);
			}
			break;
		}
		case SDK_TWM: {
			twm = TWM.getInstance();
			PayCenter.registerPayChannel(T_W_M, twm);
			break;
		}
		case SDK_FORTUMO: {
			fortumo = Fortumo.getInstance();
			PayCenter.registerPayChannel(FORTUMO, fortumo);
			break;
		}
		case SDK_PC: {
			// PC is the only channel built fresh on each call instead of taken from a getInstance
			// singleton.
			PayCenter.registerPayChannel(PC, new PC());
			break;
		}
		case SDK_TSTORE: {
			tstore = Tstore.getInstance();
			PayCenter.registerPayChannel(TSTORE, tstore);
			break;
		}
		case SDK_KT: {
			kt=KT.getInstance();
			PayCenter.registerPayChannel(KT_, kt);
			break;
		}
		case SDK_NAVER: {
			naver=Naver.getInstance();
			PayCenter.registerPayChannel(NAVER, naver);
			break;

		}

		default:
			break;
		}

		return true;
	}

	public static String getAppId() {
		return appkey;
	}

	public static String getUid() {
		return uid;
	}

	private static void setPhone(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		phone = tm.getLine1Number() == null ? "" : tm.getLine1Number();
	}

	/**
	 * Waits the given time on a new thread, then checks orders. If the sleep is interrupted, the
	 * check runs at once. Example: check(3000) checks orders about three seconds later and also
	 * has GooglePlay recheck its own purchases if that channel was added.
	 */
	public static void check(final long millisecond) {
		new Thread() {
			@Override
			public void run() {
				try {
					TimeUnit.MILLISECONDS.sleep(millisecond);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				PayCenter.checkOrder();
				if (!Cutil.checkNull(googleplay)) {
					googleplay.check();
				}
			}
		}.start();
	}
	public static void beginPay(Activity mainActivity, 
			int amount, 
			String description,
			String gross,
			String currency,
			String productid,
			String cpOrderID){
		// The amount becomes text by concatenation, e.g. 100 gives "100". The arguments are passed
		// in a different order from this method's parameters.
		beginPay(mainActivity, new Order(amount+"", gross, currency, 
		productid, description, cpOrderID));
	}
	/**
	 * True only when Cutil.checkNull finds none of context, callback, app key or uid missing.
	 */
	private static boolean canPay(){
		return !Cutil.checkNull(fcontext, fcallback,
				appkey, uid);
	}

	public static void beginPay(Context context, Order order) {
		if (canPay()) {
			// The current uid is pushed to PayCenter again before every order.
			PayCenter.setUid(uid);
			PayCenter.placeOrder(context, order);
		} else {
			// Parameter failures go straight to the callback with code 103000; nothing is reported
			// if no callback was given.
			if (fcallback != null) {
				fcallback.onFailed(
						MsgFactory.paramsErrorMsg(103000, "uid or callback"));
			}
		}
	}

	public static AppConfig getConfig() {
		return PayCenter.getConfig();
	}

	public static boolean isInitFinish() {
		return PayCenter.isReady();
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * Keeps PayCore and PayCenter on the same uid; calling this after an init without a uid makes
	 * canPay pass.
	 */
	public static void setUid(String uid) {
		PayCore.uid = uid;
		PayCenter.setUid(PayCore.uid);
	}
	public static void setRoleId(String roleId){
		PayCenter.setRoleId(roleId);
	}

	protected static Context getContext() {
		return fcontext;
	}

	/**
	 * Only GooglePlay and Tstore hold resources released here.
	 */
	public static void dispose() {
		if (googleplay != null) {
			googleplay.dispose();
		}

		if (tstore != null) {
			tstore.dispose();
		}
	}

	/**
	 * A missing config, or one without package display, is reported through
	 * PayCenter.notifyFailed. Missing parameters are reported through the callback.
	 */
	public static void show() {
		if (PayCenter.getConfig() == null
				|| !PayCenter.getConfig().isShowPackages()) {
			PayCenter.notifyFailed(MsgFactory.configErrorMsg(103000, 
					"PayCore show()"));
			return;
		}
		if (canPay()) {
			PayCenter.setUid(uid);
			PayCenter.showPackages(fcontext);
		} else {
			if (fcallback != null) {
				fcallback.onFailed(
						MsgFactory.paramsErrorMsg(103000, "Paycore show() canpay()"));
			}
		}
	}

	public static void mobileShow() {
		if (PayCenter.getConfig() == null
				|| !PayCenter.getConfig().isShowPackages()) {
			PayCenter.notifyFailed(MsgFactory.configErrorMsg(103000, 
					"PayCore mobileShow()"));
			return;
		}
		if (canPay()) {
			PayCenter.setUid(uid);
			// Same checks as show, but the packages are shown with flag 2.
			PayCenter.showPackagesWithFlag(fcontext, 2);
		} else {
			if (fcallback != null) {
				fcallback.onFailed(
						MsgFactory.paramsErrorMsg(103000, 
						"Paycore mobileshow()"));
			}
		}
	}
	public static void show(String customData){
		// The custom data is stored under "custom" before the checks run, so it is kept even if
		// showing fails.
		PayCenter.putExtra("custom", customData);
		show();
	}
	public static void mobileShow(String customData){
		PayCenter.putExtra("custom", customData);
		mobileShow();
	}

	public interface PayCallback {
		public void onInitFinish(Msg msg);

		public void onCancel();

		public void onPayFinish(Order order);
		
		public void onFailed(Msg msg);
		
		public void onComplete(Order order);
	}
}
