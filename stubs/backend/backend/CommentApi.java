package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * comment/*, reply/* and the c_client functions that publish, praise and criticise them. Comments (table
 * "comments") belong to a match: commentType 1 a video, 2 a post (matchId); replies (table "replies") to a comment,
 * matchReplyId "0" or the reply they answer. A post keeps its count of comments and replies in postComments.
 */
final class CommentApi {

	/** Comments with at least this many praises are recommended, the most praised first, at most RECOMMENDED. */
	private static final int RECOMMEND_PRAISES = 3, RECOMMENDED = 3;

	private CommentApi() {
	}

	/** A comment or reply as CommentAdapter reads it: with userInfo {nickName, icon, lv}, the author hidden if isHide. */
	private static JSONObject out(Store s, JSONObject row) throws Exception {
		JSONObject o = new JSONObject(row.toString());
		JSONObject u = s.users.get(row.getString("userId"));
		JSONObject info = new JSONObject().put("nickName", "匿名").put("icon", "").put("lv", "0");
		if (row.optString("isHide").equals("1")) {
			o.put("userId", "0");
		} else if (u != null) {
			info.put("nickName", u.getString("nickName")).put("icon", u.getString("smallIcon")).put("lv", u.getString("lv"));
		}
		return o.put("userInfo", info.toString());
	}

