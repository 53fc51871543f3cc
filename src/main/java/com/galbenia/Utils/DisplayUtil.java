/*
 * Converts dp and sp values to pixels using the density and text scale read once from the given
 * Context, rounding to the nearest pixel by adding 0.5 before truncating.
 */
package com.galbenia.Utils;

import android.content.Context;

/**
 * dp、sp与像素之间的换算，按给定Context的屏幕密度计算
 */
public class DisplayUtil {
	private final float density;
	private final float scaledDensity;

	public DisplayUtil(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/** dp转像素，四舍五入 */
	public int dip2px(float dpValue) {
		return (int) (dpValue * density + 0.5f);
	}

	/** sp转像素，四舍五入 */
	public int sp2px(float spValue) {
		return (int) (spValue * scaledDensity + 0.5f);
	}
}
