/*
 * Stand-in for the Fortumo SDK PaymentActivity (not the real SDK). It shows nothing: makePayment
 * (callable from any thread) answers on the main looper by setting the result, RESULT_CANCELED
 * unless a test set nextPaid (then RESULT_OK), and finishing. The app learns the outcome from its
 * own server.
 */
package com.fortumo.android;

import android.app.Activity;
import android.util.Log;

public class PaymentActivity extends Activity {

	/** Test hook: the next payment is paid. It goes back to false once a payment used it. */
	public static boolean nextPaid = false;

	protected void makePayment(PaymentRequest request) {
		final boolean paid;
		synchronized (PaymentActivity.class) {
			paid = nextPaid;
			nextPaid = false;
		}
		if (Fortumo.loggingEnabled) {
			Log.d("Fortumo", request + (paid ? " paid" : " not paid"));
		}
		// Answers without any payment screen, unlike the SDK.
		runOnUiThread(new Runnable() {
			public void run() {
				setResult(paid ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		});
	}
}
