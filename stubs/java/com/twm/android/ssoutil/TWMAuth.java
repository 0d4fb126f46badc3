/*
 * Stand-in for the Taiwan Mobile SSO client (not the real SDK). The sign-in always goes through:
 * getLoginData answers onComplete on the main looper with return code "0" and this client's user id.
 */
package com.twm.android.ssoutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TWMAuth {
	private final String uid = UUID.randomUUID().toString();

	/** The stand-in keeps no sign-in between clients, so the timeout is not used. */
	public TWMAuth(int timeout) {
	}

	public void getLoginData(Activity activity, final TWMAuthListener listener, String operatorFlag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(new LoginData("0", uid));
			}
		});
	}
}
