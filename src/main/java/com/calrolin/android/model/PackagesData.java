/*
 * Holds one purchasable amount of a package, parsed from a JSON entry; its setters are protected
 * so Packages can also build entries directly.
 */
package com.calrolin.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PackagesData {
	
	private String gross = null;
	private String amount = null;
	private String token = null;
	
	private String currency = null;
	private String des = null;
	private String discount = null;
	private String free = null;
	private String listprice = null;
	
	public String getGross() {
		return gross;
	}
	protected void setGross(String gross) {
		this.gross = gross;
	}
	public String getAmount() {
		return amount;
	}
	protected void setAmount(String amount) {
		this.amount = amount;
	}
	public String getToken() {
		return token;
	}
	protected void setToken(String token) {
		this.token = token;
	}
	public String getCurrency() {
		return currency;
	}
	protected void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getDes() {
		return des;
	}
	protected void setDes(String des) {
		this.des = des;
	}
	public String getDiscount() {
		return discount;
	}
	public String getFree() {
		return free;
	}
	protected void setDiscount(String discount) {
		this.discount = discount;
	}
	protected void setFree(String free) {
		this.free = free;
	}
	
	protected void setListprice(String listprice) {
		this.listprice = listprice;
	}
	public String getListprice(){
		return listprice;
		
	}
	
	
	/**
	 * gross, amount and token are required and read as strings; discount, free and listprice are
	 * optional and stay null when absent. Currency and description come from the enclosing
	 * package, not from the entry. If a required key is missing, the error is printed and null is
	 * returned, which Packages treats as an entry to skip.
	 */
	public static PackagesData getByJson(JSONObject j,String currency,String des){
		PackagesData pd = null;
		try {
			pd = new PackagesData();
			pd.setGross(j.getString("gross"));
			pd.setAmount(j.getString("amount"));
			pd.setToken(j.getString("token"));
			
			pd.setCurrency(currency);
			pd.setDes(des);
			
			if(j.has("discount")){
				pd.setDiscount(j.getString("discount"));
			}
			
			if(j.has("free")){
				pd.setFree(j.getString("free"));
			}

			if(j.has("listprice")) {
				pd.setListprice(j.getString("listprice"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			pd = null;
		}
		return pd;
	}

}
