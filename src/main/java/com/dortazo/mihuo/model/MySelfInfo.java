/*
 * Holds one user profile, with its privacy and message settings and several lists of string
 * entries, as a single shared object. getInstance creates that object lazily, and later calls
 * return the same one until setInstance swaps it. loadData copies a server JSON object into the
 * string fields, then rebuilds each list from a nested JSON string, and finally marks the data as
 * loaded. Callers then read through getters that hand out the live lists and JSON object. They can
 * change single settings through setValue or the individual setters.
 */
package com.dortazo.mihuo.model;

import com.dortazo.mihuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * @Description: 我的信息
 */
public class MySelfInfo
{
	/**
	 * Public field that no method in this class reads or writes; it holds whatever callers assign
	 * to it.
	 */
	public String XZconstellation;

	private String userId;
	private String nickName;
	private String smallIcon;
	private String icon;
	private String note;
	private String lv;
	private String activeValue;
	private String birthDay;    // 生日
	private String showBirthDay; // 是否显示生日，0不显示，1显示
	private String cityInfo;   // 地区信息
	private String showCityInfo;    // 是否显示地区信息，0不显示，1显示
	private String isHiddenName;    // 是否隐身，0不是，1是
	private String codedLock;   // 密码
	private String isOpenCodedLock; // 是否开启密码锁，0不是，1是
	private String isAcceptHelpMsg; // 是否接收帮扶信息，1是，0否
	private String isAcceptStarMsg; // 是否接收星座运势，1是，0否
	private String isAcceptGroupMsg;// 是否接收群聊信息，1是，0否
	private String maritalStatus;   // 婚姻状况
	private String lastLoginTime;   // 登录时间
	private String praiseNum;   // 获赞次数
	private String lastSignInTime;  //最近签到时间

	/**
	 * Each list starts empty, and loadData empties them all before it fills them again.
	 */
	private List<String> favVideos = new ArrayList<String>();   // 收藏的视频
	private List<String> favPosts = new ArrayList<String>();   // 收藏的帖子
	private List<String> posts = new ArrayList<String>();      // 发表的帖子
	private List<String> blacklist = new ArrayList<String>();         // 黑名单的用户
	private List<String> ignoreList = new ArrayList<String>();        // 忽略的用户
    private List<String> selfGroups = new ArrayList<String>();        // 自己组团，自己拥有的组团
    private List<String> focusGroups = new ArrayList<String>();       // 关注的组
    private List<String> replyComments = new ArrayList<String>();    //回复的评论
    private List<String> favTopics = new ArrayList<String>();    //收藏的话题
	private JSONObject taskProgress;    // 任务进度
	private List<Map<String, String>> systemMsg = new ArrayList<Map<String, String>>();   // 系统消息

	/**
	 * Object behind getInstance; it is null until the first getInstance call, or after
	 * setInstance(null).
	 */
	private static MySelfInfo instance = null;

	/**
	 * Creates the object on the first call and returns that same object afterwards. After
	 * setInstance(null), the next call builds a fresh, empty MySelfInfo whose bHasData is false.
	 */
	public static MySelfInfo getInstance()
	{
		if(null == instance)
		{
			instance = new MySelfInfo();
		}
		return instance;
	}

