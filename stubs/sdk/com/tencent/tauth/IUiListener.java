package com.tencent.tauth;

/** Stand-in for the Tencent QQ SDK's result callback; onComplete gets a JSONObject. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
