/*
 * Binds each comment or reply map in the shared list to a row showing the author's avatar,
 * nickname, level badge and relative time, the content (text with smileys, an image or a sticker),
 * a recommendation marker, indentation by nesting depth, praise/criticize icons and a collapsed or
 * expanded reply area. getOverrideView fills a CommentHodler cached in the row's tag and puts a
 * fresh BaseTag on each clickable child, so onClick can recover the row's position from the
 * clicked view. Praise and criticize clicks update the row map, record the vote through CommentDao
 * and send it with post. Share fetches video or post details before starting the SDK share.
 * setCommentResponseView must be called before rows are built, because binding calls it with no
 * null check.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mimy.OtherMiInfoActivity;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.customview.LinearListView;
import com.dortazo.mihuo.cutominterface.ICommentResponseView;
import com.dortazo.mihuo.dao.CommentDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.utils.ToastUtil;
import com.dortazo.mihuo.widgets.MyIconView;
import com.velbetix.demo.image.ImagePagerActivity;
import com.velbetix.demo.image.ShowGifActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论
 * 
 */
public class CommentAdapter extends MyBaseAdapter<String>implements View.OnClickListener {

	/**
	 * When non-null, vote clicks record and send the row's replyId; when null, they use commentId.
	 * It is also copied into every BaseTag.
	 */
	private LinearListView myListView;
	/**
	 * Holder of the row currently being bound; initContent writes through it, so getOverrideView
	 * sets it before calling initContent.
	 */
	private CommentHodler hodler = null;
	/**
	 * One eighth of the screen width in pixels, used as the left indent per nesting level; a 1080
	 * px wide screen gives 135 px per level.
	 */
	private int wight;
	private CommentDao commentDao;
	/**
	 * Passed as the first argument of every commentDao.insertComment call; it stays null until
	 * setType is called.
	 */
	private String type;
	/**
	 * Receives the reply view, the show/hide toggle and the padding area of each row so it can
	 * attach its own handlers.
	 */
	private ICommentResponseView commentResponseView;

