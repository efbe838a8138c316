package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's entry point: there is no QQ client or server, so login
 * completes at once with a stand-in identity: {"openid":"QQSTANDINOPENID0001",
 * "access_token":"qq-standin-token","expires_in":"7776000"}. createInstance returns one shared
 * instance, so getQQToken on any instance gives the signed-in token (null before login).
 */
public class Tencent {
	private static Tencent instance;
	private QQToken token;

	public static synchronized Tencent createInstance(String appId, Context context) {
		if (instance == null) {
			instance = new Tencent();
		}
		return instance;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		JSONObject response = new JSONObject();
		try {
			response.put("openid", "QQSTANDINOPENID0001");
			response.put("access_token", "qq-standin-token");
			response.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		token = new QQToken();
		listener.onComplete(response);
	}

	public QQToken getQQToken() {
		return token;
	}
}
