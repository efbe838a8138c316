package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the WeChat and Weibo open platforms' web APIs that the app asks after a third-party sign-in (the
 * addresses in the system properties "mihuo.wechat.api" and "mihuo.weibo.api" that ServerApiConfig reads; built in:
 * https://api.weixin.qq.com/ and https://api.weibo.com/). {@link Backend#start()} serves them on the backend's server
 * under /wechat/ and /weibo/ and points those properties there. The answers carry the platforms' JSON reply fields:
 * - WeChat sns/oauth2/access_token?code=...: the authorization code (the stand-in SDK's WXAPIFactory hands out
 *   "wx-standin-code") is traded for the identity derived from it: openid "openid-CODE", unionid "unionid-CODE",
 *   access_token "token-CODE".
 * - WeChat sns/userinfo?access_token=...&openid=...: nickname "微信用户" and headimgurl (files/avatar/wechat.png) of
 *   that openid, if the token was issued with it.
 * - Weibo 2/users/show.json?access_token=...&uid=...: name "微博用户" and profile_image_url (files/avatar/weibo.png) of
 *   the uid, if the token is the one issued to it (the stand-in SsoHandler hands out uid "1000000001" with
 *   "weibo-standin-token").
 * Anything else gets the platform's error reply (WeChat errcode/errmsg, Weibo error/error_code).
 */
public class OpenPlatforms {

	/** The Weibo access tokens and the uid each was issued to. */
	private static final Map<String, String> WEIBO_TOKENS = Map.of("weibo-standin-token", "1000000001");

	/** Serves both platforms on the server; their pictures are the backend's files at base + "files/". */
	static void serve(HttpServer server, String base) {
		server.createContext("/wechat/", ex -> reply(ex, base));
		server.createContext("/weibo/", ex -> reply(ex, base));
	}

	private static JSONObject wechat(String function, Map<String, String> q, String base) throws Exception {
		String code = q.get("code");
		String openid = q.get("openid");
		if (function.equals("sns/oauth2/access_token") && code != null && code.length() > 0) {
			return new JSONObject().put("access_token", "token-" + code).put("openid", "openid-" + code).put("scope", "snsapi_userinfo")
					.put("unionid", "unionid-" + code);
		}
		if (function.equals("sns/userinfo") && openid != null && openid.startsWith("openid-")
				&& ("token-" + openid.substring(7)).equals(q.get("access_token"))) {
			return new JSONObject().put("nickname", "微信用户").put("headimgurl", base + "files/avatar/wechat.png");
		}
		return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
	}

	private static JSONObject weibo(String function, Map<String, String> q, String base) throws Exception {
		String uid = q.get("uid");
		if (function.equals("2/users/show.json") && uid != null && uid.equals(WEIBO_TOKENS.get(q.get("access_token")))) {
			return new JSONObject().put("name", "微博用户").put("profile_image_url", base + "files/avatar/weibo.png");
		}
		return new JSONObject().put("error", "invalid_access_token").put("error_code", 21332);
	}

	private static void reply(HttpExchange ex, String base) throws IOException {
		String path = ex.getRequestURI().getPath();
		String raw = ex.getRequestURI().getRawQuery();
		Backend.Request req = new Backend.Request();
		JSONObject body;
		try {
			Backend.parseForm(req, raw == null ? "" : raw);
			body = path.startsWith("/wechat/") ? wechat(path.substring(8), req.params, base) : weibo(path.substring(7), req.params, base);
		} catch (Exception e) {
			throw new IOException(e);
		}
		Backend.send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}
}
