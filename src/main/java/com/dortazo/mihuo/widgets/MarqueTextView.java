/*
 * Single-line TextView whose marquee repeats without end, since a repeat limit of -1 means
 * forever.
 */
package com.dortazo.mihuo.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：单行，一直滚动，不需要获得焦点
 */
public class MarqueTextView extends TextView {

	public MarqueTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * Because every instance claims focus, they all scroll at once, even while another view holds
	 * the real focus.
	 */
	@Override
	public boolean isFocused() {
		// 跑马灯只在有焦点时滚动
		return true;
	}
}
