/*
 * Drives PayCore's pay screen and package store, and checks that their pay page posts reach the
 * test backend. The backend is started once for the whole class and keeps its state across tests.
 * Each test builds a fresh game activity, calls init with a random uid and waits for onInitFinish,
 * then calls beginPay, show or mobileShow. The activity that call started is built from its
 * recorded intent and worked through PayKit's view helpers. Checks look at the callback, the
 * views, the post the WebView got (posted()), and the orders the backend holds for the uid.
 */
package com.calrolin.android.pay;

import static com.calrolin.android.pay.PayKit.KEY;
import static com.calrolin.android.pay.PayKit.all;
import static com.calrolin.android.pay.PayKit.button;
import static com.calrolin.android.pay.PayKit.channels;
import static com.calrolin.android.pay.PayKit.clickable;
import static com.calrolin.android.pay.PayKit.game;
import static com.calrolin.android.pay.PayKit.idleUntilLogged;
import static com.calrolin.android.pay.PayKit.init;
import static com.calrolin.android.pay.PayKit.pickCurrency;
import static com.calrolin.android.pay.PayKit.popup;
import static com.calrolin.android.pay.PayKit.post;
import static com.calrolin.android.pay.PayKit.posted;
import static com.calrolin.android.pay.PayKit.started;
import static com.calrolin.android.pay.PayKit.tap;
import static com.calrolin.android.pay.PayKit.text;
import static com.calrolin.android.pay.PayKit.uid;
import static com.calrolin.android.pay.PayKit.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.calrolin.android.Settings;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Iaps;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Packages;
import com.calrolin.android.model.PackagesData;
import com.calrolin.android.model.PaymentMethod;
import com.calrolin.android.pay.view.ChannelListAdapter;
import com.calrolin.android.utils.BitmapCache;
import com.calrolin.android.widget.PopuView;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.MainLooper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

