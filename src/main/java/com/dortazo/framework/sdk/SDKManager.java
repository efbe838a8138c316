/*
 * Lazily creates and caches one BaseSDKProxy per platform in a static map shared by all callers.
 */
package com.dortazo.framework.sdk;

import com.dortazo.framework.sdk.weibo.WeiboSDKProxy;

import java.util.HashMap;
import java.util.Map;

public class SDKManager {
	
	
	public enum EPlatform{
		PLATFORM_WEIBO,	//微博
		PLATFORM_WEIXIN, //微信
		PLATFORM_QQ, 	//QQ
	}
	
	public static Map<EPlatform, BaseSDKProxy> mSDKMap = new HashMap<EPlatform, BaseSDKProxy>();
	
	/**
	 * 取得或创建一个SDK实现
	 * @param platform 平台
	 * @return 成功返回实现，否则返回null
	 */
	public static BaseSDKProxy getSDK(EPlatform platform){
		BaseSDKProxy sdk = null;
		// Only PLATFORM_WEIBO produces a proxy; for WEIXIN and QQ sdk stays null, nothing is
		// cached, and every call returns null.
		if(!mSDKMap.containsKey(platform)){
			switch(platform){
			case PLATFORM_WEIBO:
				sdk = new WeiboSDKProxy();
				break;
			case PLATFORM_WEIXIN:
				
				break;
			case PLATFORM_QQ:
				
				break;
			}
			if(sdk != null){
				mSDKMap.put(platform, sdk);
			}
		} else {
			sdk = mSDKMap.get(platform);
		}
		return sdk;
	}
}
