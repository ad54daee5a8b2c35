/*
 * Stand-in for the app's cloud server, which can't be had: a small HTTP server on 127.0.0.1 that
 * serves every path of res/raw/server.properties and keeps in memory what it is sent (accounts
 * with their password, profile, goals, reminders, switches, band binding, firmware versions, sport
 * and sleep records), answering from that in the app's format
 * {"result":"0","message":"","data":...}; a result other than "0" is an error code the app reads.
 * Sign-in is a plain check of the stored password.
 *
 * Start: mvn -q -B compile exec:java -Dexec.mainClass=stubs.cloud.CloudServer -Dexec.args="[email password]..."
 * (each pair given creates an account). Tests build it from the app's properties and seed it.
 */
package stubs.cloud;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class CloudServer {

	/** Whole numbers are read as Long, others as Double; nulls are written as null. */
	private static final Gson JSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.serializeNulls().disableHtmlEscaping().create();

	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

	private final Properties mProps;
	private HttpServer mServer;
	private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	/** band id (watchId) to the id of the user it is bound to */
	private final Map<String, String> mBindings = new HashMap<String, String>();
	private final Map<String, String> mWatchTypes = new HashMap<String, String>();
	/** firmware version each band reported */
	private final Map<String, String> mFirmware = new HashMap<String, String>();
	private int mNextUserId = 10001;
	private int mNextDetailId = 1;

	private static class Account {
		String userId, email, password, applyCode, token;
		final Map<String, Object> profile = new LinkedHashMap<String, Object>();
		final Map<String, Object> goals = new LinkedHashMap<String, Object>();
		String notiSw = "0000000";
		/** the auto-sync switch, on for a new account: no page of the app sets it */
		String syncSw = "1";
		Map<String, Object> sleepTime, stayRemind;
		/** the reminders kept on the band: type, time "HH:mm", repeat (0/1 Sunday first), status */
		final List<Map<String, Object>> reminds = new ArrayList<Map<String, Object>>();
		/** yyyyMMddHH to steps, calories, distance */
		final TreeMap<String, double[]> sport = new TreeMap<String, double[]>();
		final List<Map<String, Object>> sleeps = new ArrayList<Map<String, Object>>();
	}

	public CloudServer(Properties props) {
		mProps = props;
	}

	public static void main(String[] args) throws IOException {
		Properties props = new Properties();
		InputStream in = new FileInputStream("src/main/res/raw/server.properties");
		props.load(in);
		in.close();
		CloudServer server = new CloudServer(props);
		for (int i = 0; i + 1 < args.length; i += 2) {
			server.addAccount(args[i], args[i + 1]);
		}
		server.start();
		System.out.println("Cloud stand-in listening on 127.0.0.1:" + server.port());
	}

	/** The port of the addresses in the properties. */
	public int port() {
		return URI.create(mProps.getProperty("server.login.address")).getPort();
	}

	/** Starts listening; waits a while for the port if another stand-in still holds it. */
	public void start() throws IOException {
		for (int tries = 0;; tries++) {
			try {
				mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
				break;
			} catch (BindException e) {
				if (tries == 60) {
					throw e;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		for (final String key : mProps.stringPropertyNames()) {
			String value = mProps.getProperty(key);
			if (!value.startsWith("http")) {
				continue;
			}
			final String path = URI.create(value).getPath();
			mServer.createContext(path, new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(ex, key, path);
				}
			});
		}
		mServer.start();
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
	}

	/** Creates an account as registration does and returns its user id. */
	public synchronized String addAccount(String email, String password) {
		Account acc = new Account();
		acc.userId = String.valueOf(mNextUserId++);
		acc.email = email;
		acc.password = password;
		acc.applyCode = UUID.randomUUID().toString().replace("-", "");
		mAccounts.put(email, acc);
		return acc.userId;
	}

	/** Stores one hour of sport, as an upload of the band's data does. */
	public synchronized void addSportRecord(String userId, String yyyyMMddHH, int steps, int cal,
			double dist) {
		byId(userId).sport.put(yyyyMMddHH, new double[] { steps, cal, dist });
	}

	/** Keeps a reminder of the account's band (type as the app's RemindNotesData, 1 sport ... 5 wake up). */
	public synchronized void addRemind(String userId, int type, String time, String repeat, boolean on) {
		Map<String, Object> remind = new LinkedHashMap<String, Object>();
		remind.put("type", String.valueOf(type));
		remind.put("time", time);
		remind.put("repeat", repeat);
		remind.put("status", on ? "1" : "0");
		byId(userId).reminds.add(remind);
	}

	/** Sets the account's auto-sync switch, which LoginActivity reads. */
	public synchronized void setSyncSwitch(String userId, boolean on) {
		byId(userId).syncSw = on ? "1" : "0";
	}

	private void serve(HttpExchange ex, String key, String path) throws IOException {
		Map<String, Object> in = new HashMap<String, Object>();
		String query = ex.getRequestURI().getRawQuery();
		readForm(query, in);
		byte[] raw = readAll(ex.getRequestBody());
		String body = new String(raw, "UTF-8");
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String answer;
		String contentType = "application/json; charset=UTF-8";
		try {
			if (type != null && type.contains("json") && body.trim().length() > 0) {
				in.putAll(asMap(JSON.fromJson(body, Object.class)));
			} else {
				readForm(body, in);
			}
			// the id some addresses end with ("/token/10001")
			String tail = ex.getRequestURI().getPath().substring(path.length()).replace("/", "");
			if (tail.length() > 0) {
				in.put("pathId", tail);
			}
			if ("server.terms.service.address".equals(key)) {
				contentType = "text/html; charset=UTF-8";
				answer = "<html><body><h1>Terms of service</h1></body></html>";
			} else {
				synchronized (this) {
					answer = JSON.toJson(answer(key, in));
				}
			}
		} catch (RuntimeException e) {
			answer = JSON.toJson(fail("9999", "bad request: " + e.getMessage()));
		}
		byte[] out = answer.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private Map<String, Object> answer(String key, Map<String, Object> in) {
		if ("server.login.address".equals(key)) {
			Account acc = mAccounts.get(str(in, "account"));
			if (acc == null || !acc.password.equals(str(in, "password"))) {
				return fail("1101", "wrong account or password");
			}
			return ok(accountData(acc));
		}
		if ("server.reg.address".equals(key)) {
			String email = str(in, "account");
			if (email.length() == 0 || str(in, "password").length() == 0) {
				return fail("1101", "account and password needed");
			}
			if (mAccounts.containsKey(email)) {
				return fail("1105", "email exists");
			}
			Account acc = byId(addAccount(email, str(in, "password")));
			acc.profile.put("email", email);
			if (in.containsKey("userName")) {
				acc.profile.put("userName", in.get("userName"));
				acc.profile.put("nickName", in.get("userName"));
			}
			if (in.containsKey("gender")) {
				acc.profile.put("gender", in.get("gender"));
			}
			return ok(accountData(acc));
		}
		if ("server.forgotpwd.address".equals(key)) {
			Account acc = mAccounts.get(str(in, "email"));
			if (acc == null) {
				return fail("1101", "no such account");
			}
			// no mail goes out; the stand-in only tells of it
			System.out.println("Cloud stand-in: password reset mail to " + acc.email);
			return ok("");
		}
		if ("server.modify.password".equals(key)) {
			Account acc = mAccounts.get(str(in, "accountId"));
			if (acc == null || !acc.password.equals(str(in, "oldPassword"))) {
				return fail("1111", "old password incorrect");
			}
			acc.password = str(in, "newPassword");
			return ok("");
		}
		if ("server.bind.check".equals(key)) {
			Account owner = byId(mBindings.get(str(in, "watchId")));
			if (owner == null) {
				return fail("7789", "band not bound");
			}
			return ok(emailOf(owner));
		}
		if ("server.uploadFwVer".equals(key)) {
			mFirmware.put(str(in, "watchId"), str(in, "firmwareVersion"));
			return ok("");
		}
		if ("server.fireware.check".equals(key)) {
			return latestFirmware();
		}
		if ("server.set.userinfo".equals(key)) {
			Map<String, Object> info = asMap(JSON.fromJson(str(in, "userInfo"), Object.class));
			Account acc = byId(str(info, "userId"));
			if (acc == null) {
				return fail("9999", "no such user");
			}
			String nick = str(info, "nickName");
			for (Account other : mAccounts.values()) {
				if (other != acc && nick.length() > 0 && nick.equals(other.profile.get("nickName"))) {
					return fail("7794", "nickname exists");
				}
			}
			info.remove("userId");
			acc.profile.putAll(info);
			return ok("");
		}
		// the rest is the signed-in user's
		String uid = in.containsKey("pathId") ? str(in, "pathId")
				: in.containsKey("userId") ? str(in, "userId") : str(in, "personId");
		Account acc = byId(uid);
		if (acc == null) {
			return fail("9999", "no such user");
		}
		if ("server.access.token".equals(key)) {
			if (!acc.applyCode.equals(str(in, "applyCode"))) {
				return fail("1103", "not authorized");
			}
			acc.token = UUID.randomUUID().toString();
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("token", acc.token);
			return ok(data);
		}
		if ("server.goal.get".equals(key)) {
			return ok(acc.goals);
		}
		if ("server.goal.set".equals(key)) {
			for (String goal : new String[] { "stepsTarget", "distanceTarget", "activeTimeTarget",
					"caloriesTarget", "sleepTarget" }) {
				acc.goals.put(goal, Long.valueOf(str(in, goal)));
			}
			return ok("");
		}
		if ("server.upload_sleepgoal".equals(key)) {
			acc.goals.put("sleepTarget", Long.valueOf(str(in, "target")));
			return ok("");
		}
		if ("server.get_notisw".equals(key)) {
			return ok(status(acc.notiSw));
		}
		if ("server.set_notisw".equals(key)) {
			acc.notiSw = str(in, "status");
			return ok("");
		}
		if ("server.get_syncsw".equals(key)) {
			return ok(status(acc.syncSw));
		}
		if ("server.set_sleeptime".equals(key)) {
			acc.sleepTime = pick(in, "startTime", "endTime", "status");
			return ok("");
		}
		if ("server.set_stay_remind".equals(key)) {
			acc.stayRemind = pick(in, "startTime", "endTime", "interval", "repeat", "status");
			return ok("");
		}
		if ("server.remind.get".equals(key)) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			if (acc.sleepTime != null) {
				data.put("sleepTime", acc.sleepTime);
			}
			if (acc.stayRemind != null) {
				data.put("inactivity", acc.stayRemind);
			}
			data.put("reminds", acc.reminds);
			return ok(data);
		}
		if ("server.bind.bind".equals(key)) {
			String watchId = str(in, "watchId");
			Account owner = byId(mBindings.get(watchId));
			if (owner != null && owner != acc) {
				Map<String, Object> answer = fail("7782", "band bound to another account");
				answer.put("data", emailOf(owner));
				return answer;
			}
			for (Map.Entry<String, String> b : mBindings.entrySet()) {
				if (b.getValue().equals(acc.userId) && !b.getKey().equals(watchId)
						&& str(in, "watchType").equals(mWatchTypes.get(b.getKey()))) {
					return fail("7795", "a band of this type is bound already");
				}
			}
			mBindings.put(watchId, acc.userId);
			mWatchTypes.put(watchId, str(in, "watchType"));
			return ok("");
		}
		if ("server.bind.unbind".equals(key)) {
			if (!acc.userId.equals(mBindings.get(str(in, "watchId")))) {
				return fail("7784", "band not bound to this account");
			}
			mBindings.remove(str(in, "watchId"));
			return ok("");
		}
		if ("server.upload.sport.data".equals(key)) {
			for (Object o : (List<?>) in.get("data")) {
				Map<String, Object> h = asMap(o);
				acc.sport.put(str(h, "hours"),
						new double[] { num(h, "steps"), num(h, "cal"), num(h, "dist") });
			}
			return ok("");
		}
		if ("server.sport.data".equals(key)) {
			Map<String, Object> answer = ok(sport(acc, in));
			answer.put("servertime", System.currentTimeMillis() / 1000);
			return answer;
		}
		if ("server.upload.sleep.data".equals(key)) {
			Map<String, Object> record = new LinkedHashMap<String, Object>(in);
			record.remove("personId");
			record.remove("pathId");
			for (Object d : (List<?>) record.get("details")) {
				asMap(d).put("id", mNextDetailId++);
			}
			// a night sent again (the band keeps its marks) replaces the one of the same start
			acc.sleeps.removeIf(r -> num(r, "startTime") == num(record, "startTime"));
			acc.sleeps.add(record);
			return ok("");
		}
		if ("server.sleep.record".equals(key)) {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> r : acc.sleeps) {
				double at = nightOf(r);
				if (at >= num(in, "startTime") && at < num(in, "endTime")) {
					list.add(r);
				}
			}
			return ok(list);
		}
		if ("server.sleep.total".equals(key)) {
			return ok(sleepTotals(acc, in));
		}
		return fail("9999", "no such service");
	}

	/**
	 * Sport between startTime and endTime ("yyyy-MM-dd HH:mm:ss"): type "2" by hour ("hours"
	 * yyyyMMddHH), "1" by day ("days" yyyyMMdd), "3" by weekday ("weeks" Monday...).
	 */
	private List<Object> sport(Account acc, Map<String, Object> in) {
		String from = str(in, "startTime").replaceAll("\\D", "").substring(0, 10);
		String to = str(in, "endTime").replaceAll("\\D", "").substring(0, 10);
		String type = str(in, "type");
		Map<String, double[]> sums = new LinkedHashMap<String, double[]>();
		for (Map.Entry<String, double[]> e : acc.sport.subMap(from, true, to, true).entrySet()) {
			String group = e.getKey();
			if ("1".equals(type)) {
				group = group.substring(0, 8);
			} else if ("3".equals(type)) {
				group = weekday(LocalDate.parse(group.substring(0, 8), DAY));
			}
			double[] sum = sums.get(group);
			if (sum == null) {
				sums.put(group, sum = new double[3]);
			}
			for (int i = 0; i < 3; i++) {
				sum[i] += e.getValue()[i];
			}
		}
		String field = "1".equals(type) ? "days" : "3".equals(type) ? "weeks" : "hours";
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, double[]> e : sums.entrySet()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put(field, e.getKey());
			m.put("steps", Math.round(e.getValue()[0]));
			m.put("cal", Math.round(e.getValue()[1]));
			m.put("dist", e.getValue()[2]);
			list.add(m);
		}
		return list;
	}

	/**
	 * The sleep of the records whose day (sleepDate, else endTime; ms) lies in the window, summed
	 * by day ("days", type "1") or weekday ("weeks", type "2"); durations in hours.
	 */
	private List<Object> sleepTotals(Account acc, Map<String, Object> in) {
		String[] fields = { "sleepDuration", "awakeDuration", "lightDuration", "deepDuration",
				"totalDuration" };
		boolean byWeek = "2".equals(str(in, "type"));
		Map<String, Map<String, Object>> groups = new TreeMap<String, Map<String, Object>>();
		for (Map<String, Object> r : acc.sleeps) {
			double at = nightOf(r);
			if (at < num(in, "startTime") || at >= num(in, "endTime")) {
				continue;
			}
			LocalDate day = Instant.ofEpochMilli((long) at).atZone(ZoneOffset.UTC).toLocalDate();
			String group = byWeek ? weekday(day) : day.format(DAY);
			Map<String, Object> sum = groups.get(group);
			if (sum == null) {
				sum = new LinkedHashMap<String, Object>();
				sum.put(byWeek ? "weeks" : "days", group);
				for (String f : fields) {
					sum.put(f, 0.0);
				}
				sum.put("awakeCount", 0L);
				groups.put(group, sum);
			}
			for (String f : fields) {
				sum.put(f, num(sum, f) + num(r, f) / 60);
			}
			sum.put("awakeCount", (long) (num(sum, "awakeCount") + num(r, "awakeCount")));
		}
		return new ArrayList<Object>(groups.values());
	}

	/** The time that names a sleep record's day: its sleepDate, else its end (ms). */
	private static double nightOf(Map<String, Object> r) {
		return r.get("sleepDate") instanceof Number ? num(r, "sleepDate") : num(r, "endTime");
	}

	/** The highest firmware version any band has reported. */
	private Map<String, Object> latestFirmware() {
		String best = null;
		for (String v : mFirmware.values()) {
			if (best == null || compareVersions(v, best) > 0) {
				best = v;
			}
		}
		if (best == null) {
			return fail("7791", "no firmware known");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("version", best);
		data.put("file_name", "firmware_" + best + ".bin");
		data.put("status", "0");
		data.put("description", "");
		return ok(data);
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0,
					i < y.length ? Integer.parseInt(y[i].trim()) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private Map<String, Object> accountData(Account acc) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("userId", acc.userId);
		data.put("regId", acc.email);
		data.put("email", acc.email);
		data.put("applyCode", acc.applyCode);
		data.put("userInfo", acc.profile);
		return data;
	}

	private Account byId(String userId) {
		for (Account acc : mAccounts.values()) {
			if (acc.userId.equals(userId)) {
				return acc;
			}
		}
		return null;
	}

	private static Map<String, Object> emailOf(Account acc) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("email", acc.email);
		return data;
	}

	private static Map<String, Object> status(String status) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("status", status);
		return data;
	}

	private static Map<String, Object> pick(Map<String, Object> in, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys) {
			m.put(k, str(in, k));
		}
		return m;
	}

	private static String weekday(LocalDate day) {
		String name = day.getDayOfWeek().name();
		return name.charAt(0) + name.substring(1).toLowerCase(Locale.US);
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", "0");
		m.put("message", "");
		m.put("data", data);
		return m;
	}

	private static Map<String, Object> fail(String code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", code);
		m.put("message", message);
		m.put("data", "");
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object o) {
		return (Map<String, Object>) o;
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString().trim();
	}

	private static double num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(str(m, key));
	}

	private static void readForm(String form, Map<String, Object> into) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (IllegalArgumentException | IOException e) {
					// sent as it is, not encoded
				}
				into.put(pair.substring(0, eq), value);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}
}
