package com.calrolin.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

/**
 * Drop-down selector: a click opens the main view (a list) just below it, as wide as it, a
 * second click, a touch outside or close() shuts it. setClickable(false) keeps it shut.
 */
public class Pulldown extends RelativeLayout {

	private PopupWindow popup = null;

	public Pulldown(Context context) {
		super(context);
		init();
	}

	public Pulldown(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing()) {
					close();
				} else {
					open();
				}
			}
		});
	}

	public void setMainView(View v) {
		// A popup still showing for the old view is closed before it is replaced.
		close();
		popup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Outside touches dismiss a PopupWindow only when it has a background; transparent keeps
		// the list's own look.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
	}

	private void open() {
		if (popup == null || !isClickable()) {
			return;
		}
		// Width is taken at each open, so a resized selector gets a list that matches it.
		popup.setWidth(getWidth());
		popup.showAsDropDown(this);
	}

	public void close() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
