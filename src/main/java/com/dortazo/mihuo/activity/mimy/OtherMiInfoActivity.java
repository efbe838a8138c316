/*
 * Shows another user's profile page, identified by the "userId" intent extra. Two server requests
 * start together: one fills the fan, post, praise and follow counters, and one loads the base
 * profile into otherBaseInfo and then calls initView. Only after that second request succeeds does
 * the page get its click listeners, its first tab, and its name, signature, constellation, level,
 * age and icon. The two tabs swap a status fragment and an information fragment by hiding and
 * showing them in one transaction. The settings menu sends follow, blacklist, ignore and report
 * requests, and updates MySelfInfo's blacklist and ignore lists to match.
 */
package com.dortazo.mihuo.activity.mimy;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherMiInfoActivity extends FragmentActivity implements View.OnClickListener {

	private FrameLayout frame_show;
	private LinearLayout ll_my, ll_myRecord;
	private TextView tv_showMyBottom, tv_showRecordBottom;
	private TextView tv_my, tv_myRecord, tv_numberOfFans, tv_numberOfPosts,
			tv_numberOfPrise, tv_numberOfFoucs, tv_userName, tv_myNote,
			tv_constellation, tv_userAge;

	private ImageView iv_mimy_level;

	private String userId;

	private FragmentManager manager;
	private MyInfoFragment myInfoFragment;
	private MyRecordFragment myRecordFragment;

	private OtherinfoStatusFragment statusFragment;
	private OtherInfoInfomationFragment infomationFragment;

	private MyIconView imageView_icon;
	private ImageView btn_back;
	private ImageView btn_set;
	private ImageView btn_signIn;
	private OtherBaseInfo otherBaseInfo;
	/**
	 * Points at the activity itself; the server callbacks use it as the Toast context.
	 */
	private Context mcontext = this;

	private RelativeLayout btn_back_layout;

	private int postion;
	/**
	 * Current calendar year, set in initView; age is this minus the birth year.
	 */
	private int time;
	/**
	 * year, month and day stay empty until initView parses a non-empty birthday, and empty means
	 * unknown to the display code.
	 */
	private String year = "";
	private String month = "";
	private String day = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_mimy);

		// The same id is sent with every request and menu action on this page.
		userId = this.getIntent().getStringExtra("userId");

		manager = getSupportFragmentManager();

		findViews();
	}

	public void findViews() {
		frame_show = (FrameLayout) findViewById(R.id.frame_show);
		ll_my = (LinearLayout) findViewById(R.id.ll_my);
		ll_myRecord = (LinearLayout) findViewById(R.id.ll_myRecord);
		tv_showMyBottom = (TextView) findViewById(R.id.tv_showMyBottom);
		tv_showRecordBottom = (TextView) findViewById(R.id.tv_showRecordBottom);
		tv_my = (TextView) findViewById(R.id.tv_my);
		tv_myRecord = (TextView) findViewById(R.id.tv_myRecord);
		tv_my.setText("动态");
		tv_myRecord.setText("资料");

		tv_numberOfFans = (TextView) findViewById(R.id.tv_numberOfFans);
		tv_numberOfPosts = (TextView) findViewById(R.id.tv_numberOfPosts);
		tv_numberOfPrise = (TextView) findViewById(R.id.tv_numberOfPrise);
		tv_numberOfFoucs = (TextView) findViewById(R.id.tv_numberOfFoucs);

		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_myNote = (TextView) findViewById(R.id.tv_myNote);
		tv_constellation = (TextView) findViewById(R.id.tv_constellation);
		iv_mimy_level = (ImageView) findViewById(R.id.iv_mimy_level);
		tv_userAge = (TextView) findViewById(R.id.tv_userAge);

		imageView_icon = (MyIconView) findViewById(R.id.imageView_icon);

		btn_signIn = (ImageView) findViewById(R.id.btn_signIn);
		btn_signIn.setVisibility(View.GONE);

		btn_set = (ImageView) findViewById(R.id.btn_set);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back_layout = (RelativeLayout) findViewById(R.id.btn_back_layout);
		// Created before the requests start, because the base-info callback loads into this object
		// and initView reads it.
		otherBaseInfo = new OtherBaseInfo();
		// The two requests run independently and their replies may come back in either order; the
		// counters do not depend on initView.
		getOtherNumberInfo(userId);
		getOtherInfo();

	}

	/**
	 * Runs only from the successful base-info callback, so until then taps on the tabs, back and
	 * settings do nothing.
	 */
	public void initView() {

		// 记录选项卡被选择状态
		setTabSellection(0);

		ll_my.setOnClickListener(this);
		ll_myRecord.setOnClickListener(this);

		btn_set.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_back_layout.setOnClickListener(this);

		imageView_icon.setOnClickListener(this);

		String brithday = otherBaseInfo.birthDay;
		// A non-empty birthDay must be at least eight characters: four year digits, then two month
		// digits, then two day digits. Shorter text makes substring throw
		// StringIndexOutOfBoundsException.
		if (!brithday.equals("")) {
			year = brithday.substring(0, 4);
			month = brithday.substring(4, 6);
			day = brithday.substring(6, 8);
		}

		Calendar ca = Calendar.getInstance();
		time = ca.get(Calendar.YEAR); // 获取年份

		tv_userName.setText(otherBaseInfo.nickName);
		tv_myNote.setText("个性签名：" + otherBaseInfo.note);

		// Integer.valueOf drops a leading zero, so a month of "04" and a day of "09" reach
		// ConstellationUtil as 4 and 9.
		if (!month.equals("") && !day.equals("")) {
			tv_constellation.setText("星座："
					+ ConstellationUtil.getConstellation(Integer.valueOf(month),
							Integer.valueOf(day)));
		} else {
			tv_constellation.setText("星座：");
		}

		int resourceId = LevelUtil
				.getLevelBackgroundResource(otherBaseInfo.lv);
		iv_mimy_level.setImageResource(resourceId);

		// "0" shows the age as a plain year difference that ignores month and day, so someone born
		// late in the year is counted one year older before their birthday. "1" shows it as
		// hidden, and any other value leaves the age text unchanged.
		if (otherBaseInfo.showBirthDay.equals("0")) {
			if (year.equals("")) {
				tv_userAge.setText("年龄：");
			} else {
				tv_userAge.setText("年龄：" + (time - Integer.valueOf(year)));
			}
		} else if (otherBaseInfo.showBirthDay.equals("1")) {
			tv_userAge.setText("年龄：保密");
		}

		// An empty or null small icon URL falls back to the bundled default head image.
		if (TextUtils.isEmpty(otherBaseInfo.smallIcon)) {
			imageView_icon.setImageResource(R.drawable.my_head);
		} else {
			ImageLoader.getInstance().displayImage(otherBaseInfo.smallIcon,
					imageView_icon);
		}

	}

	/**
	 * Asks for base info with a list of ids, so the id is sent as List.toString(). An id "42" goes
	 * out as "[42]", and the reply is read from baseInfos under the key "42".
	 */
	public void getOtherInfo() {
		final List<String> otherIdList = new ArrayList<String>();
		otherIdList.add(userId);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userIds", otherIdList.toString()));

		ServerApi.request("common/getOtherBaseInfo", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// A null message, a non-zero errCode or a JSONException all leave the page
						// without initView, so it stays unpopulated and without click handlers.
						if (message != null) {
							if (message.errCode == 0) {
								try {
									JSONObject resultInfo = message.data.getJSONObject("baseInfos");
									JSONObject result = resultInfo.getJSONObject(otherIdList.get(0));
									otherBaseInfo.loadData(result);
									initView();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The selected tab gets red bold text and a red underline 3 pixels high. The other tab
		// gets gray normal text and a 2-pixel underline.
		switch (v.getId()) {
		// 动态
		case R.id.ll_my:
			setTabSellection(0);
			tv_my.setTextColor(getResources().getColor(R.color.red));
			tv_my.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_myRecord.setTextColor(getResources().getColor(R.color.text_color_gray_5));
			tv_myRecord.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			tv_showMyBottom.setBackgroundColor(getResources().getColor(R.color.red));
			tv_showRecordBottom.setBackgroundColor(getResources().getColor(R.color.text_color_gray_5));
			LinearLayout.LayoutParams tMy = (LinearLayout.LayoutParams) tv_showMyBottom.getLayoutParams();
			tMy.height = 3;
			tv_showMyBottom.setLayoutParams(tMy);
			// This replaces the color set just above, so the unselected underline ends up in
			// text_color_otherinfo.
			tv_showRecordBottom.setBackgroundColor(getResources().getColor(R.color.text_color_otherinfo));
			LinearLayout.LayoutParams tRecord = (LinearLayout.LayoutParams) tv_showRecordBottom.getLayoutParams();
			tRecord.height = 2;
			tv_showRecordBottom.setLayoutParams(tRecord);
			break;
		// 资料
		case R.id.ll_myRecord:
			setTabSellection(1);
			tv_my.setTextColor(getResources().getColor(R.color.text_color_gray_5));
			tv_my.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_myRecord.setTextColor(getResources().getColor(R.color.red));
			tv_myRecord.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			tv_showMyBottom.setBackgroundColor(getResources().getColor(R.color.text_color_otherinfo));
			tv_showRecordBottom.setBackgroundColor(getResources().getColor(R.color.red));

			LinearLayout.LayoutParams ttMy = (LinearLayout.LayoutParams) tv_showMyBottom.getLayoutParams();
			ttMy.height = 2;
			tv_showMyBottom.setLayoutParams(ttMy);
			tv_showRecordBottom.setBackgroundColor(getResources().getColor(R.color.red));
			LinearLayout.LayoutParams ttRecord = (LinearLayout.LayoutParams) tv_showRecordBottom.getLayoutParams();
			ttRecord.height = 3;
			tv_showRecordBottom.setLayoutParams(ttRecord);
			break;
		
		case R.id.btn_back_layout:
		case R.id.btn_back:
			finish();
			break;

		// The menu opens only when the signed-in user's own data is loaded, because its choices
		// read MySelfInfo's blacklist and ignore lists.
		case R.id.btn_set:
			if (MySelfInfo.getInstance().isbHasData()) {
				showSetMenu();
			} else {
				new UserIsLoading(this);
				StaticVariable.fragmentType = 4;
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each menu choice picks the operation from the current state. When the relation already
	 * exists it sends "2" to undo it, and otherwise "1" to set it. The popup is dismissed after
	 * any click, including ids that match no case.
	 */
	private void showSetMenu() {
		OpenMyPopuWindow.set_MeOther_Relationship(OtherMiInfoActivity.this,
				R.id.ll_my, userId, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.textView_attention:
							boolean isFouse = OpenMyPopuWindow.getIsFouse();
							if (isFouse) {
								SetFocus(userId, "2");
							} else {
								SetFocus(userId, "1");
							}

							break;
						case R.id.blacklist_text:
							if (MySelfInfo.getInstance().getBlacklist().contains(userId)) {
								SetBlacklist(userId, "2");
							} else {
								SetBlacklist(userId, "1");
							}
							break;
						case R.id.textView_shielding_notice:
							if (MySelfInfo.getInstance().getIgnoreList().contains(userId)) {
								SetIgnore(userId, "2");
							} else {
								SetIgnore(userId, "1");
							}
							break;
						case R.id.textView_report:
							SetReport(userId);
						}
						OpenMyPopuWindow.dismiss();
					}
				});
	}

	/**
	 * 获取其他用户的总资料信息(比如粉丝数，关注数 等)
	 * 
	 * @param userId
	 */
	public void getOtherNumberInfo(String userId) {
		// Posts the user id and expects the four totals as strings in message.data.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));

		ServerApi.request("common/getNumberInfo", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
								try {
									// All four keys are read before any text is set, so one
									// missing key throws before the first setText and leaves every
									// counter unchanged.
									String focusNum = message.data.getString("focusNum");
									String fansNum = message.data.getString("fansNum");
									String praiseNum = message.data.getString("praiseNum");
									String postNum = message.data.getString("postNum");
									tv_numberOfFans.setText(fansNum);
									tv_numberOfPosts.setText(postNum);
									tv_numberOfPrise.setText(praiseNum);
									tv_numberOfFoucs.setText(focusNum);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}
				});
	}

	/**
	 * 设置拉黑
	 * 
	 * @param userId
	 * @param OPType
	 *            1:拉黑 2:取消拉黑
	 */
	public void SetBlacklist(final String userId, String OPType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("OPType", OPType));

		ServerApi.request("c_client/blacklistOP", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
								Toast.makeText(mcontext, "设置成功",
										Toast.LENGTH_SHORT).show();

								if (MySelfInfo.getInstance().getBlacklist().contains(userId)) {
									MySelfInfo.getInstance().getBlacklist().remove(userId);
								} else {
									MySelfInfo.getInstance().getBlacklist().add(userId);
								}
							} else {
								Toast.makeText(mcontext, message.errMessage,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

	}

	/**
	 * 举报
	 * 
	 * @param userId
	 */
	public void SetReport(String userId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reportedId", userId));
		params.add(new BasicNameValuePair("type", "1"));

		ServerApi.request("c_client/report", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
								Toast.makeText(mcontext, "举报成功",
										Toast.LENGTH_SHORT).show();
							} else {
								// String concatenation turns a null errMessage into the text
								// "null" rather than throwing.
								Toast.makeText(mcontext,
										"" + message.errMessage,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * 关注 取消关注
	 * 
	 * @param userId
	 * @param OPType
	 *            1:关注 2:取消关注
	 */
	public void SetFocus(String userId, String OPType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("OPType", OPType));

		ServerApi.request("c_client/focusOP", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
								try {
									// The returned flag is read but not stored; if the key is
									// missing, the JSONException also skips the success Toast.
									message.data.getBoolean("isFocused");
									Toast.makeText(mcontext, "设置成功",
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}
				});
	}

	/**
	 * 屏蔽消息 取消屏蔽
	 * 
	 * @param userId
	 * @param OPType
	 *            1 屏蔽对方 2 取消屏蔽
	 */
	public void SetIgnore(final String userId, String OPType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("OPType", OPType));

		ServerApi.request("c_client/ignoreListOP", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
								Toast.makeText(mcontext, "设置成功",
										Toast.LENGTH_SHORT).show();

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

	/**
	 * 设置选项卡被选择后的状态
	 * 
	 * @param index
	 *            选项卡序列号
	 */
	private void setTabSellection(int index) {
		// Hides every fragment created so far, then adds the chosen one on first use or shows it
		// again. Each tab has its own container, and only one tab is visible at a time.
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 为选项卡一选择时若其对应fragment尚未被实例化
			if (statusFragment == null) {
				statusFragment = OtherinfoStatusFragment.getInstance(otherBaseInfo.userId);
				transaction.add(R.id.mimy_status, statusFragment);
			} else {
				transaction.show(statusFragment);
			}
			break;
		case 1:
			if (infomationFragment == null) {
				// The information fragment gets the whole loaded profile object, so this must also
				// run after loadData.
				infomationFragment = OtherInfoInfomationFragment.getInstance(otherBaseInfo);
				transaction.add(R.id.mimy_infomation, infomationFragment);
			} else {
				transaction.show(infomationFragment);
			}
			break;
		}
		// Commits even after the activity's state has been saved, accepting that the change may be
		// lost when the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	// 隐藏没选中的fragment
	private void hideFragments(FragmentTransaction transaction) {
		// Either fragment may still be null if its tab has never been opened, so each is checked
		// before hiding.
		if (statusFragment != null) {
			transaction.hide(statusFragment);
		}
		if (infomationFragment != null) {
			transaction.hide(infomationFragment);
		}
	}

}
