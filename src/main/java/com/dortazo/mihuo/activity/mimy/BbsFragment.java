/*
 * Shows the user's own posts in a pull-to-refresh list. The post ids held by MySelfInfo are sent
 * as a JSON array to post/postAllInfo. JsonUtils.parseDoubleJson then turns the "allInfos" object
 * into one map per post. RefreshListView and MyBbsAdapter share one list, so a refresh replaces
 * its contents in place. Tapping a row opens the page that matches the post's source type.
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
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.activity.misearch.PostOfGroupInfoActivity;
import com.dortazo.mihuo.adapter.MyBbsAdapter;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子
 */
public class BbsFragment extends Fragment implements RefreshListView.PullEvent, AdapterView.OnItemClickListener {
	private RefreshListView refreshListView;
	/**
	 * Handed by reference to both the adapter and RefreshListView, so it must be refilled rather
	 * than reassigned.
	 */
	private List<Map<String, String>> list;
	private MyBbsAdapter adapter;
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
		list = new ArrayList<Map<String,String>>();
		adapter = new MyBbsAdapter(list, getActivity(), R.layout.mybbs_item);
		refreshListView = new RefreshListView(view, getActivity(), this, list,
				adapter, this);
		iniData();
		return view;
	}

	/**
	 * Runs on creation and on every pull-to-refresh; with no paging, the whole set of posts is
	 * fetched each time.
	 */
	private void iniData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postIds", JsonUtils.listToJsonArray(MySelfInfo.getInstance().getPosts())));
		ServerApi.request("post/postAllInfo", params, null,new ServerApi.IApiMessageHandler(){

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				// A failed request or a nonzero errCode leaves the rows already shown untouched.
				if(message==null){
					return;
				}
				if (message.errCode == 0) {
					try {
						JSONObject jsonObject = message.data.getJSONObject("allInfos");
						List<Map<String, String>> tempList = JsonUtils.parseDoubleJson(jsonObject);
						// Cleared only after parsing has succeeded, so a malformed response keeps
						// the old rows.
						list.clear();
						list.addAll(tempList);
						refreshListView.initListView(list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}});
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
		// postSourceType "5" opens the group post page. Any other value opens the official detail
		// page, which takes postSourceType as its postType.
		if(list.get(position).get("postSourceType").equals("5")){
			intent.setClass(getActivity(), PostOfGroupInfoActivity.class);
			intent.putExtra("postId", list.get(position).get("postId"));
			intent.putExtra("groupId", list.get(position).get("postGroupId"));
		}else{
			intent.setClass(getActivity(), MiTextpicOfficialDetailActivity.class);
			intent.putExtra("postId", list.get(position).get("postId"));
			intent.putExtra("postType", list.get(position).get("postSourceType"));
		}
		startActivity(intent);
	}

}
