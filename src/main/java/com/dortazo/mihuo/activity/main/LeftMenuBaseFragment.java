/*
 * Runs the side menu's search box, refresh button and sort options, and reports results to a post
 * list through two static callbacks that must be set before the user touches the menu. setParams
 * stores type, groupId and owner statically and shows or hides the sort section. A click either
 * asks the refresh callback to reload, or requests hot posts within a time window or featured
 * posts from the server. A good response replaces the shared static listForPost and fires the
 * refresh callback with TYPE_ORDER, so the listener reads that list instead of reloading. Each
 * click resets every option's highlight, marks one, then toggles MiYuActivity's sliding menu.
 */
package com.dortazo.mihuo.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.PostInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左侧菜单，base公共部分
 * 
 */
public class LeftMenuBaseFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Codes passed to onRefreshListener: "1" means listForPost now holds sorted results, "0" means
	 * a plain reload with no list attached.
	 */
	private static final String TYPE_ORDER = "1";
	private static final String TYPE_REFRESH = "0";

	private Activity activity;
	/**
	 * Static, so the listeners outlive fragment instances and can be set before any view exists;
	 * each must be set before a click or search reaches it.
	 */
	private static RefreshListener refreshListener;
	private static SearchListener searchListener;
	private View fragLayout;

	/** “搜索”输入框 */
	private EditText left_menu_input;
	/** “刷新”按钮 */
	private RelativeLayout left_menu_refresh_container;

	/** 排序部分 */
	private static ScrollView left_menu_order_container;

	/**
	 * Static copies filled by setParams; the hot and featured requests are sent only when all
	 * three are non-null.
	 */
	private static String type;
	private static String groupId;
	private static String owner;

	/**
	 * Note the inverted codes: "0" shows the sort section and "1" hides it; setParams hides it for
	 * any value other than "0".
	 */
	private static String isOrderShow = "0";
	private static final String ORDER_SHOW = "0";
	private static final String ORDER_UNSHOW = "1";

	private RelativeLayout left_menu_order_default_container;
	private ImageView left_menu_order_default_select;
	private TextView left_menu_order_default_text;
	private RelativeLayout left_menu_order_perfect_container;
	private ImageView left_menu_order_perfect_select;
	private TextView left_menu_order_perfect_text;
	private RelativeLayout left_menu_order_eight_container;
	private ImageView left_menu_order_eight_select;
	private TextView left_menu_order_eight_text;
	private RelativeLayout left_menu_order_day_container;
	private ImageView left_menu_order_day_select;
	private TextView left_menu_order_day_text;
	private RelativeLayout left_menu_order_week_container;
	private ImageView left_menu_order_week_select;
	private TextView left_menu_order_week_text;
	private RelativeLayout left_menu_order_month_container;
	private ImageView left_menu_order_month_select;
	private TextView left_menu_order_month_text;

	/** 按时间分为：8小时、1天、1周、1月  -  对应传到接口的时间参数 */
	private static final String EIGHT_HOURS = "28800";
	/**
	 * Values are seconds: 8 × 3600 = 28800, 24 × 3600 = 86400, 7 × 86400 = 604800, and a 30-day
	 * month 30 × 86400 = 2592000.
	 */
	private static final String DAY = "86400";
	private static final String WEEK = "604800";
	private static final String MONTH = "2592000";

	/**
	 * Shared result list; the reference never changes, only its contents, which are replaced as a
	 * whole on each good sort response and should be read after a TYPE_ORDER callback.
	 */
	public static final List<PostInfo> listForPost = new ArrayList<PostInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Each call inflates a new view and reassigns the static left_menu_order_container, so
		// setParams afterwards acts on the newest view.
		activity = getActivity();
		fragLayout = inflater.inflate(R.layout.frag_leftmenu_base, container,
				false);
		initView();
		return fragLayout;
	}

	private void initView() {
		left_menu_input = (EditText) fragLayout
				.findViewById(R.id.left_menu_input);
		left_menu_input.setText("");
		left_menu_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 判断是否是“发送”键或回车键
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Only non-empty text starts a search; submitting an empty box does nothing,
					// and returning false below leaves the action to the editor's default
					// handling.
					String key = left_menu_input.getText().toString();
					if (!TextUtils.isEmpty(key)) {
						searchListener.onSearchListener(key);
						// Runs after the text is read, since resetStyle empties the box; the
						// default option is marked because search results are not a sort order.
						resetStyle();
						selectDefault();
					}
				}
				return false;
			}
		});
		left_menu_refresh_container = (RelativeLayout) fragLayout
				.findViewById(R.id.left_menu_refresh_container);
		left_menu_refresh_container.setOnClickListener(this);

		/* 排序部分 */
		left_menu_order_container = (ScrollView) fragLayout
				.findViewById(R.id.left_menu_order_container);
		left_menu_order_default_container = (RelativeLayout) fragLayout
				.findViewById(R.id.left_menu_order_default_container);
		left_menu_order_default_select = (ImageView) fragLayout
				.findViewById(R.id.left_menu_order_default_select);
		left_menu_order_default_text = (TextView) fragLayout
				.findViewById(R.id.left_menu_order_default_text);
		left_menu_order_default_container.setOnClickListener(this);

		left_menu_order_perfect_container = (RelativeLayout) fragLayout
				.findViewById(R.id.left_menu_order_perfect_container);
		left_menu_order_perfect_select = (ImageView) fragLayout
				.findViewById(R.id.left_menu_order_perfect_select);
		left_menu_order_perfect_text = (TextView) fragLayout
				.findViewById(R.id.left_menu_order_perfect_text);
		left_menu_order_perfect_container.setOnClickListener(this);

		left_menu_order_eight_container = (RelativeLayout) fragLayout
				.findViewById(R.id.left_menu_order_eight_container);
		left_menu_order_eight_select = (ImageView) fragLayout
				.findViewById(R.id.left_menu_order_eight_select);
		left_menu_order_eight_text = (TextView) fragLayout
				.findViewById(R.id.left_menu_order_eight_text);
		left_menu_order_eight_container.setOnClickListener(this);

		left_menu_order_day_container = (RelativeLayout) fragLayout
				.findViewById(R.id.left_menu_order_day_container);
		left_menu_order_day_select = (ImageView) fragLayout
				.findViewById(R.id.left_menu_order_day_select);
		left_menu_order_day_text = (TextView) fragLayout
				.findViewById(R.id.left_menu_order_day_text);
		left_menu_order_day_container.setOnClickListener(this);

		left_menu_order_week_container = (RelativeLayout) fragLayout
				.findViewById(R.id.left_menu_order_week_container);
		left_menu_order_week_select = (ImageView) fragLayout
				.findViewById(R.id.left_menu_order_week_select);
		left_menu_order_week_text = (TextView) fragLayout
				.findViewById(R.id.left_menu_order_week_text);
		left_menu_order_week_container.setOnClickListener(this);

		left_menu_order_month_container = (RelativeLayout) fragLayout
				.findViewById(R.id.left_menu_order_month_container);
		left_menu_order_month_select = (ImageView) fragLayout
				.findViewById(R.id.left_menu_order_month_select);
		left_menu_order_month_text = (TextView) fragLayout
				.findViewById(R.id.left_menu_order_month_text);
		left_menu_order_month_container.setOnClickListener(this);

		// Start with only the default option marked.
		resetStyle();
		selectDefault();
	}

	@Override
	public void onClick(View v) {
		
		// Clearing every option first leaves exactly the clicked one marked; it also empties the
		// search box.
		resetStyle();
		// Empty unless one of the four time options is clicked.
		String timeInterval = "";
		switch (v.getId()) {
		case R.id.left_menu_refresh_container:
			// Reloads with code "0"; listForPost is not touched, and the default option is
			// re-marked since the refresh button has no highlight of its own.
			refreshListener.onRefreshListener(TYPE_REFRESH);
			selectDefault();
			break;
		// 点击默认排序，刷新当前页
		case R.id.left_menu_order_default_container:
			left_menu_order_default_select.setVisibility(View.VISIBLE);
			left_menu_order_default_text.setTextColor(getResources().getColor(
					R.color.menu_refresh));
			// The default option behaves like refresh but keeps its own highlight.
			refreshListener.onRefreshListener(TYPE_REFRESH);
			break;
		case R.id.left_menu_order_perfect_container:
			left_menu_order_perfect_select.setVisibility(View.VISIBLE);
			left_menu_order_perfect_text.setTextColor(getResources().getColor(
					R.color.menu_refresh));
			// Uses the static type, groupId and owner from the last setParams call, not anything
			// on screen.
			getPerfectPost(type, groupId, owner);
			break;
		case R.id.left_menu_order_eight_container:
			left_menu_order_eight_select.setVisibility(View.VISIBLE);
			left_menu_order_eight_text.setTextColor(getResources().getColor(
					R.color.menu_refresh));
			// For example, the eight-hour option sends timeInterval "28800" to post/hotPostList.
			timeInterval = EIGHT_HOURS;
			getHotPost(type, groupId, owner, timeInterval);
			break;
		case R.id.left_menu_order_day_container:
			left_menu_order_day_select.setVisibility(View.VISIBLE);
			left_menu_order_day_text.setTextColor(getResources().getColor(
					R.color.menu_refresh));
			timeInterval = DAY;
			getHotPost(type, groupId, owner, timeInterval);
			break;
		case R.id.left_menu_order_week_container:
			left_menu_order_week_select.setVisibility(View.VISIBLE);
			left_menu_order_week_text.setTextColor(getResources().getColor(
					R.color.menu_refresh));
			timeInterval = WEEK;
			getHotPost(type, groupId, owner, timeInterval);
			break;
		case R.id.left_menu_order_month_container:
			left_menu_order_month_select.setVisibility(View.VISIBLE);
			left_menu_order_month_text.setTextColor(getResources().getColor(
					R.color.menu_refresh));
			timeInterval = MONTH;
			getHotPost(type, groupId, owner, timeInterval);
			break;
		}

		((MiYuActivity) getActivity()).menu.toggle();

	}

	/**
	 * Greys all six options, hides their check marks and empties the search box.
	 */
	private void resetStyle() {
		left_menu_input.setText("");

		left_menu_order_default_select.setVisibility(View.GONE);
		left_menu_order_default_text.setTextColor(getResources().getColor(
				R.color.menu_unselect));
		left_menu_order_perfect_select.setVisibility(View.GONE);
		left_menu_order_perfect_text.setTextColor(getResources().getColor(
				R.color.menu_unselect));
		left_menu_order_eight_select.setVisibility(View.GONE);
		left_menu_order_eight_text.setTextColor(getResources().getColor(
				R.color.menu_unselect));
		left_menu_order_day_select.setVisibility(View.GONE);
		left_menu_order_day_text.setTextColor(getResources().getColor(
				R.color.menu_unselect));
		left_menu_order_week_select.setVisibility(View.GONE);
		left_menu_order_week_text.setTextColor(getResources().getColor(
				R.color.menu_unselect));
		left_menu_order_month_select.setVisibility(View.GONE);
		left_menu_order_month_text.setTextColor(getResources().getColor(
				R.color.menu_unselect));
	}

	/**
	 * Marks the default option; call after resetStyle so no other option stays marked.
	 */
	private void selectDefault() {
		left_menu_order_default_select.setVisibility(View.VISIBLE);
		left_menu_order_default_text.setTextColor(getResources().getColor(
				R.color.menu_refresh));
	}

	/**
	 * 1.再菜单显示的时候，接收参数 2.接收参数到查询按钮后，回传至当前页，在listView中也展示数据下拉菜单
	 * 
	 * @param type
	 * @param groupId
	 * @param owner
	 * @param isOrderShow
	 */
	public static void setParams(String type, String groupId, String owner,
			String isOrderShow) {
		// Values are stored even when no view exists yet and are used by the next sort click.
		LeftMenuBaseFragment.type = type;
		LeftMenuBaseFragment.groupId = groupId;
		LeftMenuBaseFragment.owner = owner;
		LeftMenuBaseFragment.isOrderShow = isOrderShow;
		// Null before the first view is created or after onDestroyView; the section then keeps its
		// layout default until setParams is called again.
		if (left_menu_order_container == null) {
			return;
		}
		// 是否显示菜单首部的排序部分
		if (isOrderShow.equals(ORDER_SHOW)) {
			left_menu_order_container.setVisibility(View.VISIBLE);
		} else {
			left_menu_order_container.setVisibility(View.GONE);
		}
	}

	/**
	 * 按时间查询热门话题
	 * 
	 * @param type
	 * @param groupId
	 * @param owner
	 * @param timeInterval
	 */
	private void getHotPost(String type, String groupId, String owner,
			String timeInterval) {
		// 1.接收参数（tyep gid broker isOrderShow）
		// 2.左侧菜单接收话题内容,到话题列表，访问接口，查询数据
		// 3.数据在话题列表页展示
		if (type != null && groupId != null && owner != null) {
			// If any parameter is null, the click only updates the highlight and the menu, with no
			// request.
			getHotPostByTime(type, groupId, owner, timeInterval);
		}
	}

	private void getHotPostByTime(String type, String groupId, String owner,
			String timeInterval) {
		// Sends type, groupId, owner and the window in seconds.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 参数在进行首次接口调用时候获取
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("groupId", groupId));
		Log.d("TAGTAG", "owner=" + owner);
		params.add(new BasicNameValuePair("owner", owner));
		params.add(new BasicNameValuePair("timeInterval", timeInterval));
		// The request is asynchronous; the handler runs later with the response, and the null
		// argument comes back as cbData.
		ServerApi.request("post/hotPostList", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage msg, Object cbData) {
						// A null message is dropped with no callback, so the listener keeps
						// showing its old list.
						if (msg != null) {
							// Items are parsed into a separate list first. A missing "hotList" key
							// or a bad item leaves listForPost untouched and the listener is not
							// notified.
							List<PostInfo> parsed = new ArrayList<PostInfo>();
							try {
								JSONArray result = msg.data
										.getJSONArray("hotList");
								for (int i = 0; i < result.length(); i++) {
									JSONObject job = result.getJSONObject(i);
									PostInfo postInfo = new PostInfo();
									postInfo.parseData(job);
									parsed.add(postInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							listForPost.clear();
							listForPost.addAll(parsed);
							// The list is final at this point. The chosen option stays marked and
							// the search box keeps what was typed meanwhile.
							refreshListener.onRefreshListener(TYPE_ORDER);
						}
					}
				});
	}

	/**
	 * 查询精华话题
	 * 
	 * @param type
	 * @param groupId
	 * @param owner
	 */
	private void getPerfectPost(String type, String groupId, String owner) {
		// 1.接收参数（tyep gid broker isOrderShow）
		// 2.左侧菜单接收话题内容,到话题列表，访问接口，查询数据
		// 3.数据在话题列表页展示
		if (type != null && groupId != null && owner != null) {
			// Same rule as getHotPost: no request unless all three parameters are set.
			getPerfectPostData(type, groupId, owner);
		}
	}

	/**
	 * Same flow as getHotPostByTime without a time window, reading the "perfectList" key instead
	 * of "hotList".
	 */
	private void getPerfectPostData(String type, String groupId, String owner) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 参数在进行首次接口调用时候获取
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("groupId", groupId));
		params.add(new BasicNameValuePair("owner", owner));
		ServerApi.request("post/perfectPostList", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage msg, Object cbData) {
						if (msg != null) {
							// Parsed first so a JSON error leaves listForPost and the listener
							// untouched.
							List<PostInfo> parsed = new ArrayList<PostInfo>();
							try {
								JSONArray result = msg.data
										.getJSONArray("perfectList");
								for (int i = 0; i < result.length(); i++) {
									JSONObject job = result.getJSONObject(i);
									PostInfo postInfo = new PostInfo();
									postInfo.parseData(job);
									parsed.add(postInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							// Replaced only after every item parsed, so the listener never sees a
							// partial list.
							listForPost.clear();
							listForPost.addAll(parsed);
							refreshListener.onRefreshListener(TYPE_ORDER);
						}
					}
				});
	}

	/* 点击刷新按钮，回传至话题列表页 */
	public interface RefreshListener {
		/**
		 * Receives TYPE_REFRESH ("0") or TYPE_ORDER ("1").
		 */
		void onRefreshListener(String link);
	}

	/**
	 * 设置刷新回调
	 */
	public static void setRefreshListener(RefreshListener refreshListener) {
		// Static, so one listener serves every instance of this fragment.
		LeftMenuBaseFragment.refreshListener = refreshListener;
	}

	/* 点击查询按钮，回传至当前页 */
	public interface SearchListener {
		void onSearchListener(String input);
	}

	/**
	 * 点击查询按钮，回传到话题列表
	 */
	public static void setSearchListener(SearchListener searchListener) {
		LeftMenuBaseFragment.searchListener = searchListener;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared only if the static field still points at this fragment's view, so destroying an
		// older instance does not wipe a newer instance's container.
		if (left_menu_order_container == fragLayout
				.findViewById(R.id.left_menu_order_container)) {
			left_menu_order_container = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

}
