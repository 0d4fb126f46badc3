/*
 * Holds one in-app purchase product parsed from JSON; its setters are private, so getByJson is the
 * only way to build a filled instance.
 */
package com.calrolin.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP 产品
 *
 */
public class Iaps {

	private String channelname = null;
	private String iapcode = null;
	private String productid = null;
	private String gross = null;
	private String currency = null;
	private String amount = null;
	private String item = null;
	
	
	public String getChannelname() {
		return channelname;
	}
	public String getIapcode() {
		return iapcode;
	}
	public String getProductid() {
		return productid;
	}
	public String getGross() {
		return gross;
	}
	public String getCurrency() {
		return currency;
	}
	public String getAmount() {
		return amount;
	}
	public String getItem() {
		return item;
	}
	
	private void setChannelname(String channelname) {
		this.channelname = channelname;
	}
	private void setIapcode(String iapcode) {
		this.iapcode = iapcode;
	}
	private void setProductid(String productid) {
		this.productid = productid;
	}
	private void setGross(String gross) {
		this.gross = gross;
	}
	private void setCurrency(String currency) {
		this.currency = currency;
	}
	private void setAmount(String amount) {
		this.amount = amount;
	}
	private void setItem(String item) {
		this.item = item;
	}
	/**
	 * All six keys iapcode, productid, gross, currency, amount and item are required and read as
	 * strings. If any is missing, the error is printed and null is returned. The channel name
	 * comes from the caller, not from the JSON.
	 */
	public static Iaps getByJson(String channel,JSONObject j){
		Iaps iaps = null;
		
		try {
			iaps = new Iaps();
			iaps.setChannelname(channel);
			iaps.setIapcode(j.getString("iapcode"));
			iaps.setProductid(j.getString("productid"));
			iaps.setGross(j.getString("gross"));
			iaps.setCurrency(j.getString("currency"));
			iaps.setAmount(j.getString("amount"));
	        iaps.setItem(j.getString("item"));
	        
		} catch (JSONException e) {
			e.printStackTrace();
			iaps = null;
		}
		
		return iaps;
	}

		
}
