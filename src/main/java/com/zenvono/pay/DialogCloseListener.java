/*
 * Click handler for a notice's close icon: it cancels the dialog, and when the notice's closeApp
 * flag equals 1 it then kills the app's own process.
 */
package com.zenvono.pay;

import android.app.AlertDialog;
import android.os.Process;
import android.view.View;

import com.zenvono.pay.entity.Announcement;

final class DialogCloseListener implements View.OnClickListener {

	final         NoticeManager outer;
	private final AlertDialog   dialog;
	private final Announcement  notice;

	DialogCloseListener(NoticeManager outer, AlertDialog dialog, Announcement notice) {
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
