/*
 * Payment channel kept as a singleton and backed by the IapPlugin billing SDK. order() shows a
 * progress dialog and asks the plugin to authorize the bound in-app product, taking its KRW price.
 * It then creates an order on the payment server and sends the plugin payment request. A
 * successful receipt is dispatched locally and reported to the server callback through
 * messageHandler. Failed reports are kept in a ';'-joined preference string replayed by check(),
 * and reports are also kept in a PendingStore replayed by init(); init() and bind() must run
 * before order(), which reads appId, iapPlugin and the product map.
 */
package com.calrolin.android.pay.sub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.calrolin.android.Settings;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Params;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.PendingStore;
import com.calrolin.android.utils.PrefsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tstore extends BaseChannel{
	
	/**
	 * Shared by getInstance; dispose sets it back to null, so the next getInstance builds a fresh
	 * channel with an empty product map.
	 */
	private static Tstore instance = null;
	private String appId = null;
	/**
	 * "release" unless Settings.isDebug() is true at construction, then "development"; passed to
	 * IapPlugin.getPlugin and sent as paymode with each receipt report.
	 */
	private String payMode = "release";
	private Context context = null;
	private IapPlugin iapPlugin = null;
	/**
	 * Maps this app's productId to the in-app id used by the plugin; filled by bind().
	 */
	private Map<String, String> inAppIds = null;
	/**
	 * Keyed by a random UUID per receipt report, holding Params.toUrl strings; an entry is removed
	 * only when a resend gets "success".
	 */
	private PendingStore<String, String> pendingOrders;
	
	//消息
	private Handler messageHandler = new Handler() {
		// 101 carries a Msg failure for PayCenter.notifyFailed; 102 carries receipt Params from
		// reportPaymentResult.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				PayCenter.notifyFailed((Msg)msg.obj);
				break;
			case 102:
				Params param = (Params)msg.obj;
				// The report is sent and also stored before any answer arrives, so a lost response
				// can still be replayed by resendPendingOrders on a later init.
				notifyServer(param);
				//加入本地记录
				String id = UUID.randomUUID().toString();
				pendingOrders.put(id, param.toUrl());
				//3秒后检查
				PayCore.check(3000);
				break;
			}
		}
	};
	
	private Tstore() {
		if(Settings.isDebug()) {
			payMode = "development";
		}
		inAppIds = new HashMap<String, String>();
	}
	
	/**
	 * 实例
	 * @return
	 */
	public static Tstore getInstance() {
		if(instance == null) {
			instance = new Tstore();
		}
		return instance;
	}
	
	/**
	 * 初始化
	 */
	public void init(Context context, String appId){
		//Re-send 
		this.pendingOrders = PendingStore.of(context, PayCore.TSTORE);
		// Pending orders are resent on every init call, even when already initialized; plugin
		// setup below only happens once until dispose.
		resendPendingOrders();
		//init
		if(!isInit()) {
			this.appId = appId;
			this.context = context;
			// Setting appId and iapPlugin together makes isInit true, so later init calls skip
			// this block.
			iapPlugin = IapPlugin.getPlugin(context, payMode);
			//重新发送保存的orders
			check();
		}
	}
	
	/**
	 * 绑定
	 */
	public void bind(String in_app_id, String productid) {
		// Arguments come as (in_app_id, productid) but the key is productid: bind("X1", "gold100")
		// lets a "gold100" order ask the plugin for "X1".
		inAppIds.put(productid, in_app_id);
	}
	
	/**
	 * 检测
	 */
	public void check() {
		// Taking clears the stored string, so each saved order is sent once here and a failing
		// send saves it again through notifyServer; stored "a=1;b=2" gives two reports and one
		// PayCore.check(3000).
		String[] orders = takeSavedOrders();
		LogUtil.info("check " + orders.length + " orders");
		for(String order:orders) {
			notifyServer(Params.parse(order));
		}
		if(orders.length > 0) {
			PayCore.check(3000);
		}
	}
	
	/**
	 * 订单开始
	 */
	public void order(final Activity activity) {
		// The analytics label joins channel id, ':', gross and currency, e.g. "tstore:1100KRW";
		// gross is still the value set before the auth step replaces it.
		AnalyticsUtil.sendPayStart(getChannels().getChannel() + ":"
				+ getAttribute("gross") + getAttribute("currency"));
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage("Loading...");
		pd.show();
		// The dialog is dismissed by whichever later step ends the flow: requestAuthItem on error,
		// or submitOrder's server callback.
		requestAuthItem(pd, activity);
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrder(final ProgressDialog pd, final Activity activity){
		// The answer must be JSON with an "order" field; that id becomes the plugin tid and
		// bpinfo, while a missing field or HTTP failure closes the activity with failure 103959.
		HttpUtil.get("https://pay.example/payment/mobiledo", buildOrderParams(), new HttpUtil.StringCallback() {
			@Override
			public void onSuccess(String content) {
				pd.dismiss();
				try {
					JSONObject jso = new JSONObject(content);
					String orderId = jso.getString("order");
					requestPayment(activity, orderId);
				} catch (JSONException e) {
					finishPayment(activity, new Msg(103959,"Can not create tstore order:order id error"));
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				pd.dismiss();
				finishPayment(activity, new Msg(103959,"Can not create tstore order:order id error"));
			}
		});
	}
	
	/**
	 * 请求auth 
	 */
	private void requestAuthItem(final ProgressDialog pd, final Activity activity) {
		// Builds {"method":"auth_item","param":{"appid":..., "product_id":[in-app id]}}, looking
		// the in-app id up from the productId attribute.
		JSONObject jso = new JSONObject();
		try {
			jso.put("method", "auth_item");
			JSONObject param = new JSONObject();
			param.put("appid", appId);
			JSONArray json_array = new JSONArray();
			json_array.put(inAppIds.get(getAttribute("productId")));
			param.put("product_id", json_array);
			jso.put("param", param);
		} catch (JSONException e1) {
			finishPayment(activity, new Msg(103959,"Can not create tstore order"));
			return;
		}
		Bundle bundle = iapPlugin.sendCommandRequest(jso.toString(), new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse data) {
				try {
					JSONObject jso = new JSONObject(data.getContentToString());
					JSONObject result = jso.getJSONObject("result");
					Object code = result.get("code");
					// code is compared as an object, so only the string "0000" passes; the first
					// product's integer price then overwrites gross with currency fixed to KRW,
					// e.g. price 1100 gives gross "1100".
					if("0000".equals(code)){
						JSONArray products = result.getJSONArray("product");
						JSONObject product = (JSONObject)products.get(0);
						int price = product.getInt("price");
						//需要价格计费
						instance.setAttribute("gross", price+"");
						instance.setAttribute("currency", "KRW");
						submitOrder(pd, activity);
					}else{
						pd.dismiss();
						finishPayment(activity, new Msg(103959,"Can not create tstore order:auth item error"));
					}
				} catch (JSONException e) {
					pd.dismiss();
					finishPayment(activity, new Msg(103959,"Can not create tstore order:auth item error"));
				}
				
			}

			@Override
			public void onError(String reqid, String err, String msg) {
				pd.dismiss();
				finishPayment(activity, new Msg(103959,"Can not create tstore order:" + reqid + err + msg));
			}
		});
		// A null bundle, or a req.id that Cutil.checkNull flags, counts as an unsent request: the
		// dialog is closed, the activity finished and 103959 reported.
		if (bundle == null) {
			pd.dismiss();
			finishPayment(activity, new Msg(103959,"Can not create tstore order:can not send request"));
		} else {
			String requestId = bundle.getString("req.id");
			LogUtil.debug("auth id=" + requestId);
			if(Cutil.checkNull(requestId)){
				pd.dismiss();
				finishPayment(activity, new Msg(103959,"Can not create tstore order:can not send request"));
			}
		}
	}
	
	/**
	 * Same fields as createOrderParams except channel and payment_method are the literal "tstore";
	 * amount and currency hold the KRW price set by the auth step.
	 */
	public Params buildOrderParams() {
		Params params = new Params();
		params.addParameter("app_key", PayCenter.getAppKey());
		params.addParameter("uid", PayCenter.getUid());
		params.addParameter("channel", "tstore");
		params.addParameter("payment_method", "tstore");
		params.addParameter("elex_mobile", "true");
		params.addParameter("vamount", getAttribute("vamount"));//魔石
		params.addParameter("description", getAttribute("description"));
		params.addParameter("amount", getAttribute("gross"));//价格
		params.addParameter("currency", getAttribute("currency"));//币种
		params.addParameter("phone", PayCore.phone);
		params.addParameter("country", PayCore.getCountry());//国家
		params.addParameter("custom_data", getAttribute("customData"));//动态数据
		params.addParameter("role", PayCenter.getRoleId());
		params.addParameter("product_id", getAttribute("productId"));
		return params;
	}
	
	/**
	 * 发送支付请求
	 * @param activity
	 */
	private void requestPayment(final Activity activity, final String orderId) {
		// Payment is requested only for a productId registered through bind; otherwise the failure
		// is 103950.
		if(inAppIds.containsKey(getAttribute("productId"))){
			Bundle bundle = iapPlugin.sendPaymentRequest(buildPaymentParams(orderId), new IapPlugin.RequestCallback() {
				public void onError(String reqid, String errcode, String errmsg) {
					finishPayment(activity, new Msg(103952, "tstore request error:"+reqid+" "+errcode+" "+errmsg));
				}
				
				public void onResponse(IapResponse resData) {
					// A missing or empty response closes the activity without a failure notice,
					// because finishPayment skips a null message.
					if(resData == null || resData.getContentLength()<=0){
						finishPayment(activity, (Msg)null);
					}else{
						try {
							JSONObject data = new JSONObject(resData.getContentToString());
							JSONObject result = data.getJSONObject("result");
							// On "0000" the txid and URL-encoded receipt go to reportPaymentResult
							// with the server order id; a missing identifier, txid or receipt
							// falls into the JSONException branch with 103200.
							if(result.has("code") && result.getString("code").equals("0000")){
								String identifier = data.getString("identifier");
								LogUtil.debug("request back id" + identifier);
								String txid = result.getString("txid");
								String receipt = Cutil.urlEncode(result.getString("receipt"));
								reportPaymentResult(identifier, orderId, txid, receipt);
								activity.finish();
							}else{
								finishPayment(activity, new Msg(103955, result.getString("message")));
							}
						} catch (JSONException e) {
							finishPayment(activity, new Msg(103200, "tstore request data error"));
						}
					}
				}
			});
			
			if (bundle == null) {
				finishPayment(activity, new Msg(103951, "tstore request null"));
			}else{
				String requestId = bundle.getString("req.id");
				LogUtil.debug("request id=" + requestId);
			}
		}else{
			finishPayment(activity, new Msg(103950, "productid not bind"));
		}
	}
	
	/**
	 * 返回请求结果
	 */
	private void reportPaymentResult(String identifier, String orderId, String txid, String receipt) {
		// dispatchOrder runs first, so the purchase is announced locally before the receipt report
		// is queued as message 102.
		dispatchOrder();
		Params p = new Params();
		p.addParameter("orderid", orderId);
		p.addParameter("txid", txid);
		p.addParameter("paymode", payMode);
		p.addParameter("receipt", receipt);
		Message msg = messageHandler.obtainMessage(102, p);
		msg.sendToTarget();
	}
	
	/**
	 * 服务器 通知  
	 */
	private void notifyServer(final Params params) {
		String url = "https://pay.example/payment/callback/custom_channel_id/tstore";
		HttpUtil.get(url, params, new HttpUtil.StringCallback() {
			@Override
			public void onSuccess(String content) {
				LogUtil.debug("payment "+ content);
				// Any body other than exactly "success" counts as a failure and appends the
				// parameters to the saved list that check() reads.
				if(!content.equals("success")){
					saveFailedOrder(params.toUrl());
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.error("tstore request error:" + error.getMessage());
				saveFailedOrder(params.toUrl());
			}
		});
	}
	
	private void finishPayment(Activity activity, Msg msg){
		// The activity is finished on every path; a null msg closes it without notifying
		// PayCenter.
		activity.finish();
		if(msg != null){
			LogUtil.error("Tstore:" + msg.getMsg());
			Message message = messageHandler.obtainMessage(101, msg);
			message.sendToTarget();
		}
	}
	
	/**
	 * 是否初始化
	 */
	public boolean isInit() {
		// Depends on Cutil.checkNull over appId and iapPlugin, which init sets together; dispose
		// clears appId.
		return !Cutil.checkNull(appId, iapPlugin);
	}
	
	/**
	 * 是否显示ui
	 */
	public boolean needShow() {
		// The channel is offered only when initialized and the current productId has been bound.
		return isInit() && inAppIds.containsKey(getAttribute("productId"));
	}
	
	/**
	 * 通道
	 */
	public Channels getChannels(){
		// Built fresh on each call, marked self-pay with KRW currency.
		Channels channels = new Channels("T store", "http://img.example/payment/pay/mobile/v2/tstore.png", 
											"T store", "self", "tstore");
		channels.setSelfPay(true);
		channels.setCurrency("KRW");
		return channels;
	}
	
	/**
	 * 发送支付参数
	 */
	private String buildPaymentParams(String tid){
		// The server order id is sent twice, as tid and bpinfo; product_id is the bound in-app id
		// and product_name the description attribute.
		Params params = new Params();
		params.addParameter("appid", appId);
		params.addParameter("product_id", inAppIds.get(getAttribute("productId")));
		params.addParameter("product_name", getAttribute("description"));
		params.addParameter("tid", tid);
		params.addParameter("bpinfo", tid);
		return params.toUrl();
	}
	
	/**
	 * 清理
	 */
	public void dispose(){
		// Only an initialized channel is torn down: the plugin exits, appId is cleared and the
		// singleton dropped.
		if(isInit()){
			this.appId = null;
			if(iapPlugin != null){
				iapPlugin.exit();
			}
			instance = null;
		}
	}
	
	/**
	 * 保存未成功的orders
	 */
	private void saveFailedOrder(String order){
		// Orders are joined with ';', e.g. "a=1" then "b=2" gives "a=1;b=2", so a stored parameter
		// string must not contain ';' to split back correctly.
		String orders = loadSavedOrders();
		if(Cutil.checkNull(orders)){
			orders = order;
		}else{
			orders += ";" + order;
		}
		saveOrders(orders);
	}
	
	private String[] takeSavedOrders(){
		String orders = loadSavedOrders();
		String[] orderResults = null;
		if(Cutil.checkNull(orders)){
			orderResults = new String[0];
		}else{
			// The store is emptied right after reading and before any resend, so the caller now
			// holds the only copy.
			orderResults = orders.split(";");
			saveOrders("");
		}
		return orderResults;
	}
	
	/**
	 * 获取保存的orders
	 * @return
	 */
	private String loadSavedOrders(){
		// loadSavedOrders and saveOrders use the same preference file and key, holding the
		// ';'-joined list.
		return PrefsUtil.getString("com.calrolin.android.payment.tstore", context, "tstoreorders");
	}
	
	/**
	 * 保存orders
	 * @param orders
	 */
	private void saveOrders(String orders) {
		PrefsUtil.putString("com.calrolin.android.payment.tstore", context, "tstoreorders", orders);
	}
	
	/**
	 * 重新发送未决orders
	 */
	private void resendPendingOrders(){
		// Each entry is POSTed to the callback, while notifyServer uses GET; only an exact
		// "success" body removes it, and failures leave it for the next init.
		if(!pendingOrders.isEmpty()){
			for (final Map.Entry<String, String> entry : pendingOrders.entrySet()) {
				// the stored text keeps the receipt as it was first sent (already URL-encoded)
				Params params = Params.parse(entry.getValue());
				HttpUtil.post("https://pay.example/payment/callback/custom_channel_id/tstore", params,
						new HttpUtil.StringCallback() {
							@Override
							public void onSuccess(String res) {
								if("success".equals(res)){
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
}
