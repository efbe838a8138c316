package com.dortazo.mihuo.model;

import org.json.JSONException;
import org.json.JSONObject;

/** One banner of post/getActivity: its picture and the page it opens. */
public class Advertisement {
	private String activityIcon;
	private String activityUrl;

	public void loadData(JSONObject data) throws JSONException {
		activityIcon = data.getString("activityIcon");
		activityUrl = data.getString("activityUrl");
	}

	public String getActivityIcon() {
		return activityIcon;
	}

	public String getActivityUrl() {
		return activityUrl;
	}
}
