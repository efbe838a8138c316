/*
 * Shows one group's page: its header (icon, name, note), a join bar, and a paged post list that
 * can be switched between all, featured and hot posts. onCreate reads the group id and owner from
 * the launching intent, and initData then starts the group-info request and the first page of
 * posts. Every server call is asynchronous, and its handler writes into postGroupList, which the
 * adapter and RefreshListView also hold. The type, startIndex and num fields carry the selected
 * tab and the paging position between taps, pull-to-refresh and load-more. The join request sets
 * StaticVariable.isRefreshGroup, and onResume checks that flag to rebuild the page.
 */
package com.dortazo.mihuo.activity.misearch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.user.LoginActivity;
import com.dortazo.mihuo.adapter.PostOfGroupAdapter;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.dao.EnterGroupLasttimeDao;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.PostAllInfo;
import com.dortazo.mihuo.utils.CloseActivityClass;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.widgets.MyIconView;
import com.dortazo.mihuo.widgets.RefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener, RefreshListView.PullEvent{
	private LinearLayout liner_enterGroup,linear_list;
	private ImageView iv_back,v_editgroupPost,iv_shareGroup,iv_searchGroupPost;
	private Button btn_allPost,btn_perfectPost,btn_hotPost;
	private MyIconView myIv_groupInfoIcon;
	private TextView tv_groupInfoName, tv_groupInfoNote;
	private ListView listView_pull;
	private FriendGroupInfo friendGroupInfo;
	/**
	 * Holds only this page's group id, because getGroupInfo takes a list of ids and reads the
	 * answer for the first one.
	 */
	private List<String> groupIdList;
	private RefreshListView refresh;
	private PostOfGroupAdapter postOfGroupAdapter;
	/**
	 * postGroupList is the list the adapter and RefreshListView display, so handlers change it in
	 * place. hotInfoList is scratch space for the hot entries of the latest all-posts response.
	 */
	private List<PostAllInfo> postGroupList, hotInfoList;
	private EnterGroupLasttimeDao dao;
	private String groupId="",groupOwner="";
	/**
	 * startIndex is a page number, not an offset, and num is the page size. type is the selected
	 * tab: 1 all, 2 featured, 3 hot.
	 */
	private int startIndex = 0,num = 20,type = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupinfo);
		groupId = getIntent().getStringExtra("groupId");
		groupOwner = getIntent().getStringExtra("groupOwner");
		Log.i("--groupOwner->", "--"+groupOwner);
		groupIdList = new ArrayList<>();
		// Wraps the id in a one-element list so it can be passed to getGroupInfo.
		groupIdList.add(groupId);
		findViews();
		initData();
	}
	public void findViews(){
		iv_back = (ImageView) findViewById(R.id.image_back);
		iv_back.setOnClickListener(this);
		myIv_groupInfoIcon = (MyIconView) findViewById(R.id.myIv_groupInfoIcon);
		myIv_groupInfoIcon.setOnClickListener(this);
		tv_groupInfoName = (TextView) findViewById(R.id.tv_groupInfoName);
		tv_groupInfoNote = (TextView) findViewById(R.id.tv_groupInfoNote);
		liner_enterGroup = (LinearLayout) findViewById(R.id.liner_enterGroup);
		liner_enterGroup.setOnClickListener(this);
		
		linear_list = (LinearLayout) findViewById(R.id.linear_list);
		listView_pull = (ListView) findViewById(R.id.listView_pull);
		
		btn_allPost = (Button) findViewById(R.id.btn_allPost);
		btn_allPost.setOnClickListener(this);
		btn_perfectPost = (Button) findViewById(R.id.btn_perfectPost);
		btn_perfectPost.setOnClickListener(this);
		btn_hotPost = (Button) findViewById(R.id.btn_hotPost);
		btn_hotPost.setOnClickListener(this);
		v_editgroupPost = (ImageView) findViewById(R.id.v_editgroupPost);
		v_editgroupPost.setOnClickListener(this);
		iv_shareGroup = (ImageView) findViewById(R.id.iv_shareGroup);
		iv_shareGroup.setOnClickListener(this);
		iv_searchGroupPost = (ImageView) findViewById(R.id.iv_searchGroupPost);
		iv_searchGroupPost.setOnClickListener(this);
	}
	
	public void initData(){
		postGroupList = new ArrayList<>();
		hotInfoList = new ArrayList<>();
		friendGroupInfo = new FriendGroupInfo();
		getGroupInfo(groupIdList);
		// Hides the join bar when the logged-in user owns the group or the group is already among
		// the user's followed groups. The followed-groups check runs even when no user data is
		// loaded.
		if((MySelfInfo.getInstance().isbHasData() && MySelfInfo.getInstance().getUserId().equals(groupOwner)) || MySelfInfo.getInstance().getFocusGroups().contains(groupId)){
			liner_enterGroup.setVisibility(View.INVISIBLE);
		}else{
			liner_enterGroup.setVisibility(View.VISIBLE);
		}
		// The adapter and RefreshListView both get the same postGroupList, so they display
		// whatever the response handlers put in it.
		postOfGroupAdapter = new PostOfGroupAdapter(this, postGroupList);
		refresh = new RefreshListView(linear_list, this, this, postGroupList, postOfGroupAdapter, this);
		// Loads with the current startIndex, which is 0 on first creation.
		getAllPostList();
		CloseActivityClass.addActivity(this);
		saveTime();
	}
	
	public void saveTime(){
		dao = (EnterGroupLasttimeDao) DatabaseManager.getDAO("EnterGroupLasttimeDao");
		// Records entry time in seconds since the epoch, formatted by DateUtil and stored against
		// this group id.
		dao.updateGroupLasttime(groupId,DateUtil.getDateTostring(System.currentTimeMillis() / 1000L));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myIv_groupInfoIcon:// 团队详情
			intent.setClass(this, GroupBaseInfoActivity.class);
			// This screen passes the id under "groupid", while it receives it under "groupId".
			intent.putExtra("groupid", groupId);
			intent.putExtra("groupName", friendGroupInfo.groupName);
			intent.putExtra("groupOwner", groupOwner);
			startActivity(intent);
			break;
		case R.id.image_back:
			finish();
			break;
		case R.id.iv_searchGroupPost:
			intent.setClass(this, SearchGroupPostActivity.class);
			intent.putExtra("groupid", groupId);
			startActivity(intent);
			break;
		case R.id.v_editgroupPost: // 发布界面
			// Posting needs loaded user data first. If there is none, the user is sent to login.
			if(MySelfInfo.getInstance().isbHasData()){
				if(MySelfInfo.getInstance().getFocusGroups().contains(groupId) || MySelfInfo.getInstance().getUserId().equals(groupOwner)){
					intent.setClass(this, GroupEditPostAvtivity.class);
					intent.putExtra("groupid", groupId);
					startActivity(intent);
				}else{
					Toast.makeText(this, "您还没加入该闺蜜团", Toast.LENGTH_SHORT).show();
				}
			}else{
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_shareGroup:// 分享
			String shareUrl = "http://www.baidu.com";
			// When a web share base is configured, the link becomes that base plus
			// "group.html?groupId=" and the group's id. Otherwise the fixed default string is
			// used.
			if (!TextUtils.isEmpty(StaticVariable.webShareUrl)) {
				shareUrl = StaticVariable.webShareUrl
						+ "group.html?groupId=" + friendGroupInfo.groupId;
			}
			String text = friendGroupInfo.groupNote;
			Log.i("--groupNote-->", "-->" + friendGroupInfo.groupNote);
			String commentText = "";
			String imagPath = friendGroupInfo.groupIcon;
			String title = friendGroupInfo.groupName;
			BaseSDKProxy.startShare(this, shareUrl, text, commentText, imagPath,title);
			CommonShare.ShareTimes();
			break;
		case R.id.liner_enterGroup:
			if(MySelfInfo.getInstance().isbHasData()){
				// OPType "1" is the only operation sent from this screen.
				foucsGroup(groupId, "1");
			}else{
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_allPost: // 全部
			btn_allPost.setTextColor(getResources().getColor(R.color.red_login));
			btn_perfectPost.setTextColor(getResources().getColor(R.color.grey_right));
			btn_hotPost.setTextColor(getResources().getColor(R.color.grey_right));
			type = 1;
			// Switching to all posts restarts paging at page 0 with 20 per page, so the handler
			// clears the list before filling it.
			startIndex = 0;
			num = 20;
			getAllPostList();
		break;
		case R.id.btn_perfectPost: // 精华贴
			btn_allPost.setTextColor(getResources().getColor(R.color.grey_right));
			btn_perfectPost.setTextColor(getResources().getColor(R.color.red_login));
			btn_hotPost.setTextColor(getResources().getColor(R.color.grey_right));
			type = 2;
			// Featured posts are fetched in one request without paging and replace the list.
			onlyPerfectPost();
		break;
		case R.id.btn_hotPost: // 热门贴
			btn_allPost.setTextColor(getResources().getColor(R.color.grey_right));
			btn_perfectPost.setTextColor(getResources().getColor(R.color.grey_right));
			btn_hotPost.setTextColor(getResources().getColor(R.color.red_login));
			type = 3;
			onlyHotPost();
		break;
		}
	}

	public void getGroupInfo(final List<String> groupId){
		List<NameValuePair> params = new ArrayList<>();
		// List.toString sends the ids in bracketed form, so one id "abc" is sent as "[abc]".
		params.add(new BasicNameValuePair("groupIds",groupId.toString()));
		ServerApi.request("group/groupAllInfo", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
			if (message != null) {
				if (message.errCode == 0) {
					try {
						JSONObject allInfos = message.data.getJSONObject("allInfos");
						// The response's allInfos object is keyed by group id. Only the first id's
						// entry is read, and a missing key throws JSONException, which is caught
						// below.
						JSONObject jsonObject = allInfos.getJSONObject(groupId.get(0));
						friendGroupInfo.loadData(jsonObject);
						ImageLoader.getInstance().displayImage(friendGroupInfo.groupIcon, myIv_groupInfoIcon,new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// A failed icon load falls back to the default head drawable.
								myIv_groupInfoIcon.setImageDrawable(getResources().getDrawable(R.drawable.my_head));
							}
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
						tv_groupInfoName.setText(friendGroupInfo.groupName);
						tv_groupInfoNote.setText(friendGroupInfo.groupNote);
					} catch (JSONException e) {
					e.printStackTrace();
					}
				} else {
					// A null message is ignored silently. Only a message with a nonzero error code
					// shows its errMessage.
					Toast.makeText(GroupInfoActivity.this, message.errMessage,Toast.LENGTH_SHORT).show(); 
				}
			}
			}
		});
	}
	
	public void foucsGroup(final String groupId, String OPType){
		List<NameValuePair> nameValues = new ArrayList<>();
		nameValues.add(new BasicNameValuePair("groupId", groupId));
		nameValues.add(new BasicNameValuePair("OPType", OPType));
		ServerApi.request("c_client/focusGroupOP", nameValues, null,new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
								try {
									// The id added to the in-memory followed set is the one the
									// server returns, not the argument. If that field is missing,
									// the catch skips only the add, and the success toast and
									// hiding still happen.
									MySelfInfo.getInstance().getFocusGroups().add(message.data.getString("groupId"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Toast.makeText(GroupInfoActivity.this, "关注成功",Toast.LENGTH_SHORT).show();
								liner_enterGroup.setVisibility(View.INVISIBLE);
								// Setting this flag makes onResume rerun initData.
								StaticVariable.isRefreshGroup = true;
								
							} else{
								Toast.makeText(GroupInfoActivity.this,message.errMessage, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
	
	public void getAllPostList(){
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("type","5"));
		params.add(new BasicNameValuePair("groupId",groupId));
		params.add(new BasicNameValuePair("owner","0"));
		// Converts the page number into a row offset. For example, page 2 with num 20 sends
		// startIndex 40.
		params.add(new BasicNameValuePair("startIndex", String.valueOf(startIndex * num)));
		params.add(new BasicNameValuePair("num", String.valueOf(num)));
		ServerApi.request("post/postList", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
			// Failed or null responses leave the list and view untouched and show no message.
			if (message != null && message.errCode == 0) {
				// Page 0 replaces the whole list. Later pages keep earlier rows. hotInfoList is
				// emptied either way, so it holds only this response's hot entries.
				if(startIndex == 0){
					postGroupList.clear();
					hotInfoList.clear();
				}else{
					hotInfoList.clear();
				}
				try {
					JSONArray hotList = message.data.getJSONArray("hotList");
					for (int i = 0; i < hotList.length(); i++) {
						PostAllInfo modelInfo = new PostAllInfo();
						// If parsing fails midway, the entries parsed before the failure stay in
						// hotInfoList.
						modelInfo.parseData(hotList.getJSONObject(i));
						hotInfoList.add(modelInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					// On every page, this response's hot entries are appended ahead of that page's
					// posts, and a missing hotList array leaves nothing to add here.
					postGroupList.addAll(hotInfoList);
					JSONArray postList = message.data.getJSONArray("postList");
					for (int i = 0; i < postList.length(); i++) {
						PostAllInfo modelInfo = new PostAllInfo();
						modelInfo.parseData(postList.getJSONObject(i));
						postGroupList.add(modelInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Page 0 resets the list view, and any later page is handed to loadMoreList.
				if(startIndex == 0){
					refresh.initListView(postGroupList);
				}else{
					refresh.loadMoreList(postGroupList);
				}
			}
			}
		});
	}
	
	public void onlyPerfectPost(){
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("type","5"));
		params.add(new BasicNameValuePair("groupId",groupId));
		params.add(new BasicNameValuePair("owner","0"));
		ServerApi.request("post/perfectPostList", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
			if (message != null && message.errCode == 0) {
				try {
					// The list is cleared inside the try, so a missing perfectList still leaves it
					// empty before it is redisplayed.
					postGroupList.clear();
					JSONArray postList = message.data.getJSONArray("perfectList");
					for (int i = 0; i < postList.length(); i++) {
						PostAllInfo modelInfo = new PostAllInfo();
						modelInfo.parseData(postList.getJSONObject(i));
						postGroupList.add(modelInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				refresh.initListView(postGroupList);
			}
			}
		});
	}
	
	public void onlyHotPost(){
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("type","5"));
		params.add(new BasicNameValuePair("groupId",groupId));
		params.add(new BasicNameValuePair("owner","0"));
		// Hot posts are requested with timeInterval "0" and no paging, and the whole list is
		// replaced.
		params.add(new BasicNameValuePair("timeInterval","0"));
		ServerApi.request("post/hotPostList", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
			if (message != null && message.errCode == 0) {
				try {
					postGroupList.clear();
					JSONArray postList = message.data.getJSONArray("hotList");
					for (int i = 0; i < postList.length(); i++) {
						PostAllInfo modelInfo = new PostAllInfo();
						modelInfo.parseData(postList.getJSONObject(i));
						postGroupList.add(modelInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				refresh.initListView(postGroupList);
			}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the lists, the adapter and the list view only when the flag is set, and keeps
		// the current type and startIndex.
		if(StaticVariable.isRefreshGroup){
			initData();
		}
	}

	@Override
	public void refreshEvent() {
		// Pull-to-refresh refetches the current tab. Only the all-posts tab has paging to reset.
		if (type == 1) {//全部
			startIndex = 0;
			num = 20;
			getAllPostList();
		} else if (type == 2) {//精华贴
			onlyPerfectPost();
		} else if (type == 3) {//热门贴
			onlyHotPost();
		}
	}

	@Override
	public void loadMoreEvent() {
		// Only the all-posts tab pages. Moving to the next page number lets getAllPostList append.
		// For the featured and hot tabs, load-more sends no request.
		if(type == 1){
			startIndex++;
			getAllPostList();
		}else if (type == 2) {//精华贴
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int postion, long arg3) {
		Intent intent=new Intent(this, PostOfGroupInfoActivity.class);
		// The clicked position is used directly as an index into postGroupList.
		intent.putExtra("postId", postGroupList.get(postion).getPostId());
		intent.putExtra("groupId", groupId);
		startActivity(intent);
	}
	
}
