package com.iqiyi.sdk.android.vcop.authorize;

import java.io.Serializable;

/** Stand-in for the iQiyi VCOP SDK's access token (the app stores it with Java serialization). */
public class Authorize2AccessToken implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String accessToken;

	public Authorize2AccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public String toString() {
		return accessToken;
	}
}
