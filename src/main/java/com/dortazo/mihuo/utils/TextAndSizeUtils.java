/*
 * Converts a dp size to pixels for the context by handing it to ScreenUtils.dp2px.
 */
package com.dortazo.mihuo.utils;

import android.content.Context;

import com.dortazo.mihuo.smile.ScreenUtils;

public class TextAndSizeUtils {

	public static int dip2px(Context context, int dip) {
		return ScreenUtils.dp2px(context, dip);
	}
}
