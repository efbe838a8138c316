/*
 * Shows relation messages. On create and on pull-to-refresh it asks message/getRelationMsg for up
 * to 30 messages of type 0, starting at index 0. It replaces the list with the result and then
 * posts every messageId to message/setRelationMsgRead. Each refresh reloads the first page instead
 * of appending, and loadMoreEvent and item clicks do nothing.
 */
package com.dortazo.mihuo.message;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * @ClassName: MysteryRelationActivity
 * @Description: 蜜团关系
 */
public class MysteryRelationActivity extends Activity implements
		View.OnClickListener, RefreshListView.PullEvent, AdapterView.OnItemClickListener {

	private InitUserTitle inTitle;
	private RefreshListView refreshListView;
	private List<Map<String, String>> list;
	private MysteryRelationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mystery_relation);
		initView();
		iniData();
	}

	private void iniData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// startIndex 0 with num 30 always fetches only the first page of up to 30 messages.
		params.add(new BasicNameValuePair("type", "0"));
		params.add(new BasicNameValuePair("startIndex", "0"));
		params.add(new BasicNameValuePair("num", "30"));
		ServerApi.request("message/getRelationMsg", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						try {
							// A null message or a non-zero errCode leaves the current list
							// unchanged.
							if (message != null && message.errCode == 0) {
								JSONArray jsonArray = message.data
										.getJSONArray("msgList");
								List<Map<String, String>> tempList = JsonUtils
										.jsonArraytoListMap(jsonArray);
								// The list is cleared and refilled rather than replaced, because
								// the adapter and RefreshListView hold this same List instance.
								list.clear();
								list.addAll(tempList);
								refreshListView.initListView(list);

								List<String> allList = new ArrayList<String>();
								for (int i = 0; i < list.size(); i++) {
									allList.add(list.get(i).get("messageId"));
								}
								// The read report is skipped when no messages came back.
								if (list.size() > 0) {
									// The ids become one JSON array string, for example ids "5"
									// and "9" sent together in a single msgIds value.
									initModeInfo(JsonUtils
											.listToJsonArray(allList));
								}
							}
						} catch (JSONException e) {
							// A malformed response, such as one missing msgList, is only logged,
							// and the old list stays on screen.
							e.printStackTrace();
						}
					}
				});
	}

	private void initModeInfo(String msgIds) {
		Log.d("信息-->", msgIds);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "0"));
		params.add(new BasicNameValuePair("msgIds", msgIds));

		// The server's reply to the read report is ignored.
		ServerApi.request("message/setRelationMsgRead", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {

					}
				});
	}

	private void initView() {
		inTitle = InitUserTitle.getInstance();
		inTitle.initTitle(this, "蜜团关系");
		inTitle.title_left.setOnClickListener(this);
		list = new ArrayList<Map<String, String>>();
		adapter = new MysteryRelationAdapter(list, this,
				R.layout.item_relation);
		refreshListView = new RefreshListView(
				findViewById(android.R.id.content).getRootView(), this, this,
				list, adapter, this);
		// Called with false on the pull widget right after it is built.
		refreshListView.setUpPullState(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void refreshEvent() {
		// A refresh reruns the full first-page load together with its read report.
		iniData();
	}

	@Override
	public void loadMoreEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_left:
			this.finish();
			break;
		}
	}

}
