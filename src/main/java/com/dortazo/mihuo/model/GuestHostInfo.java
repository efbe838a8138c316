/*
 * Bean for a guest or host entry. parseData fills it from JSON, and its getters and setters read
 * and write each field.
 */
package com.dortazo.mihuo.model;

import org.json.JSONException;
import org.json.JSONObject;

//座上宾，或者是主人的model
public class GuestHostInfo {
	/**
	 * parseData never reads this field; only setGuestOrHost sets it.
	 */
	private String GuestOrHost;// 座上宾或主人
	private String guestHostId;// 座上宾id
	private String name;// 姓名
	private String headIcon;// 头像
	private String fansNum;// 粉丝数量
	private String linkUrl;// 链接页面

	/**
	 * A null job leaves every field unchanged. A missing key stops the reads at that key, so the
	 * fields after it keep their prior values.
	 */
	public void parseData(JSONObject job) {
		if (job != null) {
			try {
				guestHostId = job.getString("guestHostId");
				name = job.getString("name");
				headIcon = job.getString("headIcon");
				fansNum = job.getString("fansNum");
				linkUrl = job.getString("linkUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getGuestOrHost() {
		return GuestOrHost;
	}

	public void setGuestOrHost(String guestOrHost) {
		GuestOrHost = guestOrHost;
	}

	public String getGuestHostId() {
		return guestHostId;
	}

	public void setGuestHostId(String guestHostId) {
		this.guestHostId = guestHostId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

}
