/*
 * Builds views and drawables in code: a full-size layout with a centered progress spinner, and a
 * fluent builder that turns colors, a stroke and corner radii into a GradientDrawable. Each setter
 * stores a value and returns the builder, so calls chain and build can follow any subset of them.
 */
package com.calrolin.android.utils;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ViewUtil {

	/**
	 * The caller attaches the returned layout; it fills its parent, so the spinner sits in the
	 * middle of whatever container receives it.
	 */
	public static RelativeLayout createLoadingView(Activity act) {
		RelativeLayout rl = new RelativeLayout(act);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		ProgressBar pay_loading = new ProgressBar(act);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		pay_loading.setLayoutParams(params);

		rl.addView(pay_loading);
		return rl;
	}

	public static GradientBuilder getGradient() {
		return new GradientBuilder();
	}

	/**
	 * 
	 * Gradient builder.
	 * 
	 */
	public static class GradientBuilder {

		/**
		 * A color of 0 counts as unset throughout build, so fully transparent black cannot be
		 * chosen.
		 */
		private int startColor = 0;
		private int centerColor = 0;
		private int endColor = 0;
		private int solidColor = 0;

		// stroke
		private int strokeWidth = 0;
		private int strokeColor = 0;

		// corner
		private float radiusTopLeft = 0;
		private float radiusTopRight = 0;
		private float radiusBottomLeft = 0;
		private float radiusBottomRight = 0;

		private GradientDrawable.Orientation orientation = null;

		public GradientBuilder setStartColor(int color) {
			this.startColor = color;
			return this;
		}

		public GradientBuilder setEndColor(int color) {
			this.endColor = color;
			return this;
		}

		public GradientBuilder setOrientation(GradientDrawable.Orientation val) {
			this.orientation = val;
			return this;
		}

		public GradientBuilder setSolidColor(int color) {
			this.solidColor = color;
			return this;
		}

		public GradientBuilder setStroke(int strokeWidth, int strokeColor) {
			this.strokeWidth = strokeWidth;
			this.strokeColor = strokeColor;
			return this;
		}

		public GradientBuilder setCornerRadius(float val) {
			this.radiusBottomRight = val;
			this.radiusBottomLeft = val;
			this.radiusTopRight = val;
			this.radiusTopLeft = val;
			return this;
		}

		public GradientDrawable build() {
			GradientDrawable drawable = null;
			// A gradient needs a start color, an end color and an orientation; missing any of them
			// gives a plain drawable that only the solid color can fill.
			if (this.startColor != 0 && this.endColor != 0
					&& this.orientation != null) {

				int[] colors = null;
				if (centerColor != 0) {
					colors = new int[] { startColor, centerColor, endColor };
				} else {
					colors = new int[] { startColor, endColor };
				}
				drawable = new GradientDrawable(this.orientation, colors);
			} else {
				drawable = new GradientDrawable();
			}
			// Applied after the gradient, so a nonzero solid color replaces the gradient colors.
			if (solidColor != 0)
				drawable.setColor(solidColor);

			// A stroke is drawn only when both width and color are set.
			if (strokeWidth > 0 && strokeColor != 0) {
				drawable.setStroke(strokeWidth, strokeColor);
			}

			float pl = this.radiusTopLeft;
			float pr = this.radiusTopRight;
			float bl = this.radiusBottomLeft;
			float br = this.radiusBottomRight;

			// setCornerRadii takes an x and a y radius per corner, hence each value twice, giving
			// circular corners.
			drawable.setCornerRadii(new float[] { pl, pl,// top-left
					pr, pr, // top-right
					br, br, // bottom-right
					bl, bl });// bottom-left

			return drawable;
		}
	}
}
