/*
 * Shows the profile of one user whose id arrives in the "userId" intent extra, and offers
 * blacklist, report, follow and ignore actions on that user. onCreate reads the id and builds the
 * image options, then initView binds the views and starts the base-info request. When that reply
 * parses, showInfo fills the fields and starts a second request for the fan and praise counts. The
 * settings button opens an action menu only when MySelfInfo has data. Each menu choice sends one
 * request, and a successful blacklist or ignore change is mirrored into MySelfInfo's shared lists.
 */
package com.dortazo.mihuo.activity.mipictext;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.constant.UserIsLoading;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.utils.ConstellationUtil;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名人个人信息介绍
 * 
 */
public class FamousPersonInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * 返回按钮
	 */
	private RelativeLayout famous_person_info_back;
	/**
	 * 设置按钮
	 */
	private RelativeLayout famous_person_info_set;

	private TextView famous_person_info_zancount;

	private TextView famous_person_info_funscount;

	private MyIconView famous_person_info_icon;

	private TextView famous_person_info_age;

	private TextView famous_person_info_coll;

	private TextView famous_person_info_blood;

	private TextView famous_person_info_content;

	private String userId;

	private TextView famous_person_info_name;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_famous_person_info);

		// The same id picks this user's object out of the base-info reply, and it is the target of
		// every menu action.
		userId = getIntent().getStringExtra("userId");

		// The field is still null here, so only the returned object, built around the default head
		// drawable, is used when showInfo loads the icon.
		options = ImageLoaderUtils.getInstance().setOptions(options, R.drawable.my_head);

		initView();
	}

	private void initView() {
		famous_person_info_back = (RelativeLayout) findViewById(R.id.famous_person_info_back);
		famous_person_info_set = (RelativeLayout) findViewById(R.id.famous_person_info_set);
		famous_person_info_zancount = (TextView) findViewById(R.id.famous_person_info_zancount);
		famous_person_info_funscount = (TextView) findViewById(R.id.famous_person_info_funscount);
		famous_person_info_icon = (MyIconView) findViewById(R.id.famous_person_info_icon);
		famous_person_info_age = (TextView) findViewById(R.id.famous_person_info_age);
		famous_person_info_coll = (TextView) findViewById(R.id.famous_person_info_coll);
		famous_person_info_blood = (TextView) findViewById(R.id.famous_person_info_blood);
		famous_person_info_content = (TextView) findViewById(R.id.famous_person_info_content);
		famous_person_info_name = (TextView) findViewById(R.id.famous_person_info_name);

		famous_person_info_back.setOnClickListener(this);
		famous_person_info_set.setOnClickListener(this);

		// The request is sent only after every view is bound, because its callback writes straight
		// into those views.
		getFamouspersonInfoData();
	}

	private void getFamouspersonInfoData() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The id is sent as a one-element bracketed list, so "123" goes out as "[123]". The
		// reply's baseInfos object is keyed by the plain id string.
		params.add(new BasicNameValuePair("userIds", "[" + userId + "]"));
		ServerApi.request("common/getOtherBaseInfo", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage msg, Object cbData) {
				if (msg != null) {
					OtherBaseInfo otherBaseInfo = null;
					JSONObject resultOther;
					try {
						// The expected reply shape is data.baseInfos.<userId>. If either lookup
						// throws, otherBaseInfo stays null and the page keeps its layout defaults.
						resultOther = msg.data.getJSONObject("baseInfos");
						JSONObject userInfo = resultOther.getJSONObject(userId);
						otherBaseInfo = new OtherBaseInfo();
						otherBaseInfo.loadData(userInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// showInfo runs only when an object was created. A null msg or a failed lookup
					// shows nothing.
					if (otherBaseInfo != null) {
						showInfo(otherBaseInfo);
					}
				}
			}
		});
	}

	private void showInfo(OtherBaseInfo otherBaseInfo) {
		// 网络请求获取用户粉丝数和赞数
		if (!TextUtils.isEmpty(otherBaseInfo.userId)) {
			// The counts are fetched with the id from the reply rather than the intent's id, and
			// not at all when that id is empty.
			getNumberInfo(otherBaseInfo.userId);
		}
		// 设置图标
		ImageLoader.getInstance().displayImage(otherBaseInfo.smallIcon, famous_person_info_icon, options);
		if (!TextUtils.isEmpty(otherBaseInfo.nickName)) {
			famous_person_info_name.setText(otherBaseInfo.nickName);
		}
		if (!TextUtils.isEmpty(otherBaseInfo.birthDay)) {
			// birthDay is read as eight digits after trimming: characters 0–4 are the year, 4–6
			// the month and 6–8 the day. Age is only the current year minus the birth year,
			// ignoring month and day. A shorter string or non-digits throws here, and this method
			// catches nothing.
			int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(otherBaseInfo.birthDay.trim().substring(0, 4));
			famous_person_info_age.setText(age + "");

			int month = Integer.valueOf(otherBaseInfo.birthDay.trim().substring(4, 6));

			int day = Integer.valueOf(otherBaseInfo.birthDay.trim().substring(6, 8));
			// The month and day from the string go to ConstellationUtil, and its result is shown
			// as returned.
			String constellation = ConstellationUtil.getConstellation(month, day);
			famous_person_info_coll.setText(constellation);
		}
		// Empty note or blood type leaves whatever text the layout already has.
		if (!TextUtils.isEmpty(otherBaseInfo.note)) {
			famous_person_info_content.setText(otherBaseInfo.note);
		}
		if (!TextUtils.isEmpty(otherBaseInfo.bloodType)) {
			famous_person_info_blood.setText(otherBaseInfo.bloodType);
		}
	}

	/**
	 * 获取粉丝和赞
	 */
	private void getNumberInfo(String userId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		ServerApi.request("common/getNumberInfo", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage msg, Object cbData) {
				if (msg != null) {
					try {
						JSONObject jsonObject = msg.data;
						// Both keys are read before either view is set, so a missing key throws
						// and neither count is updated.
						String fansNum = jsonObject.getString("fansNum");
						String praiseNum = jsonObject.getString("praiseNum");
						// 设置粉丝和赞
						if (!TextUtils.isEmpty(fansNum)) {
							famous_person_info_funscount.setText(fansNum);
						}
						if (!TextUtils.isEmpty(praiseNum)) {
							famous_person_info_zancount.setText(praiseNum);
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
		int id = v.getId();
		switch (id) {
		case R.id.famous_person_info_back:
			finish();
			break;
		case R.id.famous_person_info_set:
			// 判断是否登录，未登录或者登录失效，请登录后查看
			if (MySelfInfo.getInstance().isbHasData()) {
				// 弹出用户操作菜单
				showSetMenu();
			} else {
				// Without login data no menu opens; the login prompt is created with this
				// activity, and fragmentType is set to 4.
				new UserIsLoading(FamousPersonInfoActivity.this);
				StaticVariable.fragmentType = 4;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出黑名单、举报、关注和屏蔽的操作菜单
	 */
	private void showSetMenu() {
		// 选择性操作用户
		OpenMyPopuWindow.set_MeOther_Relationship(FamousPersonInfoActivity.this, R.id.ll_my, userId, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				// 黑名单
				case R.id.blacklist_text:
					// OPType comes from local state: "2" removes when the id is already
					// blacklisted, "1" adds otherwise. The list changes only on success, so after
					// a failed request the next tap sends the same operation again.
					if (MySelfInfo.getInstance().getBlacklist().contains(userId)) {
						// 移除黑名单
						SetBlacklist(userId, "2");
					} else {
						// 加入黑名单
						SetBlacklist(userId, "1");
					}
					break;
				case R.id.textView_report:
					// 举报
					SetReport(userId);
					break;
				case R.id.textView_attention:
					// 关注或取消关注
					boolean isFouse = OpenMyPopuWindow.getIsFouse();
					if (isFouse) {
						// 取消关注
						SetFocus(userId, "2");
					} else {
						// 关注
						SetFocus(userId, "1");
					}
					break;
				case R.id.textView_shielding_notice:
					// 屏蔽通知
					if (MySelfInfo.getInstance().getIgnoreList().contains(userId)) {
						// 移除屏蔽
						SetIgnore(userId, "2");
					} else {
						// 屏蔽用户
						SetIgnore(userId, "1");
					}
					break;
				default:
					break;
				}
				// 关闭弹窗
				OpenMyPopuWindow.dismiss();

			}
		});
	}

	/**
	 * 拉黑单个用户
	 * 
	 * @param userId
	 * @param OPType
	 *            1加入2移除
	 */
	public void SetBlacklist(final String userId, final String OPType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("OPType", OPType));
		// Only errCode 0 counts as success, and a non-zero code shows nothing. On success the
		// local blacklist is toggled by its current contents, not by the OPType that was sent.
		ServerApi.request("c_client/blacklistOP", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage msg, Object cbData) {
				if (null != msg) {
					if (msg.errCode == 0) {
						Toast.makeText(FamousPersonInfoActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
						// 设置全局的黑名单
						if (MySelfInfo.getInstance().getBlacklist().contains(userId)) {
							MySelfInfo.getInstance().getBlacklist().remove(userId);
						} else {
							MySelfInfo.getInstance().getBlacklist().add(userId);
						}
					}
				}
			}
		});
	}

	/**
	 * 举报用户
	 * 
	 * @param userId
	 *            被举报的用户
	 * 
	 */
	public void SetReport(String userId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reportedId", userId));
		// The report always goes out with type "1". On failure the server's errMessage is shown,
		// and the + "" turns a null message into the text null.
		params.add(new BasicNameValuePair("type", "1"));
		ServerApi.request("c_client/report", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage msg, Object cbData) {
				if (null != msg) {
					if (msg.errCode == 0) {
						Toast.makeText(FamousPersonInfoActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FamousPersonInfoActivity.this, msg.errMessage + "", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 关注联系人
	 * 
	 * @param OPType
	 *            1关注2取消
	 */
	public void SetFocus(final String userId, final String OPType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("OPType", OPType));
		ServerApi.request("c_client/focusOP", params, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage msg, Object cbData) {
				if (null != msg) {
					if (msg.errCode == 0) {
						try {
							// The isFocused value is read but discarded. If the key is missing,
							// the read throws and the success toast is skipped.
							msg.data.getBoolean("isFocused");
							Toast.makeText(FamousPersonInfoActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * 屏蔽名单
	 * 
	 * @param userId
	 * @param OPType
	 *            1加入2移除
	 */
	public void SetIgnore(final String userId, String OPType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("OPType", OPType));
		// This works like SetBlacklist, but on the ignore list. Success toggles the id in
		// MySelfInfo's ignore list by its current membership.
		ServerApi.request("c_client/ignoreListOP", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage msg, Object cbData) {
				if (null != msg) {
					if (msg.errCode == 0) {
						Toast.makeText(FamousPersonInfoActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
						// 设置屏蔽名单
						if (MySelfInfo.getInstance().getIgnoreList().contains(userId)) {
							MySelfInfo.getInstance().getIgnoreList().remove(userId);
						} else {
							MySelfInfo.getInstance().getIgnoreList().add(userId);
						}
					}
				}
			}
		});
	}

}
