/*
 * Shows one icon and one label per cell, taking both from the same index of the two arrays.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.ViewHolder;

/**
 * 搜索页的入口格子：图标加名称，两个数组一一对应
 */
public class SearchGridAdapter extends BaseAdapter {

	private Context context;
	private String[] names;
	private int[] icons;

	public SearchGridAdapter(Context context, String[] names, int[] icons) {
		this.context = context;
		this.names = names;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		// The count comes from names alone, so icons must be at least as long as names.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_grid, parent, false);
		}
		ImageView iv_searchGridIcon = ViewHolder.get(convertView, R.id.iv_searchGridIcon);
		TextView tv_searchGridName = ViewHolder.get(convertView, R.id.tv_searchGridName);
		iv_searchGridIcon.setImageResource(icons[position]);
		tv_searchGridName.setText(names[position]);
		return convertView;
	}
}
