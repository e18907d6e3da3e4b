/*
 * Reads the display metrics of the context's resources: dpToPx multiplies by density (10 dp at
 * density 3.0 gives 30 px), and the other two return screen size in pixels.
 */
package com.jalnevo.xiaoxi.util;

import android.content.Context;

public class DensityUtils {

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
