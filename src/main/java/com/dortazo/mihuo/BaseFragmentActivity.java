/*
 * Base for fragment-capable activities, set up much like the plain base activity: the constructor
 * stores a layout id, and onCreate calls the superclass, hides the title, inflates the layout and
 * runs findView then initView. Here the superclass call and the title request sit inside the try,
 * and any exception is printed and logged before the process exits. The class also keeps the same
 * two helpers. One posts the saved login fields to account/relogin and stores the returned user
 * data and token. The other compares the top activity's package name with com.dortazo.mihuo.
 */
package com.dortazo.mihuo;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected int resId = -1;

	public BaseFragmentActivity(int resId) {
		super();
		this.resId = resId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// This stays before setContentView, because the platform refuses window features
			// requested once content exists.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			this.setContentView(resId);
			findView();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("---->", "111111111111111");
			System.exit(0);
			Intent intent = new Intent(BaseFragmentActivity.this, LoadingActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * It is declared to throw Exception so subclasses can raise checked exceptions, which the
	 * catch in onCreate handles.
	 */
	public abstract void findView() throws Exception;

	public abstract void initView() throws Exception;

	private void reLogin() {

		String[] paramKey = { "platform", "platformId", "client", "token" };

		// The returned values are matched by position to the four keys above.
		List<String> loginList = SPUtil.getXml(BaseFragmentActivity.this, "login", paramKey);

		List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
		apiParams.add(new BasicNameValuePair("platform", loginList.get(0)));
		apiParams.add(new BasicNameValuePair("platformId", loginList.get(1)));
		apiParams.add(new BasicNameValuePair("client", loginList.get(2)));
		apiParams.add(new BasicNameValuePair("token", loginList.get(3)));
		apiParams.add(new BasicNameValuePair("time", "123"));
		apiParams.add(new BasicNameValuePair("sign", "123"));

		ServerApi.request("account/relogin", apiParams, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				// Only errCode 0 is treated as success; otherwise nothing is stored.
				if (message != null && message.errCode == 0) {
					try {
						JSONObject userData = message.data.getJSONObject("userData");

						MySelfInfo.getInstance().loadData(userData);

						// This overwrites only the token entry of the login preferences with the
						// one the server just returned.
						SPUtil.getsharedPreferencesInfo(BaseFragmentActivity.this, "login", null, new String[] { "token" },
								new String[] { message.data.getString("token") });

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 判断应用程序在不在前台运行
	 */
	private boolean isRunningForeground(Context context) {

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) gives at most the most recent task, and the package of its top
		// activity decides the result; an empty name returns false.
		ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals("com.dortazo.mihuo")) {
			return true;
		}

		return false;
	}

}
