/*
 * Reads the display metrics once, from the first context passed in, with a width of -1 meaning not
 * read yet. getscreenH returns the fixed 720 in ps_screenH, and getScreenW returns the real pixel
 * width.
 */
package com.dortazo.mihuo.smile;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 工具类
 * 
 * 
 */
public class ScreenUtils {
	private static int static_screenW = -1;
	private static int static_screenH;
	private static float static_density;

	/** ps的UI设计图的尺寸 **/
	private static int ps_screenH = 720;
	private static int ps_screenW = 1280;
	private static float ps_density = 2;

	private static void init(Context context) {
		if (static_screenW == -1) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			static_screenW = dm.widthPixels;
			static_screenH = dm.heightPixels;
			static_density = dm.density;
		}
	}

	/** 获取高度 **/
	public static int getscreenH(Context context) {
		init(context);
		return ps_screenH;
	}

	/** 获取宽度 **/
	public static float getScreenW(Context context) {
		init(context);
		return static_screenW;
	}

	/** 转换 **/
	public static int dp2px(Context dangMuActivity, float dp) {
		init(dangMuActivity);
		// Rounds to the nearest pixel, for example density 1.5 and 3 dp give 4.5 + 0.5, so 5.
		return (int) (static_density * dp + 0.5f);
	}
}
