/*
 * Floating button drawn over the activity's window, with a two-item popup menu beside it, kept as
 * one shared instance. init builds the ball, its window layout and the menu, and must run first,
 * because the touch, click, hide and message methods all use the handler, views and layout params
 * it sets. A release near the press point counts as a click, and a release after a drag snaps the
 * ball to the nearer side edge. A click opens or closes the menu. Handler message 0, sent 3
 * seconds after a drag or a menu close, tucks the ball mostly off-screen, and any touch cancels
 * it.
 */
package com.zenvono.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenvono.pay.activity.AFWelfare;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.util.DimenUtil;
import com.zenvono.pay.util.Logger;
import com.zenvono.pay.util.ResourceUtil;

public final class FloatBall implements Handler.Callback, View.OnClickListener, View.OnTouchListener {

	public enum Side {
		left, right
	}

	static FloatBall instance;
	private static int[]     sideOrdinalMap;

	// Maps Side ordinals to the switch cases used in arrangeMenu
	private static int[] sideOrdinals() {
		// The map is built once on first use and then cached; if a constant cannot be looked up,
		// its slot stays 0, and arrangeMenu's default case then leaves the menu unchanged.
		int[] sideOrdinalMap = FloatBall.sideOrdinalMap;
		if (sideOrdinalMap == null) {
			sideOrdinalMap = new int[Side.values().length];

			try {
				sideOrdinalMap[Side.left.ordinal()] = 1;
			} catch (NoSuchFieldError noSuchFieldError) {
				;
			}

			try {
				sideOrdinalMap[Side.right.ordinal()] = 2;
			} catch (NoSuchFieldError noSuchFieldError) {
				;
			}

			FloatBall.sideOrdinalMap = sideOrdinalMap;
		}

		return sideOrdinalMap;
	}

	Activity         activity;
	WindowManager    windowManager;
	LayoutParams     layoutParams;
	float            screenWidth;
	float            screenHeight;
	/**
	 * Drag target: the raw pointer position minus the press offset inside the ball, so the same
	 * point of the ball stays under the finger.
	 */
	float            dragX;
	float            dragY;
	private Handler      handler;
	private ImageView    floatBall;
	private LinearLayout menuLayout;
	View          menuCenter;
	View          menuGift;
	PopupWindow     menuPopup;
	private float        pressX;
	private float        pressY;
	private float        pressRawX;
	private float        pressRawY;
	/**
	 * Raw position of the latest accepted move; on release it is compared with the press position
	 * to tell a click from a drag.
	 */
	private float        lastRawX;
	private float        lastRawY;
	private int          leftBackground;
	private int          rightBackground;

	private FloatBall() {
	}

	public static FloatBall getInstance() {
		if (instance == null) {
			instance = new FloatBall();
		}

		return instance;
	}

