/*
 * Cancel listener on each notice dialog that advances NoticeManager's shared iterator, so notices
 * appear one at a time in server order until the iterator runs out.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenvono.pay.entity.Announcement;

final class NoticeCancelListener implements DialogInterface.OnCancelListener {

	final         NoticeManager outer;
	private final Activity activity;

	NoticeCancelListener(NoticeManager outer, Activity activity) {
		this.outer = outer;
		this.activity = activity;
	}

	// Shows the next queued notice when the current one is closed
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Relies on NoticeCallback having set the iterator before the first notice dialog was
		// shown.
		if (this.outer.noticeIterator.hasNext()) {
			this.outer.showNotice((Announcement) this.outer.noticeIterator.next(), this.activity);
		}

	}

}
