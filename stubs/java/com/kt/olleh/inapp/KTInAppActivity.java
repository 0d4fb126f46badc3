/*
 * Stand-in for the KT olleh in-app purchase activity (not the real SDK). It shows nothing: purchase
 * answers the listener given to init on the main looper, by default with OnError(CANCELED, ..);
 * when a test set nextPaid, with OnResultPurchase and a new transaction id.
 */
package com.kt.olleh.inapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class KTInAppActivity extends Activity {

	/** Test hook: the next purchase is paid. It goes back to false once a purchase used it. */
	public static boolean nextPaid = false;

	public static final String CANCELED = "-1";

	private OnInAppListener listener;

	public void init(OnInAppListener listener) {
		this.listener = listener;
	}

	public void purchase(String appId, final String itemCode) {
		final boolean paid = nextPaid;
		nextPaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paid) {
					listener.OnResultPurchase(UUID.randomUUID().toString(), itemCode, UUID.randomUUID().toString());
				} else {
					listener.OnError(CANCELED, "Purchase cancelled by the user");
				}
			}
		});
	}
}
