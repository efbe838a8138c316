/*
 * Resets the password for a phone number passed in through the "phoneNumber" intent extra. The
 * user requests an SMS code, enters it along with a new 6-digit password typed twice, and
 * confirms. getMesg fetches the code into mobile_code and starts the waitCode countdown,
 * canUpdatePassWord checks the inputs against that code, and UpdatePassWord posts the change and
 * closes the screen on success. The counter time and the timer are shared by the request callback,
 * the countdown task and onDestroy.
 */
package com.dortazo.mihuo.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.utils.InitUserTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 密码修改
 *
 */

public class UpdatePWDActivity extends Activity implements View.OnClickListener {

	private Timer timer;
	private InitUserTitle titleInit;

	private EditText updatepwd_verification_code;
	private Button updatepwd_verification;
	private EditText updatepwd_newpwd;
	private TextView updatepwd_newpwd_notice;
	private EditText updatepwd_agin;
	private TextView updatepwd_agin_notice;
	private Button updatepwd_comform;
	private TextView tv_phoneNumber;
	/**
	 * Number being reset, read once from the launching intent and used for both the code request
	 * and the password request.
	 */
	private String phoneNumbe = "";
	private String passWord = "";

	/**
	 * Countdown seconds; 60 means idle and is the only value at which getMesg sends a request.
	 */
	private int time = 60;
	/**
	 * Code returned by the server; empty until a reply carries mobile_code.
	 */
	private String mobile_code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		initView();
	}

	private void initView() {
		titleInit = InitUserTitle.getInstance();
		titleInit.initTitle(this, "修改密码");
		titleInit.title_left.setOnClickListener(this);
		titleInit.title_right.setText("");
		titleInit.title_righticon.setVisibility(View.GONE);

		updatepwd_verification_code = (EditText) findViewById(R.id.updatepwd_verification_code);
		updatepwd_verification = (Button) findViewById(R.id.updatepwd_verification);
		updatepwd_verification.setOnClickListener(this);
		updatepwd_newpwd = (EditText) findViewById(R.id.updatepwd_newpwd);
		updatepwd_newpwd_notice = (TextView) findViewById(R.id.updatepwd_newpwd_notice);
		updatepwd_agin = (EditText) findViewById(R.id.updatepwd_agin);
		updatepwd_agin_notice = (TextView) findViewById(R.id.updatepwd_agin_notice);
		updatepwd_comform = (Button) findViewById(R.id.updatepwd_comform);
		updatepwd_comform.setOnClickListener(this);
		tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
		phoneNumbe = getIntent().getStringExtra("phoneNumber");
		tv_phoneNumber.setText(phoneNumbe);

		// The new-password notice is shown on leaving the field unless exactly 6 characters were
		// entered.
		updatepwd_newpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					updatepwd_newpwd_notice.setVisibility(View.INVISIBLE);
				} else {
					if (updatepwd_newpwd.getText().length() != 6) {
						updatepwd_newpwd_notice.setVisibility(View.VISIBLE);
					} else {
						updatepwd_newpwd_notice.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		
		// The confirmation notice is shown on leaving the field unless its text equals the new
		// password exactly.
		updatepwd_agin.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					updatepwd_agin_notice.setVisibility(View.INVISIBLE);
				} else {
					if (!updatepwd_agin.getText().toString().equals(updatepwd_newpwd.getText().toString())) {
						updatepwd_agin_notice.setVisibility(View.VISIBLE);
					} else {
						updatepwd_agin_notice.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before super so the countdown stops posting to this screen's
		// views.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_left:
			finish();
			break;
		case R.id.updatepwd_verification:
			getMesg();
			break;
        case R.id.updatepwd_comform:
        	canUpdatePassWord();
			break;
		}
	}

	/**
	 * 设置获取验证码的可点击性
	 */
	public void waitCode() {
		// No earlier timer is cancelled here. getMesg only calls this when time is 60, that is,
		// after any previous countdown has ended or been reset.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				updatepwd_verification_code.post(new Runnable() {
					@Override
					public void run() {
						updatepwd_verification.setText("重新获取(" + time + ")");
						updatepwd_verification.setClickable(false);
					}
				});
				// After 61 one-second ticks time is -1; the button is then re-enabled and labelled
				// "重新获取", and time is reset to 60.
				if (time < 0) {
					updatepwd_verification_code.post(new Runnable() {
						@Override
						public void run() {
							updatepwd_verification.setClickable(true);
							updatepwd_verification.setText("重新获取");
						}
					});
					time = 60;
					cancel();
				}
			}
		}, 1 * 1000, 1 * 1000);
	}

	/**
	 * 获取验证码
	 */
	public void getMesg() {
		if (time == 60) {
			Log.i("--phoneNumbe--->", phoneNumbe);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", phoneNumbe));
			params.add(new BasicNameValuePair("type", "1"));
			ServerApi.request("common/getMobileCode", params, null,
					new ServerApi.IApiMessageHandler() {

						@Override
						public void handleMessage(ApiMessage message,
								Object cbData) {
							if (message != null) {
								try {
									mobile_code = message.data
											.getString("mobile_code");
								} catch (JSONException e) {
									// A reply without mobile_code stops the countdown, resets time
									// and re-enables the button at once so the user can retry
									// immediately.
									e.printStackTrace();
									if (timer != null)
										timer.cancel();
									time = 60;
									updatepwd_verification.post(new Runnable() {
										@Override
										public void run() {
											updatepwd_verification.setClickable(true);
											updatepwd_verification.setText("重新获取");
										}
									});
								}
								Log.v("--phoneNumbe--->", String
										.format("errCode: %d errMsg: %s",
												message.errCode,
												message.errMessage));
							}
						}
					});
			// The countdown starts when the request is issued; a reply without mobile_code may
			// cancel it later from the callback.
			waitCode();
		}
	}

	/**
	 * 判断是否可以修改密码
	 */
	public void canUpdatePassWord() {
		// Checks run in a fixed order: code fetched, code matches, new password exactly 6
		// characters, confirmation identical. The first failure shows its toast or notice and
		// stops.
		if (mobile_code.equals(""))
			Toast.makeText(this, "您还未获取验证码", 1).show();
		else {
			if (!mobile_code.equals(updatepwd_verification_code.getText().toString()))
				Toast.makeText(this, "验证码不正确", 1).show();
			else {
				if( updatepwd_newpwd.getText().length() != 6) {
					updatepwd_newpwd_notice.setVisibility(View.VISIBLE);
				} else {
					if (!updatepwd_agin.getText().toString().equals(updatepwd_newpwd.getText().toString()))
						updatepwd_agin_notice.setVisibility(View.VISIBLE);
					else {
						UpdatePassWord();
					}
				}
			}
		}
	}
	
	/**
	 * 修改密码
	 */
	public void UpdatePassWord() {
		// The confirmation text is what gets sent; the check in canUpdatePassWord has already made
		// it equal to the new password.
		passWord = updatepwd_agin.getText().toString();
		ServerApi.init(this);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accountId", phoneNumbe));
		params.add(new BasicNameValuePair("password", passWord));

		// A non-zero errCode shows the server message; zero closes the screen and shows "修改成功". A
		// null message does nothing.
		ServerApi.request("account/retrievePassword", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode != 0)
								Toast.makeText(getApplicationContext(),
										message.errMessage, 1).show();
							else {
								UpdatePWDActivity.this.finish();
								Toast.makeText(getApplicationContext(), "修改成功",
										1).show();
							}
						}
					}
				});
	}
}
