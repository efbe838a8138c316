package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own HTTP backend (the server behind ServerApiConfig.SERVER_URL).
 * Every function is POST SERVER_URL + "module/function" with a UTF-8 form (or a multipart form for uploads) and answers
 * {"err":int,"errMsg":string,"data":{...}}. The session is the PHPSESSID cookie. Files (seed data and uploads) are served
 * under SERVER_URL + "files/". The functions live in the *Api classes of this package; state lives in {@link Store}.
 * Start it with {@link #start()}: it listens on 127.0.0.1 at a free port and sets the system property "mihuo.server",
 * which ServerApiConfig reads, so the app talks to it.
 */
public class Backend {

	public static final String BASE = "/miyu/index.php/";

	/** One function of the backend: answers the "data" object, or throws {@link Fail}. */
	public interface Function {
		JSONObject call(Request req) throws Exception;
	}

	/** A refused request: err and errMsg of the envelope. */
	public static class Fail extends RuntimeException {
		final int err;

		public Fail(int err, String msg) {
			super(msg);
			this.err = err;
		}
	}

	/** A session, keyed by its PHPSESSID cookie. */
	public static class Session {
		public final String id;
		public String userId;

		Session(String id) {
			this.id = id;
		}
	}

	/** The form fields, uploaded files and session of one call. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();
		public Session session;

		public String param(String name) {
			return params.get(name);
		}

		public String param(String name, String def) {
			String v = params.get(name);
			return v == null || v.length() == 0 ? def : v;
		}

		public int intParam(String name, int def) {
			String v = params.get(name);
			return v == null || v.length() == 0 ? def : Integer.parseInt(v.trim());
		}

		public JSONObject json(String name) throws Exception {
			return new JSONObject(param(name, "{}"));
		}

		/** A list of ids sent as "[1, 2]", a JSON array, or "1,2". */
		public JSONArray ids(String name) throws Exception {
			String v = param(name, "[]").trim();
			if (!v.startsWith("[")) {
				v = "[" + v + "]";
			}
			JSONArray raw = new JSONArray(v);
			JSONArray out = new JSONArray();
			for (int i = 0; i < raw.length(); i++) {
				out.put(raw.get(i).toString());
			}
			return out;
		}

		/** The logged-in user, or a refusal. */
		public JSONObject user(Store store) {
			JSONObject u = session.userId == null ? null : store.users.get(session.userId);
			if (u == null) {
				throw new Fail(2, "请先登录");
			}
			return u;
		}
	}

	private static Backend running;

	public final Store store;
	public final String url;
	private final HttpServer server;
	private final Map<String, Function> functions = new HashMap<String, Function>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	/** The running backend of this JVM; started, and the app pointed at it, on the first call. */
	public static synchronized Backend start() throws Exception {
		if (running == null) {
			running = new Backend(Store.seeded());
			System.setProperty("mihuo.server", running.url);
			OpenPlatforms.serve(running.server, running.url);
			System.setProperty("mihuo.wechat.api", running.url.replace(BASE, "/wechat/"));
			System.setProperty("mihuo.weibo.api", running.url.replace(BASE, "/weibo/"));
		}
		return running;
	}

	public Backend(Store store) throws Exception {
		this.store = store;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
		store.baseUrl = url;
		Apis.register(this);
	}

	public void on(String function, Function f) {
		functions.put(function, f);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.startsWith(BASE) ? path.substring(BASE.length()) : path;
		try {
			if (name.startsWith("files/")) {
				File f = store.file(name.substring("files/".length()));
				if (f == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
				}
				return;
			}
			Request req = parse(ex);
			Function f = functions.get(name);
			JSONObject reply = new JSONObject();
			if (f == null) {
				reply.put("err", 404).put("errMsg", "no function " + name).put("data", new JSONObject());
			} else {
				try {
					JSONObject data;
					synchronized (store) {
						data = f.call(req);
					}
					reply.put("err", 0).put("errMsg", "").put("data", data == null ? new JSONObject() : data);
				} catch (Fail fail) {
					reply.put("err", fail.err).put("errMsg", fail.getMessage()).put("data", new JSONObject());
				}
			}
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Request parse(HttpExchange ex) throws Exception {
		Request req = new Request();
		String sid = null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("PHPSESSID")) {
					sid = kv[1];
				}
			}
		}
		synchronized (sessions) {
			if (sid == null || !sessions.containsKey(sid)) {
				sid = UUID.randomUUID().toString().replace("-", "");
				sessions.put(sid, new Session(sid));
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
			}
			req.session = sessions.get(sid);
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(req, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""));
		} else {
			String q = ex.getRequestURI().getRawQuery();
			parseForm(req, q == null ? new String(body, StandardCharsets.UTF_8) : q + "&" + new String(body, StandardCharsets.UTF_8));
		}
		return req;
	}

	static void parseForm(Request req, String form) throws Exception {
		for (String pair : form.split("&")) {
			if (pair.length() > 0) {
				String[] kv = pair.split("=", 2);
				req.params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
	}

	private static void parseMultipart(Request req, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (fileName != null) {
				req.files.put(name, bytes);
				req.fileNames.put(name, fileName);
			} else if (name != null) {
				req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