/** Paying an order on the channel screen, and the package store, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {
	/**
	 * Runs once for the class, so every test shares one backend and its orders and logs; the
	 * random uid per test keeps PayKit.order lookups to that test's own orders.
	 */
	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@After
	public void forgetUid() {
		// The common uid is static in Settings and would carry into the next test; init sets it
		// again at the start of each test.
		Settings.setCommonUid(null);
	}

	/**
	 * Under Robolectric, beginPay only records the start of the pay screen, so the screen is built
	 * here from that intent and set up through resume. Only the gross varies between tests
	 * ("9.99", "0.99", ".99"); the virtual amount 999 is what later shows up as vamount.
	 */
	private static PayCoreMobileActivity payScreen(Activity game, String gross) {
		PayCore.beginPay(game, 999, "999 Gems", gross, "USD", "gems.999", "cp-order");
		return Robolectric.buildActivity(PayCoreMobileActivity.class, started()).setup().get();
	}

	/** How many Fortumo pages the activity started since last asked. */
	private static int fortumoStarts(Activity a) {
		int n = 0;
		// Each call drains the queue of activities started for result, so a later call counts only
		// starts made since the previous one. This is why the currency test can expect 1 and then
		// 0.
		for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null;) {
			n += i.intent.getComponent().getClassName().endsWith("FortumoActivity") ? 1 : 0;
		}
		return n;
	}

	private static GridView grid(Activity a) {
		// The pay screen and the package store both use this id for their channel grid, so this
		// works for either activity.
		return (GridView) v(a, "mobilev2_337_pay_channels_id");
	}

	@Test
	public void payAnOrderInAnotherCurrencyThroughTheChannelForm() throws Exception {
		Activity game = game();
		String uid = uid("pay");
		init(game, uid, KEY);
		PayCoreMobileActivity pay = payScreen(game, "9.99");
		// hidden webatm and the TWD/BRL-only channels are left out; the rest go by priority
		assertEquals(Arrays.asList("fortumo", "paypal", "cards", "pc_channel"), channels(grid(pay)));
		View currency = v(pay, "mobilev2_337_currency_select");
		// The currency selector only becomes clickable once the server has answered the
		// conversion; picking before that would find no popup (see the test where conversion
		// fails).
		MainLooper.idleUntil(clickable(currency));
		pickCurrency(currency, "TWD");
		// 9.99 USD converted by the backend to TWD is shown as 299.70, with two decimals kept.
		assertEquals("299.70", text(pay, "mobilev2_337_pay_mount"));
		assertTrue(text(pay, "mobilev2_337_currency_select_text").startsWith("TWD"));

		tap(grid(pay), "cards");
		// The "cards" method has inputs, so the tap starts a PopuView form instead of going
		// straight to the pay page.
		PopuView form = popup();
		// Only the first field is filled; the other posted values come from the order, the chosen
		// currency and the form's own state.
		all(form, EditText.class).get(0).setText("Ann Lee");
		button(form, "Confirm").performClick();
		// Gives the form time to close and the pay screen time to create its WebView before either
		// is checked.
		MainLooper.idleFor(300);
		assertTrue(form.isFinishing());
		assertNotNull(pay.webView);
		Map<String, String> sent = posted();
		// Amount and currency are the converted TWD values, while vamount stays at the game's 999
		// from beginPay.
		assertEquals(Arrays.asList("cards", "credit", "299.70", "TWD", "999", uid, "jcb", "Ann Lee"),
				Arrays.asList(sent.get("channel"), sent.get("payment_method"), sent.get("amount"), sent.get("currency"),
						sent.get("vamount"), sent.get("uid"), sent.get("card_type"), sent.get("holder")));
		// the pay page takes that post and makes the order
		String page = post("https://pay.gameportal.example/payment/mobiledo", sent);
		assertTrue(page, page.contains("Pay now"));
		// The newest backend order for the uid keeps the typed holder, which shows the form input
		// travelled through the post into the order.
		assertEquals("Ann Lee", PayKit.order(uid).getJSONObject("inputs").getString("holder"));
	}

	@Test
	public void backCancelsUntilAResultPageHasLoaded() {
		Activity game = game();
		PayKit.Cb cb = init(game, uid("pay"), KEY);
		PayCoreMobileActivity pay = payScreen(game, "0.99");
		// Nothing has loaded yet, so back counts as a cancel: onCancel reaches the game and the
		// screen closes.
		v(pay, "mobilev2_337_back").performClick();
		assertTrue(cb.cancel);
		assertTrue(pay.isFinishing());

		// Resets the flag so the assertFalse below judges only the second back press.
		cb.cancel = false;
		pay = payScreen(game, "0.99");
		tap(grid(pay), "paypal");
		// one method without inputs: straight to the pay page, no popup
		assertNull(started());
		WebView web = pay.webView;
		// Calls the screen's own WebViewClient directly, as if the WebView had finished loading a
		// result page for a submitted order.
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://pay.gameportal.example/payment/result?order=od1&status=submitted");
		pay.onBackPressed();
		// After a result page, back closes the screen without reporting a cancel.
		assertFalse(cb.cancel);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void leavingAnOpenedPayPageFindsTheOrderPaidThere() throws Exception {
		Activity game = game();
		String uid = uid("pay");
		PayKit.Cb cb = init(game, uid, KEY);
		PayCore.beginPay(game, 99, "99 Gems", "0.99", "USD", "gems.99", "cp-stop");
		ActivityController<PayCoreMobileActivity> c = Robolectric.buildActivity(PayCoreMobileActivity.class, started()).setup();
		tap(grid(c.get()), "paypal");
		WebView web = c.get().webView;
		String url = "https://pay.gameportal.example/payment/mobiledo";
		// Tells the screen the pay page has started loading, which marks it as opened.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		Order order = ReflectionHelpers.getField(c.get(), "order");
		// Posts the same params fillParams builds for the private order, so the backend creates
		// the order the WebView would have created.
		assertTrue(post(url, PayCenter.fillParams(order, null).getMap()).contains("Pay now"));
		// Marks the uid's newest order as paid on the backend side only.
		Backend.payLatest(uid);
		// Leaving the screen makes it look up the order; the result reaches onComplete later,
		// hence the wait for the list to fill.
		c.pause().stop();
		MainLooper.idleUntil(() -> cb.complete.size() > 0);
		assertEquals("paypal", cb.complete.get(0).getChannel());
	}

	@Test
	public void aSoleStoreChannelIsStartedOnceThoughTheCurrencyChanges() throws Exception {
		// Reads the backend's seed data relative to the working directory, so the test must run
		// from the project root.
		JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8"))
				.getJSONObject("config");
		// Hides every channel except "fortumo" in both USD and TWD, leaving it as the only
		// channel.
		config.put("hidden", new JSONArray(Arrays.asList("paypal", "cards", "mycard", "boleto", "webatm", "pc_channel", "twm")));
		// This changes data every later test would see.
		Backend.setData("config", config.toString());
		try {
			Activity game = game();
			init(game, uid("pay"), KEY);
			PayCoreMobileActivity pay = payScreen(game, "0.99");
			assertEquals(Arrays.asList("fortumo"), channels(grid(pay)));
			// With a single store channel, the screen starts that channel's activity for result at
			// once, without a tap.
			assertEquals(1, fortumoStarts(pay));
			View currency = v(pay, "mobilev2_337_currency_select");
			MainLooper.idleUntil(clickable(currency));
			pickCurrency(currency, "TWD");
			assertEquals(Arrays.asList("fortumo"), channels(grid(pay)));
			// The currency change rebuilds the same one-channel list but must not start the
			// channel again.
			assertEquals(0, fortumoStarts(pay));
		} finally {
			// Restores the backend's data even when an assertion fails, because the backend is
			// shared by the class.
			Backend.reset();
		}
	}

	@Test
	public void recycledChannelRowKeepsTheLogoOfItsNewChannel() {
		Activity game = game();
		init(game, uid("row"), KEY);
		PayCoreMobileActivity pay = payScreen(game, "0.99");
		GridView grid = grid(pay);
		ChannelListAdapter a = (ChannelListAdapter) grid.getAdapter();
		// The first channel gets a logo URL that is new on every run (nanoTime), so it is never in
		// the cache and has to load. The second channel's logo is preloaded just below.
		final String second = a.getChannel(1).getLogo(), first = "http://img.paysdk.example/row" + System.nanoTime() + ".png";
		ReflectionHelpers.setField(a.getChannel(0), "logo", first);
		// Reads the cache's private map so the test can wait for a given URL to land in it.
		final Map<String, ?> cache = ReflectionHelpers.getField(BitmapCache.getInstance(), "cache");
		BitmapCache.BitmapCallback none = (b, u) -> { };
		BitmapCache.getInstance().loadBitmap(second, none);
		MainLooper.idleUntil(() -> cache.containsKey(second));
		// a row asks for the first logo, then is reused for the second channel before that logo arrives
		View row = a.getView(0, null, grid);
		a.getView(1, row, grid);
		// Waits until the first logo has arrived, the moment it could overwrite the row's image.
		MainLooper.idleUntil(() -> cache.containsKey(first));
		ImageView logo = (ImageView) row.findViewById(pay.getResources().getIdentifier("mobilev2_337_pay_channels_item_image", "id", pay.getPackageName()));
		// Compares by identity: the row must show the cached second logo, which the second
		// loadBitmap call returns from the cache, not the first logo that came in late.
		assertTrue(((BitmapDrawable) logo.getDrawable()).getBitmap() == BitmapCache.getInstance().loadBitmap(second, none));
	}

	@Test
	public void withoutUidOrWithAnUnpayableOrderTheGameGetsOnFailed() {
		Activity game = game();
		PayKit.Cb cb = init(game, uid("pay"), KEY);
		// A zero gross and zero amount fail at once; the callback is checked without idling.
		PayCore.beginPay(game, 0, "nothing", "0", "USD", "gems.0", "cp-0");
		assertEquals(103300, cb.failed.getCode());
		assertEquals(" PayCenter order() uid or order api error server response : ", cb.failed.getMsg());

		// Removing the uid makes the next beginPay fail with a different code and message.
		PayCore.setUid(null);
		PayCore.beginPay(game, 99, "99 Gems", "0.99", "USD", "gems.99", "cp-1");
		assertEquals("103500 uid or callback params is error", cb.failed.getCode() + " " + cb.failed.getMsg());
		// mobileShow without custom data fails with its own message, again reported to onFailed.
		PayCore.mobileShow();
		assertEquals("Paycore mobileshow() params is error", cb.failed.getMsg());
		// None of the three failures started an activity.
		assertNull(started());

		// the pay screen given an unpayable order reports it and closes without building its list
		cb.failed = null;
		Order bad = new Order("", "", "USD", "gems.0", "nothing", "cp-0");
		// Starts the pay screen directly with an order extra, the path beginPay would take, to
		// reach the screen's own check.
		PayCoreMobileActivity pay = Robolectric.buildActivity(PayCoreMobileActivity.class,
				new Intent(game, PayCoreMobileActivity.class).putExtra("order", bad)).setup().get();
		assertNotNull(cb.failed);
		assertTrue(pay.isFinishing());
		// The channel grid is missing, so the screen closed before its layout was set.
		assertNull(v(pay, "mobilev2_337_pay_channels_id"));
	}

	@Test
	public void currencyPickerStaysShutWhenTheServerCannotConvert() throws Exception {
		Activity game = game();
		init(game, uid("cur"), KEY);
		PayCoreMobileActivity pay = payScreen(game, ".99");
		// ".99" is a gross the server cannot convert. This waits until the backend logged that
		// conversion request, then gives its answer time to arrive.
		idleUntilLogged("mobile_change_currency", "gross", ".99", 1);
		View currency = v(pay, "mobilev2_337_currency_select");
		assertFalse(currency.isClickable());
		currency.performClick();
		// No popup was opened, so the click on the shut picker did nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertEquals(".99", text(pay, "mobilev2_337_pay_mount"));
	}

	@Test
	public void mobileShowWithCustomDataOrdersAPackageOfThePickedCurrency() throws Exception {
		Activity game = game();
		String uid = uid("shop");
		init(game, uid, KEY);
		PayCore.mobileShow("cp-show");
		// mobileShow with custom data opens the package store, not the pay screen.
		PayShowPackagesActivity shop = Robolectric.buildActivity(PayShowPackagesActivity.class, started()).setup().get();
		assertEquals(Arrays.asList("fortumo"), channels(grid(shop)));
		pickCurrency(v(shop, "mobilev2_337_currency_select_package"), "TWD");
		// After TWD is picked, TWD-only channels appear in the list next to "fortumo".
		assertEquals(Arrays.asList("twm", "fortumo", "mycard"), channels(grid(shop)));

		tap(grid(shop), "mycard");
		GridView packages = all(popup(), GridView.class).get(0);
		assertEquals("300 150", ((PackagesData) packages.getItemAtPosition(0)).getGross() + " "
				+ ((PackagesData) packages.getItemAtPosition(1)).getGross());
		tap(packages, 1);
		PopuView form = popup();
		// Every input of the form gets the same code, which is then sent as card_pwd.
		for (EditText e : all(form, EditText.class)) {
			e.setText("MC0001");
		}
		button(form, "Confirm").performClick();
		assertNotNull(shop.webView);
		Map<String, String> sent = posted();
		// The picked package's 150 TWD is posted, along with vamount 499 and the custom data
		// handed to mobileShow.
		assertEquals(Arrays.asList("mycard", "ingame", "150", "TWD", "499", "MC0001", "cp-show"),
				Arrays.asList(sent.get("channel"), sent.get("payment_method"), sent.get("amount"), sent.get("currency"),
						sent.get("vamount"), sent.get("card_pwd"), sent.get("custom_data")));
		// After the post is built, no "custom" extra remains in PayCenter, so it cannot attach to
		// a later order.
		assertNull(PayCenter.popExtra("custom"));
		String page = post("https://pay.vendor.example/payment/mobiledo", sent);
		assertTrue(page, page.contains("Pay now"));
		// The backend order for the uid keeps the custom data sent in the post.
		assertEquals("cp-show", PayKit.order(uid).getString("custom_data"));
	}

	@Test
	public void showListsEveryChannelForThePickedCurrencyWithItsPackagesOrStoreProducts() {
		Activity game = game();
		init(game, uid("shop"), KEY);
		PayCore.show();
		PayShowPackagesActivity shop = Robolectric.buildActivity(PayShowPackagesActivity.class, started()).setup().get();
		assertEquals(Arrays.asList("fortumo", "paypal", "cards", "pc_channel"), channels(grid(shop)));
		pickCurrency(v(shop, "mobilev2_337_currency_select_package"), "TWD");
		assertEquals(Arrays.asList("twm", "fortumo", "paypal", "mycard", "cards", "pc_channel"), channels(grid(shop)));

		tap(grid(shop), "twm");
		PopuView products = popup();
		GridView iaps = all(products, GridView.class).get(0);
		assertEquals(2, iaps.getCount());
		// Channels of type store list store products (Iaps) instead of packages.
		assertEquals("TWM0000499", ((Iaps) iaps.getItemAtPosition(1)).getIapcode());
		// Back closes the product popup, and the 300 ms idle lets it finish, so the next tap
		// starts from the store again.
		products.onBackPressed();
		MainLooper.idleFor(300);
		assertTrue(products.isFinishing());

		tap(grid(shop), "paypal");
		GridView packages = all(popup(), GridView.class).get(0);
		// "paypal" in TWD offers three packages; position 1 is 150 TWD.
		assertEquals(3, packages.getCount());
		assertEquals("150 TWD", ((PackagesData) packages.getItemAtPosition(1)).getGross() + " "
				+ ((PackagesData) packages.getItemAtPosition(1)).getCurrency());
		tap(packages, 1);
		// one method without inputs: the pay page at once
		assertNull(started());
		assertNotNull(shop.webView);
	}

	@Test
	public void aPackageNoMethodTakesGoesToThePayPageAndAnEmptyPackageMerges() throws Exception {
		Activity game = game();
		init(game, uid("shop"), KEY);
		PayCore.show();
		PayShowPackagesActivity shop = Robolectric.buildActivity(PayShowPackagesActivity.class, started()).setup().get();
		for (Channels c : PayCenter.getChannels()) {
			if (c.getChannel().equals("paypal")) {
				// Sets paypal's first method to a gross that no package has, so the tapped package
				// matches none of its methods.
				ReflectionHelpers.setField(c.getMethods().get(0), "gross", "1234");
			}
		}
		tap(grid(shop), "paypal");
		tap(all(popup(), GridView.class).get(0), 0);
		// Even without a matching method, the package goes straight to the pay page, with no
		// popup.
		assertNull(started());
		assertNotNull(shop.webView);

		// a channel whose method has no grosses keeps an empty package empty
		Packages empty = Packages.getByJsonStr("TWD", "{\"name\":\"Gems\",\"currency\":\"TWD\",\"datas\":[]}");
		Channels webatm = Channels.getByJson(new JSONObject("{\"name\":\"WebATM\",\"img\":\"http://img.paysdk.example/w.png\","
				+ "\"info\":\"Bank\",\"type\":\"sub\",\"channel\":\"webatm\",\"currency\":\"TWD\",\"payment_method\":{\"webatm\":{\"name\":\"WebATM\"}}}"));
		// Merging an empty package list with a method that lists no grosses leaves the list empty
		// instead of filling it.
		assertEquals(0, Packages.mergeData(empty, webatm).getDatas().size());
	}
}
