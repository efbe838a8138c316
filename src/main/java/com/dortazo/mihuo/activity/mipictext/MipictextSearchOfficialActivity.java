/*
 * Shows a paged list of posts matching a search, using the type, groupId, owner and searchKey
 * extras of the launching Intent. A first query runs on creation, and a keyboard send or enter
 * runs the query again from page 0 with the typed text. Pull events from RefreshListView either
 * restart at page 0 or request the next page. On page 0 each response rebuilds the shown list as
 * hot entries followed by regular entries; later pages only append regular entries. Tapping a row
 * opens the detail activity for that post.
 */
package com.dortazo.mihuo.activity.mipictext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.MiPictextOfficialAdapter;
import com.dortazo.mihuo.model.PostInfo;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MipictextSearchOfficialActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,RefreshListView.PullEvent{
	
	private LinearLayout official_search_container;
	private LinearLayout official_search_back;
	private EditText official_search_input;
	/**
	 * Filled from the Intent; searchKey is later replaced by whatever is typed when send or enter
	 * fires.
	 */
	private String type;
	private String groupId;
	private String owner;
	private String searchKey;
	//获取listview
	private MiPictextOfficialAdapter listviewAdapter;
	private RefreshListView refreshListView;
	/**
	 * Cleared only when pageIndex is 0 and appended to on every response, but copied into
	 * listForListview only on page 0.
	 */
	private List<PostInfo> listForHot = new ArrayList<PostInfo>();
	/**
	 * The single list instance given to both the adapter and RefreshListView, so it is changed in
	 * place rather than replaced.
	 */
	private List<PostInfo> listForListview = new ArrayList<PostInfo>();
	/**
	 * Zero-based page number; each page is 20 items, so page 2 requests startIndex "40".
	 */
	private int pageIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_search);
		// Must run before initView, because initView fires the first request that sends these
		// fields.
		getIntentData();
		initView();
	}

	private void getIntentData() {
		type = getIntent().getStringExtra("type");
		groupId = getIntent().getStringExtra("groupId");
		owner = getIntent().getStringExtra("owner");
		searchKey = getIntent().getStringExtra("searchKey");
	}
	
	private void initView() {
		official_search_container = (LinearLayout) findViewById(R.id.official_search_container);
		official_search_input = (EditText) findViewById(R.id.official_search_input);
		official_search_back = (LinearLayout) findViewById(R.id.official_search_back);
		official_search_back.setOnClickListener(this);
		listviewAdapter = new MiPictextOfficialAdapter(this, listForListview);
		// Created before initListview so the response handler has a RefreshListView to update.
		refreshListView = new RefreshListView(official_search_container, this, this, listForListview, listviewAdapter, this);
		//设置输入框enter监听
		official_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions can arrive with a null event, so the key code is read only when an
				// event exists; returning false leaves the action unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {  
	                //回车键
	                searchKey = official_search_input.getText().toString();
	                initListview();
	            }
				return false;
			}
		});
		initListview();
	}
	
	private void initListview() {
		pageIndex = 0;
		initListViewData();
	}
	
	private void loadMoreListview() {
		// Advanced before the request so startIndex points past the items already loaded.
		pageIndex++;
		initListViewData();
	}
	
	private void initListViewData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("groupId", groupId));
		params.add(new BasicNameValuePair("owner", owner));
		params.add(new BasicNameValuePair("searchKey", searchKey));
		params.add(new BasicNameValuePair("startIndex", pageIndex*20+""));
		params.add(new BasicNameValuePair("num", "20"));
		// The callback reads pageIndex when the response arrives, so the branch it takes follows
		// the value at that moment.
		ServerApi.request("post/getSearchPost", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
            	// A null message leaves both lists and the list view unchanged.
            	if (message == null) {
					return;
				}
            	if (pageIndex == 0) {
            		listForHot.clear();
				}
            	JSONArray result;
				try {
					// A JSONException here, such as a missing "hotList", is printed and parsing
					// moves on to "postList" with whatever hot entries were already added.
					result = message.data.getJSONArray("hotList");
					for (int i = 0; i < result.length(); i++) {
						JSONObject job = result.getJSONObject(i);
						PostInfo postInfo = new PostInfo();
						postInfo.parseData(job);
						listForHot.add(postInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Page 0 starts over with hot entries first; e.g. 2 hot and 20 regular entries
					// give 22 rows.
					if (pageIndex == 0) {
						listForListview.clear();
						listForListview.addAll(listForHot);
					}
					JSONArray result2 = message.data.getJSONArray("postList");
					for(int i = 0;i<result2.length();i++){
						JSONObject job= result2.getJSONObject(i);
						PostInfo postInfo=new PostInfo();
						postInfo.parseData(job);
						listForListview.add(postInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The first page goes through initListView, later pages through loadMoreList, both
				// with the whole accumulated list.
				if (pageIndex == 0) {
					refreshListView.initListView(listForListview);
				}else{
					refreshListView.loadMoreList(listForListview);
				}
            }
        });
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.official_search_back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void refreshEvent() {
		initListview();
	}
	@Override
	public void loadMoreEvent() {
		loadMoreListview();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(MipictextSearchOfficialActivity.this,MiTextpicOfficialDetailActivity.class);
		intent.putExtra("postId", listForListview.get(position).getPostId());
		// Any owner other than "0", including a missing one, gives postType "2"; owner "0" gives
		// "1".
		if (!("0".equals(owner))) {
			intent.putExtra("postType", "2");
		}else{
			intent.putExtra("postType", "1");
		}
		startActivity(intent);
	}

}
