/*
 * A full-screen, focusable popup that inflates the given layout over a translucent black
 * background and closes when a finger is lifted above or below the child with id pop_layout.
 */
package com.dortazo.mihuo.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dortazo.mihuo.R;

public class MyBasePopuWindow extends PopupWindow {
	private View mMenuView;

	public View getmMenuView() {
		return mMenuView;
	}
	@SuppressWarnings("deprecation")
	public MyBasePopuWindow(Activity context,View.OnClickListener itemsOnClick,int resourseId) { 

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; getmMenuView returns this root so callers can find their own
		// views in it.
		mMenuView = inflater.inflate(resourseId, null); 
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);//全屏
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// In ARGB, 0x33000000 is black at alpha 0x33 out of 0xFF, roughly 20 percent opacity.
		ColorDrawable dw = new ColorDrawable(0x33000000);
		this.setBackgroundDrawable(dw); 
		
		// 点击弹出布局以外的区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int bottom = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y=(int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only the vertical bounds are checked. If pop_layout spans 400 to 900,
					// lifting at y 300 or 950 dismisses, while y 600 keeps the popup open.
					// Returning true consumes every touch.
					if (y<height||bottom<y) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
