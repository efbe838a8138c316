/*
 * Loads the same constellation post list as ConstellationAndStarActivity into a pull list and
 * opens a post's detail screen on item tap. Each fetched row gets ishow and check set to false
 * before binding. The edit commands from MessageBaseFragment and the pull events are left empty,
 * so select, delete and refresh do nothing here.
 */
package com.dortazo.mihuo.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApi.IApiMessageHandler;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.widgets.RefreshListView;
import com.dortazo.mihuo.widgets.RefreshListView.PullEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ConstellationFragment extends MessageBaseFragment implements PullEvent, OnItemClickListener{
	
	private RefreshListView lRefreshListView;
	private List<Map<String, String>> listDetail;
	private StarFragmentAdapter detailAdapter;
	private List<String> deletelist;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The list and adapter are made before the request so the callback has a list to fill.
		View view = inflater .inflate(R.layout.frag_star, null);
		listDetail = new ArrayList<Map<String,String>>();
		deletelist = new ArrayList<String>();
		detailAdapter = new StarFragmentAdapter(listDetail, getActivity(), R.layout.item_star_detail);
		lRefreshListView = new RefreshListView(view, getActivity(),this, listDetail, detailAdapter, this);
		initData();
		return view;
	}
	
	private void initData() {
		ServerApi.request("message/constellation", null,null, new IApiMessageHandler() {
			public void handleMessage(ApiMessage message,Object cbData) {
				try {
					// On a null message or a nonzero errCode the list stays as it was.
					if(message!=null&&message.errCode==0){
						JSONArray jsonArray = message.data.getJSONArray("constellations");
						List<Map<String, String>> tempList = JsonUtils.jsonArraytoListMap(jsonArray);
						// clear then addAll keeps the same list object that the adapter and
						// RefreshListView were given.
						listDetail.clear();
						listDetail.addAll(tempList);
						// Every row starts unselected and outside delete mode.
						for(int i=0;i<listDetail.size();i++){
							listDetail.get(i).put("ishow", "false");
							listDetail.get(i).put("check", "false");
						}
						lRefreshListView.initListView(listDetail);	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * No selection state is kept, so this and the other edit commands below are no-ops.
	 */
	@Override
	public void seleteAllOrCancle(boolean selete) {
		
	}

	@Override
	public void delete() {
		

	}

	@Override
	public void cancle() {
		
	}

	@Override
	public void show(boolean show) {
		
	}

	/**
	 * 刷新事件
	 */
	@Override
	public void refreshEvent() {
	}

	/**
	 * 加载事件
	 */
	@Override
	public void loadMoreEvent() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			//跳转帖子详情
		Intent intent =new Intent(getActivity(), CollstellationInfoActivity.class);
		// Only postId is passed to the detail screen.
		intent.putExtra("postId", listDetail.get(position).get("postId"));
		startActivity(intent);
	}
}
