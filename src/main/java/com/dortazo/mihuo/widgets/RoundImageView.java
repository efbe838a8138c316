/*
 * Clips the drawn image content to a rounded rectangle covering the whole view, using a radius
 * from getRadius that subclasses may override. The canvas is saved before the clip and restored
 * after drawing, so the clip covers only the image.
 */
package com.dortazo.mihuo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：内容按圆角矩形裁剪（背景不裁剪）
 */
public class RoundImageView extends ImageView {

	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 圆角半径，默认8dp */
	protected float getRadius() {
		// 8dp in pixels: 16 px at density 2.
		return 8 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, getRadius(), getRadius(), Path.Direction.CW);
		int saveCount = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
