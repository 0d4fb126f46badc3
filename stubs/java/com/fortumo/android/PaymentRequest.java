/* Stand-in for the Fortumo SDK PaymentRequest (not the real SDK): what PaymentRequestBuilder collected. */
package com.fortumo.android;

public class PaymentRequest {
	final String serviceId;
	final String inAppSecret;
	final String displayString;
	final String productName;
	final boolean consumable;

	PaymentRequest(String serviceId, String inAppSecret, String displayString, String productName, boolean consumable) {
		this.serviceId = serviceId;
		this.inAppSecret = inAppSecret;
		this.displayString = displayString;
		this.productName = productName;
		this.consumable = consumable;
	}

	@Override
	public String toString() {
		return "PaymentRequest(service " + serviceId + ", product " + productName + ", " + displayString
				+ (consumable ? ", consumable)" : ")");
	}
}
