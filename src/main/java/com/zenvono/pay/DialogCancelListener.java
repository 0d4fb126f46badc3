/*
 * Click handler that cancels its dialog, which also runs whatever cancel listener that dialog has
 * set.
 */
package com.zenvono.pay;

import android.app.AlertDialog;
import android.view.View;

final class DialogCancelListener implements View.OnClickListener {

	final         NoticeManager outer;
	private final AlertDialog   dialog;

	DialogCancelListener(NoticeManager outer, AlertDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.cancel();
	}

}
