package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's sign-in handler: there is no Weibo client or server, so authorize
 * completes at once with a stand-in identity: uid "1000000001", access_token "weibo-standin-token",
 * expires_in "86400" (seconds).
 */
public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", "1000000001");
		values.putString("access_token", "weibo-standin-token");
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	/** The sign-in never leaves the app, so there is no activity result to pass on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
