/*
 * Holds one account parsed from JSON; ParseData reads the "id", "appKey" and "appSecret" keys into
 * the fields.
 */
package com.dortazo.mihuo.model;

import org.json.JSONException;
import org.json.JSONObject;

/** An iQiyi platform account (common/getIQiYiAccounts) that videos name by id. */
public class AiqiyiAccountInfo {
	private String id;
	private String appkey;
	private String appSecret;

	/**
	 * getString throws JSONException for a missing key, leaving the fields read before it already
	 * set.
	 */
	public void ParseData(JSONObject data) throws JSONException {
		id = data.getString("id");
		appkey = data.getString("appKey");
		appSecret = data.getString("appSecret");
	}

	public String getId() {
		return id;
	}

	public String getAppkey() {
		return appkey;
	}

	public String getAppSecret() {
		return appSecret;
	}
}
