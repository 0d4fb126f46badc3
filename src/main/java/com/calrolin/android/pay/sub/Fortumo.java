/*
 * A lazily created singleton that keeps the Fortumo service id, key and item label given to init.
 * On order it launches FortumoActivity with them under request code 880529. The channel counts as
 * initialised, and is shown, only when Cutil.checkNull reports neither the id nor the key as
 * empty.
 */
package com.calrolin.android.pay.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrolin.android.model.Channels;
import com.calrolin.android.pay.fortumo.FortumoActivity;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.Cutil;

public class Fortumo extends BaseChannel{

	private static Fortumo instance = null;
	private String fortumoId = null;
	private String fortumoKey = null;
	private String item = null;
	
	private Fortumo() {}
	
	public static Fortumo getInstance() {
		if (instance==null) {
			instance = new Fortumo();
		}
		return instance;
	}
	
	public void init(String fortumoId, String fortumoKey, String item){
		this.fortumoId = fortumoId;
		this.fortumoKey = fortumoKey;
		this.item = item;
	}

	@Override
	public void order(final Activity activity) {
		// The analytics label is the channel, a colon, then gross and currency with nothing
		// between them; for example, gross "0.99" and currency "USD" give "<channel>:0.99USD".
		AnalyticsUtil.sendPayStart(getChannels().getChannel()+":"+getAttribute("gross")+getAttribute("currency"));
		Intent it = new Intent(activity, FortumoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("fortumoid", fortumoId);
		bundle.putString("fortumokey", fortumoKey);
		bundle.putString("item", item);
		it.putExtras(bundle);
		activity.startActivityForResult(it, 880529);
	}

	@Override
	public boolean isInit() {
		return !Cutil.checkNull(fortumoId, fortumoKey);
	}

	@Override
	public boolean needShow() {
		return isInit();
	}

	@Override
	public Channels getChannels() {
		// Each call builds a new Channels object and marks it self-pay, proxy and mobile.
		Channels channels = new Channels("Mobile Payment", "http://payment.images.example/payment/pay/mobile/v2/fortumo.png", "Mobile Payment By fortumo", "self", "fortumo");
		channels.setSelfPay(true);
		channels.setProxy(true);
		channels.setMobile(true);
		return channels;
	}
}