	private static List<JSONObject> rows(Store s, String table, String key, String value, String key2, String value2)
			throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : PostApi.list(s.table(table))) {
			if (r.getString(key).equals(value) && (key2 == null || r.getString(key2).equals(value2))) {
				out.add(r);
			}
		}
		return out;
	}

	private static JSONArray ids(List<JSONObject> rows, String key) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows) {
			out.put(r.getString(key));
		}
		return out;
	}

	private static String time(JSONObject row) throws Exception {
		return row.has("replyId") ? row.getString("replyTime") : row.getString("commentTime");
	}

	/** Counts a comment or reply on its video or post, as the most recent one; gives the post. */
	private static JSONObject count(Store s, JSONObject row) throws Exception {
		boolean onPost = row.getString("commentType").equals("2");
		JSONObject video = onPost ? null : s.row("videos", "videoId", row.getString("matchId"));
		JSONObject post = onPost ? s.row("posts", "postId", row.getString("matchId")) : null;
		if (video != null) {
			PostApi.add(video, "videoComments", 1);
			video.put("videoRecentCommentTime", time(row));
		}
		if (post != null) {
			PostApi.add(post, "postComments", 1);
			post.put("postRecentReplyTime", String.valueOf(PostApi.seconds(time(row))));
		}
		return post;
	}

	/** Counts a new comment or reply, and tells userId (the post's owner when null) with a relation message. */
	private static void answered(Store s, JSONObject row, String userId, int smallType) throws Exception {
		JSONObject post = count(s, row);
		if (post != null && !row.optString("isHide").equals("1")) {
			String title = post.getString("postTitle").length() > 0 ? post.getString("postTitle") : post.getString("postContent");
			MessageApi.relationMsg(s, userId == null ? post.getString("postOwner") : userId, row.getString("userId"),
					post.getString("postSourceType").equals("5") ? "4" : null, smallType,
					new JSONObject().put("postInfo", title.length() > 10 ? title.substring(0, 10) : title));
		}
	}

	/** The seed's comments and replies are counted, oldest first, and enter their authors' replyComments. */
	private static void seed(Store s) throws Exception {
		List<JSONObject> all = PostApi.list(PostApi.prepare(s, "comments", "commentTime"));
		for (JSONObject r : PostApi.list(PostApi.prepare(s, "replies", "replyTime"))) {
			JSONObject c = s.row("comments", "commentId", r.getString("commentId"));
			r.put("commentType", c.getString("commentType")).put("matchId", c.getString("matchId"));
			all.add(r);
		}
		Collections.sort(all, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("commentTime", a.optString("replyTime"))
						.compareTo(b.optString("commentTime", b.optString("replyTime")));
			}
		});
		for (JSONObject r : all) {
			count(s, r);
			JSONObject u = s.users.get(r.getString("userId"));
			if (u != null) {
				Store.mark(u, "replyComments", r.has("replyId") ? "R" + r.getString("replyId") : "C" + r.getString("commentId"), true);
			}
		}
	}

	static void register(final Backend b) throws Exception {
		final Store s = b.store;
		seed(s);
		// rankType 1 newest, 2 most praised, 3 most replied
		b.on("comment/getCommentList", req -> {
			List<JSONObject> list = rows(s, "comments", "commentType", req.param("type", "1"), "matchId", req.param("matchId", ""));
			final String rank = req.param("rankType", "1");
			final List<JSONObject> replies = PostApi.list(s.table("replies"));
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					if (rank.equals("2")) {
						return b.optInt("praises") - a.optInt("praises");
					}
					if (rank.equals("3")) {
						return count(b) - count(a);
					}
					return Long.compare(b.optLong("commentId"), a.optLong("commentId"));
				}

				private int count(JSONObject c) {
					int n = 0;
					for (JSONObject r : replies) {
						n += r.optString("commentId").equals(c.optString("commentId")) ? 1 : 0;
					}
					return n;
				}
			});
			return new JSONObject().put("commentList", ids(list, "commentId"));
		});
		b.on("comment/getRecommendList", req -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : rows(s, "comments", "commentType", req.param("type", "1"), "matchId", req.param("matchId", ""))) {
				if (c.getInt("praises") >= RECOMMEND_PRAISES) {
					list.add(c);
				}
			}
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optInt("praises") - a.optInt("praises");
				}
			});
			return new JSONObject().put("recommendList", ids(list.subList(0, Math.min(RECOMMENDED, list.size())), "commentId"));
		});
		b.on("comment/commentBaseInfo", req -> new JSONObject().put("baseInfos",
				PostApi.byIds(s, "comments", "commentId", req.ids("commentIds"), r -> out(s, r))));
		b.on("reply/getReplyList", req -> new JSONObject().put("replyList",
				ids(rows(s, "replies", "commentId", req.param("commentId", ""), null, null), "replyId")));
		b.on("reply/replyBaseInfo", req -> new JSONObject().put("baseInfos",
				PostApi.byIds(s, "replies", "replyId", req.ids("replyIds"), r -> out(s, r))));
		b.on("c_client/publishComment", req -> {
			JSONObject me = req.user(s);
			JSONObject c = new JSONObject().put("commentId", s.nextId()).put("commentType", req.param("type", "1"))
					.put("matchId", req.param("matchId", "")).put("userId", me.getString("userId"))
					.put("isHide", req.param("isHide", "0")).put("commentInfo", req.param("commentInfo", ""))
					.put("commentTime", PostApi.time(Long.parseLong(Store.now()))).put("praises", "0").put("criticizes", "0");
			s.table("comments").put(c);
			Store.mark(me, "replyComments", "C" + c.getString("commentId"), true);
			answered(s, c, null, 4);
			return out(s, c);
		});
		// a reply to a comment (matchReplyId "0") or to one of its replies; the comment's author is told
		b.on("c_client/publishReply", req -> {
			JSONObject me = req.user(s);
			JSONObject c = s.row("comments", "commentId", req.param("commentId", ""));
			if (c == null) {
				throw new Backend.Fail(1, "评论不存在");
			}
			JSONObject r = new JSONObject().put("replyId", s.nextId()).put("commentId", c.getString("commentId"))
					.put("matchReplyId", req.param("matchReplyId", "0")).put("commentType", c.getString("commentType"))
					.put("matchId", c.getString("matchId")).put("userId", me.getString("userId"))
					.put("isHide", req.param("isHide", "0")).put("replyInfo", req.param("replyInfo", ""))
					.put("replyTime", PostApi.time(Long.parseLong(Store.now()))).put("praises", "0").put("criticizes", "0");
			s.table("replies").put(r);
			Store.mark(me, "replyComments", "R" + r.getString("replyId"), true);
			answered(s, r, c.getString("userId"), 5);
			return out(s, r);
		});
		b.on("c_client/praiseComment", req -> {
			JSONObject row = req.param("replyId") != null ? row(s, "replies", "replyId", req.param("replyId"))
					: row(s, "comments", "commentId", req.param("commentId", ""));
			return new JSONObject().put("praises", PostApi.add(row, "praises", 1));
		});
		b.on("c_client/criticizeComment", req -> new JSONObject().put("criticizes",
				PostApi.add(row(s, "comments", "commentId", req.param("commentId", "")), "criticizes", 1)));
		b.on("c_client/criticizeReply", req -> new JSONObject().put("criticizes",
				PostApi.add(row(s, "replies", "replyId", req.param("replyId", "")), "criticizes", 1)));
	}

	private static JSONObject row(Store s, String table, String key, String id) throws Exception {
		JSONObject r = s.row(table, key, id);
		if (r == null) {
			throw new Backend.Fail(1, "评论不存在");
		}
		return r;
	}
}
