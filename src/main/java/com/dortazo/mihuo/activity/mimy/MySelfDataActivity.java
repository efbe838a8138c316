/*
 * Shows and edits the signed-in user's profile held in the MySelfInfo singleton: level badge,
 * signature, birthday, constellation, city, marital status, avatar and two privacy switches.
 * initView fills the fields on create and again on every resume, so edits made in the activities
 * opened from onClick appear on return. Privacy toggles and avatar changes go through
 * setInfoParam, which sends one key and value to the server and, on success, copies the returned
 * fields into MySelfInfo and redraws through refreshUi. The avatar path runs from onClick through
 * onActivityResult and an upload callback that ends in setInfoParam. A logout button clears the
 * saved token and opens MiYuActivity.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.framework.net.UpLoadFile;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.user.FindPWDActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;
import com.dortazo.mihuo.cutominterface.IResponseStringDate;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.utils.SPUtil;
import com.dortazo.mihuo.utils.TakePhotoHelp;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MySelfDataActivity extends Activity implements View.OnClickListener
{
	private MyIconView iv_selfIcon;

	private ImageView iv_mysefLevel;

	private TextView tv_showXZ;

	// 显示用户个性签名
	private TextView tv_selfPersonalityName;
	// 显示用户生日
	private TextView tv_selfBirthday;

	private TextView show_cityInfo;
	// 当为1的时候公开卖弄，当为0的时候不公开显示生日
	private ImageView iv_secretBirthday;
	// 当为1的时候公开城市信息，当为0的时候不公开显示城市信息
	private ImageView iv_selfCityId;

	private TextView tv_showMaritalStatus;
	// 显示等级详情
	private RelativeLayout rl_showSelfLevel,rl_changeUserName,rl_changeSelfPersonalityName,rl_changeBirthday,rl_chooseMaritalStatus,rl_chooseCity,rl_change_Password;
	
	// 返回密友区
	private Button btn_outofback;
	/**
	 * TAKE_PHOTO_REQUEST is passed to the photo picker; PHOTO_REQUEST_CUT is the result code whose
	 * arrival triggers the avatar upload in onActivityResult.
	 */
	private final int PHOTO_REQUEST_CUT = 1;// 结果
	private final int TAKE_PHOTO_REQUEST = 2;// 结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myselfdata);
		findViews();
		initView();
	}

	public void findViews() {
		InitUserTitle.getInstance().initTitle(this, "我的资料");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);
		this.iv_selfIcon = (MyIconView) findViewById(R.id.iv_selfIcon);
		iv_selfIcon.setOnClickListener(this);
		this.iv_mysefLevel = (ImageView) findViewById(R.id.iv_mysefLevel);
		this.tv_showXZ = (TextView) findViewById(R.id.tv_showXZ);
		this.tv_selfPersonalityName = (TextView) findViewById(R.id.tv_selfPersonalityName);
		this.tv_selfBirthday = (TextView) findViewById(R.id.tv_selfBirthday);
		this.tv_showMaritalStatus = (TextView) findViewById(R.id.tv_showMaritalStatus);
		this.show_cityInfo = (TextView) findViewById(R.id.show_cityInfo);
		this.iv_secretBirthday = (ImageView) findViewById(R.id.iv_secretBirthday);
		iv_secretBirthday.setOnClickListener(this);
		this.iv_selfCityId = (ImageView) findViewById(R.id.iv_selfCityId);
		iv_selfCityId.setOnClickListener(this);
		
		this.rl_showSelfLevel=(RelativeLayout)findViewById(R.id.rl_showSelfLevel);
		rl_showSelfLevel.setOnClickListener(this);
		this.rl_changeUserName=(RelativeLayout)findViewById(R.id.rl_changeUserName);
		rl_changeUserName.setOnClickListener(this);
		this.rl_changeSelfPersonalityName=(RelativeLayout)findViewById(R.id.rl_changeSelfPersonalityName);
		rl_changeSelfPersonalityName.setOnClickListener(this);
		this.rl_changeBirthday=(RelativeLayout)findViewById(R.id.rl_changeBirthday);
		rl_changeBirthday.setOnClickListener(this);
		this.rl_chooseMaritalStatus=(RelativeLayout)findViewById(R.id.rl_chooseMaritalStatus);
		rl_chooseMaritalStatus.setOnClickListener(this);
		this.rl_chooseCity=(RelativeLayout)findViewById(R.id.rl_chooseCity);
		rl_chooseCity.setOnClickListener(this);
		this.rl_change_Password=(RelativeLayout)findViewById(R.id.rl_change_Password);
		rl_change_Password.setOnClickListener(this);
		this.btn_outofback = (Button) findViewById(R.id.btn_outofback);
		btn_outofback.setOnClickListener(this);
	}

	/**
	 * Reads every value from MySelfInfo on each call; onResume calls it again so the screen
	 * reflects edits made in the editor activities.
	 */
	public void initView() {
		// 显示用户等级
		int resourceId = LevelUtil.getLevelBackgroundResource(MySelfInfo
				.getInstance().getLv());
		iv_mysefLevel.setImageResource(resourceId);
		// 设置用户个性签名
		tv_selfPersonalityName.setText(MySelfInfo.getInstance().getNote());
		String brithday = MySelfInfo.getInstance().getBirthDay();
		// An empty birthday leaves the text view unchanged; otherwise the first eight characters
		// are split into year, month and day, so 19950312 shows as 1995年03月12日.
		if (brithday.equals("")) {
		} else {
			tv_selfBirthday.setText(brithday.substring(0, 4) + "年"
					+ brithday.substring(4, 6) + "月" + brithday.substring(6, 8)
					+ "日");
		}
		tv_showXZ.setText(MySelfInfo.getInstance().XZconstellation);
		show_cityInfo.setText(MySelfInfo.getInstance().getCityInfo());
		// Marital status codes "0", "1" and "2" map to three labels; any other value falls through
		// to 百合.
		if (MySelfInfo.getInstance().getMaritalStatus().equals("0")) {
			tv_showMaritalStatus.setText("少女");
		} else if (MySelfInfo.getInstance().getMaritalStatus().equals("1")) {
			tv_showMaritalStatus.setText("人妻");
		} else if (MySelfInfo.getInstance().getMaritalStatus().equals("2")) {
			tv_showMaritalStatus.setText("剩女");
		} else {
			tv_showMaritalStatus.setText("百合");
		}
		// The avatar and privacy switches are drawn by refreshUi, which setInfoParam also calls
		// after a server update.
		refreshUi();
	}

	@Override
	public void onClick(View v) {
		MySelfInfo info = MySelfInfo.getInstance();
		Intent intent=new Intent();
		switch (v.getId()) {
		// 点击更换头像
		case R.id.iv_selfIcon :
			// Opens the photo picker popup anchored at the icon view; TAKE_PHOTO_REQUEST is the
			// code onActivityResult receives when it returns.
			TakePhotoHelp.choosePhotoWithPop(R.id.iv_selfIcon, this, 512, 1,
					TAKE_PHOTO_REQUEST);
			break;
		case R.id.rl_showSelfLevel:
			intent.setClass(this,MySelfLevelActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_changeUserName:
			intent.setClass(this,ChangeUserNameActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_changeSelfPersonalityName:
			intent.setClass(this, ChangePersonalityActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_changeBirthday:
			intent.setClass(this, ChangeBirthDayActivity.class);
			startActivity(intent);
			break;
		// Sends the opposite of the current flag, where "0" means shown and any other value
		// counts as hidden (保密). The switch icon changes only after the server confirms.
		case R.id.iv_secretBirthday:
			String key;
			key = "showBirthDay";
			String val;
			if (info.getShowBirthDay().equals("0")) {
				val = "1";
			} else {
				val = "0";
			}
			setInfoParam(key, val);
			break;
		case R.id.rl_chooseCity:
			intent.setClass(this, ChooseCityActivity.class);
			startActivity(intent);
			break;
		// Same toggle as the birthday switch, applied to the showCityInfo flag.
		case R.id.iv_selfCityId:
			String key1;
			key1 = "showCityInfo";
			String val1;
			if (info.getShowCityInfo().equals("0")) {
				val1 = "1";
			} else {
				val1 = "0";
			}
			setInfoParam(key1, val1);
			break;
		case R.id.rl_chooseMaritalStatus:
			// 点击更换婚姻状况
			intent.setClass(this, ChangemaritalStatusActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_change_Password:
			intent.setClass(this, FindPWDActivity.class);
			// Reuses FindPWDActivity, passing type "change" in the intent extras.
			intent.putExtra("type", "change");
			startActivity(intent);
			break;
		case R.id.btn_outofback:
			// Shows a confirm popup; only a click on btn_sureCancelFocusGroup logs out, and other
			// clicks in the popup do nothing here.
			OpenMyPopuWindow.outOfGroup(this, R.id.btn_outofback,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_sureCancelFocusGroup:
								// Logout order: drop the in-memory profile, overwrite the token in
								// the "login" preferences with an empty string, reset the
								// StaticVariable fragment flags to true and 0, then open
								// MiYuActivity and close the popup.
								MySelfInfo.getInstance().setInstance(null);
								// 清空本地saveed登录保存的参数
								SPUtil.getsharedPreferencesInfo(
										MySelfDataActivity.this, "login", null,
										new String[] { "token" },
										new String[] { "" });
								StaticVariable.canChooseFragment = true;
								StaticVariable.fragmentType = 0;
								Intent intent = new Intent(
										MySelfDataActivity.this,
										MiYuActivity.class);
								startActivity(intent);
								OpenMyPopuWindow.dismiss();
								break;
							}
						}
					}, "您确定退出蜜活？");
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 根据key、value去修改个人信息info
	public void setInfoParam(String key, String val) {
		// Sends a single field as a JSON string in the form parameter "info" to c_client/modInfo;
		// for example key showBirthDay and val 1 become info={"showBirthDay":"1"}.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("info", jsonObject.toString()));
		ServerApi.request("c_client/modInfo", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// A null message or non-zero errCode returns without touching MySelfInfo,
						// so the screen keeps the old values.
						if (message == null || message.errCode != 0) {
							return;
						}
						// Every field the server returns is copied, not only the one sent, and
						// refreshUi runs after each key, so the reply, not val, decides what is
						// shown.
						Iterator<String> it = message.data.keys();
						while (it.hasNext()) {
							String key = it.next();
							try {
								MySelfInfo.getInstance().setValue(key,
										message.data.getString(key));
								Log.i("------->" + MySelfInfo.getInstance().getSmallIcon(),
										"----"
												+ MySelfInfo.getInstance()
														.getSmallIcon());
								refreshUi();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * With no small icon the default my_head image is shown. Each privacy (保密) switch shows closed
	 * for "0" (shown to others) and open for any other value.
	 */
	public void refreshUi() {
		if (TextUtils.isEmpty(MySelfInfo.getInstance().getSmallIcon())) {
			iv_selfIcon.setImageResource(R.drawable.my_head);
		} else {
			ImageLoader.getInstance().displayImage(
					MySelfInfo.getInstance().getSmallIcon(), iv_selfIcon);
		}
		// 如果公开则保密开关显示为关
		if (MySelfInfo.getInstance().getShowBirthDay().equals("0")) {
			iv_secretBirthday.setImageDrawable(getResources().getDrawable(
					R.drawable.my_btn01_close));
		} else {
			iv_secretBirthday.setImageDrawable(getResources().getDrawable(
					R.drawable.my_btn01_open));
		}
		// 如果公开则保密开关显示为关
		if (MySelfInfo.getInstance().getShowCityInfo().equals("0")) {
			iv_selfCityId.setImageDrawable(getResources().getDrawable(
					R.drawable.my_btn01_close));
		} else {
			iv_selfCityId.setImageDrawable(getResources().getDrawable(
					R.drawable.my_btn01_open));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 上传头像
		case PHOTO_REQUEST_CUT:
			// For code 1, if the file at TakePhotoHelp.PHOTO_IMAGE is missing and the result
			// carries a URI, cropping starts from that URI and the method breaks out without
			// uploading; otherwise the file at the fixed temp.jpg path is uploaded.
			if (resultCode == Activity.RESULT_OK) {
				File file = new File(TakePhotoHelp.PHOTO_IMAGE);
				// 图片不存在的话，重新读取选择的图片
				if (!file.exists()) {
					Uri uri = data.getData();
					if (uri != null) {
						// 开启系统裁剪
						TakePhotoHelp.startPhotoZoomCir(this, 512, 1, uri);
						break;
					}
				}
				// 上传选择的头像
				UpLoadFile upLoadFile = new UpLoadFile(
						"/sdcard/蜜活/me/temp.jpg",
						"1");
				// The callback reads data.url from the JSON response and passes it to setInfoParam
				// as smallIcon, so the avatar changes only after both the upload and the profile
				// update succeed; a null response or a parse error ends the chain there.
				upLoadFile
						.setResponseStringDate(new IResponseStringDate() {

							@Override
							public void getStringResponse(String info) {
								String urlPhoto;
								String key;
								String val;
								if (info != null) {
									Log.d("--->info", info);
									try {
										JSONObject jsonObject = new JSONObject(
												info).getJSONObject("data");
										urlPhoto = jsonObject.get("url")
												.toString();
										key = "smallIcon";
										val = urlPhoto;
										setInfoParam(key, val);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
				// Starts the upload against ServerApiConfig.UPLOAD; the callback set above handles
				// the reply.
				upLoadFile
						.execute(ServerApiConfig.UPLOAD);
			}
			break;
		case TAKE_PHOTO_REQUEST:
			// For code 2, cropping starts with a null URI once the picker returns OK; the data
			// from this result is not read.
			if (resultCode == Activity.RESULT_OK) {
				// 开启系统裁剪
				TakePhotoHelp.startPhotoZoomCir(this, 512, 1, null);
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Re-runs initView on each resume, so the fields are filled twice on first display and
		// refreshed whenever an editor activity returns.
		super.onResume();
		initView();
	}
}
