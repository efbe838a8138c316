/*
 * Maps progress by tan((2x-1)π/4)/2 + 0.5: 0, 0.5, 1 stay fixed, slowest mid-way.
 */
package com.dortazo.mihuo.smile;

import android.view.animation.Interpolator;

public class DecelerateAccelerateInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		return (float) (Math.tan((2 * input - 1) / 4.0f * Math.PI) / 2 + 0.5f);
	}
}
