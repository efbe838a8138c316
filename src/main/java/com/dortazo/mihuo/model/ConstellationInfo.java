/*
 * Holds a constellation id and name read from JSON. A missing key stops the read, leaving the
 * remaining fields unset.
 */
package com.dortazo.mihuo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是个星座的model，里边主要包含一个id和一个名字
 */
public class ConstellationInfo {
	public String id;
	public String name;
	
	public void loadData(JSONObject data){
		try {
			id = data.getString("id");
			name = data.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
