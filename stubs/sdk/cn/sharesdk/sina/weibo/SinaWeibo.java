package cn.sharesdk.sina.weibo;

/** Stand-in for ShareSDK's Sina Weibo platform: its name only. */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
