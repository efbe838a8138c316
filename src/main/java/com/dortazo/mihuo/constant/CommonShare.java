/*
 * Reports a share to the backend through the common/share endpoint with no parameters; a success
 * reply (errCode 0) is only logged, and any other reply is ignored.
 */
package com.dortazo.mihuo.constant;

import android.util.Log;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;

public class CommonShare {

	public static void ShareTimes(){
		// 请求后台
		ServerApi.request("common/share",null, null, new ServerApi.IApiMessageHandler() {

			@Override
			public void handleMessage(ApiMessage respMsg, Object cbData) {
				if (null != respMsg && respMsg.errCode == 0) {
					Log.i("---FGFG--->", "分享了");
				}
			}
		});
	}
}
