/*
 * Handles login, relogin, SMS code, registration, password reset and profile calls against the
 * shared Store. Each login, relogin or registration goes through loggedIn, which drops the user's
 * earlier token, issues a random one and binds the session to that user, so that later req.user
 * calls find that user.
 */
package backend;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

/** account/*, common/getMobileCode, c_client/modInfo and c_client/selfInfo. */
final class AccountApi {

	private AccountApi() {
	}

	static JSONObject loggedIn(Store s, Backend.Request req, String userId) throws Exception {
		String token = UUID.randomUUID().toString();
		s.tokens.values().remove(userId);
		s.tokens.put(token, userId);
		req.session.userId = userId;
		JSONObject user = s.users.get(userId);
		user.put("lastLoginTime", Store.now());
		return new JSONObject().put("userData", user).put("token", token);
	}

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("account/login", req -> {
			String platform = req.param("platform", "1");
			JSONObject info = req.json("info");
			String accountId = info.optString("accountId");
			JSONObject account = s.accounts.get(platform + ":" + accountId);
			if (platform.equals("1")) {
				if (account == null || !account.getString("password").equals(info.optString("password"))) {
					throw new Backend.Fail(1, "帐号或密码错误");
				}
			} else if (account == null) {
				// a third-party identity that signs in for the first time becomes a new account
				String userId = s.nextId();
				s.newUser(userId, "用户" + userId);
				account = new JSONObject().put("userId", userId);
				s.accounts.put(platform + ":" + accountId, account);
			}
			return loggedIn(s, req, account.getString("userId"));
		});
		b.on("account/relogin", req -> {
			String userId = s.tokens.get(req.param("token", ""));
			JSONObject account = s.accounts.get(req.param("platform") + ":" + req.param("platformId"));
			if (userId == null || account == null || !account.getString("userId").equals(userId)) {
				throw new Backend.Fail(3, "登录已过期，请重新登录");
			}
			return loggedIn(s, req, userId);
		});
		b.on("common/getMobileCode", req -> {
			String mobile = req.param("mobile", "");
			String code = String.valueOf(100000 + Math.abs((mobile + s.nextId()).hashCode()) % 900000);
			// the SMS sent to the phone
			s.table("mobileCodes").put(new JSONObject().put("mobile", mobile).put("mobile_code", code));
			return new JSONObject().put("mobile_code", code);
		});
		b.on("account/register", req -> {
			String accountId = req.param("accountId", "");
			if (s.accounts.containsKey("1:" + accountId)) {
				throw new Backend.Fail(1, "该手机号已注册");
			}
			String userId = s.nextId();
			s.newUser(userId, accountId);
			s.accounts.put("1:" + accountId, new JSONObject().put("userId", userId).put("password", req.param("password", "")));
			return loggedIn(s, req, userId);
		});
		b.on("account/retrievePassword", req -> {
			JSONObject account = s.accounts.get("1:" + req.param("accountId", ""));
			if (account == null) {
				throw new Backend.Fail(1, "该手机号未注册");
			}
			account.put("password", req.param("password", ""));
			return new JSONObject();
		});
		b.on("c_client/modInfo", req -> {
			JSONObject user = req.user(s);
			JSONObject info = req.json("info");
			for (Iterator<String> it = info.keys(); it.hasNext(); ) {
				String k = it.next();
				user.put(k, info.get(k));
			}
			return user;
		});
		b.on("c_client/selfInfo", req -> new JSONObject().put("userData", req.user(s)));
	}
}
