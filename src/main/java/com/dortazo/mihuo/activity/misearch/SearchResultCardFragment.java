/*
 * Lists the post results of the latest search. The post ids come from the SearchKeyForResult
 * singleton: initView uses them when the fragment's view is built, and SearchForResultActivity
 * calls getPostAllInfo again after each later search. getPostAllInfo fetches full post data for
 * those ids and refills postInfoList, which backs SearchForPostAdapter. Tapping a row opens a
 * detail screen chosen by the post's source type.
 */
package com.dortazo.mihuo.activity.misearch;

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
import com.dortazo.mihuo.adapter.SearchForPostAdapter;
import com.dortazo.mihuo.model.PostAllInfo;
import com.dortazo.mihuo.model.SearchKeyForResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:卡片界面
 * 
 */
public class SearchResultCardFragment extends Fragment {
	private View view;
	private ListView list_PostInfo;
	private List<PostAllInfo> postInfoList;
	private SearchForPostAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_searchcard, null);
		findView();
		initView();
		return view;
	}

	public void findView() {
		list_PostInfo = (ListView) view.findViewById(R.id.list_PostInfo);
	}

	public void initView() {
		postInfoList = new ArrayList<PostAllInfo>();
		adapter = new SearchForPostAdapter(postInfoList, getActivity());
		list_PostInfo.setAdapter(adapter);
		// An empty id list skips the request and only shows a toast.
		if (SearchKeyForResult.getInstance().postList.size()!=0) {
			getPostAllInfo(SearchKeyForResult.getInstance().postList);
		} else {
			Toast.makeText(getActivity(), "没有搜到相应的帖子", Toast.LENGTH_SHORT).show();
		}
		list_PostInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				// Source types "1", "2" and "3" open MiTextpicOfficialDetailActivity with the type
				// passed along, "4" opens CollstellationInfoActivity, and "5" opens
				// PostOfGroupInfoActivity with the post's group id; any other type does nothing.
				if (postInfoList.get(position).getPostSourceType().equals("1")
						|| postInfoList.get(position).getPostSourceType()
								.equals("2")
						|| postInfoList.get(position).getPostSourceType()
								.equals("3")) {
					intent.setClass(getActivity(),
							MiTextpicOfficialDetailActivity.class);
					intent.putExtra("postId", postInfoList.get(position)
							.getPostId());
					intent.putExtra("postType", postInfoList.get(position)
							.getPostSourceType());

					startActivity(intent);
				} else if (postInfoList.get(position).getPostSourceType()
						.equals("4")) {
					intent.setClass(getActivity(),
							CollstellationInfoActivity.class);
					intent.putExtra("postId", postInfoList.get(position)
							.getPostId());
					startActivity(intent);
				} else if (postInfoList.get(position).getPostSourceType()
						.equals("5")) {
					intent.setClass(getActivity(),
							PostOfGroupInfoActivity.class);
					intent.putExtra("postId", postInfoList.get(position)
							.getPostId());
					intent.putExtra("groupId", postInfoList.get(position).getPostGroupId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * <p>
	 * Description: 根据postid请求到相应的帖子内容
	 * 
	 * @param postIdList
	 * 
	 */
	public void getPostAllInfo(final List<String> postIdList) {
		
		// Old results are cleared and shown as empty at once, before the reply arrives.
		postInfoList.clear();
		adapter.notifyDataSetChanged();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The ids are sent in the list's toString form; for example, ids "12" and "34" become
		// "[12, 34]".
		params.add(new BasicNameValuePair("postIds", postIdList.toString()));
		ServerApi.request("post/postAllInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode != 0) {
								// The error toast needs a context, and getActivity() returns null
								// once the fragment is detached.
								if (getActivity() != null) {
									Toast.makeText(getActivity(), message.errMessage,
											Toast.LENGTH_LONG).show();
								}
							} else {
								try {
									// Cleared again so that this reply replaces whatever an
									// earlier reply has already added.
									postInfoList.clear();
									JSONObject baseInfos = message.data
											.getJSONObject("allInfos");
									// Iterating the requested ids keeps the display order equal to
									// the request order, not the JSON key order. An id with no
									// entry is skipped.
									for (int i = 0; i < postIdList.size(); i++) {
										JSONObject postId = baseInfos
												.optJSONObject(postIdList.get(i));
										if (postId == null) {
											continue;
										}
										PostAllInfo postAllInfo = new PostAllInfo();
										postAllInfo.parseData(postId);
										postInfoList.add(postAllInfo);

									}
									adapter.notifyDataSetChanged();

								} catch (JSONException e) {
									// On a parse error, the posts parsed before it are still
									// shown.
									e.printStackTrace();
									adapter.notifyDataSetChanged();
								}

							}
						}
					}
				});
	}
}
