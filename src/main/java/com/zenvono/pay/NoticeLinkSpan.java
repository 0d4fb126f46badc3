/*
 * Clickable span that replaces a link in a notice's text: tapping it opens the in-app web page at
 * the link's URL with a fixed title, instead of the link's default action.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.zenvono.pay.activity.WebActivity;

final class NoticeLinkSpan extends ClickableSpan {

	final         NoticeManager outer;
	private final Activity      activity;
	private final URLSpan       span;

	NoticeLinkSpan(NoticeManager outer, Activity activity, URLSpan span) {
		this.outer = outer;
		this.activity = activity;
		this.span = span;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(this.activity, WebActivity.class);
		intent.putExtra("url", this.span.getURL());
		intent.putExtra("title", "公告详情");
		this.activity.startActivity(intent);
	}

}
