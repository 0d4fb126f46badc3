/*
 * Stand-in for the Naver app store IAP activity (not the real SDK). It shows nothing:
 * requestPayment answers on the main looper with onPaymentCanceled, or, when a test set nextPaid,
 * with onPaymentCompleted. A completed result holds the payment JSON (paymentSeq, productCode,
 * paymentPrice, extra, paymentTime) and an extra value JSON {"signature": Base64(SHA-256(key +
 * result))}, key being the one given to initialize; it is not a Naver signature.
 */
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.nhn.android.appstore.iap.result.NIAPResult;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public abstract class NIAPActivity extends Activity {

	/** Test hook: the next payment is paid. It goes back to false once a payment used it. */
	public static boolean nextPaid = false;

	private String appCode;
	private String key;

	public void initialize(String appCode, String key) {
		this.appCode = appCode;
		this.key = key;
	}

	public void requestPayment(String productCode, int price, String extra) {
		final boolean paid = nextPaid;
		nextPaid = false;
		final NIAPResult result;
		if (paid) {
			Map<String, Object> payment = new LinkedHashMap<String, Object>();
			payment.put("paymentSeq", UUID.randomUUID().toString());
			payment.put("appCode", appCode);
			payment.put("productCode", productCode);
			payment.put("paymentPrice", price);
			payment.put("extra", extra);
			payment.put("paymentTime", System.currentTimeMillis());
			String json = new JSONObject(payment).toString();
			Map<String, Object> extraValue = new LinkedHashMap<String, Object>();
			extraValue.put("signature", sign(key + json));
			result = new NIAPResult(NIAPResult.RequestType.PAYMENT, json, new JSONObject(extraValue).toString());
		} else {
			Map<String, Object> cancel = new LinkedHashMap<String, Object>();
			cancel.put("code", "USER_CANCELED");
			cancel.put("message", "Payment cancelled by the user");
			result = new NIAPResult(NIAPResult.RequestType.PAYMENT, new JSONObject(cancel).toString(), null);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid) {
					onPaymentCompleted(result);
				} else {
					onPaymentCanceled(result);
				}
			}
		});
	}

	private static String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public abstract void onError(NIAPResult result);

	public abstract void onPaymentCanceled(NIAPResult result);

	public abstract void onPaymentCompleted(NIAPResult result);

	public abstract void onReceivedPaymentSeq(NIAPResult result);

	public abstract void onReceivedProductInfos(NIAPResult result);

	public abstract void onReceivedReceipt(NIAPResult result);
}
