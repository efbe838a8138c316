package cn.sharesdk.wechat.utils;

/** Stand-in for ShareSDK's WeChat message; mediaObject holds e.g. a WXAppExtendObject. */
public class WXMediaMessage {
	public Object mediaObject;
}
