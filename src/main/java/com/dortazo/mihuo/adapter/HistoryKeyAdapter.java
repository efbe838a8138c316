/*
 * Lists strings from the given list, one per row, from the item_history_key layout.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;

/**
 * 搜索历史，一行一个关键词
 */
public class HistoryKeyAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;

	public HistoryKeyAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout; only the text is set again for the new
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history_key, parent, false);
		}
		TextView tv_historyKey = ViewHolder.get(convertView, R.id.tv_historyKey);
		tv_historyKey.setText(list.get(position));
		return convertView;
	}
}
