/*
 * Shows a group post's detail screen: a header with the poster's icon, name, level, last-reply
 * time, age and follow button, above a comment fragment, with report and follow actions. onCreate
 * reads the postId and groupId extras and binds the views; initView then adds the comment fragment
 * and starts a chain of server requests: post base info, then the owner's profile, then, for a
 * logged-in viewer, whether the owner is already followed. The callbacks share state through
 * fields. info holds the parsed post and decides anonymity, otherUserId comes from the profile
 * reply and is used by report and follow clicks, and isFocused picks which follow operation a
 * click sends.
 */
package com.dortazo.mihuo.activity.misearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.miconstellation.ConstellationFragment;
import com.dortazo.mihuo.activity.mimy.OtherMiInfoActivity;
import com.dortazo.mihuo.activity.user.LoginActivity;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.model.PostInfo;
import com.dortazo.mihuo.smile.CommentFragment;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组的post详情
 */
public class PostOfGroupInfoActivity extends FragmentActivity implements View.OnClickListener {

	private FrameLayout groupPostFrame;
	
	private MyIconView tv_showOwnerIcon;//楼主头像
	private TextView tv_showOwnerName;//昵称
	private ImageView iv_showOwnerLv;//等级
	private TextView tv_showOwnerTime;//最近回复时间
	private TextView tv_showOwnerAge;//年龄
	private LinearLayout liner_focusSomeone;
	private ImageView iv_foucs;

	private FragmentManager manager;
	/**
	 * Begun in initView and committed once in showUnderPost; a FragmentTransaction can be
	 * committed only once, so any further fragment change needs a new one.
	 */
	private FragmentTransaction transaction;

	private String groupId;//群组id
	private String postId;//评论对应的postid
	private CommentFragment commentFragment;
	private ConstellationFragment constellationFragment;
	/**
	 * Created empty in initView and filled by the post-info callback; getOtherInfo reads its
	 * anonymity flag, so it must be parsed before the profile reply is handled.
	 */
	private PostInfo info;

	/**
	 * Stays null until the owner's profile reply arrives, so report or follow clicks made earlier
	 * pass null as the id.
	 */
	private String otherUserId;

