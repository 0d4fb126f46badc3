/*
 * Implements the TWM carrier payment channel as a singleton. init records the context, picks the
 * login operator flag from the SIM and resends two stores of unconfirmed callbacks: a ';'-joined
 * URL list in SharedPreferences and a PendingStore. order needs a bound product: it builds a
 * token, logs in through TWMAuth and starts an IapCallback chain. The chain's result types advance
 * the purchase: "aa" saves the callback URL and requests billing info, "billing" requests check
 * info, and "check" goes to handleAAResult. That method posts the signed callback when the status
 * is "2". init must come before order, because reading and writing the saved list needs the
 * context.
 */
package com.calrolin.android.pay.sub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.taiwanmobile.pt.iap.inAppPurchase;
import com.twm.android.ssoutil.LoginData;
import com.twm.android.ssoutil.TWMAuth;
import com.twm.android.ssoutil.TWMAuthListener;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Params;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.ByteEncoder;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.HttpUtil.StringCallback;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.PendingStore;
import com.calrolin.android.utils.ResourceUtil;
import com.calrolin.android.utils.SignUtil;
import com.calrolin.android.utils.SimUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class TWM extends BaseChannel {

	private static TWM instance = null;
	private TWM() {
		// Field initializers run before this body, including productTokens = null below, so the
		// map assigned here is kept.
		productTokens = new HashMap<String, String>();
	}
	private final String callbackUrl = "http://pay.paysdk.example/payment/callback/custom_channel_id/twm";
	private PendingStore<String, String> pendingOrders;
	/**
	 * Defaults to "1"; only the three SIM operator codes checked in init set "0". The value is
	 * passed to TWMAuth.getLoginData.
	 */
	private String operatorFlag = "1";
	private TWMAuth authClient = null;
	/**
	 * Holds productId-to-id bindings, plus the entry under the key "token" that buildToken writes
	 * for the current order.
	 */
	private Map<String, String> productTokens = null;
	private Activity currentActivity = null;
	private LoginData loginData = null;
	
	private Context context = null;
	
	public void init(Context context) {
		this.context = context;
		pendingOrders = PendingStore.of(context,PayCore.T_W_M);
		// A device without a SIM card also gets "1".
		if(SimUtil.hasSimCard(context)){
			String simCode = SimUtil.getSimOperator(context);
			// these operators use flag "0"
			if(simCode != null && (simCode.equals("46697") || simCode.equals("46699") || simCode.equals("46693"))){
				operatorFlag = "0";
			}else{
				operatorFlag = "1";
			}
		}else{
			operatorFlag = "1";
		}
		submitPendingOrders();
		retryPendingOrders();
	}
	
	private void submitPendingOrders(){
		// loadPendingOrders clears the saved list as it reads it, so each URL that does not answer
		// "success" is saved again by its callback.
		final String[] orders = loadPendingOrders();
		LogUtil.verbose("orders:"+orders.length);
		for(int i = 0 ; i < orders.length ; i++){
			final String order = orders[i];
			// Each saved entry is a full URL that already carries its query, so no params are
			// passed.
			HttpUtil.get(order, null, new StringCallback() {
				@Override
				public void onSuccess(String content) {
					LogUtil.verbose("res"+content);
					if(!"success".equals(content)){//save failed order
						saveOrder(order);
					}
				}
				@Override
				public void onFailure(Throwable error, String content) { //save failed order
					saveOrder(order);
				}
			});
		}
		// Runs only when at least one saved URL was sent.
		if(orders.length > 0)
			PayCore.check(1000);
	}

	public static TWM getInstance(){
		if( instance == null )
			instance = new TWM();
		return instance;
	}

	@Override
	public void order(Activity activity) {
		AnalyticsUtil.sendPayStart(getChannels().getChannel() + ":" + getAttribute("gross") + getAttribute("currency"));
		currentActivity = activity;
		// An unbound product shows an error dialog and stops the flow.
		if (!productTokens.containsKey(getAttribute("productId"))) {
			showError("無此項目");
		} else {
			// The bound id is the argument to the IAP request; buildToken separately stores the
			// encoded token used in the server callbacks.
			String token = productTokens.get(getAttribute("productId"));
			buildToken();
			if(authClient == null){
				// The client is created once and reused by later orders.
				authClient = new TWMAuth(3600);
			}
			authClient.getLoginData(activity, new TWMAuthListener() {
				@Override
				public void onError(int arg0, String arg1, Throwable arg2) {
					showError("登錄失敗");
				}
				@Override
				public void onComplete(LoginData loginData) {	
					TWM.this.loginData = loginData;
					// Only return code "0" starts the IAP flow; any other code is just logged,
					// with no dialog.
					if(loginData.getRetCode().equals("0")) {
						LogUtil.verbose("登录成功："+loginData.getUid());
						new IapCallback().getIAPInfo(TWM.this.currentActivity, loginData, token, "0", "");
					} else {
						LogUtil.verbose("登录取消");
					}
				}
				@Override
				public void onLogout(int arg0) {
				}
			}, operatorFlag);
		}
	}

	public void bind(String id, String productid) {
		productTokens.put(productid, id);
	}

	@Override
	public boolean isInit() {
		return context != null;
	}
	
	@Override
	public boolean needShow() {
		return productTokens.containsKey(getAttribute("productId"));
	}
	
	class IapCallback extends inAppPurchase {
		@Override
		public void onReturnResult() {
			String type = getIAPType();
			LogUtil.verbose("TWM Type:"+type);
			// Unknown types fall through every branch and are ignored.
			if ("aa".equals(type)) {
				// The URL is saved before billing continues, so submitPendingOrders can resend it
				// on the next init even if later steps fail.
				sendCallback(this);
				if (!handleBillingResult(this)) {
					LogUtil.error("AATYPE ERROR:"+getRDesc());
					showError(getRDesc());
				}
			} else if ("billing".equals(type)) {
				if (!handleCheckResult(this)) {
					LogUtil.error("BILLTYPE ERROR:"+getRDesc());
					showError(getRDesc());
				}
			} else if ("check".equals(type)) {
				handleAAResult(this);
			}
		}
	}

	/**
	 * Code "0" requests billing info and returns true. Every other code, "-1" included, returns
	 * false so the caller shows getRDesc.
	 */
	private boolean handleBillingResult(IapCallback callback) {
		if ("0".equals(callback.getRCode())) {
			callback.getBillingInfo(currentActivity, loginData, callback.getTransId());
			return true;
		} else if ("-1".equals(callback.getRCode())) {
		}
		return false;
	}
	
	private boolean handleCheckResult(IapCallback callback) {
		if ("0".equals(callback.getRCode())) {
			callback.getCheckInfo(currentActivity, callback.getTransId());
			return true;
		} else if ("-1".equals(callback.getRCode())) {
		}
		return false;
	}
	
	private void handleAAResult(IapCallback callback) {
		if ("0".equals(callback.getRCode())) {
			if ("2".equals(callback.getStatus())) {
				onPurchaseComplete();
				// Reads the encoded token that buildToken stored for the current order.
				String token = productTokens.get("token");
				Params params = new Params();
				params.addParameter("appkey", PayCenter.getAppKey());
				params.addParameter("uid", PayCenter.getUid());
				params.addParameter("role", PayCenter.getRoleId());
				params.addParameter("transid", callback.getTransId());
				params.addParameter("twmuid", loginData.getUid());
				params.addParameter("data", token);
				// The signature covers the transaction id, TWM uid and token, joined with no
				// separators.
				params.addParameter("sign", SignUtil.sign(callback.getTransId() + loginData.getUid() + token));
				params.addParameter("custom", getAttribute("customData"));
				// The random key is not kept, so this entry leaves the store only through
				// retryPendingOrders on a later init.
				pendingOrders.put(UUID.randomUUID().toString(),params.toUrl());
				HttpUtil.post(callbackUrl, params, new StringCallback() {
					@Override
					public void onSuccess(String content) {
						LogUtil.verbose("result:"+content);
						if("success".equals(content)){
							PayCore.check(1000);
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
				// The dialog appears without waiting for the post; its OK button closes the
				// purchase activity.
				showDialog("支付完畢", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentActivity.finish();
					}
				});
			} else if ("0".equals(callback.getStatus())) {
				handleBillingResult(callback);
			}
		} else if ("-1".equals(callback.getRCode())) {
			// Every non-zero code, "-1" or not, goes back to the check step.
			handleCheckResult(callback);
		} else {
			handleCheckResult(callback);
		}
	}

	// keep the callback url so it can be resent on the next init
	private void sendCallback(IapCallback callback) {
		String token = productTokens.get("token");
		Params params = new Params();
		params.addParameter("appkey", PayCenter.getAppKey());
		params.addParameter("uid", PayCenter.getUid());
		params.addParameter("role", PayCenter.getRoleId());
		params.addParameter("transid", callback.getTransId());
		params.addParameter("twmuid", loginData.getUid());
		params.addParameter("data", token);
		params.addParameter("sign", SignUtil.sign(callback.getTransId()
				+ loginData.getUid() + token));
		params.addParameter("custom", getAttribute("customData"));
		// Stores the URL as callbackUrl + "?" + query. Saved lists are split on ';' when loaded,
		// so a ';' inside a URL would split it into two entries.
		saveOrder(callbackUrl+"?"+params.toUrl());
	}

	private void showError(String message) {
		new AlertDialog.Builder(currentActivity).setMessage(message).setPositiveButton(ResourceUtil.getString(currentActivity, "user_ok"), null).show();
	}

	private void showDialog(String message, DialogInterface.OnClickListener event) {
		new AlertDialog.Builder(currentActivity).setMessage(message).setPositiveButton(ResourceUtil.getString(currentActivity, "user_ok"), event).show();
	}

	private void buildToken() {
		String productid = getAttribute("productId");
		// Encodes the bytes of "productId;boundId", for example "gem100;123", using the platform's
		// default charset.
		String token = ByteEncoder.encode((productid + ";" + productTokens.get(productid)).getBytes());
		productTokens.put("token", token);
	}
	
	private void saveOrder(String url){
		String urls = readSavedOrders();
		// The first URL is stored alone and later ones are appended after ';', so "a" followed by
		// "b" becomes "a;b".
		if(Cutil.checkNull(urls)){
			urls=url;
		}else{
			urls = urls +";"+url;
		}
		writeSavedOrders(urls);
	}
	
	private String[] loadPendingOrders(){
		String urls = readSavedOrders();
		String[] orders;
		if(Cutil.checkNull(urls)){
			orders = new String[0];
		}else{
			orders = urls.split(";");
			// The saved list is cleared only when something was read.
			writeSavedOrders("");//删除保存的数据
		}
		return orders;
	}
	
	private String readSavedOrders(){
		// Mode 0 is Context.MODE_PRIVATE. This needs the context set in init.
		SharedPreferences settings = context.getSharedPreferences("com.zalvavex.payment.twm", 0);
		return settings.getString("twmsave", null);
	}
	
	private void writeSavedOrders(String value){
		SharedPreferences settings = context.getSharedPreferences("com.zalvavex.payment.twm", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("twmsave", value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	@Override
	public Channels getChannels() {
		Channels channels = new Channels("台灣大哥大",
			"http://img.paysdk.example/payment/pay/mobile/v2/twm2.png",
			"台灣大哥大,與你生活在一起",
			"self",
			"twm");
		channels.setSelfPay(true);
		channels.setMobile(true);
		channels.setCurrency("TWD");
		return channels;
	}

	private void retryPendingOrders() {
		// Each entry is re-posted and removed only on a "success" body; failures stay for the next
		// init.
		for (final Entry<String,String> entry : pendingOrders.entrySet()) {
			HttpUtil.post(callbackUrl, Params.parse(entry.getValue()), new StringCallback() {
				@Override
				public void onSuccess(String content) {
					if("success".equals(content)){
						pendingOrders.remove(entry.getKey());
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
				}
			});
		}
	}
}
