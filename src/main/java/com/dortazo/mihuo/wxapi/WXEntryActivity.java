/*
 * Handles callbacks from the WeChat client: on create and on each new intent, the intent goes to
 * the WeChat API, which calls back onReq or onResp here. A successful authorization response
 * carries a code. A worker thread exchanges that code for an openid, an access token and a
 * unionid, then fetches the nickname and avatar and passes them to login. login posts the unionid
 * to the app server. On success it loads the returned user data, pushes the WeChat name and avatar
 * back as profile edits, stores the login preferences, opens the next screen or sets a flag, and
 * calls CloseActivityClass.exitClient.
 */
package com.dortazo.mihuo.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {// Android回调微信客户端的Activity处理

	/**
	 * Set in onCreate, which runs before any onNewIntent, so onNewIntent can use it directly.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通过WXAPIFactory工厂，获取IWXAPI实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// handleIntent reads the WeChat payload from the intent and dispatches it to this
		// handler's onReq or onResp.
		api.handleIntent(getIntent(), this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see this delivery rather than
		// the original launch intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		Log.d("---->","00000");
		// Brings up the app's own launcher entry point.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		Log.d("---->","11111");
		// Only app-extend payloads are shown, as a short toast of their extInfo; other media types
		// are ignored.
		if (msg!=null && msg.mediaObject!=null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;			
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req){
		
	}

	// 第三方应用发送到微信的请求处理后的响应结果，
	// 会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		Log.d("---->","222");
		// An errCode of 0 is success; any other code, or a response that is not an authorization
		// response, is dropped with no feedback.
		if(resp.errCode==0){
			if(resp instanceof SendAuth.Resp){
				SendAuth.Resp scResp = (SendAuth.Resp)resp;
				final String code = scResp.code;
				// The one-time code from the auth response is traded at the oauth2 access_token
				// endpoint with grant_type authorization_code.
				final String url = ServerApiConfig.WECHAT_API_URL + "sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="+code+"&grant_type=authorization_code";

				// 不记录带密钥和授权码的完整地址
				Log.i("---vvXXXvv--->","https://api.weixin.qq.com/sns/oauth2/access_token");
				// Both HTTP calls run on a background thread because Android rejects network
				// access on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						WebHelperResponse response = HttpClientHelper.loadTextFromURL(url);
						Log.i("---vvXXXvv--->","https://api.weixin.qq.com/sns/oauth2/access_token");
						// Each lookup falls back to "0", so "0" serves as the marker for a missing
						// field.
						String openid = HttpClientHelper.getJsonKeyToValue(response.ResponseText, "openid","0").toString();
						String access_token = HttpClientHelper.getJsonKeyToValue(response.ResponseText, "access_token","0").toString();
						HttpClientHelper.getJsonKeyToValue(response.ResponseText, "scope","0").toString();
						final String unionid = HttpClientHelper.getJsonKeyToValue(response.ResponseText, "unionid","0").toString();
						// Without an openid, token or unionid, the thread ends silently and no
						// login is attempted.
						if ("0".equals(openid) || "0".equals(access_token) || "0".equals(unionid)) {
							return;
						}

						// The profile request needs the token and openid obtained from the first
						// call.
						String urlUser = ServerApiConfig.WECHAT_API_URL + "sns/userinfo?access_token="+access_token+"&openid="+openid;

						WebHelperResponse responseUser = HttpClientHelper.loadTextFromURL(urlUser);

						// Missing profile fields arrive as "0" and are passed on unchanged, so the
						// account may end up with nickname "0".
						final String nickname = HttpClientHelper.getJsonKeyToValue(responseUser.ResponseText, "nickname","0").toString();
						final String headimgurl = HttpClientHelper.getJsonKeyToValue(responseUser.ResponseText, "headimgurl","0").toString();

						login("accountId",unionid,nickname,headimgurl);

						Log.i("---vvXXXvv--->",nickname+"-- "+headimgurl);
					}
				}).start();



			}
		}
	}


	/**
	 * The first argument is the JSON key, so the call from onResp builds info as
	 * {"accountId":"<unionid>"}; platform "2" and client "1" match the values saved to preferences
	 * on success.
	 */
	private void login(String accountId,final String value,final String name, final String url) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(accountId, value);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("platform", "2"));
		params.add(new BasicNameValuePair("client", "1"));
		params.add(new BasicNameValuePair("info", jsonObject
				.toString()));
		ServerApi.request("account/login", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {

						// A null message is ignored; a non-zero errCode shows the server's
						// errMessage.
						if (message != null) {
							if (message.errCode != 0) {
								Toast.makeText(WXEntryActivity.this,
										message.errMessage, Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(WXEntryActivity.this,
										"登录成功", Toast.LENGTH_LONG)
										.show();
								try {
									// If userData or token is absent, the JSONException skips
									// every later step, including saving preferences and
									// navigating.
									JSONObject userData = message.data
											.getJSONObject("userData");
									MySelfInfo.getInstance().loadData(userData);
									// These run after loadData so the WeChat name and avatar
									// replace whatever the server returned; each changeUserInfo
									// call is a separate server request.
									changeUserInfo("nickName",name);
									changeUserInfo("smallIcon",url);
									MySelfInfo.getInstance().setNickName(name);
									MySelfInfo.getInstance().setSmallIcon(url);
									// Key and value arrays are parallel: platform 2, the returned
									// token, the unionid as platformId, client 1.
									SPUtil.getsharedPreferencesInfo(WXEntryActivity.this, "login",
											null, new String[] { "platform",
													"token", "platformId",
													"client" }, new String[] {
													"2",
													message.data
															.getString("token"),
													value, "1" });

									// The login entry point recorded in StaticVariable decides
									// whether to open the smile screen or just allow fragment
									// switching.
									if(StaticVariable.loginType.equals("smile")){
										Intent faceIntent = new Intent(WXEntryActivity.this,
												SmileHouseActivity.class);
										startActivity(faceIntent);

									}else{
										StaticVariable.canChooseFragment = true;
									}

									// Runs after either branch, once the session is stored.
									CloseActivityClass
											.exitClient(WXEntryActivity.this);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}

					}
				});
	}
	/**
	 * Sends one key/value pair as the info JSON to the profile-edit endpoint; the result is only
	 * logged, and failures do not reach the user.
	 */
	public void changeUserInfo(String key,String val) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.i("-------llll>>",jsonObject.toString());

		List<NameValuePair> params = new ArrayList<>();

		params.add(new BasicNameValuePair("info", jsonObject
				.toString()));
		ServerApi.request("c_client/modInfo", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {

						if (message != null) {
							if (message.errCode != 0) {
								Log.i("---->",message.errMessage);
							} else {
								try {
									// The response must echo both fields; if either is absent,
									// getString throws and the exception is only printed.
									Log.i("------>",message.data.getString("nickName"));
									Log.i("------>",message.data.getString("smallIcon"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}

					}
				});
	}
}
