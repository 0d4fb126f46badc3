/*
 * Fans child buttons out in a ring from a floating button pinned to a screen edge. placeView
 * positions the menu window around the button. open places each child at the offset from
 * calcuOffset and slides it out over 500 ms; close slides them back, then turns off clicks and
 * refreshes the window through messageHandler. calcuOffset uses a quarter arc at corners and a
 * half arc along edges, and enlarges the menu when the radius does not fit.
 */
package com.calrolin.android.widget.floatwin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 环形子菜单
 */
public class RoundBackView extends BaseBackView {
	private final static int width = 200;
	private final static int height = 200;
	private final static int subwidth = 50;

	/**
	 * Bound to the thread that creates the view, so the Timer callback in close can hand update()
	 * back to it; nothing happens once the view is destroyed.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isDestory()) {
				update();
			}
		};
	};

	public RoundBackView(Activity context, WindowManager wm,
			WindowManager.LayoutParams lp) {
		super(context, wm, lp, Cutil.dip2px(context, width), Cutil.dip2px(
				context, height), Cutil.dip2px(context, subwidth));
	}

	@Override
	protected void placeView() {
		// Only the two snapped x positions are handled: flush left keeps the menu at x 0, flush
		// right aligns the menu's right edge with the screen's, and any other x leaves viewlp.x
		// unchanged.
		if (this.lp.x == 0) {
			viewlp.x = this.lp.x;
		} else if (this.lp.x == wm.getDefaultDisplay().getWidth()
				- this.lp.width) {
			viewlp.x = wm.getDefaultDisplay().getWidth() - viewswidth;
		}
		// The menu is centred vertically on the button, unless that would push it past the top or
		// bottom, in which case it lines up with the button's top or bottom edge.
		if (this.lp.y < (viewsheight - this.lp.height) / 2) {
			viewlp.y = this.lp.y;
		} else if (this.lp.y > wm.getDefaultDisplay().getHeight()
				- (viewsheight - this.lp.height) / 2 - this.lp.height) {
			viewlp.y = this.lp.y - (viewsheight - this.lp.height);
		} else {
			viewlp.y = this.lp.y - (viewsheight - this.lp.height) / 2;
		}
	}

	@Override
	protected void open() {
		setMeClickAble(true);
		update();
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			float[] p = calcuOffset(i);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Each margin is the button's position inside the menu plus the arc offset, and the
			// animation starts at minus that offset, so each child seems to slide out of the
			// button.
			params.leftMargin = (int) (lp.x - viewlp.x + p[0]);
			params.topMargin = (int) (lp.y - viewlp.y + p[1]);
			view.setLayoutParams(params);
			view.setVisibility(View.VISIBLE);
			TranslateAnimation ta = new TranslateAnimation(-p[0], 0, -p[1], 0);
			ta.setDuration(500L);
			view.setAnimation(ta);
			view.startAnimation(ta);
		}
	}

	@Override
	protected void close(boolean closeImm) {
		for (int i = 0; i < this.getChildCount(); i++) {
			View view = this.getChildAt(i);
			if (!closeImm) {
				float[] p = calcuOffset(i);
				p[0] = -p[0];
				p[1] = -p[1];
				TranslateAnimation ta = new TranslateAnimation(0, p[0], 0, p[1]);
				ta.setDuration(500L);
				view.setAnimation(ta);
				view.startAnimation(ta);
			}
			view.setVisibility(View.INVISIBLE);
		}
		// After the 500 ms slide, the Timer thread turns off clicks and posts the window refresh
		// to messageHandler.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				setMeClickAble(false);
				messageHandler.sendEmptyMessage(0);
			}
		}, 500L);
	}

	@Override
	protected float[] calcuOffset(int index) {
		int l = getChildCount();
		// One child is treated as two so the divisions by l - 1 below never divide by zero.
		if (l == 1) {
			l = 2;
		}
		int ox = lp.x - viewlp.x;
		int oy = lp.y - viewlp.y;
		int r = Cutil.dip2px(getContext(), 60);
		if (l > 3) {
			if (oy != 0 && oy != viewsheight - lp.height) {
				float angle = 180 / (l - 1);
				// The radius puts neighbouring children subw apart along the chord
				// 2r·sin(angle/2); with four children the integer angle is 60 degrees, giving r =
				// subw.
				r = (int) (subw / 2 / Math
						.sin(Math.toRadians(angle / 2F)));
				if (r > (viewsheight - subw) / 2) {
					this.viewlp.height = 2 * r + subw;
					this.viewsheight = 2 * r + subw;
					this.update();
				}
			} else {
				float angle = 90 / (l - 1);
				r = (int) (subw / 2 / Math
						.sin(Math.toRadians(angle / 2F)));
				if (r > viewsheight - subw) {
					this.viewlp.height = r + subw;
					this.viewsheight = r + subw;
					this.update();
				}
			}
		}
		if (r > viewswidth - subw) {
			this.viewlp.width = r + subw;
			this.viewswidth = r + subw;
			this.update();
		}
		float x, y;
		if (ox == 0) {
			if (oy == 0) {
				// 左上角
				float targetAngle = (float) (Math.toRadians(90 / (l - 1)) * index);
				x = (float) (r * Math.cos(targetAngle));
				y = (float) (r * Math.sin(targetAngle));
			} else if (oy == viewsheight - this.lp.height) {
				// 左下角
				float targetAngle = (float) (Math.toRadians(90 / (l - 1)) * index);
				x = (float) (r * Math.sin(targetAngle));
				y = (float) (-r * Math.cos(targetAngle));
			} else {
				// 左边
				float targetAngle = (float) (Math.toRadians(180 / (l - 1)) * index);
				x = (float) (r * Math.sin(targetAngle));
				y = (float) (-r * Math.cos(targetAngle));
			}
		} else {
			if (oy == 0) {
				// 右上角
				float targetAngle = (float) (Math.toRadians(90 / (l - 1)) * index);
				x = -(float) (r * Math.cos(targetAngle));
				y = (float) (r * Math.sin(targetAngle));
			} else if (oy == viewsheight - this.lp.height) {
				// 右下角
				float targetAngle = (float) (Math.toRadians(90 / (l - 1)) * index);
				x = -(float) (r * Math.sin(targetAngle));
				y = (float) (-r * Math.cos(targetAngle));
			} else {
				// 右边
				float targetAngle = (float) (Math.toRadians(180 / (l - 1)) * index);
				x = -(float) (r * Math.sin(targetAngle));
				y = (float) (-r * Math.cos(targetAngle));
			}
		}
		return new float[] { x, y };
	}

	public static View getViewBtn(Activity act, String... args) {
		ImageView view = getImage(act, ResourceUtil.getDrawableId(act,
				"mobilev2_337_float_" + args[0]));
		view.setBackgroundResource(ResourceUtil.getDrawableId(act,
				"mobilev2_337_float_bg"));
		return view;
	}
}
