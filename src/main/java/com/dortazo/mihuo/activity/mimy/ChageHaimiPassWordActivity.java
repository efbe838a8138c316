/*
 * Shows a lock-code screen in one of two modes, picked by the "type" intent extra: "set" takes a
 * new code and "loading" checks an entered code before going on. Both modes act when
 * GridPasswordView reports a full-length entry. Set mode needs two matching entries, while loading
 * mode compares one entry with the code held in MySelfInfo. Every server change goes through
 * changePassWord. Its callback reads the same type, locked and foget fields to decide whether to
 * finish, restore the old code or send the user to the login screen.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jungly.gridpasswordview.GridPasswordView;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.user.LoginActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.CloseActivityClass;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.SPUtil;
import com.dortazo.mihuo.utils.StringUtil;
import com.dortazo.mihuo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChageHaimiPassWordActivity extends Activity implements View.OnClickListener {
	private LinearLayout Liner_setpass, liner_line_back;
	private String type;
	private GridPasswordView gridPasswordView;
	private TextView textView_show, textView_passworong;
	private boolean isfirst = true;
	private String firstPassWord = "", secondPassWord = "";
	/**
	 * In set mode this counts full-length entries, so 0 means the first entry. In loading mode it
	 * counts wrong attempts.
	 */
	private int index = 0;
	/**
	 * From the "lock" intent extra. In loading mode a correct code then clears the lock instead of
	 * opening MiYuActivity.
	 */
	private boolean locked = false;
	/**
	 * Set only by the "忘了" title button. It tells the server callback that the reset came from the
	 * forget flow.
	 */
	private boolean foget = false;
	/**
	 * Code held before a new one is stored in "set" mode, put back if the server rejects it.
	 */
	private String previousCodedLock = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changehaimipw);
		// The caller must supply "type", because initView calls equals on it without a null check.
		type = getIntent().getStringExtra("type");
		locked = getIntent().getBooleanExtra("lock", false);
		foget = false;
		index = 0;
		findView();
		initView();
	}

	public void findView() {
		gridPasswordView = (GridPasswordView) findViewById(R.id.gridPasswordView);
		textView_show = (TextView) findViewById(R.id.textView_show);
		textView_passworong = (TextView) findViewById(R.id.textView_passworong);
		liner_line_back = (LinearLayout) findViewById(R.id.liner_line_back);
		Liner_setpass = (LinearLayout) findViewById(R.id.Liner_setpass);
		gridPasswordView.setLinLayout_line(liner_line_back);
		StringUtil.showInputMethodView(this, gridPasswordView.getInputView(), 100);
	}

	/**
	 * 打开登录界面
	 */
	public void openLogin() {
		// Drops the cached profile and writes an empty "token" under "login", so the session is
		// gone before the login screen opens.
		MySelfInfo.getInstance().setInstance(null);
		SPUtil.getsharedPreferencesInfo(this, "login", null, new String[] { "token" },
				new String[] { "" });
		// 将tab导航栏恢复默认值
		StaticVariable.canChooseFragment = true;
		StaticVariable.fragmentType = 0;
		// Closes the tracked activities and empties the list, so Back from the login screen cannot
		// return to a logged-in page.
		CloseActivityClass.exitClient(this);
		CloseActivityClass.activityList.clear();
		Intent intent = new Intent(ChageHaimiPassWordActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void initView() {
		InitUserTitle.getInstance().initTitle(this, "蜜口令");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);
		// Only "set" and "loading" attach a listener; any other type leaves the input with no
		// handler.
		if (type.equals("set")) {
			Liner_setpass.setVisibility(View.VISIBLE);
			gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
				@Override
				public void onMaxLength(String psw) {
					// 第一次输入记录密码，之后的输入与之比对确认
					if (index == 0) {
						firstPassWord = psw;
						// The timer thread only schedules the reset. The clearing is posted back
						// to the view, because views must be changed on the UI thread.
						final Timer timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								timer.cancel();
								gridPasswordView.post(new Runnable() {
									@Override
									public void run() {
										gridPasswordView.hidePassLine(0);
										gridPasswordView.clearPassword();
									}
								});
							}
						};
						// The 200 ms delay lets the last digit of the first entry show before the
						// grid is cleared for the confirmation entry.
						timer.schedule(task, 200);
					} else {
						// index is never reset, so after a mismatch each later full entry is
						// compared again with the first one.
						if (firstPassWord.equals(psw)) {
							// Stored locally before the request. On success it is replaced by the
							// value the server echoes back, on an error the previous one is restored.
							previousCodedLock = MySelfInfo.getInstance().getCodedLock();
							MySelfInfo.getInstance().setCodedLock(psw);
							changePassWord("codedLock", psw);
						} else {
							textView_passworong.setVisibility(View.VISIBLE);
							ToastUtil.toastShortShow(ChageHaimiPassWordActivity.this, "密码不匹配");
						}
					}
					// Runs after either branch, so the first entry moves index from 0 to 1 and
					// every later entry goes to the compare branch.
					index++;
				}

				@Override
				public void onChanged(String psw) {
					gridPasswordView.hidePassLine(psw.length());
				}
			});
		} else if (type.equals("loading")) {
			InitUserTitle.getInstance().title_right.setText("忘了");
			InitUserTitle.getInstance().title_right.setOnClickListener(this);
			Liner_setpass.setVisibility(View.GONE);
			gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
				@Override
				public void onMaxLength(String psw) {
					// Compares with the code currently cached in MySelfInfo, so the check does not
					// contact the server.
					if (psw.equals(MySelfInfo.getInstance().getCodedLock())) {
						if (locked) {
							MySelfInfo.getInstance().setCodedLock("");
							// Sends an empty code to remove the lock, then finish runs straight
							// after without waiting for the reply.
							changePassWord("codedLock", "");
						}else {
							Intent intent = new Intent(ChageHaimiPassWordActivity.this, MiYuActivity.class);
							startActivity(intent);
						} 
						finish();
					} else {
						index++;
						// index starts at 0 and rises once per wrong code, so the sixth wrong
						// entry (index 6) logs the user out.
						if (index > 5) {
							openLogin();
						}
						textView_passworong.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onChanged(String psw) {
					gridPasswordView.hidePassLine(psw.length());
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.user_right:
			foget = true;
			// The button stays disabled while the request runs, so repeated taps cannot send
			// several resets. The callback enables it again on an error or a null reply.
			InitUserTitle.getInstance().title_right.setClickable(false);
			changePassWord("codedLock", "");
		default:
			break;
		}
	}

	/**
	 * 修改蜜口令
	 * 
	 * @param key
	 * @param val
	 */
	public void changePassWord(final String key, final String val) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("info", jsonObject.toString()));
		// Sends {key: val} as a JSON string in the "info" form field. On a null message nothing
		// is shown.
		ServerApi.request("c_client/modInfo", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					if (message.errCode == 0) {
						try {
							// On success set mode replaces the locally stored code with the
							// server's value for the same key, then closes.
							if (type.equals("set")) {
								MySelfInfo.getInstance().setCodedLock(message.data.getString(key));
								Toast.makeText(ChageHaimiPassWordActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								// Outside lock mode a successful reset comes from the forget
								// button, so the user is sent to log in again.
								if (!locked) {
									openLogin();
								} else {
									MySelfInfo.getInstance().setCodedLock("");
									if (foget) {
										openLogin();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// On a server error set mode puts back the code saved before the request,
						// so the cache matches the server again.
						if (type.equals("set")) {
							MySelfInfo.getInstance().setCodedLock(previousCodedLock);
						} else if (foget) {
							InitUserTitle.getInstance().title_right.setClickable(true);
						}
						Toast.makeText(ChageHaimiPassWordActivity.this, message.errMessage, Toast.LENGTH_SHORT).show();
					}
				} else if (foget) {
					InitUserTitle.getInstance().title_right.setClickable(true);
				}
			}
		});
	}
}
