/*
 * Shows one name per row from a list of maps, reading the map key chosen at construction, with the
 * row at index drawn red and the rest black. The protected constructor lets the city and province
 * lists reuse this with their own key.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 选择地区的区列表；省、市列表（ChooseProvinceAdapter、ChooseCityAdapter）同此，
 * 只是显示的字段不同，并标出 setIndex 选中的一行。
 */
public class ChooseAreaAdapter extends MyBaseAdapter<String> {

	private String nameKey;
	/**
	 * -1 matches no position, so no row is highlighted until setIndex is called.
	 */
	private int index = -1;

	public ChooseAreaAdapter(Context context, List<Map<String, String>> list) {
		this(context, list, "areaName");
	}

	protected ChooseAreaAdapter(Context context, List<Map<String, String>> list, String nameKey) {
		super(list, context, R.layout.item_choose_city);
		this.nameKey = nameKey;
	}

	/**
	 * Only stores the index; the colour changes when rows are next drawn.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	protected void initView(View convertView, int position) {
		TextView tv_chooseName = ViewHolder.get(convertView, R.id.tv_chooseName);
		tv_chooseName.setText(getItem(position).get(nameKey));
		tv_chooseName.setTextColor(position == index ? Color.RED : Color.BLACK);
	}
}
