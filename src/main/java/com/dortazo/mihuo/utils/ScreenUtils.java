/*
 * Converts between pixels and dip or sp units and reports screen size. All methods share display
 * metrics cached in a static field from the first Activity passed in. Later calls reuse those
 * metrics and don't read from their own Activity.
 */
package com.dortazo.mihuo.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

	private static DisplayMetrics dm;

	private static void init(Activity ac) {
		// Metrics are read only on the first call, so any later change to the display is not
		// picked up.
		if (dm == null) {
			dm = new DisplayMetrics();
			ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
	}

	public static int[] getScreenSize(Activity ac) {
		int[] size = new int[2];
		init(ac);
		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;
		return size;
	}

	public static int dipToPx(Activity ac, int dip) {
		init(ac);
		float scale = dm.density;
		// Adding 0.5 before the int cast rounds positive results to nearest: 3 dip at density 1.5
		// gives 4.5, plus 0.5 is 5.0, cast to 5.
		return (int) (dip * scale + 0.5f);
	}

	public static int pxToDip(Activity ac, int px) {
		init(ac);
		float scale = dm.density;
		return (int) (px / scale + 0.5f);
	}

	public static int spToPx(Activity ac, int sp) {
		init(ac);
		float scale = dm.scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	public static int pxToSp(Activity ac, int px) {
		init(ac);
		float scaleDensity = dm.scaledDensity;
		return (int) (px / scaleDensity + 0.5f);
	}

}
