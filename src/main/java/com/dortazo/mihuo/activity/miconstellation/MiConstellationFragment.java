/*
 * Shows a browsable feed of sign posts: a tab gallery of signs, an auto-rotating advertisement
 * pager, a scrolling marquee and a pull-to-refresh post list. onCreateView binds the widgets,
 * registers the shared left-menu callbacks, then initData builds the lists and adapters and fires
 * the server requests whose callbacks fill those lists. Picking a gallery tab stores its id in
 * ownerType and reloads page 0. RefreshListView calls back into refreshEvent and loadMoreEvent,
 * which page through posts with startIndex and num. ImageHandler drives pager rotation with
 * delayed messages and holds the fragment only weakly; onDestroyView empties its queue.
 */
package com.dortazo.mihuo.activity.miconstellation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApi.IApiMessageHandler;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.main.LeftMenuBaseFragment;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.user.UserAgreementActivity;
import com.dortazo.mihuo.adapter.ConstellationListAdapter;
import com.dortazo.mihuo.adapter.ConstellationRecondAdapter;
import com.dortazo.mihuo.adapter.GalleryAdapter;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.Advertisement;
import com.dortazo.mihuo.model.ConstellationInfo;
import com.dortazo.mihuo.model.PostInfo;
import com.dortazo.mihuo.widgets.ImageCountView;
import com.dortazo.mihuo.widgets.MarqueTextView;
import com.dortazo.mihuo.widgets.MyGalleryConstellation;
import com.dortazo.mihuo.widgets.RefreshListView;
import com.dortazo.mihuo.widgets.RefreshListView.PullEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the PullEvent target for RefreshListView and as the click listener for the menu button.
 */
