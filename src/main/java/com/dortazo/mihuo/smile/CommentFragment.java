/*
 * Shows the comment thread for one item, whose type, matchId and rankType come from the fragment
 * arguments, in a pull-to-refresh list, and drives a compose bar that the host activity hands over
 * through findView. Loading is a chain of server calls: a list of comment ids, then their base
 * info, then the recommended comments, which go to the top of alllist. Local like/dislike records
 * from CommentDao are merged into every row, and text comments feed a bullet-comment display that
 * starts one second later. Reply threads are fetched on demand and cached per commentId in
 * map_comment. talk_baseTag decides whether the next send is a new comment or a reply, and
 * findView must run before the recommended list arrives, because that callback uses danmuShow.
 */
package com.dortazo.mihuo.smile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.framework.net.UpLoadFile;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mimy.OtherMiInfoActivity;
import com.dortazo.mihuo.adapter.BottomSmileAdapter;
import com.dortazo.mihuo.adapter.CommentAdapter;
import com.dortazo.mihuo.adapter.ExpressionPagerAdapter;
import com.dortazo.mihuo.adapter.SmileAdapter;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.customview.FixGridView;
import com.dortazo.mihuo.customview.HorizontalListView;
import com.dortazo.mihuo.customview.LinearListView;
import com.dortazo.mihuo.cutominterface.ICommentResponseView;
import com.dortazo.mihuo.cutominterface.IDanMuListenner;
import com.dortazo.mihuo.cutominterface.IJustSomethingOk;
import com.dortazo.mihuo.cutominterface.IResponseStringDate;
import com.dortazo.mihuo.dao.CommentDao;
import com.dortazo.mihuo.dao.DownInfoDao;
import com.dortazo.mihuo.fragment.mivideo.HeadFragment;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.utils.StringUtil;
import com.dortazo.mihuo.utils.TakePhotoHelp;
import com.dortazo.mihuo.utils.ToastUtil;
import com.dortazo.mihuo.widgets.ImageCountView;
import com.dortazo.mihuo.widgets.RefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends Fragment implements ICommentResponseView,
		View.OnClickListener, ViewPager.OnPageChangeListener, RefreshListView.PullEvent,IDanMuListenner {

	/**
	 * Content type codes written into the "type" field of the posted JSON: "1" for typed text, "2"
	 * for an uploaded picture URL, "3" for a big emoji. The bullet display keeps only comments of
	 * type "1".
	 */
	private String pictureAndString = "1";
	private String picture = "2";
	private String big_smile = "3";
	/**
	 * Emoji per pager page: small emoji fill 7 columns (two rows of 7) and big emoji fill 4
	 * columns (two rows of 4).
	 */
	private final int SMALL_SMILECOUNT = 14;
	private final int BIG_SMILECOUNT = 8;
	/**
	 * Sent with every list and post request and used as the key for local vote lookups in
	 * CommentDao.
	 */
	private String type = "1";
	/**
	 * 关联的id
	 */
	private String matchId = "1";
	/**
	 * 排序
	 */
	private String rankType = "1";
	/**
	 * Adapter for the top-level rows in alllist; reply lists get their own CommentAdapter
	 * instances in reponseClickView.
	 */
	private CommentAdapter comAdapter;
	private RefreshListView rfView;
	/**
	 * Rows shown in the main list: the recommentCount recommended rows come first, then ordinary
	 * comments. Each row is a string map carrying server fields plus the flags isFirst,
	 * matchReplyId, hide, count, reCommend, zan and ding.
	 */
	private List<Map<String,String>> alllist;
	private LinearLayout linear_commit;
	private EditText editText_comment;
	private ImageView imageView_openPic;
	private ImageView imageView_feeling;
	private LinearLayout layout_openPic;
	private BottomSmileAdapter bottomSmileAdapter;
	private CommentDao commentDao;
	private DownInfoDao downInfoDao;
	private Activity myActivity;
	private String smile_key;
	/**
	 * Reply cache keyed by commentId. An empty list means the replies have not been fetched yet,
	 * so initReplay asks the server.
	 */
	private Map<String,List<Map<String,String>>> map_comment;
	/**
	 * 当前的chat
	 */
	private CommentAdapter.BaseTag talk_baseTag;
	private int count=0;
	private List<Map<String,String>> bottomSmileList;
	private HorizontalListView horizontalListView_smile;
	private LinearLayout layout_smile;
	private ViewPager viewpager_smile;
	private List<View> liViews;
	private ImageView[] imageViews_dian;
	private DanmuShow danmuShow;
	private TextView textView_more;
	/**
	 * Rows of the last page returned by initDate, before they are merged into alllist.
	 */
	private List<Map<String,String>> tempList;
	/**
	 * Full reply list of the thread that was opened most recently; setReplay and lastReplay pick
	 * child rows out of it by matchReplyId.
	 */
	private List<Map<String,String>> replayAllListList;
	/**
	 * The list holding the row whose reply area was clicked last. initReplay, setReplay and
	 * lastReplay index into it with the clicked position.
	 */
	private List<Map<String,String>> clickReplayList;
	private ImageCountView imageCountView_pager;
	/**
	 * Adapter of clickReplayList; lastReplay notifies it after inserting or removing rows.
	 */
	private CommentAdapter upadpter;
	/**
	 * The reply panel and check icon opened last, so that opening another row can close them
	 * first.
	 */
	private LinearLayout uPlinear_talk_show;
	private ImageView upImageView;
	private List<Map<String,String>> smileList;
	private List<Map<String, String>> danmuList;
	private FragmentManager manager;
	/**
	 * Stays "-1" until a logged-in user is found. initSmileData compares it with the download
	 * records to keep only this user's emoji packages.
	 */
	private String userId="-1";
	
	private ImageView imageView_anonymity;
	private ImageView imageView_takephone;
	private ImageView imageView_album;
	/**
	 * commentId of the top-level comment whose thread was opened last; setReplay reads the cached
	 * replies under this key.
	 */
	private String commentKey;
	/**
	 * 推荐评论
	 */
	private int recommentCount = 0;
	/**
	 * Read only in initDate: 1 replaces alllist with the fetched page, any other value appends to
	 * it.
	 */
	private int currentPage=1;
	/**
	 * Anonymity switch sent as isHide with every post: "0" or "1", flipped by imageView_anonymity.
	 */
	private String isHide="0";
	/**
	 * Request codes matched in onActivityResult for the camera result and the crop/album result.
	 */
	private final int TAKE_PHOTO_REQUEST=6;
	private final int PHOTO_REQUEST_CUT=1;
	/**
	 * 头部
	 */
	private HeadFragment head_fragment;
	private FixGridView fixGridView_smile;
	private int nowShow = -1;
	/**
	 * When false, posting needs the current user to own or follow groupId. It is also passed to
	 * DanmuShow.
	 */
	private boolean isStart = true;
	private String groupId;
	private IJustSomethingOk justSomethingOk;
	/**
	 * 定时器
	 */
	private Timer timer ;
	
	public CommentFragment() {
    	}
    	
	public CommentFragment(HeadFragment head_fragment) {
	    	this.head_fragment = head_fragment;
	}
	/**
	 * 
	 * @param head_fragment 头部fragment
	 * @param isStart
	 * @param groupId
	 */
	public CommentFragment(HeadFragment head_fragment,boolean isStart,String groupId) {
		this.head_fragment = head_fragment;
		this.isStart = isStart;
		this.groupId=groupId;
	}
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle.
		type = getArguments().getString("type", "1");
		matchId = getArguments().getString("matchId", "1");
		rankType = getArguments().getString("rankType", "1");
		commentDao = (CommentDao) DatabaseManager.getDAO("comment_db");
		manager = getFragmentManager();
		// Clears the shared emoji-refresh flag, so onResume rebuilds the emoji tabs only after
		// something sets it to 1 again.
		MySmileBaseConfig.type=0;
	}
	@Override
	public void onResume() {
		super.onResume();
		// A flag value of 1 means the emoji packages must be rebuilt. The flag is reset
		// afterwards, so each change triggers one rebuild.
		if(MySmileBaseConfig.type==1){
			Log.d("刷新---》", "刷新---》");
			initSmileData();
			MySmileBaseConfig.type=0;
		}
		if(danmuShow!=null){
			danmuShow.reStart();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment, null);
		alllist = new ArrayList<Map<String,String>>();
		danmuList = new ArrayList<Map<String,String>>();
		map_comment = new HashMap<String, List<Map<String,String>>>();
		View view_head = inflater.inflate(R.layout.vedio_list_head, null);
		if (head_fragment!=null) {
			head_fragment.setOnclick(this);
			// The header with the sort tabs goes into R.id.fragment_head. Its clicks come back to
			// onClick through setOnclick(this).
			manager.beginTransaction().replace(R.id.fragment_head, head_fragment).commit();
		}
		comAdapter = new CommentAdapter(alllist, getActivity(), R.layout.video_content_item, commentDao);
		comAdapter.setCommentResponseView(this);
		comAdapter.setType(type);
		// RefreshListView takes the root view, the row list, the adapter, this fragment as its
		// pull listener and the header view. Its initListView/loadMoreList calls redraw the list.
		rfView = new RefreshListView(view,getActivity(), null, alllist, comAdapter, this,view_head);
		rfView.setTextColor(Color.BLACK);
		
		// Starts the asynchronous load; the list stays empty until the server callbacks fill
		// alllist.
		initDate();
		return view;
	}
	
	/**
	 * @param rankType 排序
	 * */
	public void reSetFragment(String rankType) {
		// Called with the rank codes "1", "2" or "3" from the header tabs in onClick. The rows are
		// dropped at once and refilled by initDate.
		this.rankType = rankType;
		alllist.clear();
		initDate();
	}

	/**
	 * First step asks for the ordered id array of comments, which is passed as JSON text to
	 * commentBaseInfo. The base info is parsed into string maps, annotated by resestList, and
	 * replaces or extends alllist depending on currentPage. The recommended comments are fetched
	 * last. If the first response is null, the chain stops before the recommended list is loaded.
	 */
	private void initDate() {
		List<NameValuePair>  params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("matchId", matchId));
		params.add(new BasicNameValuePair("rankType", rankType));
		ServerApi.request("comment/getCommentList", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message!=null) {
					try {
						JSONArray commentList = message.data.getJSONArray("commentList");
						List<NameValuePair>  params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("commentIds", commentList.toString()));
						ServerApi.request("comment/commentBaseInfo", params, null, new ServerApi.IApiMessageHandler() {
							
							@Override
							public void handleMessage(ApiMessage message, Object cbData) {
								if (message!=null) {
									try {
										JSONObject baseInfos = message.data.getJSONObject("baseInfos");
										tempList = JsonUtils.parseDoubleJson(baseInfos);
										resestList(tempList);
										if (currentPage==1) {
											alllist.clear();
											alllist.addAll(tempList);
											rfView.initListView(alllist);
										}else{
											alllist.addAll(tempList);
											rfView.loadMoreList(alllist);
										}
										// Every row in alllist gets a fresh empty reply cache, so
										// threads loaded before a refresh are fetched again the
										// next time they are opened.
										for (int i = 0; i < alllist.size(); i++) {
											List<Map<String, String>> list = new ArrayList<Map<String,String>>();
											map_comment.put(alllist.get(i).get("commentId"), list);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								//初始化推荐评论
								initRecommdend();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		
	}
	
	/**
	 * 更新推荐的数据
	 */
	private void initRecommdend() {
		List<NameValuePair>  params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("matchId", matchId));
		params.add(new BasicNameValuePair("rankType", rankType));
		ServerApi.request("comment/getRecommendList", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message!=null) {
					try {
						JSONArray reCommentList = message.data.getJSONArray("recommendList");
						// Taken from the id array, not from the parsed rows, so it counts what the
						// server recommended even if fewer rows come back.
						recommentCount=reCommentList.length();
						List<NameValuePair>  params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("commentIds", reCommentList.toString()));
						ServerApi.request("comment/commentBaseInfo", params, null, new ServerApi.IApiMessageHandler() {
							
							@Override
							public void handleMessage(ApiMessage message, Object cbData) {
								try {
									if (message!=null) {
										JSONObject baseInfos = message.data.getJSONObject("baseInfos");
										List<Map<String,String>> tempList = JsonUtils.parseDoubleJson(baseInfos);
										// With no recommended rows, alllist is left as initDate
										// built it.
										if (tempList==null||tempList.size()==0) {
											return;
										}
										List<Map<String,Object>> localList = commentDao.searchAllComment(type);
										for (int i = 0; i < tempList.size(); i++) {
											tempList.get(i).put("isFirst", "true");
											tempList.get(i).put("matchReplyId", "-1");
											tempList.get(i).put("hide", "true");
											tempList.get(i).put("count", "0");
											tempList.get(i).put("reCommend", "true");
											tempList.get(i).put("zan", "false");
											tempList.get(i).put("ding", "false");
											List<Map<String, String>> list = new ArrayList<Map<String,String>>();
											map_comment.put(tempList.get(i).get("commentId"), list);
											for (int j = 0; j < alllist.size(); j++) {
												if (tempList.get(i).get("commentId").equals(alllist.get(j).get("commentId"))) {
													alllist.remove(j);
													break;
												}
											}
											// A local record counts only when it matches the
											// commentId and has no replyId, i.e. a vote on the
											// comment itself. A non-null "zan" means liked;
											// otherwise the record is shown as a dislike.
											for (int j = 0; j < localList.size(); j++) {
												if (tempList.get(i).get("commentId").equals(localList.get(j).get("commentId"))
														&&localList.get(j).get("replyId")==null) {
													if (localList.get(j).get("zan")!=null) {
														tempList.get(i).put("zan", "true");
														tempList.get(i).put("ding", "false");
													}else{
														tempList.get(i).put("zan", "false");
														tempList.get(i).put("ding", "true");
													}
												}
											}
										}
										alllist.addAll(0, tempList);
										Log.d("--->", "大小--》"+alllist.size());
										rfView.initListView(alllist);
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				//初始化弹幕
				danmuList.clear();
				danmuList.addAll(alllist);
				// Walks backwards so that removing index i does not shift rows still to be
				// checked. Only comments whose commentInfo JSON has type "1" stay. Example: types
				// [1, 2, 1] leave two bullets.
				for (int i = danmuList.size()-1; i >=0; i--){
					try {
						JSONObject json = new JSONObject(danmuList.get(i).get("commentInfo"));
						if (!json.getString("type").equals("1")) {
							danmuList.remove(i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				danmuShow.setDanMuData(danmuList);
				// Any earlier pending start is cancelled first, so only one start is queued per
				// load.
				if (timer!=null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// TimerTask runs on the timer's own thread, so startDanmu is posted to the
						// list view to run on the UI thread.
						rfView.getListview().post(new Runnable() {
							
							@Override
							public void run() {
								danmuShow.startDanmu();
							}
						});
					}
				}, 1000);
			}
		});
		
	}
	/**
	 * Gives freshly fetched comment rows the default flags the adapter expects: top level,
	 * collapsed, depth "0", not recommended. It then applies the user's stored vote from
	 * CommentDao, using the same matching rule as the recommended rows.
	 */
	private void resestList(List<Map<String,String>> tempList) {
		List<Map<String,Object>> localList = commentDao.searchAllComment(type);
		for (int i = 0; i < tempList.size(); i++) {
			tempList.get(i).put("isFirst", "true");
			tempList.get(i).put("matchReplyId", "-1");
			tempList.get(i).put("hide", "true");
			tempList.get(i).put("count", "0");
			tempList.get(i).put("reCommend", "false");
			tempList.get(i).put("zan", "false");
			tempList.get(i).put("ding", "false");
			for (int j = 0; j < localList.size(); j++) {
				if (tempList.get(i).get("commentId").equals(localList.get(j).get("commentId"))
						&&localList.get(j).get("replyId")==null) {
						if (localList.get(j).get("zan")!=null) {
							tempList.get(i).put("zan", "true");
							tempList.get(i).put("ding", "false");
						}else{
							tempList.get(i).put("zan", "false");
							tempList.get(i).put("ding", "true");
						}
					
				}
			}
		}
	}
	/**
	 * Needs clickReplayList to be set by reponseClickView first. A list whose first row has
	 * isFirst "true" is the top-level list, so the clicked comment's thread is loaded from cache
	 * or server and only direct replies (matchReplyId "0") are shown. For a reply row it is handed
	 * to setReplay instead.
	 */
	private void initReplay(final int position,final CommentAdapter adapter,final List<Map<String,String>> replayList,final LinearListView listView_comment){
		replayList.clear();
		if (clickReplayList.get(0).get("isFirst").equals("true")) {
			count=0;
			commentKey = clickReplayList.get(position).get("commentId");
			List<Map<String,String>> list = map_comment.get(clickReplayList.get(position).get("commentId"));
			// Cache hit: no request is sent and the list is redrawn from the stored replies.
			if (list!=null&&list.size()>0) {
				listView_comment.setVisibility(View.VISIBLE);
				replayAllListList = list;
				for (int i = 0; i < replayAllListList.size(); i++) {
					if (replayAllListList.get(i).get("matchReplyId").equals("0")) {
						replayList.add(replayAllListList.get(i));
					}
				}
				adapter.notifyDataSetChanged();
				return;
			}
			List<NameValuePair>  params = new ArrayList<NameValuePair>();
			// The server request takes the commentId from alllist at the clicked position.
			params.add(new BasicNameValuePair("commentId", alllist.get(position).get("commentId")));
			ServerApi.request("reply/getReplyList", params, null, new ServerApi.IApiMessageHandler() {
				
				@Override
				public void handleMessage(ApiMessage message, Object cbData) {
					if (message!=null) {
						try {
							// An empty reply list hides the reply area and skips the second
							// request.
							if (message.data.getJSONArray("replyList").length()==0) {
								listView_comment.setVisibility(View.GONE);
								return;
							}else{
								listView_comment.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						List<NameValuePair>  params = new ArrayList<NameValuePair>();
						try {
							String replyList = message.data.getJSONArray("replyList").toString();
							params.add(new BasicNameValuePair("replyIds", replyList));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ServerApi.request("reply/replyBaseInfo", params, null, new ServerApi.IApiMessageHandler() {
							
							@Override
							public void handleMessage(ApiMessage message, Object cbData) {
								if (message!=null) {
									try {
										List<Map<String,Object>> localList = commentDao.searchAllComment(type);
										// Each reply is marked as a nested row with depth "1". Its
										// local vote must match both commentId and replyId, unlike
										// the comment-level rule in resestList.
										replayAllListList = JsonUtils.parseDoubleJson(message.data.getJSONObject("baseInfos"));
										if (replayAllListList.size()<=0) {
											return;
										}
										for (int i = 0; i < replayAllListList.size(); i++) {
											replayAllListList.get(i).put("isFirst", "false");
											replayAllListList.get(i).put("hide", "true");
											replayAllListList.get(i).put("count", "1");
											replayAllListList.get(i).put("zan", "false");
											replayAllListList.get(i).put("ding", "false");
											for (int j = 0; j < localList.size(); j++) {
												if (replayAllListList.get(i).get("commentId").equals(localList.get(j).get("commentId"))
														&&localList.get(j).get("replyId")!=null
														&&localList.get(j).get("replyId").equals(replayAllListList.get(i).get("replyId"))) {
													if (localList.get(j).get("zan")!=null) {
														replayAllListList.get(i).put("zan", "true");
														replayAllListList.get(i).put("ding", "false");
													}else{
														replayAllListList.get(i).put("zan", "false");
														replayAllListList.get(i).put("ding", "true");
													}
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
							
									// The parsed thread is cached under the comment's id, so
									// reopening it uses the cache branch above.
									map_comment.put(clickReplayList.get(position).get("commentId"), replayAllListList);
									for (int i = 0; i < replayAllListList.size(); i++) {
										if (replayAllListList.get(i).get("matchReplyId").equals("0")) {
												replayList.add(replayAllListList.get(i));
										}
									}
									adapter.notifyDataSetChanged();
									
									// When the thread belongs to the last comment in alllist, the
									// list scrolls to the bottom so the new replies are visible.
									if (clickReplayList.get(position).get("commentId").equals(alllist.get(alllist.size()-1).get("commentId"))) {
										rfView.getListview().setSelection(rfView.getListview().getBottom());
									}
								}
							}
						});
					}
					
				}
			});
		}else{
			setReplay(adapter, replayList, position, listView_comment);
			
		}
		
	}
	
	/**
	 * Shows the children of the clicked reply. These are cached rows whose matchReplyId equals its
	 * replyId, and each child is given a depth one higher than the parent's. The depth is written
	 * into the cached map objects themselves. reponseClickView sends depth "3" to lastReplay, so
	 * parents reaching here have depth 0 to 2 and children get 1 to 3.
	 */
	private void setReplay(final CommentAdapter adapter,final List<Map<String,String>> replayList,int position,final LinearListView listView_comment) {
		
		replayAllListList = map_comment.get(commentKey);
			
			if (replayAllListList.size()>0) {
				listView_comment.setVisibility(View.VISIBLE);
				for (int i = 0; i < replayAllListList.size(); i++) {
					String replyId = clickReplayList.get(position).get("replyId");
					if (replyId.equals(replayAllListList.get(i).get("matchReplyId"))) {
						replayList.add(replayAllListList.get(i));
						// Example: a clicked reply with count "1" makes each of its children count
						// "2".
						int count  = Integer.parseInt(clickReplayList.get(position).get("count"))+1;
						if (count>=4) {
							return;
						}
						replayList.get(replayList.size()-1).put("count",count+ "");
					}
				}
				
				adapter.notifyDataSetChanged();
			}else{
				listView_comment.setVisibility(View.GONE);
			}
	}
	
	/**
	 * 点击回复评论
	 */
	@Override
	public void reponseHuiFuView(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.textView_replay:
					 talk_baseTag = (CommentAdapter.BaseTag) v.getTag();
					StringUtil.showInputMethodView(getActivity(), editText_comment, 20L);
					break;

				default:
					break;
				}
			}
		});
		
	}
	
	@Override
	public void reponseShowView(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.imageView_check:
					talk_baseTag = null;
					CommentAdapter.BaseTag baseTag = (CommentAdapter.BaseTag) v.getTag();
					List<Map<String,String>> list = baseTag.list;
					int position = baseTag.position;
					LinearLayout linear_talk_show = baseTag.linear_talk_show;
					if (linear_talk_show.getVisibility()!=View.VISIBLE) {
						for (int i = 0; i < baseTag.list.size(); i++) {
							baseTag.list.get(i).put("hide", "true");
						}
						linear_talk_show.setVisibility(View.VISIBLE);
						((ImageView)v).setImageResource(R.drawable.huifu_check);
						baseTag.list.get(position).put("hide", "false");
					}else{
						linear_talk_show.setVisibility(View.GONE);
						((ImageView)v).setImageResource(R.drawable.huifu_uncheck);
						baseTag.list.get(position).put("hide", "true");
					}
					
					
					if (upImageView!=null&&upImageView!=(ImageView)v) {
						upImageView.setImageResource(R.drawable.huifu_uncheck);
					}
					if (uPlinear_talk_show!=null&&uPlinear_talk_show!=linear_talk_show) {
						uPlinear_talk_show.setVisibility(View.GONE);
					}
					uPlinear_talk_show = baseTag.linear_talk_show;
					upImageView = (ImageView) v;
					
					if (list.get(position).get("commentId").equals(alllist.get(alllist.size()-1).get("commentId"))) {
						rfView.getListview().setSelection(rfView.getListview().getBottom());
					}
					break;

				default:
					break;
				}
			}
		});
		
	}
	
	@Override
	public void reponseClickView(View view) {
		final LinearListView listView_comment=(LinearListView) view.getTag();
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentAdapter.BaseTag baseTag = (CommentAdapter.BaseTag) listView_comment.getTag();
				final int position = baseTag.position;
				clickReplayList = baseTag.list;
				upadpter = baseTag.caomAdapter;
				Log.d("第2次点击--->commentId-》"+clickReplayList.get(position).get("commentId"), clickReplayList.size()+"个数"+clickReplayList.get(position).get("count"));
				
				if (clickReplayList.get(position).get("count").equals("3")) {
					Log.d("第3次点击--->commentId-》", "数据大小"+clickReplayList.size());
					lastReplay(position,clickReplayList,baseTag.tempListView);
				}else{
					if (listView_comment.getVisibility()==View.VISIBLE) {
						listView_comment.setVisibility(View.GONE);
					}else{
						final List<Map<String,String>> replayList=new ArrayList<Map<String,String>>();
						CommentAdapter adapter = new CommentAdapter(replayList, getActivity(), R.layout.video_content_item, commentDao);
						adapter.setLinearListView(listView_comment);
						adapter.setType(type);
						adapter.setCommentResponseView(CommentFragment.this);
						listView_comment.setAdapter(adapter);
						initReplay(position,adapter,replayList,listView_comment);
					}
					
					
					
					if (clickReplayList.get(position).get("commentId").equals(alllist.get(alllist.size()-1).get("commentId"))) {
						rfView.getListview().setSelection(rfView.getListview().getBottom());
					}
				}
			}
		});
		
	}

	/**
	 * 当回复的最后一条是三条的时候
	 * @param position
	 * @param replayList
	 * @param myListView
	 */
	private void lastReplay(int position, final List<Map<String, String>> replayList, LinearListView myListView) {
		
		boolean change = false;
		// Last row in the list: its children are simply appended, and the adapter is notified only
		// if at least one was found.
		if (position==replayList.size()-1) {
			for (int i = 0; i < replayAllListList.size(); i++) {
				String replyId = clickReplayList.get(position).get("replyId");
				if (replyId.equals(replayAllListList.get(i).get("matchReplyId"))) {
					replayList.add(replayAllListList.get(i));
					replayList.get(replayList.size()-1).put("count","3");
					change=true;
				}
			}
			
			if (change) {
				upadpter.notifyDataSetChanged();
			}
			return;
		}
		Log.d("--->replyId"+replayList.size(), replayList.get(position).get("replyId"));
		// If the next row is a child of this one, the children are currently shown, so all rows
		// after position that point to this replyId are removed. The loop runs from the end so
		// removals do not shift the indices still to be visited.
		if (replayList.get(position).get("replyId").equals(replayList.get(position+1).get("matchReplyId"))) {//当发现下面有数据
			for (int i = replayList.size()-1; i >position; i--) {
				if (replayList.get(position).get("replyId").equals(replayList.get(i).get("matchReplyId"))) {
					clickReplayList.remove(i);
					Log.d("--->replyId"+replayList.size(), "移出"+i);
				}
			}
			upadpter.notifyDataSetChanged();
		}else{
			String replyId = clickReplayList.get(position).get("replyId");
			for (int i = 0; i < replayAllListList.size(); i++) {
				if (replyId.equals(replayAllListList.get(i).get("matchReplyId"))) {
					// Each child goes right after the previous one. Example: a parent at 2 with
					// children A and B gives A at 3 and B at 4.
					replayList.add(position+1, replayAllListList.get(i));
					replayList.get(position+1).put("count","3");
					position++;
				}
			}
			upadpter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 点击回复
	 */
	public void report(String contentString,String type) {
		String s = JsonUtils.valuesToJson(new String[] { "type", "content" }, new String[] { type , contentString.trim()});
		
		if (talk_baseTag == null) {
			postContent("c_client/publishComment", matchId, null,s);
		} else {
			List<Map<String,String>> conList = talk_baseTag.list;
			if (conList.get(talk_baseTag.position).get("replyId") == null) {
				postContent("c_client/publishReply", conList.get(talk_baseTag.position).get("commentId"), "0", s);
			} else {
				postContent("c_client/publishReply", conList.get(talk_baseTag.position).get("commentId"),
						conList.get(talk_baseTag.position).get("replyId"), s);
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three header tabs each reset the header colours, highlight themselves and reload
		// with rank "1", "2" or "3".
		case R.id.detail_video_comment_newest:
			head_fragment.resetColor();
			((TextView)v).setBackgroundColor(Color.WHITE);
			((TextView)v).setTextColor(0xffef2748);
			reSetFragment("1");
			break;
		case R.id.detail_video_comment_hotest:
			head_fragment.resetColor();
			((TextView)v).setBackgroundColor(Color.WHITE);
			((TextView)v).setTextColor(0xffef2748);
			reSetFragment("2");
			break;
		case R.id.detail_video_comment_activest:
			head_fragment.resetColor();
			((TextView)v).setBackgroundColor(Color.WHITE);
			((TextView)v).setTextColor(0xffef2748);
			reSetFragment("3");
			break;
		case R.id.imageView_feeling:
			// The emoji and picture panels and the keyboard compete for the same space, so opening
			// one closes the others.
			layout_openPic.setVisibility(View.GONE);
			StringUtil.hideInputMethdView(getActivity(), editText_comment);
			if (layout_smile.getVisibility()==View.GONE) {
				layout_smile.setVisibility(View.VISIBLE);
			}else{
				layout_smile.setVisibility(View.GONE);
			}
			break;
		case R.id.imageView_openPic:
			StringUtil.hideInputMethdView(getActivity(), editText_comment);
			layout_smile.setVisibility(View.GONE);
			if (layout_openPic.getVisibility()==View.GONE) {
				layout_openPic.setVisibility(View.VISIBLE);
			}else{
				layout_openPic.setVisibility(View.GONE);
			}
			break;
		
		case R.id.editText_comment:
			layout_smile.setVisibility(View.GONE);
			layout_openPic.setVisibility(View.GONE);
			break;
		case R.id.linear_commit:
			Log.i("DDD--->", "-->" + isStart);
			 // Posting needs a logged-in user and non-blank text. The group rule below is also
			 // checked before anything is sent.
			 if (!MySelfInfo.getInstance().isbHasData()) {
				new UserIsLoading(getActivity());
				return;
			}
			final String contentString = editText_comment.getText().toString();
			if (contentString.trim().equals("")) {
				ToastUtil.toastShortShow(getActivity(), "亲！你还没写呢");
				return;
			}
			// When isStart is false, the user must own the group or follow it.
			if(!isStart&&(!MySelfInfo.getInstance().getSelfGroups().contains(groupId)&&!MySelfInfo.getInstance().getFocusGroups().contains(groupId))){
				ToastUtil.toastShortShow(getActivity(), "亲！你还没加入该闺蜜团");
				return;
			}
			layout_smile.setVisibility(View.GONE);
			layout_openPic.setVisibility(View.GONE);
			report(contentString, pictureAndString);
			
			break;
		case R.id.textView_more:
			layout_smile.setVisibility(View.GONE);
			Intent intent = new Intent();
			intent.setClass(getActivity(), SmileHouseActivity.class);
			startActivity(intent);
			break;
		case R.id.imageView_anonymity:
			if (!MySelfInfo.getInstance().isbHasData()) {
				new UserIsLoading(getActivity());
				return;
			}
			if (isHide.equals("0")) {
				isHide="1";
				imageView_anonymity.setImageResource(R.drawable.anonymity);
			}else{
				isHide="0";
				imageView_anonymity.setImageResource(R.drawable.un_anonymity);
			}
			
			break;
		case R.id.imageView_takephone:
			layout_openPic.setVisibility(View.GONE);
			if (!MySelfInfo.getInstance().isbHasData()) {
				new UserIsLoading(getActivity());
				return;
			}
			// Previous temporary photos are deleted before capture. The camera result returns
			// through onActivityResult with TAKE_PHOTO_REQUEST.
			TakePhotoHelp.deleteAll();
			TakePhotoHelp.takePohto(this, TAKE_PHOTO_REQUEST);
			break;
		case R.id.imageView_album:
			layout_openPic.setVisibility(View.GONE);
			if (!MySelfInfo.getInstance().isbHasData()) {
				new UserIsLoading(getActivity());
				return;
			}
			TakePhotoHelp.deleteAll();
			TakePhotoHelp.openAlbum(this, 512, 1);
			break;
		default:
			break;
		}

	}

	/**
	 * Posts a comment (matchReplyId null) or a reply. The input box is cleared and the keyboard
	 * hidden as soon as the request is sent, not after it succeeds. A non-zero errCode only shows
	 * a toast. On success the returned data becomes a row with the default flags.
	 */
	public void postContent(String url, String commentId,final String matchReplyId , String replyInfo) {
		List<NameValuePair>  params = new ArrayList<NameValuePair>();
		if (matchReplyId==null) {
			params.add(new BasicNameValuePair("type",type));
			params.add(new BasicNameValuePair("matchId", matchId));
			params.add(new BasicNameValuePair("commentInfo", replyInfo));
			params.add(new BasicNameValuePair("isHide", isHide));
		}else{
			params.add(new BasicNameValuePair("commentId", commentId));
			params.add(new BasicNameValuePair("matchReplyId", matchReplyId));
			params.add(new BasicNameValuePair("replyInfo", replyInfo));
			params.add(new BasicNameValuePair("isHide", isHide));
		}
		editText_comment.setText("");
		StringUtil.hideInputMethdView(getActivity(), editText_comment);
		ServerApi.request(url, params, null, new ServerApi.IApiMessageHandler() {
		
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					if (message.errCode !=0) {
						Log.e("发布错误", message.data.toString());
						ToastUtil.toastShortShow(getActivity(), "亲！报错啦！");
						return;
					}
					
					if (justSomethingOk!=null) {
						justSomethingOk.responseOk();
					}
					Map<String,String> map = JsonUtils.JsonToMap(message.data);
					map.put("isFirst", "true");
					map.put("matchReplyId", "-1");
					map.put("hide", "true");
					map.put("count", "0");
					map.put("reCommend", "false");
					map.put("zan", "false");
					map.put("ding", "false");
					if (talk_baseTag == null) {
						// New comments go right after the recommended block. Example: with 2
						// recommended rows, the new comment lands at index 2.
						alllist.add(recommentCount, map);
						rfView.initListView(alllist);
						ToastUtil.toastShortShow(getActivity(), "发布成功!");
					} else {
						ToastUtil.toastShortShow(getActivity(), "回复成功!");
							// Only replies to replies are added to the reply cache here. A direct
							// reply ("0") is not inserted into any list by this callback.
							if (!matchReplyId.equals("0")) {
								map.put("isFirst", "false");
								map.put("matchReplyId", matchReplyId);
								map_comment.get(map.get("commentId")).add(map);
							}
					}
				}
				// The emoji panel closes after every response, including a null one.
				layout_smile.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * Builds pager page i from smileList slice [i*gridCount, min((i+1)*gridCount, size)). Example:
	 * 30 small emoji give pages 0..13, 14..27 and 28..29. Tapping a small emoji inserts its key
	 * into the input box. Tapping a big emoji posts it at once as type "3", with small_type,
	 * big_type and icon_url.
	 */
	public View getGridChildView(final Context context, final int i,int gridCount) {
		View view = LayoutInflater.from(context).inflate(R.layout.expression_gridview, null);
		FixGridView gv = (FixGridView) view.findViewById(R.id.fixGridView_smile);
		if (gridCount==SMALL_SMILECOUNT) {
			gv.setNumColumns(7);
		}else{
			gv.setNumColumns(4);
		}
		final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if ((i + 1) * gridCount > smileList.size()) {
			List<Map<String,String>> list_con = smileList.subList(i * gridCount, smileList.size());
			list.addAll(list_con);
		} else {
			List<Map<String,String>> list_con = smileList.subList(i * gridCount, (i + 1) * gridCount);
			list.addAll(list_con);
		}
		SmileAdapter adapter = new SmileAdapter(list, context, R.layout.item_smile);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (list.get(position).get("type").equals("small")) {
					SmileUtils.compileEditText(context, list.get(position).get("key"), editText_comment);
				} else {
					StringUtil.hideInputMethdView(getActivity(), editText_comment);
					String comment = JsonUtils.valuesToJson(new String[] { "small_type","big_type","icon_url" },
							new String[] { list.get(position).get("small_type"),list.get(position).get("big_type"),list.get(position).get("key")});
					report(comment,big_smile);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 初始化view
	 */
	public void findView(Activity activity) {
		myActivity = activity;
		danmuShow = new DanmuShow(myActivity,isStart);
		danmuShow.setDanMuListenner(this);
		downInfoDao = (DownInfoDao) DatabaseManager.getDAO("down_db");
		
		linear_commit = (LinearLayout) activity.findViewById(R.id.linear_commit);
		imageView_feeling = (ImageView) activity.findViewById(R.id.imageView_feeling);
		editText_comment = (EditText) activity.findViewById(R.id.editText_comment);
		imageView_openPic = (ImageView) activity.findViewById(R.id.imageView_openPic);
		layout_openPic = (LinearLayout) activity.findViewById(R.id.layout_openPic);
		imageView_anonymity = (ImageView) activity.findViewById(R.id.imageView_anonymity);
		imageView_takephone = (ImageView) activity.findViewById(R.id.imageView_takephone);
		imageView_album = (ImageView) activity.findViewById(R.id.imageView_album);
		textView_more = (TextView) activity.findViewById(R.id.textView_more);
		textView_more.setOnClickListener(this);
		imageView_anonymity.setOnClickListener(this);
		imageView_takephone.setOnClickListener(this);
		imageView_album.setOnClickListener(this);
		imageView_openPic.setOnClickListener(this);
		editText_comment.setOnClickListener(this);
		linear_commit.setOnClickListener(this);
		imageView_feeling.setOnClickListener(this);
		bottomSmileList = new ArrayList<Map<String,String>>();
		// 表情
		imageCountView_pager = (ImageCountView) activity.findViewById(R.id.imageCountView_pager);
		layout_smile = (LinearLayout) activity.findViewById(R.id.layout_smile);
		viewpager_smile = (ViewPager)activity.findViewById(R.id.viewpager_smile);
		horizontalListView_smile = (HorizontalListView) activity.findViewById(R.id.horizontalListView_smile);
		
		initSmileData();
	}
	
	/**
	 * Builds one bottom tab per package in SmileUtils.smileMap, each represented by the package's
	 * first emoji with link set to the package key. A small-emoji package, if any, is moved to the
	 * front. Later packages are dropped if they were never downloaded or not by this user. The
	 * first tab is then selected and its package shown in the pager.
	 */
	public void initSmileData(){
		if (MySelfInfo.getInstance().isbHasData()) {
			userId = MySelfInfo.getInstance().getUserId();
		}
		bottomSmileList.clear();
		for (String smilekey : SmileUtils.smileMap.keySet()) {
			List<Map<String, String>> smileTemp = SmileUtils.smileMap.get(smilekey);
			for (int i = 0; i < smileTemp.size(); i++) {
				// The loop only takes element 0 and then breaks, so empty packages add no tab.
				if (i==0) {
					bottomSmileList.add(smileTemp.get(0));
					bottomSmileList.get(bottomSmileList.size()-1).put("selected", "false");
					bottomSmileList.get(bottomSmileList.size()-1).put("link", smilekey);
					break;
				}
			}
		}
		for (int i = 0; i < bottomSmileList.size(); i++) {
			if (bottomSmileList.get(i).get("type").equals("small")) {
				Map<String, String> tempMap = bottomSmileList.get(i);
				bottomSmileList.remove(i);
				bottomSmileList.add(0, tempMap);
				break;
			}
		}
		//去除没有下载或不属于当前用户的表情包
		for (int i = bottomSmileList.size()-1; i >0; i--) {
			String packageName = bottomSmileList.get(i).get("package");
			List<Map<String,Object>> listSmile = downInfoDao.searchExpressionPackage(packageName);
			if (listSmile.size()==0) {
				bottomSmileList.remove(i);
			}
			boolean mine = false;
			for (int j = 0; j < listSmile.size(); j++) {
				// Matches if any download record of the package belongs to the current userId. A
				// user who is not logged in ("-1") keeps only tabs whose records carry that id.
				mine = mine || listSmile.get(j).get("userId").equals(userId.trim());
			}
			if (listSmile.size()>0&&!mine) {
				bottomSmileList.remove(i);
			}
		}
		
		if (bottomSmileList.size()>0) {
			bottomSmileList.get(0).put("selected", "true");
			smile_key = bottomSmileList.get(0).get("link");
		}
		
		bottomSmileAdapter = new BottomSmileAdapter(bottomSmileList, myActivity, R.layout.item_bottom_face);
		horizontalListView_smile.setAdapter(bottomSmileAdapter);
		horizontalListView_smile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the already selected tab does nothing. Otherwise the selection moves
				// and the pager is rebuilt for the new package.
				if (bottomSmileList.get(position).get("selected").equals("false")) {
					for (int i = 0; i < bottomSmileList.size(); i++) {
						bottomSmileList.get(i).put("selected", "false");
					}
					
					bottomSmileList.get(position).put("selected", "true");
					bottomSmileAdapter.notifyDataSetChanged();
					smile_key = bottomSmileList.get(position).get("link");
					resetSmilePackage(myActivity);
				}
				
			}
		});
		resetSmilePackage(myActivity);
	}
	
	/**
	 * 重置表情
	 */
	public void resetSmilePackage(Context context) {
		liViews = new ArrayList<View>();
		liViews.clear();
		smileList = SmileUtils.smileMap.get(smile_key);
		if (smileList.size()>0) {
			if (smileList.get(0).get("type").equals("big")) {
				String packageName = smileList.get(0).get("package");
				List<Map<String,Object>> listSmile = downInfoDao.searchExpressionPackage(packageName);
				if (listSmile.size()!=0) {
					for (int i = 0; i < smileList.size(); i++) {
						smileList.get(i).put("small_type",listSmile.get(0).get("expressionSmall").toString());
						smileList.get(i).put("big_type", listSmile.get(0).get("expressionBig").toString());
					}
				}
			}
			int gridCount = 0;
			if (smileList.get(0).get("type").equals("small")) {
				gridCount = SMALL_SMILECOUNT;
			}else{
				gridCount = BIG_SMILECOUNT;
			}
			int count = smileList.size()/gridCount;
			if (smileList.size()%gridCount==0) {
				if (count==0) {
					return;
				}
			}else{
				count++;
			}
			for (int i = 0; i < count; i++) {
				liViews.add(getGridChildView(context, i, gridCount));
			}
			// The dot indicator is reset to page 0 with one dot per page, and onPageSelected keeps
			// it in step.
			viewpager_smile.setAdapter(new ExpressionPagerAdapter(liViews));
			viewpager_smile.setOnPageChangeListener(this);
			imageCountView_pager.setImageResourse(R.drawable.biaoqing_btn_fenye, R.drawable.biaoqing_btn_unfenye);
			imageCountView_pager.setCountNum(count);
			imageCountView_pager.setSelectOrder(0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		imageCountView_pager.setSelectOrder(position);
	}

	public void setJustSomethingOk(IJustSomethingOk justSomethingOk) {
		this.justSomethingOk = justSomethingOk;
	}

	@Override
	public void refreshEvent() {
		Log.d("---->", "sassssss11111");
		initDate();
		
	}

	@Override
	public void loadMoreEvent() {
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera result starts cropping. For the crop/album code, a missing crop file plus a
		// returned URI means an album pick, which is sent on to cropping first. Otherwise the
		// cropped file is uploaded, and on err 0 its URL is posted as a picture comment (type
		// "2").
		switch (requestCode) {
		case PHOTO_REQUEST_CUT:
			if (resultCode == Activity.RESULT_OK) {
				File file = new File(TakePhotoHelp.PHOTO_IMAGE);
				if (!file.exists()) {
					Uri uri = data.getData();
					if (uri!=null) {
						TakePhotoHelp.startPhotoZoomWithSize(this, 512, 1, uri);
						break;
					}
				}
				UpLoadFile upLoadFile = new UpLoadFile(TakePhotoHelp.PHOTO_IMAGE,"1",getActivity());
				upLoadFile.showDialog();
				upLoadFile.setResponseStringDate(new IResponseStringDate() {
					
					@Override
					public void getStringResponse(String info) {
						if (info!=null) {
							try {
								Log.d("上传图片", info);
								JSONObject jsonObject = new JSONObject(info);
								if (jsonObject.getInt("err")==0) {
									JSONObject jsObject = jsonObject.getJSONObject("data");
									report(jsObject.getString("url"),picture);
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				upLoadFile.execute(ServerApiConfig.UPLOAD);
				
			}
			break;
		case TAKE_PHOTO_REQUEST:
			if (resultCode==Activity.RESULT_OK) {
				TakePhotoHelp.startPhotoZoomWithSize(this, 512, 1, null);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Dereferences danmuShow, so findView must have run before the fragment pauses.
		danmuShow.pauseDanmu();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		danmuShow.close();
		// Cancelling the timer keeps a queued start from running after the bullet display is
		// closed.
		if (timer!=null) {
			timer.cancel();
		}
	}
	@Override
	public void danMuResponse(int position,int type) {
		Intent intent = new Intent();
		if (!MySelfInfo.getInstance().isbHasData()) {
			new UserIsLoading(getActivity());
		} else {
			if (type==0) {
				talk_baseTag = comAdapter.getBaseTag();
				talk_baseTag.list=danmuList;
				talk_baseTag.position=position;
				StringUtil.showInputMethodView(getActivity(), editText_comment, 20L);
			}else{
				intent.setClass(getActivity(), OtherMiInfoActivity.class);
				String userId = danmuList.get(position).get("userId");
				if (!MySelfInfo.getInstance().getUserId().equals(userId)) {
					intent.putExtra("userId", userId);
					startActivity(intent);
				}
			}
		}
	}
	/**
	 * Lets the host pause and resume the bullet display without leaving the fragment.
	 */
	public void closeDanMu(){
		danmuShow.pauseDanmu();
	}
	public void startDanmu(){
		danmuShow.reStart();
	}
}
