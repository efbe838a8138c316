package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The my tab's functions: counts, sign-in, records (rows of "records", made by what users do), ranking by activeValue,
 * relations, collections, and feedback (rows of "feedbacks").
 */
final class MyApi {

	private MyApi() {
	}

	/** Keeps a record of what a user did; common/getRecord lists them. */
	static void record(Store s, JSONObject user, String content) throws Exception {
		s.table("records").put(new JSONObject().put("recordId", s.nextId()).put("userId", user.getString("userId"))
				.put("recordContent", content).put("recordTime", VideoApi.time()));
	}

	/** The logged-in user, or null. */
	static JSONObject optUser(Store s, Backend.Request req) {
		return req.session.userId == null ? null : s.users.get(req.session.userId);
	}

	/** focusNum, fansNum, praiseNum and postNum of a user. */
	static JSONObject numberInfo(JSONObject user) throws Exception {
		return new JSONObject().put("focusNum", String.valueOf(Store.list(user, "focus").length()))
				.put("fansNum", String.valueOf(Store.list(user, "fans").length())).put("praiseNum", user.optString("praiseNum", "0"))
				.put("postNum", String.valueOf(Store.list(user, "posts").length()));
	}

	private static String day(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	/** The sign-in task of task.txt (taskid tasktype taskname taskoncescore times state), or null. */
	private static String[] signInTask() throws Exception {
		File f = new File(Store.DATA, "files/config/task.txt");
		for (String line : f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
			String[] cols = line.trim().split("\\s+");
			if (cols.length > 3 && cols[0].matches("\\d+") && cols[2].contains("签到")) {
				return cols;
			}
		}
		return null;
	}

	/** A page of ids, by the request's index and number. */
	private static JSONObject ids(Backend.Request req, JSONArray arr, String key) throws Exception {
		int start = req.intParam("index", 0);
		JSONArray out = new JSONArray();
		for (int i = Math.max(start, 0); i < arr.length() && i < start + req.intParam("number", 20); i++) {
			out.put(arr.getString(i));
		}
		return new JSONObject().put(key, out);
	}

	/** The ids of a user list whose row in table holds key in fields. */
	private static JSONArray collected(Store s, JSONObject user, String list, String table, String id, String key,
			String[] fields) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray arr = Store.list(user, list);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject row = s.row(table, id, arr.getString(i));
			if (row != null && SearchApi.matches(row, key, fields)) {
				out.put(arr.getString(i));
			}
		}
		return out;
	}

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("c_client/getNumberInfo", req -> numberInfo(req.user(s)));
		// once a day; adds the sign-in task's points to activeValue and marks the task done today
		b.on("c_client/signIn", req -> {
			JSONObject user = req.user(s);
			String now = Store.now();
			if (day(Long.parseLong(user.optString("lastSignInTime", "0"))).equals(day(Long.parseLong(now)))) {
				throw new Backend.Fail(1, "今天已经签到过了");
			}
			user.put("lastSignInTime", now);
			String[] task = signInTask();
			if (task != null) {
				VideoApi.inc(user, "activeValue", Integer.parseInt(task[3]));
				user.getJSONObject("taskProgress").getJSONObject("arr").put(task[0], new JSONObject().put("nowProgress", "1"));
			}
			record(s, user, task == null ? "签到成功" : "签到成功，活跃度+" + task[3]);
			return new JSONObject().put("lastSignInTime", now);
		});
		b.on("common/getRecord", req -> {
			List<JSONObject> list = VideoApi.rows(s, "records", "userId", req.param("userId", ""));
			Collections.reverse(list);
			return new JSONObject().put("recordInfo", VideoApi.page(s, list, req));
		});
		// 1 for the most active; users with the same activeValue share a place; "0" for no activity
		b.on("common/getRanking", req -> {
			JSONObject user = s.users.get(req.param("userId", ""));
			int active = user == null ? 0 : Integer.parseInt(user.optString("activeValue", "0"));
			int ranking = 0;
			if (active > 0) {
				ranking = 1;
				for (JSONObject u : s.users.values()) {
					ranking += Integer.parseInt(u.optString("activeValue", "0")) > active ? 1 : 0;
				}
			}
			return new JSONObject().put("ranking", String.valueOf(ranking));
		});
		// friends: the users one follows who follow back
		b.on("c_client/getFriends", req -> {
			JSONObject user = req.user(s);
			JSONArray fans = Store.list(user, "fans");
			JSONArray friends = new JSONArray();
			for (int i = 0; i < fans.length(); i++) {
				if (VideoApi.has(Store.list(user, "focus"), fans.getString(i))) {
					friends.put(fans.getString(i));
				}
			}
			return ids(req, friends, "friends");
		});
		b.on("c_client/getFocus", req -> ids(req, Store.list(req.user(s), "focus"), "focus"));
		b.on("c_client/getFans", req -> ids(req, Store.list(req.user(s), "fans"), "fans"));
		// collectionType 1 videos, 2 posts, 3 topics (group posts); answers the ids it removed
		b.on("c_client/batchDelCollection", req -> {
			JSONObject user = req.user(s);
			String type = req.param("collectionType", "");
			String list = type.equals("1") ? "favVideos" : type.equals("2") ? "favPosts" : type.equals("3") ? "favTopics" : null;
			if (list == null) {
				throw new Backend.Fail(1, "收藏类型错误");
			}
			JSONArray ids = req.ids("collections");
			JSONArray removed = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				if (Store.mark(user, list, ids.getString(i), false)) {
					removed.put(ids.getString(i));
				}
			}
			return new JSONObject().put("collections", removed);
		});
		b.on("c_client/searchCollection", req -> {
			JSONObject user = req.user(s);
			String key = req.param("searchKey", "").trim();
			return new JSONObject().put("videoList", collected(s, user, "favVideos", "videos", "videoId", key, SearchApi.VIDEO_TEXT))
					.put("postList", collected(s, user, "favPosts", "posts", "postId", key, SearchApi.POST_TEXT))
					.put("topicList", collected(s, user, "favTopics", "posts", "postId", key, SearchApi.POST_TEXT));
		});
		// topics are group posts, collected into favTopics
		b.on("c_client/collectionTopicOP", req -> {
			JSONObject user = req.user(s);
			String id = req.param("topicId", "");
			boolean on = req.param("OPType", "1").equals("1");
			if (s.row("posts", "postId", id) == null) {
				throw new Backend.Fail(1, "帖子不存在");
			}
			if (!Store.mark(user, "favTopics", id, on)) {
				throw on ? new Backend.Fail(204, "该帖子已收藏") : new Backend.Fail(1, "该帖子未收藏");
			}
			return new JSONObject().put("topicId", id);
		});
		b.on("feedback/submitFeedback", req -> {
			JSONObject user = optUser(s, req);
			s.table("feedbacks").put(new JSONObject().put("feedbackId", s.nextId())
					.put("userId", user == null ? "" : user.getString("userId")).put("content", req.param("content", ""))
					.put("qq", req.param("qq", "")).put("phone", req.param("phone", "")).put("time", VideoApi.time()));
			return new JSONObject();
		});
	}
}
