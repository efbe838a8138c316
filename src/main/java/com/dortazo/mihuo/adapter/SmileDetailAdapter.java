/*
 * Shows each entry's "icon" URL in a square RoundImageView cell, loaded through ImageLoaderUtils
 * with ic_icon as the placeholder.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.ViewHolder;
import com.dortazo.mihuo.widgets.RoundImageView;

import java.util.List;
import java.util.Map;

/**
 * 聊天中点击小笑脸显示的表情图
 * 
 * @ClassName SmileDetailAdapter
 *
 */
public class SmileDetailAdapter extends MyBaseAdapter<String> {

	private int wight;
	public SmileDetailAdapter(List<Map<String, String>> list, Context context,
			int resourseId) {
		super(list, context, resourseId);
		// Cell side is a quarter of the screen width.
		wight = context.getResources().getDisplayMetrics().widthPixels / 4;
	}

	@Override
	protected void initView(View convertView, int position) {
		// Forces each cell square: on a 1080-pixel-wide screen, 270 by 270.
		convertView.setLayoutParams(new AbsListView.LayoutParams(wight, wight));
		RoundImageView imageView_detail_icon = (RoundImageView) ViewHolder.get(convertView, R.id.imageView_detail_icon);
		ImageLoaderUtils.disPlay(getItem(position).get("icon"),imageView_detail_icon, R.drawable.ic_icon, false, false);
	}
}
