/*
 * Shows a paged, pull-to-refresh grid of goods for one section, chosen by the "type" extra. Type 1
 * loads type "2" goods and type 2 loads type "3" goods from "goods/goodsList"; any other value
 * loads nothing. startIndex is a page number and refreshCount a generation counter; refreshEvent
 * and loadMoreEvent change them and reissue the request. Each accepted reply replaces goodsList on
 * page 0 or appends to it, then passes the list to RefreshGridView.
 */
package com.dortazo.mihuo.activity.misearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.user.UserAgreementActivity;
import com.dortazo.mihuo.adapter.HiFightMoreAdapter;
import com.dortazo.mihuo.model.GoodsInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.widgets.HeaderGridView;
import com.dortazo.mihuo.widgets.RefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiFightMoreActivity extends Activity implements View.OnClickListener,
		RefreshGridView.PullEvent, AdapterView.OnItemClickListener {
	private HeaderGridView mivideo_headergv;
	private LinearLayout myLayout;

	private HiFightMoreAdapter adapter;
	private RefreshGridView refresh;
	private InitUserTitle title;
	private String name;
	private int type;

	/**
	 * startIndex counts pages, not items; the offset sent is startIndex * num. refreshCount rises
	 * on each refresh so replies from older requests can be recognised.
	 */
	private int startIndex = 0;
	private int num = 20;
	private int refreshCount = 0;

	private List<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hi_fight_more);
		name = getIntent().getStringExtra("name");
		// A missing extra gives 0, which matches neither branch, so no request is sent.
		type = getIntent().getIntExtra("type", 0);
		InitView();
	}

	private void InitView() {
		title = InitUserTitle.getInstance();
		title.initTitle(this, name);
		title.ll_back.setOnClickListener(this);
		title.title_righticon.setVisibility(View.GONE);

		mivideo_headergv = (HeaderGridView) findViewById(R.id.mivideo_headergv);
		myLayout = (LinearLayout) findViewById(R.id.myLayout);

		if (type == 1) {

			getListOneData();
		} else if (type == 2) {

			getListTwoData();
		}

		// The adapter and RefreshGridView receive the same goodsList object that the reply
		// handlers fill.
		adapter = new HiFightMoreAdapter(this, goodsList);

		refresh = new RefreshGridView(myLayout, HiFightMoreActivity.this,
				this, goodsList, adapter, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshEvent() {
		// Going back to page 0 makes the next reply replace the list. Bumping refreshCount makes
		// replies still pending from earlier requests fail the generation check.
		startIndex = 0;
		num = 20;
		refreshCount++;
		if (type == 1) {

			getListOneData();
		} else if (type == 2) {

			getListTwoData();
		}
	}

	@Override
	public void loadMoreEvent() {
		// Advances to the next page before requesting it; e.g. from page 1 to page 2 with num 20,
		// the offset sent is 40.
		startIndex++;
		if (type == 1) {

			getListOneData();
		} else if (type == 2) {

			getListTwoData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent();
		intent.setClass(HiFightMoreActivity.this, UserAgreementActivity.class);
		// The position indexes goodsList directly.
		goodsAccess(goodsList.get(position).getGoodsId());
		intent.putExtra("url", goodsList.get(position).getGoodsUrl() + "");
		startActivity(intent);
	}

	/**
	 * Same fire-and-forget access request as on the main screen; the reply is ignored.
	 */
	public void goodsAccess(String goodsId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goodsId", goodsId));

		ServerApi.request("goods/access", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {

					}
				});
	}

	private void getListOneData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "2"));
		// The page and generation are captured when the request is sent, so the handler judges the
		// reply by the state at that moment, not by later changes.
		final int page = startIndex;
		final int gen = refreshCount;
		params.add(new BasicNameValuePair("startIndex", startIndex * num + ""));
		params.add(new BasicNameValuePair("num", num + ""));

		ServerApi.request("goods/goodsList", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							// Replies with a non-zero errCode or from an older generation are
							// dropped without changing the list.
							if (message.errCode == 0 && gen == refreshCount) {

								// The page is captured when the request is sent; replies to
								// requests sent before the latest refresh are ignored.
								if (page == 0) {

									goodsList.clear();
								}
								JSONArray result;
								try {

									result = message.data
											.getJSONArray("goodsList");
									for (int i = 0; i < result.length(); i++) {
										JSONObject jsonOBJ = result
												.getJSONObject(i);
										GoodsInfo goodsInfo = new GoodsInfo();
										goodsInfo.parseData(jsonOBJ);
										goodsList.add(goodsInfo);

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Page 0 rebuilds the grid. Later pages call loadMoreList with the
								// whole accumulated list, not just the new items.
								if (page == 0) {

									refresh.initListView(goodsList);
								} else {

									refresh.loadMoreList(goodsList);
								}

							}

						}

					}
				});
	}

	/**
	 * Identical to getListOneData except that it requests type 3 goods.
	 */
	private void getListTwoData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "3"));
		final int page = startIndex;
		final int gen = refreshCount;
		params.add(new BasicNameValuePair("startIndex", startIndex * num + ""));
		params.add(new BasicNameValuePair("num", num + ""));

		ServerApi.request("goods/goodsList", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							// Applies the same errCode and generation checks as getListOneData.
							if (message.errCode == 0 && gen == refreshCount) {

								if (page == 0) {

									goodsList.clear();
								}
								JSONArray result;
								try {

									result = message.data
											.getJSONArray("goodsList");
									for (int i = 0; i < result.length(); i++) {
										JSONObject jsonOBJ = result
												.getJSONObject(i);
										GoodsInfo goodsInfo = new GoodsInfo();
										goodsInfo.parseData(jsonOBJ);
										goodsList.add(goodsInfo);

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (page == 0) {

									refresh.initListView(goodsList);
								} else {

									refresh.loadMoreList(goodsList);
								}

							}

						}

					}
				});
	}

}
