/*
 * Shows a grid of videos of one type, topped by a header with a carousel of promoted videos.
 * onCreateView reads the type from the arguments, inflates the layout and a separate header, and
 * calls initHeader, which fetches the promoted list. That response sets up the header (looping
 * ViewPager with dots and auto-scroll for more than one video, a single image for one) and then
 * builds the RefreshGridView, with or without the header. Only after that does initVideoList fetch
 * page 0, because every video-list response draws through refreshListView. The grid reports
 * pull-to-refresh and load-more back through refreshEvent and loadMoreEvent, which reload page 0
 * or append the next page of 20.
 */
package com.dortazo.mihuo.activity.mivideo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.ImageAdapter;
import com.dortazo.mihuo.adapter.MiVideoAdapter;
import com.dortazo.mihuo.adapter.PromoteVideoAdapter;
import com.dortazo.mihuo.model.VideoInfo;
import com.dortazo.mihuo.utils.DialogUtil;
import com.dortazo.mihuo.widgets.ImageCountView;
import com.dortazo.mihuo.widgets.MyGallery;
import com.dortazo.mihuo.widgets.RefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 米视列表
 */
public class MiVideoListItemFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshGridView.PullEvent {

	/**
	 * Root view inflated in onCreateView; RefreshGridView is built on it once the promoted-video
	 * response arrives.
	 */
	private View fragLayout;
	public RefreshGridView refreshListView;
	private MiVideoAdapter adapter;
	/**
	 * Filled from the promoted-video response and read by the carousel adapter, the page-change
	 * listener and activon.
	 */
	private List<VideoInfo> listForPromoteVideo = new ArrayList<VideoInfo>();
	/**
	 * The same list instance is given to MiVideoAdapter and RefreshGridView; a page-0 response
	 * clears it and later pages append to it.
	 */
	private List<VideoInfo> listForVideo = new ArrayList<VideoInfo>();
	private LinearLayout headerLayout;
	private LinearLayout ll_focus_indicator_container, ll_bottomNavPoint;
	private MyGallery gallery;
	private ImageView mivideo_header_imgView;
	private TextView mivideo_header_indicator_tv;
	private RelativeLayout mivideo_header_img_rl;
	/**
	 * Page counter for the video list; the request offset is pageIndex * 20, so page 2 asks for
	 * startIndex 40.
	 */
	private int pageIndex = 0;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * One timer per fragment; startToScroll schedules tasks on it, and they run on the timer's
	 * thread, not the UI thread.
	 */
	private final Timer autoScrollTimer = new Timer();
	private FragmentActivity activity;
	private String type;
	/**
	 * Last carousel page reported by onPageSelected; activon moves to the page after it, so
	 * auto-scroll continues from wherever a manual swipe left off.
	 */
	private int selectPostion = 100;
	/**
	 * Posted to the UI thread by the timer task; with fewer than two promoted videos it does
	 * nothing, so a single image never scrolls.
	 */
	Runnable activon = new Runnable() {
		@Override
		public void run() {
			if (listForPromoteVideo != null && listForPromoteVideo.size() > 1) {
				mivideo_recommend_container.setCurrentItem(selectPostion + 1, true);
			}
		}
	};
	/**
	 * Set only by refreshVideoList, so that only the page-0 response to that call dismisses the
	 * progress dialog it opened.
	 */
	private boolean isRefresh = false;
	private ProgressDialog progress;
	private PromoteVideoAdapter promoteVideoAdapter;
	private ViewPager mivideo_recommend_container;
	private ImageView single_pic_bottom_round;
	private RelativeLayout mivideo_recommend_count_container;
	private ImageCountView mivideo_recommend_count;
	private int preSelImgIndex = 0;
	private TimerTask task;

	public MiVideoListItemFragment() {

	}

