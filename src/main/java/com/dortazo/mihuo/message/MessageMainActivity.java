/*
 * Shows a message summary screen with assistant, constellation and relationship entries, each
 * previewed as one "提醒您：" line, plus a "more" row. onCreate calls initView before initData because
 * the preview TextViews must be looked up first. When MySelfInfo has data, the assistant preview
 * comes from stored system messages and the relationship preview from a server request; otherwise
 * a welcome line is shown and the relationship preview hidden. The constellation preview is
 * requested in both cases. onClick opens the matching screen, with the relationship and full
 * message center entries requiring isbHasData.
 */
package com.dortazo.mihuo.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 消息主界面
 */
public class MessageMainActivity extends Activity implements View.OnClickListener {

	private InitUserTitle titleObj;

	private RelativeLayout message_main_helper_container;
	private RelativeLayout message_main_coll_container;
	private RelativeLayout message_main_relationship_container;
	private RelativeLayout rel_more;
	
	private TextView textView_assistant;
	private TextView textView_constellation;
	private TextView textView_relation;

	private static final int TYPE_RELATIONSHIP = 0;
	private static final int TYPE_COLL = 1;
	private static final int TYPE_HELPER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_main);
		initView();
		initData();
	}

	private void initData() {

		// The 已登录 comments in onClick treat isbHasData as the logged-in check.
		if (MySelfInfo.getInstance().isbHasData()) {
			// 助手消息
			List<Map<String, String>> list_try = new ArrayList<Map<String, String>>();
			list_try.clear();
			list_try.addAll(MySelfInfo.getInstance().getSystemMsg());
			// If any message has isRead "0", the inner loop scans from the end and shows the last
			// unread one; with none unread, the last pass shows entry 0. For ["1","0","0"], i=1
			// triggers and j=2 is shown; for all "1", entry 0 is shown; an empty list leaves the
			// text unchanged.
			for (int i = 0; i < list_try.size(); i++) {
				if (list_try.get(i).get("isRead").equals("0")) {
					for (int j = list_try.size() - 1; j >= 0; j--) {
						if (list_try.get(j).get("isRead").equals("0")) {
							textView_assistant
									.setText("提醒您："
											+ MessageUtils.initType(list_try, j));
							break;
						}
					}
					break;
				}
				if (i == (list_try.size() - 1)) {
					textView_assistant.setText("提醒您："
							+ MessageUtils.initType(list_try, 0));
				}

			}

			// 神秘关系
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "0"));
			params.add(new BasicNameValuePair("startIndex", "0"));
			// Asks for up to 30 relation messages starting at index 0.
			params.add(new BasicNameValuePair("num", "30"));
			ServerApi.request("message/getRelationMsg", params, null,
					new ServerApi.IApiMessageHandler() {
						@Override
						public void handleMessage(ApiMessage message,
								Object cbData) {
							try {
								// A null message or nonzero errCode leaves the preview as laid
								// out; a JSONException is only printed.
								if (message != null && message.errCode == 0) {
									JSONArray jsonarry = message.data
											.getJSONArray("msgList");
									List<Map<String, String>> list_try = JsonUtils
											.jsonArraytoListMap(jsonarry);

									// Same pick as the assistant preview, except the all-read
									// fallback uses i, the last index, so it shows the last
									// message rather than the first; the HTML title is converted
									// with Html.fromHtml and appended as text.
									for (int i = 0; i < list_try.size(); i++) {

										if (list_try.get(i).get("isRead")
												.equals("0")) {
											for (int j = list_try.size() - 1; j >= 0; j--) {
												if (list_try.get(j)
														.get("isRead")
														.equals("0")) {
													textView_relation.setText("提醒您："
															+ Html.fromHtml(MessageUtils
																	.initTitle(
																			list_try,
																			j)));
													break;
												}
											}
											break;
										}
										if (i == (list_try.size() - 1)) {
											textView_relation.setText("提醒您："
													+ Html.fromHtml(MessageUtils
															.initTitle(
																	list_try, i)));
										}

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});

		} else {
			textView_assistant
					.setText("提醒您：欢迎来到蜜活，寻找蜜一样的生活，助手小蜜欢迎您哦~~");
			textView_relation.setVisibility(View.GONE);
		}

		// 我的收藏(每日星座)

		ServerApi.request("message/constellation", null, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						try {
							if (message != null && message.errCode == 0) {
								JSONArray jsonarry = message.data
										.getJSONArray("constellations");
								List<Map<String, String>> list_try = JsonUtils
										.jsonArraytoListMap(jsonarry);
								// Shows the first entry's postContent; an empty list hides the
								// preview instead.
								if (list_try.size() > 0) {
									textView_constellation
											.setText("提醒您："
													+ list_try.get(0).get(
															"postContent"));
								} else {
									textView_constellation
											.setVisibility(View.GONE);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	private void initView() {
		initTitle();
		message_main_helper_container = (RelativeLayout) findViewById(R.id.message_main_helper_container);
		message_main_helper_container.setOnClickListener(this);

		message_main_coll_container = (RelativeLayout) findViewById(R.id.message_main_coll_container);
		message_main_coll_container.setOnClickListener(this);

		message_main_relationship_container = (RelativeLayout) findViewById(R.id.message_main_relationship_container);
		message_main_relationship_container.setOnClickListener(this);

		rel_more = (RelativeLayout) findViewById(R.id.rel_more);
		rel_more.setOnClickListener(this);
		
		textView_assistant = (TextView) findViewById(R.id.textView_assistant);
		textView_constellation = (TextView) findViewById(R.id.textView_constellation);
		textView_relation = (TextView) findViewById(R.id.textView_relation);
	}

	/**
	 * 设置公共title
	 */
	private void initTitle() {
		titleObj = InitUserTitle.getInstance();
		titleObj.initTitle(this, "消息");
		titleObj.ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// One Intent per click, used only by the branches that start an activity.
		Intent intent = new Intent();
		switch (id) {

		// 蜜桃助手
		case R.id.message_main_helper_container:
			intent.setClass(this, MihuoAssistantActivity.class);
			startActivity(intent);
			break;
		// 我的收藏
		case R.id.message_main_coll_container:
			intent.setClass(this, ConstellationAndStarActivity.class);
			startActivity(intent);
			break;
		// 神秘关系
		case R.id.message_main_relationship_container:
			if (MySelfInfo.getInstance().isbHasData()) {// 已登录
				intent.setClass(this, MysteryRelationActivity.class);
				startActivity(intent);
			} else {
				// Without data no screen opens; UserIsLoading is constructed with this activity
				// instead.
				new UserIsLoading(this);
			}
			break;
		// 全部消息
		case R.id.rel_more:
			if (MySelfInfo.getInstance().isbHasData()) {// 已登录
				intent.setClass(this, MessageCenterActivity.class);
				startActivity(intent);
			} else {
				new UserIsLoading(this);
			}
			break;
		// 退出
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
}
