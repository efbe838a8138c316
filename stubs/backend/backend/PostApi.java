package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * post/*, the c_client functions on posts and other users (publish, collect, focus, blacklist, ignore, report),
 * common/getOtherBaseInfo, common/getNumberInfo and common/share.
 * Posts live in table "posts" with postSourceType 1 official, 2 star, 3 friend, 4 constellation (owner = sign id),
 * 5 group (postGroupId); postType 1 plain, 2 perfect, 3 hot, 4 top. Users 100 to 998 are the famous people.
 */
final class PostApi {

	/** The keys of OtherBaseInfo; another user's codedLock is answered empty. */
	private static final String[] BASE_KEYS = { "userId", "nickName", "smallIcon", "icon", "bloodType", "note", "lv",
			"activeValue", "birthDay", "showBirthDay", "cityInfo", "showCityInfo", "maritalStatus", "codedLock",
			"isOpenCodedLock", "lastLoginTime" };

	private PostApi() {
	}

	/** A time as the app writes and parses it: "yyyy-MM-dd HH:mm:ss". */
	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	static long seconds(String time) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
	}

	/** Adds d to the count kept as a string under key; gives the new count. */
	static String add(JSONObject row, String key, int d) throws Exception {
		String n = String.valueOf(Integer.parseInt(row.optString(key, "0")) + d);
		row.put(key, n);
		return n;
	}

	/** Whether a user's list ({"arr":[...]}) holds id. */
	static boolean in(JSONObject user, String key, String id) throws Exception {
		JSONArray arr = Store.list(user, key);
		for (int i = 0; i < arr.length(); i++) {
			if (arr.getString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Makes a seed table ready: "{base}" becomes the served address, and "hoursAgo" a time under timeKey (if any). */
	static JSONArray prepare(Store s, String table, String timeKey) throws Exception {
		JSONArray t = new JSONArray(s.table(table).toString().replace("{base}", s.baseUrl));
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < t.length(); i++) {
			JSONObject r = t.optJSONObject(i);
			if (r != null && r.has("hoursAgo")) {
				r.put(timeKey, time(now - r.getLong("hoursAgo") * 3600));
				r.remove("hoursAgo");
			}
		}
		s.db.put(table, t);
		return t;
	}

	/** How a row is answered. */
	interface Out {
		JSONObject out(JSONObject row) throws Exception;
	}

	/** The rows of table whose key is one of ids, as {"<id>":{...}}. */
	static JSONObject byIds(Store s, String table, String key, JSONArray ids, Out f) throws Exception {
		JSONObject out = new JSONObject();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject r = s.row(table, key, ids.getString(i));
			if (r != null) {
				out.put(ids.getString(i), f.out(r));
			}
		}
		return out;
	}

	static JSONArray page(List<JSONObject> rows, int start, int num) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(start, 0); i < rows.size() && i < start + num; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	static JSONObject post(Store s, String postId) throws Exception {
		JSONObject p = s.row("posts", "postId", postId);
		if (p == null) {
			throw new Backend.Fail(1, "帖子不存在");
		}
		return p;
	}

	/** A post as the app reads it (PostInfo, PostAllInfo): the row with ownerName and groupName. */
	static JSONObject out(Store s, JSONObject p) throws Exception {
		JSONObject o = new JSONObject(p.toString());
		String owner = p.getString("postOwner");
		JSONObject sign = s.row("constellations", "id", owner);
		JSONObject user = s.users.get(owner);
		JSONObject group = s.row("groups", "groupId", p.getString("postGroupId"));
		o.put("ownerName", p.getString("isHideName").equals("1") ? "匿名" : p.getString("postSourceType").equals("4")
				? (sign == null ? "" : sign.getString("name")) : user == null ? "" : user.getString("nickName"));
		o.put("groupName", group == null ? "" : group.optString("groupName"));
		return o;
	}

	/**
	 * The posts of one list, top posts first, then newest first: type, owner ("0" for all of the type; the star,
	 * or the sign), groupId ("0" for all), searchKey in title or text.
	 */
	static List<JSONObject> select(Store s, Backend.Request req) throws Exception {
		String type = req.param("type", "1"), owner = req.param("owner", "0"), groupId = req.param("groupId", "0");
		String key = req.param("searchKey", "");
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray t = s.table("posts");
		for (int i = 0; i < t.length(); i++) {
			JSONObject p = t.getJSONObject(i);
			if (p.getString("postSourceType").equals(type) && (owner.equals("0") || p.getString("postOwner").equals(owner))
					&& (groupId.equals("0") || p.getString("postGroupId").equals(groupId))
					&& (p.getString("postTitle").contains(key) || p.getString("postContent").contains(key))) {
				out.add(out(s, p));
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int top = Boolean.compare(b.optString("postType").equals("4"), a.optString("postType").equals("4"));
				return top != 0 ? top : b.optString("postPublishTime").compareTo(a.optString("postPublishTime"));
			}
		});
		return out;
	}

	private static int heat(JSONObject p) {
		return Integer.parseInt(p.optString("postPraises", "0")) + Integer.parseInt(p.optString("postComments", "0"));
	}

	/**
	 * The seed: the stars' details enter the users (new ones are made), the posts their owners' posts and praiseNum,
	 * the follows the focus and fans lists.
	 */
	private static void seed(Store s) throws Exception {
		for (JSONObject star : list(prepare(s, "stars", null))) {
			String id = star.getString("userId");
			JSONObject u = s.users.containsKey(id) ? s.users.get(id) : s.newUser(id, star.getString("nickName"));
			for (Iterator<String> it = star.keys(); it.hasNext(); ) {
				String k = it.next();
				u.put(k, star.get(k));
			}
		}
		for (JSONObject p : list(prepare(s, "posts", "postPublishTime"))) {
			JSONObject owner = s.users.get(p.getString("postOwner"));
			if (owner != null && !p.getString("postSourceType").equals("4")) {
				Store.mark(owner, "posts", p.getString("postId"), true);
				add(owner, "praiseNum", Integer.parseInt(p.getString("postPraises")));
			}
		}
		for (JSONObject f : list(s.table("follows"))) {
			Store.mark(s.users.get(f.getString("userId")), "focus", f.getString("focusId"), true);
			Store.mark(s.users.get(f.getString("focusId")), "fans", f.getString("userId"), true);
		}
		prepare(s, "activities", null);
	}

	static List<JSONObject> list(JSONArray t) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < t.length(); i++) {
			out.add(t.getJSONObject(i));
		}
		return out;
	}

	static void register(final Backend b) throws Exception {
		final Store s = b.store;
		seed(s);
		// hot posts (postType 3) come first, on the first page only; the others are paged
		Backend.Function postList = req -> {
			int start = req.intParam("startIndex", 0);
			JSONArray hot = new JSONArray();
			List<JSONObject> rest = new ArrayList<JSONObject>();
			for (JSONObject p : select(s, req)) {
				if (!p.getString("postType").equals("3")) {
					rest.add(p);
				} else if (start == 0) {
					hot.put(p);
				}
			}
			return new JSONObject().put("hotList", hot).put("postList", page(rest, start, req.intParam("num", 20)));
		};
		b.on("post/postList", postList);
		b.on("post/getSearchPost", postList);
		b.on("post/promotedPost", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : select(s, req)) {
				if (p.getString("isPromotePost").equals("1")) {
					out.put(p);
				}
			}
			return new JSONObject().put("promotePostList", out);
		});
		// the posts published within timeInterval seconds (0: any time), most praised and commented first
		b.on("post/hotPostList", req -> {
			long interval = Long.parseLong(req.param("timeInterval", "0")), from = System.currentTimeMillis() / 1000 - interval;
			List<JSONObject> hot = new ArrayList<JSONObject>();
			for (JSONObject p : select(s, req)) {
				if (interval == 0 || seconds(p.getString("postPublishTime")) >= from) {
					hot.add(p);
				}
			}
			Collections.sort(hot, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return heat(b) - heat(a);
				}
			});
			return new JSONObject().put("hotList", new JSONArray(hot));
		});
		b.on("post/perfectPostList", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : select(s, req)) {
				if (p.getString("postType").equals("2")) {
					out.put(p);
				}
			}
			return new JSONObject().put("perfectList", out);
		});
		b.on("post/postAllInfo", req -> new JSONObject().put("allInfos",
				byIds(s, "posts", "postId", req.ids("postIds"), p -> out(s, p))));
		b.on("post/postBaseInfo", req -> new JSONObject().put("baseInfos",
				byIds(s, "posts", "postId", req.ids("postIds"), p -> out(s, p))));
		b.on("post/getStarsList", req -> {
			JSONArray stars = new JSONArray();
			for (String id : s.users.keySet()) {
				if (id.matches("[1-9]\\d\\d") && !id.equals("999")) {
					stars.put(id);
				}
			}
			return new JSONObject().put("starsList", stars);
		});
		b.on("post/constellationTab", req -> new JSONObject().put("constellation", s.table("constellations")));
		b.on("post/getActivity", req -> new JSONObject().put("activities", s.table("activities")));
		b.on("post/getMarquee", req -> new JSONObject().put("msgList", s.table("marquee")));
		b.on("post/praise", req -> {
			JSONObject p = post(s, req.param("postId", ""));
			JSONObject owner = s.users.get(p.getString("postOwner"));
			if (owner != null) {
				add(owner, "praiseNum", 1);
			}
			return new JSONObject().put("postPraises", add(p, "postPraises", 1));
		});
		b.on("c_client/publishPost", req -> {
			JSONObject me = req.user(s);
			String id = s.nextId();
			JSONObject p = new JSONObject().put("postId", id).put("postSourceType", req.param("postSource", "3"))
					.put("postOwner", me.getString("userId")).put("isHideName", req.param("isHideName", "0"))
					.put("postType", "1").put("isPromotePost", "0").put("postTitle", req.param("postTitle", ""))
					.put("postContent", req.param("postContent", "")).put("postPics", req.param("postPics", "[]"))
					.put("postPraises", "0").put("postComments", "0").put("postPublishTime", time(Long.parseLong(Store.now())))
					.put("postRecentReplyTime", "0").put("postGroupId", req.param("postGroupId", "0"));
			s.table("posts").put(p);
			Store.mark(me, "posts", id, true);
			return out(s, p);
		});
		// adds (OPType 1) or removes (2) a post in favPosts; adding twice is refused with 204
		b.on("c_client/collectionPostOP", req -> {
			boolean on = req.param("OPType", "1").equals("1");
			if (!Store.mark(req.user(s), "favPosts", req.param("postId", ""), on) && on) {
				throw new Backend.Fail(204, "已收藏");
			}
			return new JSONObject();
		});
		// follows or unfollows (OPType 1 or 2) a user; a new follower is told in the user's relation messages
		b.on("c_client/focusOP", req -> {
			JSONObject me = req.user(s), other = user(s, req.param("userId", ""));
			String myId = me.getString("userId"), id = other.getString("userId");
			boolean on = req.param("OPType", "1").equals("1");
			if (Store.mark(me, "focus", id, on) && on) {
				MessageApi.relationMsg(s, id, myId, null, 8, new JSONObject());
			}
			Store.mark(other, "fans", myId, on);
			return new JSONObject().put("isFocused", on);
		});
		b.on("c_client/isFocused", req -> new JSONObject().put("isFocused", in(req.user(s), "focus", req.param("userId", ""))));
		// OPType 1 adds the user to the list, 2 takes them off
		b.on("c_client/blacklistOP", req -> mark(s, req, "blacklist"));
		b.on("c_client/ignoreListOP", req -> mark(s, req, "ignoreList"));
		b.on("c_client/report", req -> {
			s.table("reports").put(new JSONObject().put("reporterId", req.user(s).getString("userId"))
					.put("reportedId", req.param("reportedId", "")).put("type", req.param("type", "1")).put("time", Store.now()));
			return new JSONObject();
		});
		b.on("common/getOtherBaseInfo", req -> {
			JSONArray ids = req.ids("userIds");
			JSONObject infos = new JSONObject();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject u = s.users.get(ids.getString(i));
				if (u != null) {
					JSONObject info = new JSONObject();
					for (String k : BASE_KEYS) {
						info.put(k, k.equals("codedLock") ? "" : u.optString(k, ""));
					}
					infos.put(ids.getString(i), info);
				}
			}
			return new JSONObject().put("baseInfos", infos);
		});
		b.on("common/getNumberInfo", req -> {
			JSONObject u = user(s, req.param("userId", ""));
			return new JSONObject().put("focusNum", String.valueOf(Store.list(u, "focus").length()))
					.put("fansNum", String.valueOf(Store.list(u, "fans").length())).put("praiseNum", u.getString("praiseNum"))
					.put("postNum", String.valueOf(Store.list(u, "posts").length()));
		});
		// a share, counted for the logged-in user
		b.on("common/share", req -> {
			String userId = req.session.userId == null ? "0" : req.session.userId;
			s.table("shares").put(new JSONObject().put("userId", userId).put("time", Store.now()));
			int n = 0;
			for (JSONObject r : list(s.table("shares"))) {
				n += r.getString("userId").equals(userId) ? 1 : 0;
			}
			return new JSONObject().put("shareTimes", String.valueOf(n));
		});
	}

	private static JSONObject mark(Store s, Backend.Request req, String list) throws Exception {
		String id = user(s, req.param("userId", "")).getString("userId");
		Store.mark(req.user(s), list, id, req.param("OPType", "1").equals("1"));
		return new JSONObject();
	}

	static JSONObject user(Store s, String userId) {
		JSONObject u = s.users.get(userId);
		if (u == null) {
			throw new Backend.Fail(1, "用户不存在");
		}
		return u;
	}
}
