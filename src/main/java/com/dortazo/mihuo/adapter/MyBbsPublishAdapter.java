/*
 * Fills each row of a list that mixes comments and replies. A row with commentTime is treated as a
 * comment and any other row as a reply, and the time and content fields are picked to match.
 * Content is a JSON object whose type chooses between text with smileys, a picture URL and a large
 * smiley image. The row title comes from chained ServerApi requests: a reply first looks up its
 * comment, a comment's commentType then picks a video or post lookup, and a post may lead on to a
 * group lookup. Replies write fields such as commentType, matchId, postId and videoId back into
 * the row's map, and the title view's tag holds the row position that the callbacks use to find
 * that map.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.memory.Memory;
import com.dortazo.mihuo.model.VideoTab;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.utils.ViewHolder;
import com.velbetix.demo.image.ImagePagerActivity;
import com.velbetix.demo.image.ShowGifActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBbsPublishAdapter extends MyBaseAdapter<String> implements
		View.OnClickListener {

	public MyBbsPublishAdapter(List<Map<String, String>> list, Context context,
			int resourseId) {
		super(list, context, resourseId);
	}

	@Override
	protected void initView(View convertView, int position) {
		TextView textView_bbs_time = ViewHolder.get(convertView,
				R.id.textView_bbs_time);
		final TextView textView_bbs_title = ViewHolder.get(convertView,
				R.id.textView_bbs_title);
		TextView textView_bbs_content = ViewHolder.get(convertView,
				R.id.textView_bbs_content);
		TextView textView_bbs_by = ViewHolder.get(convertView,
				R.id.textView_bbs_by);
		ImageView imageView_bbs_icon = ViewHolder.get(convertView,
				R.id.imageView_bbs_icon);
		TextView tv_showAnswertext = ViewHolder.get(convertView,
				R.id.tv_showAnswertext);
		TextView tv_showAnswerImage = ViewHolder.get(convertView,
				R.id.tv_showAnswerImage);

		String  publishTime;
		String  content;
		// A comment row carries commentTime and commentInfo, while a reply row carries replyTime
		// and replyInfo. Each field falls back to the other key when its own key is absent.
		if (list.get(position).get("commentTime")==null) {
			publishTime=list.get(position).get("replyTime");
		}else {
			publishTime=list.get(position).get("commentTime");
		}
		if (list.get(position).get("replyInfo")==null) {
			content=list.get(position).get("commentInfo");
		}else {
			content=list.get(position).get("replyInfo");
		}
		// Both tags hold the boxed position. The title tag is compared by the reply lookup and is
		// read as the row index by the post and video callbacks.
		textView_bbs_content.setTag(Integer.valueOf(position));
		textView_bbs_title.setTag(Integer.valueOf(position));
		if (getItem(position).get("commentTime") != null) {
			textView_bbs_by.setText("发布于");
			String commentType = getItem(position).get("commentType");
			String matchId = getItem(position).get("matchId");
			tv_showAnswertext.setText("评论：");
			tv_showAnswerImage.setText("评论：");
			// commentType "1" routes to the video lookup and any other value to the post lookup;
			// commentType must be present on comment rows, because equals is called on it.
			if (commentType.equals("1")) {
				initVideoData(matchId, textView_bbs_title);
			} else {
				initBbsData(matchId, textView_bbs_title);
			}
		} else {
			textView_bbs_by.setText("回复");
			// A reply row has no match info of its own, so it is fetched through its comment
			// first. The labels below are set without waiting for that reply.
			iniReplayData(getItem(position).get("commentId"),
					textView_bbs_title);
			tv_showAnswertext.setText("回复：");
			tv_showAnswerImage.setText("回复：");
		}
		// 时间
		Long lastTime = DateUtil.getStringtoDate(publishTime);
		publishTime = DateUtil.getDateToStrings(lastTime);
		publishTime = publishTime.replace("-", ".");
		textView_bbs_time.setText(publishTime);
		// 内容
		initContent(content, textView_bbs_content, imageView_bbs_icon,
				tv_showAnswertext, tv_showAnswerImage);
		// The raw content JSON becomes the click tag, and onClick parses it again to choose the
		// viewer.
		imageView_bbs_icon.setTag(content);
		imageView_bbs_icon.setOnClickListener(this);
	}

	private void iniReplayData(String commentId,
			final TextView textView_bbs_title) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("commentIds", "[" + commentId + "]"));
		// The tag is captured before the request so that the reply can check whether the row was
		// rebound to another position while it waited.
		final Object requestedTag = textView_bbs_title.getTag();
		ServerApi.request("comment/commentBaseInfo", params,
				null, new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null && message.errCode == 0) {
							// equals compares the two Integers by value; a mismatch means the view
							// now shows a different row, so the reply is ignored.
							if (!requestedTag.equals(textView_bbs_title.getTag())) {
								return;
							}
							int position = (Integer) requestedTag;
							try {
								JSONObject jsonObject = message.data
										.getJSONObject("baseInfos");
								List<Map<String, String>> list = JsonUtils
										.parseDoubleJson(jsonObject);
								// Only the first comment is processed, because the loop breaks
								// after one pass. Its commentType and matchId are cached on the
								// row's map, and then the same video or post lookup as for a
								// comment row runs.
								for (int i = 0; i < list.size(); i++) {
									String commentType = list.get(i).get(
											"commentType");
									String matchId = list.get(i)
											.get("matchId");
									getItem(position).put("commentType",
											commentType);
									getItem(position).put("matchId", matchId);
									if (commentType.equals("1")) {
										initVideoData(matchId,
												textView_bbs_title);
									} else {
										initBbsData(matchId, textView_bbs_title);
									}
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 初始化内容
	private void initContent(String string, TextView textView_bbs_content,
			ImageView imageView_bbs_icon, TextView tv_showAnswertext,
			TextView tv_showAnswerImage) {
		try {
			// A JSON parse failure is only logged, and the four views keep whatever visibility the
			// recycled row had.
			JSONObject jsonObject = new JSONObject(string);
			String type = jsonObject.getString("type");
			String comment = jsonObject.getString("content");
			// Each type shows exactly one of the text view and the icon, together with the
			// matching label: type 1 shows text, and types 2 and 3 show an image.
			if (type.equals("1")) {
				textView_bbs_content.setVisibility(View.VISIBLE);
				imageView_bbs_icon.setVisibility(View.GONE);
				tv_showAnswertext.setVisibility(View.VISIBLE);
				tv_showAnswerImage.setVisibility(View.GONE);
				SmileUtils.textViewShowSmile(
						context, textView_bbs_content, comment);
			} else if (type.equals("2")) {
				textView_bbs_content.setVisibility(View.GONE);
				imageView_bbs_icon.setVisibility(View.VISIBLE);
				tv_showAnswertext.setVisibility(View.GONE);
				tv_showAnswerImage.setVisibility(View.VISIBLE);
				ImageLoaderUtils.disPlay(comment,
						imageView_bbs_icon, R.drawable.video_404, true,
						true);
			} else if (type.equals("3")) {
				textView_bbs_content.setVisibility(View.GONE);
				imageView_bbs_icon.setVisibility(View.VISIBLE);
				tv_showAnswertext.setVisibility(View.GONE);
				tv_showAnswerImage.setVisibility(View.VISIBLE);
				// For a smiley, content is itself a JSON string holding icon_url and small_type.
				// The local path is the big_smile string resource + icon_url + "." + small_type,
				// so icon_url a with small_type png gives that prefix followed by a.png.
				JSONObject commentObject = new JSONObject(comment);
				String small_type = commentObject.getString("small_type");// 小图后缀
				String icon_url = commentObject.getString("icon_url");// 小图地址
				String picPath = context.getResources().getString(
						R.string.big_smile)
						+ icon_url + "." + small_type;
				File file = new File(picPath);
				if (file.exists()) {
					ImageLoaderUtils.disPlay("file:///mnt" + picPath,
							imageView_bbs_icon, R.drawable.video_404, false,
							false);
				} else {
					ImageLoaderUtils.disPlay(ServerApiConfig.DOWN_LINK
							+ icon_url + "." + small_type, imageView_bbs_icon,
							R.drawable.video_404, true, false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initBbsTitle(String postGroupId,
			final TextView textView_bbs_title) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupIds", "[" + postGroupId + "]"));
		// The title is set to each returned groupName in turn, so when several groups come back
		// the last one read stays.
		ServerApi.request("group/groupBaseInfo", params,
				null, new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null && message.errCode == 0) {
							try {
								JSONObject jsonObject = message.data
										.getJSONObject("baseInfos");
								JSONArray jsonArray = jsonObject.names();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject nextjson = jsonObject
											.getJSONObject(jsonArray.getString(i));
									String name = nextjson
											.getString("groupName");
									textView_bbs_title.setText(name);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 初始化帖子数据
	 * 
	 * @param matchId
	 * @param textView_bbs_title
	 */
	private void initBbsData(String matchId, final TextView textView_bbs_title) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postIds", "[" + matchId + "]"));
		ServerApi.request("post/postAllInfo", params,
				null, new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null && message.errCode == 0) {
							try {
								// The position is read from the tag when the reply arrives, so the
								// fields are written to whichever row the title view shows at that
								// moment.
								int position = (Integer) textView_bbs_title
										.getTag();
								JSONObject jsonObject = message.data
										.getJSONObject("allInfos");
								JSONArray jsonArray = jsonObject.names();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject nextjson = jsonObject
											.getJSONObject(jsonArray
													.getString(i));
									Log.d("---->postGroupId",
											nextjson.getString("postSourceType")
													.trim());
									String postSourceType = nextjson
											.getString("postSourceType").trim();
									// Source types 1 to 4 map to fixed labels; any other type
									// needs a further group lookup to get the title.
									if (postSourceType.equals("3")) {
										textView_bbs_title.setText("蜜友");
									} else if (postSourceType.equals("2")) {
										textView_bbs_title.setText("大咖");
									} else if (postSourceType.equals("1")) {
										textView_bbs_title.setText("官方");
									} else if (postSourceType.equals("4")) {
										textView_bbs_title.setText("星座");
									} else {
										String postGroupId = nextjson
												.getString("postGroupId").trim();
										initBbsTitle(postGroupId,
												textView_bbs_title);
									}
									// The trimmed post fields are cached on the row's map. Only
									// the first entry of allInfos is handled, because the loop
									// ends with a break.
									getItem(position).put("postId",
											nextjson.getString("postId").trim());
									getItem(position).put("postGroupId",
											nextjson.getString("postGroupId").trim());
									getItem(position).put(
											"postType",
											nextjson.getString("postType")
													.trim());
									getItem(position)
											.put("postSourceType",
													nextjson.getString(
															"postSourceType")
															.trim());
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 初始化视屏数据
	 * 
	 * @param matchId
	 * @param textView_bbs_title
	 */
	private void initVideoData(String matchId, final TextView textView_bbs_title) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("videoIds", "[" + matchId + "]"));
		ServerApi.request("video/videoAllInfo", params,
				null, new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null && message.errCode == 0) {
							try {
								int position = (Integer) textView_bbs_title
										.getTag();
								JSONObject jsonObject = message.data
										.getJSONObject("allInfos");
								JSONArray jsonArray = jsonObject.names();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject nextjson = jsonObject
											.getJSONObject(jsonArray
													.getString(i));
									String videoType = nextjson
											.getString("videoType");
									getItem(position).put("videoId",
											nextjson.getString("videoId"));
									// videoType is matched against the ids in the in-memory video
									// tab list. The first match's name becomes the title, and with
									// no match the title stays unchanged.
									List<VideoTab> listForVideoTab = Memory
											.getVideoTabList();
									for (int j = 0; j < listForVideoTab.size(); j++) {
										if (videoType.trim().equals(
												listForVideoTab.get(j).getId())) {
											textView_bbs_title
													.setText(listForVideoTab
															.get(j).getName());
											break;
										}
									}
									break;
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
		// The tag is the content JSON that initView stored, so the same type field that chose the
		// row's layout also chooses the viewer here.
		String content = (String) v.getTag();
		switch (v.getId()) {
		case R.id.imageView_bbs_icon:
			Intent intent = new Intent();
			try {
				JSONObject jsonObject = new JSONObject(content);
				String type = jsonObject.getString("type");
				String comment = jsonObject.getString("content");
				// Type 2 opens the picture URL in the pager. Type 3 reads big_type and icon_url: a
				// gif opens the GIF viewer with the relative name icon_url + "_b.gif" and
				// DOWN_LINK as "web", while any other format opens the pager with the full URL, so
				// icon_url a with big_type png gives DOWN_LINK + a_b.png.
				if (type.equals("2")) {
					String[] url = { comment };
					intent.setClass(context, ImagePagerActivity.class);
					intent.putExtra("url", url);
				} else if (type.equals("3")) {
					JSONObject commentObject = new JSONObject(comment);
					String big_type = commentObject.getString("big_type");// 大图后缀
					String icon_url = commentObject.getString("icon_url");// 大图地址
					if (big_type.equals("gif")) {
						intent.setClass(context, ShowGifActivity.class);
						intent.putExtra("url", icon_url + "_b." + big_type);
						intent.putExtra("web", ServerApiConfig.DOWN_LINK);
					} else {
						String[] url = { ServerApiConfig.DOWN_LINK + icon_url
								+ "_b." + big_type };
						intent.setClass(context, ImagePagerActivity.class);
						intent.putExtra("url", url);
					}
				}
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
