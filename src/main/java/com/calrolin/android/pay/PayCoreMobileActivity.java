/*
 * Pay screen for a single Order. When only one channel fits, it can hand the order straight to
 * that channel. Otherwise it shows a channel grid with a currency picker filled from a server
 * conversion. Tapping a self-pay channel lets that channel place the order. Other channels either
 * open a payment-method popup or post the order's parameters to a web pay page. payPending and
 * cancelable track pay-page progress, so leaving the screen rechecks orders and back presses stop
 * reporting a cancel. activityInfoChecker tests the manifest entry of this activity.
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
import android.os.Build;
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
import com.calrolin.android.MsgFactory;
import com.calrolin.android.Settings;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Currency;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.PaymentMethod;
import com.calrolin.android.pay.sub.BaseChannel;
import com.calrolin.android.pay.view.ChannelListAdapter;
import com.calrolin.android.utils.ActivityChecker;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.ResourceUtil;
import com.calrolin.android.widget.PopuView;
import com.calrolin.android.widget.Pulldown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCoreMobileActivity extends BaseActivity {
	/**
	 * Created only when a pay page is loaded; destory relies on it being null otherwise.
	 */
	WebView webView ;
	private LinearLayout channelListLayout;
	private Order order;
	/**
	 * Set by a grid tap and read later by the popup, which builds its payment view from it.
	 */
	private Channels selectedChannel;
	/**
	 * This must equal the configChanges declared for this activity, because activityInfoChecker
	 * compares the two with ==.
	 */
	@SuppressLint("InlinedApi")
	private static int expectedConfigChanges = ActivityInfo.CONFIG_ORIENTATION
			| ActivityInfo.CONFIG_KEYBOARD_HIDDEN
			| ActivityInfo.CONFIG_SCREEN_SIZE;
	/**
	 * Cleared once the web pay page reaches a status page; after that, back closes the screen
	 * without notifying a cancel.
	 */
	boolean cancelable = true;
	String selectedChannelName = null;
	String selectedMethod = null;
	private boolean payPending;
	@Override
	protected void init() {
		// The order comes from the launch data. A forbidden order is reported as a failure and the
		// screen closes before any UI is set.
		order = (Order) getData("order");
		if (order.forbidPay()) {
			PayCenter.notifyFailed(MsgFactory.orderNotPurchasableMsg());
			finish();
			return;
		}
		AnalyticsUtil.sendScreen("代理支付页面");
		// Without showAll and with exactly one channel, only a self-pay channel is handed the
		// order here, and no grid is shown.
		if(PayCenter.getConfig()!=null
		&&!PayCenter.getConfig().isShowAll()
		&&PayCenter.getChannelsFor(order).size() == 1){
			Channels selected = PayCenter.getChannelsFor(order).get(0);
			if(selected.isSelfPay()){
				PayCenter.getPayChannels().get(
						selected.getChannel()
						).order(me);
			}
		} else if(PayCenter.getChannelsFor(order).size() == 1 && 
				PayCenter.getChannelsFor(order).get(0).getChannel().equals("tstore")){
			PayCenter.getPayChannels().get("tstore").order(me);
		} else if(PayCenter.getChannelsFor(order).size() == 1 && 
				PayCenter.getChannelsFor(order).get(0).getChannel().equals("kt")){
			PayCenter.getPayChannels().get("kt").order(me);
		} else if(PayCenter.getChannelsFor(order).size() == 1 && 
				PayCenter.getChannelsFor(order).get(0).getChannel().equals("naver")){
			PayCenter.getPayChannels().get("naver").order(me);
		} else {
			channelListLayout = (LinearLayout) LayoutInflater
					.from(this)
					.inflate(ResourceUtil
							.getLayoutId(this, "mobilev2_337_pay_listchannels"), null);
			setContentView(channelListLayout);
			initViews();
		}

	}

	/**
	 * Wires the back button and currency picker, then asks the server for the order's gross in
	 * other currencies.
	 */
	private void initViews(){
		ImageButton back=(ImageButton)findViewById("mobilev2_337_back");

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsUtil.sendProxyPayClick("关闭页面");
				PayCenter.notifyCancel();
				finish();
			}
		});

		final Pulldown pulldown = (Pulldown) findViewById("mobilev2_337_currency_select");
		// The picker stays disabled until a conversion succeeds; on failure it stays disabled.
		pulldown.setClickable(false);
		View currencyView = CurrencyPicker.createCurrencyView(
				this,
				new CurrencyPicker.OnCurrencySelectedListener() {

					@Override
					public void onCurrencySelected(Currency c) {
						pulldown.close();
						String sc = c.getName();
						// A currency is applied only if the server returned a gross for it. For
						// example, an entry {currency "USD", gross "0.99"} sets the order to USD
						// 0.99, and the changed order is pushed to every registered channel.
						if(currencyGrosses.containsKey(sc)){
							order.setCurrency(sc);
							order.setGross(currencyGrosses.get(sc));
							for (BaseChannel bc : PayCenter.getPayChannels().values()) bc.setOrder(order);
							updateView();
						}

					}

				});

		pulldown.setMainView(currencyView);

		PayCenter.changeCurrency(order.getGross(), order.getCurrency(), 
				new HttpUtil.StringCallback(){

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Expects status "ok" and val.currency as an array of {currency,
							// gross} entries; a malformed reply is only logged.
							if(json.getString("status").equals("ok")){
								JSONObject val = json.getJSONObject("val");
								JSONArray cs = val.getJSONArray("currency");
								for(int i=0;i<cs.length();i++){
									JSONObject current = cs.getJSONObject(i);
									currencyGrosses.put(current.getString(
											"currency"), current.getString(
											"gross"));
								}
								pulldown.setClickable(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						
					}

				});
		// Fills the screen at once with the original price; the conversion reply arrives later.
		updateView();
	}
	/**
	 * Currency code mapped to the gross text for that currency, filled only from the conversion
	 * reply.
	 */
	private HashMap<String, String> currencyGrosses = new HashMap<String,String>();
	@Override
	public void onBackPressed() {
		if (cancelable) {
			PayCenter.notifyCancel();
		}
		finish();
	}
	/**
	 * Refills price, currency symbol, description and the channel grid from the current order; it
	 * runs again after each currency change.
	 */
	private void updateView(){
		TextView price = (TextView) findViewById("mobilev2_337_pay_mount");
		if (price != null) {
			price.setText(order.getGross());
		}
		TextView currency = (TextView) findViewById("mobilev2_337_currency_select_text");
		if (currency != null) {
			currency.setText(Currency.getByCode(order.getCurrency()).getSymbol());
		}

		TextView goodsname = (TextView) findViewById("mobilev2_337_des");
		if (goodsname != null) {
			goodsname.setText(order.getDescription());
		}
		
		GridView gv_content = (GridView) findViewById("mobilev2_337_pay_channels_id");
		final List<Channels> channels = PayCenter.getChannelsFor(order);
		if(channels.size() != 0){
			// A sole self-pay channel is ordered at once when the list is first filled in behind
			// it; later updates (a currency change) only refill the list.
			if(channels.size() == 1 
					&& channels.get(0).isSelfPay()
					&& gv_content.getAdapter() == null){
				Channels selected = channels.get(0);
				PayCenter.getPayChannels().get(
						selected.getChannel()
						).order(me);
			}
			// A new adapter replaces the old one on every update, which also marks the grid as
			// filled for the self-pay check above.
			gv_content.setAdapter(new ChannelListAdapter(this, channels));

			gv_content.setSelector(new ColorDrawable(Color.TRANSPARENT));

			gv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					selectedChannel = (Channels) parent
							.getItemAtPosition(position);
					selectedChannelName = selectedChannel.getChannel();
					AnalyticsUtil.sendProxyPayClick("渠道"+selectedChannelName);
					// Self channels use their own channel name as the payment method.
					if (selectedChannel.isSelf()){
						selectedMethod = selectedChannelName;
					}
					if (selectedChannel.isSelfPay()) {
						// A self-pay channel handles payment itself, so it does not need the order
						// check that onStop would trigger.
						payPending = false;
						PayCenter.getPayChannels().get(
								selectedChannel.getChannel()
								).order(me);
					} else {
						final List<PaymentMethod> methods = 
								selectedChannel.getMethods();
						List<PaymentMethod> shows = 
								new ArrayList<PaymentMethod>();
						for (PaymentMethod m :methods){
							if (m.needShow(order))
								shows.add(m);
						}
						// A popup is needed when more than one method applies to the order, or
						// when the sole one needs input. A sole method without input is used
						// directly. Example: one visible method with no inputs sets selectedMethod
						// to it and loads the page.
						boolean needShowView = true;
						if (selectedChannel.isSelf()) {
							needShowView = false;
						} else if (shows.size() > 1) {
							needShowView = true;
						} else if (shows.get(0).getInputs().size() > 0) {
							needShowView = true;
						} else {
							needShowView = false;
							selectedMethod = shows.get(0).getMethod();
						}
						// The popup also needs the channel to list some methods; its view is built
						// from the first method of the full list, not of the filtered one.
						if(!selectedChannel.isSelf()
								&& methods.size() > 0 
								&& needShowView){
							final PopuView.Builder b = new PopuView.Builder(me);
							b.setTriangleColor(Color.rgb(240, 240, 240));
							b.create(new PopuView.OnInitFinishListener() {
								
								@Override
								public void finish(Context context) {
									b.show(getViewInContainer(PaymentView.createScrollView((Activity)context, 
											selectedChannel, methods.get(0), order)));
								}
							});
							// Submitting the popup closes it, records channel and method on the
							// order, and posts the filled parameters.
							PaymentView.setCallback(new PaymentView.PaymentCallback() {
								@Override
								public void submit(String channel,String method,Params params){
									PopuView.dismiss();
									order.setChannel(channel);
									order.setPaymentMethod(method);
									loadPayPage("https://pay.gameportal.example/payment/mobiledo", PayCenter.fillParams(order,params));
								}
							});
						} else {
							// No popup, so the parameters are filled with no extra user input.
							order.setChannel(selectedChannelName);
							order.setPaymentMethod(selectedMethod);
							loadPayPage("https://pay.gameportal.example/payment/mobiledo", PayCenter.fillParams(order,null));
						}
					}
				}
			});
		}
	}
	/**
	 * Builds a WebView with JavaScript on, posts the parameters to the URL and replaces the whole
	 * content view with it.
	 */
	private void loadPayPage(String url,Params  params){
		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress();
				// Each pay page load sets payPending, so onStop rechecks orders once a pay page
				// has been opened; picking a self-pay channel clears it.
				payPending = true;
				super.onPageStarted(view, url, favicon);
			}


			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hideProgress();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
				// A finished http(s) page on the portal host whose URL contains "status" means
				// payment has reached a result, so cancel is no longer reported.
				if ((url.startsWith("https://") || url.startsWith("http://"))
						&& url.contains("gameportal.example")
						&& url.contains("status")) {
					cancelable = false;
				}
				super.onPageFinished(view, url);
			}

		});
		webView.postUrl(url,
				params.getPostData());
		webView.addJavascriptInterface(new AndroidBridge(), "android");
		webView.addJavascriptInterface(new MokreditBridge(), "mokredit");
		webView.requestFocus();
		webContainer = new LinearLayout(this);
		webContainer.setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT
						)
				);
		
		webContainer.addView(webView);
		setContentView(webContainer);
	}
	LinearLayout webContainer = null;
	private class AndroidBridge {

	}

	private class MokreditBridge {

	}

	@Override
	protected void onStop() {
		// Leaving after a pay page was opened schedules an order check three seconds later.
		if(payPending){
			PayCore.check(3000);
		}
		super.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If registered GooglePlay handles the result, the screen closes after passing it on.
		// Otherwise the result is only passed on.
		if (!PayCenter.getPayChannels().values().contains(PayCore.googleplay) || 
				!PayCore.googleplay.handleResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			finish();
		}
	}
	@Override
	protected void destory() {
		if(webView!=null){
			webContainer.removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
	}
	/**
	 * Passes only on an exact match: configChanges must equal expectedConfigChanges; the theme
	 * must be the transparent style whenever a context is known; flags must be exactly
	 * hardware-accelerated on API 13+ and 0 below; the soft input mode must be unspecified; and
	 * the launch mode standard. Any extra flag fails.
	 */
	public static ActivityChecker.ActivityCheck activityInfoChecker() {
		return new ActivityChecker.ActivityCheck(PayCoreMobileActivity.class.getName()) {
			@Override
			public boolean check(ActivityInfo info) {
				return 
						info.configChanges == expectedConfigChanges && 
						(Settings.getContext() == null || 
						info.theme == ResourceUtil.getStyleId(Settings.getContext(), "mobile337transparent")) &&
						info.flags == (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ?
		                		ActivityInfo.FLAG_HARDWARE_ACCELERATED : 0) &&
		                info.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED && info.launchMode == ActivityInfo.LAUNCH_MULTIPLE;
			}
		};
	}

}
