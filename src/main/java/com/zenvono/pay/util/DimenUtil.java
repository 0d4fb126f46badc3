/*
 * Converts dp to pixels by screen density, rounding to the nearest: 3 dp at density 1.5 gives 4.5
 * plus 0.5, which is 5.
 */
package com.zenvono.pay.util;

import android.content.Context;

/**
 * Density conversions.
 */
public class DimenUtil {

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}
}
