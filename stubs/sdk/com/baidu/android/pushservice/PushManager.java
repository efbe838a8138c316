package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

/**
 * Stand-in for the Baidu push SDK's PushManager: there is no push server, so startWork answers at
 * once with a successful bind result, sent to the app's own receivers as the broadcast described
 * in FrontiaPushMessageReceiver (method "method_bind", error_code 0).
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_code", 0);
		intent.putExtra("appid", apiKey);
		intent.putExtra("user_id", "local-user");
		intent.putExtra("channel_id", "local-channel");
		intent.putExtra("request_id", "0");
		context.sendBroadcast(intent);
	}
}