	/**
	 * Starts false, so a follow click before the isFocused reply sends OPType "1" (follow).
	 */
	private boolean isFocused;//是否关注

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postofgroupinfo);
		// If the postId extra is absent, showUnderPost adds no comment fragment.
		postId=getIntent().getStringExtra("postId");
		groupId=getIntent().getStringExtra("groupId");
		findView();
		initView();
	
	}

	public void findView(){
		groupPostFrame=(FrameLayout)findViewById(R.id.groupPostFrame);
		tv_showOwnerIcon=(MyIconView)findViewById(R.id.tv_showOwnerIcon);
		tv_showOwnerName=(TextView)findViewById(R.id.tv_showOwnerName);
		iv_showOwnerLv=(ImageView)findViewById(R.id.iv_showOwnerLv);
		tv_showOwnerTime =(TextView)findViewById(R.id.tv_showOwnerTime);
		tv_showOwnerAge=(TextView)findViewById(R.id.tv_showOwnerAge);
		liner_focusSomeone=(LinearLayout)findViewById(R.id.liner_focusSomeone);
		liner_focusSomeone.setOnClickListener(this);
		
		iv_foucs=(ImageView)findViewById(R.id.iv_foucs);
	}
	
	public void initView(){
		InitUserTitle.getInstance().initTitle(this, "详情");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);
		InitUserTitle.getInstance().title_righticon.setImageResource(R.drawable.search_btn_jubao);
		InitUserTitle.getInstance().title_righticon.setOnClickListener(this);
		// Must exist before getPostBaseInfo runs, because its callback parses into this instance.
		info=new PostInfo();
		manager=getSupportFragmentManager();
		// Has to be begun before showUnderPost, which adds to and commits this transaction.
		transaction=manager.beginTransaction();
		showUnderPost();
		getPostBaseInfo(postId);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		case R.id.user_righticon:
			//1-用户 2-帖子 3-回复
			if(MySelfInfo.getInstance().isbHasData()){
				reportSomeOne(otherUserId);
			}else{
				Intent intent=new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.liner_focusSomeone:
			//关注某人
			if (MySelfInfo.getInstance().isbHasData()) {
				// The current follow state picks the operation: followed sends "2" (unfollow), not
				// followed sends "1" (follow).
				if(isFocused){
					String OPType="2";//2-取消关注1-关注
					focusSomeOne(otherUserId, OPType);
				}else{
					String OPType="1";
					focusSomeOne(otherUserId, OPType);
				}
			}else{
				Intent intent=new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		default:
			break;
		}
	}
	
	private void showUnderPost(){
		if (postId !=null) {
			// Both fragments are built with constructor arguments; the comment fragment wraps the
			// constellation fragment and gets its query (type, matchId = postId, rankType) through
			// the argument bundle.
			constellationFragment=new ConstellationFragment(postId,"group");
			commentFragment=new CommentFragment(constellationFragment,false,groupId);
			// Called with this activity before the fragment is added to the container.
			commentFragment.findView(this);
			Bundle bundle = new Bundle();
			bundle.putString("type", "2");
			bundle.putString("matchId", postId);
			bundle.putString("rankType", "1");
			commentFragment.setArguments(bundle);
			transaction.add(R.id.groupPostFrame, commentFragment);
			transaction.show(commentFragment).commit();
		}
		
	}
	
	// 获取帖子基本信息
	public void getPostBaseInfo(final String postIds) {

		// The endpoint takes a JSON array of ids; a single id "p1" is sent as ["p1"].
		JSONArray postIdArray = new JSONArray();
		postIdArray.put(postIds);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postIds", postIdArray.toString()));

		ServerApi.request("post/postBaseInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {

						// A missing reply or a nonzero errCode leaves the header empty with no
						// message to the user.
						if (message == null || message.errCode != 0) {
							return;
						}

						try {
							JSONObject jsonObject = message.data
									.getJSONObject("baseInfos");

							// The reply's baseInfos object is keyed by the same post id string
							// that was sent.
							JSONObject jsObject = jsonObject.getJSONObject(postIds);

							info.parseData(jsObject);
							
							// A reply time of "0" hides the label; INVISIBLE keeps its layout
							// space so the header does not shift.
							if (info.getPostRecentReplyTime().equals("0")) {
								tv_showOwnerTime.setVisibility(View.INVISIBLE);
							} else {
								tv_showOwnerTime.setVisibility(View.VISIBLE);
								tv_showOwnerTime.setText(DateUtil.getData(info
										.getPostRecentReplyTime()));
							}
							// The owner's profile is fetched only after the post info is parsed,
							// so info is populated when its anonymity flag is read.
							getOtherInfo(info.getPostOwner());
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	// 获取楼主基本信息
		public void getOtherInfo(String owner) {
			final List<String> otherIdList = new ArrayList<String>();
			otherIdList.add(owner);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// ArrayList.toString is used here, so owner "42" is sent as [42] and the id is not
			// quoted the way a JSON array would quote it.
			params.add(new BasicNameValuePair("userIds", otherIdList.toString()));

			ServerApi.request("common/getOtherBaseInfo", params, null,
					new ServerApi.IApiMessageHandler() {

						@SuppressWarnings("deprecation")
						@Override
						public void handleMessage(ApiMessage message, Object cbData) {

							if (message == null || message.errCode != 0) {
								return;
							}

							try {
								JSONObject baseInfos = message.data
										.getJSONObject("baseInfos");
								// 取第一个
								JSONObject jsonObject = baseInfos.getJSONObject(otherIdList
										.get(0));
								// Final so the icon click listener created below can read the
								// owner's userId.
								final OtherBaseInfo otherBaseInfo = new OtherBaseInfo();
								otherBaseInfo.loadData(jsonObject);
								
								otherUserId=otherBaseInfo.userId;
								
								// When the viewer owns the post, the follow button is hidden.
								if (MySelfInfo.getInstance().getUserId() != null && MySelfInfo.getInstance().getUserId().equals(otherUserId)) {
									// 查看的是自己的信息，隐藏关注按钮
									liner_focusSomeone.setVisibility(View.INVISIBLE);
								}

								// 查看是否关注，判断显示图标
								if (MySelfInfo.getInstance().isbHasData()) {
									// The follow state is asked for only when the viewer is logged
									// in; otherwise isFocused stays false and the default icon
									// remains.
									judgeisFocus(otherUserId);
								}
								//判断是否匿名
								if (info.getIsHideName().equals("0")) {
									//如果不是匿名的话，初始化赋值
									if(!otherBaseInfo.smallIcon.equals("")){
										ImageLoader.getInstance().displayImage(otherBaseInfo.smallIcon, tv_showOwnerIcon);
									}
									tv_showOwnerName.setText(otherBaseInfo.nickName);
									int resourceId = LevelUtil.getLevelBackgroundResource(otherBaseInfo.lv);
									iv_showOwnerLv.setImageResource(resourceId);
									String brithday = otherBaseInfo.birthDay;
									
									// An empty birthday leaves the age label unchanged.
									if (!brithday.equals("")) {
										// The age is the current year minus the first four
										// characters of birthDay; a prefix ten years before the
										// current year shows 10岁.
										String year = brithday.substring(0, 4);
										int time = Calendar.getInstance().get(
												Calendar.YEAR);
										//是保密还是非保密，显示年龄
										if (otherBaseInfo.showBirthDay.equals("0")) {
											// A showBirthDay value of "0" shows the computed age;
											// any other value shows 保密.
											tv_showOwnerAge
													.setText((time - Integer.valueOf(year).intValue()) + "岁");
											} else {
												tv_showOwnerAge.setText("保密");
										}
									}
									// The profile link is set in this non-anonymous branch,
									// whatever the birthday.
									tv_showOwnerIcon.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Opening the owner's profile requires login;
											// otherwise the tap leads to the login screen.
											if(MySelfInfo.getInstance().isbHasData()){
												Intent intent = new Intent(PostOfGroupInfoActivity.this, OtherMiInfoActivity.class);
												intent.putExtra("userId", otherBaseInfo.userId);
												startActivity(intent);
											}else{
												Intent intent = new Intent(PostOfGroupInfoActivity.this, LoginActivity.class);
												startActivity(intent);
											}
										}
									});
								}else{
									//匿名的话，固定值
									tv_showOwnerIcon.setImageResource(R.drawable.icon_hindename);
									// Anonymous posts still show the owner's real level from the
									// profile, while the name and icon are fixed.
									tv_showOwnerName.setText("匿名");
									int resourceId = LevelUtil.getLevelBackgroundResource(otherBaseInfo.lv);
									iv_showOwnerLv.setImageResource(resourceId);
									String brithday = otherBaseInfo.birthDay;
									//匿名头像不可点击
									tv_showOwnerIcon.setClickable(false);
									//匿名隐藏关注
									liner_focusSomeone.setVisibility(View.INVISIBLE);
									// The age is shown with the same rule as the non-anonymous
									// branch.
									if (!brithday.equals("")) {
										String year = brithday.substring(0, 4);
										int time = Calendar.getInstance().get(
												Calendar.YEAR);
										//是保密还是非保密，显示年龄
										if (otherBaseInfo.showBirthDay.equals("0")) {
											tv_showOwnerAge
													.setText((time - Integer.valueOf(year).intValue()) + "岁");
											} else {
												tv_showOwnerAge.setText("保密");
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						};
					});
		}
		
	// 是否关注 key-关注用户id
		public void judgeisFocus(String userId) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userId));
			ServerApi.request("c_client/isFocused", params, null,
					new ServerApi.IApiMessageHandler() {

						@Override
						public void handleMessage(ApiMessage message, Object cbData) {

							// A null reply is ignored silently; a server error is shown as a toast
							// with the server's message.
							if (message == null) {
								return;
							}
							if (message.errCode == 0) {
								try {
									isFocused = message.data
											.getBoolean("isFocused");
									// The followed state shows the unfocus drawable and the
									// unfollowed state shows foucs, so the icon matches what the
									// next click will do.
									if (isFocused) {
										iv_foucs.setImageResource(R.drawable.unfocus);
									} else {
										iv_foucs.setImageResource(R.drawable.foucs);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(PostOfGroupInfoActivity.this,
										message.errMessage, Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}

		// 关注/取消关注
		public void focusSomeOne(String userid, String OPType) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", userid));
			// 2-取消关注1-关注
			params.add(new BasicNameValuePair("OPType", OPType));

			ServerApi.request("c_client/focusOP", params, null,
					new ServerApi.IApiMessageHandler() {

						@Override
						public void handleMessage(ApiMessage message, Object cbData) {

							if (message == null) {
								return;
							}

							if (message.errCode == 0) {
								try {
									// The follow state is taken from the server's reply rather
									// than flipped locally, so the icon and the next OPType follow
									// what the server reports.
									isFocused = message.data
											.getBoolean("isFocused");
									if (isFocused) {
										iv_foucs.setImageResource(R.drawable.unfocus);
									} else {
										iv_foucs.setImageResource(R.drawable.foucs);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(PostOfGroupInfoActivity.this,
										message.errMessage, Toast.LENGTH_SHORT)
										.show();
							}

						}
					});
		}
		// 举报 对象类型 1-用户 2-帖子 3-回复
		public void reportSomeOne( String id) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Type "1" marks the reported object as a user, and reportedId is the post owner's id.
			params.add(new BasicNameValuePair("type", "1"));
			params.add(new BasicNameValuePair("reportedId", id));
			ServerApi.request("c_client/report", params, null,
					new ServerApi.IApiMessageHandler() {

						@Override
						public void handleMessage(ApiMessage message, Object cbData) {

							if (message == null) {
								return;
							}
							if (message.errCode == 0) {
								Toast.makeText(PostOfGroupInfoActivity.this,
										"举报成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PostOfGroupInfoActivity.this,
										message.errMessage, Toast.LENGTH_SHORT)
										.show();
							}

						}
					});
		}
}
