/*
 * Holds a group's details as strings copied from a JSON object by loadData, and formats them all
 * as text through toString.
 */
package com.dortazo.mihuo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友志群的model类
 */
public class FriendGroupInfo {
	
	public String groupId;
	public String groupIcon;
	public String groupName;
	public String groupNote;
	public String isPromoteGroup;
	
	public String groupOwner;
	public String groupFocus;
	public String groupPraises;

	
	/**
	 * Reads keys in field order. The first missing key throws JSONException, which is caught and
	 * printed, so that field and all later ones keep their prior values (null on a new object).
	 */
	public void loadData(JSONObject data){
		try {
			groupId = data.getString("groupId");
			groupIcon = data.getString("groupIcon");
			groupName = data.getString("groupName");
			groupNote = data.getString("groupNote");
			isPromoteGroup = data.getString("isPromoteGroup");
			groupOwner = data.getString("groupOwner");
			groupFocus = data.getString("groupFocus");
			groupPraises = data.getString("groupPraises");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	@Override
	public String toString() {
		// Lists all eight fields; any unset field appears as "null".
		return "FriendGroupInfo [groupId=" + groupId + ", groupIcon="
				+ groupIcon + ", groupName=" + groupName + ", groupNote="
				+ groupNote + ", isPromoteGroup=" + isPromoteGroup
				+ ", groupOwner=" + groupOwner + ", groupFocus=" + groupFocus
				+ ", groupPraises=" + groupPraises + "]";
	}
}
