/*
 * Builder.create stores the builder in the static pending field and starts the activity. init()
 * takes that builder, records itself as current and as builder.popu, builds the dimmed backdrop
 * with the panel, and then calls the init listener, from which Builder.show attaches the content
 * and slides it in. close runs at most once: it notifies the listener, slides the panel out and
 * finishes after the delay. destory clears the static links and notifies the listener if close
 * never ran.
 */
package com.calrolin.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calrolin.android.BaseActivity;
import com.calrolin.android.utils.ActivityChecker;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.ResourceUtil;

/**
 * Translucent activity showing one view in a panel that slides up over the caller, with a
 * triangle pointer on top in the panel's colour and a close button. The int of show/dismiss is
 * the slide duration in ms (0 = at once). The close listener hears every dismissal.
 */
public class PopuView extends BaseActivity {

	public interface OnInitFinishListener {
		void finish(Context context);
	}

	public interface OnCloseListener {
		void close();
	}

	private final static int duration = 300;

	/**
	 * activityInfoChecker compares the manifest entry against this exact bit set, so it must
	 * declare exactly these config changes.
	 */
	@SuppressLint("InlinedApi")
	private static int configChanges = ActivityInfo.CONFIG_ORIENTATION
			| ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_SCREEN_SIZE;

	/** The builder whose create() started the activity coming up next. */
	private static Builder pending = null;
	/** The popup on screen, the one dismiss() closes. */
	private static PopuView current = null;

	private Builder builder = null;
	private LinearLayout panel = null;
	private FrameLayout body = null;
	private boolean closing = false;
	private boolean notified = false;

	public static class Builder {
		private Activity act;
		private int triangleColor = Color.WHITE;
		private OnCloseListener listener = null;
		private OnInitFinishListener initListener = null;
		private PopuView popu = null;

		public Builder(Activity act) {
			this.act = act;
		}

		public Builder setTriangleColor(int color) {
			triangleColor = color;
			return this;
		}

		public Builder setListener(OnCloseListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Starts the popup activity; l.finish(popup) runs once it is up, to call show from.
		 */
		public void create(OnInitFinishListener l) {
			initListener = l;
			// pending holds only the latest create; init reads it and then clears it.
			pending = this;
			act.startActivity(new Intent(act, PopuView.class));
		}

		public void show(View v) {
			show(v, duration);
		}

		public void show(View v, int time) {
			// popu is null until init has run and again after destory, so show called before the
			// init listener fires, or after the popup is gone, does nothing.
			if (popu != null) {
				popu.setView(v, time);
			}
		}
	}

	public static void dismiss() {
		dismiss(duration);
	}

	public static void dismiss(int time) {
		// current is the last popup to run init, and destory clears it only if it is still that
		// one.
		if (current != null) {
			current.close(time);
		}
	}

