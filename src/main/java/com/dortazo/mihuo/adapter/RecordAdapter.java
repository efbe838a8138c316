/*
 * Inflates item_record for each row and fills one text view from that row's map.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 我的记录：每行显示 "recordContent"（行布局同 OtherinfoStatusFragment 的记录）
 */
public class RecordAdapter extends MyBaseAdapter<String> {

	public RecordAdapter(List<Map<String, String>> list, Context context) {
		super(list, context, R.layout.item_record);
	}

	@Override
	protected void initView(View convertView, int position) {
		TextView record_content = ViewHolder.get(convertView, R.id.record_content);
		// A row whose map lacks "recordContent" shows null as its text.
		record_content.setText(getItem(position).get("recordContent"));
	}
}