	/**
	 * type is kept in the arguments too, so that a fragment the system re-creates with the
	 * no-argument constructor has it; activity is taken again when the view is made.
	 */
	public MiVideoListItemFragment(String type, FragmentActivity acitity) {
		this.activity = acitity;
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	public static MiVideoListItemFragment getInstance(String type, FragmentActivity acitity) {
		MiVideoListItemFragment frag = new MiVideoListItemFragment(type, acitity);
		HashMap<String, MiVideoListItemFragment> map = new HashMap<String, MiVideoListItemFragment>();
		map.put(type, frag);
		MiVideoListFragment.listForFrag.add(map);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageOnLoading(R.drawable.icon_nopictrue).showImageForEmptyUri(R.drawable.icon_nopictrue)
				.showImageOnFail(R.drawable.icon_nopictrue).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		// activity and type are taken again here because a fragment the system re-creates has
		// neither field set; getArguments must hold a "type" entry.
		activity = getActivity();
		type = getArguments().getString("type");
		fragLayout = inflater.inflate(R.layout.frag_mivideolist_item, container, false);
		adapter = new MiVideoAdapter(listForVideo, activity);
		// Inflated without a parent so it stays detached until RefreshGridView adds it as the
		// grid's header.
		headerLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.mivideo_header_with_viewpager, null);
		// Starts the promoted-video request; the grid and the first video page are only set up
		// inside its response.
		initHeader(headerLayout);
		return fragLayout;
	}

	private void initHeader(LinearLayout headerLayout) {
		mivideo_recommend_container = (ViewPager) headerLayout.findViewById(R.id.mivideo_recommend_container);
		single_pic_bottom_round = (ImageView) headerLayout.findViewById(R.id.single_pic_bottom_round);
		mivideo_recommend_count_container = (RelativeLayout) headerLayout.findViewById(R.id.mivideo_recommend_count_container);
		mivideo_recommend_count = (ImageCountView) headerLayout.findViewById(R.id.mivideo_recommend_count);
		getHeaderData();
	}

