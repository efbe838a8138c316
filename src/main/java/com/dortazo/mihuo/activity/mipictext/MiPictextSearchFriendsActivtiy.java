/*
 * Runs a post search and shows the results in a pull-to-refresh list, 20 rows per page. The search
 * context (type, groupId, owner and the first search key) comes from the launching intent. A first
 * load, a pull-to-refresh and an IME send or enter all reset to page 0. Load-more advances
 * pageIndex. Each of these goes through initListViewData, which posts to "post/getSearchPost". On
 * page 0 the response replaces the list with hot posts followed by matching posts; later pages
 * append. requestSeq lets only the newest request's response touch the lists. Tapping a row opens
 * MiTextpicOfficialDetailActivity for that post.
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
import com.dortazo.mihuo.adapter.MipictextMiFriendsAdapter;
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
 * 蜜图界面-搜索好友界面
 */
public class MiPictextSearchFriendsActivtiy extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshListView.PullEvent {
	/**
	 * Container that RefreshListView is built inside.
	 */
	private LinearLayout friends_search_container;
	/** 搜索场景 */
	private String type;
	/**
	 * groupId and owner are only forwarded unchanged as request parameters.
	 */
	private String groupId;
	private String owner;
	/**搜索关键字*/
	private String searchKey;
	private EditText friends_search_input;
	private LinearLayout friends_search_back;
	/**
	 * Holds hot posts from the latest first-page response; it is cleared only when pageIndex is 0.
	 */
	private List<PostInfo> listForHot = new ArrayList<PostInfo>();
	/**
	 * Rows actually displayed; the adapter and RefreshListView share this list, and onItemClick
	 * indexes into it by position.
	 */
	private List<PostInfo> listForListview = new ArrayList<PostInfo>();

	private RefreshListView refreshListView ;
	private MipictextMiFriendsAdapter listviewAdapter;
	/**当前页数*/
	private int pageIndex = 0;
	/** Number of the most recent search request; older responses are ignored. */
	private int requestSeq = 0;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_friends_search);
		// Intent extras must be read before initView, because initView sends the first request
		// using type and searchKey.
		getIntentData();
		initView();
	}
	
	private void getIntentData(){
		type = getIntent().getStringExtra("type");
		groupId = getIntent().getStringExtra("groupId");
		owner = getIntent().getStringExtra("owner");
		searchKey = getIntent().getStringExtra("searchKey");
	}

	private void initView() {
		friends_search_container = (LinearLayout) findViewById(R.id.friends_search_container);
		friends_search_input = (EditText) findViewById(R.id.friends_search_input);
		friends_search_back = (LinearLayout) findViewById(R.id.friends_search_back);
		friends_search_back.setOnClickListener(this);

		listviewAdapter = new MipictextMiFriendsAdapter(this, listForListview);
		refreshListView = new RefreshListView(friends_search_container, this,
				this, listForListview, listviewAdapter, this);

		friends_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {/*判断是否是发送键或回车键*/
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// The typed text replaces searchKey, so later refreshes and load-mores reuse
					// it.
					searchKey = friends_search_input.getText().toString();

					// 搜索，从第一页开始
					initListview();
				}
				// Returning false leaves the editor's default action handling in place.
				return false;
			}
		});

		// The first load uses the searchKey from the intent, which may be null if no extra was
		// given.
		initListview();
	}
	
	private void initListview() {
		// Resetting to 0 makes the response handler replace the list instead of appending to it.
		pageIndex = 0;
		initListViewData();
	}

	private void loadMoreListview() {
		// The page is advanced before the request; the handler steps it back if the response is
		// null.
		pageIndex++;
		initListViewData();
	}

	private void initListViewData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("groupId", groupId));
		params.add(new BasicNameValuePair("owner", owner));
		params.add(new BasicNameValuePair("searchKey", searchKey));
		/*所取记录起始索引*/
		params.add(new BasicNameValuePair("startIndex", (pageIndex * 20) + ""));
		/*所拉取数据量*/
		params.add(new BasicNameValuePair("num", "20"));
		// Each request captures its own sequence number; the handler compares it with the latest
		// one.
		final int seq = ++requestSeq;
		ServerApi.request("post/getSearchPost", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// Drops responses from superseded requests. For example, if a search for
						// "a" is followed by one for "b", the late reply for "a" is ignored. Note
						// that pageIndex is read from the field, not captured.
						if (seq != requestSeq) {
							return;
						}
						if (message != null) {
							JSONArray result;
							if (pageIndex == 0) {
								listForHot.clear();
							}
							try {
								result = message.data.getJSONArray("hotList");
								for (int i = 0; i < result.length(); i++) {
									JSONObject job = result.getJSONObject(i);
									PostInfo info = new PostInfo();
									info.parseData(job);
									listForHot.add(info);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							try {
								// On page 0 the visible list is rebuilt as hot posts followed by
								// postList entries. If hotList parsing stopped partway, only the
								// hot posts parsed so far are included.
								if (pageIndex == 0) {
									listForListview.clear();
									listForListview.addAll(listForHot);
								}
								result = message.data.getJSONArray("postList");
								for (int i = 0; i < result.length(); i++) {
									JSONObject job = result.getJSONObject(i);
									PostInfo info = new PostInfo();
									info.parseData(job);
									listForListview.add(info);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Page 0 reinitialises the list view; any later page is shown as a
							// load-more.
							if (pageIndex == 0) {
								refreshListView.initListView(listForListview);
							} else {
								refreshListView.loadMoreList(listForListview);
							}
						} else if (pageIndex > 0) {
							pageIndex--;
						}
					}
				});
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Intent intent = new Intent(this, MiTextpicOfficialDetailActivity.class);
		intent.putExtra("postId", listForListview.get(position).getPostId());
		// Every search result is opened as type "3".
		intent.putExtra("postType", "3");// 默认是官方 - 1 ，明星 - 2 ，其他 - 3
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friends_search_back:
			finish();
			break;

		default:
			break;
		}
	}

}
