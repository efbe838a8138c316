package com.dortazo.mihuo.smile;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The comments that DanmuShow flies across the screen, with their text size range and colour. */
public class TanmuBean {
	private List<Map<String, String>> tamuList = new ArrayList<Map<String, String>>();

	public List<Map<String, String>> getTamuList() {
		return tamuList;
	}

	public void setTamuList(List<Map<String, String>> tamuList) {
		this.tamuList = tamuList;
	}

	public int getcount() {
		return tamuList.size();
	}

	/** Sizes run from getMinTextSize() up to getMinTextSize() * (1 + getRange()). */
	public int getMinTextSize() {
		return 14;
	}

	public float getRange() {
		return 0.5f;
	}

	public int getColor() {
		return Color.WHITE;
	}
}