	/**
	 * Computes the per-level indent from the display metrics once; the list is the shared row data
	 * that binding and clicks both read and modify.
	 */
	public CommentAdapter(List<Map<String, String>> list, Context context,
			int resourseId, CommentDao commentDao) {
		super(list, context, resourseId);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		wight = dm.widthPixels / 8;
		this.commentDao = commentDao;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLinearListView(LinearListView myListView) {
		this.myListView = myListView;
	}

	public void setCommentResponseView(
			ICommentResponseView commentResponseView) {
		this.commentResponseView = commentResponseView;
	}

	public void search(int position) {

	}

	public void listNotify() {

	}

	@Override
	protected View getOverrideView(int position, View convertView,
			ViewGroup parent) {
		// A new row inflates the layout and caches its subviews in a holder kept as the view's
		// tag; a recycled row reuses that holder.
		if (convertView == null) {
			hodler = new CommentHodler();
			convertView = LayoutInflater.from(context).inflate(this.resourseId,
					null);
			hodler.listView_comment = (LinearListView) convertView
					.findViewById(R.id.listView_comment);
			hodler.linear_talk_show = (LinearLayout) convertView
					.findViewById(R.id.linear_talk_show);
			hodler.linear_padding = (LinearLayout) convertView
					.findViewById(R.id.linear_padding);
			hodler.linear_listPadding = (LinearLayout) convertView
					.findViewById(R.id.linear_listPadding);
			hodler.imageView_title = (ImageView) convertView
					.findViewById(R.id.imageView_title);
			hodler.imageView_cai = (ImageView) convertView
					.findViewById(R.id.imageView_cai);
			hodler.imageView_ding = (ImageView) convertView
					.findViewById(R.id.imageView_ding);
			hodler.imageView_check = (ImageView) convertView
					.findViewById(R.id.imageView_check);
			hodler.nickname_Icon = (MyIconView) convertView
					.findViewById(R.id.nickname_Icon);
			hodler.imageView_show_icon = (ImageView) convertView
					.findViewById(R.id.imageView_show_icon);
			hodler.imageView_content_level = (ImageView) convertView
					.findViewById(R.id.imageView_content_level);
			hodler.textView_report = (TextView) convertView
					.findViewById(R.id.textView_report);
			hodler.textView_share = (TextView) convertView
					.findViewById(R.id.textView_share);
			hodler.textView_replay = (TextView) convertView
					.findViewById(R.id.textView_replay);
			hodler.textView_content = (TextView) convertView
					.findViewById(R.id.textView_content);
			hodler.textView_nickname = (TextView) convertView
					.findViewById(R.id.textView_nickname);
			hodler.textView_timeAndLve = (TextView) convertView
					.findViewById(R.id.textView_timeAndLve);
			hodler.textView_title_show = (TextView) convertView
					.findViewById(R.id.textView_title_show);
			convertView.setTag(hodler);
		} else {
			hodler = (CommentHodler) convertView.getTag();
		}
		// A fresh BaseTag is made on each bind, so a recycled view's children point at the current
		// position rather than at the row they showed before.
		BaseTag baseTag = getBaseTag();
		baseTag.position = position;
		baseTag.list = list;
		baseTag.caomAdapter = this;
		baseTag.linear_talk_show = hodler.linear_talk_show;
		baseTag.tempListView = myListView;

		hodler.textView_report.setTag(baseTag);
		hodler.textView_share.setTag(baseTag);
		hodler.imageView_cai.setTag(baseTag);
		hodler.imageView_ding.setTag(baseTag);
		hodler.imageView_show_icon.setTag(baseTag);
		hodler.nickname_Icon.setTag(baseTag);

		hodler.imageView_show_icon.setOnClickListener(this);
		hodler.textView_report.setOnClickListener(this);
		hodler.textView_share.setOnClickListener(this);
		hodler.imageView_cai.setOnClickListener(this);
		hodler.imageView_ding.setOnClickListener(this);
		hodler.nickname_Icon.setOnClickListener(this);

		hodler.textView_replay.setTag(baseTag);
		// The view is tagged before it is handed over, so the callback can read the row's BaseTag
		// from it.
		commentResponseView.reponseHuiFuView(hodler.textView_replay);
		hodler.imageView_check.setTag(baseTag);
		commentResponseView.reponseShowView(hodler.imageView_check);

		hodler.listView_comment.setTag(baseTag);
		// This tag is the nested list view, not a BaseTag; the row's BaseTag is reached through
		// that list view's own tag.
		hodler.linear_padding.setTag(hodler.listView_comment);
		commentResponseView.reponseClickView(hodler.linear_padding);

		// 初始化内容
		String userInfo = list.get(position).get("userInfo");
		// userInfo is a JSON string, and each missing key falls back to "".
		String icon = JsonUtils.getJsonKeyToValue(userInfo, "icon", "")
				.toString();
		String lvel = JsonUtils.getJsonKeyToValue(userInfo, "lv", "").toString();
		String nickName = JsonUtils.getJsonKeyToValue(userInfo, "nickName", "")
				.toString();

		// The anonymous nickname gets a fixed hidden-name icon instead of loading the icon URL.
		if (nickName.equals("匿名")) {
			hodler.nickname_Icon.setImageResource(R.drawable.icon_hindename);
		} else {
			ImageLoaderUtils.disPlay(icon, hodler.nickname_Icon,
					R.drawable.my_head, true, true);
		}
		hodler.textView_nickname.setText(nickName);

		// commentTime is used when present, otherwise replyTime.
		String time = null;
		if (list.get(position).get("commentTime") == null) {
			time = list.get(position).get("replyTime");
		} else {
			time = list.get(position).get("commentTime");
		}

		// replyInfo takes precedence over commentInfo; onClick applies the same rule when opening
		// images.
		String content;
		if (list.get(position).get("replyInfo") == null) {
			content = list.get(position).get("commentInfo");
		} else {
			content = list.get(position).get("replyInfo");
		}
		DateUtil.getStringtoDate(time);
		if (time != null) {
			// The difference is taken in seconds, and each later check overwrites the earlier
			// result. For example, 7,500 s gives minute 125, hour 2 and day 0, so the text is
			// "2小时之前". 30 s gives minute 0, so the text is "1分钟之前". 9 days gives day 9, which is
			// above 7, so the text is capped at "7天之前".
			Long nowTimeSec = System.currentTimeMillis() / 1000;
			Long lastTime = DateUtil.getStringtoDate(time);
			int hour = (int) ((nowTimeSec - lastTime) / 3600);
			int minute = (int) ((nowTimeSec - lastTime) / 60);
			int day = hour / 24;

			if (minute > 0) {
				time = minute + "分钟之前";
			} else {
				time = "1分钟之前";
			}

			if (hour > 0) {
				time = hour + "小时之前";
			}
			if (day > 7) {
				time = "7天之前";
			} else if (day > 0) {
				time = day + "天之前";
			}
			hodler.textView_timeAndLve.setText(time);

		} else {
			// With no time at all, a fixed one-hour text is shown.
			hodler.textView_timeAndLve.setText("1小时之前");
		}
		// A result of -1 means the level has no badge resource.
		int resource = LevelUtil.getLevelBackgroundResource(lvel);
		if (resource != -1) {
			hodler.imageView_content_level.setImageResource(LevelUtil
					.getLevelBackgroundResource(lvel));
		} else {
			hodler.imageView_content_level.setImageResource(0xffffff);
		}

		// 初始化信息
		initContent(content, position);

		// 是否是主题
		if (list.get(position).get("isFirst").equals("true")) {
			// This branch is reached only for rows whose isFirst is "true". The marker and its
			// label show only when reCommend is also "true"; every other row hides both so
			// recycled views don't keep them.
			if (list.get(position).get("reCommend").equals("true")) {
				hodler.imageView_title.setVisibility(View.VISIBLE);
				hodler.textView_title_show.setVisibility(View.VISIBLE);
			} else {
				hodler.imageView_title.setVisibility(View.GONE);
				hodler.textView_title_show.setVisibility(View.GONE);
			}
		} else {
			hodler.imageView_title.setVisibility(View.GONE);
			hodler.textView_title_show.setVisibility(View.GONE);
		}

		// 设置缩进
		int count = Integer.parseInt(list.get(position).get("count"));
		// count is the nesting depth. Depth 4 or more gets a flat 20 px left padding and no top
		// padding. A shallower row gets wight*count+20 plus 30 px on top; with wight 135 and count
		// 2, that is 290 px. A missing count makes parseInt throw NumberFormatException.
		if (count >= 4) {
			hodler.linear_padding.setPadding(20, 0, 0, 0);
		} else {
			hodler.linear_padding.setPadding(wight * count + 20, 30, 0, 0);
		}

		// 设置图标是否踩过,赞过
		if (list.get(position).get("zan").equals("true")) {
			// The "zan" flag drives the praise icon.
			hodler.imageView_ding.setImageResource(R.drawable.video_btn_dianzna);
		} else {
			hodler.imageView_ding
					.setImageResource(R.drawable.video_btn_undianzan);
		}

		// The "ding" flag drives the criticize icon.
		if (list.get(position).get("ding").equals("true")) {
			hodler.imageView_cai.setImageResource(R.drawable.video_btn_cai);
		} else {
			hodler.imageView_cai.setImageResource(R.drawable.video_btn_uncai);
		}

		// A "hide" value of "true" collapses the reply area and shows the unchecked toggle icon;
		// any other value expands it.
		if (((String) getItem(position).get("hide")).equals("true")) {
			hodler.linear_talk_show.setVisibility(View.GONE);
			hodler.imageView_check.setImageResource(R.drawable.huifu_uncheck);
		} else {
			hodler.linear_talk_show.setVisibility(View.VISIBLE);
			hodler.imageView_check.setImageResource(R.drawable.huifu_check);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {

		// Every view with this listener was given a BaseTag in getOverrideView, and the position
		// comes from that tag.
		BaseTag baseTag = (BaseTag) v.getTag();
		int position = baseTag.position;
		switch (v.getId()) {
		case R.id.textView_report:
			// Report only shows a toast; no request is sent.
			ToastUtil.toastShortShow(context, "举报成功!");
			break;
		case R.id.nickname_Icon:
			Intent intent2 = new Intent();
			// Without loaded profile data, a UserIsLoading is created instead of opening the
			// profile; clicking one's own avatar does nothing.
			if (!MySelfInfo.getInstance().isbHasData()) {
				new UserIsLoading(context);
			} else {
				intent2.setClass(context, OtherMiInfoActivity.class);
				String userId = (String) getItem(position).get("userId");
				if (!MySelfInfo.getInstance().getUserId().equals(userId)) {
					intent2.putExtra("userId", userId);
					context.startActivity(intent2);
				}
			}
			break;
		case R.id.imageView_show_icon:

			String content;
			if (list.get(position).get("replyInfo") == null) {
				content = list.get(position).get("commentInfo");
			} else {
				content = list.get(position).get("replyInfo");
			}

			// Content is parsed as in initContent. Type "2" opens the pager with a single URL. For
			// type "3", a gif sticker opens the gif viewer with the relative name plus DOWN_LINK
			// as a separate extra; any other format opens the pager with the full URL. For
			// example, icon_url "abc" with big_type "png" becomes DOWN_LINK + "abc_b.png".
			Intent intent = new Intent();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(content);
				String type = jsonObject.getString("type");
				String comment = jsonObject.getString("content");
				if (type.equals("2")) {
					String[] url = null;
					url = new String[] { comment };
					intent.setClass(context, ImagePagerActivity.class);
					intent.putExtra("url", url);
				} else if (type.equals("3")) {
					JSONObject commentObject = new JSONObject(comment);
					String big_type = commentObject.getString("big_type");
					String icon_url = commentObject.getString("icon_url");

					if (big_type.equals("gif")) {
						intent.setClass(context, ShowGifActivity.class);
						intent.putExtra("url", icon_url + "_b." + big_type);
						intent.putExtra("web", ServerApiConfig.DOWN_LINK);
					} else {
						String[] url = null;
						url = new String[] { ServerApiConfig.DOWN_LINK
								+ icon_url + "_b." + big_type };
						intent.setClass(context, ImagePagerActivity.class);
						intent.putExtra("url", url);
					}
				}
				context.startActivity(intent);
			} catch (JSONException e1) {
				// A malformed content string only prints the stack trace, and nothing is opened.
				e1.printStackTrace();
			}
			break;
		case R.id.imageView_ding:
			// A vote is accepted only when both flags are exactly "false". The map is updated
			// before notifyDataSetChanged so the rebound row shows the praised icon, and the
			// clicked view is also changed directly.
			if (list.get(position).get("zan").equals("false")
					&& list.get(position).get("ding").equals("false")) {
				ImageView imageView = (ImageView) v;
				imageView.setImageResource(R.drawable.video_btn_dianzna);
				list.get(position).put("zan", "true");

				if (myListView != null) {
					notifyDataSetChanged();
					// For a praise, "true" goes in the fifth argument of insertComment; a
					// criticize puts it in the fourth.
					commentDao.insertComment(type,
							list.get(position).get("commentId"),
							list.get(position).get("replyId"), null, "true",
							null);
					// Replies and comments both use the praiseComment endpoint, differing only in
					// the key and id sent.
					post("replyId", "c_client/praiseComment",
							list.get(position).get("replyId"));
				} else {
					notifyDataSetChanged();
					commentDao.insertComment(type,
							list.get(position).get("commentId"), null, null,
							"true", null);

					post("commentId", "c_client/praiseComment",
							list.get(position).get("commentId"));
				}
			} else {
				// If zan is still "false", the vote was blocked by ding, so the toast chosen
				// depends only on zan.
				if (list.get(position).get("zan").equals("false")) {
					ToastUtil.toastShortShow(context, "亲已经踩过啦!");
				} else {
					ToastUtil.toastShortShow(context, "亲已经赞过啦!");
				}
			}
			break;
		case R.id.imageView_cai:
			if (list.get(position).get("zan").equals("false")
					&& list.get(position).get("ding").equals("false")) {
				list.get(position).put("ding", "true");

				ImageView imageView = (ImageView) v;
				imageView.setImageResource(R.drawable.video_btn_cai);

				if (myListView != null) {
					notifyDataSetChanged();
					commentDao.insertComment(type,
							list.get(position).get("commentId"),
							list.get(position).get("replyId"), "true", null,
							null);

					// A criticize on a reply uses criticizeReply and sends the replyId; on a
					// comment it uses criticizeComment and sends the commentId.
					post("replyId", "c_client/criticizeReply",
							list.get(position).get("replyId"));
				} else {
					commentDao.insertComment(type,
							list.get(position).get("commentId"), null, "true",
							null, null);
					notifyDataSetChanged();
					post("commentId", "c_client/criticizeComment",
							list.get(position).get("commentId"));
				}
			} else {
				if (list.get(position).get("zan").equals("false")) {
					ToastUtil.toastShortShow(context, "亲已经踩过啦!");
				} else {
					ToastUtil.toastShortShow(context, "亲已经赞过啦!");
				}
			}
			break;
		case R.id.textView_share:
			// The detail request is asynchronous, so the share counter is bumped before the share
			// sheet opens, and it is bumped even if the request fails.
			getVideoOrPostInfo(list, position);
			CommonShare.ShareTimes();
			break;
		}
	}

	/**
	 * Each call returns a new instance; tags are never shared between rows or binds.
	 */
	public BaseTag getBaseTag() {
		BaseTag baseTag = new BaseTag();
		return baseTag;
	}

	@SuppressWarnings("unchecked")
	private void initContent(final String content, int position) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			String type = jsonObject.getString("type");
			String comment = jsonObject.getString("content");
			if (type.equals("1")) {
				hodler.textView_content.setVisibility(View.VISIBLE);
				hodler.imageView_show_icon.setVisibility(View.GONE);
				SmileUtils.textViewShowSmile(context,
						hodler.textView_content, comment);

			} else if (type.equals("2")) {
				// The text is cleared so a recycled row loses its old text, and INVISIBLE keeps
				// the text's layout space.
				hodler.textView_content.setText("");
				hodler.textView_content.setVisibility(View.INVISIBLE);
				hodler.imageView_show_icon.setVisibility(View.VISIBLE);
				ImageLoaderUtils.disPlay(comment, hodler.imageView_show_icon,
						R.drawable.video_404, true, true);
			} else if (type.equals("3")) {
				hodler.textView_content.setText("");
				hodler.textView_content.setVisibility(View.INVISIBLE);
				hodler.imageView_show_icon.setVisibility(View.VISIBLE);

				JSONObject commentObject = new JSONObject(comment);
				String small_type = commentObject.getString("small_type");
				String icon_url = commentObject.getString("icon_url");

				// The local path is the big_smile string resource followed by icon_url, a dot and
				// small_type, so icon_url "abc" with small_type "png" ends in "abc.png". An
				// existing file is loaded through a file URI with "/mnt" prepended; otherwise the
				// same name is fetched under DOWN_LINK.
				String picPath = context.getResources().getString(
						R.string.big_smile)
						+ icon_url + "." + small_type;
				File file = new File(picPath);
				if (file.exists()) {
					ImageLoaderUtils.disPlay("file:///mnt" + picPath,
							hodler.imageView_show_icon, R.drawable.video_404,
							false, false);
				} else {
					ImageLoaderUtils.disPlay(
							ServerApiConfig.DOWN_LINK + icon_url + "."
									+ small_type, hodler.imageView_show_icon,
							R.drawable.video_404, true, false);
				}
			}
		} catch (JSONException e1) {
			// A malformed content string leaves the row's previous content views unchanged.
			e1.printStackTrace();
		}
	}

