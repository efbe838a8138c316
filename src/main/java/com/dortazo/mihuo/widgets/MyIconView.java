/*
 * RoundImageView with a radius of half its shorter side; for example, 80 by 60 px gives 30, which
 * is a full circle.
 */
package com.dortazo.mihuo.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像
 */
public class MyIconView extends RoundImageView {

	public MyIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float getRadius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}
}
