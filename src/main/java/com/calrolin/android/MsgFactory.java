/*
 * Builds Msg results for SDK errors. Most factories add a fixed offset to the caller's pay code
 * and put the method name into the text, so one kind of failure gets a distinct code for each
 * caller.
 */
package com.calrolin.android;

import com.calrolin.android.model.Msg;

public class MsgFactory {
	public static Msg defaultMsg(){
		return new Msg();
	}

	public static Msg paramsNullMsg(int paycode, String method){
		// Example: paycode 1000 with method "init" gives code 1500 and the text "init params is
		// null".
		return new Msg(paycode + 500, String.format("%s params is null", method));
	}

	public static Msg paramsErrorMsg(int paycode, String method){
		return new Msg(paycode + 500, String.format("%s params is error", method));
	}

	public static Msg netUnavailableMsg(int paycode, String method){
		return new Msg(paycode + 400, String.format("%s net unavailable", method));
	}

	public static Msg configErrorMsg(int paycode, String method){
		return new Msg(paycode + 500, String.format("%s congfig is null or error", method));
	}

	/**
	 * args fill the two %s placeholders in order, the method name and then the server response;
	 * passing fewer than two args makes String.format throw MissingFormatArgumentException.
	 */
	public static Msg apiErrorMsg(int paycode, Object... args){
		return new Msg(paycode + Msg.STATUS_API_ERROR, String.format(" %s api error server response : %s", args));
	}

	public static Msg initNotCompleteMsg(int paycode, String method){
		return new Msg(paycode + 500, String.format(" %s init not complete", method));
	}

	public static Msg productIdUnboundMsg(int paycode, String method){
		return new Msg(paycode + 500, String.format(" %s produce id not bind", method));
	}

	public static Msg signatureFailedMsg(){
		return new Msg(103300, "Signature verification failed for sku");
	}

	public static Msg jsonResolveErrorMsg(int paycode, String method){
		return new Msg(paycode + Msg.STATUS_JSON_ERROR, String.format(" %s json resovle error", method));
	}

	public static Msg orderNotPurchasableMsg(){
		return new Msg(101500, "This Order Can not be purchase");
	}
}
