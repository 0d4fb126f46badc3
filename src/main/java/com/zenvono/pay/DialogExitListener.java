/*
 * Click handler for a notice's OK button that behaves like the close icon: it cancels the dialog,
 * then kills the current process if closeApp is 1.
 */
package com.zenvono.pay;

import android.app.AlertDialog;
import android.os.Process;
import android.view.View;

import com.zenvono.pay.entity.Announcement;

final class DialogExitListener implements View.OnClickListener {

	final         NoticeManager outer;
	private final AlertDialog   dialog;
	private final Announcement  notice;

	DialogExitListener(NoticeManager outer, AlertDialog dialog, Announcement notice) {
		this.outer = outer;
		this.dialog = dialog;
		this.notice = notice;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.cancel();
		if (this.notice.closeApp == 1) {
			Process.killProcess(Process.myPid());
		}

	}

}
