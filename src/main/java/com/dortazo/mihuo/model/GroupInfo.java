/*
 * Holds one group relation parsed from JSON into three string fields.
 */
package com.dortazo.mihuo.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A group another user belongs to (common/getOtherGroupInfo): relationType "0" joined, "1" created. */
public class GroupInfo {
	private String groupName;
	private String relationTime;
	private String relationType;

	/**
	 * getString throws JSONException if any of the three keys is missing.
	 */
	public void parseData(JSONObject data) throws JSONException {
		groupName = data.getString("groupName");
		relationTime = data.getString("relationTime");
		relationType = data.getString("relationType");
	}

	public String getGroupName() {
		return groupName;
	}

	public String getRelationTime() {
		return relationTime;
	}

	public String getRelationType() {
		return relationType;
	}
}
