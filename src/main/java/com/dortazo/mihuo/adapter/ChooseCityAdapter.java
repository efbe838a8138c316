/*
 * Same rows as ChooseAreaAdapter, with each row's text read from the "cityName" key.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 选择地区的市列表
 */
public class ChooseCityAdapter extends ChooseAreaAdapter {

	public ChooseCityAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, "cityName");
	}
}
