/*
 * Shows the user's own groups and followed groups in two collapsible swipe-menu lists, plus a
 * recommended-groups pager that scrolls by itself. onCreate binds the views, then initData seeds
 * id lists from MySelfInfo and sends three asynchronous server requests. Their callbacks fill the
 * shared lists in place and notify the adapters that wrap them. Recommendations pass through
 * getNeedGroup, which drops groups the user owns or follows, builds one pager page per group and
 * restarts a five-second timer. Swiping a followed group sends an unfollow request, then reloads
 * that list from MySelfInfo's updated ids.
 */
package com.dortazo.mihuo.activity.misearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.MyFocusGroupsAdapter;
import com.dortazo.mihuo.adapter.MyGroupsAdapter;
import com.dortazo.mihuo.adapter.RecommendGroupAdapter;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.dao.EnterGroupLasttimeDao;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.model.GroupLastTime;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.ResetListViewCount;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendGroupActivity extends Activity implements View.OnClickListener {

	private MyGroupsAdapter myGroupsAdapter;
	private MyFocusGroupsAdapter focusGroupsAdapter;

	private SwipeMenuListView lv_myGroup;
	private SwipeMenuListView lv_myFocusGroup;
	private LinearLayout liner_create_group; // 创建
	private ViewPager viewPager_recommendGroup; // 推荐

	private List<View> liViews;
	private List<FriendGroupInfo> myGroupList; // 我的小组
	private List<FriendGroupInfo> myFocusGroupList; // 我关注的小组

	private List<String> myGroupIdList; // 我的小组id列表
	private List<String> focusGroupIdList; // 关注的小组id列表
	public List<FriendGroupInfo> recommendList; // 推荐的小组

	private LinearLayout liner_myGroup; // 我的小组
	private LinearLayout liner_myFocusGroup; // 我关注的小组

	private ImageView iv_arrowMygroup; // 我的小组箭头
	private ImageView iv_arrowMyfocus; // 我的关注箭头

	/**
	 * MY_GROUP and FOCUS_GROUP tag a getGroupInfo call, so the shared response handler knows which
	 * list and adapter to fill.
	 */
	private int MY_GROUP = 1;
	private int FOCUS_GROUP = 2;

	/**
	 * startIndex is a page number, not an offset: getBestFriendGroup sends startIndex * num, so
	 * with num 20, page 0 starts at item 0 and page 1 at item 20.
	 */
	private int startIndex = 0;
	private int num = 20;

	/**
	 * startRun replaces this timer on each call, and onDestroy sets it to null so startRun returns
	 * early afterwards.
	 */
	private Timer autoScrollTimer = new Timer(); // 自滚定时器
	/**
	 * Shared by the page-change listener and the timer task, so manual swipes and auto-scrolling
	 * advance from the same page.
	 */
	private int currentIndex = 0;

	/**
	 * getDaoList refills this from the DAO on every call, so it reflects the database only at the
	 * moment of the last lookup.
	 */
	private List<GroupLastTime> listForLastTime; // 更新内存中存储小组二次进入时间的list。
	private EnterGroupLasttimeDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfriendgroup);
		// findViews must run before initData, because initData attaches adapters and listeners to
		// the views found here.
		findViews();
		initData();
	}

	public void findViews() {
		viewPager_recommendGroup = (ViewPager) findViewById(R.id.viewPager_recommendGroup);
		liner_create_group = (LinearLayout) findViewById(R.id.liner_create_group);
		liner_create_group.setOnClickListener(this);

		lv_myGroup = (SwipeMenuListView) findViewById(R.id.lv_myGroup);
		lv_myFocusGroup = (SwipeMenuListView) findViewById(R.id.lv_myFocusGroup);

		liner_myGroup = (LinearLayout) findViewById(R.id.liner_myGroup);
		liner_myGroup.setOnClickListener(this);
		liner_myFocusGroup = (LinearLayout) findViewById(R.id.liner_myFocusGroup);
		liner_myFocusGroup.setOnClickListener(this);

		iv_arrowMygroup = (ImageView) findViewById(R.id.iv_arrowMygroup);
		iv_arrowMyfocus = (ImageView) findViewById(R.id.iv_arrowMyfocus);
	}

	public void initData() {
		liViews = new ArrayList<View>();
		myGroupList = new ArrayList<FriendGroupInfo>();
		myFocusGroupList = new ArrayList<FriendGroupInfo>();

		myGroupIdList = new ArrayList<String>();
		focusGroupIdList = new ArrayList<String>();
		recommendList = new ArrayList<FriendGroupInfo>();

		InitUserTitle.getInstance().initTitle(this, "我的闺蜜团");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);

		// The adapters keep these list objects, and the response handlers change them in place and
		// then notify, so the fields must keep pointing at the same lists.
		myGroupsAdapter = new MyGroupsAdapter(this, myGroupList);
		lv_myGroup.setAdapter(myGroupsAdapter);

		focusGroupsAdapter = new MyFocusGroupsAdapter(this, myFocusGroupList);
		lv_myFocusGroup.setAdapter(focusGroupsAdapter);

		Log.i("ooo---->", MySelfInfo.getInstance().getFocusGroups().toString());
		// Copies MySelfInfo's ids into separate lists, so later removals from MySelfInfo do not
		// change the list a pending request iterates.
		myGroupIdList.addAll(MySelfInfo.getInstance().getSelfGroups()); // 初始化我的小组id列表
		focusGroupIdList.addAll(MySelfInfo.getInstance().getFocusGroups()); // 初始化关注小组id列表

		// The three requests run asynchronously and may finish in any order, and each callback
		// touches only its own list.
		getGroupInfo(myGroupIdList, MY_GROUP);
		getGroupInfo(focusGroupIdList, FOCUS_GROUP);

		// Fetches the first page of groups into recommendList, whose callback then calls
		// getNeedGroup to filter it and build the pager.
		getBestFriendGroup("1", "");

		// Menu for the user's own groups: one 90dp icon item. No menu-item click listener is set
		// on lv_myGroup in this class.
		SwipeMenuCreator creatorSelf = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						MyFriendGroupActivity.this);
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.search_guanzhu_off);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};

		// Menu for followed groups: its single item is index 0, which the listener below maps to
		// an unfollow request.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						MyFriendGroupActivity.this);
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.search_guanzhu_del);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};

		lv_myFocusGroup.setMenuCreator(creator);
		lv_myFocusGroup
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							// position indexes myFocusGroupList, the same list the focus adapter
							// displays, so the swiped row's group id is the one sent.
							CancelFocus(myFocusGroupList.get(position).groupId,
									"2");
							break;
						}

						return false;
					}
				});

		lv_myGroup.setMenuCreator(creatorSelf);

		lv_myGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opening a group passes its id and owner to GroupInfoActivity, and the same two
				// extras are used by the other list and the pager pages.
				Intent intent = new Intent(MyFriendGroupActivity.this,
						GroupInfoActivity.class);
				intent.putExtra("groupId", myGroupList.get(position).groupId);
				intent.putExtra("groupOwner",
						myGroupList.get(position).groupOwner);
				startActivity(intent);
			}
		});

		lv_myFocusGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyFriendGroupActivity.this,
						GroupInfoActivity.class);
				intent.putExtra("groupId",
						myFocusGroupList.get(position).groupId);
				intent.putExtra("groupOwner",
						myFocusGroupList.get(position).groupOwner);
				startActivity(intent);
			}
		});

		viewPager_recommendGroup
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Keeps currentIndex on the page the user swiped to, so the next timer
						// tick continues from there.
						currentIndex = position;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int position) {
					}
				});

	}

	public void startRun() {

		// The timer is null only after onDestroy, so no scrolling restarts once the activity is
		// destroyed.
		if (autoScrollTimer == null) {
			return;
		}
		// A cancelled Timer cannot take new tasks, so the old one is cancelled and a new one made;
		// repeated calls therefore do not stack timers.
		autoScrollTimer.cancel();
		autoScrollTimer = new Timer();
		// The first tick comes after 5 seconds, then one every 5 seconds.
		autoScrollTimer.schedule(new TimerTask() {
			public void run() {
				// TimerTask runs on the timer's background thread, so the page change is posted to
				// the view's UI thread.
				viewPager_recommendGroup.post(new Runnable() {

					@Override
					public void run() {
						// No pages means nothing to show, and currentIndex stays as it is.
						if (liViews.size() > 0) {
							// Shows currentIndex, then advances and wraps. With 3 pages the ticks
							// show 0, 1, 2, then 3 > 2 resets to 0.
							viewPager_recommendGroup
									.setCurrentItem(currentIndex);
							currentIndex++;
							if (currentIndex > liViews.size() - 1) {
								currentIndex = 0;
							}
						}

					}
				});
			}
		}, 5000, 5000);
	}

	// 从数据库判断有没有重新进入过小组
	public String getDaoList(String groupid) {
		// An empty string is returned when the database has no row for this group.
		String entertime = "";
		dao = (EnterGroupLasttimeDao) DatabaseManager
				.getDAO("EnterGroupLasttimeDao");
		if (listForLastTime != null) {
			listForLastTime.clear();
		}
		// Replaces the field with the DAO's list, and the clear above only affects the previous
		// list.
		listForLastTime = dao.getAllGroupTime();
		for (int i = 0; i < listForLastTime.size(); i++) {
			// 找到了 则返回该小组的进入时间。
			if ((listForLastTime.get(i)).getGroupId().equals(groupid)) {
				// The first row whose group id matches wins, and the loop stops there.
				entertime = listForLastTime.get(i).getEnterLastTime();

				break;
			}
		}
		return entertime;
	}

	/**
	 * 这个方法是获取viewPager的视图
	 * 
	 * @param context
	 *            上下文
	 */
	public View getViewPagerChild(Context context, final int i) {
		// i is captured by the click listener, which reads recommendList.get(i) at click time
		// rather than when the page is built.
		View views = LayoutInflater.from(context).inflate(
				R.layout.recommend_friendgroup, null);
		MyIconView myIv_recommendIcon = (MyIconView) views
				.findViewById(R.id.myIv_recommendIcon);

		TextView tv_recommendName = (TextView) views
				.findViewById(R.id.tv_recommendName);
		TextView tv_recommendNumFocus = (TextView) views
				.findViewById(R.id.tv_recommendNumFocus);
		TextView view = (TextView) views.findViewById(R.id.tv_showNumber);
		final LinearLayout layout = (LinearLayout) views
				.findViewById(R.id.liner_showNumber);

		ImageLoader.getInstance().displayImage(recommendList.get(i).groupIcon,
				myIv_recommendIcon);
		tv_recommendName.setText(recommendList.get(i).groupName);
		// Shows the follower count from groupFocus, followed by the text "人围观".
		tv_recommendNumFocus.setText(recommendList.get(i).groupFocus
				+ "人围观");

		views.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyFriendGroupActivity.this,
						GroupInfoActivity.class);
				intent.putExtra("groupId", recommendList.get(i).groupId);
				intent.putExtra("groupOwner", recommendList.get(i).groupOwner);
				startActivity(intent);
			}
		});
		return views;
	}

	public void resetRecond(Context context) {
		for (int i = 0; i < recommendList.size(); i++) {
			// Appends one page per recommendation to liViews.
			liViews.add(getViewPagerChild(context, i));
		}
		// The adapter is set only when there are recommendations; otherwise getNeedGroup has
		// already hidden the pager.
		if(recommendList.size()!=0){
			viewPager_recommendGroup
			.setAdapter(new RecommendGroupAdapter(liViews));
		}
		
		viewPager_recommendGroup.setCurrentItem(0);

		// Restarts auto-scrolling for the new set of pages.
		startRun();
	}

	// 获取小组自上次进入后的新帖数量，超过99显示"爆"
	public void getGroupPostInfo(String groupid, String lastTime,
			final LinearLayout layout, final TextView textView) {
		// Sends groupId and the lastTime string as given.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", groupid));
		params.add(new BasicNameValuePair("lastTime", lastTime));
		ServerApi.request("group/getPostInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// A null message or a non-zero errCode leaves the badge views unchanged.
						if (message != null && message.errCode == 0) {
							try {
								String newPostNum = message.data
										.getString("newPostNum");
								// Example: "0" hides the badge but keeps its space (INVISIBLE),
								// "42" shows 42, and "150" exceeds 99 and shows "爆".
								if (!newPostNum.equals("0")) {
									layout.setVisibility(View.VISIBLE);
									if (Integer.valueOf(newPostNum) > 99) {
										textView.setText("爆");
									} else {
										textView.setText(newPostNum);
									}
								} else {
									layout.setVisibility(View.INVISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.liner_myGroup:
			// Each header tap toggles its list between VISIBLE and GONE and swaps the arrow image
			// to match.
			if (lv_myGroup.getVisibility() == View.VISIBLE) {
				lv_myGroup.setVisibility(View.GONE);
				iv_arrowMygroup.setImageResource(R.drawable.mygroup_top);
			} else {
				lv_myGroup.setVisibility(View.VISIBLE);
				iv_arrowMygroup.setImageResource(R.drawable.tansuo_myguimituan);
			}

			break;
		case R.id.liner_myFocusGroup:
			if (lv_myFocusGroup.getVisibility() == View.VISIBLE) {
				lv_myFocusGroup.setVisibility(View.GONE);
				iv_arrowMyfocus.setImageResource(R.drawable.mygroup_top);
			} else {
				lv_myFocusGroup.setVisibility(View.VISIBLE);
				iv_arrowMyfocus
						.setImageResource(R.drawable.tansuo_myguimituan);
			}

			break;
		case R.id.liner_create_group:
			Intent intent = new Intent(MyFriendGroupActivity.this,
					CreateGroupsActivity.class);
			startActivity(intent);
			break;
		// ll_back comes from the title bar that InitUserTitle sets up in initData.
		case R.id.ll_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	public void getGroupInfo(final List<String> groupIdsList, final int type) { // 获取小组信息
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sends the ids as List.toString(): ids a and b become the text "[a, b]".
		params.add(new BasicNameValuePair("groupIds", groupIdsList.toString()));
		ServerApi.request("group/groupAllInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null && message.errCode == 0) {
							JSONObject allInfos;
							try {
								if (type == MY_GROUP) {
									// Clearing first makes a reload replace the list rather than
									// append to it.
									myGroupList.clear();
								} else {
									myFocusGroupList.clear();
									focusGroupsAdapter.notifyDataSetChanged();
								}
								allInfos = message.data
										.getJSONObject("allInfos");
								// Walks the requested ids, not the response keys, so the rows
								// follow the id order. An id missing from allInfos throws
								// JSONException, and the catch still shows the groups added before
								// it.
								for (int i = 0; i < groupIdsList.size(); i++) {
									JSONObject jsonObject = allInfos
											.getJSONObject(groupIdsList.get(i));
									FriendGroupInfo info = new FriendGroupInfo();
									info.loadData(jsonObject);
									if (type == MY_GROUP) {
										myGroupList.add(info);
									} else {
										myFocusGroupList.add(info);
									}
								}
								if (type == MY_GROUP) {
									myGroupsAdapter.notifyDataSetChanged();
									// Only the own-groups list is resized to fit its rows after
									// loading.
									ResetListViewCount
											.setListViewHeightBasedOnChildren(lv_myGroup);

								} else {
									focusGroupsAdapter.notifyDataSetChanged();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								if (type == MY_GROUP) {
									myGroupsAdapter.notifyDataSetChanged();
								} else {
									focusGroupsAdapter.notifyDataSetChanged();
								}
							}

						}
					}
				});
	}

	/**
	 * On success, removes the returned groupId from MySelfInfo's followed list, then either
	 * refetches the remaining followed groups or clears the list.
	 */
	public void CancelFocus(String groupId, String OPType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", groupId));
		params.add(new BasicNameValuePair("OPType", OPType));
		ServerApi.request("c_client/focusGroupOP", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
								try {

									MySelfInfo.getInstance().getFocusGroups()
											.remove(
													message.data
															.getString("groupId"));

									// When no followed ids remain, the list is cleared directly
									// instead of sending an empty request.
									if (MySelfInfo.getInstance()
											.getFocusGroups().size() != 0) {
										getGroupInfo(MySelfInfo.getInstance()
												.getFocusGroups(), FOCUS_GROUP);
									} else {
										myFocusGroupList.clear();
										focusGroupsAdapter.notifyDataSetChanged();
									}
									Toast.makeText(MyFriendGroupActivity.this,
											"取消关注成功", Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {

									e.printStackTrace();
								}
							} else {
								// On a non-zero errCode the server's errMessage is shown, and the
								// lists stay as they are.
								Toast.makeText(MyFriendGroupActivity.this,
										message.errMessage, Toast.LENGTH_SHORT)
										.show();
							}
						}

					}
				});
	}

	/**
	 * Converts dp using the display density, truncated by the cast: 90dp at density 2.0 gives
	 * 180px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Removes recommended groups the user follows or owns, hides the pager when none remain, then
	 * rebuilds the pages and restarts the timer.
	 */
	public void getNeedGroup() {

		for (int i = 0; i < MySelfInfo.getInstance().getFocusGroups().size(); i++) {

			for (int j = 0; j < recommendList.size(); j++) {
				if (MySelfInfo.getInstance().getFocusGroups().get(i)
						.equals(recommendList.get(j).groupId)) {
					recommendList.remove(recommendList.get(j)); // 除去关注的小组
				}
			}
		}
		Log.i("recommendList--->", recommendList.size() + "---");
		for (int i = 0; i < MySelfInfo.getInstance().getSelfGroups().size(); i++) {
			for (int j = 0; j < recommendList.size(); j++) {
				if (MySelfInfo.getInstance().getSelfGroups().get(i)
						.equals(recommendList.get(j).groupId)) {
					recommendList.remove(recommendList.get(j)); // 除去自己的小组
				}
			}
		}
		Log.i("recommendList--->", recommendList.size() + "---");
		if (recommendList.size() == 0) {
			// GONE lets the pager give up its space when there is nothing to recommend.
			viewPager_recommendGroup.setVisibility(View.GONE);
		} else {
			viewPager_recommendGroup.setVisibility(View.VISIBLE);
		}
		resetRecond(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (autoScrollTimer != null) {
			// Setting the field to null after cancelling makes any later startRun return early.
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
	}

	public void getBestFriendGroup(String type, String searchKey) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("searchKey", searchKey));
		// 加上偏移量。
		params.add(new BasicNameValuePair("startIndex", startIndex * num + ""));
		params.add(new BasicNameValuePair("num", num + ""));

		ServerApi.request("group/groupList", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null && message.errCode == 0) {
							try {
								JSONArray group = message.data
										.getJSONArray("groupList");
								// Appends to recommendList without clearing it first.
								for (int i = 0; i < group.length(); i++) {
									FriendGroupInfo info = new FriendGroupInfo();
									info.loadData(group.getJSONObject(i));
									recommendList.add(info);
								}
								// Filtering and building the pager run after every successful
								// response.
								getNeedGroup();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (StaticVariable.isRefreshGroup) {
			// The flag is reset before initData, so each set of the flag causes a single reload.
			StaticVariable.isRefreshGroup = false;
			initData();
		}
	};
}
