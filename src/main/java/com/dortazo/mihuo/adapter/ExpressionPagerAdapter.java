/*
 * The page key returned by instantiateItem is the view itself, and isViewFromObject matches it by
 * identity.
 */
package com.dortazo.mihuo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 页面就是给定的View列表（表情分页）
 */
public class ExpressionPagerAdapter extends PagerAdapter {

	/**
	 * Protected so subclasses can index and size the same list directly.
	 */
	protected List<View> views;

	public ExpressionPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the exact view that instantiateItem added, so the list entry can be added again
		// later.
		container.removeView((View) object);
	}
}
