package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * video/*, c_client/collectionVideoOP and guestHost/*; also the row helpers that GroupApi, GoodsApi, SearchApi and MyApi
 * use. Videos are rows of "videos" (videoType is the video tab's tabId), hosts and guests rows of "guestHosts".
 */
final class VideoApi {

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private VideoApi() {
	}

	/** A copy of a row for an answer, with "{base}" made the base URL. */
	static JSONObject out(Store s, JSONObject row) throws Exception {
		return new JSONObject(row.toString().replace("{base}", s.baseUrl));
	}

	/** The rows of table whose key is value; every row when key is null. */
	static List<JSONObject> rows(Store s, String table, String key, String value) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray t = s.table(table);
		for (int i = 0; i < t.length(); i++) {
			if (key == null || t.getJSONObject(i).optString(key).equals(value)) {
				list.add(t.getJSONObject(i));
			}
		}
		return list;
	}

	/** At most num rows from start. */
	static List<JSONObject> slice(List<JSONObject> rows, int start, int num) {
		return rows.subList(Math.min(Math.max(start, 0), rows.size()), Math.min(Math.max(start, 0) + num, rows.size()));
	}

	/** Rows paged by the request's startIndex and num, copied for the answer. */
	static JSONArray page(Store s, List<JSONObject> rows, Backend.Request req) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : slice(rows, req.intParam("startIndex", 0), req.intParam("num", 20))) {
			out.put(out(s, r));
		}
		return out;
	}

	/** {"id": row, ...} for the ids of the request's parameter name; unknown ids are left out. */
	static JSONObject byIds(Store s, Backend.Request req, String name, String table, String key) throws Exception {
		JSONObject out = new JSONObject();
		JSONArray ids = req.ids(name);
		for (int i = 0; i < ids.length(); i++) {
			JSONObject r = s.row(table, key, ids.getString(i));
			if (r != null) {
				out.put(ids.getString(i), out(s, r));
			}
		}
		return out;
	}

	/** The row of table whose key is the request's parameter of that name, or a refusal. */
	static JSONObject found(Store s, Backend.Request req, String table, String key, String what) throws Exception {
		JSONObject r = s.row(table, key, req.param(key, ""));
		if (r == null) {
			throw new Backend.Fail(1, what + "不存在");
		}
		return r;
	}

	static boolean has(JSONArray ids, String id) throws Exception {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Adds by to a count kept as a string, giving the new count. */
	static String inc(JSONObject row, String key, int by) throws Exception {
		String v = String.valueOf(Integer.parseInt(row.optString(key, "0")) + by);
		row.put(key, v);
		return v;
	}

	static String time() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	/** A time given in seconds or as "yyyy-MM-dd HH:mm:ss", in seconds; 0 if it is neither. */
	static long seconds(String t) {
		try {
			return t.matches("\\d+") ? Long.parseLong(t) : new SimpleDateFormat(TIME).parse(t).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("video/promotedVideo", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject v : rows(s, "videos", "videoType", req.param("type", ""))) {
				if (v.optString("isPromoteVideo").equals("1")) {
					list.put(out(s, v));
				}
			}
			return new JSONObject().put("promoteVideoList", list);
		});
		b.on("video/videoList", req -> new JSONObject().put("videoList",
				page(s, rows(s, "videos", "videoType", req.param("type", "")), req)));
		b.on("video/videoBaseInfo", req -> new JSONObject().put("baseInfos", byIds(s, req, "videoIds", "videos", "videoId")));
		b.on("video/videoAllInfo", req -> new JSONObject().put("allInfos", byIds(s, req, "videoIds", "videos", "videoId")));
		b.on("video/play", req -> {
			JSONObject v = found(s, req, "videos", "videoId", "视频");
			v.put("videoRecentPlayTime", time());
			return new JSONObject().put("videoPlays", inc(v, "videoPlays", 1));
		});
		b.on("video/praise", req -> {
			JSONObject v = found(s, req, "videos", "videoId", "视频");
			JSONObject user = MyApi.optUser(s, req);
			if (user != null) {
				MyApi.record(s, user, "赞了视频“" + v.getString("videoName") + "”");
			}
			return new JSONObject().put("videoPraises", inc(v, "videoPraises", 1));
		});
		b.on("c_client/collectionVideoOP", req -> {
			JSONObject user = req.user(s);
			JSONObject v = found(s, req, "videos", "videoId", "视频");
			boolean on = req.param("OPType", "1").equals("1");
			if (!Store.mark(user, "favVideos", v.getString("videoId"), on)) {
				throw on ? new Backend.Fail(204, "该视频已收藏") : new Backend.Fail(1, "该视频未收藏");
			}
			if (on) {
				MyApi.record(s, user, "收藏了视频“" + v.getString("videoName") + "”");
			}
			return new JSONObject().put("videoId", v.getString("videoId"));
		});
		b.on("guestHost/guestHostInfo", req -> new JSONObject().put("guestHostInfo",
				byIds(s, req, "guestHostIds", "guestHosts", "guestHostId")));
		b.on("guestHost/access", req -> new JSONObject().put("accessNum",
				inc(found(s, req, "guestHosts", "guestHostId", "主持人或嘉宾"), "accessNum", 1)));
	}
}
