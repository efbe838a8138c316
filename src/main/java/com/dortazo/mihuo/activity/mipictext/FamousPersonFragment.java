/*
 * Shows a horizontal strip of featured people and, below it, a paged list of posts by whichever
 * person is selected. Loading runs as a chain of server callbacks: the ids from post/getStarsList
 * feed common/getOtherBaseInfo, whose results build the strip and select the first person, which
 * in turn requests post/postList. The current selection lives in famousPersonIndex and userId,
 * which are read by the strip's click handlers, the pull callbacks, onResume and the listeners
 * registered on LeftMenuBaseFragment. The post list is a single list instance that the adapter and
 * RefreshListView both receive, so it is refilled in place rather than replaced.
 */
package com.dortazo.mihuo.activity.mipictext;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.main.LeftMenuBaseFragment;
import com.dortazo.mihuo.adapter.MiPictextOfficialAdapter;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.model.PostInfo;
import com.dortazo.mihuo.widgets.RefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own item-click and pull-event listener; initView passes this fragment to
 * RefreshListView in both roles.
 */
public class FamousPersonFragment extends Fragment implements
		AdapterView.OnItemClickListener,RefreshListView.PullEvent{

	private FragmentActivity activity;

	private HorizontalScrollView famous_ps_icon_list;
	private LinearLayout famous_ps_icon_container;
	private ImageView frag_famous_person_point;

	private View fragLayout;
	/**
	 * Width in pixels, used by changeItemLocation to tell whether a tapped icon runs past the
	 * right edge.
	 */
	private int screenWidth;
	private int imageWidth;
	private float density;
	/**
	 * Bracketed, comma-joined id text sent as the userIds parameter, for example "[11,22]".
	 */
	private String famousPersonId;
	/**
	 * Ids in the order starsList returned them; allFPBaseInfo is built in this same order.
	 */
	private List<String> listForFPIds = new ArrayList<String>();
	/**
	 * Index into allFPBaseInfo of the selected person; the item views' tags hold these indexes.
	 */
	private int famousPersonIndex;
	private List<OtherBaseInfo> allFPBaseInfo = new ArrayList<OtherBaseInfo>();
	/**
	 * Id of the selected person; refreshList compares late responses against it.
	 */
	private String userId;
	private RefreshListView refreshListView;
	private MiPictextOfficialAdapter listviewAdapter;

	// 页面id
	private int pageIndex = 0;
	/**
	 * Hot posts for the selected person; on page 0 they are copied to the front of
	 * listForListview.
	 */
	private List<PostInfo> listForHot = new ArrayList<PostInfo>();
	/**
	 * The same instance is handed to the adapter and to RefreshListView, so it is only ever
	 * cleared and refilled.
	 */
	private List<PostInfo> listForListview = new ArrayList<PostInfo>();

	/**
	 * Parallel lists indexed like allFPBaseInfo, so the select-state views can be reset together
	 * on each tap.
	 */
	private List<ImageView> item_famous_person_pic_isselectList = new ArrayList<ImageView>();
	private List<TextView> item_famous_person_name_isselectList = new ArrayList<TextView>();

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		activity = getActivity();
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Density converts the 9dp scroll margin in changeItemLocation to pixels.
		density = dm.density;

		fragLayout = inflater.inflate(R.layout.frag_famousperson, container,
				false);
		initView();
		return fragLayout;
	}

	private void initView() {
		famous_ps_icon_container = (LinearLayout) fragLayout
				.findViewById(R.id.famous_ps_icon_container);
		famous_ps_icon_list = (HorizontalScrollView) fragLayout
				.findViewById(R.id.famous_ps_icon_list);

		frag_famous_person_point = (ImageView) fragLayout
				.findViewById(R.id.frag_famous_person_point);

		listviewAdapter = new MiPictextOfficialAdapter(activity, listForListview);
		refreshListView = new RefreshListView(fragLayout, activity, this,
				listForListview, listviewAdapter, this);

		// Starts the load chain; the post list is not requested until a person has been selected.
		loadFPData();
	}

	private void loadFPData() {

		ServerApi.request("post/getStarsList", null, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							try {
								JSONArray result = message.data
										.getJSONArray("starsList");
								// Clears the ids so that a repeated load does not append
								// duplicates.
								listForFPIds.clear();
								StringBuilder builderForFamousPerson = new StringBuilder();
								builderForFamousPerson.append("[");
								for (int i = 0; i < result.length(); i++) {
									builderForFamousPerson.append(result.get(i)
											.toString());
									listForFPIds.add(result.get(i).toString());
									// A comma goes between elements only, so [11,22] becomes
									// "[11,22]" with no trailing comma.
									if (i != result.length() - 1) {
										builderForFamousPerson.append(",");
									}
								}
								builderForFamousPerson.append("]");
								famousPersonId = builderForFamousPerson
										.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// An empty starsList gives "[]", and a parse error leaves the field as
							// it was, so both cases stop the chain here.
							if (!TextUtils.isEmpty(famousPersonId)
									&& !"[]".equals(famousPersonId)) {
								loadFPBaseData();
							}
						}
					}
				});
	}

	private void loadFPBaseData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userIds", famousPersonId));

		ServerApi.request("common/getOtherBaseInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							try {
								JSONObject result = message.data
										.getJSONObject("baseInfos");
								allFPBaseInfo.clear();
								// Each id is looked up as a key in baseInfos. A missing key throws
								// and ends the loop, leaving only the entries read so far.
								for (int i = 0; i < listForFPIds.size(); i++) {
									OtherBaseInfo otherBaseInfo = new OtherBaseInfo();
									JSONObject baseInfo = result
											.getJSONObject(listForFPIds.get(i));
									otherBaseInfo.loadData(baseInfo);
									allFPBaseInfo.add(otherBaseInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Only builds the strip if at least one person was read.
							if (allFPBaseInfo.size() > 0) {
								showFPList();
							}
						}
					}
				});
	}

	private void showFPList() {
		item_famous_person_pic_isselectList.clear();
		item_famous_person_name_isselectList.clear();
		// The first person is selected by default, matching the highlight that addFPItemLayout
		// gives index 0.
		famousPersonIndex = 0;

		for (int i = 0; i < allFPBaseInfo.size(); i++) {

			addFPItemLayout(i);
		}

		final String userId = allFPBaseInfo.get(0).userId;
		this.userId = allFPBaseInfo.get(0).userId;
		// Pushes the selection to the shared menu only while this page is visible;
		// setUserVisibleHint pushes it again when the page becomes visible.
		if (getUserVisibleHint()) LeftMenuBaseFragment.setParams("2", "0", userId,"0");
		initListView(userId);
	}

	private void addFPItemLayout(int index) {
		RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(
				activity).inflate(R.layout.item_famous_person_list, null);
		final ImageView item_famous_person_pic_isselect = (ImageView) itemLayout
				.findViewById(R.id.item_famous_person_pic_isselect);
		item_famous_person_pic_isselectList.add(item_famous_person_pic_isselect);
		final ImageView item_famous_person_icon = (ImageView) itemLayout
				.findViewById(R.id.item_famous_person_icon);
		final TextView item_famous_person_name = (TextView) itemLayout
				.findViewById(R.id.item_famous_person_name);
		item_famous_person_name_isselectList.add(item_famous_person_name);
		ImageLoader.getInstance().displayImage(
				allFPBaseInfo.get(index).smallIcon, item_famous_person_icon);
		// Only the selected item shows the highlight background and a name; the others get a
		// half-transparent black overlay and empty text.
		if (index == 0) {
			item_famous_person_pic_isselect.setBackgroundResource(R.drawable.icon_fre);
			item_famous_person_name.setText(allFPBaseInfo.get(index).nickName);
		} else {
			item_famous_person_pic_isselect.setBackgroundColor(0x88000000);
			item_famous_person_name.setText("");
		}

		// The tag carries the item's index so the click handler can find its OtherBaseInfo.
		item_famous_person_icon.setTag(index);
		item_famous_person_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeItemLocation(item_famous_person_icon);

				// The selection is updated before the clear calls, and the clear calls run before
				// the tapped item is highlighted, so only the tapped item ends up highlighted.
				famousPersonIndex = (Integer) v.getTag();

				clearNameSelectState();
				clearImageSelectState();
				
				item_famous_person_pic_isselect.setBackgroundResource(R.drawable.icon_fre);
				item_famous_person_name.setText(allFPBaseInfo.get(famousPersonIndex).nickName);

				userId = allFPBaseInfo.get(famousPersonIndex).userId;
				LeftMenuBaseFragment.setParams("2", "0", userId,"0");
				initListView(allFPBaseInfo.get(famousPersonIndex).userId);
			}
		});

		famous_ps_icon_container.addView(itemLayout);

		// A transparent spacer 20 pixels wide follows every item, so the container holds item and
		// spacer pairs.
		View spaceView = new View(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,
				LinearLayout.LayoutParams.MATCH_PARENT);
		spaceView.setLayoutParams(params);
		spaceView.setBackgroundColor(0x00ffffff);
		famous_ps_icon_container.addView(spaceView);

	}

	private void changeItemLocation(ImageView itemImageView) {
		// 获取item界面位于屏幕的位置
		int[] location = new int[2];
		itemImageView.getLocationOnScreen(location);

		// 对现在所选中的item的位置进行判断，在滚动view上滚动
		if (location[0] < 0) {
			famous_ps_icon_list.scrollBy(
					location[0] - (int) (9 * density + 0.5), 0);
		}

		// Scrolls right just far enough to bring the right edge on screen. Left 700, width 100 and
		// screen 720 give a scroll of 80.
		if ((location[0] + itemImageView.getWidth()) > screenWidth) {
			famous_ps_icon_list.scrollBy(
					location[0] + itemImageView.getWidth() - screenWidth, 0);
		}

		// 对红点位置在x轴上进行一次调整
		int pointWidth = frag_famous_person_point.getWidth();

		// 获取滚动后item在屏幕中的位置
		int[] currentLocation = new int[2];
		// Reads the position again after scrolling, so the point is placed against where the item
		// now sits.
		itemImageView.getLocationOnScreen(currentLocation);

		// Centres the point under the item. With left 620, width 100 and point width 20, x =
		// 620+50-10 = 660.
		int x = currentLocation[0] + itemImageView.getWidth() / 2 - pointWidth
				/ 2;
		frag_famous_person_point.setX(x);
	}

	private void clearImageSelectState(){
		for (int i = 0; i < item_famous_person_pic_isselectList.size(); i++) {
			item_famous_person_pic_isselectList.get(i).setBackgroundColor(0x88000000);
		}
	}
	
	private void clearNameSelectState(){
		for (int i = 0; i < item_famous_person_name_isselectList.size(); i++) {
			item_famous_person_name_isselectList.get(i).setText("");
		}
	}
	
	/**
	 * Starts again from page 0; the response handler then rebuilds the list instead of appending
	 * to it.
	 */
	private void initListView(final String userId) {
		pageIndex = 0;
		refreshList(userId);
	}
	
	private void loadMore(final String userId){
		pageIndex += 1;
		refreshList(userId);
	}
	
	private void refreshList(final String userId){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "2"));
		params.add(new BasicNameValuePair("owner", userId));
		// Pages hold 20 posts each, so page 3 starts at index 60.
		params.add(new BasicNameValuePair("startIndex", pageIndex * 20 + ""));
		params.add(new BasicNameValuePair("num", "20"));
		// The page is captured now because pageIndex may change before the response arrives.
		final int requestPage = pageIndex;
		
		ServerApi.request("post/postList", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null && requestPage == pageIndex
								&& TextUtils.equals(userId, FamousPersonFragment.this.userId)) {
							try {
								JSONArray resultHot = message.data
										.getJSONArray("hotList");
								// The page is taken from when the request was made; responses
								// for an older page or person are ignored.
								if (requestPage == 0) {
									listForHot.clear();
								}
								for (int i = 0; i < resultHot.length(); i++) {
									JSONObject job = resultHot.getJSONObject(i);

									PostInfo info = new PostInfo();
									info.parseData(job);
									listForHot.add(info);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							try {
								// The first page starts with the hot posts, followed by the normal
								// posts. Later pages append normal posts only.
								if (requestPage == 0) {
									listForListview.clear();
									listForListview.addAll(listForHot);
								}
								JSONArray resultCommon = message.data
										.getJSONArray("postList");
								for (int i = 0; i < resultCommon.length(); i++) {
									JSONObject job = resultCommon
											.getJSONObject(i);

									PostInfo info = new PostInfo();
									info.parseData(job);
									listForListview.add(info);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Page 0 resets the list view, and later pages go through the
							// load-more path.
							if (requestPage == 0) {

								refreshListView.initListView(listForListview);
							} else {
								refreshListView.loadMoreList(listForListview);
							}
						}
					}
				});
	}

	@Override
	public void refreshEvent() {
		try{
			// Exceptions are swallowed, so a pull-to-refresh before any person has loaded does
			// nothing.
			initListView(allFPBaseInfo.get(famousPersonIndex).userId);
		}catch(Exception e){}
	}

	@Override
	public void loadMoreEvent() {
		loadMore(allFPBaseInfo.get(famousPersonIndex).userId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity,MiTextpicOfficialDetailActivity.class);
		// The position is used directly as an index into listForListview, which includes the hot
		// posts at the top.
		intent.putExtra("postId", listForListview.get(position).getPostId());
		intent.putExtra("postType", "2");
		activity.startActivity(intent);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// The shared menu listeners are static on LeftMenuBaseFragment, so each visible page
		// registers its own listeners here, replacing the previous ones.
		if(getUserVisibleHint()){
			LeftMenuBaseFragment.setParams("2", "0", userId,"0");
			LeftMenuBaseFragment.setRefreshListener(new LeftMenuBaseFragment.RefreshListener() {
				
				@Override
				public void onRefreshListener(String type) {
					if(refreshListView!=null){
						// Type "0" reloads the current person from page 0. Type "1" shows the
						// posts that LeftMenuBaseFragment already holds in listForPost.
						if(type.equals("0")){
							// userId is null until the strip has loaded, and in that case there is
							// nothing to reload.
							if(userId!=null){
								initListView(userId);
							}
						}else if(type.equals("1")){
							listForListview.clear();
							listForListview.addAll(LeftMenuBaseFragment.listForPost);
							refreshListView.initListView(listForListview);
						}
					}
				}
			});
			
			LeftMenuBaseFragment.setSearchListener(new LeftMenuBaseFragment.SearchListener() {
				
				@Override
				public void onSearchListener(String key) {
					Intent intent = new Intent(activity,MipictextSearchOfficialActivity.class);
					intent.putExtra("type", "2");
					intent.putExtra("groupId", "0");
					// Limits the search to the person who is currently selected.
					intent.putExtra("owner", userId);
					intent.putExtra("searchKey", key);
					activity.startActivity(intent);
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Another screen signals a reload through this static value, and "2" is the type this
		// fragment posts under.
		if("2".equals(MiTextpicOfficialDetailActivity.needRefreshType)){
			initListView(allFPBaseInfo.get(famousPersonIndex).userId);
		}
	}
}
