/*
 * Adds a white TextView that setTitle fills. Each setAnchorView puts that TextView and the stock
 * control bar into a new vertical LinearLayout, with the title first, which replaces the
 * controller's own child.
 */
package com.dortazo.mihuo.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

/**
 * 带标题的播放控制条：标题显示在控制条上方
 */
public class CustomMediaController extends MediaController {

	private final TextView titleView;

	public CustomMediaController(Context context) {
		super(context);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public void setAnchorView(View view) {
		// super 会清空并重建控制条，所以每次都重新把标题和控制条竖排放好
		super.setAnchorView(view);
		// The bar that super just built is taken as the first child and detached, so it can be
		// placed inside the new box.
		View bar = getChildAt(0);
		removeView(bar);
		// The title is first removed from the box of the previous anchoring, because a view can
		// have only one parent.
		if (titleView.getParent() != null) {
			((ViewGroup) titleView.getParent()).removeView(titleView);
		}
		LinearLayout box = new LinearLayout(getContext());
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(titleView);
		box.addView(bar);
		addView(box);
	}
}
