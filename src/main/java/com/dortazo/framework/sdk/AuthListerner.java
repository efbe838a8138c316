/*
 * Turns a completed Weibo OAuth authorization into an app login. A valid token's uid is sent to
 * account/login. On success, the user data is loaded, the login values are saved for later
 * relogin, and a background thread fetches the Weibo profile from path, then pushes the nickname
 * and avatar to both the server and the local user singleton. path must be set before login is
 * called, because that thread reads it. The cancel and exception callbacks do nothing.
 */
package com.dortazo.framework.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.smile.SmileHouseActivity;
import com.dortazo.mihuo.utils.CloseActivityClass;
import com.dortazo.mihuo.utils.HttpClientHelper;
import com.dortazo.mihuo.utils.SPUtil;
import com.dortazo.mihuo.utils.WebHelperResponse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthListerner implements WeiboAuthListener {
	private Context context;
	private Oauth2AccessToken mAccessToken;
	private String uid;
	private String token;
	private String path;

	public AuthListerner(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(Bundle values) {
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		// An invalid session only writes a log line; login is not called and no fields are set.
		if (mAccessToken.isSessionValid()) {
			uid = mAccessToken.getUid();
			token = mAccessToken.getToken();
			// Built from the WEIBO_API_URL base, the users/show endpoint, and the token and uid as
			// query parameters. The profile thread started in login reads it.
			path = ServerApiConfig.WEIBO_API_URL + "2/users/show.json?"
					+ "access_token=" + token + "&" + "uid=" + uid;
			// The uid is wrapped as {"accountId": uid} in the info parameter of the login request.
			login("accountId", uid);
		} else {
			Log.i("0000-------->", "------------>");
		}

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onWeiboException(WeiboException e) {

	}



	private void getData(String path) {
		HttpGet hg = new HttpGet(path);
		HttpClient hc = new DefaultHttpClient();
		try {
			HttpResponse hr = hc.execute(hg);
			if (hr.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(hr.getEntity());
				Log.d("TAG", result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void login(final String accountId, final String value) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(accountId, value);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The same platform and client values are saved to the login preferences below, so a later
		// relogin sends them unchanged.
		params.add(new BasicNameValuePair("platform", "3"));
		params.add(new BasicNameValuePair("client", "1"));
		params.add(new BasicNameValuePair("info", jsonObject.toString()));
		ServerApi.request("account/login", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode != 0) {
								Toast.makeText(context, message.errMessage,
										Toast.LENGTH_LONG).show();
							} else {
								// 获取登陆相关信息
								Toast.makeText(context, "登录成功",
										Toast.LENGTH_LONG).show();
								JSONObject userData = null;
								try {
									userData = message.data
											.getJSONObject("userData");
									MySelfInfo.getInstance().loadData(userData);
									// The profile fetch and updates run on a separate thread, so
									// this callback goes on to save the login and navigate without
									// waiting for them.
									new Thread() {
										public void run() {
											WebHelperResponse responseImage = HttpClientHelper
													.loadTextFromURLWithGet(path);
											// The defaults act as not-found markers: "0" for the
											// image URL and "" for the name. Each value is sent to
											// the server and set locally only when a real value
											// came back.
											String profile_image_url = HttpClientHelper
													.getJsonKeyToValue(
															responseImage.ResponseText,
															"profile_image_url",
															"0").toString();
											String name = HttpClientHelper
													.getJsonKeyToValue(
															responseImage.ResponseText,
															"name", "")
													.toString();
											if (name.length() > 0) {
												changeUserInfo("nickName", name);
											}
											if (!"0".equals(profile_image_url)) {
												changeUserInfo("smallIcon",
														profile_image_url);
											}
											Log.i("------>", name + "--"
													+ profile_image_url);
											if (name.length() > 0) {
												MySelfInfo.getInstance().setNickName(name);
											}
											if (!"0".equals(profile_image_url)) {
												MySelfInfo.getInstance().setSmallIcon(profile_image_url);
											}
										};
									}.start();

									// Saved under the login preferences that
									// MyPushMessageReceiver.reLogin reads later: platform 3, the
									// new token, the Weibo uid as platformId, and client 1.
									SPUtil.getsharedPreferencesInfo(context,
											"login", null, new String[] {
													"platform", "token",
													"platformId", "client" },
											new String[] { "3",
													message.data
															.getString("token"),
													value, "1" });

									// 1.登陆成功 并且要跳转到相应的页面
									if (StaticVariable.loginType.equals("smile")) {
										Intent faceIntent = new Intent(context,
												SmileHouseActivity.class);
										context.startActivity(faceIntent);
									} else {
										StaticVariable.canChooseFragment = true;
									}
									// 2.关掉activity
									CloseActivityClass.exitClient(context);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}
	
	public void changeUserInfo(final String key,final String val){
		// Sends a single field as {key: val} in the info parameter to c_client/modInfo; for
		// example, key nickName with val Mi gives {"nickName":"Mi"}. The reply is only logged.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("info", jsonObject.toString()));
		ServerApi.request("c_client/modInfo", params, null,new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if(message!= null){
					if(message.errCode==0){
						try {
							Log.i("------>", message.data.getString("nickName"));
							Log.i("------>", message.data.getString("smallIcon"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			}
		});
	}
}