public class MiConstellationFragment extends Fragment implements
		OnItemClickListener, PullEvent, OnClickListener {

	private List<View> viewList;

	private MyGalleryConstellation gallery;

	private ImageCountView iv_buttonPager;// 实现轮播图标背景

	/**
	 * Gallery tabs in display order; index 0 is always the local "全部" entry with id "0" that
	 * getConstellationTab inserts after parsing the server tabs.
	 */
	private List<ConstellationInfo> infosList;

	private GalleryAdapter galleryAdapter;

	/**
	 * Backing list shared with ConstellationListAdapter and RefreshListView, so it is mutated in
	 * place rather than replaced; each response adds its hot posts followed by its regular posts.
	 */
	private List<PostInfo> allModelInfosList;

	private ListView listView_pull;

	private ConstellationListAdapter constellationListAdapter;

	private RefreshListView refresh;

	/**
	 * Receives promoted posts from getPromoteXZList; it is never cleared there, so repeated calls
	 * keep appending.
	 */
	private List<PostInfo> modelInfosList;

	/**
	 * Page number, not an item offset: the request sends startIndex * num, so page 2 with num 20
	 * asks for offset 40.
	 */
	private int startIndex = 0;

	private int num = 20;

	private ViewPager viewPagerShowPlay;

	private MarqueTextView tv_marque;

	/**
	 * Accumulates every marquee message, each followed by blank, and is appended to by each
	 * getMarquee response.
	 */
	private String marqueMesg = "";

	private String blank = "             ";

	private ImageView iv_showRight;

	private ImageView iv_showConstellation;

	/**
	 * Id of the selected tab as a string, "0" meaning all signs; it is also used as an index into
	 * constellationIcon, so tab ids must parse as 0 to 12.
	 */
	private String ownerType = "0";

	private int selectPostion = 100;

	/**
	 * Hot posts from the latest post-list response only; they are copied into allModelInfosList
	 * before that response's regular posts.
	 */
	private List<PostInfo> hotInfoList;

	/**
	 * Pages for the advertisement pager; getAdvertisement and getPromoteXZList each replace it
	 * with a new empty list, and resetRecond appends one page per advertisement.
	 */
	private List<View> liViews;

	private List<Advertisement> advertisementsList;

	private Timer autoScrollTimer;

	private float DownX;

    /**
     * The handler sees the fragment only through a weak reference, so delayed rotation messages
     * still in the queue do not keep a discarded fragment alive.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<MiConstellationFragment>(this));

    View view;

	/**
	 * Thirteen icons indexed by tab id; index 0 matches the local "all" tab with id "0".
	 */
	public int[] constellationIcon = new int[] { R.drawable.xz_all,
			R.drawable.xz_baiyang, R.drawable.xz_jinniu,
			R.drawable.xz_shuangzi, R.drawable.xz_juxie, R.drawable.xz_shizi,
			R.drawable.xz_chunv, R.drawable.xz_tianping,
			R.drawable.xz_tianxie, R.drawable.xz_sheshou,
			R.drawable.xz_mojie, R.drawable.xz_shuiping,
			R.drawable.xz_shuangyu };

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    // Inflates with attachToRoot false because the fragment manager attaches the returned view
	    // itself.
	    view = inflater.inflate(R.layout.frag_miconstellation, container,false);
		// findViews must run before initData, which uses gallery, view and the other bound
		// widgets.
		findViews();
        initData();
        return view;
	}

    public void findViews(){
        viewPagerShowPlay = (ViewPager) view.findViewById(R.id.viewPagerShowPlay);

        iv_buttonPager = (ImageCountView) view.findViewById(R.id.iv_buttonPager);

        listView_pull = (ListView) view.findViewById(R.id.listView_pull);

        tv_marque = (MarqueTextView) view.findViewById(R.id.tv_marque);

        iv_showRight = (ImageView) view.findViewById(R.id.iv_showRight);

        gallery = (MyGalleryConstellation) view.findViewById(R.id.gallery);

        iv_showRight.setOnClickListener(this);

        iv_showConstellation = (ImageView) view
                .findViewById(R.id.iv_showConstellation);

        initLeftMenu();
    }

	@SuppressLint("ClickableViewAccessibility")
	public void initData() {

		viewList = new ArrayList<View>();

		infosList = new ArrayList<ConstellationInfo>();

		allModelInfosList = new ArrayList<PostInfo>();

		hotInfoList = new ArrayList<PostInfo>();

		advertisementsList = new ArrayList<Advertisement>();

		constellationListAdapter = new ConstellationListAdapter(allModelInfosList,getActivity());

		modelInfosList = new ArrayList<PostInfo>();

		galleryAdapter = new GalleryAdapter(infosList, getActivity(), constellationIcon);

		// The adapter is attached before the tab request is sent, so the notifyDataSetChanged in
		// its callback reaches the gallery.
		gallery.setAdapter(galleryAdapter);

		getAllPostList(ownerType + "");

		getMarquee();

		getAdvertisement();

		getConstellationTab();

		refresh = new RefreshListView(view, getActivity(), this, allModelInfosList, constellationListAdapter, this);

		gallery.setClickable(false);

		// With fling callbacks off, the selection listener fires once the gallery settles, so a
		// fling sends one post request, not one per tab it passes.
		gallery.setCallbackDuringFling(false);

		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Guards against selection events that arrive before the tab list has loaded, when
				// the modulo below would divide by zero.
				if (infosList.size() != 0) {
					// Gallery positions run far past the tab count, so the modulo maps them back:
					// with 13 tabs, position 1300 gives 1300 % 13 = 0, the all tab.
					ConstellationInfo infos = infosList.get(position % infosList.size());

					ownerType = infos.id;
					// A new sign starts again from page 0, which also makes the response replace
					// the list instead of appending to it.
					startIndex = 0;

				    // Integer.valueOf throws on a non-numeric id, and an id above 12 runs past the
				    // 13-entry icon array.
				    iv_showConstellation.setImageResource(constellationIcon[Integer.valueOf(ownerType)]);
				    
					getAllPostList(ownerType + "");
					// The left menu's sorts act on the chosen sign.
					LeftMenuBaseFragment.setParams("4", "0", ownerType, "0");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		gallery.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Only move events clear the shared flag; returning false leaves the
                        // gallery to handle every event as usual.
                        StaticVariable.isTouchGallery = false;
                        break;
                }
                return false;
            }
		});

		listView_pull.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(),
						CollstellationInfoActivity.class);
				intent.putExtra("postId", allModelInfosList.get(position)
						.getPostId());
				startActivity(intent);
			}
		});

	}

    /**
     * The left menu keeps a single listener of each kind in static setters, so whichever fragment
     * registers last receives the menu's refresh and search events.
     */
    private void initLeftMenu(){
        LeftMenuBaseFragment.setParams("4", "0", ownerType, "0");

        LeftMenuBaseFragment
                .setRefreshListener(new LeftMenuBaseFragment.RefreshListener() {

                    @Override
                    public void onRefreshListener(String type) {
                        // refresh is null until initData has run, and findViews calls this method
                        // before that.
                        if (refresh != null) {
                            // Type "0" reloads page 0 from the server, while type "1" replaces the
                            // list with the posts the left menu has already fetched into
                            // listForPost.
                            if (type.equals("0")) {
                                startIndex = 0;
                                num = 20;
                                getAllPostList(ownerType + "");
                            } else if (type.equals("1")) {
                                allModelInfosList.clear();
                                allModelInfosList
                                        .addAll(LeftMenuBaseFragment.listForPost);
                                refresh.initListView(allModelInfosList);
                            }
                        }
                    }
                });

        LeftMenuBaseFragment
                .setSearchListener(new LeftMenuBaseFragment.SearchListener() {

                    @Override
                    public void onSearchListener(String key) {
                        Intent intent = new Intent(getActivity(),
                                SearchConstellationActivity.class);
                        intent.putExtra("type", "4");
                        intent.putExtra("groupId","0");
                        intent.putExtra("owner",ownerType);
                        intent.putExtra("searchKey",key);
                        getActivity().startActivity(intent);
                    }
                });

    }
	/**
	 * Fetches the tab list, appends each parsed tab, inserts the all tab at the front and moves
	 * the gallery far from its start position.
	 */
	public void getConstellationTab() {

		ServerApi.request("post/constellationTab", null, null,
				new IApiMessageHandler() {

					public void handleMessage(ApiMessage message,
							Object cbData) {

						if (message != null && message.errCode == 0) {
							try {
								JSONArray constellationArr = message.data
										.getJSONArray("constellation");
								for (int i = 0; i < constellationArr.length(); i++) {
									JSONObject jsonObject = constellationArr
											.getJSONObject(i);
									ConstellationInfo info = new ConstellationInfo();

									info.loadData(jsonObject);
									infosList.add(info);

								}
								ConstellationInfo infos = new ConstellationInfo();
								infos.id = "0";
								infos.name = "全部";
								// Inserted after the loop so the all tab always sits at index 0,
								// matching constellationIcon[0] and ownerType "0".
								infosList.add(0, infos);

								galleryAdapter.notifyDataSetChanged();

								// Starting at size * 100 lets the gallery scroll a long way in
								// either direction, and the modulo in onItemSelected maps this
								// start back to index 0.
								gallery.setSelection(infosList.size() * 100);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// When this page becomes visible, the left-menu callbacks are taken back from any other
		// fragment; the last setParams argument is "1" here, while initLeftMenu sends "0".
		if (getUserVisibleHint()) {

			LeftMenuBaseFragment.setParams("4", "0", ownerType, "1");
			LeftMenuBaseFragment
					.setRefreshListener(new LeftMenuBaseFragment.RefreshListener() {

						@Override
						public void onRefreshListener(String type) {
							if (refresh != null) {
								if (type.equals("0")) {
									startIndex = 0;
									num = 20;
									getAllPostList(ownerType + "");
								} else if (type.equals("1")) {
									allModelInfosList.clear();
									allModelInfosList
											.addAll(LeftMenuBaseFragment.listForPost);
									refresh.initListView(allModelInfosList);
								}
							}
						}
					});

			LeftMenuBaseFragment
					.setSearchListener(new LeftMenuBaseFragment.SearchListener() {

						@Override
						public void onSearchListener(String key) {
							Intent intent = new Intent(getActivity(),
									SearchConstellationActivity.class);
							intent.putExtra("type", "4");
							intent.putExtra("groupId","0");
							intent.putExtra("owner",ownerType);
							intent.putExtra("searchKey",key);
							getActivity().startActivity(intent);
						}
					});

		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// MiYuActivity shows this tab again: the left menu acts on it again.
		if (!hidden) {
			// Re-registering here means the left menu targets this fragment again after another
			// tab has taken over its static listeners.
			initLeftMenu();
		}
	}

	@Override
	public void onDestroyView() {
		// Drops every pending rotation message so that no delayed update touches the pager after
		// its view is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * List taps are handled by the anonymous listener set in initData, not by this method.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Requests promoted posts of type 4, appends them to modelInfosList, then rebuilds the pager
	 * through resetRecond, which builds its pages from advertisementsList.
	 */
	public void getPromoteXZList() {

		liViews = new ArrayList<View>();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("type", "4"));

		ServerApi.request("post/promotedPost", params, null,
				new IApiMessageHandler() {

					public void handleMessage(ApiMessage message,
							Object cbData) {

						if (message != null && message.errCode == 0) {
							try {

								JSONArray promotePostList = message.data
										.getJSONArray("promotePostList");

								for (int i = 0; i < promotePostList.length(); i++) {

									PostInfo modelInfo = new PostInfo();
									modelInfo.parseData(promotePostList
											.getJSONObject(i));
									modelInfosList.add(modelInfo);

								}
								resetRecond(getActivity());

							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}
				});

	}

	public void getAdvertisement() {

		// Reset before the request so that resetRecond fills a fresh page list from this response.
		liViews = new ArrayList<View>();

		ServerApi.request("post/getActivity", null, null,
				new IApiMessageHandler() {

					public void handleMessage(ApiMessage message,
							Object cbData) {

						if (message != null && message.errCode == 0) {
							try {

								JSONArray activities = message.data
										.getJSONArray("activities");

								for (int i = 0; i < activities.length(); i++) {

									Advertisement modelInfo = new Advertisement();

									modelInfo.loadData(activities
											.getJSONObject(i));
									advertisementsList.add(modelInfo);

								}
								resetRecond(getActivity());

							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					}
				});

	}

	public void getAllPostList(String owner) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("type", "4"));
		params.add(new BasicNameValuePair("owner", owner));
		// Converts the page number into an item offset, for example startIndex 1 with num 20 sends
		// "20".
		params.add(new BasicNameValuePair("startIndex", startIndex * num + ""));
		params.add(new BasicNameValuePair("num", num + ""));

		ServerApi.request("post/postList", params, null,
				new IApiMessageHandler() {

					public void handleMessage(ApiMessage message, Object cbData) {

						if (message != null && message.errCode == 0) {

							// Page 0 replaces the whole list; later pages keep the existing items,
							// so that page's hot posts are appended after them.
							if (startIndex == 0) {
								allModelInfosList.clear();
								hotInfoList.clear();
							} else {
								hotInfoList.clear();
							}

							// Hot and regular posts are parsed in separate try blocks, so a
							// missing hotList array still lets postList load.
							try {
								JSONArray hotList = message.data
										.getJSONArray("hotList");

								for (int i = 0; i < hotList.length(); i++) {

									PostInfo modelInfo = new PostInfo();
									modelInfo.parseData(hotList
											.getJSONObject(i));
									hotInfoList.add(modelInfo);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {

								allModelInfosList.addAll(hotInfoList);

								JSONArray postList = message.data
										.getJSONArray("postList");

								for (int i = 0; i < postList.length(); i++) {
									PostInfo modelInfo = new PostInfo();
									modelInfo.parseData(postList
											.getJSONObject(i));
									allModelInfosList.add(modelInfo);
								}

							} catch (JSONException e) {

								e.printStackTrace();
							}
							// The same paging state decides whether RefreshListView redraws the
							// list from the top or treats the response as an added page.
							if (startIndex == 0) {
								refresh.initListView(allModelInfosList);
							} else {
								refresh.loadMoreList(allModelInfosList);
							}

						}
					}
				});

	}

	/**
	 * Builds the pager page for advertisement i; i is final so the click listener opens that
	 * advertisement's URL.
	 */
	public View getGridChildView(Context context, final int i) {

		View v = LayoutInflater.from(context).inflate(
				R.layout.constellation_headerview, null);

		final ImageView iv_collstellation = (ImageView) v
				.findViewById(R.id.iv_collstellation);

		ImageLoader.getInstance().displayImage(
				advertisementsList.get(i).getActivityIcon().trim(),
				iv_collstellation, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {

						// FIT_XY is applied only after the image arrives, so the view keeps its
						// default scaling until then.
						iv_collstellation.setScaleType(ScaleType.FIT_XY);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});

		iv_collstellation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						UserAgreementActivity.class);
				intent.putExtra("url", advertisementsList.get(i)
						.getActivityUrl());
				startActivity(intent);

			}
		});

		return v;

	}

	@Override
	public void refreshEvent() {
		// A pull-down refresh goes back to page 0 with the default page size of 20.
		startIndex = 0;
		num = 20;
		getAllPostList(ownerType + "");
	}

	@Override
	public void loadMoreEvent() {
		// Requests the next page, for example from startIndex 0 to 1, which asks for offset 20.
		startIndex++;
		getAllPostList(ownerType + "");
	}

	/**
	 * Appends one page per advertisement, installs the pager adapter and resets the indicator to
	 * the first item. Rotation and the page listener are set up only when there are at least two
	 * advertisements.
	 */
	public void resetRecond(Context context) {

		for (int i = 0; i < advertisementsList.size(); i++) {
			liViews.add(getGridChildView(context, i));
		}

		viewPagerShowPlay.setAdapter(new ConstellationRecondAdapter(liViews));
		viewPagerShowPlay.setCurrentItem(0);
		iv_buttonPager.setImageResourse(R.drawable.header_select,
				R.drawable.header_unselect);
		iv_buttonPager.setCountNum(advertisementsList.size());
		iv_buttonPager.setSelectOrder(0);
		if (advertisementsList.size() > 1) {
			// Rotation begins late: BREAK_SILENT arrives after 5000 ms and then schedules the
			// first MSG_UPDATE_IMAGE another 5000 ms later, so the first automatic move comes
			// after about 10 s.
			handler.sendEmptyMessageDelayed(ImageHandler.MSG_BREAK_SILENT,
					ImageHandler.MSG_DELAY);
			viewPagerShowPlay
					.setOnPageChangeListener(new OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {

							// The handler keeps raising the page index, so the modulo maps it onto
							// an indicator dot, for example position 4 with 3 pages lights dot 1.
							iv_buttonPager
									.setSelectOrder(position % liViews.size());

							// Tells the handler which page is showing, so the next automatic step
							// continues from a manually swiped page.
							handler.sendMessage(Message.obtain(handler,
									ImageHandler.MSG_PAGE_CHANGED, position, 0));
						}

						@Override
						public void onPageScrolled(int arg0,
								float arg1, int arg2) {

						}

						@Override
						public void onPageScrollStateChanged(int state) {
							// ViewPager reports 0 when idle and 1 when the user drags: going idle
							// schedules the next step, while starting a drag sends KEEP_SILENT,
							// which removes the pending step and so pauses rotation.
							switch (state) {
							case 0:
								handler.sendEmptyMessageDelayed(
										ImageHandler.MSG_UPDATE_IMAGE, 5000);
								break;
							case 1:
								handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
								break;
							}

						}
					});
		}

	}

	public void getMarquee() {
		ServerApi.request("post/getMarquee", null, null,
				new IApiMessageHandler() {

					public void handleMessage(ApiMessage message,
							Object cbData) {

						if (message != null && message.errCode == 0) {
							try {
								JSONArray msgList = message.data
										.getJSONArray("msgList");
								for (int i = 0; i < msgList.length(); i++) {

									// Joins the messages into one string, separated by spaces, to
									// scroll as a single marquee line.
									marqueMesg = marqueMesg
											+ msgList.getString(i).toString()
											+ blank;
								}
								tv_marque.setText(marqueMesg);
								Log.i("------->", marqueMesg);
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
		case R.id.iv_showRight:
			// The cast requires the host activity to be MiYuActivity. An open menu is closed with
			// showContent, and a closed one is opened with toggle.
			if (((MiYuActivity) getActivity()).menu.isMenuShowing()) {
				Log.d("TAG", "open!!!");
				((MiYuActivity) getActivity()).menu.showContent();
			} else {
				Log.d("TAG", "close!!!");
				((MiYuActivity) getActivity()).menu.toggle();
			}
			break;

		default:
			break;
		}
	}
    /**
     * Runs the advertisement rotation. Each step posts the next step after MSG_DELAY, any incoming
     * message first removes a pending step, and page-change reports keep currentItem in step with
     * manual swipes.
     */
    static class ImageHandler extends Handler {

        /**
         * 请求更新显示的View。
         */
        protected static final int MSG_UPDATE_IMAGE  = 1;
        /**
         * 请求暂停轮播。
         */
        protected static final int MSG_KEEP_SILENT   = 2;
        /**
         * 请求恢复轮播。
         */
        protected static final int MSG_BREAK_SILENT  = 3;
        /**
         * 记录最新的页。
         */
        protected static final int MSG_PAGE_CHANGED  = 4;

        // 轮播间隔时间
        protected static final long MSG_DELAY = 5000;

        // 使用弱引用避免Handler泄露
        private WeakReference<MiConstellationFragment> weakReference;
        /**
         * Index of the page last shown or reported; it only grows when advanced, with no wrap to
         * zero.
         */
        private int currentItem = 0;

        protected ImageHandler(WeakReference<MiConstellationFragment> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null result means the fragment has already been collected, so the message is
            // dropped.
            MiConstellationFragment frag = weakReference.get();
            if (frag == null) {
                // Fragment已经回收，无需再处理UI了
                return;
            }
            // 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
            if (frag.handler.hasMessages(MSG_UPDATE_IMAGE)) {
                // Because every message first removes a queued update, at most one update is
                // pending at a time, and a KEEP_SILENT message on its own stops rotation.
                frag.handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // Advances without wrapping and relies on the pager adapter accepting
                    // ever-growing positions; onPageSelected maps them back with a modulo.
                    currentItem++;
                    frag.viewPagerShowPlay.setCurrentItem(currentItem);
                    // 准备下次播放
                    frag.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    // 只要不发送消息就暂停了
                    break;
                case MSG_BREAK_SILENT:
                    frag.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // 记录当前的页号，避免播放的时候页面显示不正确。
                    currentItem = msg.arg1;
                    break;
            }
        }
    }


}
