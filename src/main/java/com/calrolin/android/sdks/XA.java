/*
 * Posts the install referrer to the install endpoint at most once per install. The send time is
 * stored in preferences only on success, so a call with no referrer yet, or a failed post, leaves
 * the flag at 0 and a later call tries again.
 */
package com.calrolin.android.sdks;

import android.content.Context;

import com.calrolin.android.ReferrerReceiver;
import com.calrolin.android.model.Params;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.PrefsUtil;

/**
 * The install report: posts the stored install referrer once, with the package and the logged
 * in uid.
 */
public class XA {
	private static final String URL = "http://api.sdkhost.example/install";
	private static final String PREFS = "com.calrolin.android.sdks";
	private static final String SENT = "xa_sent";

	public static void send(final Context context) {
		// Any nonzero stored time means an earlier post succeeded.
		if (PrefsUtil.getLong(PREFS, context, SENT, 0L) != 0L) {
			return;
		}
		String referrer = ReferrerReceiver.getReferrer(context);
		if (Cutil.checkNull(referrer)) {
			LogUtil.verbose("XA no referrer yet");
			return;
		}
		Params params = new Params();
		params.addParameter("referrer", referrer);
		params.addParameter("source", context.getPackageName());
		// The uid is added only when someone is logged in, so a report sent before login carries
		// no uid.
		if (UserCore.isLogin()) {
			params.addParameter("uid", UserCore.getLoginUser().getUid());
		}
		HttpUtil.post(URL, params, new HttpUtil.StringCallback() {
			@Override
			public void onSuccess(String result) {
				// The value is the success time; its only use here is being nonzero.
				PrefsUtil.putLong(PREFS, context, SENT, System.currentTimeMillis());
				LogUtil.info("XA install report sent");
			}

			@Override
			public void onFailure(Throwable e, String errResponse) {
				LogUtil.warn("XA install report failed");
			}
		});
	}
}
