package com.iqiyi.sdk.android.vcop.api;

import com.dortazo.framework.net.ServerApiConfig;
import com.iqiyi.sdk.android.vcop.authorize.Authorize2AccessToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iQiyi VCOP SDK's client; there is no video platform, the videos come from the
 * backend stand-in. authorize succeeds when an app key and secret are given. getVideoVirtualUrl
 * answers {"return_code": ReturnCode, "url": {"mp4": {"1": "files/video/<id>.mp4"}}} and
 * virtualUrlToRealUrl puts ServerApiConfig.SERVER_URL in front, the address where the backend
 * stand-in serves that video's file.
 */
public class VCOPClient {
	private final String appKey;
	private final String appSecret;
	private Authorize2AccessToken token;

	public VCOPClient(String appKey, String appSecret, Authorize2AccessToken token) {
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.token = token;
	}

	public ReturnCode authorize() {
		if (appKey == null || appSecret == null) {
			return new ReturnCode(1, "missing app key or secret");
		}
		token = new Authorize2AccessToken("vcop-" + appKey);
		return new ReturnCode(0, "success");
	}

	public Authorize2AccessToken getToken() {
		return token;
	}

	public Map<String, Object> getVideoVirtualUrl(String videoId, DataRate rate) {
		Map<String, Object> urls = new HashMap<String, Object>();
		urls.put("1", "files/video/" + videoId + ".mp4");
		Map<String, Object> url = new HashMap<String, Object>();
		url.put("mp4", urls);
		Map<String, Object> res = new HashMap<String, Object>();
		res.put("return_code", new ReturnCode(0, "success"));
		res.put("url", url);
		return res;
	}

	public String virtualUrlToRealUrl(String virtualUrl) {
		return ServerApiConfig.SERVER_URL + virtualUrl;
	}
}
