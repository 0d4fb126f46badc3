/*
 * Wraps a currency code, with lookup by code and a display string built from the platform's
 * currency data.
 */
package com.calrolin.android.model;

public class Currency {
	
	public static final String USD = "USD";
	public static final String CNY = "CNY";
	public static final String TWD = "TWD";
	public static final String BRL = "BRL";
	public static final String TRY = "TRY";
	public static final String KRW = "KRW";
	public static final String EUR = "EUR";
	public static final String HKD = "HKD";
	
	private String name = null;
	
	/**
	 * The img argument is accepted but not stored.
	 */
	public Currency(String name, String img) {
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public String getSymbol() {
		// Uses java.util.Currency's symbol for the default locale, e.g. "USD - $" in a US locale;
		// a code that is not ISO 4217 throws IllegalArgumentException.
		return getName()+" - "+java.util.Currency.getInstance(getName()).getSymbol();
	}
	
	public static Currency getByCode(String currency){
		if (CNY.equals(currency)) {
			return new Currency(CNY, "mobilev2_337_currency_cny");
		} else if (USD.equals(currency)) {
			return new Currency(USD, "mobilev2_337_currency_usd");
		} else if (TWD.equals(currency)) {
			return new Currency(TWD, "mobilev2_337_currency_twd");
		} else if (BRL.equals(currency)) {
			return new Currency(BRL, "mobilev2_337_currency_brl");
		} else if (TRY.equals(currency)) {
			return new Currency(TRY, "mobilev2_337_currency_try");
		}else if (KRW.equals(currency)) {
			return new Currency(KRW, "mobilev2_337_currency_krw");
		} else if (EUR.equals(currency)) {
			return new Currency(EUR, null);
		} 
		// Any other code, including HKD and null, yields null.
		return null;
		
	}
}
