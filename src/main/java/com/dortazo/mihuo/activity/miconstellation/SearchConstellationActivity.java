/*
 * Searches posts by keyword and shows them in a pull-to-refresh list, twenty per page. onCreate
 * reads the query fields from the launching Intent and binds the views. It then wires the adapter
 * and RefreshListView around the shared listForListview and fires the first request. Refresh,
 * load-more and the keyboard send action all lead into SearchConstellationPost, which builds the
 * request from the current fields and pageIndex. The pageIndex and searchId pair lets the response
 * handler drop answers that no longer match the list's state, and on page 0 the hot posts are
 * placed ahead of the regular results.
 */
package com.dortazo.mihuo.activity.miconstellation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.SearchConstellationAdapter;
import com.dortazo.mihuo.model.PostInfo;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchConstellationActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener, RefreshListView.PullEvent{
	private LinearLayout constellation_search_back;
	private EditText constellation_search_input;
	private ListView listView_pull;
	private LinearLayout constellation_search_container;
	private SearchConstellationAdapter constellationAdapter;
	private RefreshListView refreshListView;
	//判断网络访问请求
	private String type;
	private String groupId;
	private String owner;
	private String searchKey;
	
	/**
	 * Zero-based page number; each request asks for startIndex pageIndex * 20, so page 2 starts at
	 * 40.
	 */
	private int pageIndex = 0;
	/**
	 * Changes whenever the list restarts at the first page, so responses to earlier requests can be
	 * told apart.
	 */
	private int searchId = 0;
	private List<PostInfo> listForHot = new ArrayList<PostInfo>();
	/**
	 * Backing list shared by reference with the adapter and RefreshListView, so it is only cleared
	 * and refilled, never reassigned.
	 */
	private List<PostInfo> listForListview = new ArrayList<PostInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_search);
		// Must run before initData, because the first request sends the type, groupId, owner and
		// searchKey read here.
		getIntentData();
		findView();
		initData();
	}

	public void findView(){
		constellation_search_back = (LinearLayout)findViewById(R.id.constellation_search_back);
		constellation_search_back.setOnClickListener(this);
		constellation_search_input = (EditText)findViewById(R.id.constellation_search_input);
		listView_pull = (ListView)findViewById(R.id.listView_pull);
		constellation_search_container = (LinearLayout)findViewById(R.id.constellation_search_container);
	}

	public void initData(){
		constellationAdapter = new SearchConstellationAdapter(listForListview,this);
		refreshListView = new RefreshListView(constellation_search_container, this,this,listForListview,constellationAdapter,this);
		SearchConstellationPost();
		constellation_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the IME send action or an Enter key event starts a new search; event is
				// null for plain IME actions, hence the null check.
				if(actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() ==KeyEvent.KEYCODE_ENTER)) {
					closeKeyBoard();
					pageIndex = 0;
					// Bumping searchId before the request makes any response still in flight for
					// the previous query get ignored.
					searchId++;
					searchKey = constellation_search_input.getText().toString();
					SearchConstellationPost();
				}
				// Returning false leaves the event to the editor's default handling as well.
				return false;
			}
		});

	}


	public void closeKeyBoard(){
		InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(SearchConstellationActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	 /**
	  * getStringExtra yields null for any extra the caller did not supply, and that value goes
	  * into the request as it is.
	  */
	 private void getIntentData(){
	    	type = getIntent().getStringExtra("type");
	    	groupId = getIntent().getStringExtra("groupId");
	    	owner = getIntent().getStringExtra("owner");
	    	searchKey = getIntent().getStringExtra("searchKey");
	    }
	@Override
	public void refreshEvent() {
		// Restarting at page 0 with a new searchId makes the next response rebuild the list
		// instead of appending to it.
		pageIndex = 0;
		searchId++;
		SearchConstellationPost();
	}
	@Override
	public void loadMoreEvent() {
		// If this load-more request fails, the handler steps pageIndex back, so the next pull asks
		// for the same page again.
		pageIndex++;
		SearchConstellationPost();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		Intent intent = new Intent(SearchConstellationActivity.this,CollstellationInfoActivity.class);
		intent.putExtra("postId", listForListview.get(position).getPostId());
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.constellation_search_back:
			finish();
			break;
		default:
			break;
		}
	}
	//网络请求
	public void SearchConstellationPost(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("groupId", groupId));
		params.add(new BasicNameValuePair("owner", owner));
		params.add(new BasicNameValuePair("searchKey", searchKey));
		params.add(new BasicNameValuePair("startIndex", String.valueOf(pageIndex * 20)));
		params.add(new BasicNameValuePair("num", "20"));
		// Captured so the handler can compare them with the fields as they stand when the response
		// arrives.
		final int requestPage = pageIndex;
		final int requestId = searchId;
		ServerApi.request("post/getSearchPost", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
					// A mismatch means a refresh, new search or further page has started since
					// this request was sent. For example, a page-1 answer arriving after a refresh
					// has reset pageIndex to 0 is dropped rather than mixed into the new list.
					if (requestId != searchId || requestPage != pageIndex) {
						return;
					}
					if (message == null) {
						// message is null when the request fails; only pages after the first are
						// rolled back, since page 0 has no earlier page.
						if (requestPage > 0) {
							pageIndex--;
						}
					} else {

						if(pageIndex == 0){
							listForHot.clear();
						}
						// Kept in its own try so a response without hotList still has its postList
						// parsed below.
						try {
							JSONArray resultHot = message.data.getJSONArray("hotList");
							for (int i = 0; i < resultHot.length(); i++) {
								JSONObject job = resultHot.getJSONObject(i);
								PostInfo entity = new PostInfo();
								entity.parseData(job);
								listForHot.add(entity);
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							// On the first page the visible list is rebuilt as the hot posts
							// followed by postList; later pages only append postList.
							if(pageIndex == 0){
								listForListview.clear();
								listForListview.addAll(listForHot);
							}
							JSONArray result = message.data.getJSONArray("postList");
							for (int i = 0; i < result.length(); i++) {
								JSONObject job = result.getJSONObject(i);
								PostInfo entity = new PostInfo();
								entity.parseData(job);
								listForListview.add(entity);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The input is emptied after each handled response, while searchKey keeps
						// the query for later pages.
						constellation_search_input.setText("");
						// initListView shows the list from the start; loadMoreList extends what is
						// already shown.
						if(pageIndex == 0){
							refreshListView.initListView(listForListview);
						}else{
							refreshListView.loadMoreList(listForListview);
						}
						
					}
			}
		});
	}
	
}
