/*
 * Receives push callbacks, appends a timestamped line for each one to the shared log string in
 * PushUtils, and turns a notification click into in-app navigation. A click stores the payload's
 * type and param in fields and sends a relogin built from the saved login preferences. Only when
 * that request returns does jumpAfterLogin build an intent and hand it to jumpActivity. Some
 * targets need a further server lookup for the video source, the group id or the expression
 * details before their activity starts, so navigation runs inside nested network callbacks. A
 * successful unbind clears the stored bind flag through PushUtils.
 */
package com.dortazo.framework.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.activity.miconstellation.CollstellationInfoActivity;
import com.dortazo.mihuo.activity.mipictext.MiTextpicOfficialDetailActivity;
import com.dortazo.mihuo.activity.misearch.PostOfGroupInfoActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByMeenoActivity;
import com.dortazo.mihuo.activity.mivideo.MiVideoDetailByYoukuSDKActivity;
import com.dortazo.mihuo.dao.DownInfoDao;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.smile.MySmileBaseConfig;
import com.dortazo.mihuo.smile.SmileDetailActivity;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.utils.PushUtils;
import com.dortazo.mihuo.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {

	public static final String TAG = "MyPushMessageReceiver--->";

	/**
	 * 调用PushManager.startWork后，sdk将对push资源，向AccessToken的绑定者进行绑定
	 * onBind是绑定的返回结果
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,	String userId, String channelId, String requestId) {
		// The bind result is only logged and added to the log cache; the returned ids are not
		// stored anywhere by this receiver.
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.i("userId",  responseString);
		Log.i("--ttttt--->", responseString);
		updateContent(context, responseString);
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	
	@Override
	public void onMessage(Context context, String message,	String customContentString) {
		String messageString = "透传消息 message=\"" + message+ "\" customContentString=" + customContentString;
		Log.i("touchuan", messageString);
		// 自定义内容获取方式
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("p8hZoZE8p2qtymbxqfZPqrx7")) {
					customJson.getString("p8hZoZE8p2qtymbxqfZPqrx7");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The pass-through message has no effect beyond logging; it is recorded here like every
		// other callback.
		updateContent(context, messageString);

	}

	/**
	 * Target of the most recent notification click. onNotificationClicked writes it, and
	 * jumpAfterLogin reads it later, after the relogin reply. A type of "0" means open nothing.
	 */
	private String type = "0";
	private String param = "0";
	/**
	 * Download-record DAO, fetched in getSmileinfo just before the reply callback uses it.
	 */
	private DownInfoDao infoDao;
	/**
	 * User id used for the download check in getSmileinfo. It stays "-1" until the user singleton
	 * reports loaded data, and after that it keeps the last value it was given on this receiver
	 * instance.
	 */
	private String userId = "-1";

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.d("tongzhi",  notifyString);
		// 自定义内容获取方式
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("p8hZoZE8p2qtymbxqfZPqrx7")) {
					customJson.getString("p8hZoZE8p2qtymbxqfZPqrx7");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// The payload must contain both type and param. If either is missing, get throws
			// JSONException, so no relogin is sent and nothing opens. Both are stored with
			// toString, so a numeric type 3 in the JSON becomes the string "3" that jumpActivity
			// compares.
			JSONObject jsonObject = new JSONObject(customContentString);
			type = jsonObject.get("type").toString();
			param = jsonObject.get("param").toString();
			//跳转之前根据本地存储的内容重新登陆，登陆返回后再跳转
			reLogin(context);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Recorded as soon as the relogin request has been issued; the actual jump happens later,
		// in that request's callback.
		updateContent(context, notifyString);
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		// Tag results are only logged and recorded; nothing here depends on errorCode.
		Log.d("========>", responseString);
		updateContent(context, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		updateContent(context, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		updateContent(context, responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		// Only errorCode 0 clears the saved bind flag; on any other code the flag is left as it
		// was, but the result is still recorded.
		if (errorCode == 0) {
			// 解绑定成功
			PushUtils.setBind(context, false);
		}
		updateContent(context, responseString);
	}

	                /*--------------------以下是工具类-----------------------------*/
	/**
	 * 判断此应用是否在运行
	 * 
	 * @param context
	 * @return
	 */
	private boolean isRunningForeground(Context context) {
		// getRunningTasks(1) returns at most the top task. The app counts as foreground only when
		// that task's top activity belongs to the app's own package, which is the same package
		// whose launch intent jumpAfterLogin uses otherwise.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals("com.dortazo.mihuo")) {
			return true;
		}
		return false;
	}

	private void updateContent(Context context, String content) {
		Log.d(TAG, "updateContent");
			// Extends the shared cache in PushUtils with one line per entry, prefixed with the
			// time as hour-minute-second. For example, a cache of "10-00-01: a" plus content "b"
			// at 10:00:05 becomes "10-00-01: a\n10-00-05: b". An empty cache gets no leading
			// newline.
			String logText = "" + PushUtils.logStringCache;

			if (!logText.equals("")) {
				logText += "\n";
			}

			SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
			logText += sDateFormat.format(new Date()) + ": ";
			logText += content;

			PushUtils.logStringCache = logText;
	}

	/**
	 * Activity之间的跳转 eg:0：没得跳转 1：视频 2：攻略 3：社区帖子 4：官方文章 5：星档详情
	 * 6：组详情 7：表情详情 跳转相关资料
	 * 
	 * @param type
	 *            跳转的类型
	 * @param param
	 *            所传递的参数
	 * @param context
	 * @param intent
	 */
	public void jumpActivity(String type, String param, Context context,
			Intent intent) {
		// Types 1, 6 and 7 start their activity only after a server reply. Type strings other than
		// "0" to "7" start nothing.
		if (type.equals("0")) {
			// Type 0 starts the intent unchanged. Coming from jumpAfterLogin, this only happens in
			// the background case, where the intent is the app's launch intent, so the app is
			// simply opened.
			context.startActivity(intent);
		} else if (type.equals("1")) {
			videoSourceType(param, context, intent);
		} else if (type.equals("2")) {
			// Types 2, 3 and 4 all open the same detail activity with param as postId, but with
			// different postType values: type 2 sends "3", type 3 sends "2" and type 4 sends "1".
			intent.setClass(context, MiTextpicOfficialDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.putExtra("postId", param);
			intent.putExtra("postType", "3");
			context.startActivity(intent);
		} else if (type.equals("3")) {
			intent.setClass(context, MiTextpicOfficialDetailActivity.class);
			intent.putExtra("postId", param);
			intent.putExtra("postType", "2");
			context.startActivity(intent);
		} else if (type.equals("4")) {
			intent.setClass(context, MiTextpicOfficialDetailActivity.class);
			intent.putExtra("postId", param);
			intent.putExtra("postType", "1");
			context.startActivity(intent);
		} else if (type.equals("5")) {
			// Type 5 passes param under the same postId extra name, this time to the constellation
			// info screen.
			intent.setClass(context, CollstellationInfoActivity.class);
			intent.putExtra("postId", param);
			context.startActivity(intent);
		} else if (type.equals("6")) {
			intent.setClass(context, PostOfGroupInfoActivity.class);
			intent.putExtra("postId", param);
			// groupPost starts this intent itself, once the server has supplied the group id.
			groupPost(param, context, intent);
		} else if (type.equals("7")) {
			// The intent is not started here; getSmileinfo starts it from its reply, after the
			// expression details arrive.
			getSmileinfo(param, intent, context);
		}
	}

	/** Opens a group post with its group id (post/postBaseInfo), which its comments need. */
	private void groupPost(final String postId, final Context context, final Intent intent) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// postIds is sent as a one-element bracketed list, so a postId of 42 becomes "[42]". The
		// reply is then looked up under baseInfos, keyed by the same postId string.
		params.add(new BasicNameValuePair("postIds", "[" + postId + "]"));
		ServerApi.request("post/postBaseInfo", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				// On a null message, a non-zero errCode or a missing JSON field, nothing opens and
				// no message is shown.
				if (message != null && message.errCode == 0) {
					try {
						intent.putExtra("groupId", message.data.getJSONObject("baseInfos").getJSONObject(postId).getString("postGroupId"));
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 判断video的类型然后 跳到不同的视频播放
	 * 
	 * @param videoId
	 * @param context
	 * @param intent
	 */
	public void videoSourceType(final String videoId,
			final Context context, final Intent intent) {
		Log.i("videoSource", "enter");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Uses the same bracketed single-id form as groupPost; the reply's baseInfos entry is
		// keyed by videoId.
		params.add(new BasicNameValuePair("videoIds", "[" + videoId + "]"));
		ServerApi.request("video/videoBaseInfo", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							// A server error is shown to the user as a long toast, and nothing
							// opens.
							if (message.errCode != 0) {
								Toast.makeText(context, message.errMessage,
										Toast.LENGTH_LONG).show();
							} else {
								JSONObject baseInfos = null;
								try {
									baseInfos = message.data
											.getJSONObject("baseInfos");
									String videoSource = baseInfos.getJSONObject(videoId).getString("videoSource");
									Log.i("videoSource", videoSource);
									// A videoSource of "1" selects MiVideoDetailByYoukuSDKActivity
									// and "2" selects MiVideoDetailByMeenoActivity, both receiving
									// the id as the "videoid" extra. Any other source opens
									// nothing.
									if (videoSource.equals("1")) {
										intent.setClass(
												context,
												MiVideoDetailByYoukuSDKActivity.class);
										intent.putExtra("videoid", videoId);
										context.startActivity(intent);
									} else if (videoSource.equals("2")) {
										intent.setClass(context,
												MiVideoDetailByMeenoActivity.class);
										intent.putExtra("videoid", videoId);
										context.startActivity(intent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}

					}
				});
	}

	/**
	 * 重新登上 根据本地存储的内容重新登陆
	 * 
	 * @param context
	 */
	private void reLogin(final Context context) {
		// The four values are read in this order, and the indexes below rely on it. These are the
		// keys that AuthListerner saves after a successful login.
		List<String> list = SPUtil.getXml(context, "login", new String[] {
				"platform", "platformId", "client", "token" });
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("platform", list.get(0)));
		params.add(new BasicNameValuePair("platformId", list.get(1)));
		params.add(new BasicNameValuePair("client", list.get(2)));
		params.add(new BasicNameValuePair("token", list.get(3)));
		params.add(new BasicNameValuePair("time", "123"));
		params.add(new BasicNameValuePair("sign", "123"));
		ServerApi.request("account/relogin", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							// On success, the user data from the reply is loaded into the
							// singleton and the token in the reply replaces the saved one.
							if (message.errCode == 0) {
								try {
									JSONObject userData = message.data
											.getJSONObject("userData");
									Log.d("userData---->", userData.toString());
									MySelfInfo.getInstance().loadData(userData);
									SPUtil.getsharedPreferencesInfo(context,
											"login", null,
											new String[] { "token" },
											new String[] { message.data
													.getString("token") });

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						// Called whether or not the relogin succeeded, including when message is
						// null, so the notification target opens in every case.
						jumpAfterLogin(context);

					}
				});
	}

	/** Opens the target of the last clicked notification once the relogin has returned. */
	private void jumpAfterLogin(Context context) {
		/**
		 * type： 跳转类型 0：没得跳转 1：视频 2：攻略 3：社区帖子 4：官方文章 5：星档详情 6：组详情 7：表情详情 跳转相关资料
		 * param： 详情的Id
		 * 
		 */
		if (isRunningForeground(context)) {
			// In the foreground, type 0 opens nothing. Other types get a fresh intent with
			// NEW_TASK, which Android requires when an activity is started from a non-activity
			// context such as this receiver's.
			if (!type.equals("0")) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				jumpActivity(type, param, context, intent);
			}

		} else {
			// In the background, the app's launch intent is used, so even type 0 brings the app
			// up. For every other type, jumpActivity either retargets this intent with setClass
			// or, for type 1, passes it on to videoSourceType.
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager
					.getLaunchIntentForPackage("com.dortazo.mihuo");
			jumpActivity(type, param, context, intent);
		}
	}

	/**
	 * 获取表情的详情
	 * 
	 * @param expressionId
	 * @param intent
	 */
	public void getSmileinfo(String expressionId, final Intent intent,
			final Context context) {
		infoDao = (DownInfoDao) DatabaseManager.getDAO("down_db");
		// The current user id is refreshed only when the singleton has data; otherwise the field's
		// previous value is used, which starts as "-1".
		if (MySelfInfo.getInstance().isbHasData()) {
			userId = MySelfInfo.getInstance().getUserId();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("expressionId", expressionId));
		ServerApi.request("expression/getExpression", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							if (message.errCode == 0) {
								JSONObject currentExpression = null;
								List<Map<String, String>> tempList = null;
								try {
									// The list always holds the single expression from the reply,
									// so the loop and the size check below each deal with exactly
									// that one entry.
									tempList = new ArrayList<Map<String, String>>();
									currentExpression = message.data
											.getJSONObject("expression");
									Map<String, String> tempMap = JsonUtils
											.JsonToMap(currentExpression);
									tempList.add(tempMap);

									for (int i = 0; i < tempList.size(); i++) {
										List<Map<String, Object>> downList = infoDao
												.searchExpressionId(tempList
														.get(i).get(
																"expressionId"));
										// "down" becomes "1" only when a local download record
										// exists for this expressionId and the first record's
										// userId matches the current user. With no record, or with
										// another user's record, it is "0".
										if (downList.size() > 0
												&& downList.get(0)
														.get("userId")
														.equals(userId)) {
											tempList.get(i).put("down", "1");
										} else {
											tempList.get(i).put("down", "0");
										}
									}
									if (tempList.size() > 0) {
										// The expression map is passed through the static
										// MySmileBaseConfig.smileMap rather than as an intent
										// extra, and it is set before the detail activity starts.
										MySmileBaseConfig.smileMap = tempList
												.get(0);
										intent.setClass(context,
												SmileDetailActivity.class);
										context.startActivity(intent);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					}
				});
	}
}
