/*
 * Click handler that cancels its dialog despite its name, so the dialog's cancel listener still
 * runs.
 */
package com.zenvono.pay;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {

	final         NoticeManager outer;
	private final AlertDialog   dialog;

	DialogDismissListener(NoticeManager outer, AlertDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.cancel();
	}

}
