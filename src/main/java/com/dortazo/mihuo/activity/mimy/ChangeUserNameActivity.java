/*
 * Edits the user's nickname. The field starts with the cached name, and Save sends it as the
 * "nickName" key to c_client/modInfo, but only when it is not an exact empty string. On success
 * the server's echoed value replaces the cached nickname and the screen closes. A server error
 * shows its message and keeps the screen open for another try.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.widgets.MyEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改昵称
 */
public class ChangeUserNameActivity extends Activity implements View.OnClickListener {
	private MyEditText editText_chageUserName;
	private Button btn_saveName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changename);
		findView();
		initView();
	}

	public void findView() {
		editText_chageUserName = (MyEditText) findViewById(R.id.editText_chageUserName);
		btn_saveName = (Button) findViewById(R.id.btn_saveName);
		btn_saveName.setOnClickListener(this);
	}

	public void initView() {
		InitUserTitle.getInstance().initTitle(this, "修改昵称");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);
		editText_chageUserName.setText(MySelfInfo.getInstance().getNickName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_saveName:
			String name = editText_chageUserName.getText().toString();
			// Only the exact empty string is blocked, so a name made of spaces is still sent.
			if (name.equals("")) {
				Toast.makeText(this, "您输入的用户名为空", Toast.LENGTH_SHORT).show();
			} else {
				changeUserName("nickName", name);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改昵称
	 * 
	 * @param key
	 * @param val
	 */
	public void changeUserName(final String key, final String val) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("info", jsonObject.toString()));
		ServerApi.request("c_client/modInfo", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if (message != null) {
					if (message.errCode == 0) {
						try {
							// The cache takes the server's returned name, so any change made by
							// the server shows up locally.
							MySelfInfo.getInstance().setNickName(message.data.getString(key));
							Toast.makeText(ChangeUserNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(ChangeUserNameActivity.this, message.errMessage, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