	/**
	 * Fills this instance from the profile JSON. Every key is required. The first missing key or
	 * bad value throws JSONException, which is only printed, and every later field keeps its
	 * previous value (the lists are all emptied just before the first of them is read). bHasData
	 * is set true even then.
	 */
	public void loadData(JSONObject json)
	{
		try
		{
			// Scalar keys are read in this order, so when one key is missing, the fields listed
			// above it already hold new values and those below it keep old ones.
			userId = json.getString("userId");
			nickName = json.getString("nickName");
			smallIcon = json.getString("smallIcon");
			icon = json.getString("icon");
			note = json.getString("note");
			lv = json.getString("lv");
			activeValue = json.getString("activeValue");
			birthDay = json.getString("birthDay");
			showBirthDay = json.getString("showBirthDay");
			cityInfo = json.getString("cityInfo");
			maritalStatus = json.getString("maritalStatus");
			praiseNum = json.getString("praiseNum");
			lastLoginTime = json.getString("lastLoginTime");
			showCityInfo =json.getString("showCityInfo");
			isHiddenName = json.getString("isHiddenName");
			codedLock = json.getString("codedLock");
			isOpenCodedLock = json.getString("isOpenCodedLock");
			isAcceptHelpMsg = json.getString("isAcceptHelpMsg");
			isAcceptStarMsg = json.getString("isAcceptStarMsg");
			isAcceptGroupMsg = json.getString("isAcceptGroupMsg");
			lastSignInTime = json.getString("lastSignInTime");
			// Clearing comes after all scalar reads, so a missing scalar key leaves the old lists
			// untouched. Once the lists are cleared, a failure inside one list leaves the entries
			// it already added, every later list stays empty, and taskProgress keeps its old
			// object.
			selfGroups.clear(); focusGroups.clear(); favVideos.clear(); favPosts.clear(); favTopics.clear();
			posts.clear(); replyComments.clear(); blacklist.clear(); ignoreList.clear(); systemMsg.clear();
			//自己组建的团
			JSONObject jsonObject = new JSONObject(json.getString("selfGroups"));
			JSONArray jsonArray =jsonObject.getJSONArray("arr");
			for (int i = 0; i < jsonArray.length(); i++) {
				selfGroups.add(jsonArray.getString(i));
			}
			//关注的团
			JSONObject jsObj = new JSONObject(json.getString("focusGroups"));
			JSONArray jsArr =jsObj.getJSONArray("arr");
			for (int i = 0; i < jsArr.length(); i++) {
				focusGroups.add(jsArr.getString(i));
			}
			// The same nested "arr" layout applies to every list below; an empty array leaves that
			// list empty.
			JSONObject jobject = new JSONObject(json.getString("favVideos"));
			JSONArray jarray = jobject.getJSONArray("arr");
			for (int i = 0; i < jarray.length(); i++) {
				favVideos.add(jarray.getString(i));
			}
			JSONObject jobjectPost = new JSONObject(json.getString("favPosts"));
			JSONArray jarrayPost = jobjectPost.getJSONArray("arr");
			for (int i = 0; i < jarrayPost.length(); i++) {
				favPosts.add(jarrayPost.getString(i));
			}
			JSONObject jobjectTopics = new JSONObject(json.getString("favTopics"));
			JSONArray jarrayTopics = jobjectTopics.getJSONArray("arr");
			for (int i = 0; i < jarrayTopics.length(); i++) {
				favTopics.add(jarrayTopics.getString(i));
			}
			JSONObject jobjectRePost = new JSONObject(json.getString("posts"));
			JSONArray jarrayPostRe = jobjectRePost.getJSONArray("arr");
			for (int i = 0; i < jarrayPostRe.length(); i++) {
				posts.add(jarrayPostRe.getString(i));
			}

			//评论回复信息
			JSONObject jobjectReplyCommts = new JSONObject(json.getString("replyComments"));
			JSONArray jarrayReplyCommts = jobjectReplyCommts.getJSONArray("arr");
			for (int i = 0; i < jarrayReplyCommts.length(); i++) {
				replyComments.add(jarrayReplyCommts.getString(i));
			}

			// 黑名单
			JSONObject jobjectBlack = new JSONObject(json.getString("blacklist"));
			JSONArray jarrayBlack = jobjectBlack.getJSONArray("arr");
			for (int i = 0; i < jarrayBlack.length(); i++) {
				blacklist.add(jarrayBlack.getString(i));
			}
			// 忽略用户
			JSONObject jobjectIgnore = new JSONObject(json.getString("ignoreList"));
			JSONArray jarrayIgnore = jobjectIgnore.getJSONArray("arr");
			for (int i = 0; i < jarrayIgnore.length(); i++) {
				ignoreList.add(jarrayIgnore.getString(i));
			}

			//系统消息
			JSONObject jsereralMsg = new JSONObject(json.getString("systemMsg"));
		    // Unlike the lists above, the "arr" member of systemMsg is a JSON object rather than
		    // an array; JsonUtils.parseDoubleJson turns it into maps, which are appended here.
		    JSONObject jsObject_msg= jsereralMsg.getJSONObject("arr");
			systemMsg.addAll(JsonUtils.parseDoubleJson(jsObject_msg));
			//任务进度
			JSONObject jin = new JSONObject(json.getString("taskProgress"));
			// taskProgress keeps the "arr" object itself rather than copying it into a list, so
			// both taskProgress getters return this same JSONObject.
			taskProgress = jin.getJSONObject("arr");
		}
		catch(JSONException e)
		{
			// Only JSONException is caught; after printing it, the method still goes on to mark
			// the data as loaded.
			e.printStackTrace();
		}
		bHasData = true;
	}
	
	
	// 数据已加载
	private boolean bHasData = false;

	/**
	 * Like every list getter here, this returns the field itself, so a caller's changes show up
	 * here and the next loadData clears and refills that same object.
	 */
	public List<String> getReplyComments() {
		return replyComments;
	}
	/**
	 * Returns the same field as getTaskProgress; it is null until loadData reaches the
	 * taskProgress key or a setter assigns it.
	 */
	public JSONObject getTaskProgressList() {
		return taskProgress;
	}

	/**
	 * Assigns the same field as setTaskProgress.
	 */
	public void setTaskProgressList(JSONObject taskProgressList) {
		this.taskProgress = taskProgressList;
	}

	/**
	 * Routes one setting to its setter by key name. Only showBirthDay, showCityInfo, isHiddenName,
	 * smallIcon and isOpenCodedLock are handled; any other key is ignored, and a null key throws
	 * NullPointerException. For example, setValue("showCityInfo", "0") sets showCityInfo to "0".
	 */
	public void setValue(String key, String val) {
		if (key.equals("showBirthDay")) {
			this.setShowBirthDay(val);
		}else if (key.equals("showCityInfo")) {
			this.setShowCityInfo(val);
		}else if (key.equals("isHiddenName")) {
			this.setIsHiddenName(val);
		}else if (key.equals("smallIcon")) {
			this.setSmallIcon(val);
		}else if (key.equals("isOpenCodedLock")) {
			this.setIsOpenCodedLock(val);
		}
	}

