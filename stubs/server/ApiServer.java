/* Stand-in for the app's server (the real one can't be had): answers the /api/v1 calls listed in
 * shared/API.md from state kept in memory (users, tokens, SMS codes, runs, feedback) and from the
 * seed data file beside this class (plans, tracks, checkpoints, schools, the update record). */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The server and its state. Requests are served one at a time on the server's dispatcher thread,
 * so the state needs no locking.
 */
public class ApiServer {

	static final String DEFAULT_SEED = "stubs/server/seed.json";
	static final long TOKEN_LIFE = 7 * 24 * 3600; // seconds
	static final long CODE_LIFE = 30 * 60; // seconds an SMS code stays good
	static final int SMS_PER_DAY = 3; // the app tells the user: at most 3 a day per number

	static class User {
		int id;
		String username, password, telephone, truename;
		Integer gender, age, school_id, height, weight;
	}

	static class Run {
		int id, userId, trackId;
		double usedTime;
		String energy;
		JsonArray signHistory;
	}

	static class ApiError extends Exception {
		final int code;

		ApiError(int code, String extra) {
			super(extra);
			this.code = code;
		}
	}

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;

	// seed data
	private final Map<Integer, JsonObject> plans = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> tracks = new HashMap<>();
	private final Map<Integer, Integer> planOfTrack = new HashMap<>();
	private final Map<Integer, String> schools = new LinkedHashMap<>();
	private final JsonObject update;

