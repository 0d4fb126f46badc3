/*
 * Stand-in for the Play Store billing service (not the real SDK): an in-process, in-memory store.
 * A test registers an instance for the action com.android.vending.billing.InAppBillingService.BIND
 * (a ResolveInfo for queryIntentServices, and this binder for bindService).
 * The store's catalogue is the "googleplay" products in stubs/backend/data.json "iaps", the iapcode
 * being the SKU: getSkuDetails answers each SKU of it that is asked for, with its own price ("$0.99");
 * a SKU that is not in it is not on sale: left out of the details, its buy answers 4 (item unavailable).
 * A buy is cancelled unless a test set nextBuyPaid first; a paid buy makes the SKU owned (getPurchases)
 * until consumePurchase. BUY_INTENT opens BuyActivity, which returns the outcome the store put in its
 * extras; under Robolectric a test takes that intent from the IntentSender request and hands the result
 * to the activity's onActivityResult.
 * The signature is Base64(SHA-256(purchase data)), not a Play signature.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppBillingStore extends IInAppBillingService.Stub {

	/** Test hook: the next buy is paid. It goes back to false once a buy used it. */
	public static boolean nextBuyPaid = false;

	private final Context context;

	/** purchase token -> {sku, purchase data, signature} */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public InAppBillingStore(Context context) {
		this.context = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Always 0 (OK) for any API version and type, where Play can answer other codes for ones
		// it does not support.
		return 0;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus != null) {
			for (String sku : skus) {
				JSONObject product = catalogue(sku);
				if (product == null) {
					continue;
				}
				NumberFormat price = NumberFormat.getCurrencyInstance(Locale.US);
				price.setCurrency(Currency.getInstance(product.optString("currency")));
				Map<String, Object> d = new LinkedHashMap<String, Object>();
				d.put("productId", sku);
				d.put("type", type);
				d.put("price", price.format(Double.parseDouble(product.optString("gross"))));
				d.put("title", sku);
				d.put("description", sku);
				details.add(new JSONObject(d).toString());
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (catalogue(sku) == null) {
			result.putInt("RESPONSE_CODE", 4); // item unavailable
			return result;
		}
		for (String[] item : owned.values()) {
			if (item[0].equals(sku)) {
				result.putInt("RESPONSE_CODE", 7); // already owned
				return result;
			}
		}
		Intent buy = new Intent(context, BuyActivity.class);
		if (nextBuyPaid) {
			nextBuyPaid = false;
			String token = UUID.randomUUID().toString();
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("orderId", "GPA." + UUID.randomUUID().toString());
			p.put("packageName", packageName);
			p.put("productId", sku);
			p.put("purchaseTime", System.currentTimeMillis());
			p.put("purchaseState", 0);
			p.put("developerPayload", developerPayload);
			p.put("purchaseToken", token);
			String data = new JSONObject(p).toString();
			String signature = sign(data);
			// The SKU is owned as soon as the intent is made, even if BuyActivity never runs; Play
			// owns it only after payment.
			owned.put(token, new String[] { sku, data, signature });
			buy.putExtra("RESPONSE_CODE", 0);
			buy.putExtra("INAPP_PURCHASE_DATA", data);
			buy.putExtra("INAPP_DATA_SIGNATURE", signature);
		} else {
			buy.putExtra("RESPONSE_CODE", 1); // user cancelled
		}
		result.putInt("RESPONSE_CODE", 0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT));
		return result;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		// The type and continuation token are ignored: every owned item comes in one page, with no
		// INAPP_CONTINUATION_TOKEN.
		for (String[] item : owned.values()) {
			skus.add(item[0]);
			data.add(item[1]);
			signatures.add(item[2]);
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}

	/** The product with this SKU among the store's products in stubs/backend/data.json, or null. */
	private static JSONObject catalogue(String sku) {
		try {
			String data = new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8");
			JSONArray products = new JSONObject(data).getJSONObject("iaps").getJSONArray("googleplay");
			for (int i = 0; i < products.length(); i++) {
				if (products.getJSONObject(i).getString("iapcode").equals(sku)) {
					return products.getJSONObject(i);
				}
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String sign(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
