package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for ShareSDK's set-up call; the share stand-in needs no set-up. */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