	// state
	private final List<User> users = new ArrayList<>();
	private final Map<String, Object[]> sessions = new HashMap<>(); // token -> {User, expired_at}
	private final Map<String, Object[]> codes = new HashMap<>(); // "type tel" -> {code, sent at}
	private final Map<String, Integer> smsSent = new HashMap<>(); // "tel day" -> count
	private final List<Run> runs = new ArrayList<>();
	private final List<String[]> feedback = new ArrayList<>(); // {user id, content}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		ApiServer server = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
		System.out.println("API stand-in on " + server.baseUrl());
	}

	/** Starts on 127.0.0.1 (port 0: any free port) with the seed file at stubs/server/seed.json. */
	public static ApiServer start(int port) throws IOException {
		return start(port, DEFAULT_SEED);
	}

	public static ApiServer start(int port, String seedPath) throws IOException {
		ApiServer server = new ApiServer(port, seedPath);
		server.http.start();
		return server;
	}

	private ApiServer(int port, String seedPath) throws IOException {
		JsonObject seed;
		try (Reader r = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (JsonElement p : seed.getAsJsonArray("plans")) {
			JsonObject plan = p.getAsJsonObject();
			plans.put(plan.get("id").getAsInt(), plan);
			for (JsonElement t : plan.getAsJsonArray("tracks")) {
				tracks.put(t.getAsJsonObject().get("id").getAsInt(), t.getAsJsonObject());
				planOfTrack.put(t.getAsJsonObject().get("id").getAsInt(), plan.get("id").getAsInt());
			}
		}
		for (JsonElement s : seed.getAsJsonArray("schools"))
			schools.put(s.getAsJsonObject().get("id").getAsInt(), s.getAsJsonObject().get("name").getAsString());
		update = seed.getAsJsonObject("update");
		if (seed.has("users")) {
			for (JsonElement u : seed.getAsJsonArray("users")) {
				User user = gson.fromJson(u, User.class);
				user.id = users.size() + 1;
				users.add(user);
			}
		}

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ---------------------------------------------------------------- routing

	private void serve(HttpExchange ex) throws IOException {
		String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
		try {
			if (route.equals("GET /download/app.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apkBytes());
				return;
			}
			Map<String, String> p = params(ex);
			Object result;
			switch (route) {
			case "POST /api/v1/user/login": result = login(p); break;
			case "POST /api/v1/common/sms": result = sms(p); break;
			case "POST /api/v1/common/sms-check": result = smsCheck(p); break;
			case "POST /api/v1/user/register": result = register(p); break;
			case "POST /api/v1/user/profile": result = profile(p); break;
			case "GET /api/v1/common/schools": result = schools(p); break;
			case "POST /api/v1/common/feedback": result = feedback(p); break;
			case "GET /api/v1/user/check-telephone": result = checkTelephone(p); break;
			case "GET /api/v1/user/forget-password": result = forgetPasswordCode(p); break;
			case "POST /api/v1/user/forget-password": result = forgetPasswordReset(p); break;
			case "GET /api/v1/common/update": result = update(p, ex.getRequestHeaders().getFirst("Host")); break;
			case "GET /api/v1/race/plans": result = plans(p); break;
			case "GET /api/v1/race/plan": result = plan(p); break;
			case "GET /api/v1/race/map": result = map(p); break;
			case "POST /api/v1/race/run": result = postRun(p); break;
			case "GET /api/v1/race/run": result = getRun(p); break;
			case "GET /api/v1/race/toplist": result = toplist(p); break;
			default:
				send(ex, 404, "text/plain", ("no such call: " + route).getBytes(StandardCharsets.UTF_8));
				return;
			}
			reply(ex, 1, null, result);
		} catch (ApiError e) {
			reply(ex, 0, obj("code", e.code, "extra", e.getMessage()), null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void reply(HttpExchange ex, int status, Object error, Object result) throws IOException {
		String json = gson.toJson(obj("status", status, "error", error, "result", result));
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Query string and, for POST, the form-encoded body (UTF-8). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		decodeForm(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod()))
			decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void decodeForm(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (pair.isEmpty())
				continue;
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The trimmed parameter, or error 2001 naming it when it is missing or blank. */
	private static String need(Map<String, String> p, String key, String what) throws ApiError {
		String v = p.get(key) == null ? "" : p.get(key).trim();
		if (v.isEmpty())
			throw new ApiError(2001, what + "不能为空");
		return v;
	}

	private static int number(Map<String, String> p, String key, int def) throws ApiError {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty())
			return def;
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(2001, key + "不是整数");
		}
	}

	private static String telephone(Map<String, String> p) throws ApiError {
		String tel = need(p, "telephone", "手机号码");
		if (!tel.matches("^1[3-9]\\d{9}$"))
			throw new ApiError(2001, "手机号码格式不正确");
		return tel;
	}

	private User userBy(String usernameOrTel) {
		for (User u : users)
			if (usernameOrTel.equals(u.username) || usernameOrTel.equals(u.telephone))
				return u;
		return null;
	}

	/** The token's user: 2101 no token, 2102 unknown token, 2103 expired token. */
	private User auth(String token) throws ApiError {
		if (token == null || token.trim().isEmpty())
			throw new ApiError(2101, "缺少token");
		Object[] s = sessions.get(token.trim());
		if (s == null)
			throw new ApiError(2102, "token无效");
		if ((Long) s[1] < now())
			throw new ApiError(2103, "token已过期");
		return (User) s[0];
	}

	/** A new token for the user, with the user's profile (login and register answer this). */
	private Object session(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		long expiredAt = now() + TOKEN_LIFE;
		sessions.put(token, new Object[] { u, expiredAt });
		return obj("user", userJson(u), "token", token, "expired_at", expiredAt);
	}

	private Object userJson(User u) {
		return obj("id", u.id, "username", u.username, "telephone", u.telephone, "truename", u.truename,
				"gender", u.gender, "age", u.age, "school_id", u.school_id, "height", u.height,
				"weight", u.weight, "schoolname", u.school_id == null ? null : schools.get(u.school_id));
	}

	/** Sends (prints) a new 6-digit code; type 1 registers, type 2 resets a password. */
	private void sendCode(String type, String tel) throws ApiError {
		String day = tel + " " + LocalDate.now();
		int sent = smsSent.containsKey(day) ? smsSent.get(day) : 0;
		if (sent >= SMS_PER_DAY)
			throw new ApiError(1098, "短信发送次数超过限制，每个手机号码每天最多" + SMS_PER_DAY + "次");
		smsSent.put(day, sent + 1);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(type + " " + tel, new Object[] { code, now() });
		// The code only goes to standard output here, not to the phone as a real SMS, so a tester
		// reads it from the console.
		System.out.println("SMS to " + tel + ": " + code);
	}

	private void checkCode(String type, String tel, Map<String, String> p) throws ApiError {
		String code = need(p, "code", "验证码");
		Object[] sent = codes.get(type + " " + tel);
		if (sent == null || !sent[0].equals(code) || (Long) sent[1] + CODE_LIFE < now())
			throw new ApiError(2009, "验证码错误或已过期");
	}

	private static String newPassword(Map<String, String> p) throws ApiError {
		String password = need(p, "password", "密码");
		if (!password.equals(need(p, "repassword", "确认密码")))
			throw new ApiError(2001, "两次密码输入不一致");
		return password;
	}

	// ---------------------------------------------------------------- user and common calls

	private Object login(Map<String, String> p) throws ApiError {
		String username = need(p, "username", "用户名");
		String password = need(p, "password", "密码");
		User u = userBy(username);
		if (u == null || !u.password.equals(password))
			throw new ApiError(2001, "用户名或密码错误");
		return session(u);
	}

	private Object sms(Map<String, String> p) throws ApiError {
		String tel = telephone(p);
		if (!"1".equals(p.get("type")))
			throw new ApiError(2001, "短信类型错误");
		if (userBy(tel) != null)
			throw new ApiError(2001, "该手机号码已注册");
		sendCode("1", tel);
		return null;
	}

	private Object smsCheck(Map<String, String> p) throws ApiError {
		checkCode(need(p, "type", "短信类型"), telephone(p), p);
		return null;
	}

	private Object register(Map<String, String> p) throws ApiError {
		String username = need(p, "username", "用户名");
		String password = newPassword(p);
		String tel = telephone(p);
		if (username.length() < 4 || username.length() > 16)
			throw new ApiError(2001, "用户名长度为4-16位");
		if (userBy(username) != null)
			throw new ApiError(2001, "用户名已被使用");
		if (userBy(tel) != null)
			throw new ApiError(2001, "该手机号码已注册");
		checkCode("1", tel, p);
		codes.remove("1 " + tel);
		User u = new User();
		u.id = users.size() + 1;
		u.username = username;
		u.password = password;
		u.telephone = tel;
		users.add(u);
		return session(u);
	}

	private Object profile(Map<String, String> p) throws ApiError {
		User u = auth(p.get("token"));
		String truename = p.get("truename");
		int gender = number(p, "gender", -1), weight = number(p, "weight", -1);
		int height = number(p, "height", -1), school = number(p, "school", -1);
		if (truename == null && gender < 0 && weight < 0 && height < 0 && school < 0)
			throw new ApiError(2001, "没有要修改的资料");
		if (truename != null && truename.trim().isEmpty())
			throw new ApiError(2001, "姓名不能为空");
		if (gender >= 0 && gender != 1 && gender != 2)
			throw new ApiError(2001, "性别只能是男或女");
		if (school >= 0 && !schools.containsKey(school))
			throw new ApiError(2001, "学校不存在");
		if (truename != null)
			u.truename = truename.trim();
		if (gender > 0)
			u.gender = gender;
		if (weight >= 0)
			u.weight = weight;
		if (height >= 0)
			u.height = height;
		if (school >= 0)
			u.school_id = school;
		return null;
	}

	private Object schools(Map<String, String> p) throws ApiError {
		String name = p.get("name") == null ? "" : p.get("name").trim();
		int max = number(p, "per_list", 50);
		List<Object> list = new ArrayList<>();
		for (Map.Entry<Integer, String> s : schools.entrySet())
			if (list.size() < max && s.getValue().contains(name))
				list.add(obj("id", s.getKey(), "name", s.getValue()));
		return list;
	}

	private Object feedback(Map<String, String> p) throws ApiError {
		User u = auth(p.get("token"));
		feedback.add(new String[] { String.valueOf(u.id), need(p, "content", "反馈内容") });
		return null;
	}

	private Object checkTelephone(Map<String, String> p) throws ApiError {
		if (userBy(telephone(p)) == null)
			throw new ApiError(2001, "该手机号码未注册");
		return null;
	}

	private Object forgetPasswordCode(Map<String, String> p) throws ApiError {
		String tel = telephone(p);
		if (userBy(tel) == null)
			throw new ApiError(2001, "该手机号码未注册");
		sendCode("2", tel);
		return null;
	}

	private Object forgetPasswordReset(Map<String, String> p) throws ApiError {
		String tel = telephone(p);
		User u = userBy(tel);
		if (u == null)
			throw new ApiError(2001, "该手机号码未注册");
		String password = newPassword(p);
		checkCode("2", tel, p);
		codes.remove("2 " + tel);
		u.password = password;
		return null;
	}

	private Object update(Map<String, String> p, String host) throws ApiError {
		if (number(p, "id", -1) != update.get("id").getAsInt())
			throw new ApiError(2001, "应用不存在");
		String base = host != null ? "http://" + host : baseUrl();
		return obj("version_code", update.get("version_code").getAsInt(), "version", update.get("version").getAsString(),
				"download_url", base + "/download/app.apk", "name", update.get("name").getAsString(),
				"update_content", update.get("update_content").getAsString());
	}

	/** The update's package: a zip (as an APK is) holding a note of the version it stands for. */
	private byte[] apkBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Unlike the real server's download, this package holds no app and cannot be
			// installed; it carries only this text entry.
			zip.putNextEntry(new ZipEntry("update.txt"));
			zip.write((update.get("name").getAsString() + " " + update.get("version").getAsString() + "\n"
					+ update.get("update_content").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- race calls

	/** A district id names its region: 110000 holds 110100, which holds 110108. */
	private static boolean inRegion(String planDistrict, String region) {
		while (region.length() > 2 && region.endsWith("00"))
			region = region.substring(0, region.length() - 2);
		return planDistrict.startsWith(region);
	}

	private static Object page(List<?> all, int perPage, int page) {
		perPage = perPage > 0 ? perPage : 10;
		page = page > 0 ? page : 1;
		int from = Math.min(all.size(), (page - 1) * perPage);
		return obj("current_page", page, "per_page", perPage, "total", all.size(),
				"data", all.subList(from, Math.min(all.size(), from + perPage)));
	}

	private Object plans(Map<String, String> p) throws ApiError {
		String district = p.get("district_id") == null ? "" : p.get("district_id").trim();
		String name = p.get("name") == null ? "" : p.get("name").trim();
		List<Object> found = new ArrayList<>();
		for (JsonObject plan : plans.values()) {
			if (!district.isEmpty() && !inRegion(plan.get("district_id").getAsString(), district))
				continue;
			if (!plan.get("plan_name").getAsString().contains(name))
				continue;
			int id = plan.get("id").getAsInt();
			List<Integer> runners = new ArrayList<>();
			for (Run r : runs)
				if (planOfTrack.get(r.trackId) == id && !runners.contains(r.userId))
					runners.add(r.userId);
			found.add(obj("id", id, "plan_name", plan.get("plan_name").getAsString(), "participants", runners.size(),
					"area", plan.get("area").getAsString()));
		}
		return page(found, number(p, "per_page", 10), number(p, "page", 1));
	}

	private Object plan(Map<String, String> p) throws ApiError {
		JsonObject plan = plans.get(number(p, "id", -1));
		if (plan == null)
			throw new ApiError(2001, "计划不存在");
		List<Object> list = new ArrayList<>();
		for (JsonElement e : plan.getAsJsonArray("tracks")) {
			JsonObject t = e.getAsJsonObject();
			list.add(obj("id", t.get("id").getAsInt(), "trackname", t.get("trackname").getAsString(),
					"autosign", t.get("autosign").getAsInt(), "route", routeLength(t),
					"des", t.get("des").getAsString(), "gps_range", t.get("gps_range").getAsInt(),
					"gps_frequency", t.get("gps_frequency").getAsInt()));
		}
		return list;
	}

	/** Metres from checkpoint to checkpoint along the track. */
	private static int routeLength(JsonObject track) {
		JsonArray cps = track.getAsJsonArray("checkpoints");
		double m = 0;
		for (int i = 1; i < cps.size(); i++) {
			JsonArray a = cps.get(i - 1).getAsJsonArray(), b = cps.get(i).getAsJsonArray();
			double la1 = Math.toRadians(a.get(2).getAsDouble()), la2 = Math.toRadians(b.get(2).getAsDouble());
			double dLa = la2 - la1, dLo = Math.toRadians(b.get(3).getAsDouble() - a.get(3).getAsDouble());
			double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
			m += 2 * 6371000 * Math.asin(Math.sqrt(h));
		}
		return (int) Math.round(m);
	}

	/** Seed checkpoints are [name, barcode, latitude, longitude]; id = track id * 10 + number. */
	private Object map(Map<String, String> p) throws ApiError {
		int trackId = number(p, "id", -1);
		JsonObject track = tracks.get(trackId);
		if (track == null)
			throw new ApiError(2001, "线路不存在");
		List<Object> list = new ArrayList<>();
		JsonArray cps = track.getAsJsonArray("checkpoints");
		for (int i = 0; i < cps.size(); i++) {
			JsonArray c = cps.get(i).getAsJsonArray();
			list.add(obj("id", trackId * 10 + i + 1, "name", c.get(0).getAsString(), "barcode", c.get(1).getAsString(),
					"checkpoint", i + 1, "latitude", c.get(2).getAsDouble(), "longitude", c.get(3).getAsDouble()));
		}
		return list;
	}

	private Object postRun(Map<String, String> p) throws ApiError {
		User u = auth(p.get("token"));
		Run run = new Run();
		run.trackId = number(p, "track_id", -1);
		if (!tracks.containsKey(run.trackId))
			throw new ApiError(2001, "线路不存在");
		try {
			run.usedTime = Double.parseDouble(need(p, "used_time", "用时"));
			String history = p.get("sign_history");
			run.signHistory = history == null || history.trim().isEmpty() ? new JsonArray()
					: JsonParser.parseString(history).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new ApiError(2001, "成绩数据格式错误");
		}
		if (!(run.usedTime > 0))
			throw new ApiError(2001, "用时无效");
		run.id = runs.size() + 1;
		run.userId = u.id;
		run.energy = p.get("energy");
		runs.add(run);
		return obj("run_id", run.id);
	}

	private Object getRun(Map<String, String> p) throws ApiError {
		int id = number(p, "id", -1);
		if (id < 1 || id > runs.size())
			throw new ApiError(2001, "成绩不存在");
		return obj("signhistory", runs.get(id - 1).signHistory);
	}

	private Object toplist(Map<String, String> p) throws ApiError {
		int trackId = number(p, "id", -1);
		if (!tracks.containsKey(trackId))
			throw new ApiError(2001, "线路不存在");
		// each runner's best (the earlier run wins a tie), fastest first
		Map<Integer, Run> best = new LinkedHashMap<>();
		for (Run r : runs)
			if (r.trackId == trackId && (!best.containsKey(r.userId) || r.usedTime < best.get(r.userId).usedTime))
				best.put(r.userId, r);
		List<Run> ranked = new ArrayList<>(best.values());
		Collections.sort(ranked, new Comparator<Run>() {
			@Override
			public int compare(Run a, Run b) {
				return a.usedTime != b.usedTime ? Double.compare(a.usedTime, b.usedTime) : a.id - b.id;
			}
		});
		List<Map<String, Object>> rows = new ArrayList<>();
		Map<String, Object> mine = null;
		User caller = null;
		try {
			caller = auth(p.get("token"));
		} catch (ApiError e) {
			// the ranking is public; without a valid token there is just no own entry
		}
		for (Run r : ranked) {
			User u = users.get(r.userId - 1);
			Map<String, Object> row = obj("id", r.id, "used_time", r.usedTime, "username", u.username,
					"truename", u.truename == null ? "" : u.truename,
					"college", u.school_id == null ? "" : schools.get(u.school_id));
			rows.add(row);
			if (u == caller) {
				mine = new LinkedHashMap<>(row);
				mine.put("rank", rows.size());
			}
		}
		return obj("list", page(rows, number(p, "per_page", 10), number(p, "page", 1)), "user", mine);
	}
}
