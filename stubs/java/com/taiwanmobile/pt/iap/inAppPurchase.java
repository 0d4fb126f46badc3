/*
 * Stand-in for the Taiwan Mobile in-app purchase client (not the real SDK). Each get*Info call
 * sets the result fields and calls onReturnResult on the main looper:
 * - getIAPInfo ("aa"): rCode "0" and a new transaction id when the login data is signed in, else "-1";
 * - getBillingInfo ("billing", the user's pay step): rCode "-1" (cancelled) unless a test set
 *   nextPaid, then "0" and the transaction is paid;
 * - getCheckInfo ("check"): rCode "0", status "2" for a paid transaction, else "0".
 */
package com.taiwanmobile.pt.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twm.android.ssoutil.LoginData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class inAppPurchase {

	/** Test hook: the next billing step is paid. It goes back to false once a billing step used it. */
	public static boolean nextPaid = false;

	private static final Set<String> paidTransIds = new HashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String iapType;
	private String rCode;
	private String rDesc;
	private String transId;
	private String status;

	public abstract void onReturnResult();

	public String getIAPType() {
		return iapType;
	}

	public String getRCode() {
		return rCode;
	}

	public String getRDesc() {
		return rDesc;
	}

	public String getTransId() {
		return transId;
	}

	public String getStatus() {
		return status;
	}

	public void getIAPInfo(Activity activity, LoginData loginData, String token, String option, String extra) {
		if (loginData != null && "0".equals(loginData.getRetCode())) {
			answer("aa", "0", "OK", UUID.randomUUID().toString(), "0");
		} else {
			answer("aa", "-1", "Not signed in", null, "0");
		}
	}

	public void getBillingInfo(Activity activity, LoginData loginData, String transId) {
		boolean paid = nextPaid;
		nextPaid = false;
		if (paid) {
			synchronized (paidTransIds) {
				paidTransIds.add(transId);
			}
			answer("billing", "0", "OK", transId, "2");
		} else {
			answer("billing", "-1", "Payment cancelled by the user", transId, "0");
		}
	}

	public void getCheckInfo(Activity activity, String transId) {
		boolean paid;
		synchronized (paidTransIds) {
			paid = paidTransIds.contains(transId);
		}
		answer("check", "0", "OK", transId, paid ? "2" : "0");
	}

	private void answer(final String type, final String code, final String desc, final String id, final String state) {
		handler.post(new Runnable() {
			public void run() {
				iapType = type;
				rCode = code;
				rDesc = desc;
				transId = id;
				status = state;
				onReturnResult();
			}
		});
	}
}
