package com.calrolin.android.model;

import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.utils.Cutil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One payment order. Built by the game (amount, gross, currency, product, custom data) or read
 * back from the server's check_order answer, whose "val" must hold every annotated key.
 */
public class Order extends Model implements Serializable {

	/**
	 * Keep this value fixed while stored orders must still deserialize. Change it when the fields
	 * change in an incompatible way.
	 */
	private static final long serialVersionUID = 1L;

	@ModelMeta("orderid")
	private String orderid = null;

	@ModelMeta("transid")
	private String transid = null;

	@ModelMeta("appid")
	private String appid = null;

	@ModelMeta("channel")
	private String channel = null;

	@ModelMeta("payment_method")
	private String paymentMethod = null;

	@ModelMeta("amount")
	private String amount = null;

	@ModelMeta("gross")
	private String gross = null;

	@ModelMeta("currency")
	private String currency = null;

	@ModelMeta("description")
	private String description = null;

	@ModelMeta("product_id")
	private String productId = null;

	@ModelMeta("custom_data")
	private String customData = null;

	public Order() {
	}

	public Order(String amount, String gross, String currency,
			String productId, String description, String cpOrderID) {
		this.amount = amount;
		this.gross = gross;
		this.currency = currency;
		this.productId = productId;
		this.description = description;
		// The game's own order id travels as custom_data.
		this.customData = cpOrderID;
	}

	/**
	 * The order of a check_order answer; null when its status is not "ok" or it does not parse.
	 */
	public static Order getByJsonStr(String jsonStr) {
		try {
			JSONObject j = new JSONObject(jsonStr);
			// A missing status is treated like any status other than "ok" (case ignored). Both
			// give null, the same as text that does not parse.
			if (!j.has("status") || !j.getString("status").equalsIgnoreCase("ok")) {
				return null;
			}
			// A missing or non-object "val" throws JSONException, so it also ends in null.
			return (Order) ModelFactory.createByJson(j.getJSONObject("val"), Order.class);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * True when amount, gross or currency is missing or gross is not a positive number.
	 */
	public boolean forbidPay() {
		// An empty string counts as missing, the same as null.
		if (Cutil.checkNull(amount, gross, currency)) {
			return true;
		}
		try {
			// The comparison is negated so that "NaN" also forbids: it parses, but it is not
			// greater than 0. "0" and "-1" forbid, "0.01" allows.
			return !(Float.parseFloat(gross) > 0);
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getTransid() {
		return transid;
	}

	public void setTransid(String transid) {
		this.transid = transid;
	}

	/**
	 * The app key of the pay init when the order names no app.
	 */
	public String getAppid() {
		// Only null falls back. An empty appid is returned as it is.
		return appid == null ? PayCenter.getAppKey() : appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getGross() {
		return gross;
	}

	public void setGross(String gross) {
		this.gross = gross;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getCustomData() {
		return customData;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}
}
