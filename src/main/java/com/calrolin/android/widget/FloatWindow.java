package com.calrolin.android.widget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.calrolin.android.pay.PayCore;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.widget.floatwin.BaseMoveView;
import com.calrolin.android.widget.floatwin.RectBackView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK float window: a draggable button (BaseMoveView) that opens a RectBackView panel holding
 * one button per float-window item. Only one window is shown at a time.
 */
public class FloatWindow {
	private final static int size = 50;

	/**
	 * Static, so at most one window exists per process; wm is kept because removeView must use the
	 * manager the view was added to.
	 */
	private static WindowManager wm = null;
	private static BaseMoveView move = null;

	/**
	 * Item {"name":"user|pay|support|forum|fans|gift|web","url":"..."}: name picks the icon, the
	 * label and the action; user opens the account page and pay the package store when they can,
	 * everything else opens url outside the app with the login key.
	 */
	public static View getSysView(final Activity act, JSONObject item) throws JSONException {
		final String name = item.getString("name");
		final String url = item.optString("url", null);
		View btn = RectBackView.getViewBtn(act, name);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The open panel is closed first, whichever action follows.
				if (move != null) {
					move.close(false);
				}
				// When showUserInfo returns false, user falls through to its url like any other
				// item.
				if ("user".equals(name) && UserCore.showUserInfo(act)) {
					return;
				}
				// Until pay init has finished, pay also falls back to its url.
				if ("pay".equals(name) && PayCore.isInitFinish()) {
					PayCore.show();
					return;
				}
				// No url means the click does nothing more; the login key is passed only while a
				// user is logged in.
				if (!Cutil.checkNull(url)) {
					Cutil.redirectTo337(act, url, UserCore.isLogin() ? UserCore.getLoginUser().getLoginkey() : null);
				}
			}
		});
		return btn;
	}

	/**
	 * Adds the button at the left edge, half way down, as a sub-window of act; call on the UI
	 * thread. A window already shown is replaced.
	 */
	public static void show(Activity act, View... views) {
		// Removing first keeps the one-window rule: the old button is gone before the new one is
		// added.
		destroy(act);
		wm = act.getWindowManager();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		// Not focusable, so keys and text input still reach the activity underneath.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.format = PixelFormat.RGBA_8888;
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.width = Cutil.dip2px(act, size);
		lp.height = Cutil.dip2px(act, size);
		lp.x = 0;
		// Vertically centred: a 1920 px display and a 150 px button give y = 885.
		lp.y = (wm.getDefaultDisplay().getHeight() - lp.height) / 2;

		RectBackView back = new RectBackView(act, wm, lp);
		final BaseMoveView mv = new BaseMoveView(act, wm, lp, back);
		for (View v : views) {
			mv.addSubView(v);
		}
		mv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mv.click();
			}
		});
		wm.addView(mv, lp);
		mv.setShow();
		// Set only after addView returned, so destroy never removes a view that was not added.
		move = mv;
	}

	/**
	 * Removes the button and its panel; does nothing when no window is shown.
	 */
	public static void destroy(Activity act) {
		if (move == null) {
			return;
		}
		BaseMoveView mv = move;
		// Cleared before removal, so a second destroy finds nothing to do.
		move = null;
		mv.destory();
		wm.removeView(mv);
	}
}
