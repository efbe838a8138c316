package com.baoyz.swipemenulistview;

import android.content.Context;

/** Stand-in for the SwipeMenuListView library: one button of a row's swipe menu (width in px, icon). */
public class SwipeMenuItem {
	int width;
	int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		icon = resId;
	}
}
