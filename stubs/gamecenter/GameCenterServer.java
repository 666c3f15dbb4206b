// Stand-in for the game-center server, which can't be had here: the JDK's HTTP server on loopback,
// state in memory, answering the URLConfig paths that the SDK's net classes use. Every answer is
// {"status": n, "msg": "...", "data": ...}, computed from the requests it has had.
// start() points the JVM's http.proxyHost/http.proxyPort at it, so the SDK's requests to the
// URLConfig hosts reach it with their full URL and URLConfig stays as written.
package gamecenter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class GameCenterServer implements HttpHandler {
	public static final int GAMEBOX_APP_ID = 1100;
	public static final String GAMEBOX_PKG = "com.letanginc.hijoy";
	public static final long TOKEN_LIFE = 60 * 60 * 1000;
	public static final long START_COINS = 100;
	private static final int TRACE_PAGE = 10;

	/** The analytics level answered to the SDK (bit mask of event levels to keep). */
	public volatile int level = 3;
	/** The analytics events received. */
	public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();

	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<String, Long> expiries = new HashMap<String, Long>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<JSONObject> traces = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private final byte[] placeholder;
	private HttpServer server;
	private int nextUid = 10001;

	public static class User {
		public int uid, systemAvatar, gender, userType, province, point, pointProvince;
		public String username, password, nickname, email, avatar = "";
		public long joyCoin = START_COINS;
		public final LinkedHashSet<Integer> friends = new LinkedHashSet<Integer>();
	}

	private GameCenterServer() throws IOException {
		placeholder = readAll(GameCenterServer.class.getResourceAsStream("avatar.png"));
	}

	/** Starts on a free loopback port and points the JVM's HTTP proxy at it. */
	public static GameCenterServer start() throws IOException {
		GameCenterServer s = new GameCenterServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.server.createContext("/", s);
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized User user(String username) {
		for (User u : users.values()) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/$", "");
			byte[] body = readAll(ex.getRequestBody());
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] file = path.startsWith("/img/avatar/") ? placeholder : file(path);
				reply(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
				return;
			}
			Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
			boolean upload = p.containsKey("token");
			if (!upload) {
				p = parse(new String(body, "UTF-8"));
			}
			JSONObject answer;
			synchronized (this) {
				answer = answer(path, p, upload ? body : null, "http://" + ex.getRequestHeaders().getFirst("Host"));
			}
			reply(ex, 200, answer.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, new byte[0]);
		}
	}

	private synchronized byte[] file(String path) {
		return files.get(path);
	}

	private JSONObject answer(String path, Map<String, String> p, byte[] upload, String host) throws JSONException {
		User me = me(p.get("token"));
		if (path.equals("/user/reg")) {
			return reg(p);
		} else if (path.equals("/user/quickReg")) {
			User u = newUser("guest" + nextUid, Long.toHexString(random.nextLong() & 0xffffffffL));
			return ok(new JSONObject().put("username", u.username).put("password", u.password));
		} else if (path.equals("/user/login")) {
			User u = user(p.get("username"));
			if (u == null || !u.password.equals(p.get("password"))) {
				return status(-1, "wrong username or password");
			}
			trace(u, "login");
			String token = UUID.randomUUID().toString();
			tokens.put(token, u.uid);
			return ok(token(token));
		} else if (path.equals("/user/userExists")) {
			return ok(user(p.get("username")) != null);
		} else if (path.equals("/user/emailExists")) {
			return ok(email(p.get("email")) != null);
		} else if (path.equals("/Initlog/initWriteLog")) {
			return ok(new JSONObject().put("level", level));
		} else if (path.equals("/Initlog/writeLog")) {
			JSONArray array = new JSONArray(p.get("events"));
			for (int i = 0; i < array.length(); i++) {
				events.add(array.getJSONObject(i));
			}
			return ok(array.length());
		} else if (path.equals("/client/App2Service/getAppInfo")) {
			if (!String.valueOf(GAMEBOX_APP_ID).equals(p.get("app_id"))) {
				return status(-2, "no such app");
			}
			return ok(new JSONObject().put("pkg_name", GAMEBOX_PKG).put("down_type", 2)
					.put("google_play_url", "market://details?id=" + GAMEBOX_PKG)
					.put("down_url", host + "/download/" + GAMEBOX_PKG + ".apk"));
		} else if (me == null) {
			return status(-3, "token invalid or expired");
		} else if (path.equals("/user/loginout")) {
			tokens.remove(p.get("token"));
			return ok(null);
		} else if (path.equals("/user/keepalive")) {
			return ok(token(p.get("token")));
		} else if (path.equals("/user/userInfo")) {
			User u = p.containsKey("uid") ? users.get(Integer.valueOf(p.get("uid"))) : me;
			return u == null ? status(-2, "no such user") : ok(json(u));
		} else if (path.equals("/user/updateUser")) {
			return updateUser(me, p);
		} else if (path.equals("/user/updateAccount")) {
			if (!me.password.equals(p.get("password"))) {
				return status(-1, "wrong password");
			}
			if (user(p.get("username")) != null) {
				return status(-2, "username exists");
			}
			me.username = p.get("username");
			return ok(null);
		} else if (path.equals("/user/updatePass")) {
			if (!me.password.equals(p.get("old_password"))) {
				return status(-1, "wrong password");
			}
			me.password = p.get("password");
			return ok(null);
		} else if (path.equals("/user/updateAvatar") && upload == null) {
			me.systemAvatar = Integer.parseInt(p.get("system_avatar"));
			me.avatar = "";
			return ok(null);
		} else if (path.equals("/user/updateAvatar")) {
			return ok(saveAvatar(me, upload, host));
		} else if (path.equals("/jmobi/up.php")) {
			String url = saveAvatar(me, upload, host);
			return status(1, new JSONObject().put("avatar", url).put("url", url).toString());
		} else if (path.equals("/user/showCoin")) {
			return ok(new JSONObject().put("joycoin", me.joyCoin));
		} else if (path.equals("/community/consumeScore")) {
			long score = Long.parseLong(p.get("score"));
			if (score > me.joyCoin) {
				return status(-2, "not enough coins");
			}
			me.joyCoin -= score;
			trace(me, "consume " + score);
			return ok(new JSONObject().put("joycoin", me.joyCoin));
		} else if (path.equals("/community/getRankData")) {
			return rank(me, p);
		} else if (path.equals("/community/getPlanData")) {
			return ok(new JSONObject().put("uid", me.uid).put("point", me.point).put("joycoin", me.joyCoin));
		} else if (path.equals("/community/getUserTearm")) {
			return ok(new JSONObject().put("uid", me.uid).put("nickname", me.nickname).put("team", list(me.friends)));
		} else if (path.startsWith("/friend/")) {
			return friend(me, path, p);
		} else if (path.equals("/user/findUser")) {
			String keyword = p.get("keyword");
			JSONArray found = new JSONArray();
			for (User u : users.values()) {
				if (u.username.contains(keyword) || (u.nickname != null && u.nickname.contains(keyword))) {
					found.put(json(u));
				}
			}
			return ok(found);
		} else if (path.equals("/user/showTrace")) {
			int page = Integer.parseInt(p.get("page"));
			JSONArray seen = new JSONArray();
			for (int i = traces.size() - 1; i >= 0; i--) {
				if (me.friends.contains(traces.get(i).getInt("uid"))) {
					seen.put(traces.get(i));
				}
			}
			JSONArray pageTraces = new JSONArray();
			for (int i = page * TRACE_PAGE; i < seen.length() && i < (page + 1) * TRACE_PAGE; i++) {
				pageTraces.put(seen.get(i));
			}
			return ok(new JSONObject().put("page", page).put("traces", pageTraces));
		}
		return status(-404, "unknown path " + path);
	}

	private JSONObject reg(Map<String, String> p) throws JSONException {
		String username = p.get("username");
		if (username == null || username.isEmpty() || p.get("password") == null) {
			return status(-4, "username and password are required");
		}
		if (user(username) != null) {
			return status(-2, "username exists");
		}
		if (p.get("email") != null && email(p.get("email")) != null) {
			return status(-3, "email exists");
		}
		User u = newUser(username, p.get("password"));
		u.email = p.get("email");
		u.nickname = p.containsKey("nickname") ? p.get("nickname") : username;
		u.gender = Integer.parseInt(p.containsKey("gender") ? p.get("gender") : "2");
		return ok(null);
	}

	private JSONObject updateUser(User me, Map<String, String> p) throws JSONException {
		if (p.containsKey("nickname") && !p.get("nickname").isEmpty()) {
			me.nickname = p.get("nickname");
		}
		if (p.containsKey("email") && !p.get("email").isEmpty()) {
			me.email = p.get("email");
		}
		if (p.containsKey("gender") && Integer.parseInt(p.get("gender")) > -1) {
			me.gender = Integer.parseInt(p.get("gender"));
		}
		if (p.containsKey("system_avatar") && Integer.parseInt(p.get("system_avatar")) >= 0) {
			me.systemAvatar = Integer.parseInt(p.get("system_avatar"));
		}
		if (p.containsKey("province")) {
			me.province = Integer.parseInt(p.get("province"));
		}
		return ok(null);
	}

	/** Keeps the best point of each user with the province it was sent for; answers that province's top rows. */
	private JSONObject rank(User me, Map<String, String> p) throws JSONException {
		int province = Integer.parseInt(p.get("province"));
		int point = Integer.parseInt(p.get("point"));
		if (point > me.point || province != me.pointProvince) {
			me.point = point;
			me.pointProvince = province;
			trace(me, "score " + point);
		}
		List<User> ranked = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.pointProvince == province && u.point > 0) {
				ranked.add(u);
			}
		}
		Collections.sort(ranked, new Comparator<User>() {
			public int compare(User a, User b) {
				return b.point - a.point;
			}
		});
		JSONArray rank = new JSONArray();
		for (int i = 0; i < ranked.size() && i < Integer.parseInt(p.get("page_row")); i++) {
			User u = ranked.get(i);
			rank.put(new JSONObject().put("rank", i + 1).put("uid", u.uid).put("nickname", u.nickname)
					.put("point", u.point));
		}
		return status(1, new JSONObject().put("province", province).put("rank", rank).toString());
	}

	private JSONObject friend(User me, String path, Map<String, String> p) throws JSONException {
		if (path.equals("/friend/getFriends")) {
			int index = Integer.parseInt(p.get("page_index"));
			int size = Integer.parseInt(p.get("page_size"));
			List<Integer> all = new ArrayList<Integer>(me.friends);
			List<Integer> page = all.subList(Math.min(index * size, all.size()), Math.min((index + 1) * size, all.size()));
			return ok(new JSONObject().put("total", all.size()).put("page_index", index).put("friends", list(page)));
		} else if (path.equals("/friend/getStrangers")) {
			List<Integer> strangers = new ArrayList<Integer>();
			for (User u : users.values()) {
				if (u != me && !me.friends.contains(u.uid) && strangers.size() < Integer.parseInt(p.get("size"))) {
					strangers.add(u.uid);
				}
			}
			return ok(list(strangers));
		}
		int uid = Integer.parseInt(p.get("uid"));
		if (path.equals("/friend/addFriend")) {
			if (!users.containsKey(uid) || uid == me.uid || !me.friends.add(uid)) {
				return status(-2, "cannot add this user");
			}
			return ok(null);
		} else if (path.equals("/friend/dropFriend")) {
			return me.friends.remove(uid) ? ok(null) : status(-2, "not a friend");
		}
		return status(-404, "unknown path " + path);
	}

	private User newUser(String username, String password) {
		User u = new User();
		u.uid = nextUid++;
		u.username = username;
		u.nickname = username;
		u.password = password;
		users.put(u.uid, u);
		return u;
	}

	private User email(String email) {
		for (User u : users.values()) {
			if (email.equals(u.email)) {
				return u;
			}
		}
		return null;
	}

	/** The user of a token that is known and not expired. */
	private User me(String token) {
		Integer uid = token == null ? null : tokens.get(token);
		Long expiry = token == null ? null : expiries.get(token);
		return uid == null || expiry == null || expiry < System.currentTimeMillis() ? null : users.get(uid);
	}

	/** Sets the token's expiry one TOKEN_LIFE from now and answers it. */
	private JSONObject token(String token) throws JSONException {
		long expiry = System.currentTimeMillis() + TOKEN_LIFE;
		expiries.put(token, expiry);
		return new JSONObject().put("token", token).put("expired_time", expiry);
	}

	private String saveAvatar(User me, byte[] data, String host) {
		String path = "/img/custom/" + me.uid + "_" + files.size() + ".png";
		files.put(path, data);
		me.avatar = host + path;
		return me.avatar;
	}

	private void trace(User u, String action) throws JSONException {
		traces.add(new JSONObject().put("uid", u.uid).put("nickname", u.nickname).put("action", action)
				.put("time", System.currentTimeMillis()));
	}

	private JSONArray list(Iterable<Integer> uids) throws JSONException {
		JSONArray array = new JSONArray();
		for (Integer uid : uids) {
			array.put(json(users.get(uid)));
		}
		return array;
	}

	private static JSONObject json(User u) throws JSONException {
		return new JSONObject().put("uid", u.uid).put("username", u.username).put("nickname", u.nickname)
				.put("email", u.email).put("avatar", u.avatar).put("system_avatar", u.systemAvatar)
				.put("gender", u.gender).put("user_type", u.userType).put("joycoin", u.joyCoin)
				.put("province", u.province).put("point", u.point);
	}

	private static JSONObject ok(Object data) throws JSONException {
		return status(1, "ok").put("data", data == null ? JSONObject.NULL : data);
	}

	private static JSONObject status(int status, String msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
