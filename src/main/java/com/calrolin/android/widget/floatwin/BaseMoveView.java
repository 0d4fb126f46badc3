/*
 * Floating button window that the user can drag around the screen. It owns a BaseBackView panel
 * and shows it from the constructor. A drag closes the panel, and on release the button snaps to
 * the nearer side edge and is clamped to the screen height. Every move also re-positions the panel
 * through backview.update(). setShow() starts a thread that posts to the handler once per second
 * to re-snap both windows, and destory() ends that loop and removes the panel.
 */
package com.calrolin.android.widget.floatwin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calrolin.android.utils.ResourceUtil;

public class BaseMoveView extends ImageView {

	private float x = 0;
	private float y = 0;
	/**
	 * Touch point within the view at ACTION_DOWN. Subtracting it from the raw screen position
	 * keeps the finger on the same spot of the button while dragging.
	 */
	private float touchX = 0;
	private float touchY = 0;
	private boolean ismove = false;
	private boolean isopen = false;
	private boolean isshow = false;

	private WindowManager wm = null;
	private WindowManager.LayoutParams lp = null;

	private BaseBackView backview = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			float width = wm.getDefaultDisplay().getWidth();
			if (lp.x < (width / 2) && lp.x != width - getWidth()) {
				lp.x = 0;
			} else {
				lp.x = (int) (width - getWidth());
			}
			if (lp.y < getHeight()) {
				lp.y = 0;
			} else if (lp.y > wm.getDefaultDisplay().getHeight() - getHeight()) {
				lp.y = wm.getDefaultDisplay().getHeight() - getHeight();
			}
			if (isshow) {
				wm.updateViewLayout(BaseMoveView.this, lp);
				backview.update();
			}
		}

	};

	public BaseMoveView(Context context, WindowManager wm, WindowManager.LayoutParams lp,
			BaseBackView v) {
		super(context);
		this.wm = wm;
		this.lp = lp;
		this.setImageResource(ResourceUtil.getDrawableId(getContext(),"mobilev2_337_floatwin_rectleft_off"));
		this.backview = v;
		this.backview.show();
	}

	public void addSubView(View v) {
		v.setVisibility(View.GONE);
		this.backview.addView(v);
	}

	/**
	 * Returning true while ismove is set keeps ImageView from seeing the drag's ACTION_UP as a
	 * click. ismove is reset only on the next ACTION_DOWN.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		x = event.getRawX();
		y = event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A move of more than 5px in any direction counts as a drag.
			if (Math.abs(event.getX() - touchX) > 5 || Math.abs(event.getY() - touchY) > 5) {
				ismove = true;
				close(true);
			}
			updatePosition();
			break;
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			ismove=false;
			break;
		case MotionEvent.ACTION_UP:
			checkXY();
			updatePosition();
			touchX = 0;
			touchY = 0;
			break;
		}

		if (ismove) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Snaps x to the left or right edge and switches to that side's closed icon only after a drag.
	 * touchX is always cleared so the button lands exactly on the edge. touchY is cleared only
	 * when y was clamped, so a mid-screen release keeps the vertical grip offset.
	 */
	private void checkXY() {

		float width = wm.getDefaultDisplay().getWidth();

		if (x < (width / 2)) {
			x = 0;
			if (ismove) {
				this.setImageResource(ResourceUtil.getDrawableId(getContext(),"mobilev2_337_floatwin_rectleft_off"));
			}
		} else {
			x = width - getWidth();
			if (ismove) {
				this.setImageResource(ResourceUtil.getDrawableId(getContext(),"mobilev2_337_floatwin_rectright_off"));
			}
		}

		if (y < getHeight()) {
			y = 0;
			touchY = 0;
		}

		if (y > wm.getDefaultDisplay().getHeight() - getHeight()) {
			y = wm.getDefaultDisplay().getHeight() - getHeight();
			touchY = 0;
		}

		touchX = 0;

	}

	private void updatePosition() {
		this.lp.x = (int) (x - touchX);
		this.lp.y = (int) (y - touchY);
		wm.updateViewLayout(this, this.lp);
		backview.update();
	}

	/**
	 * Toggles the panel. Nothing in this class calls it from a touch, so the owner must wire it to
	 * a click.
	 */
	public void click() {
		if (isopen) {
			close(false);
		} else {
			open();
		}
	}

	/**
	 * The open icon is chosen by which half of the screen lp.x is in, matching the side the panel
	 * opens toward.
	 */
	public void open() {
		if (!isopen) {
			if (lp.x < wm.getDefaultDisplay().getWidth() / 2) {
				this.setImageResource(ResourceUtil.getDrawableId(getContext(),"mobilev2_337_floatwin_rectleft_on"));
			} else {
				this.setImageResource(ResourceUtil.getDrawableId(getContext(),"mobilev2_337_floatwin_rectright_on"));
			}
			backview.open();
			isopen = true;
		}
	}

	/**
	 * direct is forwarded as the panel's immediate flag.
	 */
	public void close(boolean direct) {
		if (isopen) {
			backview.close(direct);
			if (lp.x < wm.getDefaultDisplay().getWidth() / 2) {
				this.setImageResource(ResourceUtil.getDrawableId(getContext(),"mobilev2_337_floatwin_rectleft_off"));
			} else {
				this.setImageResource(ResourceUtil.getDrawableId(getContext(),"mobilev2_337_floatwin_rectright_off"));
			}
			isopen = false;
		}
	}

	public void destory() {
		this.isshow = false;
		backview.destory();
	}

	/**
	 * Guarded by isshow so only one loop thread runs. The loop checks isshow only after each
	 * sleep, so it can post one last message after destory(), which the handler then does not
	 * apply to the windows.
	 */
	public void setShow() {
		if (!this.isshow) {
			this.isshow = true;
			new Thread() {
				public void run() {
					while (isshow) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						handler.sendEmptyMessage(0);
					}
				};
			}.start();
		}

	}
}
