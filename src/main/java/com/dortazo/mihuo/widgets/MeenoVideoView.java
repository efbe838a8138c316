/*
 * VideoView whose size comes from the parent's measure specs alone, ignoring the video's
 * dimensions.
 */
package com.dortazo.mihuo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满容器的视频播放控件（不按视频比例缩小）
 */
public class MeenoVideoView extends VideoView {

	public MeenoVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 gives the spec size for AT_MOST and EXACTLY, and 0 for
		// UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