	private void getHeaderData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		// On a null message the promoted list keeps its previous contents, and the code after the
		// try block still builds the grid.
		ServerApi.request("video/promotedVideo", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				try {
					if (message != null) {
						JSONArray result = message.data.getJSONArray("promoteVideoList");
						// Cleared before refilling so a repeated request does not duplicate
						// entries.
						listForPromoteVideo.clear();
						for (int i = 0; i < result.length(); i++) {
							JSONObject job = result.getJSONObject(i);
							VideoInfo video = new VideoInfo();
							video.loadData(job);
							listForPromoteVideo.add(video);
						}
					}
					if (listForPromoteVideo.size() > 1) {
						promoteVideoAdapter = new PromoteVideoAdapter(listForPromoteVideo, activity);
						mivideo_recommend_container.setAdapter(promoteVideoAdapter);
						// Starts far from item 0 so the user can also swipe backwards; with 3
						// videos this is item 300, and 300 % 3 = 0 matches setSelectOrder(0)
						// below.
						mivideo_recommend_container.setCurrentItem(listForPromoteVideo.size() * 100, false);
						mivideo_recommend_count_container.setVisibility(View.VISIBLE);
						mivideo_recommend_count.setVisibility(View.VISIBLE);
						single_pic_bottom_round.setVisibility(View.GONE);
						mivideo_recommend_count.setImageResourse(R.drawable.header_select, R.drawable.header_unselect);
						mivideo_recommend_count.setCountNum(listForPromoteVideo.size());
						mivideo_recommend_count.setSelectOrder(0);
						mivideo_recommend_container.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int position) {
								selectPostion = position;
								// Maps the page index to a video index; with 3 videos, page 301
								// lights dot 1.
								mivideo_recommend_count.setSelectOrder(position % listForPromoteVideo.size());
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {

							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});
						// Auto-scroll is started only in this branch, so one or zero promoted
						// videos never start a timer task.
						startToScroll();
					} else if (listForPromoteVideo.size() == 1) {
						promoteVideoAdapter = new PromoteVideoAdapter(listForPromoteVideo, activity);
						mivideo_recommend_container.setAdapter(promoteVideoAdapter);
						mivideo_recommend_count_container.setVisibility(View.GONE);
						mivideo_recommend_count.setVisibility(View.GONE);
						single_pic_bottom_round.setVisibility(View.VISIBLE);
					} else if (listForPromoteVideo.size() == 0) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// With no promoted videos the grid is built without the header; otherwise the
				// header becomes part of the grid.
				if (listForPromoteVideo != null && listForPromoteVideo.size() == 0) {
					refreshListView = new RefreshGridView(fragLayout, activity, MiVideoListItemFragment.this, listForVideo, adapter, MiVideoListItemFragment.this);
				} else {
					refreshListView = new RefreshGridView(fragLayout, activity, MiVideoListItemFragment.this, listForVideo, adapter, MiVideoListItemFragment.this, headerLayout);
				}
				// Called here rather than in onCreateView because the list response calls
				// refreshListView, which exists only from the line above.
				initVideoList();
			}
		});
	}

	/**
	 * 开启广告定时器
	 */
	private void startToScroll() {
		// A new task per call; the field keeps it so onDestroyView and onDestroy can cancel it.
		task = new TimerTask() {
			@Override
			public void run() {
				// Views may only be touched on the UI thread, so the timer thread posts activon to
				// the ViewPager instead of calling setCurrentItem itself.
				mivideo_recommend_container.post(activon);
			}
		};
		// First run immediately, then every 5000 ms.
		autoScrollTimer.schedule(task, 0, 5000);
	}

	private void initHeaderView(LinearLayout headerLayout) {
		ll_focus_indicator_container = (LinearLayout) headerLayout.findViewById(R.id.ll_focus_indicator_container);
		ll_bottomNavPoint = (LinearLayout) headerLayout.findViewById(R.id.ll_bottomNavPoint);
		gallery = (MyGallery) headerLayout.findViewById(R.id.banner_gallery);
		mivideo_header_imgView = (ImageView) headerLayout.findViewById(R.id.mivideo_header_imgView);
		mivideo_header_indicator_tv = (TextView) headerLayout.findViewById(R.id.mivideo_header_indicator_tv);
		mivideo_header_img_rl = (RelativeLayout) headerLayout.findViewById(R.id.mivideo_header_img_rl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		ServerApi.request("video/promotedVideo", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				try {
					if (message != null) {
						JSONArray result = message.data.getJSONArray("promoteVideoList");
						listForPromoteVideo.clear();
						for (int i = 0; i < result.length(); i++) {
							JSONObject job = result.getJSONObject(i);
							VideoInfo video = new VideoInfo();
							video.loadData(job);
							listForPromoteVideo.add(video);
						}
						if (listForPromoteVideo.size() > 1) {
							ll_focus_indicator_container.setVisibility(View.VISIBLE);
							ll_bottomNavPoint.setVisibility(View.VISIBLE);
							mivideo_header_imgView.setVisibility(View.GONE);
							mivideo_header_indicator_tv.setVisibility(View.GONE);
							mivideo_header_img_rl.setVisibility(View.GONE);
							gallery.setVisibility(View.VISIBLE);
							InitFocusIndicatorContainer();
							gallery.setAdapter(new ImageAdapter(getActivity(), listForPromoteVideo));
							gallery.setFocusable(true);
							gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
									jumpToYKorMeeno(position % listForPromoteVideo.size());
								}
							});
							gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> arg0, View arg1, int selIndex, long arg3) {
									int i = selIndex % listForPromoteVideo.size();
									ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
									preSelImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.header_unselect));
									ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(i);
									curSelImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.header_select));
									preSelImgIndex = i;
								}

								@Override
								public void onNothingSelected(AdapterView<?> arg0) {

								}
							});
						} else if (listForPromoteVideo.size() == 1) {
							ll_focus_indicator_container.setVisibility(View.GONE);
							ll_bottomNavPoint.setVisibility(View.GONE);
							mivideo_header_imgView.setVisibility(View.VISIBLE);
							mivideo_header_indicator_tv.setVisibility(View.VISIBLE);
							mivideo_header_img_rl.setVisibility(View.VISIBLE);
							gallery.setVisibility(View.GONE);
							mivideo_header_indicator_tv.setText(listForPromoteVideo.get(0).getVideoName());
							ImageLoader.getInstance().displayImage(listForPromoteVideo.get(0).getVideoIcon(), mivideo_header_imgView, options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									mivideo_header_imgView.setScaleType(ImageView.ScaleType.FIT_XY);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
							headerLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									jumpToYKorMeeno(0);
								}
							});
						} else if (listForPromoteVideo.size() == 0) {

						}
						if (listForPromoteVideo != null && listForPromoteVideo.size() == 0) {
							refreshListView = new RefreshGridView(fragLayout, activity, MiVideoListItemFragment.this, listForVideo, adapter, MiVideoListItemFragment.this);
						} else {
							refreshListView = new RefreshGridView(fragLayout, activity, MiVideoListItemFragment.this, listForVideo, adapter, MiVideoListItemFragment.this, headerLayout);
						}
						initVideoList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void setRefreshListener() {
		activity.findViewById(R.id.mivideo_top_refresh_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initVideoList();
			}
		});
	}

	private void jumpToYKorMeeno(int position) {
		Intent intent = new Intent();
		if ("1".equals(listForPromoteVideo.get(position).getVideoSource())) {
			intent.setClass(activity, MiVideoDetailByYoukuSDKActivity.class);
		} else if ("2".equals(listForPromoteVideo.get(position).getVideoSource())) {
			intent.setClass(activity, MiVideoDetailByMeenoActivity.class);
		}
		intent.putExtra("videoid", listForPromoteVideo.get(position).getVideoId());
		intent.putExtra("type", type);
		startActivity(intent);
	}

	private void InitFocusIndicatorContainer() {
		for (int i = 0; i < listForPromoteVideo.size(); i++) {
			ImageView localImageView = new ImageView(activity);
			localImageView.setId(i);
			ImageView.ScaleType localScaleType = ImageView.ScaleType.FIT_XY;
			localImageView.setScaleType(localScaleType);
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(48, 24);
			localImageView.setLayoutParams(localLayoutParams);
			localImageView.setPadding(5, 5, 5, 5);
			localImageView.setImageResource(R.drawable.header_unselect);
			ll_focus_indicator_container.addView(localImageView);
		}
	}

	/**
	 * Resets to the first page; used by the header response and by pull-to-refresh.
	 */
	public void initVideoList() {
		pageIndex = 0;
		loadVideoList(pageIndex);
	}

	/**
	 * Same as initVideoList but shows a progress dialog, which the page-0 response dismisses
	 * because isRefresh is set.
	 */
	public void refreshVideoList() {
		isRefresh = true;
		progress = DialogUtil.getProgressDialog(getActivity(), "加载数据....");
		progress.show();
		pageIndex = 0;
		loadVideoList(pageIndex);
	}

	/**
	 * Advances the counter before requesting, so the request asks for the following block of 20.
	 */
	private void loadMoreVideoList() {
		pageIndex++;
		loadVideoList(pageIndex);
	}

	/**
	 * The parameter shadows the field and is final, so the callback sees the page that was
	 * requested even if the field changes before the response arrives.
	 */
	private void loadVideoList(final int pageIndex) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		// Offset and page size agree at 20: page 0 covers items 0 to 19, page 1 starts at 20.
		params.add(new BasicNameValuePair("startIndex", pageIndex * 20 + ""));
		params.add(new BasicNameValuePair("num", "20"));
		ServerApi.request("video/videoList", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					try {
						// Only the first page replaces the list; clearing happens before parsing
						// so the new items are not wiped.
						if (pageIndex == 0) {
							listForVideo.clear();
						}
						JSONArray jar = message.data.getJSONArray("videoList");
						if (jar == null) {
							return;
						}
						for (int i = 0; i < jar.length(); i++) {
							JSONObject job = jar.getJSONObject(i);
							VideoInfo video = new VideoInfo();
							video.loadData(job);
							listForVideo.add(video);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Page 0 hands the whole list to initListView; later pages pass the same
					// accumulated list to loadMoreList.
					if (pageIndex == 0) {
						// Dismisses only the dialog opened by refreshVideoList, then clears both
						// so the next page-0 load does not touch it.
						if (progress != null && isRefresh) {
							progress.dismiss();
							progress = null;
							isRefresh = false;
						}
						refreshListView.initListView(listForVideo);
					} else {
						refreshListView.loadMoreList(listForVideo);
					}
				}

			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	}

	/**
	 * Pull-to-refresh from RefreshGridView reloads page 0 without the progress dialog.
	 */
	@Override
	public void refreshEvent() {
		initVideoList();
	}

	/**
	 * Called by RefreshGridView when more items are wanted; appends the next page.
	 */
	@Override
	public void loadMoreEvent() {
		loadMoreVideoList();
	}

	@Override
	public void onDestroyView() {
		Log.d("HAIMI", "onDestroyView");
		// Cancelling the task stops further posts of activon once the carousel view is gone; the
		// timer itself is left as is.
		if (task != null) {
			task.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.d("HAIMI", "onDestroy");
		// Cancelled again here in case onDestroyView did not run; a second TimerTask.cancel has no
		// effect.
		if (task != null) {
			task.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("HAIMI", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When this page becomes visible, its type is published in the static
		// MiVideoListFragment.type, so that field holds the type of the page most recently shown.
		if (getUserVisibleHint()) {
			MiVideoListFragment.type = type;
		}
	}
}
