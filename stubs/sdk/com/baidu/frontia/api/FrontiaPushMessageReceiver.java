package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the Baidu push SDK's receiver base class: hands the push broadcasts it receives to
 * the callbacks. Broadcasts (extras not given arrive as null, or 0 for error_code):
 * <ul>
 * <li>"com.baidu.android.pushservice.action.MESSAGE": extras "message", "custom_content"
 * (JSON string) -> onMessage.</li>
 * <li>"com.baidu.android.pushservice.action.notification.CLICK": extras "title", "description",
 * "custom_content" (JSON string, e.g. {"type":"1","param":"42"}) -> onNotificationClicked.</li>
 * <li>"com.baidu.android.pushservice.action.RECEIVE": extra "method" picks the callback, with
 * int "error_code" and "request_id": "method_bind" (+ "appid", "user_id", "channel_id") -> onBind;
 * "method_set_tags", "method_del_tags" (+ string array lists "success_tags", "fail_tags") ->
 * onSetTags, onDelTags; "method_list_tags" (+ string array list "tags") -> onListTags;
 * "method_unbind" -> onUnbind.</li>
 * </ul>
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String custom = intent.getStringExtra("custom_content");
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message"), custom);
		} else if (ACTION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("title"),
					intent.getStringExtra("description"), custom);
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_code", 0);
			String requestId = intent.getStringExtra("request_id");
			List<String> success = intent.getStringArrayListExtra("success_tags");
			List<String> fail = intent.getStringArrayListExtra("fail_tags");
			if ("method_bind".equals(method)) {
				onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("user_id"),
						intent.getStringExtra("channel_id"), requestId);
			} else if ("method_set_tags".equals(method)) {
				onSetTags(context, errorCode, success, fail, requestId);
			} else if ("method_del_tags".equals(method)) {
				onDelTags(context, errorCode, success, fail, requestId);
			} else if ("method_list_tags".equals(method)) {
				onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
			} else if ("method_unbind".equals(method)) {
				onUnbind(context, errorCode, requestId);
			}
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
