/*
 * Fills each forum post row from a map of string fields: it reformats the publish time, renders
 * the content with smileys, shows the first picture from a JSON list of pictures, and sets the
 * comment count. The row title is a fixed label for source type "3" and otherwise a group name
 * fetched asynchronously through ServerApi. The title view's tag holds the row's map so that a
 * late reply can tell whether the row has been recycled. Clicking the picture opens a GIF viewer
 * or an image pager, depending on how the picture entry is encoded.
 */
package com.dortazo.mihuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.utils.ViewHolder;
import com.velbetix.demo.image.ImagePagerActivity;
import com.velbetix.demo.image.ShowGifActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBbsAdapter extends MyBaseAdapter<String> implements
		View.OnClickListener {

	public MyBbsAdapter(List<Map<String, String>> list, Context context,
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
		TextView textView_bbs_num = ViewHolder.get(convertView,
				R.id.textView_bbs_num);
		ImageView imageView_bbs_icon = ViewHolder.get(convertView,
				R.id.imageView_bbs_icon);
		// 时间
		String postPublishTime = getItem(position).get("postPublishTime");
		// The time is parsed to a number and formatted again through DateUtil, and then every dash
		// is replaced with a dot, so a date written with dashes is shown with dots.
		Long lastTime = DateUtil.getStringtoDate(postPublishTime);
		postPublishTime = DateUtil.getDateToStrings(lastTime);
		postPublishTime = postPublishTime.replace("-", ".");
		textView_bbs_time.setText(postPublishTime);
		// 内容
		SmileUtils.textViewShowSmile(context,
				textView_bbs_content, getItem(position).get("postContent"));
		String iamge_url = getItem(position).get("postPics");
		try {
			// postPics holds a JSON array and only its first entry is used; a parse failure is
			// only logged and leaves the icon's visibility and listener as the recycled row had
			// them.
			JSONArray jsonArray = new JSONArray(iamge_url);
			if (jsonArray.length() > 0) {
				String icon = jsonArray.getString(0);
				// The raw entry is kept as the tag so that onClick can rebuild the full-size
				// address from it.
				imageView_bbs_icon.setTag(icon);
				imageView_bbs_icon.setOnClickListener(this);
				imageView_bbs_icon.setVisibility(View.VISIBLE);
				// An entry that is itself a bracketed JSON array is read as path parts: DOWN_LINK
				// + part 0 + "/" + part 1 + "." + part 2, so [a, b, jpg] gives DOWN_LINK +
				// a/b.jpg. Any other entry is used as a complete URL.
				if (icon.startsWith("[") && icon.endsWith("]")) {
					JSONArray gifArray = new JSONArray(icon);
					ImageLoaderUtils.disPlay(
							ServerApiConfig.DOWN_LINK
									+ gifArray.getString(0) + "/"
									+ gifArray.getString(1) + "."
									+ gifArray.getString(2),
							imageView_bbs_icon, R.drawable.video_404, false,
							false);
				} else {
					ImageLoaderUtils.disPlay(jsonArray.getString(0),
							imageView_bbs_icon, R.drawable.video_404, false,
							false);
				}
			} else {
				// With no picture the icon is hidden, so a recycled row does not keep showing the
				// previous post's image.
				imageView_bbs_icon.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		textView_bbs_num
				.setText(getItem(position).get("postComments"));
		// postSourceType must be present in the map, because trim() is called on it before the
		// comparison.
		String postSourceType = getItem(position).get("postSourceType").trim();
		// The row's map is stored as the tag before any request starts, and the group-name reply
		// compares against it by identity.
		textView_bbs_title.setTag(getItem(position));
		if (postSourceType.equals("3")) {
			textView_bbs_title.setText("蜜友");
		} else {
			initBbsTitle(position, textView_bbs_title);
		}
	}

	private void initBbsTitle(final int position,
			final TextView textView_bbs_title) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The group id is wrapped in brackets so that the server receives a one-element JSON
		// array.
		params.add(new BasicNameValuePair("groupIds", "["
				+ getItem(position).get("postGroupId") + "]"));
		// The reply arrives later and sets the title then, if the row still shows this post; if
		// several groups come back, the last name read wins.
		final Object rowItem = getItem(position);
		ServerApi.request("group/groupBaseInfo", params,
				null, new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// The == check is against the map captured when the request was made; if
						// the row has been rebound to another post in the meantime, the reply is
						// dropped.
						if (message != null && message.errCode == 0
								&& textView_bbs_title.getTag() == rowItem) {
							try {
								JSONObject jsonObject = message.data
										.getJSONObject("baseInfos");
								// baseInfos is keyed by group id, and names() lists those keys so
								// each entry can be read.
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

	@Override
	public void onClick(View v) {
		// Only the picture view registers this listener, so the default branch does nothing.
		switch (v.getId()) {
		case R.id.imageView_bbs_icon:
			String content = (String) v.getTag();
			Intent intent = new Intent();
			// A bracketed tag is a path-part array, and only a four-part array opens anything.
			// Part 3 decides between the GIF viewer and the image pager, and the large version is
			// requested by inserting "_b" before the extension, so [a, b, jpg, gif] gives
			// a/b_b.gif.
			if (content.startsWith("[") && content.endsWith("]")) {
				try {
					JSONArray gifArray = new JSONArray(content);
					if (gifArray.length() == 4) {
						if (gifArray.getString(3).equals("gif")) {
							intent.setClass(context, ShowGifActivity.class);
							// For a GIF the URL is relative and the base is passed separately as
							// "web"; the pager instead gets a fully built URL in a one-element
							// array.
							intent.putExtra("url", gifArray.getString(0) + "/"
									+ gifArray.getString(1) + "_b."
									+ gifArray.getString(3));
							intent.putExtra("web", ServerApiConfig.DOWN_LINK);
						} else {
							String[] url = { ServerApiConfig.DOWN_LINK
									+ gifArray.getString(0) + "/"
									+ gifArray.getString(1) + "_b."
									+ gifArray.getString(3) };
							intent.setClass(context, ImagePagerActivity.class);
							intent.putExtra("url", url);
						}
						context.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// A plain entry is already a full URL, so it opens in the pager as a single image.
				String[] url = { content };
				intent.setClass(context, ImagePagerActivity.class);
				intent.putExtra("url", url);
				context.startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

}
