/*
 * Holds one post's fields as strings plus a list of picture addresses, filled from a server JSON
 * object by parseData or set one at a time. getInstance hands out one shared object, created on
 * the first call, and parseData overwrites it in place, so every caller holding it sees the last
 * parsed post; new PostInfo() still gives separate objects. parseData reads keys in a fixed order
 * and stops at the first one that fails. Picture entries are kept as given or, when they are
 * nested arrays, joined into download addresses under ServerApiConfig.DOWN_LINK.
 */
package com.dortazo.mihuo.model;

import android.text.TextUtils;

import com.dortazo.framework.net.ServerApiConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostInfo {

	/**
	 * 单例
	 */
	public static PostInfo instance;
	
	private String postId;// 帖子的唯一标记
	private String postSourceType;// 帖子来源类型
	private String postOwner; // 发帖人
	private String isHideName; // 是否匿名
	private String postType; // 普通or精选or置顶的帖子
	private String isPromotePost;// 是否推广
	private String postTitle; // 帖子标题
	private String postContent; // 帖子内容
	private List<String> postPics = new ArrayList<String>(); // 帖子图片
	private String postPublishTime;// 发帖时间
	private String postRecentReplyTime; // 最近回帖时间
	private String postPraises;// 点赞人数
	private String postComments;// 回复人数
	private String postGroupId; // 板块id
	
	/**
	 * Starts true and parseData never touches it, so only setHindTable changes it.
	 */
	private boolean isHindTable = true;

	public boolean isHindTable() {
		return isHindTable;
	}

	public void setHindTable(boolean isHindTable) {
		this.isHindTable = isHindTable;
	}

	/**
	 * Lazily creates the shared object; each later call returns that same object until instance is
	 * reassigned.
	 */
	public static PostInfo getInstance() {
		if (instance == null) {
			instance = new PostInfo();
		}
		return instance;
	}

	/**
	 * A null obj does nothing. A missing key throws JSONException, which is printed, so that field
	 * and every later one keep their old values.
	 */
	public void parseData(JSONObject obj) {
		try {
			if (obj != null) {
				setPostId(obj.getString("postId"));
				setPostSourceType(obj.getString("postSourceType"));
				setPostOwner(obj.getString("postOwner"));
				setIsHideName(obj.getString("isHideName"));
				setPostType(obj.getString("postType"));
				setIsPromotePost(obj.getString("isPromotePost"));
				setPostTitle(obj.getString("postTitle"));
				setPostContent(obj.getString("postContent"));
				setPostPraises(obj.getString("postPraises"));
				setPostComments(obj.getString("postComments"));
				// The value is taken as text and parsed as a JSON array; an empty string leaves
				// the freshly made picture list empty.
				String picsPath = obj.getString("postPics");
				// A new list replaces the old one rather than clearing it, so a list got earlier
				// from getPostPics keeps the previous post's pictures.
				postPics = new ArrayList<String>();
				if (!TextUtils.isEmpty(picsPath)) {
					JSONArray jar = new JSONArray(picsPath);
					for (int i = 0; i < jar.length(); i++) {
						// picsPath is reused to hold the current element, and the element must be
						// a string for this cast.
						picsPath = (String) jar.get(i);
						// 嵌套数组格式：[目录, 文件名, 后缀]，拼接成下载地址
						if (picsPath.startsWith("[")) {
							JSONArray picJar = new JSONArray(picsPath);
							String servername = picJar.get(0).toString();
							String fileOldName = picJar.get(1).toString();
							String small_type = picJar.get(2).toString();
							// With the element ["img","a1","jpg"] this gives DOWN_LINK +
							// "img/a1.jpg"; entries past the third are ignored, and fewer than
							// three throws JSONException, which leaves the pictures added so far.
							String imgurl = ServerApiConfig.DOWN_LINK
									+ servername + "/" + fileOldName + "."
									+ small_type; // 图片下载地址
							postPics.add(imgurl);
						} else {
							postPics.add((String) jar.get(i));
						}
					}
				}
				// Read after the pictures, so a failure in the picture loop leaves these three
				// fields at their old values.
				setPostPublishTime(obj.getString("postPublishTime"));
				setPostRecentReplyTime(obj.getString("postRecentReplyTime"));
				setPostGroupId(obj.getString("postGroupId"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostSourceType() {
		return postSourceType;
	}

	public void setPostSourceType(String postSourceType) {
		this.postSourceType = postSourceType;
	}

	public String getPostOwner() {
		return postOwner;
	}

	public void setPostOwner(String postOwner) {
		this.postOwner = postOwner;
	}

	public String getIsHideName() {
		return isHideName;
	}

	public void setIsHideName(String isHideName) {
		this.isHideName = isHideName;
	}

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public String getIsPromotePost() {
		return isPromotePost;
	}

	public void setIsPromotePost(String isPromotePost) {
		this.isPromotePost = isPromotePost;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this object.
	 */
	public List<String> getPostPics() {
		return postPics;
	}

	public void setPostPics(List<String> postPics) {
		this.postPics = postPics;
	}

	public String getPostPublishTime() {
		return postPublishTime;
	}

	public void setPostPublishTime(String postPublishTime) {
		this.postPublishTime = postPublishTime;
	}

	public String getPostRecentReplyTime() {
		return postRecentReplyTime;
	}

	public void setPostRecentReplyTime(String postRecentReplyTime) {
		this.postRecentReplyTime = postRecentReplyTime;
	}

	public String getPostPraises() {
		return postPraises;
	}

	public void setPostPraises(String postPraises) {
		this.postPraises = postPraises;
	}

	public String getPostComments() {
		return postComments;
	}

	public void setPostComments(String postComments) {
		this.postComments = postComments;
	}

	public String getPostGroupId() {
		return postGroupId;
	}

	public void setPostGroupId(String postGroupId) {
		this.postGroupId = postGroupId;
	}

}