	@Override
	protected void init() {
		// Taking and clearing pending ties each builder to one activity, so an activity started
		// without create, or recreated later, finds null and finishes at once.
		builder = pending;
		pending = null;
		if (builder == null) {
			finish();
			return;
		}
		current = this;
		builder.popu = this;

		FrameLayout root = new FrameLayout(this);
		// An alpha of 153 out of 255 dims the caller by about 60%, and a tap on the dim area
		// closes the popup.
		root.setBackgroundColor(Color.argb(153, 0, 0, 0));
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(duration);
			}
		});

		panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		// A clickable panel takes taps inside it, so they never reach the backdrop's close
		// listener.
		panel.setClickable(true);
		FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		plp.setMargins(Cutil.dip2px(this, 10), Cutil.dip2px(this, 40), Cutil.dip2px(this, 10), 0);
		root.addView(panel, plp);

		panel.addView(new Triangle(this, builder.triangleColor), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Cutil.dip2px(this, 10)));

		body = new FrameLayout(this);
		body.setBackgroundColor(builder.triangleColor);
		// A height of 0 with weight 1 gives the body all of the panel's height below the 10dp
		// triangle.
		panel.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		ImageButton closeBtn = new ImageButton(this);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(ResourceUtil.getDrawableId(this, "mobile_337_popu_view_hover")));
		bg.addState(new int[] {},
				getResources().getDrawable(ResourceUtil.getDrawableId(this, "mobile_337_popu_view_close_bg")));
		closeBtn.setBackgroundDrawable(bg);
		closeBtn.setImageResource(ResourceUtil.getDrawableId(this, "mobile_337_popu_view_link"));
		closeBtn.setScaleType(ImageButton.ScaleType.CENTER_INSIDE);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(duration);
			}
		});
		FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(Cutil.dip2px(this, 30), Cutil.dip2px(this, 30),
				Gravity.TOP | Gravity.RIGHT);
		body.addView(closeBtn, clp);

		setContentView(root);
		// This runs after setContentView, so the listener's Builder.show finds body ready to take
		// the view.
		if (builder.initListener != null) {
			builder.initListener.finish(this);
		}
	}

	private void setView(View v, int time) {
		// addView throws for a view that already has a parent, so it is detached first.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		// below the close button, which stays on top
		body.addView(v, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Slides from 0 to 1, which is in; with time 0 no animation runs and the panel simply
		// appears in place.
		slide(0, 1, time);
	}

	private void close(int time) {
		// Back, the close button, the backdrop and dismiss() can all arrive; closing makes sure
		// only the first one notifies and finishes.
		if (closing) {
			return;
		}
		closing = true;
		// The listener is told at once, even though finish waits time ms for the slide-out.
		notifyClose();
		if (time <= 0) {
			finish();
			return;
		}
		slide(1, 0, time);
		// new Handler() binds to the calling thread's looper, so close must run on a thread that
		// has one, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, time);
	}

	/** Slides the panel in (from 0 to 1) or out (from 1 to 0) over time ms. */
	private void slide(float from, float to, int time) {
		if (time <= 0) {
			return;
		}
		// The Y offset is measured in panel heights, 1 - from to 1 - to: sliding in goes from 1
		// (one height below) to 0 (in place). setFillAfter keeps a panel that has slid out
		// off-screen until finish runs.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1 - from, Animation.RELATIVE_TO_SELF, 1 - to);
		a.setDuration(time);
		a.setFillAfter(true);
		panel.startAnimation(a);
	}

	private void notifyClose() {
		if (!notified) {
			notified = true;
			if (builder != null && builder.listener != null) {
				builder.listener.close();
			}
		}
	}

	@Override
	public void onBackPressed() {
		close(duration);
	}

	@Override
	protected void destory() {
		// A newer popup may already be current, so only a matching reference is cleared.
		if (current == this) {
			current = null;
		}
		if (builder != null) {
			// This covers a finish that did not pass through close; notified keeps the listener to
			// a single call.
			notifyClose();
			if (builder.popu == this) {
				builder.popu = null;
			}
		}
	}

	public static ActivityChecker.ActivityCheck activityInfoChecker() {
		return new ActivityChecker.ActivityCheck(PopuView.class.getName()) {
			@Override
			public boolean check(ActivityInfo info) {
				// Each field must match exactly: these config changes, the translucent no-title
				// theme, only the hardware-acceleration flag from API 13 (HONEYCOMB_MR2) on, an
				// unspecified soft-input state and the standard launch mode.
				return info.configChanges == configChanges
						&& info.theme == android.R.style.Theme_Translucent_NoTitleBar
						&& info.flags == (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? ActivityInfo.FLAG_HARDWARE_ACCELERATED : 0)
						&& info.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED && info.launchMode == ActivityInfo.LAUNCH_MULTIPLE;
			}
		};
	}

	/** The pointer on top of the panel: a triangle pointing up, centred. */
	private static class Triangle extends View {
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public Triangle(Context context, int color) {
			super(context);
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth();
			int h = getHeight();
			Path p = new Path();
			// The base runs from w/2-h to w/2+h along the bottom and the apex sits at the top
			// centre, so it is 2h wide; for example, h=20 on w=300 spans x 130 to 170.
			p.moveTo(w / 2 - h, h);
			p.lineTo(w / 2, 0);
			p.lineTo(w / 2 + h, h);
			p.close();
			canvas.drawPath(p, paint);
		}
	}
}
