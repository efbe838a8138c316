/*
 * Lists the user's own comments and replies, newest first. iniData splits the ids from
 * MySelfInfo.getReplyComments by prefix and asks comment/commentBaseInfo for the comments. Its
 * handler always goes on to initReplay, which asks reply/replyBaseInfo, and that handler always
 * ends in sortList. Both responses accumulate in tempList, which sortList orders by time and
 * copies into the list shared with the adapter and RefreshListView. Because each step runs in a
 * finally block, a failed step still lets the later ones show whatever was collected.
 */
package com.dortazo.mihuo.activity.mimy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.activity.misearch.PostOfGroupInfoActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByYoukuSDKActivity;
import com.dortazo.mihuo.adapter.MyBbsPublishAdapter;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子回复
 */
public class BbsPublishFragment extends Fragment implements RefreshListView.PullEvent,
		AdapterView.OnItemClickListener {
	/**
	 * 用户圈子信息
	 */
	private List<Map<String, String>> list, tempList;
	/**
	 * 用户圈子评论的id和回复的id
	 */
	private List<String> bbsList,commentList, replayList;
	private RefreshListView refreshListView;
	private MyBbsPublishAdapter adapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_publish_item, null);
		list = new ArrayList<Map<String, String>>();
		// Collects comment and reply rows from both requests before they reach the visible list.
		tempList = new ArrayList<Map<String, String>>();
		commentList = new ArrayList<String>();
		replayList = new ArrayList<String>();
		adapter = new MyBbsPublishAdapter(list, getActivity(),
				R.layout.mybbs_publish_item);
		refreshListView = new RefreshListView(view, getActivity(), this, list,
				adapter, this);
		iniData();
		return view;
	}

	private void iniData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		bbsList = MySelfInfo.getInstance().getReplyComments();
		// Cleared on every run so that a refresh repeats no ids or rows from the previous one.
		replayList.clear();
		commentList.clear();
		tempList.clear();
		for(int i = 0;i<bbsList.size();i++){
			// Ids starting with "C" are comments and all others are replies. Every "C" or "R"
			// character is removed, so "C123" becomes "123" and "R45" becomes "45".
			if(bbsList.get(i).startsWith("C")){
				commentList.add(bbsList.get(i).replace("C", ""));
			}else{
				replayList.add(bbsList.get(i).replace("R", ""));
			}
		}
		params.add(new BasicNameValuePair("commentIds",
				JsonUtils.listToJsonArray(commentList)));
		ServerApi.request("comment/commentBaseInfo", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						try {
							// The return still passes through the finally block, so initReplay
							// runs even when this request fails.
							if (message == null) {
								return;
							}
							if (message.errCode == 0) {
								JSONObject jsonObject = message.data
										.getJSONObject("baseInfos");
								tempList.addAll(JsonUtils.parseDoubleJson(jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// Starting the reply request only after the comment response keeps
							// both additions to tempList in sequence and lets sortList run once,
							// after both.
							initReplay();
						}
					}
				});
	}

	private void initReplay(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("replyIds",
				JsonUtils.listToJsonArray(replayList)));
		ServerApi.request("reply/replyBaseInfo", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						try {
							if (message == null) {
								return;
							}
							if (message.errCode == 0) {
								JSONObject jsonObject = message.data
										.getJSONObject("baseInfos");
								tempList.addAll(JsonUtils.parseDoubleJson(jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// Runs even after a failure or a JSON error, so any rows already
							// collected are still shown.
							sortList();
						}
					}
				});
	}
	/**
	 * 根据时间对评论进行排序
	 */
	private void sortList() {
		Collections.sort(tempList, new Comparator<Map<String, String>>() {

			@Override
			public int compare(Map<String, String> lhs, Map<String, String> rhs) {
				String commentTime = "";
				String commentTimeRhs = "";
				// Rows without commentTime are timed by their replyTime instead.
				if(lhs.get("commentTime")==null){
					commentTime = lhs.get("replyTime");
				}else{
					commentTime = lhs.get("commentTime");
				}
				if(rhs.get("commentTime")==null){
					commentTimeRhs  = rhs.get("replyTime");
				}else{
					commentTimeRhs  = rhs.get("commentTime");
				}
				Long lastTime = DateUtil.getStringtoDate(commentTime);
				Long lastTimeRhs = DateUtil.getStringtoDate(commentTimeRhs);
				// Arguments are reversed for descending order, so a row timed 11:00 sorts before
				// one timed 10:00.
				return Long.compare(lastTimeRhs, lastTime);
			}
		});
		// Refilled in place so the adapter and RefreshListView keep seeing the same list object.
		list.clear();
		list.addAll(tempList);
		refreshListView.initListView(list);
	}
	@Override
	public void refreshEvent() {
		iniData();
	}

	@Override
	public void loadMoreEvent() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Rows whose commentType is "2" open a post chosen by postSourceType: "5" opens the group
		// post with its group id, "4" opens CollstellationInfoActivity, and anything else opens
		// the official detail with postType. All other rows open the video page by videoId.
		if (list.get(position).get("commentType").equals("2")) {
			if(list.get(position).get("postSourceType").equals("5")){
				intent.setClass(getActivity(), PostOfGroupInfoActivity.class);
				intent.putExtra("postId", list.get(position).get("postId"));
				intent.putExtra("groupId", list.get(position).get("postGroupId"));
			}else if(list.get(position).get("postSourceType").equals("4")){
				intent.setClass(getActivity(), CollstellationInfoActivity.class);
				intent.putExtra("postId", list.get(position).get("postId"));
			}else{
				intent.setClass(getActivity(), MiTextpicOfficialDetailActivity.class);
				intent.putExtra("postId", list.get(position).get("postId"));
				intent.putExtra("postType", list.get(position).get("postSourceType"));
			}
		} else {
			intent.setClass(getActivity(), MiVideoDetailByYoukuSDKActivity.class);
			intent.putExtra("videoid", list.get(position).get("videoId"));
		}
		startActivity(intent);
	}

}
