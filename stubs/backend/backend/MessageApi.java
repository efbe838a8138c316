package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * message/*: relation messages (table "relationMsgs", made by what users do to each other), the constellation
 * messages, and the system messages kept in each user's systemMsg {"arr":{"<msgId>":{msgId, msgTime, isRead}}}.
 */
final class MessageApi {

	private MessageApi() {
	}

	/**
	 * Tells user "to" what "actor" did: messageSmallType as MessageUtils reads it (4 comment, 5 reply, 8 follow ...),
	 * param with postInfo/groupName/groupLimit (nickName is added). bigType 4 is a group message; null takes the
	 * relation: 1 both follow each other, 2 "to" follows actor, 3 otherwise. None when "to" ignores actor, or
	 * refuses group messages (the isAccept* switches accept with "0", as MessageCenterActivity shows them).
	 */
	static void relationMsg(Store s, String to, String actor, String bigType, int smallType, JSONObject param)
			throws Exception {
		JSONObject u = s.users.get(to), a = s.users.get(actor);
		if (u == null || a == null || to.equals(actor) || PostApi.in(u, "ignoreList", actor)
				|| "4".equals(bigType) && !u.optString("isAcceptGroupMsg").equals("0")) {
			return;
		}
		boolean follows = PostApi.in(u, "focus", actor);
		String type = bigType != null ? bigType : follows && PostApi.in(a, "focus", to) ? "1" : follows ? "2" : "3";
		s.table("relationMsgs").put(new JSONObject().put("messageId", s.nextId()).put("userId", to)
				.put("messageBigType", type).put("messageSmallType", String.valueOf(smallType))
				.put("messageParam", param.put("nickName", a.getString("nickName")).toString())
				.put("messageTime", PostApi.time(Long.parseLong(Store.now()))).put("isRead", "0"));
	}

	/** A group message (bigType 4) about group g, from actor to each user of to (null: none). */
	static void groupMsg(Store s, JSONArray to, String actor, int smallType, JSONObject g) throws Exception {
		for (int i = 0; to != null && i < to.length(); i++) {
			relationMsg(s, to.getString(i), actor, "4", smallType, new JSONObject().put("groupName", g.getString("groupName")));
		}
	}

	/** The logged-in user's relation messages whose messageId is in msgIds. */
	private static List<JSONObject> mine(Store s, Backend.Request req, JSONArray msgIds) throws Exception {
		String me = req.user(s).getString("userId");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : PostApi.list(s.table("relationMsgs"))) {
			boolean wanted = msgIds == null;
			for (int i = 0; msgIds != null && i < msgIds.length(); i++) {
				wanted |= msgIds.getString(i).equals(m.getString("messageId"));
			}
			if (wanted && m.getString("userId").equals(me)) {
				out.add(m);
			}
		}
		return out;
	}

	private static JSONObject systemMsgs(Store s, Backend.Request req) throws Exception {
		return req.user(s).getJSONObject("systemMsg").getJSONObject("arr");
	}

	private static void seed(Store s) throws Exception {
		PostApi.prepare(s, "relationMsgs", "messageTime");
		for (JSONObject m : PostApi.list(PostApi.prepare(s, "systemMsgs", "msgTime"))) {
			JSONObject u = s.users.get(m.getString("userId"));
			if (u != null) {
				m.remove("userId");
				u.getJSONObject("systemMsg").getJSONObject("arr").put(m.getString("msgId"), m);
			}
		}
	}

	static void register(final Backend b) throws Exception {
		final Store s = b.store;
		seed(s);
		// type 1 friends, 2 followed, 3 fans, 4 groups, 0 all; newest first
		b.on("message/getRelationMsg", req -> {
			String type = req.param("type", "0");
			List<JSONObject> msgs = new ArrayList<JSONObject>();
			for (JSONObject m : mine(s, req, null)) {
				if (type.equals("0") || m.getString("messageBigType").equals(type)) {
					JSONObject o = new JSONObject(m.toString());
					o.remove("userId");
					msgs.add(o);
				}
			}
			Collections.sort(msgs, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					int c = b.optString("messageTime").compareTo(a.optString("messageTime"));
					return c != 0 ? c : Long.compare(b.optLong("messageId"), a.optLong("messageId"));
				}
			});
			return new JSONObject().put("msgList", PostApi.page(msgs, req.intParam("startIndex", 0), req.intParam("num", 20)));
		});
		b.on("message/setRelationMsgRead", req -> {
			for (JSONObject m : mine(s, req, req.ids("msgIds"))) {
				m.put("isRead", "1");
			}
			return new JSONObject();
		});
		b.on("message/deleteRelationMsg", req -> {
			JSONArray t = s.table("relationMsgs");
			for (JSONObject m : mine(s, req, req.ids("msgIds"))) {
				for (int i = t.length() - 1; i >= 0; i--) {
					if (t.getJSONObject(i) == m) {
						t.remove(i);
					}
				}
			}
			return new JSONObject();
		});
		// constellation posts, and the posts of the stars the user follows if star messages are accepted; newest first
		b.on("message/constellation", req -> {
			JSONObject me = req.session.userId == null ? null : s.users.get(req.session.userId);
			List<JSONObject> posts = new ArrayList<JSONObject>();
			for (JSONObject p : PostApi.list(s.table("posts"))) {
				String type = p.getString("postSourceType");
				if (type.equals("4") || type.equals("2") && me != null && me.optString("isAcceptStarMsg").equals("0")
						&& PostApi.in(me, "focus", p.getString("postOwner"))) {
					posts.add(PostApi.out(s, p));
				}
			}
			Collections.sort(posts, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optString("postPublishTime").compareTo(a.optString("postPublishTime"));
				}
			});
			return new JSONObject().put("constellations", PostApi.page(posts, 0, 20));
		});
		b.on("message/setSystemMsgRead", req -> {
			JSONObject arr = systemMsgs(s, req);
			JSONArray ids = req.ids("msgIds");
			for (int i = 0; i < ids.length(); i++) {
				if (arr.has(ids.getString(i))) {
					arr.getJSONObject(ids.getString(i)).put("isRead", "1");
				}
			}
			return new JSONObject();
		});
		b.on("message/deleteSystemMsg", req -> {
			JSONObject arr = systemMsgs(s, req);
			JSONArray ids = req.ids("msgIds");
			for (int i = 0; i < ids.length(); i++) {
				arr.remove(ids.getString(i));
			}
			return new JSONObject();
		});
	}
}