	/**
	 * 获得相应的视频或者帖子的详情
	 * 
	 * @param list
	 * @param position
	 */
	public void getVideoOrPostInfo(List<Map<String, String>> list, int position) {

		// commentType "1" marks a video; any other value is treated as a post. The matchId is sent
		// as a one-element JSON array string, so id 42 becomes "[42]".
		if (list.get(position).get("commentType").equals("1")) {
			final String videoId = list.get(position).get("matchId");
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("videoIds", "[" + videoId + "]"));
			ServerApi.request("video/videoBaseInfo", params, null,
					new ServerApi.IApiMessageHandler() {

						@Override
						public void handleMessage(ApiMessage message,
								Object cbData) {
							// A null message is ignored; a non-zero errCode shows the server's
							// message and no share starts.
							if (message != null) {
								if (message.errCode != 0) {
									Toast.makeText(context,
											message.errMessage,
											Toast.LENGTH_LONG).show();
								} else {
									try {
										JSONObject baseInfos = (JSONObject) message.data
												.getJSONObject("baseInfos");
										// The response maps each requested id to its details, so
										// the same videoId used in the request selects the entry.
										JSONObject videoInfo = baseInfos
												.getJSONObject(videoId);
										String videoId = videoInfo
												.getString("videoId");
										String imgUrl = videoInfo
												.getString("videoIcon");
										String title = videoInfo
												.getString("videoName");
										String content = videoInfo
												.getString("videoDesc");

										// This fixed title URL is used only while webShareUrl is
										// empty; otherwise the link becomes webShareUrl +
										// "video.html?videoId=" + id.
										String TitleUrl = "http://www.baidu.com";
										if (!TextUtils
												.isEmpty(StaticVariable.webShareUrl)) {
											TitleUrl = StaticVariable.webShareUrl
													+ "video.html?videoId="
													+ videoId;
										}

										String text = content;
										String commentText = "";
										String imagPath = imgUrl;
										String name = title;

										BaseSDKProxy.startShare(context,
												TitleUrl, text, commentText,
												imagPath, name);
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

							}
						}

					});
		} else {
			// 取帖子信息
			final String postId = list.get(position).get("matchId");
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("postIds", "[" + postId + "]"));
			ServerApi.request("post/postAllInfo", params, null,
					new ServerApi.IApiMessageHandler() {

						@Override
						public void handleMessage(ApiMessage message,
								Object cbData) {
							if (message != null) {
								if (message.errCode != 0) {
									Toast.makeText(context,
											message.errMessage,
											Toast.LENGTH_LONG).show();
								} else {
									try {
										// Post details arrive under "allInfos", keyed by the
										// requested postId.
										JSONObject baseInfos = (JSONObject) message.data
												.getJSONObject("allInfos");
										JSONObject postInfo = baseInfos
												.getJSONObject(postId);
										Map<String, String> map = new HashMap<String, String>();

										String postParId = postInfo
												.getString("postId");
										String postSourceType = postInfo
												.getString("postSourceType");
										String postTitle = postInfo
												.getString("postTitle");
										String postContent = postInfo
												.getString("postContent");
										String pics = postInfo
												.getString("postPics");
										String imgUrl = "";
										// The first postPics entry becomes the share image unless
										// it starts with "["; with no pictures, imgUrl stays "".
										if (!TextUtils.isEmpty(pics)) {
											JSONArray jar = new JSONArray(pics);
											if (jar.length() != 0) {
												if (jar.get(0).toString()
														.startsWith("["))
												{
												}// 这里不处理
												else {
													imgUrl = jar.getString(0)
															.toString();
												}
											}
										}

										String title = postTitle;
										String TitleUrl = "http://www.baidu.com";
										if (!TextUtils
												.isEmpty(StaticVariable.webShareUrl)) {
											String subUrl = "";
											// Source types 1, 2 and 4 get their own pages, and
											// types 3 and 5 share the user page. Any other value
											// leaves subUrl empty, so the link is webShareUrl
											// followed directly by the id.
											if ("1".equals(postSourceType)) {
												subUrl = "systemPost.html?postId=";
											} else if ("2".equals(postSourceType)) {
												subUrl = "starPost.html?postId=";
											} else if ("3".equals(postSourceType)) {
												subUrl = "userPost.html?postId=";
											} else if ("4".equals(postSourceType)) {
												subUrl = "constellationPost.html?postId=";
											} else if ("5".equals(postSourceType)) {
												subUrl = "userPost.html?postId=";
											}
											TitleUrl = StaticVariable.webShareUrl
													+ subUrl + postParId;
										}

										String text = postContent;
										String commentText = "";
										// This local default image is replaced by the post's first
										// picture when one was found.
										String imagPath = "/sdcard/蜜活/me/defalut.png";
										// 如果有图片,分享中加入图片链接
										if (!"".equals(imgUrl)) {
											imagPath = imgUrl;
										}
										String name = title;
										BaseSDKProxy.startShare(context,
												TitleUrl, text, commentText,
												imagPath, name);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}
						}

					});

		}
		// This runs as soon as the request is sent, before any response arrives.
		Log.i("gggg---gggg", list.get(position).toString());
	}

	/**
	 * Sends a single key/id pair to the given endpoint and ignores the response, so the local flag
	 * and the DAO record stay set even if the server rejects the vote.
	 */
	public void post(final String key, String url, final String id) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(key, id));

		ServerApi.request(url, params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
			}
		});
	}

	/**
	 * Caches a row's subviews and is stored as the row view's tag, so lookups happen only when a
	 * row is first inflated.
	 */
	class CommentHodler {
		LinearListView listView_comment;
		LinearLayout linear_talk_show;
		ImageView imageView_cai;
		ImageView imageView_ding;
		ImageView imageView_check;
		ImageView imageView_show_icon;
		ImageView imageView_content_level;
		ImageView imageView_title;
		TextView textView_report;
		TextView textView_share;
		TextView textView_replay;
		TextView textView_content;
		TextView textView_title_show;
		TextView textView_nickname;
		TextView textView_timeAndLve;
		MyIconView nickname_Icon;
		LinearLayout linear_padding;
		LinearLayout linear_listPadding;

	}

	/**
	 * Per-bind tag linking a clicked child to its row position, the shared list, this adapter, the
	 * nested list view and the collapsible reply area; it is also attached to the views handed to
	 * commentResponseView.
	 */
	public class BaseTag {
		public int position;
		public List<Map<String, String>> list;
		public CommentAdapter caomAdapter;
		public LinearListView tempListView;
		public LinearLayout linear_talk_show;
	}

}
