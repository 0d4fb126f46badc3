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
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.calrolin.android.Settings;
import com.calrolin.android.model.Iaps;
import com.calrolin.android.model.PackagesData;
import com.calrolin.android.widget.PopuView;
import com.zalvavex.alert.zenvono.Backend;
import com.zalvavex.alert.zenvono.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** J13 paying an order on the channel screen and J15 the package store, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {
	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@After
	public void forgetUid() {
		Settings.setCommonUid(null);
	}

	private static PayCoreMobileActivity payScreen(Activity game, String gross) {
		PayCore.beginPay(game, 999, "999 Gems", gross, "USD", "gems.999", "cp-order");
		return Robolectric.buildActivity(PayCoreMobileActivity.class, started()).setup().get();
	}

	private static GridView grid(Activity a) {
		return (GridView) v(a, "mobilev2_337_pay_channels_id");
	}

	@Test
	public void j13_payAnOrderInAnotherCurrencyThroughTheChannelForm() throws Exception {
		Activity game = game();
		String uid = uid("j13");
		init(game, uid, KEY);
		PayCoreMobileActivity pay = payScreen(game, "9.99");
		// hidden webatm and the TWD/BRL-only channels are left out; the rest go by priority
		assertEquals(Arrays.asList("fortumo", "paypal", "cards", "pc_channel"), channels(grid(pay)));
		View currency = v(pay, "mobilev2_337_currency_select");
		Looper.idleUntil(clickable(currency));
		pickCurrency(currency, "TWD");
		assertEquals("299.70", text(pay, "mobilev2_337_pay_mount"));
		assertTrue(text(pay, "mobilev2_337_currency_select_text").startsWith("TWD"));

		tap(grid(pay), "cards");
		PopuView form = popup();
		all(form, EditText.class).get(0).setText("Ann Lee");
		button(form, "Confirm").performClick();
		Looper.idleFor(300);
		assertTrue(form.isFinishing());
		assertNotNull(pay.webView);
		Map<String, String> sent = posted();
		assertEquals(Arrays.asList("cards", "credit", "299.70", "TWD", "999", uid, "jcb", "Ann Lee"),
				Arrays.asList(sent.get("channel"), sent.get("payment_method"), sent.get("amount"), sent.get("currency"),
						sent.get("vamount"), sent.get("uid"), sent.get("card_type"), sent.get("holder")));
		// the pay page takes that post and makes the order
		String page = post("https://pay.gameportal.example/payment/mobiledo", sent);
		assertTrue(page, page.contains("Pay now"));
		assertEquals("Ann Lee", PayKit.order(uid).getJSONObject("inputs").getString("holder"));
	}

	@Test
	public void j13_backCancelsUntilAResultPageHasLoaded() {
		Activity game = game();
		PayKit.Cb cb = init(game, uid("j13"), KEY);
		PayCoreMobileActivity pay = payScreen(game, "0.99");
		v(pay, "mobilev2_337_back").performClick();
		assertTrue(cb.cancel);
		assertTrue(pay.isFinishing());

		cb.cancel = false;
		pay = payScreen(game, "0.99");
		tap(grid(pay), "paypal");
		// one method without inputs: straight to the pay page, no popup
		assertNull(started());
		WebView web = pay.webView;
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://pay.gameportal.example/payment/result?order=od1&status=submitted");
		pay.onBackPressed();
		assertFalse(cb.cancel);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void j13_j15_withoutUidOrWithAnUnpayableOrderTheGameGetsOnFailed() {
		Activity game = game();
		PayKit.Cb cb = init(game, uid("j13"), KEY);
		PayCore.beginPay(game, 0, "nothing", "0", "USD", "gems.0", "cp-0");
		assertEquals(103300, cb.failed.getCode());
		assertEquals(" PayCenter order() uid or order api error server response : ", cb.failed.getMsg());

		PayCore.setUid(null);
		PayCore.beginPay(game, 99, "99 Gems", "0.99", "USD", "gems.99", "cp-1");
		assertEquals("103500 uid or callback params is error", cb.failed.getCode() + " " + cb.failed.getMsg());
		PayCore.mobileShow();
		assertEquals("Paycore mobileshow() params is error", cb.failed.getMsg());
		assertNull(started());
	}

	@Test
	public void currencyPickerStaysShutWhenTheServerCannotConvert() throws Exception {
		Activity game = game();
		init(game, uid("cur"), KEY);
		PayCoreMobileActivity pay = payScreen(game, ".99");
		idleUntilLogged("mobile_change_currency", "gross", ".99", 1);
		View currency = v(pay, "mobilev2_337_currency_select");
		assertFalse(currency.isClickable());
		currency.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertEquals(".99", text(pay, "mobilev2_337_pay_mount"));
	}

	@Test
	public void j15_mobileShowWithCustomDataOrdersAPackageOfThePickedCurrency() throws Exception {
		Activity game = game();
		String uid = uid("j15");
		init(game, uid, KEY);
		PayCore.mobileShow("cp-j15");
		PayShowPackagesActivity shop = Robolectric.buildActivity(PayShowPackagesActivity.class, started()).setup().get();
		assertEquals(Arrays.asList("fortumo"), channels(grid(shop)));
		pickCurrency(v(shop, "mobilev2_337_currency_select_package"), "TWD");
		assertEquals(Arrays.asList("twm", "fortumo", "mycard"), channels(grid(shop)));

		tap(grid(shop), "mycard");
		GridView packages = all(popup(), GridView.class).get(0);
		assertEquals("300 150", ((PackagesData) packages.getItemAtPosition(0)).getGross() + " "
				+ ((PackagesData) packages.getItemAtPosition(1)).getGross());
		tap(packages, 1);
		PopuView form = popup();
		for (EditText e : all(form, EditText.class)) {
			e.setText("MC0001");
		}
		button(form, "Confirm").performClick();
		assertNotNull(shop.webView);
		Map<String, String> sent = posted();
		assertEquals(Arrays.asList("mycard", "ingame", "150", "TWD", "499", "MC0001", "cp-j15"),
				Arrays.asList(sent.get("channel"), sent.get("payment_method"), sent.get("amount"), sent.get("currency"),
						sent.get("vamount"), sent.get("card_pwd"), sent.get("custom_data")));
		assertNull(PayCenter.popExtra("custom"));
		String page = post("https://pay.vendor.example/payment/mobiledo", sent);
		assertTrue(page, page.contains("Pay now"));
		assertEquals("cp-j15", PayKit.order(uid).getString("custom_data"));
	}

	@Test
	public void j15_showListsEveryChannelForThePickedCurrencyWithItsPackagesOrStoreProducts() {
		Activity game = game();
		init(game, uid("j15"), KEY);
		PayCore.show();
		PayShowPackagesActivity shop = Robolectric.buildActivity(PayShowPackagesActivity.class, started()).setup().get();
		assertEquals(Arrays.asList("fortumo", "paypal", "cards", "pc_channel"), channels(grid(shop)));
		pickCurrency(v(shop, "mobilev2_337_currency_select_package"), "TWD");
		assertEquals(Arrays.asList("twm", "fortumo", "paypal", "mycard", "cards", "pc_channel"), channels(grid(shop)));

		tap(grid(shop), "twm");
		PopuView products = popup();
		GridView iaps = all(products, GridView.class).get(0);
		assertEquals(2, iaps.getCount());
		assertEquals("TWM0000499", ((Iaps) iaps.getItemAtPosition(1)).getIapcode());
		products.onBackPressed();
		Looper.idleFor(300);
		assertTrue(products.isFinishing());

		tap(grid(shop), "paypal");
		GridView packages = all(popup(), GridView.class).get(0);
		assertEquals(3, packages.getCount());
		assertEquals("150 TWD", ((PackagesData) packages.getItemAtPosition(1)).getGross() + " "
				+ ((PackagesData) packages.getItemAtPosition(1)).getCurrency());
		tap(packages, 1);
		// one method without inputs: the pay page at once
		assertNull(started());
		assertNotNull(shop.webView);
	}
}
