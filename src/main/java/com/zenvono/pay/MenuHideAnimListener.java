package com.zenvono.pay;

import android.view.animation.Animation;

/**
 * Dismisses the float menu once its closing animation has run.
 */
final class MenuHideAnimListener implements Animation.AnimationListener {

	/**
	 * Read when the animation ends, so the popup is checked as it is then, not as it was at the
	 * start.
	 */
	final FloatBall outer;

	MenuHideAnimListener(FloatBall outer) {
		this.outer = outer;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// hide() may have dropped the popup while the animation ran.
		if (this.outer.menuPopup != null) {
			this.outer.menuPopup.dismiss();
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
