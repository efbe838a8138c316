/*
 * Wraps positions over a short view list: with 3 views, page 7 shows view 1.
 */
package com.dortazo.mihuo.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 循环轮播的分页：页数不设上限，第 position 页显示第 position % 个数 个View，
 * 所以调用者可以一直往后翻。
 */
public class ConstellationRecondAdapter extends ExpressionPagerAdapter {

	public ConstellationRecondAdapter(List<View> views) {
		super(views);
	}

	@Override
	public int getCount() {
		// An empty list reports zero pages, which also keeps the modulo in instantiateItem from
		// dividing by zero.
		return views.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position % views.size());
		// 同一个View可能还挂在别的页位置上
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不移除：这个View可能已被别的页位置重新使用
	}
}
