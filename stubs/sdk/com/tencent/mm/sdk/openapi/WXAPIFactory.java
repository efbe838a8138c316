package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK's factory. There is no WeChat client: sendReq of a SendAuth.Req
 * answers at once by starting the app's <package>.wxapi.WXEntryActivity with extras
 * "wx_resp" = "auth", "wx_err_code" = 0 and "wx_code" = "wx-standin-code"; handleIntent turns
 * such an intent into a SendAuth.Resp (errCode, code) for onResp and returns false for others.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.putExtra("wx_resp", "auth");
				intent.putExtra("wx_err_code", 0);
				intent.putExtra("wx_code", "wx-standin-code");
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!"auth".equals(intent.getStringExtra("wx_resp"))) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("wx_err_code", 0);
				resp.code = intent.getStringExtra("wx_code");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
