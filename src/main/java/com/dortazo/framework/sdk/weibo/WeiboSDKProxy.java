/*
 * Weibo implementation of BaseSDKProxy. doLogin starts authorization through SsoHandler with this
 * object as the listener. onComplete parses the access token; if it is valid, a background thread
 * fetches the user's profile from the users/show API using the token and uid. The uid, name and
 * avatar URL are then passed to onLoginReply as a LoginReply. Cancel and exception callbacks do
 * nothing.
 */
package com.dortazo.framework.sdk.weibo;

import android.os.Bundle;
import android.util.Log;

import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.framework.sdk.BaseSDKProxy;
import com.dortazo.framework.sdk.Constants;
import com.dortazo.mihuo.utils.HttpClientHelper;
import com.dortazo.mihuo.utils.WebHelperResponse;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboSDKProxy extends BaseSDKProxy implements WeiboAuthListener{

	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private String uid;
	private String token;
	private String path;
	
	@Override
	protected void doLogin() {
		// The context comes from mCurSession, inherited from BaseSDKProxy, so a session must exist
		// before doLogin runs.
		mAuthInfo = new AuthInfo(mCurSession.context, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
		mSsoHandler = new SsoHandler(mCurSession.context, mAuthInfo);
		mSsoHandler.authorize(this);
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Bundle values) {
		Log.i("weibo---<>", "weibo");
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		Log.i("weibo---<>", "-->" + mAccessToken.isSessionValid());
		
		
		// An invalid token ends the flow here, and onLoginReply is never called.
		if (mAccessToken.isSessionValid()) {
			uid=mAccessToken.getUid();
			token=mAccessToken.getToken();
			
			path=ServerApiConfig.WEIBO_API_URL + "2/users/show.json?access_token="+token+"&uid="+uid;
	    	new Thread() {
				public void run() {

			    	// Runs on a worker thread because Android forbids network access on the main
			    	// thread.
			    	WebHelperResponse responseImage = HttpClientHelper.loadTextFromURLWithGet(path);
			    	String profile_image_url=HttpClientHelper.getJsonKeyToValue(responseImage.ResponseText, "profile_image_url", "0").toString();
			    	String name=HttpClientHelper.getJsonKeyToValue(responseImage.ResponseText, "name", "").toString();
			    	LoginReply loginReply=new LoginReply();
			    	loginReply.platformID=uid;
			    	loginReply.platformNick=name;
			    	loginReply.platformHeadUrl=profile_image_url;
			    	// Called on this background thread rather than the main thread.
			    	onLoginReply(loginReply);
				};
			}.start();
		}
	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		
	}
}
