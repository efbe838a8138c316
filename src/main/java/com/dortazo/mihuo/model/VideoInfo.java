/*
 * A per-video record of fifteen private string fields with no shared instance; loadData reads the
 * same keys as VideoBaseInfo, but here videoType is optional.
 */
package com.dortazo.mihuo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo {
	private String videoId;// 视频的唯一标记

	private String videoSource;// 视频来源
	
	private String videoPlatformId;// 视频数据第三方平台的id

	private String videoUrl;// 视频链接

	private String videoSmallIcon;// 封面小图标

	private String videoIcon;// 封面图标

	private String videoName;// 名称

	private String videoDesc;// 介绍

	private String videoLength;// 视频长度

	private String videoPlays;// 播放次数

	private String videoPraises;// 点赞人数

	private String videoComments;// 评论人数

	private String isPromoteVideo;// 是否推广

	private String videoType;// 普通or精选or置顶的视频

	private String iQiYiAccountId;

	/**
	 * Each key is read through its setter in this order, with the account id last. The first
	 * missing key other than videoType throws JSONException, which is printed. That field and all later ones keep their
	 * old values, null on a new object. job must not be null.
	 */
	public void loadData(JSONObject job) {
		try {
			setVideoId(job.getString("videoId"));
			setVideoSource(job.getString("videoSource"));
			setVideoPlatformId(job.getString("videoPlatformId"));
			setVideoUrl(job.getString("videoUrl"));
			setVideoSmallIcon(job.getString("videoSmallIcon"));
			setVideoIcon(job.getString("videoIcon"));
			setVideoName(job.getString("videoName"));
			setVideoDesc(job.getString("videoDesc"));
			setVideoLength(job.getString("videoLength"));
			setVideoPlays(job.getString("videoPlays"));
			setVideoPraises(job.getString("videoPraises"));
			setVideoComments(job.getString("videoComments"));
			setIsPromoteVideo(job.getString("isPromoteVideo"));
			// Checked with has, so a response without videoType skips it: the field keeps its
			// previous value (null on a new object) and reading goes on to the account id.
			if (job.has("videoType")) setVideoType(job.getString("videoType"));
			// Assigned directly rather than through a setter, and it stays unset whenever an
			// earlier required key fails.
			iQiYiAccountId = job.getString("iQiYiAccountId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getVideoSource() {
		return videoSource;
	}

	public void setVideoSource(String videoSource) {
		this.videoSource = videoSource;
	}

	public String getIsPromoteVideo() {
		return isPromoteVideo;
	}

	public void setIsPromoteVideo(String isPromoteVideo) {
		this.isPromoteVideo = isPromoteVideo;
	}

	public String getVideoId() {
		return videoId;
	}

	/**
	 * The setters are plain assignments with no checks, so null or empty text is stored as given;
	 * loadData goes through them for every field except the account id.
	 */
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoType() {
		return videoType;
	}

	/**
	 * Apart from loadData with the key present, this is the only place videoType gets a value.
	 */
	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getVideoPlatformId() {
		return videoPlatformId;
	}

	public void setVideoPlatformId(String videoPlatformId) {
		this.videoPlatformId = videoPlatformId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoSmallIcon() {
		return videoSmallIcon;
	}

	public void setVideoSmallIcon(String videoSmallIcon) {
		this.videoSmallIcon = videoSmallIcon;
	}

	public String getVideoIcon() {
		return videoIcon;
	}

	public void setVideoIcon(String videoIcon) {
		this.videoIcon = videoIcon;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoDesc() {
		return videoDesc;
	}

	public void setVideoDesc(String videoDesc) {
		this.videoDesc = videoDesc;
	}

	public String getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public String getVideoPlays() {
		return videoPlays;
	}

	public void setVideoPlays(String videoPlays) {
		this.videoPlays = videoPlays;
	}

	public String getVideoPraises() {
		return videoPraises;
	}

	public void setVideoPraises(String videoPraises) {
		this.videoPraises = videoPraises;
	}

	public String getVideoComments() {
		return videoComments;
	}

	public void setVideoComments(String videoComments) {
		this.videoComments = videoComments;
	}

}
