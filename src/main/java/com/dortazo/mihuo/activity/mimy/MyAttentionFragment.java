/*
 * Shows the users the current user follows in a pull-to-refresh grid, paged 20 at a time. Each
 * page takes two requests. getMyfansId fetches a page of user ids and keeps them in focusArray.
 * getOtherInfo then sends those ids as one JSON array string and turns the returned base infos
 * into list items, in the same order. refreshEvent goes back to page 0, which replaces the list;
 * loadMoreEvent moves one page on, which appends to it.
 */
package com.dortazo.mihuo.activity.mimy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mipictext.FamousPersonInfoActivity;
import com.dortazo.mihuo.adapter.OtherBaseInfoAdapter;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.widgets.HeaderGridView;
import com.dortazo.mihuo.widgets.RefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionFragment extends Fragment implements 
View.OnClickListener,AdapterView.OnItemClickListener,RefreshGridView.PullEvent{

	private View view;// 主视图
	private HeaderGridView mivideo_headergv;// 组件
	/**
	 * Shared with the adapter and RefreshGridView from initData on. It is cleared and refilled in
	 * place, never replaced.
	 */
	private List<OtherBaseInfo> otherInfosList;
	private OtherBaseInfoAdapter baseInfoAdapter;// 适配器
	private JSONArray focusArray;
	/**
	 * Zero-based page number. The request offset is startIndex*num, so page 2 with num 20 asks for
	 * index 40.
	 */
	private int startIndex = 0;//当前页
	private int num = 20;//每页个数
	private LinearLayout liner_showGridView;
	private RefreshGridView refresh;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myattention, null);
		mivideo_headergv = (HeaderGridView)view.findViewById(R.id.mivideo_headergv);
		liner_showGridView = (LinearLayout)view.findViewById(R.id.liner_showGridView);
		initData();
		return view;
	}
	
	public void initData() {
		otherInfosList = new ArrayList<OtherBaseInfo>();
		baseInfoAdapter = new OtherBaseInfoAdapter(getActivity(), otherInfosList);
		refresh = new RefreshGridView(liner_showGridView, getActivity(), this, otherInfosList, baseInfoAdapter, this);
		getMyfansId();
	}

	@Override
	public void onClick(View v) {
		
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3) {
		String userId = otherInfosList.get(postion).userId;
		// Ids from 100 to 998 inclusive open FamousPersonInfoActivity, and every other id opens
		// OtherMiInfoActivity. The id must parse as an integer, or Integer.valueOf throws
		// NumberFormatException.
		if(Integer.valueOf(userId) >= 100 && Integer.valueOf(userId) < 999){
			Intent intent = new Intent(getActivity(),FamousPersonInfoActivity.class);
			intent.putExtra("userId", otherInfosList.get(postion).userId);
			startActivity(intent);
		}else{
			Intent intent = new Intent(getActivity(),OtherMiInfoActivity.class);
			intent.putExtra("userId", otherInfosList.get(postion).userId);
			startActivity(intent);
		}
	}
	/**
	 * 获取关注用户的Id
	 */
	public void getMyfansId() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("index", ""+ startIndex*num));
		params.add(new BasicNameValuePair("number", ""+ num));
		ServerApi.request("c_client/getFocus", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					if (message.errCode != 0) {
						if (getActivity() != null) Toast.makeText(getActivity(), message.errMessage,
								Toast.LENGTH_LONG).show();
					} else {
						try {
							// focusArray keeps the ids of the latest page. getOtherInfo reads it
							// when its own reply arrives and uses each id as a key into baseInfos.
							// An empty first page empties the list; a later empty page leaves it.
							focusArray = message.data.getJSONArray("focus");
							if(focusArray.length() != 0){
								getOtherInfo(focusArray.toString());
							} else if (startIndex == 0) {
								otherInfosList.clear();
								refresh.initListView(otherInfosList);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		});
	}

	/**
	 * 获取用户的信息
	 */

	public void getOtherInfo(String val) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// All ids go in one parameter holding the JSON text of the page's focus array.
		params.add(new BasicNameValuePair("userIds", val));

		ServerApi.request("common/getOtherBaseInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode != 0) {
								if (getActivity() != null) Toast.makeText(getActivity(),
										message.errMessage, Toast.LENGTH_LONG)
										.show();
							} else {
								try {
									// Page 0 replaces the list; later pages keep the earlier items
									// and append to them.
									if (startIndex == 0) {
										otherInfosList.clear();
									}
									JSONObject baseInfos = message.data
											.getJSONObject("baseInfos");
									// Items follow the order of focusArray, not of baseInfos. Each
									// id must be a key of baseInfos: the first one that is not
									// throws JSONException, which ends the loop before the grid is
									// told of the change.
									for (int i = 0; i < focusArray.length(); i++) {
										JSONObject userId = baseInfos
												.getJSONObject(focusArray.get(i)
														.toString());
										OtherBaseInfo otherBaseInfo = new OtherBaseInfo();
										otherBaseInfo.loadData(userId);
										otherInfosList.add(otherBaseInfo);
									}
									// initListView takes a fresh first page, and loadMoreList
									// takes the list with the new page appended.
									if (startIndex == 0) {
										refresh.initListView(otherInfosList);
									} else {
										refresh.loadMoreList(otherInfosList);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}
				});
	}

	@Override
	public void refreshEvent() {
		startIndex = 0;
		num = 20;
		getMyfansId();
	}

	@Override
	public void loadMoreEvent() {
		// The page number advances before the request, whether or not the request then succeeds.
		startIndex ++ ;
		getMyfansId();
	}

}
