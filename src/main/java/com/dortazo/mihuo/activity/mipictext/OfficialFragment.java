/*
 * Shows a carousel of promoted posts above a paged list of posts requested with type "1" and owner
 * "0". Creating the view fetches the promoted posts first; only after they arrive is the carousel
 * filled, RefreshListView created (with the header only when promoted posts exist) and page 0 of
 * the list requested. With more than one promoted post, a Timer fires every 5 seconds and posts a
 * Runnable to the ViewPager that advances one page, while onPageSelected tracks the position and
 * moves the indicator by position modulo the post count. While visible, the fragment registers
 * refresh and search callbacks on LeftMenuBaseFragment; search opens the search activity with this
 * list's fixed parameters.
 */
package com.dortazo.mihuo.activity.mipictext;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.main.LeftMenuBaseFragment;
import com.dortazo.mihuo.adapter.MiPictextHeaderAdapter;
import com.dortazo.mihuo.adapter.MiPictextOfficialAdapter;
import com.dortazo.mihuo.model.PostInfo;
import com.dortazo.mihuo.widgets.ImageCountView;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialFragment extends Fragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,RefreshListView.PullEvent {
	private FragmentActivity activity;
	private View fragLayout;
	private View headerView;

	private ViewPager official_header_viewpager;
	private ImageCountView oddicial_header_indicator;

	private MiPictextHeaderAdapter headerAdapter;
	private MiPictextOfficialAdapter listviewAdapter;
	
	/**
	 * Promoted posts for the carousel; whether it is empty decides if the header row exists and so
	 * how list positions are offset.
	 */
	private List<PostInfo> listForPost=new ArrayList<PostInfo>();
	private Matcher matcher;
	/**
	 * Carousel page last selected; the starting 100 is replaced by the ViewPager's current item in
	 * addHeaderView.
	 */
	private int selectPostion=100;
	private TimerTask task;
	
	//获取listview
	private RefreshListView refreshListView;
	private List<PostInfo> listForHot = new ArrayList<PostInfo>();
	/**
	 * Rows shown by listviewAdapter; on page 0 it is rebuilt as hot entries followed by regular
	 * entries.
	 */
	private List<PostInfo> listForListview = new ArrayList<PostInfo>();
	private int pageIndex = 0;
	private Pattern p = Pattern.compile("((\\[)(.+?)(\\]))");
	
	/**
	 * 开启自动翻页任务
	 */
	Runnable activon = new Runnable() {
		@Override
		public void run() {
			// Does nothing with one or no promoted posts; otherwise moves one page past
			// selectPostion with animation, and onPageSelected then records the new position.
			if(listForPost!=null&&listForPost.size()>1){
				official_header_viewpager.setCurrentItem(selectPostion+1,true);
			}
		}
	};
	// 加入定时器
	private final Timer autoScrollTimer = new Timer();

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		activity=getActivity();
		fragLayout = inflater.inflate(R.layout.frag_official, container, false);
		listviewAdapter = new MiPictextOfficialAdapter(activity,listForListview);
		
		// 为headerView填充内容
		headerView=inflater.inflate(R.layout.official_header, null);
		initHeaderView(headerView);
		return fragLayout;
	}  

	private void initHeaderView(View headerView2) {
		official_header_viewpager=(ViewPager) headerView2.findViewById(R.id.official_header_viewpager);
		oddicial_header_indicator=(ImageCountView) headerView2.findViewById(R.id.oddicial_header_indicator);
		
		// Starts the request chain: promoted posts first, then the first list page from inside
		// that callback.
		getHeaderViewData();
	}
	
	private void getHeaderViewData(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "1"));
		ServerApi.request("post/promotedPost", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
            	if (message != null) {
                    try{
            			listForPost.clear();
                    	JSONArray result=message.data.getJSONArray("promotePostList");
	                    for(int i = 0;i<result.length();i++){
	                    	JSONObject job= result.getJSONObject(i);
	                    	PostInfo postInfo=new PostInfo();
	                    	postInfo.parseData(job);
	                    	Log.i("---listForPost--->", postInfo.toString());
	                    	listForPost.add(postInfo);
	                    }
	            		}catch(JSONException e){
	        	        	e.printStackTrace();
	        	        }
                	// The carousel is filled only when at least one promoted post was parsed.
                	if (listForPost.size()>0) {
						addHeaderView();
					}
					// listForPost is never null, so this only tests for an empty list, in which
					// case no header view is passed.
					if (listForPost!=null&&listForPost.size()==0) {
						refreshListView = new RefreshListView(fragLayout,activity,OfficialFragment.this,listForPost,listviewAdapter,OfficialFragment.this);
					}else{
						refreshListView = new RefreshListView(fragLayout,activity,OfficialFragment.this,listForPost,listviewAdapter,OfficialFragment.this,headerView);
					}
					// Requested only after refreshListView exists, because its handler writes to
					// refreshListView.
					initListViewData();
                }
            }
        });
	} 
	
	private void addHeaderView(){
		headerAdapter=new MiPictextHeaderAdapter(listForPost, activity);
		official_header_viewpager.setAdapter(headerAdapter);
		// Starts at item 1000 and reads back the item actually selected; positions map to dots by
		// modulo, e.g. with 3 posts position 1001 selects dot 2.
		official_header_viewpager.setCurrentItem(1000);
		selectPostion=official_header_viewpager.getCurrentItem();
		oddicial_header_indicator.setImageResourse(R.drawable.header_select, R.drawable.header_unselect);
		oddicial_header_indicator.setCountNum(listForPost.size());
		oddicial_header_indicator.setSelectOrder(0);
		// Page listening and auto-scrolling start only when there is something to scroll between.
		if (listForPost.size()>1) {
			official_header_viewpager.setOnPageChangeListener(this);
			startToScroll();
		}
	}
	
	private void startToScroll(){
		task=new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's background thread, so the page change is posted to
				// run on the ViewPager's thread.
				official_header_viewpager.post(activon);
			}
		};
		// First run immediately, then every 5000 ms.
		autoScrollTimer.schedule(task, 0, 5000);
	}
	
	public void initListview() {
		pageIndex = 0;
		initListViewData();
	}
	
	private void loadMoreListview() {
		pageIndex++;
		initListViewData();
	}
	
	private void initListViewData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("owner", "0"));
		// Page size 20, so pageIndex 1 sends startIndex "20".
		params.add(new BasicNameValuePair("startIndex", pageIndex*20+""));
		params.add(new BasicNameValuePair("num", "20"));
		ServerApi.request("post/postList", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
            	if (message == null) {
					return;
				}
            	// Same flow as the search activity: page 0 clears and rebuilds from hot then
            	// regular entries, later pages append regular entries.
            	if (pageIndex == 0) {
            		listForHot.clear();
				}
            	JSONArray result;
				try {
					result = message.data.getJSONArray("hotList");
					for (int i = 0; i < result.length(); i++) {
						JSONObject job = result.getJSONObject(i);
						PostInfo postInfo = new PostInfo();
						postInfo.parseData(job);
						listForHot.add(postInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (pageIndex == 0) {
						listForListview.clear();
						listForListview.addAll(listForHot);
					}
					JSONArray result2 = message.data.getJSONArray("postList");
					for(int i = 0;i<result2.length();i++){
						JSONObject job= result2.getJSONObject(i);
						PostInfo postInfo=new PostInfo();
						postInfo.parseData(job);
						listForListview.add(postInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (pageIndex == 0) {
					refreshListView.initListView(listForListview);
				}else{
					refreshListView.loadMoreList(listForListview);
				}
            }
        });
	}
	
	

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		selectPostion=position;
		oddicial_header_indicator.setSelectOrder(position%listForPost.size());
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (listForPost.size()>0) {
			// With promoted posts the header occupies row 0, so row 3 maps to index 2 and a tap on
			// the header gives -1 and is ignored.
			position=position-1;
		}
		if (position >=0) {
			Intent intent=new Intent(activity,MiTextpicOfficialDetailActivity.class);
			intent.putExtra("postId",listForListview.get(position).getPostId());
			intent.putExtra("postType","1");
			activity.startActivity(intent);
		}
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(getUserVisibleHint()){
			// Runs each time this fragment becomes the visible one, setting its parameters and
			// callbacks on LeftMenuBaseFragment's static setters.
			LeftMenuBaseFragment.setParams("1","0","0","0");
			LeftMenuBaseFragment.setRefreshListener(new LeftMenuBaseFragment.RefreshListener() {
				@Override
				public void onRefreshListener(String type) {
					if (refreshListView!=null) {
						// Type "0" reloads page 0 from the server, type "1" shows
						// LeftMenuBaseFragment.listForPost instead, and any other type does
						// nothing; nothing happens before refreshListView is created.
						if (type.equals("0")) {
							initListview();
						}else if (type.equals("1")) {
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
					// Opens the search activity with this list's fixed type, groupId and owner
					// plus the entered key.
					Intent intent = new Intent(activity,MipictextSearchOfficialActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("groupId", "0");
					intent.putExtra("owner", "0");
					intent.putExtra("searchKey", key);
					activity.startActivity(intent);
				}
			});
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the current task and the Timer itself, so no further page changes are posted after
		// destruction.
		if (task!=null) {
			task.cancel();
		}
		autoScrollTimer.cancel();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels only the task; the Timer stays alive until onDestroy, so startToScroll can
		// schedule a new task if the view is built again.
		if (task!=null) {
			task.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 0 whenever the detail activity's static flag is "1" on resume.
		if("1".equals(MiTextpicOfficialDetailActivity.needRefreshType)){
			initListview();
		}
	}
}
