/*
 * Runs KT payments for a singleton channel. order opens KTActivity with the KT code bound to the
 * current product and the app id, then closes the calling activity. callback sends the transaction
 * id and an encoded copy of the order's parameters to a callback endpoint. The request is stored
 * in a persistent pending store first, so if the reply is not "success" it is resent by
 * retryPendingOrders on the next init. init must run before callback, since it sets the app id and
 * creates the store.
 */
package com.calrolin.android.pay.sub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calrolin.android.Settings;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Params;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.pay.kt.KTActivity;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.ByteEncoder;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.PendingStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class KT extends BaseChannel {

	private static KT instance = null;

	
	private String appId = null;

	private Map<String, String> skuMap = null;

	/**
	 * Fixed callback endpoint, used by both callback and retryPendingOrders.
	 */
	private final String callbackUrl;
	
	/**
	 * A random UUID key maps to the URL-encoded callback params; created in init.
	 */
	private PendingStore<String, String> pendingOrders;

	private KT() {
		callbackUrl = "https://pay.vendor.example/payment/callback/custom_channel_id/kt";
		skuMap = new HashMap<String, String>();
	}

	public static KT getInstance() {
		if (instance == null) {
			instance = new KT();
		}

		return instance;
	}

	/**
	 * The app id alone decides isInit; stored callbacks are resent right away.
	 */
	public void init(Context context, String appid) {
		this.appId = appid;
		this.pendingOrders = PendingStore.of(context, PayCore.KT_);
		retryPendingOrders();
	}

	public void bind(String in_app_id, String productid) {
		// A later bind for the same product id replaces its code.
		skuMap.put(productid, in_app_id);
	}

	/**
	 * order itself checks neither init nor binding; needShow offers the channel only when both
	 * hold.
	 */
	@Override
	public void order(Activity activity) {
		AnalyticsUtil.sendPayStart(this.getChannels().getChannel() + ":" + getAttribute("gross") + getAttribute("currency"));
		Intent intent = new Intent(activity, KTActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ktcode", skuMap.get(getAttribute("productId")));
		bundle.putString("appid", this.appId);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Collects the order attributes and user ids in URL form, then encodes the bytes with
	 * ByteEncoder. Note that "amount" carries gross, not vamount.
	 */
	private String buildPayParams() {
		Params params = new Params();
		params.addParameter("app_key", PayCenter.getAppKey());
		params.addParameter("uid", PayCenter.getUid());
		params.addParameter("channel", "kt");
		params.addParameter("payment_method", "kt");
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
		return ByteEncoder.encode(params.toUrl().getBytes());
	}

	@Override
	public boolean isInit() {
		return !Cutil.checkNull(this.appId);
	}

	@Override
	public boolean needShow() {
		return isInit() && skuMap.containsKey(getAttribute("productId"));
	}

	@Override
	public Channels getChannels() {
		Channels c = new Channels("KT", "http://img.vendor.example/payment/pay/mobile/v2/kt2.png", "KT", "self", "kt");
		c.setSelfPay(true);
		c.setCurrency("KRW");
		return c;
	}

	/**
	 * Marks the order paid and stores the request before sending it, so an unanswered or failed
	 * call is left for retryPendingOrders. The entry is removed only on a "success" reply.
	 */
	public void callback(String trid) {
		markPaid();
		Params params = new Params();
		params.addParameter("tid", trid);
		params.addParameter("info", buildPayParams());
		params.addParameter("test", Settings.isDebug() + "");
		final String key = UUID.randomUUID().toString();
		pendingOrders.put(key, params.toUrl());
		
		HttpUtil.get(callbackUrl, params, new HttpUtil.StringCallback() {
			@Override
			public void onSuccess(String responseBody) {
				LogUtil.debug("payment " + responseBody);
				if (responseBody.equals("success")) {
					pendingOrders.remove(key);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.error("tstore request error:" + error.getMessage());
			}
		});
	}
	


	private void retryPendingOrders() {
		// Each stored request is resent with the same GET and removed on "success".
		// PayCore.check(5000L) runs only when something was pending.
		if (!pendingOrders.isEmpty()) {
			for (Map.Entry<String, String> entry : this.pendingOrders.entrySet()) {
				HttpUtil.get(callbackUrl, Params.parse(entry.getValue()), new HttpUtil.StringCallback() {
					@Override
					public void onSuccess(String content) {
						if ("success".equals(content)) {
							pendingOrders.remove(entry.getKey());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
			}
			PayCore.check(5000L);
		}
	}
}
