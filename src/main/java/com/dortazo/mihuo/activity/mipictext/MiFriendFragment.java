/*
 * Lists posts of type "3" in pages of 20, with pull-to-refresh, load-more, item taps that open the
 * detail page, and a header button that opens the post editor for logged-in users. pageIndex is
 * the shared paging state: initMiFriendsListData resets it to 0, and loadMore increments it before
 * loadMiFriendsListData sends the request. The reply callback clears the list for page 0, appends
 * hot posts and then regular posts, and tells the RefreshListView to reset or extend. While
 * visible, the fragment also registers refresh and search callbacks with LeftMenuBaseFragment.
 */
package com.dortazo.mihuo.activity.mipictext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.main.LeftMenuBaseFragment;
import com.dortazo.mihuo.adapter.MipictextMiFriendsAdapter;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.PostInfo;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 米友
 * 
 */
public class MiFriendFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshListView.PullEvent, View.OnClickListener {

	private View fragLayout;

	private Activity activity;

	private RefreshListView refreshListView;
	/**
	 * This list is shared with the adapter and the RefreshListView, so it is changed in place and
	 * never replaced.
	 */
	private List<PostInfo> listForPost = new ArrayList<PostInfo>();
	private MipictextMiFriendsAdapter listviewAdapter;

	private int pageIndex = 0;

	private RelativeLayout frag_mifriend_edit_post_container;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		activity = getActivity();
		listviewAdapter = new MipictextMiFriendsAdapter(activity, listForPost);
		fragLayout = inflater.inflate(R.layout.frag_mifriends, container, false);
		initView();
		return fragLayout;
	}

	private void initView() {
		frag_mifriend_edit_post_container = (RelativeLayout) fragLayout.findViewById(R.id.frag_mifriend_edit_post_container);

		frag_mifriend_edit_post_container.setOnClickListener(this);

		// RefreshListView receives the same listForPost and adapter, and this fragment is passed
		// in twice.
		refreshListView = new RefreshListView(fragLayout, activity, this, listForPost, listviewAdapter, this);

		initMiFriendsListData();
	}

	/**
	 * 从第一页加载米友帖子数据
	 */
	private void initMiFriendsListData() {
		pageIndex = 0;
		// 获取米友帖子数据网络请求
		loadMiFriendsListData();
	}

	private void loadMore() {
		pageIndex = pageIndex + 1;
		// 获取米友帖子数据网络请求
		loadMiFriendsListData();
	}

	/**
	 * 网络获取米友帖子数据
	 */
	private void loadMiFriendsListData() {
		// The page is captured at send time. The callback drops any reply whose page no longer
		// matches: a refresh to page 0 while page 2 is in flight discards the page 2 reply. Two
		// requests for the same page both pass this check.
		final int requestPage = pageIndex;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 请求参数：
		params.add(new BasicNameValuePair("type", "3"));
		params.add(new BasicNameValuePair("owner", "0"));
		// startIndex is pageIndex times 20, so page 2 starts at 40. num stays 20.
		params.add(new BasicNameValuePair("startIndex", (pageIndex * 20) + ""));
		params.add(new BasicNameValuePair("num", "20"));
		// 网络请求
		ServerApi.request("post/postList", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage msg, Object cbData) {
				if (msg != null && requestPage == pageIndex) {
					if (pageIndex == 0) {
						listForPost.clear();
					}
					JSONArray result;
					try {
						// Every page appends its hotList entries before its postList entries. A
						// missing hotList throws and skips postList too, but the view is still
						// updated below with whatever the list holds.
						result = msg.data.getJSONArray("hotList");
						for (int i = 0; i < result.length(); i++) {
							JSONObject job = result.getJSONObject(i);
							PostInfo postInfo = new PostInfo();
							postInfo.parseData(job);
							listForPost.add(postInfo);
						}
						JSONArray resultCommon = msg.data.getJSONArray("postList");
						for (int i = 0; i < resultCommon.length(); i++) {
							JSONObject job = resultCommon.getJSONObject(i);
							PostInfo postInfo = new PostInfo();
							postInfo.parseData(job);
							listForPost.add(postInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Page 0 resets the list view, and any later page extends it.
					if (pageIndex == 0) {
						refreshListView.initListView(listForPost);
					} else {
						refreshListView.loadMoreList(listForPost);
					}
				}
			}
		});
	}

	@Override
	public void refreshEvent() {
		initMiFriendsListData();
	}

	@Override
	public void loadMoreEvent() {

		loadMore();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 点击单个item跳转到帖子详情页
		Intent intent = new Intent(activity, MiTextpicOfficialDetailActivity.class);
		intent.putExtra("postId", listForPost.get(position).getPostId());
		// postType "3" is passed along with the postId of the tapped entry, taken by position from
		// listForPost.
		intent.putExtra("postType", "3");
		activity.startActivity(intent);
	}

	/**
	 * 重写方法监听用户是否可见
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 这个方法是系统的的，判断当前的fragment是否可见
		if (getUserVisibleHint()) {
			// These parameters and listeners are set on the static LeftMenuBaseFragment each time
			// this tab becomes visible.
			LeftMenuBaseFragment.setParams("3", "0", "0", "0");
			LeftMenuBaseFragment.setRefreshListener(new LeftMenuBaseFragment.RefreshListener() {
				@Override
				public void onRefreshListener(String type) {
					// The null check covers a visibility change that arrives before onCreateView
					// has built the list.
					if (refreshListView != null) {
						// Type "0" reloads from the server starting at page 0. Any other type
						// copies the side menu's own listForPost into this list instead.
						if (type.equals("0")) {
							// 取出数据,刷新数据
							initMiFriendsListData();
						} else {
							// 使用侧边菜单提供的数据
							listForPost.clear();
							listForPost.addAll(LeftMenuBaseFragment.listForPost);
							refreshListView.initListView(listForPost);

						}
					}
				}
			});

			// 用户搜索回调 -获取搜索关键字
			LeftMenuBaseFragment.setSearchListener(new LeftMenuBaseFragment.SearchListener() {
				@Override
				public void onSearchListener(String key) {
					Intent intent = new Intent(activity, MiPictextSearchFriendsActivtiy.class);
					intent.putExtra("type", "3");
					intent.putExtra("groupId", "0");
					intent.putExtra("owner", "0");
					intent.putExtra("searchKey", key);
					activity.startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.frag_mifriend_edit_post_container:
			// 判断用户是否登录，如果登录跳转发帖页面
			if (MySelfInfo.getInstance().isbHasData()) {
				// 跳转到发帖页面activity
				Intent intent = new Intent(activity, EditPostAvtivity.class);
				activity.startActivity(intent);
			} else {
				new UserIsLoading(getActivity());
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// 取出详情页面传递的数据
		String needRefresh = MiTextpicOfficialDetailActivity.needRefreshType;
		if ("3".equals(needRefresh)) {
			initMiFriendsListData();
		}
	}
}
