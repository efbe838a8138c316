package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * group/*, the group functions of c_client and common/getOtherGroupInfo. Groups are rows of "groups" with owner,
 * followers ({"userId": time joined}), praisers and groupStatus ("0" awaiting review until groupPraisesLimit users
 * praised it, "1" formed); their posts are the rows of "posts" whose postGroupId is the group.
 */
final class GroupApi {

	private GroupApi() {
	}

	/** The group as the app reads it (FriendGroupInfo), groupFocus counted from its followers. */
	static JSONObject info(Store s, JSONObject g) throws Exception {
		JSONObject o = VideoApi.out(s, g);
		o.put("groupFocus", String.valueOf(g.getJSONObject("followers").length()));
		o.remove("followers");
		o.remove("praisers");
		return o;
	}

	/** The asked groups that exist, by id; a refusal when none of them does. */
	private static JSONObject infos(Store s, Backend.Request req) throws Exception {
		JSONObject out = new JSONObject();
		JSONArray ids = req.ids("groupIds");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject g = s.row("groups", "groupId", ids.getString(i));
			if (g != null) {
				out.put(ids.getString(i), info(s, g));
			}
		}
		if (out.length() == 0 && ids.length() > 0) {
			throw new Backend.Fail(1, "闺蜜团不存在");
		}
		return out;
	}

	private static JSONObject owned(Store s, Backend.Request req, JSONObject user) throws Exception {
		JSONObject g = VideoApi.found(s, req, "groups", "groupId", "闺蜜团");
		if (!g.getString("groupOwner").equals(user.getString("userId"))) {
			throw new Backend.Fail(1, "只有团长可以这样做");
		}
		return g;
	}

	private static int limit(Store s, String name) throws Exception {
		return Integer.parseInt(s.db.getJSONObject("constants").getString(name));
	}

	private static JSONObject relation(JSONObject g, String type, String time) throws Exception {
		return new JSONObject().put("groupId", g.getString("groupId")).put("groupName", g.getString("groupName"))
				.put("relationType", type).put("relationTime", time);
	}

	/** The seed's owners and followers enter the users' selfGroups and focusGroups. */
	private static void join(Store s) throws Exception {
		for (JSONObject g : VideoApi.rows(s, "groups", null, null)) {
			JSONObject owner = s.users.get(g.getString("groupOwner"));
			if (owner != null) {
				Store.mark(owner, "selfGroups", g.getString("groupId"), true);
			}
			for (Iterator<String> it = g.getJSONObject("followers").keys(); it.hasNext(); ) {
				JSONObject u = s.users.get(it.next());
				if (u != null) {
					Store.mark(u, "focusGroups", g.getString("groupId"), true);
				}
			}
		}
	}

	static void register(final Backend b) throws Exception {
		final Store s = b.store;
		join(s);
		// type 1 recommended, 2 the hottest or those whose name holds searchKey, 3 those awaiting review (newest first)
		b.on("group/groupList", req -> {
			String type = req.param("type", "1");
			String key = req.param("searchKey", "");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject g : VideoApi.rows(s, "groups", null, null)) {
				boolean formed = g.getString("groupStatus").equals("1");
				if (type.equals("3") ? !formed : formed && (type.equals("1") ? g.optString("isPromoteGroup").equals("1")
						: g.getString("groupName").contains(key))) {
					list.add(type.equals("3") ? 0 : list.size(), g);
				}
			}
			if (type.equals("2")) {
				list.sort((x, y) -> y.optJSONObject("followers").length() - x.optJSONObject("followers").length());
			}
			JSONArray out = new JSONArray();
			for (JSONObject g : VideoApi.slice(list, req.intParam("startIndex", 0), req.intParam("num", 20))) {
				out.put(info(s, g));
			}
			return new JSONObject().put("groupList", out);
		});
		b.on("group/groupAllInfo", req -> new JSONObject().put("allInfos", infos(s, req)));
		b.on("group/groupBaseInfo", req -> new JSONObject().put("baseInfos", infos(s, req)));
		// the group's posts published after lastTime, and its newest post ("0" when it has none)
		b.on("group/getPostInfo", req -> {
			long last = VideoApi.seconds(req.param("lastTime", "0"));
			int n = 0;
			long newest = -1;
			String lastPostId = "0";
			for (JSONObject p : VideoApi.rows(s, "posts", "postGroupId", req.param("groupId", ""))) {
				long t = VideoApi.seconds(p.optString("postPublishTime"));
				n += t > last ? 1 : 0;
				if (t >= newest) {
					newest = t;
					lastPostId = p.optString("postId");
				}
			}
			return new JSONObject().put("newPostNum", String.valueOf(n)).put("lastPostId", lastPostId);
		});
		b.on("c_client/focusGroupOP", req -> {
			JSONObject user = req.user(s);
			JSONObject g = VideoApi.found(s, req, "groups", "groupId", "闺蜜团");
			boolean on = req.param("OPType", "1").equals("1");
			if (!Store.mark(user, "focusGroups", g.getString("groupId"), on)) {
				throw new Backend.Fail(1, on ? "您已加入该团" : "您未加入该团");
			}
			if (on) {
				g.getJSONObject("followers").put(user.getString("userId"), VideoApi.time());
				MyApi.record(s, user, "加入了闺蜜团“" + g.getString("groupName") + "”");
				MessageApi.groupMsg(s, new JSONArray().put(user.getString("userId")), g.getString("groupOwner"), 15, g);
			} else {
				g.getJSONObject("followers").remove(user.getString("userId"));
			}
			return new JSONObject().put("groupId", g.getString("groupId"));
		});
		b.on("c_client/createGroup", req -> {
			JSONObject user = req.user(s);
			if (Integer.parseInt(user.optString("lv", "1")) < limit(s, "groupLevelLimit")) {
				throw new Backend.Fail(1, limit(s, "groupLevelLimit") + "级以上才可以申请建团");
			}
			int week = 0;
			for (JSONObject g : VideoApi.rows(s, "groups", "groupOwner", user.getString("userId"))) {
				week += VideoApi.seconds(g.getString("createTime")) > Long.parseLong(Store.now()) - 7 * 86400 ? 1 : 0;
			}
			if (week >= limit(s, "groupCreateLimit")) {
				throw new Backend.Fail(1, "每周最多申请" + limit(s, "groupCreateLimit") + "个团");
			}
			String id = s.nextId();
			s.table("groups").put(new JSONObject().put("groupId", id).put("groupIcon", req.param("groupIcon", ""))
					.put("groupName", req.param("groupName", "")).put("groupNote", req.param("groupNote", ""))
					.put("isPromoteGroup", "0").put("groupOwner", user.getString("userId")).put("groupPraises", "0")
					.put("groupStatus", "0").put("createTime", VideoApi.time()).put("followers", new JSONObject())
					.put("praisers", new JSONArray()));
			Store.mark(user, "selfGroups", id, true);
			MessageApi.groupMsg(s, Store.list(user, "fans"), user.getString("userId"), 7, s.row("groups", "groupId", id));
			MyApi.record(s, user, "申请创建闺蜜团“" + req.param("groupName", "") + "”");
			return new JSONObject().put("groupId", id);
		});
		b.on("c_client/praiseGroup", req -> {
			JSONObject user = req.user(s);
			JSONObject g = VideoApi.found(s, req, "groups", "groupId", "闺蜜团");
			JSONArray praisers = g.getJSONArray("praisers");
			if (VideoApi.has(praisers, user.getString("userId"))) {
				throw new Backend.Fail(1, "您已经赞过了");
			}
			praisers.put(user.getString("userId"));
			String n = VideoApi.inc(g, "groupPraises", 1);
			if (Integer.parseInt(n) >= limit(s, "groupPraisesLimit")) {
				if (g.getString("groupStatus").equals("0")) {
					MessageApi.groupMsg(s, new JSONArray().put(g.getString("groupOwner")), user.getString("userId"), 14, g);
				}
				g.put("groupStatus", "1");
			}
			return new JSONObject().put("groupPraises", n);
		});
		b.on("c_client/modGroupInfo", req -> {
			JSONObject g = owned(s, req, req.user(s));
			JSONObject info = req.json("info");
			for (Iterator<String> it = info.keys(); it.hasNext(); ) {
				String k = it.next();
				g.put(k, info.get(k));
			}
			return info(s, g);
		});
		b.on("c_client/dismissGroup", req -> {
			JSONObject user = req.user(s);
			JSONObject g = owned(s, req, user);
			String id = g.getString("groupId");
			JSONArray t = s.table("groups");
			for (int i = 0; i < t.length(); i++) {
				if (t.getJSONObject(i) == g) {
					t.remove(i);
					break;
				}
			}
			Store.mark(user, "selfGroups", id, false);
			MessageApi.groupMsg(s, g.getJSONObject("followers").names(), user.getString("userId"), 16, g);
			for (Iterator<String> it = g.getJSONObject("followers").keys(); it.hasNext(); ) {
				JSONObject u = s.users.get(it.next());
				if (u != null) {
					Store.mark(u, "focusGroups", id, false);
				}
			}
			return new JSONObject().put("groupId", id);
		});
		// the groups a user created (relationType "1") and joined ("0"), the latest first
		b.on("common/getOtherGroupInfo", req -> {
			String userId = req.param("userId", "");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject g : VideoApi.rows(s, "groups", null, null)) {
				if (g.getString("groupOwner").equals(userId)) {
					list.add(relation(g, "1", g.getString("createTime")));
				} else if (g.getJSONObject("followers").has(userId)) {
					list.add(relation(g, "0", g.getJSONObject("followers").getString(userId)));
				}
			}
			list.sort((x, y) -> y.optString("relationTime").compareTo(x.optString("relationTime")));
			return new JSONObject().put("groupRelation",
					new JSONArray(VideoApi.slice(list, req.intParam("startIndex", 0), req.intParam("num", 20))));
		});
	}
}
