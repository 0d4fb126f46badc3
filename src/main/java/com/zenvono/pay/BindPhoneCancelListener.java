/*
 * Cancel listener for the phone-binding dialog: however that dialog gets cancelled, it asks
 * NoticeManager to fetch notices for the same activity.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.content.DialogInterface;

final class BindPhoneCancelListener implements DialogInterface.OnCancelListener {

	final         NoticeManager outer;
	private final Activity      activity;

	BindPhoneCancelListener(NoticeManager outer, Activity activity) {
		this.outer = outer;
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.outer.fetchNotices(this.activity);
	}

}
