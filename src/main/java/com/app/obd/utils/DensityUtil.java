/*
 * Converts dp to whole pixels using one shared static scale; building an instance with a context
 * replaces the system-density default for every caller.
 */
package com.app.obd.utils;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {

	private static float scale = Resources.getSystem().getDisplayMetrics().density;

	public DensityUtil(Context context) {
		if (context != null) {
			scale = context.getResources().getDisplayMetrics().density;
		}
	}

	public static int dip2px(float dpValue) {
		// Adding 0.5 rounds positive values to the nearest pixel: 10 dp at scale 1.5 gives 15.
		return (int) (dpValue * scale + 0.5f);
	}
}
