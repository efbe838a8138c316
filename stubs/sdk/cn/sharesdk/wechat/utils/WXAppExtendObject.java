package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WeChat app-extension content (extInfo is the app's own text). */
public class WXAppExtendObject {
	public String extInfo;
}
