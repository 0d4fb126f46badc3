/*
 * Implements the Naver payment channel as a lazily created singleton. init stores the app id and
 * key, opens a PendingStore and resends any saved verification callbacks. order shows a progress
 * dialog and asks the payment server for an order id, using fields from buildOrderParams. On
 * success it opens NaverActivity with the bound product code and closes the calling activity; on
 * any failure it closes the activity and reports through PayCenter. verifyData saves the signed
 * purchase data before sending it and removes it only on a "success" reply, so init must run
 * before verifyData and bind before needShow can be true.
 */
package com.calrolin.android.pay.sub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Params;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.pay.naver.NaverActivity;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.HttpUtil.StringCallback;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.PendingStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Naver extends BaseChannel {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static Naver instance = null;
	/**
	 * Maps a random UUID to the callback parameters as a query string. It is created in init, so
	 * it is null until init runs.
	 */
	private PendingStore<String, String> pendingOrders;
	private final String callbackUrl = "http://pay.paysdk.example/payment/callback/custom_channel_id/naver";

	/**
	 * Filled by bind and looked up with the current "productId" attribute by startNaverActivity
	 * and needShow.
	 */
	private Map<String, String> productCodes = null;//productId to pay item id
	private String appId = null;
	private String appKey = null;

	private Naver() {
		productCodes = new HashMap<String, String>();
	}
	
	// resend callbacks that were saved but not confirmed by the server
	private void retryPendingOrders() {
		// Each saved entry is parsed back into Params and sent again. Only a "success" body
		// removes it, so entries that fail stay for the next init.
		if (!pendingOrders.isEmpty()) {
			for (final Entry<String,String> entry : pendingOrders.entrySet()) {
				HttpUtil.get(callbackUrl, Params.parse(entry.getValue()), new StringCallback() {
					@Override
					public void onSuccess(String content) {
						LogUtil.debug("payment:"+content);
						if("success".equals(content)){
							pendingOrders.remove(entry.getKey());
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.error("naver request error:"+error.getMessage());
					}
				});
			}
			// Runs only when at least one entry was resent.
			PayCore.check(5 * 1000);
		}
	}

	public static Naver getInstance(){
		if( instance == null )
			instance = new Naver();
		return instance;
	}

	/**
	 * Must run before verifyData, which writes to pendingOrders.
	 */
	public void init(Context context, String appid, String appkey) {
		this.appId = appid;
		this.appKey = appkey;
		pendingOrders = PendingStore.of(context, PayCore.NAVER);
		retryPendingOrders();
	}
	
	@Override
	public void order(final Activity activity) {
		// The label joins the channel and the amount with a colon, with the currency appended
		// directly after the gross value and no separator.
		AnalyticsUtil.sendPayStart(getChannels().getChannel() + ":" + getAttribute("gross") + getAttribute("currency"));
		// open pending ui
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		// The dialog is passed on so createOrder can dismiss it on both success and failure.
		createOrder(progressDialog, activity);
	}

	private void startNaverActivity(Activity activity, String orderId) {
		//open naver iab
		Intent intent = new Intent(activity, NaverActivity.class);
		Bundle bundle = new Bundle();
		// For an unbound product the lookup yields null and so does the "code" extra; needShow is
		// what keeps such products out.
		bundle.putString("code", productCodes.get(getAttribute("productId")));
		bundle.putString("appid", appId);
		bundle.putString("appkey", appKey);
		bundle.putString("orderid", orderId);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		// The calling activity is closed right after launch, so payment continues in
		// NaverActivity.
		activity.finish();
	}
	
	private void createOrder(final ProgressDialog dialog,final Activity activity){
		HttpUtil.get("http://pay.paysdk.example/payment/mobiledo", buildOrderParams(), new StringCallback() {
			@Override
			public void onSuccess(String content) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(content);
					// The response must be JSON with a string "order" field. Malformed JSON or a
					// missing field throws JSONException.
					String orderId = json.getString("order");
					startNaverActivity(activity,orderId);
				} catch (JSONException e) {
					// Uses the same code and text as a network failure, so callers cannot tell the
					// two cases apart.
					finishWithError(activity, new Msg(103959, "Can not create naver order:" + "order id error"));
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				dialog.dismiss();
				finishWithError(activity, new Msg(103959, "Can not create naver order:" + "order id error"));
			}
		});
	}
	
	/**
	 * Every value except the fixed channel, method and flag comes from the channel's attributes or
	 * from PayCenter and PayCore.
	 */
	private Params buildOrderParams() {
		Params params = new Params();
		params.addParameter("app_key", PayCenter.getAppKey());
		params.addParameter("uid", PayCenter.getUid());
		params.addParameter("channel", "naver");
		params.addParameter("payment_method", "naver");
		params.addParameter("elex_mobile", "true");
		params.addParameter("vamount", getAttribute("vamount"));
		params.addParameter("description", getAttribute("description"));
		params.addParameter("amount", getAttribute("gross"));
		params.addParameter("currency", getAttribute("currency"));
		params.addParameter("phone", PayCore.phone);
		params.addParameter("country", PayCore.getCountry());
		params.addParameter("custom_data", getAttribute("customData"));
		params.addParameter("role", PayCenter.getRoleId());
		params.addParameter("product_id", getAttribute("productId"));
		return params;
	}

	public void bind(String in_app_id, String productid) {
		productCodes.put(productid, in_app_id);
	}

	@Override
	public boolean isInit() {
		// True only when Cutil.checkNull finds neither credential missing.
		return  (!Cutil.checkNull(appId, appKey));
	}

	@Override
	public boolean needShow() {
		// Requires both credentials set and a code bound for the current product.
		return isInit() && productCodes.containsKey(getAttribute("productId"));
	}

	@Override
	public Channels getChannels() {
		Channels channels = new Channels("NAVER",
			"http://img.paysdk.example/payment/pay/mobile/v2/naver.png",
			"NAVER",
			"self",
			"naver");
		channels.setSelfPay(true);
		channels.setCurrency("KRW");
		return channels;
	}

	private void finishWithError(Activity activity, Msg msg) {
		// The activity is closed even when msg is null; only a non-null msg is logged and reported
		// as a failure.
		activity.finish();
		if(msg != null){
			LogUtil.error("Naver:" + msg.getMsg());
			PayCenter.notifyFailed(msg);
		}
	}

	public void verifyData(String data, String sign) {
		// Completion is signalled before the server has verified anything.
		onPurchaseComplete();
		Params params = new Params();
		params.addParameter("data",Cutil.urlEncode(data));
		params.addParameter("sign",Cutil.urlEncode(sign));
		// A fresh key gives each purchase its own store entry.
		final String key = UUID.randomUUID().toString();
		// Saved before the request, so a failed or lost request leaves the entry for
		// retryPendingOrders on a later init.
		pendingOrders.put(key,params.toUrl());
		HttpUtil.get(callbackUrl, params, new StringCallback() {
			@Override
			public void onSuccess(String content) {
				LogUtil.debug("payment "+content);
				if(content.equals("success")){//删除保存
					pendingOrders.remove(key);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.error("naver request error:"+error.getMessage());
			}
		});
	}
	
}
