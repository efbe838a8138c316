/*
 * Searches posts inside a single group, whose id comes from the launching intent's "groupid"
 * extra, and shows them in a pull-to-refresh list that pages 20 posts at a time. The keyboard's
 * send or enter key, a pull refresh and a load-more event each set pageIndex and call
 * searchGroupPost, whose callback fills listForListview. That list is never reassigned and is
 * handed to both PostOfGroupAdapter and RefreshListView, so all three work on the same entries.
 * Tapping a row opens PostOfGroupInfoActivity for that post.
 */
package com.dortazo.mihuo.activity.misearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.PostOfGroupAdapter;
import com.dortazo.mihuo.model.PostAllInfo;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupPostActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		RefreshListView.PullEvent {
	private LinearLayout group_search_container, group_search_back;
	private EditText group_search_input;
	private PostOfGroupAdapter postOfGroupAdapter;
	private RefreshListView refreshListView;
	private String groupId, searchKey;
	/**
	 * Zero-based page number; the request's startIndex is pageIndex * 20.
	 */
	private int pageIndex = 0;
	private List<PostAllInfo> listForListview = new ArrayList<PostAllInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupId = getIntent().getStringExtra("groupid");
		setContentView(R.layout.activity_search_grouppost);
		findViews();
		initData();
	}

	public void findViews() {
		group_search_container = (LinearLayout) findViewById(R.id.group_search_container);
		group_search_back = (LinearLayout) findViewById(R.id.group_search_back);
		group_search_back.setOnClickListener(this);
		group_search_input = (EditText) findViewById(R.id.group_search_input);
	}

	public void initData() {
		postOfGroupAdapter = new PostOfGroupAdapter(this, listForListview);
		refreshListView = new RefreshListView(group_search_container, this,
				this, listForListview, postOfGroupAdapter, this);
		group_search_input
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 4 and 66 are the values of EditorInfo.IME_ACTION_SEND and
						// KeyEvent.KEYCODE_ENTER. A new keyword always restarts at page 0, and
						// returning false lets the editor's default handling run as well.
						if (actionId == 4
								|| (event != null && event.getKeyCode() == 66)) {
							Log.i("------->", "enter----ff---");
							closeKeyBoard();
							pageIndex = 0;
							searchKey = group_search_input.getText().toString();
							searchGroupPost();
						}
						return false;
					}
				});
	}

	public void searchGroupPost() {
		Log.i("------->", "enter-------");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "5"));
		params.add(new BasicNameValuePair("groupId", groupId));
		params.add(new BasicNameValuePair("owner", "0"));
		params.add(new BasicNameValuePair("searchKey", searchKey));
		// Example: pageIndex 2 gives startIndex "40" with num "20", that is, posts 40 to 59.
		params.add(new BasicNameValuePair("startIndex", new StringBuilder(
				String.valueOf(pageIndex * 20)).toString()));
		params.add(new BasicNameValuePair("num", "20"));
		// The page is captured so that a reply arriving after pageIndex has changed, such as a
		// refresh during a load-more, is dropped instead of being merged into the wrong page.
		final int requestPage = pageIndex;
		ServerApi.request("post/getSearchPost", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null && requestPage == pageIndex) {
							if (message.errCode == 0) {
								try {
									// Page 0 replaces the list; later pages append to it.
									if (pageIndex == 0) {
										listForListview.clear();
									}
									JSONArray resultCommon = message.data
											.getJSONArray("postList");
									for (int i = 0; i < resultCommon.length(); i++) {
										JSONObject job = resultCommon
												.getJSONObject(i);
										PostAllInfo info = new PostAllInfo();
										info.parseData(job);
										listForListview.add(info);
									}
								} catch (JSONException e) {
									// A parse error keeps the posts added before it, and the list
									// is still updated below.
									e.printStackTrace();
								}
								group_search_input.setText("");
								Log.i("--TAG--->",
										new StringBuilder(String
												.valueOf(listForListview.size()))
												.append(">>>>>")
												.append(listForListview
														.toString()).toString());
								// The first page rebuilds the list view, or, when nothing matched,
								// only notifies the adapter so the cleared list shows as empty;
								// later pages go through loadMoreList.
								if (pageIndex == 0) {
									if (listForListview.size() > 0) {
										refreshListView
												.initListView(listForListview);
									} else {
										postOfGroupAdapter
												.notifyDataSetChanged();
									}
								} else {
									refreshListView
											.loadMoreList(listForListview);
								}
								if (listForListview.size() == 0) {
									Toast.makeText(
											SearchGroupPostActivity.this,
											"未搜索到相关内容", 0).show();
								}
							}
						}
					}
				});
	}

	/**
	 * "input_method" is Context.INPUT_METHOD_SERVICE and flag 2 is
	 * InputMethodManager.HIDE_NOT_ALWAYS; the window token comes from whichever view currently has
	 * focus.
	 */
	public void closeKeyBoard() {
		((InputMethodManager) getSystemService("input_method"))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
	}

	public void refreshEvent() {
		pageIndex = 0;
		searchGroupPost();
	}

	/**
	 * Requests the next page; its reply is appended to listForListview.
	 */
	public void loadMoreEvent() {
		pageIndex += 1;
		searchGroupPost();
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(this, PostOfGroupInfoActivity.class);
		intent.putExtra("postId", listForListview.get(position).getPostId());
		intent.putExtra("groupId", groupId);
		startActivity(intent);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.group_search_back:
			finish();
			break;
		}
	}
}