	/**
	 * True once loadData has run, even if it stopped part way, or after setbHasData(true); false
	 * for a new instance.
	 */
	public boolean isbHasData() {
		return bHasData;
	}

	public void setbHasData(boolean bHasData) {
		this.bHasData = bHasData;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSmallIcon() {
		return smallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		this.smallIcon = smallIcon;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLv() {
		return lv;
	}

	public void setLv(String lv) {
		this.lv = lv;
	}

	public String getActiveValue() {
		return activeValue;
	}

	public void setActiveValue(String activeValue) {
		this.activeValue = activeValue;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getShowBirthDay() {
		return showBirthDay;
	}

	public void setShowBirthDay(String showBirthDay) {
		this.showBirthDay = showBirthDay;
	}

	public String getCityInfo() {
		return cityInfo;
	}

	public void setCityInfo(String cityInfo) {
		this.cityInfo = cityInfo;
	}

	public String getShowCityInfo() {
		return showCityInfo;
	}

	public void setShowCityInfo(String showCityInfo) {
		this.showCityInfo = showCityInfo;
	}

	public String getIsHiddenName() {
		return isHiddenName;
	}

	public void setIsHiddenName(String isHiddenName) {
		this.isHiddenName = isHiddenName;
	}

	public String getCodedLock() {
		return codedLock;
	}

	public void setCodedLock(String codedLock) {
		this.codedLock = codedLock;
	}

	public String getIsOpenCodedLock() {
		return isOpenCodedLock;
	}

	public void setIsOpenCodedLock(String isOpenCodedLock) {
		this.isOpenCodedLock = isOpenCodedLock;
	}

	public String getIsAcceptHelpMsg() {
		return isAcceptHelpMsg;
	}

	public void setIsAcceptHelpMsg(String isAcceptHelpMsg) {
		this.isAcceptHelpMsg = isAcceptHelpMsg;
	}

	public String getIsAcceptStarMsg() {
		return isAcceptStarMsg;
	}

	public void setIsAcceptStarMsg(String isAcceptStarMsg) {
		this.isAcceptStarMsg = isAcceptStarMsg;
	}

	public String getIsAcceptGroupMsg() {
		return isAcceptGroupMsg;
	}

	public void setIsAcceptGroupMsg(String isAcceptGroupMsg) {
		this.isAcceptGroupMsg = isAcceptGroupMsg;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getLastSignInTime() {
		return lastSignInTime;
	}

	public void setLastSignInTime(String lastSignInTime) {
		this.lastSignInTime = lastSignInTime;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public List<String> getFavVideos() {
		return favVideos;
	}

	/**
	 * Replaces the list object itself, so later loadData calls clear and refill the list passed in
	 * here; the other list setters behave the same way.
	 */
	public void setFavVideos(List<String> favVideos) {
		this.favVideos = favVideos;
	}

	public List<String> getPosts() {
		return posts;
	}

	public void setPosts(List<String> posts) {
		this.posts = posts;
	}

	/**
	 * Replaces the object that getInstance returns; passing null makes the next getInstance create
	 * a new one.
	 */
	public static void setInstance(MySelfInfo instance) {
		MySelfInfo.instance = instance;
	}

	public List<String> getBlacklist() {
		return blacklist;
	}

	public void setBlacklist(List<String> blacklist) {
		this.blacklist = blacklist;
	}

	public List<String> getIgnoreList() {
		return ignoreList;
	}

	public void setIgnoreList(List<String> ignoreList) {
		this.ignoreList = ignoreList;
	}

	public List<String> getFavPosts() {
		return favPosts;
	}

	public void setFavPosts(List<String> favPosts) {
		this.favPosts = favPosts;
	}

	public JSONObject getTaskProgress() {
		return taskProgress;
	}

	public void setTaskProgress(JSONObject taskProgress) {
		this.taskProgress = taskProgress;
	}

	public List<String> getSelfGroups() {
		return selfGroups;
	}

	public void setSelfGroups(List<String> selfGroups) {
		this.selfGroups = selfGroups;
	}

	public List<String> getFocusGroups() {
		return focusGroups;
	}

	public void setFocusGroups(List<String> focusGroups) {
		this.focusGroups = focusGroups;
	}

	public List<String> getFavTopics() {
		return favTopics;
	}

	public void setFavTopics(List<String> favTopics) {
		this.favTopics = favTopics;
	}

    public List<Map<String, String>> getSystemMsg() {
        return systemMsg;
    }

    /**
     * loadData clears and appends to whatever list is set here, so passing null makes the next
     * loadData throw NullPointerException once it reaches the clearing step.
     */
    public void setSystemMsg(List<Map<String, String>> systemMsg) {
        this.systemMsg = systemMsg;
    }
	
	
}
