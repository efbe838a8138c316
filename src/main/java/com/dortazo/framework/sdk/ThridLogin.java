/*
 * Starts a third-party login for an Activity, chosen by an integer platform code. Weibo authorizes
 * through SsoHandler with an AuthListerner, and WeChat sends a SendAuth request through IWXAPI. QQ
 * logs in through Tencent with a BaseUiListener, which completes the server login itself. Each
 * login method builds fresh SDK objects on every call and keeps them in fields.
 */
package com.dortazo.framework.sdk;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class ThridLogin {
	//微博相关参数
	private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
	
    //微信相关参数
    private IWXAPI  api;
  
    //QQ相关参数
    private Tencent mTencent;
    
    /**
     * Platform codes accepted by login; any other value falls to the default branch and nothing
     * happens.
     */
    private final int WEIBO = 0;
    private final int WEIXIN = 1;
    private final int QQ = 2;
    
    
    public ThridLogin() {
    	
    }
    
    public void login(Activity context,int platform) {
    	
    	switch (platform) {
		case WEIBO:
			weiboLogin(context);
			break;
		case WEIXIN:
			weixinLogin(context);
			break;
		case QQ:
			qqLogin(context);
			break;
		default:
			break;
		}
    }

    public void weiboLogin(Activity context) {
    	mAuthInfo = new AuthInfo(context, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
		mSsoHandler = new SsoHandler(context, mAuthInfo);
		mSsoHandler.authorize(new AuthListerner(context));
    }
    
    public void weixinLogin(Activity context) {
    	    // 通过WXAPIFactory工厂，获取IWXAPI的实例  
            api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, true);
            // 将应用的appId注册到微信  
            api.registerApp(Constants.APP_ID);
            
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks for user-profile access; the WeChat reply does not
            // come back through this class.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
    }
    
    public void qqLogin(Activity context) {
    	mTencent = Tencent.createInstance(Constants.QQAppid,context);
		mTencent.login(context, "all",new BaseUiListener(context));
    }
    
    /**
     * Forwards activity results to the Weibo SsoHandler only; before weiboLogin has run the
     * handler is null and the call is ignored.
     */
    public void callBack(int requestCode, int resultCode, Intent data) {
    	if (mSsoHandler != null) {
    		mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    	}
    	
    }
 
}
