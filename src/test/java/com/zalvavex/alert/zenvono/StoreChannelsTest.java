/*
 * Drives purchases through each store channel that the pay screen offers. A purchase starts with
 * message 337 sent to BattleAlert's handler and ends in events recorded by the Web337 pay callback
 * and orders read back from Backend.state. setUp registers a billing service so binds to the
 * billing intent reach InAppBillingStore, then picks a fresh uid and starts the game. Before
 * buying, each test sets a static nextPaid or nextBuyPaid hook; without it the store answers
 * unpaid. Activities the code starts are taken from the shadow application's queue by next and
 * waited on with MainLooper.idleUntil. Per-channel SharedPreferences count the requests kept for
 * resending, and restart checks what a later start does with them.
 */
package com.zalvavex.alert.zenvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Message;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingStore;
import com.calrolin.android.Web337;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Currency;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.pay.PayCoreMobileActivity;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.pay.PayShowPackagesActivity;
import com.calrolin.android.pay.fortumo.FortumoActivity;
import com.calrolin.android.pay.kt.KTActivity;
import com.calrolin.android.pay.naver.NaverActivity;
import com.calrolin.android.utils.ResourceUtil;
import com.calrolin.android.widget.Pulldown;
import com.dalrolio.ram.BattleAlert;
import com.fortumo.android.PaymentActivity;
import com.kt.olleh.inapp.KTInAppActivity;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.skplanet.dodo.IapPlugin;
import com.taiwanmobile.pt.iap.inAppPurchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The store channels the pay screen offers, each paying through its SDK stand-in (unpaid unless
 * the test sets its hook) and the backend's verify/callback endpoint, then the game's pay callback.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreChannelsTest {
	/**
	 * Each entry is one callback as text, such as "finish googleplay 1 USD" or "failed 103500".
	 * The list is cleared in start, so after restart it only holds events from the new run.
	 */
	final List<String> events = new ArrayList<String>();
	Application app;
	/**
	 * The billing service that binds return; owned() asks it which purchases are still unconsumed.
	 */
	InAppBillingStore store;
	ActivityController<BattleAlert> game;
	/**
	 * The backend is never reset here, so orders(channel) keeps only this test's orders by
	 * filtering on this uid.
	 */
	String uid;

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the Play Store's billing service on this device
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The package manager must resolve the bind intent to a service, otherwise the bind finds
		// nothing to connect to.
		ResolveInfo ri = new ResolveInfo();
		ri.serviceInfo = new ServiceInfo();
		ri.serviceInfo.packageName = "com.android.vending";
		ri.serviceInfo.name = "InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, ri);
		store = new InAppBillingStore(app);
		// Any bind to this intent is answered with the store object under the given component
		// name.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		// Takes the first eight characters of a random UUID, giving a uid like "store-1a2b3c4d".
		uid = "store-" + UUID.randomUUID().toString().substring(0, 8);
		start();
	}

	@After
	public void tearDown() {
		game.pause().stop().destroy();
	}

	/** The game starts and inits pay for its uid through Web337, until Google Play is bound. */
	void start() {
		// setup runs create, start and resume, so the handler and the SDKs exist before Web337 is
		// used.
		game = Robolectric.buildActivity(BattleAlert.class).setup();
		// Clearing happens before the callback is registered, so the init event of this run is the
		// first entry.
		events.clear();
		Web337.setPayCallback(new Web337.PayCallback() {
			public void onInitFinish(Msg msg) {
				events.add("init " + msg.getCode());
			}

			public void onCancel() {
				events.add("cancel");
			}

			public void onPayFinish(Order order) {
				events.add("finish " + order.getChannel() + " " + order.getGross() + " " + order.getCurrency());
			}

			public void onFailed(Msg msg) {
				events.add("failed " + msg.getCode());
			}

			public void onComplete(Order order) {
				events.add("complete " + order.getOrderid());
			}
		});
		Web337.go(game.get(), uid);
		// Waits, up to the 15 s limit of idleUntil, for init code 0 and for the googleplay channel
		// to report itself initialised.
		MainLooper.idleUntil(() -> events.contains("init 0") && PayCore.googleplay.isInit());
	}

	void restart() {
		// The old activity is destroyed before the new start, so the requests kept in the
		// preferences are re-sent by a fresh run.
		game.pause().stop().destroy();
		start();
	}

	/** The engine asks to pay for 99 gems at 1 USD (message 337); the pay screen opens. */
	Activity payScreen(String productId) {
		// All four values are strings, including the price "1" and the count "99".
		Bundle b = new Bundle();
		b.putString("msg1", "Gems");
		b.putString("msg2", productId);
		b.putString("msg3", "1");
		b.putString("msg4", "99");
		// handleMessage is called directly instead of sending the message, so the pay screen's
		// start intent is already queued when next reads it.
		BattleAlert.getHandler().handleMessage(Message.obtain(BattleAlert.getHandler(), 337, b));
		return next(PayCoreMobileActivity.class);
	}

	static Activity next(Class<? extends Activity> c) {
		// Pops the oldest started intent. If nothing was started, the intent is null and
		// getComponent throws instead of failing the assertion.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// The activity is built from the same intent, so its extras reach the screen.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static List<String> grid(Activity screen) {
		GridView grid = (GridView) screen.findViewById(ResourceUtil.getId(screen, "mobilev2_337_pay_channels_id"));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			// Each grid item is a Channels model; getChannel gives ids such as "googleplay", "twm"
			// or "kt".
			names.add(((Channels) grid.getItemAtPosition(i)).getChannel());
		}
		return names;
	}

	static void pick(Activity screen, String channel) {
		GridView grid = (GridView) screen.findViewById(ResourceUtil.getId(screen, "mobilev2_337_pay_channels_id"));
		int i = grid(screen).indexOf(channel);
		// indexOf gives -1 for a channel that is not offered, and the failure message lists what
		// is offered.
		assertTrue(channel + " not offered: " + grid(screen), i >= 0);
		// Clicks with a freshly built item view at position i, using i as the row id too, the way
		// a tap on the grid would.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	/** Picks a currency on the pay screen once the converted amounts are in. */
	static void currency(Activity screen, String code) {
		final Pulldown pd = (Pulldown) screen.findViewById(ResourceUtil.getId(screen, "mobilev2_337_currency_select"));
		MainLooper.idleUntil(() -> pd.isClickable());
		pd.performClick();
		// The latest popup is the one performClick just opened, and its content view is the
		// currency list.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getCount(); i++) {
			// Matches on the currency name, such as "KRW". A code that matches nothing leaves the
			// currency unchanged without failing.
			if (((Currency) list.getItemAtPosition(i)).getName().equals(code)) {
				list.performItemClick(null, i, i);
			}
		}
	}

	/** The Play purchase screen answers; its result (signature forged if asked) goes back to the pay screen. */
	static void playAnswers(Activity screen, boolean forge) {
		ShadowActivity.IntentSenderRequest r = shadowOf(screen).getLastIntentSenderRequest();
		// Sends the pay screen's last startIntentSenderForResult request, which queues the
		// purchase activity read on the next line.
		r.send();
		Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		BuyActivity b = Robolectric.buildActivity(BuyActivity.class, buy).setup().get();
		Intent data = shadowOf(b).getResultIntent();
		if (forge) {
			// Overwrites the signature extra so that verifying the purchase data fails; the forged
			// test expects failure 103300.
			data.putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk");
		}
		// The result goes back with the original request code, so the pay screen matches it to its
		// request.
		shadowOf(screen).callOnActivityResult(r.requestCode, shadowOf(b).getResultCode(), data);
	}

	/** The backend's orders of this test's uid in a channel. */
	List<JSONObject> orders(String channel) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		try {
			// Orders are keyed by order id. A parse error or a missing uid or channel field
			// becomes an AssertionError.
			JSONObject all = new JSONObject(Backend.state()).getJSONObject("orders");
			for (Iterator<String> it = all.keys(); it.hasNext();) {
				JSONObject o = all.getJSONObject(it.next());
				if (uid.equals(o.getString("uid")) && channel.equals(o.getString("channel"))) {
					found.add(o);
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return found;
	}

	int pending(String channel) {
		// Each channel has its own preferences file with one entry per kept request, so the size
		// is the number of pending requests.
		return app.getSharedPreferences("com.calrolin.android.pending." + channel, Context.MODE_PRIVATE).getAll().size();
	}

	int owned() {
		// Asks with API version 3, type "inapp" and no continuation token; the size is the number
		// of purchases the store still owns.
		return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	@Test
	public void googlePlayPaidBuyIsVerifiedAndConsumed() throws Exception {
		// The hook is set for a single buy; the forged test sets it again before its second
		// purchase.
		InAppBillingStore.nextBuyPaid = true;
		Activity screen = payScreen("gems.99");
		pick(screen, "googleplay");
		playAnswers(screen, false);
		// One backend order and no owned purchase together show that the purchase was both
		// verified and consumed.
		MainLooper.idleUntil(() -> orders("googleplay").size() == 1 && owned() == 0);
		assertTrue(events.contains("finish googleplay 1 USD"));
		JSONObject o = orders("googleplay").get(0);
		// The order's transaction id comes from the store's purchase data, which starts with
		// "GPA.".
		assertTrue(o.getString("transid").startsWith("GPA."));
		assertEquals("gems.99", o.getString("product_id"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void googlePlayCancelledBuyAndUnboundProduct() {
		Activity screen = payScreen("gems.99");
		pick(screen, "googleplay");
		// No nextBuyPaid hook is set, so the store answers unpaid, which this code treats as a
		// cancel.
		playAnswers(screen, false);
		// cancelled: the pay screen closes; the code tells the game nothing
		assertTrue(screen.isFinishing());
		// The only event is "init 0" from start, so the cancel produced no callback.
		assertEquals(1, events.size());
		assertEquals(0, owned());
		// a product with no SKU bound is not offered, and ordering it fails 103500
		screen = payScreen("gems.none");
		// "gems.none" has no SKU bound, so the grid leaves googleplay out.
		assertFalse(grid(screen).contains("googleplay"));
		// Because the channel is not offered, order is called directly to reach the failure path.
		PayCore.googleplay.order(screen);
		assertTrue(events.contains("failed 103500"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void googlePlayForgedAnswerFailsThenStartRetriesPendingAndSweepsOwned() throws Exception {
		InAppBillingStore.nextBuyPaid = true;
		Activity screen = payScreen("gems.99");
		pick(screen, "googleplay");
		// The first buy is paid and verified. Waiting for owned() == 0 makes sure it was consumed
		// before the second buy.
		playAnswers(screen, false);
		MainLooper.idleUntil(() -> owned() == 0);
		InAppBillingStore.nextBuyPaid = true;
		screen = payScreen("gems.499");
		pick(screen, "googleplay");
		// The second buy gets a forged signature, so its verification fails while the purchase
		// stays owned by the store.
		playAnswers(screen, true);
		MainLooper.idleUntil(() -> events.contains("failed 103300"));
		// Two kept verify requests are expected: one for each buy.
		assertEquals(2, pending("googleplay"));
		// next start: both kept verify requests are re-sent and the accepted one is dropped; the
		// owned purchase is swept (by then or now) with the store's own signature and consumed
		restart();
		// After the restart, one request stays pending, the store owns nothing, and the backend
		// holds two orders for this uid.
		MainLooper.idleUntil(() -> pending("googleplay") == 1 && owned() == 0 && orders("googleplay").size() == 2);
		List<String> products = new ArrayList<String>();
		for (JSONObject o : orders("googleplay")) {
			products.add(o.getString("product_id"));
		}
		// The gems.499 order can only come from the retry or the sweep, because its first
		// verification failed.
		assertTrue(products.toString(), products.contains("gems.499"));
	}

	@Test
	public void twm() throws Exception {
		inAppPurchase.nextPaid = true;
		Activity screen = payScreen("gems.99");
		// The twm channel is only offered once TWD is the picked currency.
		assertFalse(grid(screen).contains("twm"));
		currency(screen, "TWD");
		pick(screen, "twm");
		MainLooper.idleUntil(() -> orders("twm").size() == 1);
		// The event formats the amount with two decimals ("30.00"), while the backend stores the
		// gross as "30".
		assertTrue(events.toString(), events.contains("finish twm 30.00 TWD"));
		assertEquals("30", orders("twm").get(0).getString("gross"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The pay screen shows the store's answer in a dialog; only its positive button closes the
		// screen.
		assertEquals("支付完畢", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainLooper.idleUntil(() -> screen.isFinishing());
		// the callback is kept and sent again at the next start; its pending entry then goes
		assertEquals(1, pending("twm"));
		restart();
		MainLooper.idleUntil(() -> pending("twm") == 0);
		// Sending the kept callback again removes its pending entry but adds no second order.
		assertEquals(1, orders("twm").size());
	}

	@Test
	public void tstore() throws Exception {
		IapPlugin.nextPaid = true;
		Activity screen = payScreen("gems.99");
		currency(screen, "KRW");
		pick(screen, "tstore");
		// An unpaid tstore purchase leaves an empty transid, so waiting for a non-empty one shows
		// the payment went through.
		MainLooper.idleUntil(() -> screen.isFinishing() && orders("tstore").size() == 1
				&& !orders("tstore").get(0).getString("transid").isEmpty());
		// The price "1" in KRW is expected as gross 1100.
		assertEquals("1100", orders("tstore").get(0).getString("gross"));
		assertTrue(events.toString(), events.contains("finish tstore 1100 KRW"));
	}

	@Test
	public void ktOrdersWithTheCurrencyPickedOnThePayScreen() throws Exception {
		KTInAppActivity.nextPaid = true;
		Activity screen = payScreen("gems.99");
		currency(screen, "KRW");
		pick(screen, "kt");
		// The kt channel closes the pay screen at once and starts KTActivity, which next builds.
		assertTrue(screen.isFinishing());
		Activity kt = next(KTActivity.class);
		MainLooper.idleUntil(() -> kt.isFinishing() && orders("kt").size() == 1);
		assertTrue(events.toString(), events.contains("finish kt 1100 KRW"));
		JSONObject o = orders("kt").get(0);
		assertEquals("1100 KRW", o.getString("gross") + " " + o.getString("currency"));
		// The kt pending entry clears only after the callback completes, which can be after the
		// finish event.
		MainLooper.idleUntil(() -> pending("kt") == 0);
	}

	@Test
	public void naver() throws Exception {
		NIAPActivity.nextPaid = true;
		Activity screen = payScreen("gems.99");
		currency(screen, "KRW");
		pick(screen, "naver");
		MainLooper.idleUntil(() -> screen.isFinishing());
		Activity nv = next(NaverActivity.class);
		MainLooper.idleUntil(() -> nv.isFinishing() && pending("naver") == 0);
		assertTrue(events.toString(), events.contains("finish naver 1100 KRW"));
		JSONObject o = orders("naver").get(0);
		assertEquals("1100", o.getString("gross"));
		assertFalse(o.getString("transid").isEmpty());
	}

	@Test
	public void fortumoFromThePackageScreen() throws Exception {
		PaymentActivity.nextPaid = true;
		// show opens the package screen directly; no pay request message is needed.
		PayCore.show();
		Activity shop = next(PayShowPackagesActivity.class);
		pick(shop, "fortumo");
		// The shop screen starts the channel activity for result; building it from r.intent lets
		// the test return that result later.
		ShadowActivity.IntentForResult r = shadowOf(shop).getNextStartedActivityForResult();
		Activity f = Robolectric.buildActivity(FortumoActivity.class, r.intent).setup().get();
		MainLooper.idleUntil(() -> f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		// Fortumo's server tells the backend the order is paid; the game hears of it on return
		String id = orders("fortumo").get(0).getString("orderid");
		Backend.payLatest(uid);
		// The OK result on return makes the game check the order and fire onComplete with its
		// order id.
		shadowOf(shop).receiveResult(r.intent, Activity.RESULT_OK, null);
		MainLooper.idleUntil(() -> events.contains("complete " + id));
		assertTrue(shop.isFinishing());
	}

	@Test
	public void pcCodeShowsTheUidAndLinksToThePcPayPage() {
		Activity screen = payScreen("gems.99");
		pick(screen, "pc_channel");
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		TextView notice = (TextView) popup.getContentView().findViewById(ResourceUtil.getId(screen, "mobilev2_337_pay_from_pc_id_notice"));
		// The notice text is the pay_from_pc_id string formatted with this uid.
		assertEquals(screen.getString(ResourceUtil.getIdentifier(screen, "string", "pay_from_pc_id"), uid), notice.getText().toString());
		popup.getContentView().findViewById(ResourceUtil.getId(screen, "mobilev2_337_paybypc")).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith("http://web.paysdk.example/pay/mobile_game?source=" + app.getPackageName()));
		// Opening the web page also dismisses the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void unpaidStoreAnswersReachTheGameAndLeaveNoPaidOrder() throws Exception {
		// No hook is set in this test, so every store answers unpaid.
		Activity screen = payScreen("gems.99");
		currency(screen, "KRW");
		pick(screen, "kt");
		Activity kt = next(KTActivity.class);
		MainLooper.idleUntil(() -> kt.isFinishing());
		// An unpaid kt answer fails with 103500 and creates no backend order.
		assertTrue(events.contains("failed 103500"));
		Activity nvScreen = payScreen("gems.99");
		currency(nvScreen, "KRW");
		pick(nvScreen, "naver");
		MainLooper.idleUntil(() -> nvScreen.isFinishing());
		Activity nv = next(NaverActivity.class);
		MainLooper.idleUntil(() -> nv.isFinishing());
		// An unpaid naver answer reaches the game as a cancel, yet the backend keeps an order with
		// an empty transid.
		assertTrue(events.contains("cancel"));
		Activity ts = payScreen("gems.99");
		currency(ts, "KRW");
		pick(ts, "tstore");
		MainLooper.idleUntil(() -> ts.isFinishing());
		// An unpaid tstore answer fails with 103955 and leaves an order with an empty transid.
		assertTrue(events.contains("failed 103955"));
		// TWM shows the store's answer; the game hears nothing
		Activity tw = payScreen("gems.99");
		currency(tw, "TWD");
		pick(tw, "twm");
		MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Payment cancelled by the user", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Four events: "init 0" plus the kt, naver and tstore outcomes, and nothing from twm.
		assertEquals(4, events.size());
		assertTrue(orders("kt").isEmpty());
		assertEquals("", orders("naver").get(0).getString("transid"));
		assertEquals("", orders("tstore").get(0).getString("transid"));
	}
}
