/*
 * Asks the backend for the device's voice status on construction and routes the user by the reply:
 * status 0 shows a toast, 1 opens a login or register screen, and 2 opens ValidataAgainActivity.
 * Any other value, or a failed request, does nothing. The request is asynchronous, so the
 * constructor returns before any screen changes, and the stored context is used later inside the
 * callback.
 */
package com.dortazo.mihuo.constant;

import android.content.Context;
import android.content.Intent;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.activity.user.LoginActivity;
import com.dortazo.mihuo.activity.user.RegisterActivity;
import com.dortazo.mihuo.activity.user.ValidataAgainActivity;
import com.dortazo.mihuo.widgets.MyDialogToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class UserIsLoading {
	private Context context;
	private int type;

	/**
	 * Runs getStatusVoice, where status 1 leads to RegisterActivity.
	 */
	public UserIsLoading(Context context, int type) {
		this.context = context;
		this.type = type;
		getStatusVoice();
	}

	/**
	 * Runs getVoiceStatus, where status 1 leads to LoginActivity.
	 */
	public UserIsLoading(Context context) {
		super();
		this.context = context;
		getVoiceStatus();
	}

	/**
	 * Sends the same request as getStatusVoice; the two methods differ only in the screen they
	 * open for status 1.
	 */
	public void getVoiceStatus() {
		// 组织参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceId", StaticVariable.DEVICE_ID));
		// 请求后台
		ServerApi.request("voice/getVoiceStatus", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage respMsg, Object cbData) {
						if (null != respMsg && respMsg.errCode == 0) {
							try {
								String voiceStatus = respMsg.data
										.getString("voiceStatus");
								// A missing voiceStatus key makes getString throw JSONException,
								// which is caught and printed, so no screen opens.
								if(voiceStatus.equals("0")){
									MyDialogToast.showToast(context);
								}else if (voiceStatus.equals("1")) {
									Intent intent = new Intent(context,LoginActivity.class);
									context.startActivity(intent);
								}else if (voiceStatus.equals("2")){
									Intent intent = new Intent(context,ValidataAgainActivity.class);
									context.startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	public void getStatusVoice() {
		// 组织参数
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceId", StaticVariable.DEVICE_ID));
		// 请求后台
		ServerApi.request("voice/getVoiceStatus", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage respMsg, Object cbData) {
						if (null != respMsg && respMsg.errCode == 0) {
							try {
								String voiceStatus = respMsg.data
										.getString("voiceStatus");
								if(voiceStatus.equals("0")){
									MyDialogToast.showToast(context);
								}else if (voiceStatus.equals("1")) {
									Intent intent = new Intent(context,RegisterActivity.class);
									context.startActivity(intent);
								}else if (voiceStatus.equals("2")){
									Intent intent = new Intent(context,ValidataAgainActivity.class);
									context.startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

}
