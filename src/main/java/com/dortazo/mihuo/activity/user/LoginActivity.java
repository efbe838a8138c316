/*
 * Login screen. It checks for an 11-character phone number and a 6-character password, then calls
 * ServerApi.login. On success it loads the user data into MySelfInfo, stores the session through
 * SPUtil, and either opens SmileHouseActivity or sets canChooseFragment before finishing. It also
 * links to password recovery, registration and three third-party logins through ThridLogin, whose
 * results return through onActivityResult. Focus listeners show a hint when a field is left with
 * the wrong length.
 */
package com.dortazo.mihuo.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.framework.sdk.SDKManager;
import com.dortazo.framework.sdk.ThridLogin;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.smile.SmileHouseActivity;
import com.dortazo.mihuo.utils.CloseActivityClass;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private TextView find_pwd;
	private TextView user_register;
	private EditText login_username, login_pwd;
	private ImageView qq, wechat, sina;
	private Button login_btn;
	private ThridLogin thridLogin;
	private TextView login_telephone_notice, register_pwd_notice;

	/**
	 * Codes passed to ThridLogin.login for the three social buttons.
	 */
	private final int WEIBO = 0, WEIXIN = 1, QQ = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		InitUserTitle.getInstance().initTitle(this, "登录");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);

		initView();

	}

	private void initView() {
		CloseActivityClass.addActivity(this);
		login_username = (EditText) findViewById(R.id.login_username);
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		login_telephone_notice = (TextView) findViewById(R.id.login_telephone_notice);
		register_pwd_notice = (TextView) findViewById(R.id.register_pwd_notice);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		find_pwd = (TextView) findViewById(R.id.find_pwd);
		find_pwd.setOnClickListener(this);
		user_register = (TextView) findViewById(R.id.user_register);
		user_register.setOnClickListener(this);
		sina = (ImageView) findViewById(R.id.sina);
		sina.setOnClickListener(this);
		wechat = (ImageView) findViewById(R.id.wechat);
		wechat.setOnClickListener(this);
		qq = (ImageView) findViewById(R.id.qq);
		qq.setOnClickListener(this);
		thridLogin = new ThridLogin();

		login_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is hidden while the field is being edited and checked again when focus
				// leaves.
				if (hasFocus) {
					login_telephone_notice.setVisibility(View.INVISIBLE);
				} else {
					if (login_username.getText().length() != 11) {
						login_telephone_notice.setVisibility(View.VISIBLE);
					} else {
						login_telephone_notice.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		login_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					register_pwd_notice.setVisibility(View.INVISIBLE);
				} else {
					if (login_pwd.getText().length() != 6) {
						register_pwd_notice.setVisibility(View.VISIBLE);
					} else {
						register_pwd_notice.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_btn:
			Log.i("login_username-->",
					String.valueOf(login_username.getText().length()) + "--");
			// The checks run in order, so only the first failing hint is shown and the password is
			// not checked while the phone number is wrong.
			if (login_username.getText().length() != 11) {
				login_telephone_notice.setVisibility(View.VISIBLE);
			} else if (login_pwd.getText().length() != 6) {
				register_pwd_notice.setVisibility(View.VISIBLE);
			} else {
				String username = login_username.getText().toString();
				String pwd = login_pwd.getText().toString();
				login(username, pwd);
			}

			break;
		case R.id.find_pwd:
			Intent inten = new Intent(this, FindPWDActivity.class);
			// "zhaohui" is not "change", so FindPWDActivity keeps its recovery title.
			inten.putExtra("type", "zhaohui");
			startActivity(inten);

			break;
		case R.id.user_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);

			break;

		case R.id.qq:
			thridLogin.login(this, QQ);
			break;
		case R.id.wechat:
			thridLogin.login(this, WEIXIN);
			break;
		case R.id.sina:
			thridLogin.login(this, WEIBO);
			break;

		case R.id.ll_back:
			this.finish();
			break;
		}

	}

	private void login(String username, String pwd) {
		// 登录
		ServerApi.init(this);
		ServerApi.login(username, pwd, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				// A null message does nothing; a non-zero errCode shows the server's message.
				if (message != null) {
					if (message.errCode != 0) {
						Toast.makeText(getApplicationContext(),
								message.errMessage, 1).show();

					} else {
						Toast.makeText(getApplicationContext(), "登录成功", 1)
								.show();
						try {

							JSONObject userObj = message.data
									.getJSONObject("userData");
							MySelfInfo.getInstance().loadData(userObj);
							// Keys and values are matched by position: platform "1", the token
							// from the response, platformId set to the entered phone number, and
							// client "1".
							SPUtil.getsharedPreferencesInfo(LoginActivity.this,
									"login", null, new String[] { "platform",
											"token", "platformId", "client" },
									new String[] {
											"1",
											message.data.getString("token"),
											username, "1" });

							// A loginType of "smile" opens SmileHouseActivity; any other value
							// only sets the flag. Both paths then finish.
							if (StaticVariable.loginType.equals("smile")) {
								Intent faceIntent = new Intent(
										LoginActivity.this,
										SmileHouseActivity.class);
								startActivity(faceIntent);
							} else {
								StaticVariable.canChooseFragment = true;
							}

							// Reached only if both JSON reads succeed; on a JSONException the
							// success toast is shown but the screen stays open.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Logs the error code and message, and is reached only on the errCode 0
						// branch.
						Log.v("--errCode--->", String.format(
								"errCode: %d errMsg: %s",
								message.errCode, message.errMessage));
					}
				}
			}
		});
	}

	/**
	 * Gets the proxy for the given platform, starts its login, and logs the nickname and avatar
	 * URL from the reply.
	 */
	public void thridLogin(SDKManager.EPlatform TYPE) {

		BaseSDKProxy proxy = SDKManager.getSDK(TYPE);
		proxy.Login(this, new BaseSDKProxy.IReplyHandler() {
			@Override
			public void handleReply(Object replyData) {
				BaseSDKProxy.LoginReply reply = (BaseSDKProxy.LoginReply) replyData;
				String name = reply.platformNick;
				String icon = reply.platformHeadUrl;
				Log.i("--888888-->", name + "--->" + icon);

			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result to ThridLogin so a third-party login started here can
		// complete.
		thridLogin.callBack(requestCode, resultCode, data);
	}

}
