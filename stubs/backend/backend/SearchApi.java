package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** search/*: hot keywords (rows of "searchKeys") and the ids of the videos, posts and users that hold a keyword. */
final class SearchApi {

	private SearchApi() {
	}

	/** Whether one of the row's fields holds key. */
	static boolean matches(JSONObject row, String key, String... fields) {
		for (String f : fields) {
			if (row.optString(f).contains(key)) {
				return true;
			}
		}
		return false;
	}

	static final String[] VIDEO_TEXT = { "videoName", "videoDesc" };
	static final String[] POST_TEXT = { "postTitle", "postContent" };

	private static JSONArray ids(List<JSONObject> rows, String id, String key, String... fields) {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows) {
			if (matches(r, key, fields)) {
				out.put(r.optString(id));
			}
		}
		return out;
	}

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("search/getSearchKey", req -> {
			List<JSONObject> keys = VideoApi.rows(s, "searchKeys", null, null);
			keys.sort((x, y) -> Integer.parseInt(x.optString("searchKeyPos", "0")) - Integer.parseInt(y.optString("searchKeyPos", "0")));
			JSONArray out = new JSONArray();
			for (JSONObject k : keys) {
				out.put(VideoApi.out(s, k));
			}
			return new JSONObject().put("searchKey", out);
		});
		b.on("search/getSearchResult", req -> {
			String key = req.param("searchKey", "").trim();
			return new JSONObject().put("videoList", ids(VideoApi.rows(s, "videos", null, null), "videoId", key, VIDEO_TEXT))
					.put("postList", ids(VideoApi.rows(s, "posts", null, null), "postId", key, POST_TEXT))
					.put("userList", ids(new ArrayList<JSONObject>(s.users.values()), "userId", key, "nickName"));
		});
	}
}
