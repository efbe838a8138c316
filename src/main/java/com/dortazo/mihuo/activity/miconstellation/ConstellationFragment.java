/*
 * Renders a post's title, comment count, body and pictures above its comments. onCreateView reads
 * postId and type back from the arguments, shows or hides the title by type, and requests the
 * post's base info. The reply fills the text views, then appends one view per picture to viewGroup
 * in list order. Type "1" pictures are stickers: plain images are loaded from their URL, while
 * GIFs are read from the cache or fixed folder, or downloaded into the cache. Type "2" pictures
 * are full-width post images. resetColor greys the three sort tabs, whose clicks go to the onclick
 * listener.
 */
package com.dortazo.mihuo.activity.miconstellation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.fragment.mivideo.HeadFragment;
import com.dortazo.mihuo.model.PostAllInfo;
import com.dortazo.mihuo.utils.SmileUtils;
import com.velbetix.demo.image.DownLoaderTask;
import com.velbetix.demo.image.IDownResponseData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ConstellationFragment extends HeadFragment {

	private View view;
	private TextView tv_postInfoTitle, tv_postInfoBody, tv_postAppraise;
	private TextView detail_video_comment_newest, detail_video_comment_hotest,
			detail_video_comment_activest;
	private String postId, type;
	private ViewGroup viewGroup;
	
	/**
	 * Set to the screen width in pixels each time onCreateView runs.
	 */
	private int with;
	
	/**
	 * Looked up first for GIF stickers, and the folder that missing GIFs are downloaded into.
	 */
	private String path = "/sdcard/蜜活/cache/"  ;//缓存文件夹
	/**
	 * Looked up second for GIF stickers; nothing in this class writes to it.
	 */
	private String down = "/sdcard/蜜活/smile/big_smile/"  ;//固定下载文件夹
	private Context context;
	public ConstellationFragment() {

	}

	public ConstellationFragment(String postId, String type) {
		this.postId = postId;
		this.type = type;
		// kept in the arguments too, so that a fragment the system re-creates has them
		Bundle args = new Bundle();
		args.putString("postId", postId);
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's own layout parameters are not applied
		// against the container.
		view = inflater.inflate(R.layout.fragment_constellation, null);
		postId = getArguments().getString("postId");
		type = getArguments().getString("type");
		with=getResources().getDisplayMetrics().widthPixels;
		findViews();
		initData();
		return view;
	}

	public void findViews() {
		viewGroup = (ViewGroup) view.findViewById(R.id.viewGroup);
		tv_postInfoTitle = (TextView) view.findViewById(R.id.tv_postInfoTitle);
		tv_postInfoBody = (TextView) view.findViewById(R.id.tv_postInfoBody);
		tv_postAppraise = (TextView) view.findViewById(R.id.tv_postAppraise);
		
		detail_video_comment_newest = (TextView) view
				.findViewById(R.id.detail_video_comment_newest);
		detail_video_comment_hotest = (TextView) view
				.findViewById(R.id.detail_video_comment_hotest);
		detail_video_comment_activest = (TextView) view
				.findViewById(R.id.detail_video_comment_activest);

		detail_video_comment_newest.setOnClickListener(onclick);
		detail_video_comment_hotest.setOnClickListener(onclick);
		detail_video_comment_activest.setOnClickListener(onclick);
	}

	public void initData() {
		// initData dereferences type, which the two-argument constructor keeps in the arguments.
		// Other type values keep the layout's title visibility.
		if (type.equals("constellation")) {
			tv_postInfoTitle.setVisibility(View.VISIBLE);
		} else if (type.equals("group")) {
			tv_postInfoTitle.setVisibility(View.GONE);
		}
		getPostBaseInfo(postId);

	}
/**
 * 帖子的基本信息
 * @param postIds
 */
	public void getPostBaseInfo(final String postIds){
		JSONArray array = new JSONArray();
		array.put(postIds);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postIds",array.toString()));
		ServerApi.request("post/postBaseInfo", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				// The getActivity check keeps a reply that arrives after the fragment is detached
				// from touching views or building views with no context.
				if (message != null && getActivity() != null) {
					int errCode = message.errCode;
					try {
						if (errCode == 0) {
							

							// Reads the entry for the id that was sent, e.g. sending ["7"] reads
							// baseInfos["7"]; a missing key throws JSONException, caught below,
							// before any view is changed.
							JSONObject jsonObject = message.data.getJSONObject("baseInfos");
							JSONObject jsObject  = jsonObject.getJSONObject(postIds);
							
							PostAllInfo info  = new PostAllInfo();
							info.parseData(jsObject);
							
							tv_postInfoTitle.setText(info.getPostTitle());
							tv_postAppraise.setText(info.getPostComments());
							SmileUtils.textViewShowSmile(getActivity(), tv_postInfoBody, info.getPostContent());
							

							// Each picture appends a new view, so the views stack in the order the
							// list gives.
							for (int i = 0; i < info.getPostPics().size(); i++) {
								if ("1".equals(info.getPostPics().get(i).getPicType())) {//画的是小表情--通过图片类型来判断
										String postfix = info.getPostPics().get(i).getPostFix();
										// A sticker whose postfix is not "gif" is shown as a plain
										// image loaded from its gifUrl.
										if (!"gif".equals(postfix)){
											ImageView pic=new ImageView(getActivity());
											LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
											params.setMargins(0, 10, 0, 0);
											pic.setLayoutParams(params);
											pic.setScaleType(ImageView.ScaleType.FIT_XY);
											ImageLoader.getInstance().displayImage(info.getPostPics().get(i).getGifUrl(), pic);
											viewGroup.addView(pic);
										} else {
											final GifImageView pic=new GifImageView(getActivity());
											LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
											params.setMargins(0, 10, 0, 0);
											pic.setLayoutParams(params);
											pic.setScaleType(ImageView.ScaleType.FIT_XY);
											String gifUrl=info.getPostPics().get(i).getGifUrl();
											// The path is built from the package, file name and
											// postfix, e.g. package "p", file "f", postfix "gif"
											// gives "p/f_b.gif", looked up under both folders.
											String name =info.getPostPics().get(i).getPackageName() +"/"+info.getPostPics().get(i).getFileName()+"_b."+info.getPostPics().get(i).getPostFix();
											Log.d("TAG", gifUrl);
											File file = new File(path+name);//cache
											File downFile = new File(down+name);
											// Lookup order is the cache folder, then the fixed
											// folder, then a download.
											if (file.exists()) {
												try {
													GifDrawable drawable = new GifDrawable(file);
													pic.setImageDrawable(drawable);
												} catch (IOException e) {
													e.printStackTrace();
												}
											} else if (downFile.exists()){
												try {
													GifDrawable drawable = new GifDrawable(downFile);
													pic.setImageDrawable(drawable);
												} catch (IOException e) {
													e.printStackTrace();
												}
											} else {
												Log.d("下载地址-->", gifUrl);
												// Downloads into the cache folder with
												// setIshow(false); the callback receives a file
												// path, and a null path or missing file leaves pic
												// without a drawable.
												DownLoaderTask downLoaderTask=new DownLoaderTask(gifUrl, path, getActivity());
												downLoaderTask.setIshow(false);
												downLoaderTask.execute();
												downLoaderTask.setDownResponseData(new IDownResponseData() {
													@Override
													public void getStringResponse(String info) {
														if (info!=null){
															Log.d("图片地址-->", info);
															File file = new File(info);
															if (file.exists()) {
																try {
																	GifDrawable drawable = new GifDrawable(file);
																	pic.setImageDrawable(drawable);
																} catch (IOException e) {
																	e.printStackTrace();
																}
															}
														}
													}
												});
											}
											// The view is added at once, even while a download is
											// pending, so it keeps its place among the pictures.
											viewGroup.addView(pic);
										}
									}else if ("2".equals(info.getPostPics().get(i).getPicType())) {//画的帖子图片--通过图片类型来判断
										ImageView pic=new ImageView(getActivity());
										LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										params.setMargins(0, 4, 0, 0);
										pic.setLayoutParams(params);
										pic.setScaleType(ImageView.ScaleType.FIT_XY);
										ImageLoader.getInstance().displayImage(info.getPostPics().get(i).getUrl(), pic);
										viewGroup.addView(pic);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}

	/**
	 * Gives all three sort tabs the same look: 0x99000000 text, which is black at alpha 0x99 (153
	 * of 255), over a 0x22000000 background.
	 */
	@Override
	public void resetColor() {
		detail_video_comment_newest.setTextColor(0x99000000);
		detail_video_comment_hotest.setTextColor(0x99000000);
		detail_video_comment_activest.setTextColor(0x99000000);

		detail_video_comment_newest.setBackgroundColor(0x22000000);
		detail_video_comment_hotest.setBackgroundColor(0x22000000);
		detail_video_comment_activest.setBackgroundColor(0x22000000);
	}

}
