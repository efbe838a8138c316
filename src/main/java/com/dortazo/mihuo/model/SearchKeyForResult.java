/*
 * Splits one search response into three lists of strings, for videos, posts and users, kept on a
 * single shared object from getInstance; the lists are public and stay null until the first
 * loadData call.
 */
package com.dortazo.mihuo.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeyForResult {

    private static SearchKeyForResult instance = null;

    public static SearchKeyForResult getInstance() {
        if (instance == null) {
            instance = new SearchKeyForResult();
        }
        return instance;
    }

    public List<String> videoList;
    public List<String> userList;
    public List<String> postList;

    /**
     * 解析搜索结果中的视频、帖子和用户列表
     */
    public void loadData(JSONObject obj) {
        // Fresh lists are made first, so results never mix with an earlier search. A missing key
        // throws JSONException, which is printed, and that list and those read after it stay
        // empty; for example, with no "postList" key both postList and userList stay empty.
        videoList = new ArrayList<String>();
        postList = new ArrayList<String>();
        userList = new ArrayList<String>();
        try {
            JSONArray jar_video = obj.getJSONArray("videoList");
            for (int i = 0; i < jar_video.length(); i++) {
                videoList.add(jar_video.getString(i));
            }

            JSONArray jar_post = obj.getJSONArray("postList");
            for (int i = 0; i < jar_post.length(); i++) {
                postList.add(jar_post.getString(i));
            }

            JSONArray jar_user = obj.getJSONArray("userList");
            for (int i = 0; i < jar_user.length(); i++) {
                userList.add(jar_user.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
