package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend stand-in's in-memory store: the seed (stubs/data/seed.json) and everything the app's calls change.
 * Tables are JSON arrays of rows under db; users are the userData objects that account/login hands out.
 */
public class Store {

	/** Folder of the seed data and served files; the start command and tests run from the project root. */
	public static final File DATA = new File(System.getProperty("mihuo.stubs.data", "stubs/data"));

	public final JSONObject db;
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** "platform:accountId" to {"userId","password"}. */
	public final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
	/** token to userId. */
	public final Map<String, String> tokens = new LinkedHashMap<String, String>();
	public String baseUrl;
	private final File uploads;
	private int counter = 5000;

	public Store(JSONObject seed) throws Exception {
		db = seed;
		uploads = Files.createTempDirectory("mihuo-uploads").toFile();
		JSONArray seedUsers = table("users");
		for (int i = 0; i < seedUsers.length(); i++) {
			JSONObject u = seedUsers.getJSONObject(i);
			JSONObject user = newUser(u.getString("userId"), u.getString("nickName"));
			for (Iterator<String> it = u.keys(); it.hasNext(); ) {
				String k = it.next();
				if (!k.equals("accountId") && !k.equals("password")) {
					user.put(k, u.get(k));
				}
			}
			if (u.has("accountId")) {
				accounts.put("1:" + u.getString("accountId"),
						new JSONObject().put("userId", user.getString("userId")).put("password", u.getString("password")));
			}
		}
	}

	/** seed.json, with the tables of each seed-*.json added. */
	public static Store seeded() throws Exception {
		JSONObject seed = read(new File(DATA, "seed.json"));
		File[] parts = DATA.listFiles((dir, name) -> name.startsWith("seed-") && name.endsWith(".json"));
		for (File part : parts == null ? new File[0] : parts) {
			JSONObject more = read(part);
			for (Iterator<String> it = more.keys(); it.hasNext(); ) {
				String k = it.next();
				seed.put(k, more.get(k));
			}
		}
		return new Store(seed);
	}

	private static JSONObject read(File f) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	/** A table of the store, made empty on first use. */
	public JSONArray table(String name) throws Exception {
		if (!db.has(name)) {
			db.put(name, new JSONArray());
		}
		return db.getJSONArray(name);
	}

	/** The row of table whose key is id, or null. */
	public JSONObject row(String table, String key, String id) throws Exception {
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			if (t.getJSONObject(i).optString(key).equals(id)) {
				return t.getJSONObject(i);
			}
		}
		return null;
	}

	public synchronized String nextId() {
		return String.valueOf(++counter);
	}

	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** A new user with every key that the app's MySelfInfo.loadData reads. */
	public JSONObject newUser(String userId, String nickName) throws Exception {
		JSONObject u = new JSONObject();
		u.put("userId", userId).put("nickName", nickName).put("smallIcon", "").put("icon", "").put("note", "")
				.put("lv", "1").put("activeValue", "0").put("birthDay", "19900101").put("showBirthDay", "1")
				.put("cityInfo", "").put("showCityInfo", "1").put("maritalStatus", "0").put("praiseNum", "0")
				.put("lastLoginTime", now()).put("isHiddenName", "0").put("codedLock", "").put("isOpenCodedLock", "0")
				.put("isAcceptHelpMsg", "0").put("isAcceptStarMsg", "0").put("isAcceptGroupMsg", "0")
				.put("lastSignInTime", "0").put("systemMsg", new JSONObject().put("arr", new JSONObject()))
				.put("taskProgress", new JSONObject().put("arr", new JSONObject()));
		for (String list : new String[] { "selfGroups", "focusGroups", "favVideos", "favPosts", "favTopics", "posts",
				"replyComments", "blacklist", "ignoreList", "focus", "fans" }) {
			u.put(list, new JSONObject().put("arr", new JSONArray()));
		}
		users.put(userId, u);
		return u;
	}

	/** The list of a user's list key ({"arr":[...]}). */
	public static JSONArray list(JSONObject user, String key) throws Exception {
		return user.getJSONObject(key).getJSONArray("arr");
	}

	/** Adds or removes id in a user's list; true if the list changed. */
	public static boolean mark(JSONObject user, String key, String id, boolean on) throws Exception {
		JSONArray arr = list(user, key);
		for (int i = 0; i < arr.length(); i++) {
			if (arr.getString(i).equals(id)) {
				if (!on) {
					arr.remove(i);
				}
				return !on;
			}
		}
		if (on) {
			arr.put(id);
		}
		return on;
	}

	/** Keeps an uploaded file and gives its address. */
	public String saveUpload(byte[] bytes, String name) throws Exception {
		String file = nextId() + "_" + (name == null ? "file" : new File(name).getName());
		Files.write(new File(uploads, file).toPath(), bytes);
		return baseUrl + "files/upload/" + file;
	}

	/**
	 * A served file: an upload, or a file of the seed data; a .txt or .html file of the seed data that holds "{base}"
	 * is served with the base URL in its place.
	 */
	public File file(String path) throws Exception {
		if (path.contains("..")) {
			return null;
		}
		File f = path.startsWith("upload/") ? new File(uploads, path.substring(7)) : new File(DATA, "files/" + path);
		if (f.isFile() && !path.startsWith("upload/") && path.matches(".*\\.(txt|html)")) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			if (text.contains("{base}")) {
				f = new File(uploads, "served-" + f.getName());
				Files.write(f.toPath(), text.replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8));
			}
		}
		return f.isFile() ? f : null;
	}

	public static String md5(File f) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
