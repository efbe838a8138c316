package com.tencent.connect;

import android.content.Context;

import com.dortazo.framework.net.ServerApiConfig;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK's user-info request: answers at once for the stand-in identity
 * with {"nickname":"QQ用户","figureurl_qq_1": SERVER_URL + "files/avatar/qq.png"}, a picture
 * address on the backend stand-in.
 */
public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		JSONObject info = new JSONObject();
		try {
			info.put("nickname", "QQ\u7528\u6237");
			info.put("figureurl_qq_1", ServerApiConfig.SERVER_URL + "files/avatar/qq.png");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onComplete(info);
	}
}
