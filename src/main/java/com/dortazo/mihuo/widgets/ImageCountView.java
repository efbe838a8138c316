/*
 * Shows a horizontal row of indicator dots for a carousel, each dot an ImageView. setCountNum
 * rebuilds the dots, all unselected, and setSelectOrder marks one selected and the rest
 * unselected. setCountNum must run first, since setSelectOrder reads the array it fills.
 * setImageResourse swaps the drawables but only affects dots drawn after the call.
 */
package com.dortazo.mihuo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortazo.mihuo.R;

/**
 * 
 * @ClassName: ImageCountView
 * @Description: 显示轮播的那种小圆点图片
 */
public class ImageCountView extends LinearLayout {

	private ImageView[] images;

	private int round_select = R.drawable.round_select;
	private int round_unselect = R.drawable.round_unselect;

	public ImageCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setImageResourse(int round_select, int round_unselect) {
		this.round_select = round_select;
		this.round_unselect = round_unselect;
	}

	public ImageCountView(Context context) {
		this(context, null);
	}

	private void init() {
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * 
	 * <p/>
	 * Title: setCountNum
	 * </p>
	 * <p/>
	 * Description: 设置小圆点的数量
	 *
	 * @param countNum
	 */
	public void setCountNum(int countNum) {
		// Only the dots added here are removed, so other children of the layout stay.
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				removeView(images[i]);
			}
		}
		// A count of zero leaves an empty row; a negative count throws.
		images = new ImageView[countNum];
		for (int i = 0; i < countNum; i++) {
			images[i] = new ImageView(getContext());
			images[i].setImageResource(round_unselect);
			// Padding is 8 raw pixels on each side, not scaled by screen density.
			images[i].setPadding(8, 0, 8, 0);
			addView(images[i]);
		}
	}

	/**
	 * 
	 * <p/>
	 * Title: setSelectOrder
	 * </p>
	 * <p/>
	 * Description: 选中某个小圆点
	 * 
	 * @param selectOrder
	 */
	public void setSelectOrder(int selectOrder) {
		// An index at or past the count is ignored and keeps the current selection; a negative
		// index unselects every dot because none matches it.
		if (selectOrder < images.length) {
			int index = 0;
			for (ImageView image : images) {
				if (index == selectOrder) {
					image.setImageResource(round_select);
				} else {
					image.setImageResource(round_unselect);
				}
				index++;
			}
		}
	}
}
