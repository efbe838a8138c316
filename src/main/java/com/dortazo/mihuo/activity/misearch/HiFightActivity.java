/*
 * Builds a goods showcase screen with a looping image gallery on top and two sections of two goods
 * each, filled by three separate "goods/goodsList" requests with type 1, 2 and 3. Each reply
 * handler clears its own list, parses every JSON entry into a GoodsInfo, then pushes the first
 * entries into views. The gallery adapter holds the same GoodsList object, so a reply only has to
 * mutate that list and call notifyDataSetChanged. Tapping a gallery item or a section image sends
 * "goods/access" for that goods id and opens UserAgreementActivity with the goods URL. The two
 * "more" links open HiFightMoreActivity with a section name and a type of 1 or 2.
 */
package com.dortazo.mihuo.activity.misearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.user.UserAgreementActivity;
import com.dortazo.mihuo.adapter.HaiFightGalleryAdapter;
import com.dortazo.mihuo.model.GoodsInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.widgets.ImageCountView;
import com.dortazo.mihuo.widgets.MyGallery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiFightActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	private Context mcontext = this;
	private InitUserTitle title;

	/**
	 * The same list object is handed to HaiFightGalleryAdapter, so the header reply fills the
	 * adapter's data directly and must be followed by notifyDataSetChanged before the gallery
	 * shows it.
	 */
	private List<GoodsInfo> GoodsList = new ArrayList<GoodsInfo>();
	private HaiFightGalleryAdapter galleryAdapter;
	private MyGallery gallery_ads;
	private ImageCountView header_indicator;

	private Timer autoScrollTimer;

	private ImageView list_one_left_img, list_one_right_img, list_two_left_img,
			list_two_right_img;

	private TextView list_one_left_txt, list_one_left_price, list_one_right_txt,
			list_one_right_price, list_two_left_txt, list_two_left_price,
			list_two_right_txt, list_two_right_price, list_one_more,
			list_two_more;

	/**
	 * Hold every parsed item of each section reply, but only indexes 0 and 1 are ever shown or
	 * clicked. The size guards in onClick stop a tap that comes before the reply from indexing an
	 * empty list.
	 */
	private List<GoodsInfo> listOne_GoodsList = new ArrayList<GoodsInfo>();
	private List<GoodsInfo> listTwo_GoodsList = new ArrayList<GoodsInfo>();

	private int selectPostion = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hi_fight);
		InitView();
	}

	private void InitView() {
		title = InitUserTitle.getInstance();
		title.initTitle(this, "嗨拼");
		title.ll_back.setOnClickListener(this);
		title.title_righticon.setVisibility(View.GONE);

		gallery_ads = (MyGallery) findViewById(R.id.gallery_ads);
		header_indicator = (ImageCountView) findViewById(R.id.oddicial_header_indicator);

		list_one_left_img = (ImageView) findViewById(R.id.list_one_left_img);
		list_one_right_img = (ImageView) findViewById(R.id.list_one_right_img);
		list_two_left_img = (ImageView) findViewById(R.id.list_two_left_img);
		list_two_right_img = (ImageView) findViewById(R.id.list_two_right_img);

		list_one_left_txt = (TextView) findViewById(R.id.list_one_left_txt);
		list_one_left_price = (TextView) findViewById(R.id.list_one_left_price);
		list_one_right_txt = (TextView) findViewById(R.id.list_one_right_txt);
		list_one_right_price = (TextView) findViewById(R.id.list_one_right_price);
		list_two_left_txt = (TextView) findViewById(R.id.list_two_left_txt);
		list_two_left_price = (TextView) findViewById(R.id.list_two_left_price);
		list_two_right_txt = (TextView) findViewById(R.id.list_two_right_txt);
		list_two_right_price = (TextView) findViewById(R.id.list_two_right_price);

		list_one_more = (TextView) findViewById(R.id.list_one_more);
		list_two_more = (TextView) findViewById(R.id.list_two_more);

		list_one_left_img.setOnClickListener(this);
		list_one_right_img.setOnClickListener(this);
		list_two_left_img.setOnClickListener(this);
		list_two_right_img.setOnClickListener(this);

		// Gallery height is four sevenths of the screen width plus 60 pixels. On a 1080 px wide
		// screen, 4 * 1080 / 7 = 617 in integer math, giving 677.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int weith = 4 * dm.widthPixels / 7;

		gallery_ads.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, weith + 60));
		list_one_more.setOnClickListener(this);
		list_two_more.setOnClickListener(this);

		// The adapter starts with the empty list; it gets content only after getHeaderViewData's
		// reply.
		galleryAdapter = new HaiFightGalleryAdapter(HiFightActivity.this,
				GoodsList);
		gallery_ads.setAdapter(galleryAdapter);

		gallery_ads.setOnItemSelectedListener(this);
		gallery_ads.setOnItemClickListener(this);

		// The three requests are sent once, here; nothing else in this screen reloads them.
		getHeaderViewData();
		getListOneData();
		getListTwoData();
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every case. Cases that do not start an activity simply leave it
		// unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.list_one_more:
			intent.setClass(mcontext, HiFightMoreActivity.class);
			intent.putExtra("name", "名人名物");
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.list_two_more:
			intent.setClass(mcontext, HiFightMoreActivity.class);
			intent.putExtra("name", "小资情调");
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.list_one_left_img:
			// With no first item yet, the tap is ignored rather than opening a page without a URL.
			if (listOne_GoodsList.size() < 1) break;
			intent.setClass(mcontext, UserAgreementActivity.class);
			// The access request is fire-and-forget; the detail page opens without waiting for its
			// reply.
			goodsAccess(listOne_GoodsList.get(0).getGoodsId());
			intent.putExtra("url",
					listOne_GoodsList.get(0).getGoodsUrl() + "");
			startActivity(intent);

			break;
		case R.id.list_one_right_img:
			if (listOne_GoodsList.size() < 2) break;
			intent.setClass(mcontext, UserAgreementActivity.class);
			goodsAccess(listOne_GoodsList.get(1).getGoodsId());
			intent.putExtra("url",
					listOne_GoodsList.get(1).getGoodsUrl() + "");
			startActivity(intent);

			break;
		case R.id.list_two_left_img:
			if (listTwo_GoodsList.size() < 1) break;
			intent.setClass(mcontext, UserAgreementActivity.class);
			goodsAccess(listTwo_GoodsList.get(0).getGoodsId());
			intent.putExtra("url",
					listTwo_GoodsList.get(0).getGoodsUrl() + "");
			startActivity(intent);
			break;
		case R.id.list_two_right_img:
			if (listTwo_GoodsList.size() < 2) break;
			intent.setClass(mcontext, UserAgreementActivity.class);
			goodsAccess(listTwo_GoodsList.get(1).getGoodsId());
			intent.putExtra("url",
					listTwo_GoodsList.get(1).getGoodsUrl() + "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the first 20 type 1 goods, starting at offset 0, for the header gallery.
	 */
	private void getHeaderViewData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("startIndex", "0"));
		params.add(new BasicNameValuePair("num", "20"));

		ServerApi.request("goods/goodsList", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// A null message leaves the list and all views as they were.
						if (message != null) {
							JSONArray result;
							try {
								// Clearing first makes each reply replace the old content. If
								// parsing throws partway, the items parsed before the error stay
								// in the list and are still shown.
								GoodsList.clear();
								result = message.data
										.getJSONArray("goodsList");
								for (int i = 0; i < result.length(); i++) {
									JSONObject jsonOBJ = result
											.getJSONObject(i);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.parseData(jsonOBJ);
									GoodsList.add(goodsInfo);

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The indicator and gallery are only set up when at least one item was
							// parsed.
							if (GoodsList.size() > 0) {
								addHeaderView();
							}
						}

					}
				});
	}

	/**
	 * Sizes the indicator to the number of goods and marks entry 0, matching the gallery's
	 * starting item.
	 */
	private void addHeaderView() {
		header_indicator.setImageResourse(R.drawable.biaoqing_btn_fenye,
				R.drawable.biaoqing_btn_unfenye);
		header_indicator.setCountNum(GoodsList.size());
		header_indicator.setSelectOrder(0);
		// The adapter must learn the new count before setSelection runs. Starting at size * 100, a
		// multiple of the size, makes position % size equal 0; for example, 5 goods gives position
		// 500 and 500 % 5 = 0, which agrees with the indicator's order 0.
		galleryAdapter.notifyDataSetChanged();
		// start far into the cyclic gallery so it can be scrolled both ways
		gallery_ads.setSelection(GoodsList.size() * 100);

	}

	/**
	 * Fetches type 2 goods for the first section; only the first two of up to 20 are displayed.
	 */
	private void getListOneData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "2"));
		params.add(new BasicNameValuePair("startIndex", "0"));
		params.add(new BasicNameValuePair("num", "20"));

		ServerApi.request("goods/goodsList", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							JSONArray result;
							try {
								listOne_GoodsList.clear();
								result = message.data
										.getJSONArray("goodsList");
								for (int i = 0; i < result.length(); i++) {
									JSONObject jsonOBJ = result
											.getJSONObject(i);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.parseData(jsonOBJ);
									listOne_GoodsList.add(goodsInfo);

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// The left slot takes index 0. The icon is loaded only when non-empty;
							// otherwise the ImageView keeps whatever it already showed.
							if (listOne_GoodsList.size() > 0) {
								if (!TextUtils.isEmpty(listOne_GoodsList.get(0)
										.getGoodsIcon())) {
									ImageLoader
											.getInstance()
											.displayImage(
													listOne_GoodsList.get(0)
															.getGoodsIcon(),
													list_one_left_img);
								}
								list_one_left_txt.setText(listOne_GoodsList
										.get(0).getGoodsName());
								// The price is shown with the suffix "元" appended.
								list_one_left_price.setText(listOne_GoodsList
										.get(0).getGoodsPrice()
										+ "元");

							}

							// The right slot needs a second item, so a one-item reply leaves it
							// untouched.
							if (listOne_GoodsList.size() > 1) {
								if (!TextUtils.isEmpty(listOne_GoodsList.get(1)
										.getGoodsIcon())) {
									Log.d("--->diazzz",
											listOne_GoodsList.get(1)
													.getGoodsIcon());
									ImageLoader
											.getInstance()
											.displayImage(
													listOne_GoodsList.get(1)
															.getGoodsIcon(),
													list_one_right_img);
								}
								list_one_right_txt.setText(listOne_GoodsList
										.get(1).getGoodsName());
								list_one_right_price.setText(listOne_GoodsList
										.get(1).getGoodsPrice()
										+ "元");

							}

						}

					}
				});
	}

	/**
	 * Posts the goods id to "goods/access". The handler is empty, so the reply and any failure are
	 * ignored.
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

	/**
	 * Same flow as getListOneData but with type 3, filling the second section's views.
	 */
	private void getListTwoData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "3"));
		params.add(new BasicNameValuePair("startIndex", "0"));
		params.add(new BasicNameValuePair("num", "20"));

		ServerApi.request("goods/goodsList", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							JSONArray result;
							try {
								listTwo_GoodsList.clear();
								result = message.data
										.getJSONArray("goodsList");
								for (int i = 0; i < result.length(); i++) {
									JSONObject jsonOBJ = result
											.getJSONObject(i);
									GoodsInfo goodsInfo = new GoodsInfo();
									goodsInfo.parseData(jsonOBJ);
									listTwo_GoodsList.add(goodsInfo);

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (listTwo_GoodsList.size() > 0) {

								if (!TextUtils.isEmpty(listTwo_GoodsList.get(0)
										.getGoodsIcon())) {
									ImageLoader
											.getInstance()
											.displayImage(
													listTwo_GoodsList.get(0)
															.getGoodsIcon(),
													list_two_left_img);
								}

								list_two_left_txt.setText(listTwo_GoodsList
										.get(0).getGoodsName());
								list_two_left_price.setText(listTwo_GoodsList
										.get(0).getGoodsPrice()
										+ "元");

							}

							if (listTwo_GoodsList.size() > 1) {
								if (!TextUtils.isEmpty(listTwo_GoodsList
										.get(1).getGoodsIcon())) {
									ImageLoader
											.getInstance()
											.displayImage(
													listTwo_GoodsList.get(1)
															.getGoodsIcon(),
													list_two_right_img);
								}
								list_two_right_txt.setText(listTwo_GoodsList
										.get(1).getGoodsName());
								list_two_right_price.setText(listTwo_GoodsList
										.get(1).getGoodsPrice()
										+ "元");

							}

						}

					}
				});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// The guard avoids a modulo by zero when a selection event fires before the header data
		// has arrived.
		if (GoodsList.size() > 0) {

			// Gallery positions are virtual and keep growing; modulo maps them back to a real
			// index, e.g. position 503 with 5 goods gives 3.
			header_indicator.setSelectOrder(position % GoodsList.size());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the same modulo mapping as onItemSelected, so the tapped virtual position opens the
		// matching goods.
		if (GoodsList.size() > 0) {
			goodsAccess(GoodsList.get(position % GoodsList.size()).getGoodsId());
			Intent intent = new Intent();
			intent.setClass(HiFightActivity.this,
					UserAgreementActivity.class);
			intent.putExtra("url",
					GoodsList.get(position % GoodsList.size()).getGoodsUrl()
							+ "");
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where no timer was started; nulling it afterwards means a
		// second call does nothing.
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
	}

}
