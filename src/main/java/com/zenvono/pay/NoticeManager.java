/*
 * Shared notice controller. fetchNotices posts the user id to the announcement endpoint,
 * NoticeCallback fills notices and noticeIterator from the reply, and showNotice shows one notice
 * in a custom dialog whose cancel listener shows the next. After the phone-binding prompt from
 * showBindPhoneDialog is cancelled by any route, the notice fetch starts. notices and
 * noticeIterator are package-visible state shared with the callback and listeners, and each
 * successful non-empty fetch replaces them.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.pay.entity.Announcement;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiUrl;
import com.zenvono.pay.net.HttpRequest;
import com.zenvono.pay.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class NoticeManager {

	/**
	 * Created eagerly when the class loads; the field is public, so callers can reach it without
	 * getInstance.
	 */
	public static NoticeManager instance = new NoticeManager();
	Iterator         noticeIterator;
	ArrayList        notices;

	private NoticeManager() {
	}

	public static NoticeManager getInstance() {
		return instance;
	}

	public final void fetchNotices(Activity activity) {
		HttpRequest httpRequest = new HttpRequest();
		String url = ApiUrl.build("uc/announcement");
		NoticeCallback noticeCallback = new NoticeCallback(this, activity);
		UserInfo userInfo = ZenvoNoPaySDK.getUserInfo();
		HashMap map = new HashMap();
		// The uid is read from the logged-in user, so a user must be logged in before this call.
		map.put("uid", userInfo.getUid());
		httpRequest.send(activity, url, noticeCallback, map);
	}

	public final void showNotice(Announcement notice, Activity activity) {
		// For a null or finishing activity the notice is dropped silently, and with no dialog
		// there is no cancel, so the notices still queued are not shown either.
		if (activity != null && !activity.isFinishing()) {
			View  view    = activity.getLayoutInflater()
									.inflate(ResourceUtil.getLayoutId(activity, "anfan_notice"), null);
			TextView   content = (TextView) view.findViewById(ResourceUtil.getViewId(activity, "tv_content"));
			Button  button  = (Button) view.findViewById(ResourceUtil.getViewId(activity, "btn_ok"));
			ImageView imageView   = (ImageView) view.findViewById(ResourceUtil.getViewId(activity, "iv_close"));
			Spanned spanned =
					Html.fromHtml(notice.content);
			int length                                  = spanned.length();
			// The cast relies on the Spanned that Html.fromHtml returns also being Spannable.
			Spannable                                         spannable = (Spannable) spanned;
			URLSpan[]                                         spans     =
					spannable.getSpans(0, length, URLSpan.class);
			SpannableStringBuilder spannableStringBuilder =
					new SpannableStringBuilder(spanned);
			// The original URLSpans are removed and re-added below as NoticeLinkSpans, so links
			// open WebActivity rather than an external browser.
			int       spanCount = spans.length;

			// Links in the notice open in the in-app web page
			for (int index = 0; index < spanCount; ++index) {
				URLSpan span = spans[index];
				// The builder is a copy of the parsed text with the same offsets, so positions
				// read from the original apply to it.
				spannableStringBuilder.removeSpan(span);
				spannableStringBuilder.setSpan(new NoticeLinkSpan(this, activity, span), spannable
																 .getSpanStart(span),
											   spannable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			content.setText(spannableStringBuilder);
			content.setMovementMethod(LinkMovementMethod.getInstance());
			AlertDialog alertDialog = (new AlertDialog.Builder(activity)).create();
			alertDialog.setCanceledOnTouchOutside(false);
			// For closeApp 1 the back key cannot cancel either, so the dialog closes only through
			// its button or close icon, and each of those then kills the process.
			if (notice.closeApp == 1) {
				alertDialog.setCancelable(false);
			}

			button.setOnClickListener(new DialogExitListener(this, alertDialog, notice));
			imageView.setOnClickListener(new DialogCloseListener(this, alertDialog, notice));
			alertDialog.setOnCancelListener(new NoticeCancelListener(this, activity));
			alertDialog.show();
			// The custom view is set after show(), where it replaces the dialog's own content in
			// the window that now exists.
			alertDialog.getWindow().setContentView(view);
		}

	}

	/**
	 * All three controls and the back key cancel this dialog, so BindPhoneCancelListener fetches
	 * notices afterwards, also after the confirm button opens the binding page.
	 */
	public final void showBindPhoneDialog(Activity activity) {
		View  view  = activity.getLayoutInflater()
							  .inflate(ResourceUtil.getLayoutId(activity, "anfan_dialog_bindphone"), null);
		Button  button  = (Button) view.findViewById(ResourceUtil.getViewId(activity, "btn_ok"));
		Button  cancelButton = (Button) view.findViewById(ResourceUtil.getViewId(activity, "btn_cancel"));
		ImageView imageView    = (ImageView) view.findViewById(ResourceUtil.getViewId(activity, "iv_close"));
		AlertDialog alertDialog = (new AlertDialog.Builder(activity)).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(true);
		button.setOnClickListener(new BindPhoneListener(this, alertDialog, activity));
		cancelButton.setOnClickListener(new DialogDismissListener(this, alertDialog));
		imageView.setOnClickListener(new DialogCancelListener(this, alertDialog));
		alertDialog.setOnCancelListener(new BindPhoneCancelListener(this, activity));
		alertDialog.show();
		alertDialog.getWindow().setContentView(view);
	}

}
