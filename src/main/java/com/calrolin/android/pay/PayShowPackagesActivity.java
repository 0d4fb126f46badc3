/*
 * Shows the payment screen: a currency picker and a grid of payment channels. It leads the user
 * from a channel to a package or in-app item, builds an Order, and hands it to a channel object or
 * posts it to a web page. init picks the starting currency and shows the full grid, or goes
 * straight to the item popup when there is a config, it does not ask to show all, and exactly one
 * channel is available. currencyCode is shared state: the picker changes it, and refreshChannels
 * and getAvailableChannels filter by it. cancelable decides whether leaving reports a cancel.
 */
package com.calrolin.android.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrolin.android.BaseActivity;
import com.calrolin.android.Settings;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Iaps;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Packages;
import com.calrolin.android.model.PackagesData;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.PaymentMethod;
import com.calrolin.android.pay.sub.BaseChannel;
import com.calrolin.android.pay.view.ChannelListAdapter;
import com.calrolin.android.utils.ActivityChecker;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.ResourceUtil;
import com.calrolin.android.utils.ViewUtil;
import com.calrolin.android.widget.PopuView;
import com.calrolin.android.widget.Pulldown;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayShowPackagesActivity extends BaseActivity {

	/**
	 * Stays true until the payment web page reaches a status page. While it is true, the back
	 * button reports a cancel to PayCenter before closing.
	 */
	boolean cancelable = true;
	/**
	 * Set in init and replaced whenever the user picks a currency. It decides which channels show
	 * and which package list a channel without its own currency uses.
	 */
	private String currencyCode = null;
	/**
	 * Must equal the manifest configChanges value exactly; activityInfoChecker compares against it
	 * with ==.
	 */
	@SuppressLint("InlinedApi")
	private static int configChangesFlags = ActivityInfo.CONFIG_ORIENTATION
			| ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_SCREEN_SIZE;
	private LinearLayout packageLayout;
	/**
	 * Assigned only when a payment page is loaded, so destory checks it for null before tearing
	 * down.
	 */
	WebView webView;
	LinearLayout webContainer = null;
	/**
	 * Read from the launch data key flag. A value of 2 keeps only mobile channels, and any other
	 * value keeps all of them.
	 */
	int channelFilter = 1;

	@Override
	protected void init() {
		packageLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				ResourceUtil.getLayoutId(this, "mobilev2_337_pay_listchannels_packages"), null);
		// The origin package's currency is the fallback, or USD when that is null. The device
		// locale's currency replaces it if it is one of the five codes listed below, so a
		// Brazilian locale with origin USD ends on BRL.
		String origin = PayCenter.getPackage("origin").getCurrency();
		currencyCode = origin == null ? "USD" : origin;
		String[] supportCurrency = new String[] { "CNY", "TWD", "USD", "BRL", "TRY" };
		// Currency.getInstance throws IllegalArgumentException when the default locale has no
		// supported country.
		Currency defaultCurrency = Currency.getInstance(java.util.Locale.getDefault());
		if (java.util.Arrays.asList(supportCurrency).contains(defaultCurrency.getCurrencyCode()))
			currencyCode = defaultCurrency.getCurrencyCode();

		channelFilter = (Integer) getData("flag", 1);
		AnalyticsUtil.sendScreen("托管支付页面");
		// getAvailableChannels filters by currencyCode, so this check must come after the currency
		// has been chosen above.
		if (PayCenter.getConfig() == null || PayCenter.getConfig().isShowAll() || getAvailableChannels().size() != 1) {
			setContentView(packageLayout);
			bindViews();
		} else {
			setContentView(ViewUtil.createLoadingView(this));
			final Channels channel = getAvailableChannels().get(0);
			// Only the googleplay channel gets the automatic popup. Any other single channel
			// leaves the loading view on screen.
			if (channel.getChannel().equals("googleplay")) {
				// The popup is posted 50 ms after the loading view is set. Closing it finishes the
				// activity because there is no grid behind it.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						PackagePopup.showIaps(me, PayCenter.getIaps(channel.getChannel()), new PackagePopup.IapSelectListener() {

							@Override
							public void onIapSelected(Iaps iap, Channels payChannel) {

								startIapOrder(iap, payChannel);
							}

							@Override
							public void onClose() {

								finish();
							}
						}, channel);
					}
				}, 50);
			}
		}
	}

	/**
	 * Wires the back button and the currency pulldown, then fills the grid once. It must run after
	 * packageLayout is the content view, since the views are looked up in the current content.
	 */
	private void bindViews() {
		((ImageButton) findViewById("mobilev2_337_back_package")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsUtil.sendEscrowPayClick("关闭页面");
				// Leaving through this button always reports a cancel, whereas onBackPressed first
				// checks cancelable.
				PayCenter.notifyCancel();
				finish();
			}
		});

		final Pulldown curPulldown = (Pulldown) findViewById("mobilev2_337_currency_select_package");
		curPulldown.setMainView(CurrencyPicker.createCurrencyView(this, new CurrencyPicker.OnCurrencySelectedListener() {

			@Override
			public void onCurrencySelected(com.calrolin.android.model.Currency currency) {
				curPulldown.close();
				// The model currency's name becomes the new code, and the grid is rebuilt so
				// channels tied to another currency drop out.
				currencyCode = currency.getName();
				refreshChannels();
			}
		}));
		refreshChannels();
	}

	/**
	 * Rebuilds the grid adapter from the current currency code and channel filter and updates the
	 * currency label. It runs once from bindViews and again after each currency pick.
	 */
	private void refreshChannels() {
		TextView curText = (TextView) findViewById("mobilev2_337_currency_select_text_package");
		if (curText != null) {
			curText.setText(com.calrolin.android.model.Currency.getByCode(currencyCode).getSymbol());
		}

		GridView gridView = (GridView) findViewById("mobilev2_337_pay_channels_id");
		gridView.setAdapter(new ChannelListAdapter(this, filterChannels(channelFilter)));
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap first clicks the cell's pay view, then picks a flow. Self-pay proxy
				// channels order directly, other self-pay channels show an in-app item popup, and
				// all the rest show packages.
				TextView invisButton = (TextView) view.findViewById(ResourceUtil.getId(me,
						"mobilev2_337_pay_channels_item_pay"));
				invisButton.performClick();
				final Channels channel = (Channels) parent.getItemAtPosition(position);
				AnalyticsUtil.sendEscrowPayClick("渠道:" + channel.getChannel());
				if (channel.isSelfPay()) {

					if (channel.isProxy()) {
						PayCenter.getPayChannels().get(channel.getChannel()).order(me);
					} else {
						PackagePopup.showIaps(me, PayCenter.getIaps(channel.getChannel()), new PackagePopup.IapSelectListener() {

							@Override
							public void onIapSelected(Iaps iap, Channels payChannel) {

								startIapOrder(iap, payChannel);
							}

							@Override
							public void onClose() {
							}
						}, channel);
					}
				} else {
					if (channel.getCurrency() != null) {
						// A channel tied to a currency gets that currency's package list merged
						// with its own data. Otherwise the list for the currently picked currency
						// is used.
						PackagePopup.showPackages(me, Packages.mergeData(PayCenter.getPackage(channel.getCurrency()), channel),
								new PackagePopup.PackageSelectListener() {

									@Override
									public void onPackageSelected(PackagesData data, Channels payChannel) {
										startPackageOrder(data, payChannel);
									}
								}, channel);
					} else {
						PackagePopup.showPackages(me, PayCenter.getPackage(currencyCode),
								new PackagePopup.PackageSelectListener() {

									@Override
									public void onPackageSelected(PackagesData data, Channels payChannel) {
										startPackageOrder(data, payChannel);
									}
								}, channel);
					}
				}
			}
		});
	}

	/**
	 * Turns a chosen in-app item into an Order. Only for self-pay channels is the order attached
	 * to the channel object and placed; for other channels it is built but not sent.
	 */
	private void startIapOrder(Iaps iap, Channels channel) {
		AnalyticsUtil.sendEscrowPayClick("商品:" + iap.getProductid() + "(" + channel.getChannel() + ")");
		Order order = new Order();
		order.setAmount(iap.getAmount());
		order.setDescription(iap.getAmount() + " " + iap.getItem());
		order.setGross(iap.getGross());
		order.setCurrency(iap.getCurrency());
		// A custom extra from PayCenter becomes the order's custom data when checkNull rejects it.
		// Otherwise a fixed marker text is stored.
		String extra = PayCenter.popExtra("custom");
		if (Cutil.checkNull(extra)) {
			order.setCustomData("by show iap");
		} else {
			order.setCustomData(extra);
		}

		order.setProductId(iap.getProductid());
		order.setChannel(channel.getChannel());
		if (channel.isSelfPay()) {
			final BaseChannel bc = PayCenter.getPayChannels().get(channel.getChannel());
			bc.setOrder(order);
			bc.order(this);
		}
	}

	/**
	 * Turns a chosen package into an Order and routes it. Self-pay channels order through their
	 * channel object, and all others go to the web payment page, with an input popup first when
	 * the user must choose or fill in a method.
	 */
	private void startPackageOrder(PackagesData data, Channels channel) {

		AnalyticsUtil.sendEscrowPayClick("商品:" + data.getGross() + data.getCurrency() + "(" + channel.getChannel() + ")");
		final Order order = new Order();
		order.setAmount(data.getAmount());
		order.setDescription(data.getAmount() + " " + data.getDes());
		order.setGross(data.getGross());
		order.setCurrency(data.getCurrency());
		String extra = PayCenter.popExtra("custom");
		if (Cutil.checkNull(extra)) {
			order.setCustomData("by show package");
		} else {
			order.setCustomData(extra);
		}

		order.setProductId(data.getToken());
		order.setChannel(channel.getChannel());
		// Self channels use their channel name as the payment method, so no method choice is
		// needed later.
		if (channel.isSelf()) {
			order.setPaymentMethod(channel.getChannel());
		}
		if (channel.isSelfPay()) {
			PayCenter.getPayChannels().get(channel.getChannel()).order(this);
		} else {
			final List<PaymentMethod> ms = channel.getMethods();
			boolean useInput = false;
			{
				List<PaymentMethod> sms = new ArrayList<PaymentMethod>();
				for (PaymentMethod method : ms) {
					if (method.needShow(order))
						sms.add(method);
				}
				if (channel.isSelf()) {
					useInput = false;
				} else if (sms.size() > 1) {
					useInput = true;
				} else if (sms.size() == 1) {
					PaymentMethod m = sms.get(0);
					if (m.getInputs().size() > 0) {
						useInput = true;
					} else {
						order.setPaymentMethod(sms.get(0).getMethod());
					}
				}
			}
			// The popup is skipped for self channels, for channels with no methods at all, and
			// whenever useInput is false.
			if (channel.isSelf() || ms.size() <= 0 || !useInput) {
				loadPaymentPage("https://pay.vendor.example/payment/mobiledo", PayCenter.buildParams(order));
			} else {
				final PopuView.Builder builder = new PopuView.Builder(me);
				builder.setTriangleColor(Color.rgb(240, 240, 240));
				builder.create(new PopuView.OnInitFinishListener() {

					@Override
					public void finish(Context context) {
						builder.show(getViewInContainer(PaymentView.createScrollView(((Activity) context), channel,
								ms.get(0), order)), 100);
					}
				});
				// On submit the popup is dismissed, and the order takes the channel and method
				// chosen in the popup. The params filled from it are then posted to the same
				// payment page.
				PaymentView.setCallback(new PaymentView.PaymentCallback() {

					@Override
					public void submit(String channelId, String method, Params params) {
						PopuView.dismiss(0);
						order.setChannel(channelId);
						order.setPaymentMethod(method);
						params = PayCenter.fillParams(order, params);
						loadPaymentPage("https://pay.vendor.example/payment/mobiledo", params);
					}
				});
			}
		}
	}

	/**
	 * Replaces the content with a full-size web view that POSTs the params to the page. The view
	 * is built on the application context and kept in webView so destory can release it.
	 */
	private void loadPaymentPage(String pageUrl, Params params) {

		webView = new WebView(getApplicationContext());
		LinearLayout.LayoutParams webParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(webParam);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.setVerticalScrollBarEnabled(false);
		WebViewClient wv = new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				showProgress();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				hideProgress();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				hideProgress();
				// Once a loaded http or https page on the payment host has status in its URL,
				// cancelable turns false, and from then on back no longer reports a cancel.
				if (url.startsWith("https://") || url.startsWith("http://")) {
					if (url.contains("pay.vendor.example") && url.contains("status")) {
						cancelable = false;
					}
				}
				super.onPageFinished(view, url);
			}
		};
		webView.setWebViewClient(wv);
		webView.postUrl(pageUrl, params.getPostData());
		// Two bridge objects are exposed to page scripts. Neither class declares any members.
		webView.addJavascriptInterface(new AndroidBridge(), "android");
		webView.addJavascriptInterface(new MokreditBridge(), "mokredit");
		webView.requestFocus();
		webContainer = new LinearLayout(this);
		webContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		webContainer.addView(webView);
		setContentView(webContainer);
	}

	/**
	 * Merges two sources. Configured channels are kept only when a config exists with show-all
	 * set; registered pay-channel objects are kept when initialised and not one of three excluded
	 * names. Both passes drop hidden channels and channels tied to a currency other than
	 * currencyCode, and the result is sorted by ascending priority.
	 */
	private List<Channels> getAvailableChannels() {
		List<Channels> allChannels = PayCenter.getChannels();
		List<Channels> availableChannels = new ArrayList<Channels>();
		for (Channels channel : allChannels) {
			if (PayCenter.getConfig() == null || !PayCenter.getConfig().isShowAll() || channel == null) {
				continue;
			}
			if (PayCenter.getConfig().isChannelHidden(channel.getChannel())) {
				LogUtil.verbose("channel hidden:" + channel.getChannel());
				continue;
			}
			if (channel.getCurrency() != null && !channel.getCurrency().equals(currencyCode)) {
				continue;
			}
			availableChannels.add(channel);
		}
		final Map<String, BaseChannel> payChannels = PayCenter.getPayChannels();
		Set<String> names = payChannels.keySet();
		for (String name : names) {
			if (name.equals("tstore") || name.equals("kt") || name.equals("naver")) {
				continue;
			}
			// Without show-all in the config, only googleplay passes this check. With no config at
			// all, every name that is not excluded passes.
			if (PayCenter.getConfig() != null && !PayCenter.getConfig().isShowAll() && !name.equals("googleplay")) {
				continue;
			}

			if (PayCenter.getConfig() != null && PayCenter.getConfig().isChannelHidden(name)) {
				LogUtil.verbose("channel hidden:" + name);
				continue;
			}
			if (payChannels.get(name).getChannels().getCurrency() != null
					&& !payChannels.get(name).getChannels().getCurrency().equals(currencyCode)) {
				continue;
			}
			if (payChannels.get(name).isInit())
				availableChannels.add(payChannels.get(name).getChannels());
		}
		Collections.sort(availableChannels, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {

				Channels c1 = (Channels) o1;
				Channels c2 = (Channels) o2;
				return compareChannels(c1, c2);
			}

			public int compareChannels(Channels c1, Channels c2) {

				// Ascending order: priorities 3 and 1 give 2, so the channel with priority 1 sorts
				// first.
				return c1.getPriority() - c2.getPriority();
			}
		});
		return availableChannels;
	}

	/**
	 * Flag 2 keeps only channels reporting isMobile, in sorted order. Every other flag returns the
	 * full available list.
	 */
	private List<Channels> filterChannels(int flag) {
		List<Channels> filtered = null;
		switch (flag) {
			case 2:
				filtered = getAvailableChannels();
				List<Channels> temp = filtered;
				filtered = new ArrayList<Channels>();
				for (Channels channel : temp) {
					if (channel.isMobile()) {
						filtered.add(channel);
					}
				}
				break;
			default:
				filtered = getAvailableChannels();
				break;
		}
		return filtered;
	}

	/**
	 * When the googleplay channel is registered it sees the result first, and if it handles it the
	 * activity closes at once. Otherwise request code 880529 runs an order check and closes, and
	 * any other code leaves the screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (PayCenter.getPayChannels().values().contains(PayCore.googleplay)) {
			if (PayCore.googleplay.handleResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
				finish();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 880529) {
			PayCenter.checkOrder();
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		if (cancelable) {
			LogUtil.verbose("Order cancel");
			PayCenter.notifyCancel();
		}
		finish();
	}

	/**
	 * webContainer is assigned in the same method as webView, so it is non-null here. The web view
	 * is detached from it before being destroyed.
	 */
	@Override
	protected void destory() {
		if (webView != null) {
			webContainer.removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
	}

	private class AndroidBridge {
	}

	private class MokreditBridge {
	}

	/**
	 * Returns a check that this activity's manifest entry has the expected setup. It requires the
	 * config changes, the transparent theme when a context is known, hardware acceleration only on
	 * API 13 and up, unspecified soft input state and standard launch mode. flags must match
	 * exactly, so any extra manifest flag fails the check.
	 */
	public static ActivityChecker.ActivityCheck activityInfoChecker() {
		return new ActivityChecker.ActivityCheck(PayShowPackagesActivity.class.getName()) {
			@Override
			public boolean check(ActivityInfo info) {
				boolean matched = true;
				matched = matched && info.configChanges == configChangesFlags
						&& (Settings.getContext() == null || info.theme == ResourceUtil.getStyleId(
								Settings.getContext(), "mobile337transparent"))
						&& info.flags == (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2 ? ActivityInfo.FLAG_HARDWARE_ACCELERATED
								: 0) && info.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED && info.launchMode == ActivityInfo.LAUNCH_MULTIPLE;
				return matched;
			}
		};
	}
}
