/*
 * Base activity that subclasses extend by passing a layout id to the constructor. onCreate hides
 * the title bar, inflates that layout, then calls the subclass hooks findView and initView in that
 * order, and any exception from them ends the process. After setup it checks whether the top
 * activity of the most recent task belongs to package com.dortazo.mihuo. If it does not, reLogin
 * sends the saved login fields to account/relogin, loads the returned user data into MySelfInfo,
 * and saves the new token back to the login preferences.
 */
package com.dortazo.mihuo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public abstract class BaseActivity extends Activity {
	protected int resId = -1;

	/**
	 * Subclasses need a public no-argument constructor that passes their layout id here, because
	 * the platform creates activities through a no-argument constructor.
	 */
	public BaseActivity(int resId) {
		super();
		this.resId = resId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, since the platform rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			this.setContentView(resId);
			// findView runs first so that views are bound before initView uses them.
			findView();
			initView();
		} catch (Exception e) {
			System.exit(0);
			Intent intent = new Intent(BaseActivity.this, LoadingActivity.class);
			startActivity(intent);
			return;
		} finally {
			// This runs once the setup steps finish, so the relogin request is sent only when an
			// activity from another package is on top.
			if (!isRunningForeground(BaseActivity.this)) {  
				reLogin();  
	        }  
		}

	}

	public abstract void findView();

	public abstract void initView();
	
	
	
	private void reLogin () {
		
		// The values from getXml are read by position below, so indexes 0 to 3 must stay in this
		// key order.
		String[] paramKey = { "platform", "platformId", "client", "token" };
		
		List<String> loginList = SPUtil.getXml(BaseActivity.this, "login", paramKey);
		
		List<NameValuePair> apiParams = new ArrayList<NameValuePair>();
		apiParams.add(new BasicNameValuePair("platform", loginList.get(0)));
		apiParams.add(new BasicNameValuePair("platformId", loginList.get(1)));
		apiParams.add(new BasicNameValuePair("client", loginList.get(2)));
		apiParams.add(new BasicNameValuePair("token", loginList.get(3)));
		apiParams.add(new BasicNameValuePair("time", "123"));
		apiParams.add(new BasicNameValuePair("sign", "123"));
		
		ServerApi.request("account/relogin", apiParams, null,new ServerApi.IApiMessageHandler() {
			
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				// Only errCode 0 changes state; a null message or any other code leaves the stored
				// user data and token as they were.
				if (message != null && message.errCode == 0) {
					try {
						JSONObject userData = message.data.getJSONObject("userData");
						MySelfInfo.getInstance().loadData(userData);
						
						SPUtil.getsharedPreferencesInfo(BaseActivity.this, "login", null, new String[]{"token"}, new String[]{
								message.data.getString("token")
						});
						
					} catch (JSONException e) {
						// A missing userData or token key throws before the token is saved, so the
						// stored token stays unchanged.
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	
	/**
	 * 判断应用程序在不在前台运行
	 */
	private boolean isRunningForeground (Context context) {  
	    
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;  
	    String currentPackageName = cn.getPackageName();  
	    if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals("com.dortazo.mihuo")) {  
	        return true;  
	    }  
	      
	    return false;  
	}

}
