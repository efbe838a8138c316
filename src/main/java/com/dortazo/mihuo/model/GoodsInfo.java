/*
 * Holds one goods item parsed from JSON into string fields.
 */
package com.dortazo.mihuo.model;

import org.json.JSONException;
import org.json.JSONObject;

/** One item of goods/goodsList. */
public class GoodsInfo {
	private String goodsId;
	private String goodsName;
	private String goodsPrice;
	private String goodsIcon;
	private String goodsUrl;

	/**
	 * Every field is required: getString throws JSONException for a missing key, and the price
	 * stays as the text received.
	 */
	public void parseData(JSONObject data) throws JSONException {
		goodsId = data.getString("goodsId");
		goodsName = data.getString("goodsName");
		goodsPrice = data.getString("goodsPrice");
		goodsIcon = data.getString("goodsIcon");
		goodsUrl = data.getString("goodsUrl");
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getGoodsIcon() {
		return goodsIcon;
	}

	public String getGoodsUrl() {
		return goodsUrl;
	}
}
