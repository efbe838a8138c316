/*
 * Binds a list of PostAllInfo search results into rows showing the source, owner age and level,
 * last reply time, title, comment and praise counts, plus a bottom panel of praise, collect and
 * share buttons. Tapping a row's main area opens that row's bottom panel and closes every other
 * panel recorded in listForBottom. Praise state comes from a local DAO id list loaded at
 * construction and is also posted to the server. Collect state lives in the MySelfInfo favourite
 * sets, which change only after the server replies with errCode 0. Owner age and level arrive
 * asynchronously, and a view tag keeps a late reply out of a recycled row.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.dao.PostZanDao;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.model.PostAllInfo;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchForPostAdapter extends BaseAdapter {

	/**
	 * Used for inflating rows, loading drawables, opening the login prompt and starting a share.
	 */
	private Context context;
	/**
	 * The caller's list is stored by reference, so the praise count written by a praise click is
	 * visible to the caller and survives row recycling.
	 */
	private List<PostAllInfo> list;

	/**
	 * DAO obtained by name from DatabaseManager; it stores the ids of posts praised on this
	 * device.
	 */
	private PostZanDao postInfodao;
	/**
	 * Ids of praised posts, loaded once in the constructor and extended on each successful local
	 * save; a row whose id is here shows the praised icon and its praise button is not clickable.
	 */
	private List<String> postlistForZan;
	/**
	 * Operation code read by collectPosts and collectTopic: "1" adds a favourite and "2" removes
	 * it. The click handler must set it immediately before calling either method.
	 */
	private String OPType;
	/**
	 * Every bottom panel passed through getView is appended here, with no removal, so
	 * hindAllItemBottom can close all of them; a recycled layout can appear more than once, and
	 * hiding it twice does no harm.
	 */
	private List<LinearLayout> listForBottom = new ArrayList<LinearLayout>();

	public SearchForPostAdapter(List<PostAllInfo> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		postInfodao = (PostZanDao) DatabaseManager.getDAO("PostZanDao");
		if (postlistForZan != null) {
			postlistForZan.clear();
		}
		// Reads the stored praised ids from the local database so praise state survives restarts.
		postlistForZan = postInfodao.getAllZanVideoid();

	}

	@Override
	public int getCount() {
		// One row per element of the shared list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is offered; ViewHolder.get then finds the
		// child views inside either kind of row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_searchforpost, null);
		}
		// 大图的点击区域
		final LinearLayout ll_canShowVideo = ViewHolder.get(convertView,
				R.id.ll_canShowVideo);
		// 下面详细信息的包裹
		final LinearLayout ll_showVideoTable = ViewHolder.get(convertView,
				R.id.ll_showVideoTable);
		TextView tv_belowVideoPrise = ViewHolder.get(convertView,
				R.id.tv_belowVideoPrise);
		final TextView tv_videoZans = ViewHolder.get(convertView,
				R.id.tv_videoZans);
		final LinearLayout ll_videoZan = ViewHolder.get(convertView,
				R.id.ll_videoZan);
		final LinearLayout ll_videoCollect = ViewHolder.get(convertView,
				R.id.ll_videoCollect);
		LinearLayout ll_videoShare = ViewHolder.get(convertView,
				R.id.ll_videoShare);
		// iv_videoZan 是否点赞
		final ImageView iv_videoZan = ViewHolder.get(convertView,
				R.id.iv_videoZan);
		final ImageView iv_showVideoCollect = ViewHolder.get(convertView,
				R.id.iv_showVideoCollect);
		TextView tv_postComefrom= ViewHolder.get(convertView, R.id.tv_postComefrom);
		TextView tv_postTitle= ViewHolder.get(convertView, R.id.tv_postTitle);
		TextView tv_user_Age= ViewHolder.get(convertView, R.id.tv_user_Age);
		// Clears the age tag so that an age request started for this view's previous row no longer
		// matches and its reply is ignored, including when this row shows no age at all.
		tv_user_Age.setTag(null);
		ImageView iv_showLevel= ViewHolder.get(convertView, R.id.iv_showLevel);
		TextView tv_answerTime= ViewHolder.get(convertView, R.id.tv_answerTime);
		
		
		// Each clickable area records its row index; the checks further down compare these tags
		// with position, and they were set here, so every check passes and the listeners are
		// re-attached on every bind.
		ll_canShowVideo.setTag(position);
		ll_videoShare.setTag(position);
		ll_videoZan.setTag(position);
		ll_videoCollect.setTag(position);

		final int currentPosition = position;
		// Each bind appends the panel again, so the list grows with every scroll.
		listForBottom.add(ll_showVideoTable);
		Log.i("-----TAG---->", position+"--"+list.size());
		
		// A reply time of "0" hides the label; any other value is formatted by DateUtil.
		if(list.get(position).getPostRecentReplyTime().equals("0")){
			tv_answerTime.setVisibility(View.GONE);
		}else{
			tv_answerTime.setVisibility(View.VISIBLE);
			tv_answerTime.setText(DateUtil.getData(list.get(position).getPostRecentReplyTime()));
		}
		//---------------------判断帖子类型,前景展示------------------------------------------------------------------------------------------------
		if(list.get(position).getPostSourceType().equals("1")){
			tv_postComefrom.setText("官方");
			tv_user_Age.setVisibility(View.GONE);
			iv_showLevel.setVisibility(View.GONE);
		}else if(list.get(position).getPostSourceType().equals("2")){
			tv_postComefrom.setText(list.get(position).getOwnerName());
			tv_user_Age.setVisibility(View.GONE);
			iv_showLevel.setVisibility(View.GONE);
			
		}else if(list.get(position).getPostSourceType().equals("3")){
			
			
			tv_postComefrom.setText(list.get(position).getOwnerName());
			tv_user_Age.setVisibility(View.VISIBLE);
			iv_showLevel.setVisibility(View.VISIBLE);
			
			
			// Starts an async lookup; the age text is cleared at once and filled in only if the
			// reply arrives while this view still belongs to the same owner.
			getOtherBaseifo(list.get(currentPosition).getPostOwner(),tv_user_Age,iv_showLevel);
			
			
		}else if(list.get(position).getPostSourceType().equals("4")){
			
			tv_postComefrom.setText(list.get(position).getOwnerName());
			tv_user_Age.setVisibility(View.GONE);
			iv_showLevel.setVisibility(View.GONE);
			
		}else if(list.get(position).getPostSourceType().equals("5")){
			tv_postComefrom.setText(list.get(position).getOwnerName());
			tv_user_Age.setVisibility(View.VISIBLE);
			iv_showLevel.setVisibility(View.VISIBLE);
			
			getOtherBaseifo(list.get(currentPosition).getPostOwner(),tv_user_Age,iv_showLevel);
			
		}
		//--------------------标题或者标题加表情展示--------------------------------------------------------------------------------------------------------------
		if(!list.get(position).getPostSourceType().equals("5")){
			tv_postTitle.setText(list.get(position).getPostTitle());
		}else{
			SmileUtils.textViewShowSmile(context, tv_postTitle,
					list.get(position).getPostContent());
		}
		
		//---------------------评论展示-------------------------------------------------------------------------------------------------------------------------
		int videoComments=Integer.valueOf(list.get(position)
				.getPostComments());
		if (videoComments > 9999) {
			// Counts of 10000 or more are divided by 10000 and given a suffix, e.g. 12345 becomes
			// "1.2345" followed by the suffix.
			tv_belowVideoPrise.setText(Double.valueOf(videoComments / 10000.0) + "万");
		} else {
			tv_belowVideoPrise.setText(videoComments + "");
		}
		//---------------------点赞数据展示--------------------------------------------------------------------------------------------------------------------------

		int zanCount=Integer.valueOf(list.get(position).getPostPraises());
		// Praise counts of 99 or more show as "99+", so 150 displays "99+".
		if (zanCount >= 99) {
			tv_videoZans.setText("99+");
		} else {
			tv_videoZans.setText(zanCount + "");
		}
		

		// The collect icon shows the collected state only for a logged-in user. Both the favourite posts and the
		// favourite topics are checked, because type 5 rows are collected as topics.
		if (MySelfInfo.getInstance().isbHasData()) {
			// 收藏信息
			if (MySelfInfo.getInstance().getFavPosts().contains(list.get(position).getPostId())
					|| MySelfInfo.getInstance().getFavTopics().contains(list.get(position).getPostId())) {

				iv_showVideoCollect.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.icon_colle_yes));
			} else {
				iv_showVideoCollect.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.icon_colle_no));
			}
		} else {
			iv_showVideoCollect.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_colle_no));
		}
		//--------------------点赞  请求与样式变化----------------------------------------------------------------------------------------------------------------------
		if (((Integer) ll_videoZan.getTag()).intValue() == position) {

			ll_videoZan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					for (int i = 0; i < postlistForZan.size(); i++) {
					}
					// Only a post not yet praised reacts: the icon and count update at once, the
					// button is disabled, the id is saved locally and the server request is sent.
					// If the post is already praised, the click does nothing.
					if (!postlistForZan.contains(list.get(currentPosition)
							.getPostId())) {
						iv_videoZan
								.setImageResource(R.drawable.zan);
						// Increments the stored string count, e.g. "41" becomes "42", so a rebind
						// of this row shows the new value without reloading.
						int currentZans =Integer.valueOf(list.get(currentPosition).getPostPraises())+1;
						list.get(currentPosition).setPostPraises(currentZans + "");
						if (currentZans <= 99) {
							tv_videoZans.setText(currentZans + "");
						} else {
							tv_videoZans.setText("99+");
						}

						ll_videoZan.setClickable(false);
						// The id joins the in-memory praised list only when the DAO returns a
						// non-zero result; the server request below is sent either way.
						int result = postInfodao.saveZan(list.get(currentPosition).getPostId());
						if (result != 0) {
							postlistForZan.add(list.get(currentPosition)
									.getPostId());

						}
						zanPostXZ(list.get(currentPosition).getPostId());

					}

				}
			});
			// Restores the praised or unpraised look for this row's post, which is needed because
			// a recycled view may still show the previous post's state.
			if (postlistForZan.contains(list.get(position).getPostId())) {
				iv_videoZan.setImageDrawable(context.getResources().getDrawable(
						R.drawable.zan));
				ll_videoZan.setClickable(false);
			} else {
				iv_videoZan.setImageDrawable(context.getResources().getDrawable(R.drawable.search_history_zan));
				ll_videoZan.setClickable(true);
			}
		}
		//--------------------ll_canShowVideo 详情展示----------------------------------------------------------------------------------------------------------------------
		
		if (Integer.valueOf(ll_canShowVideo.getTag().toString()) == position) {
			ll_canShowVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Accordion behaviour: every panel is hidden first, then this one is shown if
					// it had been hidden, so at most one panel is open after a tap and tapping an
					// open panel closes it.
					if (ll_showVideoTable.getVisibility() == View.GONE) {
						hindAllItemBottom();
						ll_showVideoTable.setVisibility(View.VISIBLE);
					} else {
						hindAllItemBottom();
						ll_showVideoTable.setVisibility(View.GONE);
					}
				}
			});
		}
		
		//--------------------收藏按钮状态变化 请求--------------------------------------------------------------------------------------------------------------------------
		if ((((Integer) ll_videoCollect.getTag()).intValue() == position)) {
			ll_videoCollect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 未登陆时提示登陆

					if (!MySelfInfo.getInstance().isbHasData()) {
						new UserIsLoading(context);
					} else {
						// Type 5 rows are collected as topics and the others as posts; in both
						// cases the current membership of the matching favourite set decides
						// between removing ("2") and adding ("1").
						if(!list.get(currentPosition).getPostSourceType().equals("5")){
							//----------帖子收藏----------------------------------------------
							
							if (MySelfInfo.getInstance().getFavPosts()
									.contains(list.get((Integer) ll_videoCollect.getTag()).getPostId())) {
								// 取消收藏

								OPType = 2 + "";
								collectPosts(list.get(
										(Integer) ll_videoCollect.getTag())
										.getPostId(), iv_showVideoCollect);

							} else {
								OPType = 1 + "";
								collectPosts(list.get(
										(Integer) ll_videoCollect.getTag())
										.getPostId(),iv_showVideoCollect);
							}
						}else {
							//----------话题收藏----------------------------------------------
							
							
							if (MySelfInfo.getInstance().getFavTopics()
									.contains(list.get((Integer) ll_videoCollect.getTag()).getPostId())) {
								// 取消收藏
								OPType = 2 + "";
								collectTopic(list.get(
										(Integer) ll_videoCollect.getTag())
										.getPostId(),iv_showVideoCollect);
								
							} else {
								OPType = 1 + "";
								collectTopic(list.get(
										(Integer) ll_videoCollect.getTag())
										.getPostId(), iv_showVideoCollect);
							}
						
							
							
						}
							
						
						

					}
				}
			});
		}
		//--------------------分享内容----------------------------------------------------------------------------------------------------------------------
		
		if (Integer.valueOf(ll_videoShare.getTag().toString()) == position) {
			ll_videoShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Default share link, used when no share base URL is configured.
					String TitleUrl = "http://www.baidu.com";
					if (!TextUtils.isEmpty(StaticVariable.webShareUrl)) {

						// 按帖子类型选择分享页面
						String type = "";
						// The page name depends on the source type; types 3 and 5 share one page.
						// An unknown type leaves it empty, so the link becomes the base URL
						// followed by the post id.
						if ("1".equals(list.get(position).getPostSourceType())) {
							type = "systemPost.html?postId=";
						} else if ("2".equals(list.get(position)
								.getPostSourceType())) {
							type = "starPost.html?postId=";

						} else if ("3".equals(list.get(position)
								.getPostSourceType())) {
							type = "userPost.html?postId=";

						} else if ("4".equals(list.get(position)
								.getPostSourceType())) {
							type = "constellationPost.html?postId=";

						} else if ("5".equals(list.get(position)
								.getPostSourceType())) {
							type = "userPost.html?postId=";

						}
						TitleUrl = StaticVariable.webShareUrl + type
								+ list.get(position).getPostId();
					}
					String text = list.get(position).getPostContent();
					String commentText = " ";
					String imagPath = "/sdcard/蜜活/me/defalut.png";
					// Uses the first picture's URL when the post has pictures, otherwise a fixed
					// local image path.
					if (list.get(position).getPostPics().size() != 0) {
						imagPath = list.get(position).getPostPics().get(0)
								.getUrl();
					}
					String title = list.get(position).getPostTitle();
					
					BaseSDKProxy.startShare(context, TitleUrl, text,
							commentText, imagPath, title);
					// Counts the share after the share has been started; the share's outcome is
					// not checked.
					CommonShare.ShareTimes();
				}
			});

		}

		return convertView;
	}

	/**
	 * Looks up a single group through the same list-style parameter as getOtherBaseifo, then sets
	 * the TextView to the group's name when the reply has errCode 0.
	 */
	public void getGroupInfo(String resultMng, final TextView item) {

		final List<String> groupIdsList = new ArrayList<String>();
		groupIdsList.add(resultMng);
		// 拉取所在群组最新信息
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The id goes in as the list's toString form, e.g. id g1 is sent as "[g1]".
		param.add(new BasicNameValuePair("groupIds", groupIdsList
				.toString()));
		ServerApi.request("group/groupAllInfo", param, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						
						if (message != null && message.errCode == 0) {// 获取群组名成功
							
							try {
								// allInfos 群组id 为key json对象
								JSONObject allInfos = message.data
										.getJSONObject("allInfos"); 
								
							
								// allInfos is keyed by group id, so the same id that was sent
								// selects this group's object; a missing key throws JSONException,
								// which is only printed.
								JSONObject objOfGroupId = allInfos.getJSONObject(groupIdsList.get(0));
								
								FriendGroupInfo friendGroup = new FriendGroupInfo();
								friendGroup.loadData(objOfGroupId);
								item.setText(friendGroup.groupName);

								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				});

	}

	/**
	 * Hides every bottom panel ever bound, including ones no longer visible on screen.
	 */
	private void hindAllItemBottom() {
		for (int i = 0; i < listForBottom.size(); i++) {
			listForBottom.get(i).setVisibility(View.GONE);
		}

	}
	
	//---------------------------------帖子点赞请求  --------------------------------------------------------------------------------------------------
	private void zanPostXZ(String postId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postId", postId));
		ServerApi.request("post/praise", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {

					}
				});

	}
	// --------------收藏请求-----------------------------------------------------//
		public void collectTopic(final String postId, final ImageView iv_showVideoCollect) {
			// Copies the field into a final local when the request is sent, so a later click that
			// changes OPType cannot alter how this reply is applied.
			final String opType = OPType;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("topicId", postId));
			params.add(new BasicNameValuePair("OPType", opType));
			ServerApi.request("c_client/collectionTopicOP",
					params, null, new ServerApi.IApiMessageHandler() {

						@Override
						public void handleMessage(ApiMessage message, Object cbData) {
							// The favourite set and icon change only when errCode is 0; a null
							// reply or a non-zero code leaves both as they were.
							if (message != null) {
								if (message.errCode == 0) {
									
									if ("2".equals(opType)) {

										Log.i("--collectVideos-->", 2222+"");
										// Keeping MySelfInfo's topic set in step is what lets the
										// next bind and the next click choose the right icon and
										// operation.
										MySelfInfo.getInstance().getFavTopics().remove(postId);
										iv_showVideoCollect.setImageDrawable(context
												.getResources().getDrawable(
														R.drawable.icon_colle_no));

									} else if ("1".equals(opType)) {

										Log.i("--collectVideos-->", 1111+"");
										MySelfInfo.getInstance().getFavTopics().add(postId);
										iv_showVideoCollect.setImageDrawable(context
												.getResources().getDrawable(
														R.drawable.icon_colle_yes));

									}
								} else {
									
								}
							}
						}
					});

		}

	// --------------收藏请求-----------------------------------------------------//
	public void collectPosts(final String postId, final ImageView iv_showVideoCollect) {
		// Same snapshot of OPType as in collectTopic, taken before the request goes out.
		final String opType = OPType;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postId", postId));
		params.add(new BasicNameValuePair("OPType", opType));
		ServerApi.request("c_client/collectionPostOP",
				params, null, new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
								
								if ("2".equals(opType)) {

									Log.i("--collectVideos-->", 2222+"");
									// Updates the shared post favourite set, which getView reads
									// to draw the collect icon for every row.
									MySelfInfo.getInstance().getFavPosts().remove(postId);
									iv_showVideoCollect.setImageDrawable(context
											.getResources().getDrawable(
													R.drawable.icon_colle_no));

								} else if ("1".equals(opType)) {

									Log.i("--collectVideos-->", 1111+"");
									MySelfInfo.getInstance().getFavPosts().add(postId);
									iv_showVideoCollect.setImageDrawable(context
											.getResources().getDrawable(
													R.drawable.icon_colle_yes));

								}
							} else {
								
							}
						}
					}
				});

	}
	
	
	/**
	 * Fetches one user's base info and writes the age and level into the given views. The tag set
	 * first ties these views to this user id, and getView clears it on the next bind.
	 */
	public  void getOtherBaseifo(final String userIds,final TextView tv_age ,final ImageView iv_level){
		tv_age.setTag(userIds);
		tv_age.setText("");
		final List<String> otherIdList = new ArrayList<String>();
		otherIdList.add(userIds);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userIds", otherIdList
				.toString()));

		ServerApi.request("common/getOtherBaseInfo", params,
				null, new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null
								&& message.errCode == 0 && userIds.equals(tv_age.getTag())) {// 查询成功

							try {
								JSONObject baseInfos = message.data
										.getJSONObject("baseInfos");
								JSONObject userId = baseInfos
										.getJSONObject(otherIdList.get(0));
								OtherBaseInfo otherBaseInfo = new OtherBaseInfo();
								otherBaseInfo.loadData(userId);
								// 获取相应的年龄与等级
								
								//设置年龄
								
								int time = Calendar.getInstance().get(Calendar.YEAR);
								// An empty birthday leaves the age blank. Otherwise the first four
								// characters are read as the birth year and subtracted from the
								// current calendar year, so the age ignores month and day.
								String brithday = otherBaseInfo.birthDay;
								if(!brithday.equals("")){
									int year = Integer.valueOf(brithday.substring(0, 4));
									tv_age.setText(time-Integer.valueOf(year)+"岁");
								}
								//设置等级
								iv_level.setImageResource((Integer
										.valueOf(LevelUtil
												.getLevelBackgroundResource(otherBaseInfo.lv))));

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});

	}
	

}
