/*
 * Generic list adapter over a list of string-keyed maps. It reports the list size and items,
 * reuses a recycled row or inflates the layout resource, and then hands the row to initView, which
 * subclasses override to fill it.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public class MyBaseAdapter<T> extends BaseAdapter{
	protected List<Map<String, T>> list;
	protected Context context;
	protected int resourseId;

	public MyBaseAdapter(List<Map<String, T>> list, Context context,
			int resourseId) {
		super();
		this.list = list;
		this.context = context;
		this.resourseId = resourseId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, T> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getOverrideView(position, convertView, parent);
	}

	/**
	 * A recycled convertView skips inflation, so initView sees views still holding the previous
	 * row's text, images and visibility and has to set each one again.
	 */
	protected View getOverrideView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourseId, null);
		}
		initView(convertView,position);
		return convertView;
	}

	protected void initView(View convertView, int position) {

	}
}
