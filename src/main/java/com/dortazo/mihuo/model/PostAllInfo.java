/*
 * Parses one post from a JSON object into a PostAllInfo that can be shared through getInstance,
 * including the post's pictures. parseData reads each text field through its setter, then turns
 * the postPics string into Pic entries. Nested arrays become type "1" pictures with small and
 * large links built from ServerApiConfig.DOWN_LINK. Plain strings become type "2" pictures that
 * use the string as the link. The inner Pic class only stores these values behind getters and
 * setters.
 */
package com.dortazo.mihuo.model;

import android.text.TextUtils;
import android.util.Log;

import com.dortazo.framework.net.ServerApiConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAllInfo{

	/**
	 * Public and assignable from outside; getInstance fills it only while it is null.
	 */
	public static PostAllInfo instance ;
	
	private String postId;
	private String postSourceType;
	private String postOwner;
	private String postGroupId;
	private String isHideName;
	private String postType;
	private String isPromotePost;
	private String postTitle;
	private String postContent;
	private List<Pic> postPics= new ArrayList<Pic>();
	private String postPraises;
	private String postComments;
	private String postPublishTime;
	private String postRecentReplyTime;
	/**
	 * Starts true; only setHindTable changes it, and parseData leaves it alone.
	 */
	private boolean isHindTable = true;
	private String ownerName;
	private String groupName;
	/**
	 * Leaves out postGroupId, isHindTable, ownerName and groupName; postPics prints through each
	 * Pic's default toString.
	 */
	@Override
	public String toString() {
		return "PostAllInfo [postId=" + postId + ", postSourceType="
				+ postSourceType + ", postOwner=" + postOwner + ", isHideName="
				+ isHideName + ", postType=" + postType + ", isPromotePost="
				+ isPromotePost + ", postTitle=" + postTitle + ", postContent="
				+ postContent + ", postPics=" + postPics + ", postPraises="
				+ postPraises + ", postComments=" + postComments
				+ ", postPublishTime=" + postPublishTime
				+ ", postRecentReplyTime=" + postRecentReplyTime + "]";
	}
	public static PostAllInfo getInstance() { 
		if(null == instance)
		{
			instance = new PostAllInfo();
		}
		return instance;
	}
	
	/**
	 * A null json does nothing. Every key is required: the first missing one throws JSONException,
	 * which is printed, and nothing after it is set, pictures included. New pictures are added
	 * after whatever postPics already holds.
	 */
	public void parseData(JSONObject json)
	{
		try
		{
			if(null != json)
			{
				setPostId(json.getString("postId"));
				setPostSourceType(json.getString("postSourceType"));
				setPostOwner(json.getString("postOwner"));
				setIsHideName(json.getString("isHideName"));
				setPostType(json.getString("postType"));
				setIsPromotePost(json.getString("isPromotePost"));
				setPostTitle(json.getString("postTitle"));
				setPostContent(json.getString("postContent"));
				
				// postPics is read here but parsed only after every other key, so a missing later
				// key means no pictures are added.
				String pics = json.getString("postPics");
				
				setPostPraises(json.getString("postPraises"));
				setPostComments(json.getString("postComments"));
				setPostPublishTime(json.getString("postPublishTime"));
				setPostRecentReplyTime(json.getString("postRecentReplyTime"));
				setPostGroupId(json.getString("postGroupId"));
				setOwnerName(json.getString("ownerName"));
				setGroupName(json.getString("groupName"));
				
				// An empty postPics string skips picture parsing; otherwise it must be a JSON
				// array whose elements are strings, since each one is cast to String.
				if(!TextUtils.isEmpty(pics ))
				{
					JSONArray jar = new JSONArray(pics);
					for (int i = 0; i < jar.length(); i++) {
						String picUrl = (String) jar.get(i);
						// 以"["开头的是[包名, 文件名, 小图后缀, 大图后缀]数组，否则是直接的图片地址
						if(picUrl.startsWith("["))
						{
							// The nested array needs at least four elements; fewer throw
							// JSONException, and pictures added before that point stay in
							// postPics.
							JSONArray picJar = new JSONArray(picUrl);
							String packageName = picJar.get(0).toString();
							String fileName = picJar.get(1).toString();
							String small_type = picJar.get(2).toString();
							String postfix = picJar.get(3).toString();
							Log.d("TAG", packageName+"------"+fileName+"-----"+small_type+"-----"+postfix);
							// For packageName p, fileName f, small_type jpg and postfix gif, url
							// becomes DOWN_LINK + p/f.jpg and gifUrl becomes DOWN_LINK +
							// p/f_b.gif.
							String url =ServerApiConfig.DOWN_LINK+packageName+"/"+fileName+"."+small_type;
							String gifUrl = ServerApiConfig.DOWN_LINK+packageName+"/"+fileName+"_b."+postfix;
							
							Log.d("TAG", gifUrl);
							Pic pic = new Pic();
							pic.setPicType("1");
							pic.setUrl(url);
							pic.setGifUrl(gifUrl);
							pic.setPackageName(packageName);
							pic.setFileName(fileName);
							pic.setSmall_type(small_type);
							pic.setPostFix(postfix);
							postPics.add(pic );
						}
						else
						{
							// Type 2 pictures set only picType and url; packageName, fileName,
							// small_type, postFix and gifUrl stay null.
							Pic pic = new Pic();
							pic.setPicType("2");
							String url = (String) jar.get(i);
							pic.setUrl(url);
							postPics.add( pic);
						}
					}
				}
				
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
		
	public String getPostGroupId() {
		return postGroupId;
	}

	public void setPostGroupId(String postGroupId) {
		this.postGroupId = postGroupId;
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

	public List<Pic> getPostPics() {
		return postPics;
	}

	public void setPostPics(List<Pic> postPics) {
		this.postPics = postPics;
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

	public String getIsHideName() {
		return isHideName;
	}

	public void setIsHideName(String isHideName) {
		this.isHideName = isHideName;
	}

	
	/**
	 * Flag that is only stored and returned here; nothing in this class reads it otherwise.
	 */
	public boolean isHindTable() {
		return isHindTable;
	}

	public void setHindTable(boolean isHindTable) {
		this.isHindTable = isHindTable;
	}

	
	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Non-static inner class, so each Pic belongs to a PostAllInfo instance; parseData creates
	 * them on the instance it runs on. picType is "1" for pictures built from a nested array and
	 * "2" for a plain link.
	 */
	public class Pic {
		
		private String packageName;
		private String fileName;
		private String small_type;
		private String url;
		private String postFix;

		public String getPostFix() {
			return postFix;
		}

		public void setPostFix(String postFix) {
			this.postFix = postFix;
		}

		private String picType;
		private String gifUrl;
		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getSmall_type() {
			return small_type;
		}

		public void setSmall_type(String small_type) {
			this.small_type = small_type;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getPicType() {
			return picType;
		}

		public void setPicType(String picType) {
			this.picType = picType;
		}

		/**
		 * Set only for type 1 pictures; null for type 2.
		 */
		public String getGifUrl() {
			return gifUrl;
		}

		public void setGifUrl(String gifUrl) {
			this.gifUrl = gifUrl;
		}

	}

}
