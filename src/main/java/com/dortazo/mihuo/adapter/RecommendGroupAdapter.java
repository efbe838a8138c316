/*
 * Uses ExpressionPagerAdapter's behaviour unchanged for the recommended group pages.
 */
package com.dortazo.mihuo.adapter;

import android.view.View;

import java.util.List;

/**
 * 推荐小组的分页，与 ExpressionPagerAdapter 相同
 */
public class RecommendGroupAdapter extends ExpressionPagerAdapter {

	public RecommendGroupAdapter(List<View> views) {
		super(views);
	}
}
