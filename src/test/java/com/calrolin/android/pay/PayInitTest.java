/*
 * Tests pay initialisation against Backend: the config, channels from the server or the local
 * cache, filtering and ordering of the available channels, and confirmation of paid orders that
 * are still pending. The statically imported PayKit helpers set up each case. forgetUid clears the
 * common uid after every test, so no uid carries into the next one.
 */
package com.calrolin.android.pay;

import static com.calrolin.android.pay.PayKit.KEY;
import static com.calrolin.android.pay.PayKit.channels;
import static com.calrolin.android.pay.PayKit.game;
import static com.calrolin.android.pay.PayKit.idleUntilLogged;
import static com.calrolin.android.pay.PayKit.init;
import static com.calrolin.android.pay.PayKit.order;
import static com.calrolin.android.pay.PayKit.post;
import static com.calrolin.android.pay.PayKit.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calrolin.android.Settings;
import com.calrolin.android.Web337;
import com.calrolin.android.model.Channels;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.MainLooper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Pay init and pending orders, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayInitTest {
	/**
	 * The channel names the backend sends, in order; both a fresh init and an init with an expired
	 * cache expect them.
	 */
	static final List<String> SERVER = Arrays.asList("paypal", "mycard", "cards", "boleto", "webatm");

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@After
	public void forgetUid() {
		Settings.setCommonUid(null);
	}

	@Test
	public void initFromWeb337LoadsConfigChannelsPackagesAndStoreSdks() {
		final PayKit.Cb cb = new PayKit.Cb();
		// With no common uid and no user callback set, only the pay callback hears the result.
		Settings.setCommonUid(null);
		Web337.setUserCallback(null);
		Web337.setPayCallback(cb);
		Web337.go(game());
		// Polls the main looper until the init result arrives.
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() { return cb.init != null; }
		});
		assertTrue(cb.init.getMsg(), cb.init.isSuccess());
		assertTrue(PayCore.isInitFinish());
		assertEquals(SERVER, channels(PayCenter.getChannels()));
		assertEquals("150", PayCenter.getPackage("TWD").getDatas().get(1).getGross());
		// The store channels sit in the pay-channel map beside the server ones.
		assertTrue(PayCenter.getPayChannels().keySet().containsAll(Arrays.asList(
				"googleplay", "twm", "fortumo", "tstore", "kt", "naver", "pc_channel")));
	}

	@Test
	public void anUnknownAppKeyReportsTheChannelApiError() {
		// the config answer "fail" leaves a default config; the channel answer then ends the init
		PayKit.Cb cb = init(game(), null, "zv-pay-none");
		// The failed channel request ends init with this code and the server's message, and pay is
		// not marked finished.
		assertEquals(101300, cb.init.getCode());
		assertEquals(" Paycenter initChannels() api error server response : unknown appkey", cb.init.getMsg());
		assertFalse(PayCore.isInitFinish());
	}

	@Test
	public void channelsComeFromTheCacheUntilItExpires() {
		Activity game = game();
		SharedPreferences prefs = game.getSharedPreferences("com.calrolin.android.pay", Context.MODE_PRIVATE);
		// Caches one channel, old, with an expiry a minute ahead.
		prefs.edit().putString("channelinfos", "{\"status\":\"ok\",\"val\":{\"old\":{\"name\":\"Old\",\"img\":\"\","
				+ "\"info\":\"cached\",\"type\":\"self\",\"channel\":\"old\"}}}")
				.putLong("channelinfostime", System.currentTimeMillis() + 60000).commit();
		assertTrue(init(game, null, KEY).init.isSuccess());
		// While the cache is valid, init takes its channels from it, not from the server.
		assertEquals(Arrays.asList("old"), channels(PayCenter.getChannels()));

		// An expiry in the past makes the next init fetch channels from the server.
		prefs.edit().putLong("channelinfostime", System.currentTimeMillis() - 1).commit();
		assertTrue(init(game, null, KEY).init.isSuccess());
		assertEquals(SERVER, channels(PayCenter.getChannels()));
		assertTrue(prefs.getString("channelinfos", "").contains("\"webatm\""));
		// The server answer is cached again, with an expiry more than five hours ahead.
		assertTrue(prefs.getLong("channelinfostime", 0) > System.currentTimeMillis() + 5 * 3600 * 1000);
	}

	@Test
	public void availableChannelsLeaveOutHiddenOnesAndGoByPriority() {
		init(game(), uid("rules"), KEY);
		List<Channels> list = PayCenter.getAvailableChannels();
		// webatm is one of the server's channels, yet it is not among the available ones.
		assertFalse(channels(list).contains("webatm"));
		// Priorities must not decrease along the list; equal neighbours are allowed.
		for (int i = 1; i < list.size(); i++) {
			assertTrue(channels(list).toString(), list.get(i - 1).getPriority() <= list.get(i).getPriority());
		}
		assertEquals("pc_channel", channels(list).get(list.size() - 1));
		// setHiddenChannel hides a channel at run time; calling it twice hides both channels.
		PayCore.getConfig().setHiddenChannel("paypal");
		PayCore.getConfig().setHiddenChannel("pc_channel");
		assertFalse(channels(PayCenter.getAvailableChannels()).contains("paypal"));
		assertFalse(channels(PayCenter.getAvailableChannels()).contains("pc_channel"));
	}

	/** An order of the uid at the pay page, as the pay screen's browser makes it; paid by the backend. */
	static String paidOrder(String uid) throws Exception {
		// The same form fields the pay screen's browser posts for a USD PayPal payment.
		Map<String, String> form = new HashMap<String, String>();
		form.put("app_key", KEY);
		form.put("uid", uid);
		form.put("channel", "paypal");
		form.put("payment_method", "paypal");
		form.put("amount", "0.99");
		form.put("currency", "USD");
		form.put("vamount", "99");
		post("https://pay.gameportal.example/payment/mobiledo", form);
		// The backend's latest order for the uid gives the transid to expect.
		return new JSONObject(Backend.payLatest(uid)).getString("transid");
	}

	@Test
	public void initWithAKnownUidConfirmsAndCompletesItsPaidOrder() throws Exception {
		final String uid = uid("pending");
		String transid = paidOrder(uid);
		final PayKit.Cb cb = init(game(), uid, KEY);
		// Waits for both the completion callback and the backend's confirmed flag on the order.
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception { return cb.complete.size() > 0 && order(uid).getBoolean("confirmed"); }
		});
		assertEquals(transid, cb.complete.get(0).getTransid());
		assertEquals("paypal", cb.complete.get(0).getChannel());
		idleUntilLogged("mobile_check_order", "uid", uid, 2);
		// After the second check has run, the confirmed order has still been reported only once.
		assertEquals(1, cb.complete.size());
	}

	@Test
	public void checkReportsAnOrderPaidLaterAndNothingWhenNoneIsPending() throws Exception {
		final String uid = uid("pending");
		final PayKit.Cb cb = init(game(), uid, KEY);
		// The check at init finds nothing pending and reports nothing.
		idleUntilLogged("mobile_check_order", "uid", uid, 1);
		assertEquals(0, cb.complete.size());

		String transid = paidOrder(uid);
		// The order paid after init is found by this check and reported with its transid.
		PayCore.check(0);
		MainLooper.idleUntil(new Callable<Boolean>() {
			public Boolean call() { return cb.complete.size() > 0; }
		});
		assertEquals(transid, cb.complete.get(0).getTransid());
		idleUntilLogged("mobile_check_order", "uid", uid, 3);

		PayCore.check(0);
		idleUntilLogged("mobile_check_order", "uid", uid, 4);
		// A further check with nothing pending adds no report, and the order stays confirmed at
		// the backend.
		assertEquals(1, cb.complete.size());
		assertTrue(order(uid).getBoolean("confirmed"));
	}
}