	public final void init(Activity activity) {
		this.activity = activity;
		DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		// The handler delivers delayed messages to handleMessage on the thread that runs init, and
		// that thread must have a Looper.
		this.handler = new Handler(this);
		this.floatBall = new ImageView(this.activity);
		this.floatBall.setImageResource(ResourceUtil.getDrawableId(this.activity, "anfan_ico_float_normal"));
		this.floatBall.setOnClickListener(this);
		this.floatBall.setOnTouchListener(this);
		this.windowManager = this.activity.getWindowManager();
		this.layoutParams = new LayoutParams();
		this.layoutParams.type = 99;
		this.layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key events keep going to the activity; the no-limits flag lets the
		// window sit partly past the screen edge, which the negative x below needs.
		this.layoutParams.flags =
				 LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_NOT_FOCUSABLE;
		this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		this.layoutParams.width = DimenUtil.dpToPx(this.activity, 50.0F);
		this.layoutParams.height = this.layoutParams.width;
		// The ball starts two thirds hidden past the left edge, using integer division: for a
		// 150px ball, -150 / 3 * 2 = -100, which leaves 50px visible.
		this.layoutParams.x = -this.layoutParams.width / 3 * 2;
		this.layoutParams.y = (int) (this.screenHeight - this.layoutParams.height) / 2;

		try {
			this.windowManager.addView(this.floatBall, this.layoutParams);
		} catch (Exception e) {
			Logger.logException("FloatBallMgr", e);
		}

		this.menuLayout =
				(LinearLayout) View.inflate(this.activity,
											ResourceUtil.getLayoutId(this.activity, "anfan_float_menu"), null);
		this.menuCenter =
				this.menuLayout.findViewById(ResourceUtil.getViewId(this.activity, "anfan_menu_center"));
		this.menuGift =
				this.menuLayout.findViewById(ResourceUtil.getViewId(this.activity, "anfan_menu_gift"));
		this.leftBackground = ResourceUtil.getDrawableId(this.activity, "af_float_bg_left");
		this.rightBackground = ResourceUtil.getDrawableId(this.activity, "af_float_bg_right");
		// The initial x is negative, so this picks the left background; arrangeMenu sets the
		// background again each time the menu opens.
		if (this.layoutParams.x < this.screenWidth / 2.0F) {
			this.menuLayout.setBackgroundResource(this.leftBackground);
		} else {
			this.menuLayout.setBackgroundResource(this.rightBackground);
		}

		// The empty BitmapDrawable background is set alongside the focus and touch settings below.
		this.menuPopup = new PopupWindow(this.menuLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.menuPopup.setBackgroundDrawable(new BitmapDrawable());
		// With focus and outside touches off, the popup takes no key focus and is not closed by
		// taps elsewhere; it closes through a ball click or through hide.
		this.menuPopup.setFocusable(false);
		this.menuPopup.setOutsideTouchable(false);
		this.menuPopup.setTouchable(true);
		this.menuCenter.setOnClickListener(this);
		this.menuGift.setOnClickListener(this);
	}

	/**
	 * Rebuilds the menu for one side: both items are removed and re-added in mirrored order with
	 * the matching background, so the same two views are reused every time.
	 */
	private void arrangeMenu(Side side) {
		switch (sideOrdinals()[side.ordinal()]) {
		case 1:
			this.menuLayout.removeAllViews();
			this.menuLayout.setBackgroundResource(this.leftBackground);
			this.menuLayout.addView(this.menuCenter);
			this.menuLayout.addView(this.menuGift);
			break;
		case 2:
			this.menuLayout.removeAllViews();
			this.menuLayout.setBackgroundResource(this.rightBackground);
			this.menuLayout.addView(this.menuGift);
			this.menuLayout.addView(this.menuCenter);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing unless ZenvoNoPaySDK.isAdd is set. The pending tuck message is removed first so
	 * handleMessage cannot run after floatBall is set to null. The instance is dropped, so the
	 * activity it was shown on is not held; getInstance() then makes a new one to init.
	 */
	public final void hide() {
		if (ZenvoNoPaySDK.isAdd) {
			Logger.log("FloatBallMgr", "悬浮被移除");
			if (this.handler.hasMessages(0)) {
				this.handler.removeMessages(0);
			}

			if (this.menuPopup != null) {
				this.menuPopup.dismiss();
				this.menuPopup = null;
			}

			if (this.floatBall != null) {
				try {
					// isAdd is cleared before removeView, so even if the removal throws, a second
					// hide call does nothing.
					ZenvoNoPaySDK.isAdd = false;
					this.windowManager.removeView(this.floatBall);
					this.floatBall = null;
				} catch (Exception e) {
					Logger.logException("FloatBallMgr", e);
				}
			}
			instance = null;
		}
	}

	/**
	 * Every event returns true, so the view's own click handling never runs; the ball's click
	 * comes from the onClick call in the ACTION_UP branch.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		this.floatBall.setImageResource(ResourceUtil.getDrawableId(this.activity, "anfan_ico_float_press"));
		if (this.handler.hasMessages(0)) {
			this.handler.removeMessages(0);
		}

		switch (event.getAction()) {
			// pressX/pressY are offsets inside the view, and the raw values are screen coordinates
			// used for click detection.
			case MotionEvent.ACTION_DOWN:
				Logger.log("FloatBallMgr", "----down---");
				this.floatBall
					 .setImageResource(ResourceUtil.getDrawableId(this.activity, "anfan_ico_float_press"));
				this.pressX = event.getX();
				this.pressY = event.getY();
				this.pressRawX = event.getRawX();
				this.pressRawY = event.getRawY();
				this.lastRawX = event.getRawX();
				this.lastRawY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				this.floatBall
					 .setImageResource(ResourceUtil.getDrawableId(this.activity, "anfan_ico_float_normal"));
				Logger.log("FloatBallMgr", "触发事件---up");
				// A release close to the press point counts as a click
				float deviation = DimenUtil.dpToPx(this.activity, 5.0F);
				// The click box is centred on the last move position: at density 3 the deviation
				// is 15px, so a press at (100, 200) with a last move at (110, 210) is a click,
				// while one at (120, 200) is a drag. While the menu is open, moves leave
				// lastRawX/Y at the press point, so any release counts as a click.
				float minX = this.lastRawX - deviation;
				float maxX = this.lastRawX + deviation;
				float minY = this.lastRawY - deviation;
				float maxY = this.lastRawY + deviation;
				if (this.pressRawX < minX || this.pressRawX > maxX ||
					this.pressRawY < minY || this.pressRawY > maxY) {
					// Snap to the nearest screen edge
					if (this.layoutParams.x < this.screenWidth / 2.0F) {
						this.layoutParams.x = 0;
					} else {
						this.layoutParams.x = (int) this.screenWidth - this.floatBall.getWidth();
					}

					this.windowManager.updateViewLayout(this.floatBall, this.layoutParams);
					if (this.handler.hasMessages(0)) {
						this.handler.removeMessages(0);
					}

					this.handler.sendEmptyMessageDelayed(0, 3000L);
				} else {
					this.onClick(this.floatBall);
				}
				break;
			// Moves are ignored while the menu is open, which freezes the ball in place.
			case MotionEvent.ACTION_MOVE:
				this.floatBall
					 .setImageResource(ResourceUtil.getDrawableId(this.activity, "anfan_ico_float_press"));
				Logger.log("FloatBallMgr", "---move--");
				if (!this.menuPopup.isShowing()) {
					this.lastRawX = event.getRawX();
					this.lastRawY = event.getRawY();
					this.dragX = this.lastRawX - this.pressX;
					this.dragY = this.lastRawY - this.pressY;
					// A move is dropped whole, x included, when the ball's top would go above 0 or
					// the ball would reach the bottom: with a 1920px screen and a 150px ball,
					// dragY must stay below 1770. x has no bound.
					if (!(this.dragY < 0.0F) && !(this.dragY >=
												  this.screenHeight - this.layoutParams.height)) {
						Logger.log("FloatBallMgr", "curX--->" + this.dragX);
						Logger.log("FloatBallMgr", "curY--->" + this.dragY);
						this.layoutParams.x = (int) this.dragX;
						this.layoutParams.y = (int) this.dragY;
						this.windowManager.updateViewLayout(this.floatBall, this.layoutParams);
					}
				}
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Branches on the clicked view: the ball toggles the menu, and the two menu items each start a
	 * page.
	 */
	@Override
	public final void onClick(View view) {
		if (view == this.floatBall) {
			if (this.handler.hasMessages(0)) {
				this.handler.removeMessages(0);
			}

			int gravity;
			ScaleAnimation anim;
			// Closing: scales to zero width from the left edge, or from the right edge (pivot
			// RELATIVE_TO_PARENT at 1.0). The listener finishes the dismissal.
			if (this.menuPopup.isShowing()) {
				if (this.layoutParams.x < this.screenWidth / 2.0F) {
					anim = new ScaleAnimation(1.0F, 0.0F, 1.0F, 1.0F);
				} else {
					anim = new ScaleAnimation(1.0F, 0.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 1.0F);
				}

				anim.setDuration(200L);
				this.menuLayout.startAnimation(anim);
				anim.setAnimationListener(new MenuHideAnimListener(this));
				// Closing restarts the 3-second tuck timer; opening schedules none, so the ball
				// stays fully out while the menu is shown.
				this.handler.sendEmptyMessageDelayed(0, 3000L);
			} else {
				Logger.log("FloatBallMgr", "弹菜单");
				// Opening first snaps the ball fully out to the nearer edge so that the menu can
				// sit next to it.
				if (this.layoutParams.x < this.screenWidth / 2.0F) {
					this.layoutParams.x = 0;
				} else {
					this.layoutParams.x = (int) this.screenWidth - this.floatBall.getWidth();
				}

				this.windowManager.updateViewLayout(this.floatBall, this.layoutParams);
				// The side is tested again after the snap, when x is 0 or the screen width minus
				// the ball width. On the left the menu grows from its left edge with menuCenter
				// first; on the right the order is mirrored and it grows from its right edge.
				if (this.layoutParams.x < this.screenWidth / 2.0F) {
					gravity = Gravity.LEFT;
					this.arrangeMenu(Side.left);
					anim = new ScaleAnimation(0.0F, 1.0F, 1.0F, 1.0F);
				} else {
					this.arrangeMenu(Side.right);
					gravity = Gravity.RIGHT;
					anim = new ScaleAnimation(0.0F, 1.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 1.0F);
				}

				anim.setDuration(200L);
				this.menuLayout.startAnimation(anim);
				// The menu is offset from the chosen side edge by the ball's width plus 5dp and
				// raised by a seventh of the ball's height: for a 150px ball, -150 / 7 = -21 with
				// integer division.
				this.menuPopup.showAtLocation(this.floatBall, gravity,
											  this.floatBall.getMeasuredWidth() +
											  DimenUtil.dpToPx(this.activity, 5.0F),
											  -this.floatBall.getMeasuredHeight() / 7);
			}
		} else {
			Intent intent = new Intent();
			if (view == this.menuGift) {
				intent.putExtra("url", SdkConfig.getServiceUrl());
				intent.putExtra("title", "客服");
				intent.setClass(this.activity, WebActivity.class);
				this.activity.startActivity(intent);
			} else if (view == this.menuCenter) {
				// The welfare page requires a logged-in user; otherwise a short toast is shown.
				if (ZenvoNoPaySDK.getUserInfo() != null) {
					intent.setClass(this.activity, AFWelfare.class);
					this.activity.startActivity(intent);
				} else {
					Toast.makeText(this.activity, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// Tucks the ball partly behind the screen edge once it has been idle
	@Override
	public final boolean handleMessage(Message msg) {
		// Message contents are not checked. A third of the ball stays visible on either side: with
		// a 150px ball on a 1080px screen, x becomes -100 on the left or 1080 - 150 / 3 = 1030 on
		// the right.
		if (this.layoutParams.x < this.screenWidth / 2.0F) {
			this.layoutParams.x = -this.floatBall.getWidth() / 3 * 2;
		} else {
			this.layoutParams.x = (int) this.screenWidth - this.floatBall.getWidth() / 3;
		}

		this.windowManager.updateViewLayout(this.floatBall, this.layoutParams);
		this.floatBall.setImageResource(ResourceUtil.getDrawableId(this.activity, "anfan_ico_float_press"));
		return true;
	}

}
