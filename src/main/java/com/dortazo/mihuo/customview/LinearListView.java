/*
 * Shows every adapter row stacked top to bottom inside this LinearLayout, without recycling or
 * scrolling. Changes from the adapter rebuild all rows. With fillWidth set, each row is added at
 * full width; otherwise the row layout's own parameters apply.
 */
package com.dortazo.mihuo.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 不滚动的列表：把适配器的每一行依次竖排放进自身，数据变化时整体重建。
 * 可放在 ListView 的条目或 ScrollView 里。
 */
public class LinearListView extends LinearLayout {

	private ListAdapter adapter;
	/**
	 * Read only by fillRows, so setDefaltWight must come before setAdapter, or before a data
	 * change, to take effect.
	 */
	private boolean fillWidth;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** 每一行都按默认宽度（占满整宽）排放，不用行布局自带的宽度 */
	public void setDefaltWight() {
		fillWidth = true;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fillRows();
	}

	private void fillRows() {
		// Every row is discarded and rebuilt from a null convertView, so the cost grows with the
		// adapter count on each change.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (fillWidth) {
				addView(adapter.getView(i, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				addView(adapter.getView(i, null, this));
			}
		}
	}
}
