/*
 * Holds another user's public profile in public string fields. loadData copies each field from a
 * JSON object one key at a time. The first missing key throws JSONException, which is printed, and
 * the fields after it keep their earlier values.
 */
package com.dortazo.mihuo.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * @Description: 其他人的基本信息
 */
public class OtherBaseInfo implements Serializable
{

	public String userId;
	public String nickName;
	public String smallIcon;
	public String icon;
	public String bloodType;
	public String note;
	public String lv;
	public String activeValue;
	public String birthDay;    // 生日
	public String showBirthDay; // 是否显示生日，0不显示，1显示
	public String cityId;   // 地区信息
	public String showCityId;

	public String isOpenCodedLock; // 是否开启密码锁，0不是，1是
	public String maritalStatus;   // 婚姻状况
	public String codedLock;
    //最后一次登录时间
    public String lastLoginTime;

	public void loadData(JSONObject json)
	{
		try
		{
			userId = json.getString("userId");
			nickName = json.getString("nickName");
			smallIcon = json.getString("smallIcon");
			icon = json.getString("icon");
			bloodType = json.getString("bloodType");
			note = json.getString("note");
			lv = json.getString("lv");
			activeValue = json.getString("activeValue");
			birthDay = json.getString("birthDay");
			showBirthDay = json.getString("showBirthDay");
			// cityId and showCityId are filled from the cityInfo and showCityInfo keys, not from
			// keys named after these fields.
			cityId = json.getString("cityInfo");
			showCityId = json.getString("showCityInfo");
			maritalStatus = json.getString("maritalStatus");
			codedLock = json.getString("codedLock");
			isOpenCodedLock = json.getString("isOpenCodedLock");
            lastLoginTime = json.getString("lastLoginTime");


		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
}
