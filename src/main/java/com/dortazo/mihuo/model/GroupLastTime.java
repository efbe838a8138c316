package com.dortazo.mihuo.model;

/** When the user last entered a group (table ENTERGROUP_TIME). */
public class GroupLastTime {
	private String groupId;
	private String enterLastTime;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getEnterLastTime() {
		return enterLastTime;
	}

	public void setEnterLastTime(String enterLastTime) {
		this.enterLastTime = enterLastTime;
	}
}
