/*
 * Holds the app credentials and settings for the Weibo, WeChat and QQ login SDKs: the Weibo key,
 * redirect page and permission scope, plus the WeChat and QQ app IDs.
 */
package com.dortazo.framework.sdk;

/**
 * 常量
 */
public interface Constants {
	/** 应用的APP_KEY */
    String APP_KEY				= "YOUR_WEIBO_APP_KEY";
    String APP_SECRET               = "YOUR_WEIBO_APP_SECRET";
    /** 应用的回调页 */
    String REDIRECT_URL			= "http://www.sina.com";
    /** 
     * 微博授权的权限范围
     */
    String SCOPE = 
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";
    /**微信登录*/
    String APP_ID = "YOUR_WEIXIN_APP_ID";//APP_ID是第三方appId在微信开放平台注册的应用ID
    
  //QQ登录
	public static String QQAppid	         = "YOUR_QQ_APP_ID";							//appID
}
