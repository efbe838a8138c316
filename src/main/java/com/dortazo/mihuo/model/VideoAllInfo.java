/*
 * Holds the full detail of one video: string fields plus lists of host and guest names, filled
 * from a server JSON object by loadData. getInstance lazily makes one shared object, and loadData
 * overwrites it in place, so callers holding it see the last loaded video. Unlike PostInfo, the
 * two lists are cleared and refilled rather than replaced, so a list obtained earlier from a
 * getter follows each reload. The static instance is not part of a serialized object.
 */
package com.dortazo.mihuo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAllInfo implements Serializable {
    /**
     * Created on the first getInstance call; later calls return the same object, while new
     * VideoAllInfo() still gives separate ones.
     */
    private static VideoAllInfo instance = null;

    public static VideoAllInfo getInstance(){
        if(instance==null){
            instance = new VideoAllInfo();
        }
        return instance;
    }

    private String videoId;// 视频的唯一标记

    private String videoPlatformId;// 视频数据第三方平台的id

    private String videoUrl;// 视频链接

    private String iQiYiAccountId;// 视频在奇艺的帐号

    private String videoSource;// 视频来源

    private String videoSmallIcon;// 封面小图标


    private String videoIcon;// 封面图标

    private String videoName;// 名称

    private String videoDesc;// 介绍

    private List<String> videoHosts = new ArrayList<String>();// 视频主持人名字

    private List<String> videoGuests = new ArrayList<String>();// 视频嘉宾名字

    private String videoLength;// 视频长度

    private String videoPlays;// 播放次数

    private String videoPraises;// 点赞人数

    private String videoComments;// 评论人数

    private String videoPublishTime;// 发布时间

    private String videoUpdateTime;// 最后更新时间

    private String isPromoteVideo;// 是否推广

    private String videoType;// 普通or精选or置顶的视频

    private String videoRecentPlayTime; // 最近播放时间

    private String videoRecentCommentTime;// 最近评论时间

    /**
     * data must not be null. The nineteen string keys are read in this order; the first missing
     * one throws JSONException, which is printed, so that field, every later string and both name
     * lists keep their old values.
     */
    public void loadData(JSONObject data){
        try {
            videoId = data.getString("videoId");
            videoPlatformId = data.getString("videoPlatformId");
            videoUrl = data.getString("videoUrl");
            iQiYiAccountId = data.getString("iQiYiAccountId");
            videoSource = data.getString("videoSource");
            videoSmallIcon = data.getString("videoSmallIcon");
            videoIcon = data.getString("videoIcon");
            videoDesc = data.getString("videoDesc");
            videoName = data.getString("videoName");
            videoLength = data.getString("videoLength");
            videoPlays = data.getString("videoPlays");
            videoPraises = data.getString("videoPraises");
            videoComments = data.getString("videoComments");
            videoPublishTime = data.getString("videoPublishTime");
            videoUpdateTime = data.getString("videoUpdateTime");
            isPromoteVideo = data.getString("isPromoteVideo");
            videoType = data.getString("videoType");
            videoRecentPlayTime = data.getString("videoRecentPlayTime");
            videoRecentCommentTime = data.getString("videoRecentCommentTime");
            // Host names sit one level down, in a "vars" array inside the "videoHosts" object;
            // {"videoHosts":{"vars":["A","B"]}} gives the list [A, B].
            JSONObject hosts = data.getJSONObject("videoHosts");
            JSONArray host_array = hosts.getJSONArray("vars");
            // Cleared only after both lookups succeed, so when "videoHosts" or its "vars" is
            // missing the previous names stay. The list cleared is whatever the field holds,
            // including one passed to setVideoHosts.
            videoHosts.clear();
            for(int i=0;i<host_array.length();i++){
                videoHosts.add(host_array.getString(i));
            }
            // Guests use the same nesting under "videoGuests"; a failure here, after the hosts
            // were refilled, leaves new hosts beside old guests.
            JSONObject guests = data.getJSONObject("videoGuests");
            JSONArray guest_array = guests.getJSONArray("vars");
            videoGuests.clear();
            for(int i=0;i<guest_array.length();i++){
                videoGuests.add(guest_array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getiQiYiAccountId() {
        return iQiYiAccountId;
    }

    public void setiQiYiAccountId(String iQiYiAccountId) {
        this.iQiYiAccountId = iQiYiAccountId;
    }

    /**
     * Returns the live list, which the next loadData clears and refills.
     */
    public List<String> getVideoGuests() {
        return videoGuests;
    }

    /**
     * The given list becomes the one loadData later clears and fills, so it must allow changes.
     */
    public void setVideoGuests(List<String> videoGuests) {
        this.videoGuests = videoGuests;
    }

    public List<String> getVideoHosts() {
        return videoHosts;
    }

    public void setVideoHosts(List<String> videoHosts) {
        this.videoHosts = videoHosts;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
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

    public String getVideoPublishTime() {
        return videoPublishTime;
    }

    public void setVideoPublishTime(String videoPublishTime) {
        this.videoPublishTime = videoPublishTime;
    }

    public String getVideoUpdateTime() {
        return videoUpdateTime;
    }

    public void setVideoUpdateTime(String videoUpdateTime) {
        this.videoUpdateTime = videoUpdateTime;
    }

    public String getIsPromoteVideo() {
        return isPromoteVideo;
    }

    public void setIsPromoteVideo(String isPromoteVideo) {
        this.isPromoteVideo = isPromoteVideo;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoRecentPlayTime() {
        return videoRecentPlayTime;
    }

    public void setVideoRecentPlayTime(String videoRecentPlayTime) {
        this.videoRecentPlayTime = videoRecentPlayTime;
    }

    public String getVideoRecentCommentTime() {
        return videoRecentCommentTime;
    }

    public void setVideoRecentCommentTime(String videoRecentCommentTime) {
        this.videoRecentCommentTime = videoRecentCommentTime;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(String videoSource) {
        this.videoSource = videoSource;
    }
}
