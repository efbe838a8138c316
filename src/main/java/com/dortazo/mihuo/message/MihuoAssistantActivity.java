/*
 * Shows the assistant's message list. If MySelfInfo reports no data, it fills the list with two
 * unread placeholder rows. Otherwise it copies MySelfInfo's system messages into the list, shows
 * them, and marks them all read, both in memory and on the server. initView must run before
 * initData, because it creates the list, adapter and RefreshListView that initData fills. A tap on
 * a row either constructs UserIsLoading or opens the screen that MihuoAssistantAdapter.initOPen
 * picks.
 */
package com.dortazo.mihuo.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 小蜜助手
 */
public class MihuoAssistantActivity extends Activity implements View.OnClickListener,RefreshListView.PullEvent,AdapterView.OnItemClickListener{
	
	private InitUserTitle inTitle;
	private RefreshListView refreshListView;
	private List<Map<String, String>> list;
	private MihuoAssistantAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mihuo_assistant);
		initView();
		initData();
	}
	
	private void initData() {
		
		if(!MySelfInfo.getInstance().isbHasData()){
			list.clear();
			// i runs 1 and 2, so the placeholders get msgId "1" and "2", which are the two ids the
			// click handlers treat differently.
			for(int i=1;i<3;i++){
				Map<String, String> map=new HashMap<String, String>();
				map.put("msgId",  i+ "");
				map.put("isRead", "0");
				// Every hyphen in the date string becomes a dot, matching the dotted times that
				// MysteryRelationAdapter shows.
				String time = DateUtil.getNumCurrentDate().replace("-", ".");
				map.put("msgTime", time);
				list.add(map);
			}
			refreshListView.initListView(list);
			
			// Returning here skips postRead, so the placeholders are never reported to the server.
			return;
		}
		
		list.clear();
		list.addAll(MySelfInfo.getInstance().getSystemMsg());
		refreshListView.initListView(list);
		postRead();
	}
	
	
	
	private void postRead(){
		// The indices line up with list only because list was just filled from getSystemMsg() in
		// the same order.
		for(int i=0;i<list.size();i++){
			MySelfInfo.getInstance().getSystemMsg().get(i).put("isRead", "1");
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<String> tempList = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			tempList.add(list.get(i).get("msgId"));
		}
		// The ids go to the server as one JSON array string under the single key msgIds.
		params.add(new BasicNameValuePair("msgIds",JsonUtils.listToJsonArray(tempList)));
		// The response is ignored, so the read flags set above stay "1" even if the request fails.
		ServerApi.request("message/setSystemMsgRead", params, null,new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				
			}
		});
	}
	
	private void initView() {
		inTitle = InitUserTitle.getInstance();
		inTitle.initTitle(this, "小蜜助手");
		inTitle.title_left.setOnClickListener(this);
		list = new ArrayList<Map<String, String>>();
		adapter = new MihuoAssistantAdapter(list, this, R.layout.item_assistant);
		refreshListView = new RefreshListView(
				findViewById(android.R.id.content).getRootView(), this, this,
				list, adapter, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_left:
			this.finish();
			break;
		}
	}

	/**
	 * Pull events do nothing here, so the list changes only in onCreate.
	 */
	@Override
	public void refreshEvent() {
		
	}

	@Override
	public void loadMoreEvent() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it=new Intent();
		// The msgId must be an integer string, or parseInt throws NumberFormatException.
		int type = Integer.parseInt(list.get(position).get("msgId"));
		if(type==1){
			new UserIsLoading(this, 2);
		}else{
			// initOPen fills in the target class and extras; for a type it has no case for, the
			// intent is left without a target.
			adapter.initOPen(type, it);
			startActivity(it);
		}
	}

}
