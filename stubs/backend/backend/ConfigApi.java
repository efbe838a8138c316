package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/** appconfig/*, common/getIQiYiAccounts and video/videoTab: what the app asks for at its start. */
final class ConfigApi {

	private ConfigApi() {
	}

	static void register(final Backend b) {
		final Store s = b.store;
		// the config files whose md5 differs from the one the app sent, as {"1":{"url","cfg","md5"},...}
		b.on("appconfig/checkConfig", req -> {
			JSONArray sent = new JSONArray(req.param("cfg", "[]"));
			JSONObject data = new JSONObject();
			File[] files = new File(Store.DATA, "files/config").listFiles();
			int n = 0;
			for (File f : files == null ? new File[0] : files) {
				String md5 = Store.md5(f);
				boolean same = false;
				for (int i = 0; i < sent.length(); i++) {
					JSONObject c = sent.getJSONObject(i);
					same |= c.optString("cfg").equals(f.getName()) && c.optString("md5").equals(md5);
				}
				if (!same) {
					data.put(String.valueOf(++n), new JSONObject().put("url", s.baseUrl + "files/config/" + f.getName())
							.put("cfg", f.getName()).put("md5", md5));
				}
			}
			return data;
		});
		b.on("appconfig/getConstants", req -> {
			JSONObject c = new JSONObject(s.db.getJSONObject("constants").toString().replace("{base}", s.baseUrl));
			return c;
		});
		b.on("common/getIQiYiAccounts", req -> new JSONObject().put("accounts", s.table("iqiyiAccounts")));
		b.on("video/videoTab", req -> new JSONObject().put("tabList", s.table("videoTabs")));
	}
}
