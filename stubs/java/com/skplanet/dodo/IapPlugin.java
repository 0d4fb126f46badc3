/*
 * Stand-in for the SK planet T store IAP plugin (not the real SDK). Each request gets a "req.id"
 * and is answered on the main looper:
 * - command {"method":"auth_item","param":{"appid":..,"product_id":[..]}} gives
 *   {"identifier":<req.id>,"method":"auth_item","result":{"code":"0000","message":..,
 *   "product":[{"id":..,"price":..}..]}}, each product's own price (KRW); any other command gets onError;
 * - payment "appid=..&product_id=..&product_name=..&tid=..&bpinfo=.." gives
 *   {"identifier":<req.id>,"result":{"code":..,"message":..}}: code CANCELED (unpaid) unless a test
 *   set nextPaid, then "0000" with "txid" and "receipt" (Base64 of the payment JSON).
 * The store's catalogue is the "tstore" products in stubs/backend/data.json "iaps" (by iapcode);
 * a product that is not in it is not on sale: both requests answer code NOT_ON_SALE.
 * After exit() no request is sent (null Bundle).
 */
package com.skplanet.dodo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqId, String errCode, String errMsg);
	}

	/** Test hook: the next payment is paid. It goes back to false once a payment used it. */
	public static boolean nextPaid = false;

	public static final String CANCELED = "9100";

	public static final String NOT_ON_SALE = "9200";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String mode;
	private boolean exited = false;

	private IapPlugin(String mode) {
		this.mode = mode;
	}

	/** mode is "release" or "development"; it goes into the receipt. */
	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin(mode);
	}

	public Bundle sendCommandRequest(String command, final RequestCallback callback) {
		if (exited) {
			return null;
		}
		final String reqId = UUID.randomUUID().toString();
		String answer = null;
		try {
			JSONObject request = new JSONObject(command);
			if ("auth_item".equals(request.optString("method"))) {
				JSONArray ids = request.getJSONObject("param").getJSONArray("product_id");
				JSONArray products = new JSONArray();
				JSONObject result = new JSONObject().put("code", "0000").put("message", "success");
				for (int i = 0; i < ids.length(); i++) {
					JSONObject product = catalogue(ids.getString(i));
					if (product == null) {
						result = new JSONObject().put("code", NOT_ON_SALE).put("message", "Product not on sale: " + ids.getString(i));
						break;
					}
					products.put(new JSONObject().put("id", ids.get(i)).put("price", product.getInt("gross")));
				}
				result.put("product", products);
				answer = new JSONObject().put("identifier", reqId).put("method", "auth_item").put("result", result).toString();
			}
		} catch (JSONException e) {
			answer = null;
		}
		answer(reqId, answer, "unknown command", callback);
		return requestBundle(reqId);
	}

	public Bundle sendPaymentRequest(String params, final RequestCallback callback) {
		if (exited) {
			return null;
		}
		final String reqId = UUID.randomUUID().toString();
		boolean paid = nextPaid;
		nextPaid = false;
		Uri query = Uri.parse("?" + params);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		if (catalogue(query.getQueryParameter("product_id")) == null) {
			result.put("code", NOT_ON_SALE);
			result.put("message", "Product not on sale");
		} else if (paid) {
			String txid = UUID.randomUUID().toString();
			Map<String, Object> payment = new LinkedHashMap<String, Object>();
			payment.put("txid", txid);
			payment.put("appid", query.getQueryParameter("appid"));
			payment.put("product_id", query.getQueryParameter("product_id"));
			payment.put("tid", query.getQueryParameter("tid"));
			payment.put("bpinfo", query.getQueryParameter("bpinfo"));
			payment.put("mode", mode);
			String receipt = Base64.encodeToString(new JSONObject(payment).toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
			result.put("code", "0000");
			result.put("message", "success");
			result.put("txid", txid);
			result.put("receipt", receipt);
		} else {
			result.put("code", CANCELED);
			result.put("message", "Payment cancelled by the user");
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("identifier", reqId);
		answer.put("result", new JSONObject(result));
		answer(reqId, new JSONObject(answer).toString(), null, callback);
		return requestBundle(reqId);
	}

	public void exit() {
		exited = true;
	}

	/** The product with this iapcode among the store's products in stubs/backend/data.json, or null. */
	private static JSONObject catalogue(String iapcode) {
		try {
			String data = new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), Charset.forName("UTF-8"));
			JSONArray products = new JSONObject(data).getJSONObject("iaps").getJSONArray("tstore");
			for (int i = 0; i < products.length(); i++) {
				if (products.getJSONObject(i).getString("iapcode").equals(iapcode)) {
					return products.getJSONObject(i);
				}
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void answer(final String reqId, final String content, final String error, final RequestCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				if (content != null) {
					callback.onResponse(new IapResponse(content));
				} else {
					callback.onError(reqId, "9999", error);
				}
			}
		});
	}

	private static Bundle requestBundle(String reqId) {
		Bundle bundle = new Bundle();
		bundle.putString("req.id", reqId);
		return bundle;
	}
}
