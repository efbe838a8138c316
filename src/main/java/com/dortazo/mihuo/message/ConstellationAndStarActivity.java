/*
 * Shows a pull-to-refresh list of constellation posts fetched from the server and opens a post's
 * detail screen when a row is tapped. initView builds the title bar, the backing list and the
 * adapter before initData sends the request, since the response callback fills that list. A pull
 * refresh repeats the same request and replaces the whole list.
 */
package com.dortazo.mihuo.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.widgets.RefreshListView;
import com.dortazo.mihuo.widgets.RefreshListView.PullEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ConstellationAndStarActivity extends Activity implements
		OnClickListener, PullEvent, OnItemClickListener {

	private InitUserTitle inTitle;
	private RefreshListView refreshListView;
	private List<Map<String, String>> list;
	private ConstellationAndStarAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constellation_and_star);
		initView();// 初始化
		initData();// 初始化数据，进行请求
	}

	private void initData() {
		ServerApi.request("message/constellation", null, null,
				new ServerApi.IApiMessageHandler() {
					public void handleMessage(ApiMessage message, Object cbData) {
						try {
							// A null message or a nonzero errCode leaves the current rows
							// untouched.
							if (message != null && message.errCode == 0) {
								JSONArray jsonArray = message.data
										.getJSONArray("constellations");
								List<Map<String, String>> tempList = JsonUtils
										.jsonArraytoListMap(jsonArray);
								// Clearing before adding replaces rather than appends, so a
								// refresh never duplicates rows.
								list.clear();
								list.addAll(tempList);
								refreshListView.initListView(list);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initView() {
		inTitle = InitUserTitle.getInstance();
		inTitle.initTitle(this, "星座男神");
		// Clicks on the title's left control reach onClick, which finishes the activity for
		// user_left.
		inTitle.title_left.setOnClickListener(this);
		list = new ArrayList<Map<String, String>>();
		adapter = new ConstellationAndStarAdapter(list, this,
				R.layout.item_star_constellation);
		// The list is built on the activity's root view, reached through the content frame.
		refreshListView = new RefreshListView(
				findViewById(android.R.id.content).getRootView(), this, this,
				list, adapter, this);
		refreshListView.setUpPullState(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CollstellationInfoActivity.class);
		// The detail screen receives only the row's postId.
		intent.putExtra("postId", list.get(position).get("postId"));
		startActivity(intent);
	}

	@Override
	public void refreshEvent() {
		initData();
	}

	@Override
	public void loadMoreEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back control closes this screen.
		case R.id.user_left:
			finish();
			break;
		}
	}
}
