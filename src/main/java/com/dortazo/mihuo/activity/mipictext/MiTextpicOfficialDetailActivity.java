/*
 * Shows one post by postId. onCreate requests "post/postAllInfo"; its callback then lays out the
 * header by postType ("1" official, "2" star, "3" other) and installs a CommentFragment wrapping
 * MiPictextCommonContentFragment. For type "2" a further request loads the owner's base info and,
 * when the user is logged in, whether they follow the owner; the follow icon toggles this via
 * "c_client/focusOP". Title-bar buttons share the post, toggle the danmu, or report the owner.
 * allInfo, otherBaseInfo and isFocus are filled by async callbacks and read by later click
 * handlers. The static needRefreshType records postType after a successful comment.
 */
package com.dortazo.mihuo.activity.mipictext;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.CommonShare;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.cutominterface.IJustSomethingOk;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.model.PostAllInfo;
import com.dortazo.mihuo.smile.CommentFragment;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.InitVideoDetailTitle;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MiTextpicOfficialDetailActivity extends FragmentActivity implements View.OnClickListener{
	//默认是官方 - 1 ，明星 - 2 ，其他 - 3
	public String postType;
	/**
	 * Starts true; the first middle-title click calls closeDanMu and sets it false, and the next
	 * click calls startDanmu.
	 */
	private boolean isClosed = true;
	private MiPictextCommonContentFragment commonContentFrag;
	private CommentFragment commentFragment;
	private InitVideoDetailTitle titleInstance;
	private RelativeLayout mipictext_detail_person_introduce_container;
	private MyIconView person_introduce_icon;
	private TextView person_introduce_name;
	private TextView person_introduce_time;
	private ImageView person_introduce_attention_icon;

	/**
	 * Empty until a comment succeeds, then set to this post's postType; being static, it outlives
	 * this activity instance.
	 */
	public static String needRefreshType = "";
	/**帖子ID*/
	private String postId;
	private FragmentManager manager;
	private DisplayImageOptions options;
	private PostAllInfo allInfo;
	private OtherBaseInfo otherBaseInfo;
	/**
	 * Null until an isFocused or focusOP response arrives; onClick uses Boolean.TRUE.equals, so
	 * null counts as not followed.
	 */
	private Boolean isFocus;

	private Matcher matcher;
	/**
	 * Matches the shortest bracketed span, e.g. "[a.png]" in "hi[a.png] there"; used to pick the
	 * share image and strip tokens from the share text.
	 */
	private Pattern PN = Pattern.compile("((\\[)(.+?)(\\]))");
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mipictext_official_detail);
		
		postId = getIntent().getStringExtra("postId");
		// postType must be set before getPostInfo, because its callback chooses the layout from
		// it.
		postType = getIntent().getStringExtra("postType");
		
		manager = getSupportFragmentManager();
		ImageLoaderUtils.getInstance().setOptions(options, R.drawable.my_head);
		initView();
		getPostInfo();
	}
	
	private void initView(){

		titleInstance = InitVideoDetailTitle.getInstance();
		titleInstance.initTitle(this);
		titleInstance.detail_title_right_outside.setOnClickListener(this);
		titleInstance.detail_title_middle_outside.setOnClickListener(this);

		mipictext_detail_person_introduce_container = (RelativeLayout)findViewById(R.id.mipictext_detail_person_introduce_container);
		person_introduce_icon = (MyIconView)findViewById(R.id.person_introduce_icon);
		person_introduce_name = (TextView)findViewById(R.id.person_introduce_name);
		person_introduce_time = (TextView)findViewById(R.id.person_introduce_time);
		person_introduce_attention_icon = (ImageView)findViewById(R.id.person_introduce_attention_icon);

		person_introduce_icon.setOnClickListener(this);
		person_introduce_attention_icon.setOnClickListener(this);
	}
	
	private void getPostInfo(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The id is sent as a one-element bracketed list, e.g. postId 42 gives "[42]"; the reply's
		// allInfos is keyed by the same id string.
		params.add(new BasicNameValuePair("postIds", "["+postId+"]"));
		
		ServerApi.request("post/postAllInfo", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					JSONObject result;
					JSONObject job = null;
					try {
						result = message.data.getJSONObject("allInfos");
						job = result.getJSONObject(postId);
						 // allInfo is assigned before parsing. If allInfos or the post key is
						 // missing, it stays null and nothing is laid out. If parseData throws,
						 // allInfo is partially filled.
						 allInfo = new PostAllInfo();
						 allInfo.parseData(job);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					 if (allInfo != null) {
						 setFamousPersonLayout();
						 showContentFragment();
					 }
				}
			}
		});
	}
	/**
	 * 根据帖子所有者是明星or个人来布局UI
	 */
	private void setFamousPersonLayout(){
		// Type 1 hides both the intro and the report button; type 2 shows the intro and fetches
		// owner data. Type 3 shows the report button and attaches its listener only here. Any
		// other value leaves the layout's default visibility.
		if ("1".equals(postType)) {
			mipictext_detail_person_introduce_container.setVisibility(View.GONE);
			titleInstance.detail_title_middle_left_outside.setVisibility(View.GONE);
		} else if("2".equals(postType)){
			mipictext_detail_person_introduce_container.setVisibility(View.VISIBLE);
			titleInstance.detail_title_middle_left_outside.setVisibility(View.GONE);
			getFamousPersonData();
		} else if("3".equals(postType)){
			mipictext_detail_person_introduce_container.setVisibility(View.GONE);
			titleInstance.detail_title_middle_left_outside.setVisibility(View.VISIBLE);
			titleInstance.detail_title_middle_left_outside.setOnClickListener(this);

		}
	}
	
	private void getFamousPersonData(){
		Log.d("TAGTAG", "allInfo.getPostOwner()" + allInfo.getPostOwner());
		Log.d("TAGTAG", "allInfo.getPostId()" + allInfo.getPostId());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same bracketed-list form as postIds; baseInfos in the reply is keyed by the owner id.
		params.add(new BasicNameValuePair("userIds","["+allInfo.getPostOwner()+"]"));
		ServerApi.request("common/getOtherBaseInfo", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					JSONObject result;
					JSONObject baseInfo = null;
					try {
						result = message.data.getJSONObject("baseInfos");
						baseInfo = result.getJSONObject(allInfo.getPostOwner());
						otherBaseInfo = new OtherBaseInfo();
						otherBaseInfo.loadData(baseInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (otherBaseInfo != null) {
						ImageLoader.getInstance().displayImage(otherBaseInfo.smallIcon, person_introduce_icon, options);
						person_introduce_name.setText(otherBaseInfo.nickName);

                        if(!TextUtils.isEmpty(allInfo.getPostPublishTime())){
                            // Keeps the first ten characters, so it assumes a non-empty time
                            // string has at least ten.
                            String publishTime = allInfo.getPostPublishTime().substring(0,10);
                            person_introduce_time.setText(publishTime);
                        }


						// Follow state is looked up only after the owner's base info has loaded.
						setAttentionStyle();
					}
				}
			}
		});
	}
	
	
	
	
	private void setIsFocus(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", allInfo.getPostOwner()));
		// When the owner is followed, the "unfocus" drawable is shown; otherwise the "foucs"
		// drawable is shown.
		ServerApi.request("c_client/isFocused", params, null, new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					try {
						isFocus = message.data.getBoolean("isFocused");
						if (isFocus) {
							person_introduce_attention_icon.setBackgroundResource(R.drawable.unfocus);
						} else {
							person_introduce_attention_icon.setBackgroundResource(R.drawable.foucs);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 关注
	 */
	private void setAttentionStyle(){
		MySelfInfo myinfo = MySelfInfo.getInstance();
		// Logged out: no request is sent, the icon shows the follow style, and isFocus stays null.
		if(myinfo.isbHasData()) {
			setIsFocus();
		} else {
			person_introduce_attention_icon.setBackgroundResource(R.drawable.foucs);
		}
		
	}
	
	private void showContentFragment(){
		commonContentFrag = new MiPictextCommonContentFragment(allInfo);
		// Only official posts are marked with setMihuo(true).
		if (postType.equals("1")) {
			commonContentFrag.setMihuo(true);
		}
		commentFragment = new CommentFragment(commonContentFrag);

		// The content fragment's view setup is run against this activity before the transaction
		// below.
		commentFragment.findView(this);
		Bundle bundle = new Bundle();
		bundle.putString("type", "2");
		bundle.putString("matchId", allInfo.getPostId());
		bundle.putString("rankType", "1");
		commentFragment.setArguments(bundle);
		// replace swaps out any fragment already in the container.
		manager.beginTransaction().replace(R.id.mipictext_official_detail_content, commentFragment).commit();

		setCommentListener();
	}

	/**
	 * 评论成功后，更新评论数并记录需要刷新的帖子类型
	 */
	private void setCommentListener() {
		commentFragment.setJustSomethingOk(new IJustSomethingOk() {

			@Override
			public void responseOk() {
				// The comment count is updated through a static call on the content fragment, not
				// through this instance.
				MiPictextCommonContentFragment.updateCommentCount();
				needRefreshType = postType;
			}
		});
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.person_introduce_icon:
			// Without an owner id there is no profile to open.
			if (!TextUtils.isEmpty(allInfo.getPostOwner())) {
				Intent intent = new Intent(this, FamousPersonInfoActivity.class);
				intent.putExtra("userId", allInfo.getPostOwner());
				startActivity(intent);
			}
			break;
		case R.id.person_introduce_attention_icon:
			/*未登录时提示登录*/
			if(MySelfInfo.getInstance().isbHasData()) {
				if (Boolean.TRUE.equals(isFocus)) {
					// OPType "2" when currently followed and "1" otherwise; the reply's isFocused
					// then redraws the icon.
					changeFocusState("2");
				} else {
					changeFocusState("1");
				}
			} else {
				// A logged-out user is handed to UserIsLoading and no request is sent.
				new UserIsLoading(MiTextpicOfficialDetailActivity.this);
			}
			break;
		case R.id.detail_title_right_outside:
			// Sharing needs the loaded post, so the button does nothing until postAllInfo has
			// returned.
			if (allInfo!=null) {
				String sharedUrl = "http://www.baidu.com";
				String imagPath = "";
				// If webShareUrl is empty, the default URL and an empty image path are kept, and
				// the type-specific path is skipped.
				if (!TextUtils.isEmpty(StaticVariable.webShareUrl)) {
					String type = "";
					Log.i("====>", postType);
					// Official posts use the first bracketed token without its brackets as the
					// image, e.g. "[a.png] hi" gives "a.png", else the default image. Star and
					// other posts use the first picture's URL, or the default image if there are
					// none.
					if ("1".equals(postType)) {
						type = "systemPost.html?postId=";
                        String shareContent = allInfo.getPostContent();

						matcher = PN.matcher(shareContent);
						if (matcher.find()) {
							String replay = matcher.group().replaceAll("\\[", "").replaceAll("\\]", "");
							imagPath = replay;
						}else{
                            imagPath = "/sdcard/蜜活/me/defalut.png";
                        }

					} else if ("2".equals(postType)) {
						type = "starPost.html?postId=";
						imagPath = "/sdcard/蜜活/me/defalut.png";
						if (allInfo.getPostPics().size()>0) {
							imagPath = ((PostAllInfo.Pic) allInfo.getPostPics().get(0)).getUrl();
						}
					} else if ("3".equals(postType)) {
						type = "userPost.html?postId=";
						imagPath = "/sdcard/蜜活/me/defalut.png";
						if (allInfo.getPostPics().size()>0) {
							imagPath = ((PostAllInfo.Pic) allInfo.getPostPics().get(0)).getUrl();
						}
					}
					// The page name and postId are appended, e.g. webShareUrl +
					// "starPost.html?postId=" + id.
					sharedUrl = StaticVariable.webShareUrl + type + allInfo.getPostId();
				}
				String content = allInfo.getPostContent();
				matcher = PN.matcher(content);
				String showContent = content;
				// Each bracketed token is removed first, then any remaining brackets, then
				// newlines. For example, "hi[a.png] there\n" becomes "hi there". Text outside
				// brackets is kept.
				matcher.reset(content);
				while (matcher.find()) {
					String replay = matcher.group();
					showContent = showContent.replace(replay,"");
				}
				showContent = showContent.replaceAll("\\[", "").replaceAll("\\]", "");
				showContent = showContent.replaceAll("\\n","");
				String text = showContent;
				String commentText = "";
				String title = allInfo.getPostTitle();
				// An empty comment text and the post title are passed along with the cleaned
				// content.
				BaseSDKProxy.startShare(this, sharedUrl, text, commentText, imagPath, title);
				// The share counter is bumped once the share starts, whatever its outcome.
				CommonShare.ShareTimes();
			}
			break;
		case R.id.detail_title_middle_outside:
			if(commentFragment!=null){
				if(isClosed){
					isClosed = false;
					commentFragment.closeDanMu();
				}else{
					isClosed = true;
					commentFragment.startDanmu();
				}
			}
			break;
		case R.id.detail_title_middle_left_outside:
			// The report reads the static MiPictextCommonContentFragment.allInfo, not this
			// activity's field. Only isHideName "0" reports; "1" shows a toast, and other values
			// do nothing.
			MySelfInfo myinfo = MySelfInfo.getInstance();
			if(myinfo.isbHasData()) {
				if (MiPictextCommonContentFragment.allInfo != null) {
					if ("0".equals(MiPictextCommonContentFragment.allInfo.getIsHideName())) {
						SetReport(MiPictextCommonContentFragment.allInfo.getPostOwner());
					} else if ("1".equals(MiPictextCommonContentFragment.allInfo.getIsHideName())) {
						Toast.makeText(MiTextpicOfficialDetailActivity.this, "匿名帖子不能被举报！", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				new UserIsLoading(MiTextpicOfficialDetailActivity.this);
			}
			break;
		default:
			break;
		}
	}
	//举报动态
	public void SetReport(String PostOwnerId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reportedId", PostOwnerId));
		params.add(new BasicNameValuePair("type", "1"));
		ServerApi.request("c_client/report", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					if (message.errCode == 0) {
						Toast.makeText(MiTextpicOfficialDetailActivity.this, "举报成功", Toast.LENGTH_SHORT).show();

					}else{
						Toast.makeText(MiTextpicOfficialDetailActivity.this, ""+message.errMessage, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * OPType comes from onClick; the reply's isFocused updates isFocus and the icon, the same way
	 * setIsFocus does.
	 */
	private void changeFocusState(String OPType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", allInfo.getPostOwner()));
		params.add(new BasicNameValuePair("OPType", OPType));
		ServerApi.request("c_client/focusOP", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					try {
						isFocus = message.data.getBoolean("isFocused");
						if (isFocus) {
							person_introduce_attention_icon.setBackgroundResource(R.drawable.unfocus);
						} else {
							person_introduce_attention_icon.setBackgroundResource(R.drawable.foucs);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
