/*
 * Click handler for the binding dialog's confirm button: it cancels the dialog, then opens the
 * phone-binding activity from the activity that showed the dialog.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.zenvono.pay.activity.AFBoundPhone;

final class BindPhoneListener implements View.OnClickListener {

	final         NoticeManager outer;
	private final AlertDialog   dialog;
	private final Activity      activity;

	BindPhoneListener(NoticeManager outer, AlertDialog dialog, Activity activity) {
		this.outer = outer;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Cancelling instead of dismissing also fires the dialog's cancel listener, so notices are
		// still fetched on this path.
		this.dialog.cancel();
		Intent intent = new Intent(this.activity, AFBoundPhone.class);
		this.activity.startActivity(intent);
	}

}
