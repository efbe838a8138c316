/*
 * Handles the result of a QQ login. On completion it takes the openid, fetches the user's nickname
 * and small avatar URL through UserInfo, then posts the openid to the server's account/login
 * endpoint. On a successful reply it loads the returned user data into MySelfInfo and pushes the
 * QQ nickname and avatar back to the server through changeUserInfo. It then saves the login values
 * to shared preferences and moves to the next screen. The cancel and error callbacks do nothing,
 * so a cancelled or failed QQ login ends here with no feedback.
 */
package com.dortazo.framework.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.smile.SmileHouseActivity;
import com.dortazo.mihuo.utils.CloseActivityClass;
import com.dortazo.mihuo.utils.SPUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

	/**
	 * Activity used for the Tencent instance, the UserInfo request, the toasts, the preference
	 * writes and starting the next activity.
	 */
	private Activity context;
	private Tencent mTencent;
	
	public BaseUiListener(Activity context) {
		this.context = context;
		// The user-info request in onComplete takes its token from this instance.
		mTencent = Tencent.createInstance(Constants.QQAppid, context);
	}
	
	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Object response) {
		JSONObject responseJsonobject = (JSONObject)response;
		
		// Held as final so the nested user-info callback can pass it on to login.
		final String openid = responseJsonobject.optString("openid");
		
		responseJsonobject.optString("access_token");
		responseJsonobject.optString("expires_in");
		
		QQToken qqToken = mTencent.getQQToken();
		UserInfo info = new UserInfo(context,qqToken);
		
		// A second asynchronous request; login runs only from its onComplete, so if this request
		// errors or is cancelled the server login never starts.
		info.getUserInfo(new IUiListener() {
			@Override
			public void onError(UiError arg0) {
			}
			@Override
			public void onComplete(Object response) {
				JSONObject jsonObject = (JSONObject)response;

				final String nickname = jsonObject.optString("nickname");
				final String figureurl_qq_1 = jsonObject.optString("figureurl_qq_1");
				// The literal "accountId" becomes the JSON key under which the openid is sent in
				// the info field.
				login("accountId",openid,nickname,figureurl_qq_1);
			}
			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void onError(UiError error) {
		
	}
	
	/**
	 * Sends {accountId: value} as the info field along with the platform and client fields; name
	 * and url are used only after the server reports success.
	 */
	private void login(String accountId,final String value,final String name,final String url) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(accountId, value);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("platform","4"));
		params.add(new BasicNameValuePair("client", "1"));
		params.add(new BasicNameValuePair("info",jsonObject.toString()));
		ServerApi.request("account/login", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							// A null message is ignored; a nonzero errCode shows the server's
							// message and stops before any user data or preferences are touched.
							if (message.errCode != 0) {
								Toast.makeText(context, message.errMessage, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
								
								try {
									JSONObject userData = message.data.getJSONObject("userData");
									// The setters below run after loadData, so the QQ nickname and
									// avatar replace whatever the server returned in userData.
									MySelfInfo.getInstance().loadData(userData);
									changeUserInfo("nickName", name);
									changeUserInfo("smallIcon", url);
									MySelfInfo.getInstance().setNickName(name);
									MySelfInfo.getInstance().setSmallIcon(url);

									// Keys and values pair by position, and the platform and
									// client values repeat those sent in the login request;
									// platformId holds the openid.
									SPUtil.getsharedPreferencesInfo(context, "login", null, new String[]{"platform","token","platformId","client"}, 
											new String[]{"4",message.data.getString("token"),value,"1"});
									
									// Only loginType "smile" opens SmileHouseActivity; any other
									// value just sets canChooseFragment, and exitClient runs in
									// both cases.
									if (StaticVariable.loginType.equals("smile")) {
										Intent faceIntent = new Intent(context, SmileHouseActivity.class);
										context.startActivity(faceIntent);
									} else {
										StaticVariable.canChooseFragment = true;
									}
									CloseActivityClass.exitClient(context);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} 
						}
					}

				});
	}
	
	/**
	 * 更改服务器数据
	 */
	public void changeUserInfo(String key,String val) {
		// Wraps a single key/value pair in the info JSON for c_client/modInfo; the reply is only
		// logged and never changes local state.
		JSONObject jsonObject = new JSONObject();
        try {
			jsonObject.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        Log.i("-------llll>>", jsonObject.toString());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("info", jsonObject.toString()));
		ServerApi.request("c_client/modInfo", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
								try {
									// Both keys are read whichever field was changed; if nickName
									// is absent, getString throws and smallIcon is not logged.
									Log.i("------>", message.data.getString("nickName"));
									Log.i("------>", message.data.getString("smallIcon"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else {
								Log.i("---->", message.errMessage);
							}
							
						}
					}
				});
	}

}
