/*
 * Runs one Fortumo mobile payment. onCreate reads the service id, key and item label from the
 * intent, shows a progress dialog and posts a fixed order to the payment server. A reply with
 * status OK supplies an order id, which payWithOrder passes to Fortumo as the product name of a
 * consumable purchase. A failed request, an unparsable reply or any result sent to
 * onActivityResult ends the activity.
 */
package com.calrolin.android.pay.fortumo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Params;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FortumoActivity extends PaymentActivity {

	@SuppressLint("InlinedApi")
	private static int density = 160;
	private String fortumoId = null;
	private String fortumoKey = null;
	private String item = null;
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fortumo.setLoggingEnabled(true);
		//设置无标题和全屏
		progress = new ProgressDialog(this);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage("Loading...");
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// All three extras come from the launching intent, so the launcher has to attach a bundle;
		// if getExtras() returns null, these calls throw.
		fortumoId = getIntent().getExtras().getString("fortumoid");
		fortumoKey = getIntent().getExtras().getString("fortumokey");
		item = getIntent().getExtras().getString("item");
		progress.show();
		requestOrder();
	}
	
	private void requestOrder(){
		//准备参数
		Order order = buildOrder();
		Params params = new Params();
		params.addParameter("app_key", PayCenter.getAppKey());
		params.addParameter("uid", PayCenter.getUid());
		params.addParameter("channel", order.getChannel());
		params.addParameter("payment_method", order.getPaymentMethod());

		params.addParameter("elex_mobile", "true");
		params.addParameter("vamount", order.getAmount());
		params.addParameter("description", order.getDescription());
		params.addParameter("amount", order.getGross());
		params.addParameter("currency", order.getCurrency());
		params.addParameter("phone", PayCore.phone);
		params.addParameter("country", PayCore.getCountry());
		params.addParameter("custom_data", order.getCustomData());
		params.addParameter("role", PayCenter.getRoleId());
		params.addParameter("product_id", order.getProductId());
		//进行网络请求
		HttpUtil.post("http://pay.payments.example/payment/mobiledo", params, new HttpUtil.StringCallback() {
					
			public void onSuccess(String content) {
				// The dialog shown in onCreate covers the network round trip and is hidden as soon
				// as any reply arrives.
				progress.hide();
				try {
					JSONObject jresult = new JSONObject(content);
					// Only a reply whose status field equals the string OK moves on to payment;
					// for example, {"status":"OK","order":"123"} passes "123" to payWithOrder.
					if (jresult.has("status") && jresult.get("status").equals("OK")) {
						final String orderId = jresult.getString("order");
						new Thread(){
							public void run() {
								payWithOrder(orderId);
							}
							
						}.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The activity closes on a reply that is not valid JSON, or that says OK but
					// has no order field.
					finish();
				}
			}

			public void onFailure(Throwable error, String content) {
				finish();
			}
		});
	}
	
	/**
	 * Builds a consumable Fortumo request from the intent's service id and key, shows the item
	 * label and uses the server order id as the product name.
	 */
	private void payWithOrder(String orderId) {
		PaymentRequestBuilder builder = new PaymentRequestBuilder();
		builder.setService(fortumoId, fortumoKey);
		builder.setDisplayString(item);
		builder.setProductName(orderId);
		builder.setConsumable(true);
		makePayment(builder.build());
	}
	
	/**
	 * Every Fortumo order carries the same values: virtual amount "1", gross 0.01 USD and a
	 * placeholder product id; only the custom data changes.
	 */
	private Order buildOrder() {
		Order order = new Order();
		order.setAmount("1");
		order.setDescription(item);
		order.setGross("0.01");
		order.setCurrency("USD");
		// The custom data comes from PayCenter under the key "custom"; when Cutil.checkNull
		// reports it empty, the fixed text below is sent in its place.
		String customData = PayCenter.popExtra("custom");
		if (Cutil.checkNull(customData)) {
			customData = "by show package";
		}
		order.setCustomData(customData);
		order.setProductId("No productid");
		order.setChannel("fortumo");
		order.setPaymentMethod("fortumo");
		return order;
	}
	
	@Override
	protected void onStop(){
		if(progress!=null){
			progress.dismiss();
		}
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debug("request:"+requestCode+" "+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
