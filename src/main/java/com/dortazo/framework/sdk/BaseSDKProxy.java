/*
 * Base for third-party login proxies, plus a static share helper. Login stores the activity and
 * reply handler in one RequestSession and calls the subclass's doLogin. The subclass reports back
 * through onLoginReply, which forwards the reply to that handler. startShare configures and shows
 * a one-key share dialog.
 */
package com.dortazo.framework.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

public abstract class BaseSDKProxy {
	protected RequestSession mCurSession;

	public class RequestSession {
		public Activity context;
		public IReplyHandler handler;

		protected RequestSession() {
		}
	}

	public interface IReplyHandler {
		void handleReply(Object reply);
	}

	public class LoginReply {
		public String platformID;
		public String platformNick;
		public String platformHeadUrl;
	}

	protected abstract void doLogin();

	public void Login(Activity context, IReplyHandler handler) {
		// A Login call made while a session already exists is ignored, so the first caller's
		// handler is the one that receives replies.
		if (mCurSession == null) {
			mCurSession = new RequestSession();
			mCurSession.context = context;
			mCurSession.handler = handler;
			doLogin();
		}
	}

	public void onLoginReply(LoginReply reply) {
		// A reply that arrives when no session exists is dropped.
		if (mCurSession != null) {
			mCurSession.handler.handleReply(reply);
		}
	}

	// 第三方分享
	public static void startShare(Context context, final String TitleUrl,
			String text, String commentText, String imagPath, String title) {

		ShareSDK.initSDK(context);
		final OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 文字、评论和标题最多保留50个字符
		if (text.length() > 50) {
			text = text.substring(0, 50);
		}
		if (commentText.length() > 50) {
			commentText = commentText.substring(0, 50);
		}
		if (title.length() > 50) {
			title = title.substring(0, 50);
		}

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 新浪微博的文字后面带上网站地址
				if (SinaWeibo.NAME.equals(platform.getName())) {
					// For Sina Weibo, the share URL is appended to the text at share time.
					paramsToShare.setText(oks.getText() + TitleUrl);
				}
			}

		});

		oks.setUrl(TitleUrl);
		oks.setTitle(title);
		oks.setTitleUrl(TitleUrl);
		oks.setText(text);
		// A path starting with "/sdcard" is shared as a local file, and any other non-null value
		// as an image URL. A null path shares no image.
		if (imagPath != null && imagPath.startsWith("/sdcard")) {
			oks.setImagePath(imagPath);
		} else if (imagPath != null) {
			oks.setImageUrl(imagPath);
			Log.d("图片地址",imagPath);
		}
		oks.setComment(commentText);
		oks.setSite("蜜活");
		oks.setSiteUrl(TitleUrl);

		// 启动分享

		oks.show(context);

	}

}
