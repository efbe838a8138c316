/*
 * A lighter video record with public string fields and no lists, times or shared instance;
 * loadData fills fifteen keys from a JSON object, and toString gives a one-line text of the
 * fields.
 */
package com.dortazo.mihuo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoBaseInfo {

    public String videoId;

    public String videoPlatformId;

    public String videoUrl;

    public String iQiYiAccountId;

    public String videoSource;

    public String videoSmallIcon;

    public String videoIcon;

    public String videoName;

    public String videoDesc;

    public String videoLength;

    public String videoPlays;

    public String videoPraises;

    public String videoComments;

    public String isPromoteVideo;

    public String videoType;

    /**
     * The first missing key throws JSONException, which is printed, and that field and the later
     * ones keep their old values, null on a new object; data must not be null.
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
            videoName = data.getString("videoName");
            videoDesc = data.getString("videoDesc");
            videoLength = data.getString("videoLength");
            videoPlays = data.getString("videoPlays");
            videoPraises = data.getString("videoPraises");
            videoComments = data.getString("videoComments");
            isPromoteVideo = data.getString("isPromoteVideo");
            videoType = data.getString("videoType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Lists thirteen fields; iQiYiAccountId and videoSource are not included.
        return "VideoBaseInfo [videoId=" + videoId + ", videoPlatformId=" + videoPlatformId + ", videoUrl=" + videoUrl
                + ", videoSmallIcon=" + videoSmallIcon + ", videoIcon=" + videoIcon + ", videoName=" + videoName
                + ", videoDesc=" + videoDesc + ", videoLength=" + videoLength + ", videoPlays=" + videoPlays
                + ", videoPraises=" + videoPraises + ", videoComments=" + videoComments + ", isPromoteVideo="
                + isPromoteVideo + ", videoType=" + videoType + "]";
    }
}
