/*
 * Shows one post's detail: its title, body text with bracketed emoticon tokens, attached pictures,
 * comment count and publish time. When the host activity's postType is "3", it also shows the
 * poster's name, icon, level and age, plus a follow toggle. Post data sits in the static allInfo,
 * which the constructor sets and updateCommentCount later reads. onCreateView drives the setup:
 * initView binds views, starts the poster lookup and calls setPostInfo, which in turn calls
 * addPics. Network replies from ServerApi fill in the poster block and the follow state when they
 * arrive; focus-toggle clicks go through onClick to changeFocusState.
 */
package com.dortazo.mihuo.activity.mipictext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mimy.OtherMiInfoActivity;
import com.dortazo.mihuo.adapter.MihuoDetailAdapter;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.customview.LinearListView;
import com.dortazo.mihuo.fragment.mivideo.HeadFragment;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.model.PostAllInfo;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.widgets.MyIconView;
import com.velbetix.demo.image.DownLoaderTask;
import com.velbetix.demo.image.IDownResponseData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MiPictextCommonContentFragment extends HeadFragment implements
		View.OnClickListener {
	private View fragLayout;
	private Activity activity;
	private LinearLayout commoncontent_pics_container;
	private TextView commoncontent_content;
	private int with;
	private TextView commoncontent_title;
	private RelativeLayout mipictext_common_fp_container;
	private MyIconView mipictext_common_fp_icon;
	private TextView mipictext_common_fp_name;
	private TextView mipictext_common_fp_publishtime;
	private ImageView mipictext_common_fp_level;
	private TextView mipictext_common_fp_age;
	private RelativeLayout person_introduce_attention_container;
	private TextView person_introduce_attention;
	private ImageView person_introduce_attention_icon;
	private OtherBaseInfo otherBaseInfo = null;
	private DisplayImageOptions options;
	/**
	 * Static so the static updateCommentCount can reach it with no instance; onDestroyView clears
	 * it only while it still points at this fragment's own view.
	 */
	private static TextView commoncontent_comment_count;
	/**
	 * Shared by every instance: each call to the one-argument constructor replaces it, so the most
	 * recently constructed fragment's post is the one all instances and updateCommentCount see.
	 */
	public static PostAllInfo allInfo;
	private TextView commoncontent_comment_newest;
	private TextView commoncontent_comment_hotest;
	private TextView commoncontent_comment_activest;
	private LinearListView linearListView_content;
	private List<Map<String, String>> list;
	private MihuoDetailAdapter miAdapter;
	/**
	 * Cache folder where downloaded GIFs are written and first looked up; down is the second
	 * folder checked before downloading.
	 */
	private String path = "/sdcard/蜜活/cache/";
	private String down = "/sdcard/蜜活/smile/big_smile/";
	/**
	 * Matches each bracketed token non-greedily, such as "[a]"; at least one character is needed
	 * between the brackets, so a match is never shorter than three characters.
	 */
	private Pattern PN = Pattern.compile("((\\[)(.+?)(\\]))");
	private Matcher matcher;
	/**
	 * Read by setPostInfo and addView during onCreateView, so setMihuo must be called before the
	 * view is created to take effect.
	 */
	private boolean isMihuo = false;
	private Boolean isFocus = false;

	/**
	 * When true, the body is split into text and icon rows and no pictures are added; when false,
	 * the body goes through SmileUtils and pictures are added.
	 */
	public void setMihuo(boolean isMihuo) {
		this.isMihuo = isMihuo;
	}

	public MiPictextCommonContentFragment() {
	}

	public MiPictextCommonContentFragment(PostAllInfo allInfo) {
		this.allInfo = allInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Screen width in pixels, kept in with.
		this.with = this.getResources().getDisplayMetrics().widthPixels;
		activity = getActivity();
		// Placeholder and fallback for loading, empty and failed URLs is my_head; RGB_565 uses two
		// bytes per pixel instead of four. These options apply only to the poster icon.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.my_head)
				.showImageForEmptyUri(R.drawable.my_head)
				.showImageOnFail(R.drawable.my_head).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		fragLayout = inflater.inflate(R.layout.frag_mipictext_commoncontent,
				container, false);
		initView();
		return fragLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view is compared first, so the static field is only nulled if it still belongs to
		// this fragment and not to a newer instance's view.
		if (fragLayout != null
				&& commoncontent_comment_count == fragLayout
						.findViewById(R.id.commoncontent_comment_count)) {
			commoncontent_comment_count = null;
		}
	}

	private void initView() {
		linearListView_content = (LinearListView) fragLayout
				.findViewById(R.id.linearListView_content);
		mipictext_common_fp_container = (RelativeLayout) fragLayout
				.findViewById(R.id.mipictext_common_fp_container);
		mipictext_common_fp_icon = (MyIconView) fragLayout
				.findViewById(R.id.mipictext_common_fp_icon);
		mipictext_common_fp_name = (TextView) fragLayout
				.findViewById(R.id.mipictext_common_fp_name);
		mipictext_common_fp_publishtime = (TextView) fragLayout
				.findViewById(R.id.mipictext_common_fp_publishtime);
		mipictext_common_fp_level = (ImageView) fragLayout
				.findViewById(R.id.mipictext_common_fp_level);
		mipictext_common_fp_age = (TextView) fragLayout
				.findViewById(R.id.mipictext_common_fp_age);
		person_introduce_attention_icon = (ImageView) fragLayout
				.findViewById(R.id.person_introduce_attention_icon);
		person_introduce_attention_container = (RelativeLayout) fragLayout
				.findViewById(R.id.person_introduce_attention_container);
		mipictext_common_fp_icon.setOnClickListener(this);
		person_introduce_attention_container.setOnClickListener(this);
		// The host must be a MiTextpicOfficialDetailActivity, or this cast throws
		// ClassCastException.
		String postType = ((MiTextpicOfficialDetailActivity) activity).postType;
		// Only postType "3" shows the poster block and starts the network lookup; empty or any
		// other value hides it.
		if (!"".equals(postType)) {
			if ("3".equals(postType)) {
				mipictext_common_fp_container.setVisibility(View.VISIBLE);
				getMifriendsInfo();
			} else {
				mipictext_common_fp_container.setVisibility(View.GONE);
			}
		} else {
			mipictext_common_fp_container.setVisibility(View.GONE);
		}
		commoncontent_title = (TextView) fragLayout
				.findViewById(R.id.commoncontent_title);
		commoncontent_pics_container = (LinearLayout) fragLayout
				.findViewById(R.id.commoncontent_pics_container);
		commoncontent_content = (TextView) fragLayout
				.findViewById(R.id.commoncontent_content);
		commoncontent_comment_count = (TextView) fragLayout
				.findViewById(R.id.commoncontent_comment_count);
		commoncontent_comment_newest = (TextView) fragLayout
				.findViewById(R.id.detail_video_comment_newest);
		commoncontent_comment_hotest = (TextView) fragLayout
				.findViewById(R.id.detail_video_comment_hotest);
		commoncontent_comment_activest = (TextView) fragLayout
				.findViewById(R.id.detail_video_comment_activest);
		commoncontent_comment_newest.setOnClickListener(onclick);
		commoncontent_comment_hotest.setOnClickListener(onclick);
		commoncontent_comment_activest.setOnClickListener(onclick);
		// The adapter keeps this same list object; initPicAndText refills it in place and notifies
		// the adapter.
		list = new ArrayList<Map<String, String>>();
		miAdapter = new MihuoDetailAdapter(list, getActivity(),
				R.layout.mihuo_detail_item);
		linearListView_content.setAdapter(miAdapter);
		// Runs last because it writes to the text views and the pics container bound above.
		setPostInfo();
	}

	/**
	 * Splits the body into alternating "txt" and "icon" maps for the list adapter. After each
	 * match, the consumed prefix is cut off and the matcher is reset on the rest. For "hi[a]yo":
	 * "[a]" is found at 2, giving txt "hi" and icon "[a]"; start becomes 5 and the content becomes
	 * "yo", which has no match. The trailing "yo" is then added as txt.
	 */
	private void initPicAndText(String con) {
		String content = con;
		List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
		matcher = PN.matcher(content);
		int start = 0;
		while (matcher.find()) {
			Map<String, String> txtMap = new HashMap<String, String>();
			Map<String, String> iconMap = new HashMap<String, String>();
			// The index is relative to the current remainder, because content shrinks each loop.
			int index = matcher.start(0);
			if (index > 0) {
				String txt = content.substring(0, index);
				txtMap.put("txt", txt);
				txtMap.put("type", "txt");
				iconMap.put("icon", matcher.group());
				iconMap.put("type", "icon");

				tempList.add(txtMap);
				tempList.add(iconMap);
			} else {
				iconMap.put("type", "icon");
				iconMap.put("icon", matcher.group());
				tempList.add(iconMap);
			}
			start = index + matcher.group().length();
			if (start <= content.length()) {
				content = content.substring(start, content.length());
			} else {
				content = "";
			}
			matcher.reset(content);
		}
		// start stays 0 only when nothing matched, since any match is at least three characters
		// long. In that case the plain TextView shows the whole body and the list is left
		// unchanged.
		if (start == 0) {
			commoncontent_content.setVisibility(View.VISIBLE);
			SmileUtils.textViewShowSmile(activity, commoncontent_content,
					allInfo.getPostContent());
		} else {
			if (content.length() > 0) {
				Map<String, String> txtMap = new HashMap<String, String>();
				txtMap.put("txt", content);
				txtMap.put("type", "txt");
				tempList.add(txtMap);
			}
			commoncontent_content.setVisibility(View.GONE);
			// Clears and refills the list instead of replacing it, so the adapter's reference
			// stays valid.
			list.clear();
			list.addAll(tempList);
			miAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requests base info for the post owner, with the id wrapped as "[id]". The reply is read from
	 * data.baseInfos under the owner's id.
	 */
	private void getMifriendsInfo() {
		if (allInfo != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userIds", "["
					+ allInfo.getPostOwner() + "]"));
			ServerApi.request("common/getOtherBaseInfo", params, null,
					new ServerApi.IApiMessageHandler() {
						@Override
						public void handleMessage(ApiMessage message,
								Object cbData) {
							if (message != null) {
								try {
									JSONObject result = message.data
											.getJSONObject("baseInfos");
									JSONObject baseInfo = result
											.getJSONObject(allInfo
													.getPostOwner());
									// If either getJSONObject throws, otherBaseInfo keeps its
									// previous value, which is null on a first load, so nothing is
									// shown.
									otherBaseInfo = new OtherBaseInfo();
									otherBaseInfo.loadData(baseInfo);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (otherBaseInfo != null) {
									showMifriendsInfo(otherBaseInfo);
								}
							}
						}
					});
		}

	}

	/**
	 * isHideName "0" shows the real name and icon, loads the follow state and lets the icon open
	 * the profile. "1" shows an anonymous label and a fixed icon with clicks disabled. Any other
	 * value leaves the name and icon untouched.
	 */
	private void showMifriendsInfo(OtherBaseInfo otherBaseInfo) {
		if ("0".equals(allInfo.getIsHideName())) {
			setAttentionStyle();
			mipictext_common_fp_name.setText(otherBaseInfo.nickName);
			ImageLoader.getInstance().displayImage(otherBaseInfo.smallIcon,
					mipictext_common_fp_icon, options);
			mipictext_common_fp_icon.setClickable(true);
		} else if ("1".equals(allInfo.getIsHideName())) {
			mipictext_common_fp_name.setText("匿名");
			mipictext_common_fp_icon
					.setImageResource(R.drawable.icon_hindename);
			mipictext_common_fp_icon.setClickable(false);
		}
		if (!TextUtils.isEmpty(otherBaseInfo.lv)) {
			int resourceId = LevelUtil.getLevelBackgroundResource(otherBaseInfo.lv);
			// LevelUtil returns -1 when it has no drawable for the level; background color 0 is
			// fully transparent, which clears any earlier level badge.
			if (resourceId != -1) {
				mipictext_common_fp_level.setBackgroundResource(resourceId);
			} else {
				mipictext_common_fp_level.setBackgroundColor(0);
			}
		}
		// 设置年龄
		Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);
		if (!TextUtils.isEmpty(new StringBuilder().append(currentYear)
				.toString())
				&& !TextUtils.isEmpty(otherBaseInfo.birthDay.trim())) {
			// The age is the current year minus the first four characters of birthDay, read as an
			// integer. birthDay must start with a four-digit year, or substring or Integer.valueOf
			// throws.
			int age = currentYear
					- Integer.valueOf(otherBaseInfo.birthDay.trim().substring(0,
							4));
			mipictext_common_fp_age.setText(new StringBuilder().append(age)
					.append("岁").toString());
		}
	}

	/**
	 * Fills the post fields from allInfo, skipping each field that is empty. Pictures are added on
	 * every call, so a second call would append duplicates to the container.
	 */
	private void setPostInfo() {
		if (allInfo != null) {
			if (!TextUtils.isEmpty(allInfo.getPostTitle())) {
				commoncontent_title.setText(allInfo.getPostTitle());
			}
			if (!TextUtils.isEmpty(allInfo.getPostContent())) {
				// In the isMihuo layout, the body is rendered as list rows rather than in the
				// single TextView.
				if (isMihuo) {
					initPicAndText(allInfo.getPostContent());
				} else {
					SmileUtils.textViewShowSmile(activity,
							commoncontent_content, allInfo.getPostContent());
				}

			}
			if (!TextUtils.isEmpty(allInfo.getPostComments())) {
				commoncontent_comment_count
						.setText(allInfo.getPostComments());
			}
			if (!TextUtils.isEmpty(allInfo.getPostPublishTime())) {
				// The time string is turned into a long and then back into display text. That text
				// must contain "被": everything before its last occurrence is kept and "发布" is
				// appended. Without it, lastIndexOf returns -1 and substring throws.
				long publishTime = DateUtil.getStringtoDate(allInfo
						.getPostPublishTime());
				Log.i("--time-->", "-time->" + publishTime);
				String time = DateUtil.getData(new StringBuilder().append(
						publishTime).toString());
				time = new StringBuilder()
						.append(time.substring(0, time.lastIndexOf("被"))).append("发布")
						.toString();
				mipictext_common_fp_publishtime.setText(time);
			}
			// The name set here only applies when the poster info has already arrived; normally
			// showMifriendsInfo sets it later from the network reply.
			if (!TextUtils.isEmpty(allInfo.getIsHideName())
					&& "0".equals(allInfo.getIsHideName())) {
				if (otherBaseInfo != null) {
					mipictext_common_fp_name.setText(otherBaseInfo.nickName);
				} else if ("1".equals(allInfo.getIsHideName())) {
					mipictext_common_fp_name.setText("匿名");
				}
			}
			addPics();
		}
	}

	/**
	 * Adds one to the stored comment count, stores it and shows it while a view exists. It needs
	 * a numeric count, or Integer.valueOf throws.
	 */
	public static void updateCommentCount() {
		int count = Integer.valueOf(allInfo.getPostComments()) + 1;
		allInfo.setPostComments(String.valueOf(count));
		if (commoncontent_comment_count != null) {
			commoncontent_comment_count.setText(new StringBuilder()
					.append(count).toString());
		}
	}

	/**
	 * Calls addView once per attached picture, in list order, so the pictures appear in the
	 * container in that order.
	 */
	private void addPics() {
		for (int i = 0; i < allInfo.getPostPics().size(); i++) {
			addView(i);
		}
	}

	@SuppressLint("NewApi")
	private void addView(final int i) {
		// Nothing is added in the isMihuo layout.
		if (!isMihuo) {
			// Type "1" images use getGifUrl and wrap their content. Non-"gif" suffixes load
			// through ImageLoader, while "gif" is decoded with GifDrawable so it animates.
			if ("1".equals(allInfo.getPostPics().get(i).getPicType())) {
				String postfix = allInfo.getPostPics().get(i).getPostFix();
				if (!"gif".equals(postfix)) {
					ImageView pic = new ImageView(activity);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 10, 0, 0);
					pic.setLayoutParams(params);
					pic.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageLoader.getInstance().displayImage(
							allInfo.getPostPics().get(i).getGifUrl(), pic);
					commoncontent_pics_container.addView(pic);
				} else {
					final GifImageView pic = new GifImageView(activity);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 10, 0, 0);
					pic.setLayoutParams(params);
					pic.setScaleType(ImageView.ScaleType.FIT_XY);
					String gifUrl = allInfo.getPostPics().get(i).getGifUrl();
					PostAllInfo.Pic p = allInfo.getPostPics().get(i);
					// Builds the local file name as package/fileName_b.postfix, for example
					// "p/x_b.gif", which is looked up under path first and then under down.
					String url = new StringBuilder()
							.append(p.getPackageName()).append("/")
							.append(p.getFileName()).append("_b.")
							.append(p.getPostFix()).toString();
					Log.d("TAG", gifUrl);
					File file = new File(path + url);
					File downFile = new File(down + url);
					if (file.exists()) {
						try {
							GifDrawable drawable = new GifDrawable(file);
							pic.setImageDrawable(drawable);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (downFile.exists()) {
						try {
							GifDrawable drawable = new GifDrawable(downFile);
							pic.setImageDrawable(drawable);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						Log.d("下载地址-->", gifUrl);
						// Neither local copy exists, so the file is downloaded into path. The
						// callback decodes the returned file path into the same GifImageView,
						// which has already been added to the container.
						DownLoaderTask downLoaderTask = new DownLoaderTask(
								gifUrl, path, activity);
						downLoaderTask.setIshow(false);
						downLoaderTask.execute();
						downLoaderTask
								.setDownResponseData(new IDownResponseData() {

									@Override
									public void getStringResponse(String info) {
										if (info != null) {
											Log.d("图片地址-->", info);
											File file = new File(info);
											if (file.exists()) {
												try {
													GifDrawable drawable = new GifDrawable(
															file);
													pic.setImageDrawable(drawable);
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										}
									}
								});
					}
					commoncontent_pics_container.addView(pic);
				}
			} else if ("2".equals(allInfo.getPostPics().get(i).getPicType())) {
				ImageView pic = new ImageView(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 4, 0, 0);
				pic.setLayoutParams(params);
				pic.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(
						allInfo.getPostPics().get(i).getUrl(), pic);
				commoncontent_pics_container.addView(pic);
			}
		}

	}

	/**
	 * Restores all three comment sort tabs to the same text color and background, so that one of
	 * them can then be highlighted.
	 */
	@Override
	public void resetColor() {
		commoncontent_comment_newest.setTextColor(0xff666666);
		commoncontent_comment_hotest.setTextColor(0xff666666);
		commoncontent_comment_activest.setTextColor(0xff666666);
		commoncontent_comment_newest.setBackgroundColor(0xffe6e6e6);
		commoncontent_comment_hotest.setBackgroundColor(0xffe6e6e6);
		commoncontent_comment_activest.setBackgroundColor(0xffe6e6e6);

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// Opening the poster profile needs loaded self info; without it, only a UserIsLoading is
		// constructed with the activity.
		case R.id.mipictext_common_fp_icon:
			if (!TextUtils.isEmpty(allInfo.getPostOwner())) {
				if (MySelfInfo.getInstance().isbHasData()) {
					Intent intent = new Intent(activity,
							OtherMiInfoActivity.class);
					intent.putExtra("userId",
							allInfo.getPostOwner());
					activity.startActivity(intent);
				} else {
					@SuppressWarnings("unused")
					UserIsLoading isLoading = new UserIsLoading(this.getActivity());
				}
			}
			break;
		case R.id.person_introduce_attention_container:
			if (allInfo != null) {
				String isHidename = allInfo.getIsHideName();
				if ("0".equals(isHidename)) {
					if (MySelfInfo.getInstance().isbHasData()) {
						// isFocus true means the poster is already followed, so OPType "2" is sent
						// to unfollow; otherwise "1" is sent to follow.
						if (isFocus) {
							changeFocusState("2");
						} else {
							changeFocusState("1");
						}
					} else {
						@SuppressWarnings("unused")
						UserIsLoading isLoading = new UserIsLoading(this.getActivity());
					}
				} else if ("1".equals(isHidename)) {
					Toast.makeText(activity, "匿名帖子不可被关注!", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server whether the poster is followed and stores the answer in isFocus. A followed
	 * poster gets the unfocus drawable (the unfollow action); otherwise it gets foucs.
	 */
	private void setIsFocus() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", allInfo.getPostOwner()));
		ServerApi.request("c_client/isFocused", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(final ApiMessage message,
							Object cbData) {
						if (message != null) {
							try {
								isFocus = message.data.getBoolean("isFocused");
								if (isFocus) {
									person_introduce_attention_icon
											.setBackgroundResource(R.drawable.unfocus);
								} else {
									person_introduce_attention_icon
											.setBackgroundResource(R.drawable.foucs);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Only a user with loaded self info is asked about; otherwise the icon defaults to the follow
	 * drawable without a request.
	 */
	private void setAttentionStyle() {
		if (MySelfInfo.getInstance().isbHasData()) {
			setIsFocus();
		} else {
			person_introduce_attention_icon
					.setBackgroundResource(R.drawable.foucs);
		}
	}

	// 点击关注/取消关注操作 userid 为服务帖子人的id
	// opType 1 为关注 2 为取消关注
	private void changeFocusState(final String OPType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", allInfo.getPostOwner()));
		params.add(new BasicNameValuePair("OPType", OPType));
		ServerApi.request("c_client/focusOP", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(final ApiMessage message,
							Object cbData) {
						if (message != null) {
							// On errCode 0 the reply carries the new state, which drives both
							// isFocus and the icon. Any other code toasts the server message, but
							// only while the fragment is still attached, because the reply can
							// arrive after detaching.
							if (message.errCode == 0) {
								try {
									isFocus = message.data
											.getBoolean("isFocused");
									if (isFocus) {
										person_introduce_attention_icon
												.setBackgroundResource(R.drawable.unfocus);
									} else {
										person_introduce_attention_icon
												.setBackgroundResource(R.drawable.foucs);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (getActivity() != null) {
								Toast.makeText(getActivity(),
										message.errMessage, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}
}
