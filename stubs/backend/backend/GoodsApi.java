package backend;

import org.json.JSONObject;

/** goods/*: the shop's goods (rows of "goods"; type 1 the gallery, 2 and 3 the two lists), their visits counted. */
final class GoodsApi {

	private GoodsApi() {
	}

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("goods/goodsList", req -> new JSONObject().put("goodsList",
				VideoApi.page(s, VideoApi.rows(s, "goods", "type", req.param("type", "1")), req)));
		b.on("goods/access", req -> new JSONObject().put("accessNum",
				VideoApi.inc(VideoApi.found(s, req, "goods", "goodsId", "商品"), "accessNum", 1)));
	}
}
