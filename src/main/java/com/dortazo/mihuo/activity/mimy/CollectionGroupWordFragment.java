/*
 * Shows the user's favourite topic posts in a list. On view creation it binds an adapter to an
 * empty list. If MySelfInfo holds favourite topic ids, it sends them to "post/postAllInfo" and
 * rebuilds the list from the reply's "allInfos" object. A tap works in one of two ways: while
 * StaticVariable.canDelete is on, it toggles the post id in the adapter's static postIdList;
 * otherwise it opens a detail screen chosen by the post's source type. updataPostList fetches
 * again, or empties the list when no favourites remain, while refresh only redraws the rows.
 */
package com.dortazo.mihuo.activity.mimy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.activity.misearch.PostOfGroupInfoActivity;
import com.dortazo.mihuo.adapter.CollectionForTopicAdapter;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.PostAllInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionGroupWordFragment extends Fragment {

	private View view;
	private ListView list_myCollectToptic;
	private CollectionForTopicAdapter adapter;
	private List<String> postIdlist;
	/**
	 * Same instance the adapter is built with, so clearing or filling it and then calling
	 * notifyDataSetChanged changes the rows on screen.
	 */
	private List<PostAllInfo> postAllInfoList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_collectiongroupword, null);
		// findViews must run before initData, which sets the adapter on list_myCollectToptic.
		findViews();
		initData();
		return view;
	}

	public void findViews() {
		list_myCollectToptic = (ListView) view
				.findViewById(R.id.list_myCollectToptic);
	}

	public void initData() {
		// Created before the adapter, which keeps this instance for the life of the view.
		postAllInfoList = new ArrayList<PostAllInfo>();
		postIdlist = MySelfInfo.getInstance().getFavTopics();
		// 适配器

		adapter = new CollectionForTopicAdapter(getActivity(), postAllInfoList);
		list_myCollectToptic.setAdapter(adapter);

		// With no favourites the request is skipped and the list stays empty.
		if (MySelfInfo.getInstance().getFavTopics().size() != 0) {
			getPostAllInfo();
		}

		list_myCollectToptic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In delete mode a tap toggles selection: an id already in the adapter's
				// postIdList is removed, any other is added, then the rows redraw.
				if (StaticVariable.canDelete) {
					if (CollectionForTopicAdapter.postIdList
							.contains(postAllInfoList.get(position)
									.getPostId())) {
						CollectionForTopicAdapter.postIdList
								.remove(postAllInfoList.get(position)
										.getPostId());
					} else {
						CollectionForTopicAdapter.postIdList
								.add(postAllInfoList.get(position).getPostId());
					}
					adapter.notifyDataSetChanged();
				} else {
					
					Intent intent = new Intent();
					// Source types "1", "2" and "3" open MiTextpicOfficialDetailActivity with
					// postId and postType. "4" opens CollstellationInfoActivity with postId only,
					// and "5" opens PostOfGroupInfoActivity with postId and groupId. Any other
					// value starts nothing.
					if (postAllInfoList.get(position).getPostSourceType()
							.equals("1")
							|| postAllInfoList.get(position)
									.getPostSourceType().equals("2")
							|| postAllInfoList.get(position)
									.getPostSourceType().equals("3")) {
						intent.setClass(getActivity(),
								MiTextpicOfficialDetailActivity.class);
						intent.putExtra("postId", postAllInfoList
								.get(position).getPostId());
				intent.putExtra("postType", postAllInfoList.get(position)
						.getPostSourceType());
						startActivity(intent);
				}else if(postAllInfoList
						.get(position).getPostSourceType().equals("4")){
                        intent.setClass(getActivity(),
                                CollstellationInfoActivity.class);
						intent.putExtra("postId", postAllInfoList
								.get(position).getPostId());
						startActivity(intent);
				}else if(postAllInfoList
						.get(position).getPostSourceType().equals("5")){
					intent.setClass(getActivity(),
							PostOfGroupInfoActivity.class);
					intent.putExtra("postId", postAllInfoList
							.get(position).getPostId());
					intent.putExtra("groupId", postAllInfoList.get(position).getPostGroupId());
					startActivity(intent);
				}
				}
			}
		});
	}

	/**
	 * Redraws from the current list without fetching, for example after the selection set changes.
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void updataPostList() {
		// The empty case is handled locally because no request is sent, so old rows must be
		// cleared here.
		if (MySelfInfo.getInstance().getFavTopics().size() != 0) {
			getPostAllInfo();
		} else {
			postAllInfoList.clear();
			adapter.notifyDataSetChanged();
		}
	}

	public void getPostAllInfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// All ids go in one postIds parameter as the text of the list's toString().
		params.add(new BasicNameValuePair("postIds", MySelfInfo.getInstance()
				.getFavTopics().toString()));
		ServerApi.request("post/postAllInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// A null message is ignored. An error code only shows a toast, and only
						// while the fragment is still attached to an activity; the list keeps its
						// old rows.
						if (message != null) {
							if (message.errCode != 0) {
								if (getActivity() != null) Toast.makeText(getActivity(),
										message.errMessage, Toast.LENGTH_LONG)
										.show();
							} else {
								try {
									// Cleared before rebuilding, so repeated fetches do not
									// duplicate rows.
									postAllInfoList.clear();
									JSONObject baseInfos = message.data
											.getJSONObject("allInfos");
									// Rows follow the order of getFavTopics, which is read again
									// when the response arrives. An id that is not a key under
									// "allInfos" is skipped and the remaining ids are still shown.
									for (int i = 0; i < MySelfInfo
											.getInstance().getFavTopics()
											.size(); i++) {
										JSONObject postId = baseInfos
												.optJSONObject(MySelfInfo
														.getInstance()
														.getFavTopics().get(i));
										if (postId == null) {
											continue;
										}
										PostAllInfo postAllInfo = new PostAllInfo();
										postAllInfo.parseData(postId);
										postAllInfoList.add(postAllInfo);
									}
									adapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
									adapter.notifyDataSetChanged();
								}

							}
						}
					}
				});
	}
}
