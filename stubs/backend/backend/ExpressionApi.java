package backend;

import org.json.JSONObject;

/**
 * expression/*: the smiley packs of table "expressions". A pack's files are served under DOWN_LINK + expressionPackage:
 * 1..expressionNum with the small type, the same with "_b" and the big type, icon.png and expression.zip.
 */
final class ExpressionApi {

	private ExpressionApi() {
	}

	private static JSONObject pack(Store s, String id) throws Exception {
		JSONObject e = s.row("expressions", "expressionId", id);
		if (e == null) {
			throw new Backend.Fail(1, "表情不存在");
		}
		return e;
	}

	static void register(final Backend b) throws Exception {
		final Store s = b.store;
		PostApi.prepare(s, "expressions", null);
		b.on("expression/getExpressions", req -> new JSONObject().put("expressions", s.table("expressions")));
		b.on("expression/getExpression", req -> new JSONObject().put("expression", pack(s, req.param("expressionId", ""))));
		b.on("expression/downloadExpression", req -> {
			JSONObject e = pack(s, req.param("expressionId", ""));
			return new JSONObject().put("downloadNum", PostApi.add(e, "downloadNum", 1));
		});
	}
}
