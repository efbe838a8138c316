/*
 * Same rows as ChooseAreaAdapter, with each row's text read from the "provinceName" key.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 选择地区的省列表
 */
public class ChooseProvinceAdapter extends ChooseAreaAdapter {

	public ChooseProvinceAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, "provinceName");
	}
}
