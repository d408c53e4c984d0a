// Stands in for the app's own web servers (the *.example hosts: online food and barcode
// search, restaurant lists and dishes, food submissions, item reports, deleting an old
// backup file from Parse) and for Fitbit's web API (OAuth2 authorize/token, daily steps).
// One process on 127.0.0.1:80 (http) and :443 (https, run/standin.p12), reached through
// stubs/server/hosts. Run from stubs/server: `java StandInServer.java` (start-servers.sh).
// Data: foods.csv (read-only), run/submissions.csv and run/reports.csv (appended).
// Tests give Fitbit steps with POST http://api.fitbit.com/test/steps, body lines
// "yyyy-MM-dd,steps" (added or replaced); DELETE on the same address clears them.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.*;

/**
 * Serves every request on loopback ports 80 and 443 through one handler, which merges query and
 * form parameters and picks a reply by path. Food, barcode, restaurant and dish answers are quoted
 * CSV, built on each request from foods.csv plus the appended submissions file. Submissions and
 * reports only append rows. Fitbit steps come from an in-memory day map that tests fill. A step
 * read needs an access token that this process issued earlier, so a token call must come before
 * any steps call.
 */
public class StandInServer {
	static final Path FOODS = Paths.get("foods.csv"), RUN = Paths.get("run");
	static final Path SUBMISSIONS = RUN.resolve("submissions.csv"), REPORTS = RUN.resolve("reports.csv");
	static final String STOREPASS = "standin-local";
	static final String PARSE_URL = "http://127.0.0.1:1337/parse";
	// Override codes written for submissions; they must equal Utils.OVERRIDE_NONE/FIXED/ZERO.
	static final String OVERRIDE_NONE = "0", OVERRIDE_FIXED = "1", OVERRIDE_ZERO = "2";
	static final String[] PRO = {"id", "name", "servingsize", "protein", "carbs", "fat", "fiber", "usercreated", "override", "source"};
	static final String[] SMART = {"id", "name", "description", "metricservingamount", "metricservingunit", "protein", "carbs", "fat",
			"fiber", "calories", "sugar", "satfat", "fatfoodid", "usercreated", "type", "fixedvalue", "barcode"};
	static final String[] DISH = {"databaseid", "name", "description", "propoints", "pointsplus", "override", "protein", "carbs", "fat",
			"fiber", "usercreated", "source", "upc"};
	static final String[] SMART_DISH = {"databaseid", "name", "description", "smartpoints", "override", "protein", "carbs", "fat",
			"fiber", "usercreated", "source", "upc", "calories", "sugar", "satfat"};

	static final Map<String, Integer> steps = new ConcurrentHashMap<>();
	static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	static final AtomicInteger tokenCount = new AtomicInteger();

	public static void main(String[] args) throws Exception {
		Files.createDirectories(RUN);
		ExecutorService pool = Executors.newCachedThreadPool();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(RUN.resolve("standin.p12"))) {
			ks.load(in, STOREPASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STOREPASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", StandInServer::handle);
			server.setExecutor(pool);
			server.start();
		}
		System.out.println("stand-in server ready on 127.0.0.1:80 and :443");
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		System.out.println(method + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if (method.equals("POST") && "application/x-www-form-urlencoded".equals(ex.getRequestHeaders().getFirst("Content-Type")))
				q.putAll(params(body));
			String term = q.getOrDefault("food_item", "");
			if (path.equals("/")) {
				send(ex, 200, "text/plain", "stand-in server\n");
			} else if (path.equals("/androidII/request_foodv2_ozs.php") || path.equals("/androidII/request_foodv2_grams.php")) {
				boolean ozs = path.contains("ozs");
				StringBuilder out = csvLine(PRO);
				for (Map<String, String> r : foods(term, null)) out.append(proRow(r, ozs));
				sendCsv(ex, out);
			} else if (path.equals("/androidII/request_barcode.php")) {
				StringBuilder out = csvLine(PRO);
				for (Map<String, String> r : foods(null, q.getOrDefault("upc", ""))) out.append(proRow(r, false));
				sendCsv(ex, out);
			} else if (path.equals("/iphone/smart/request_foodv5_ozs.php")) {
				sendCsv(ex, smartAnswer(foods(term, null)));
			} else if (path.equals("/iphone/smart/request_barcodev3.php/request_barcode.php")) {
				sendCsv(ex, smartAnswer(foods(null, q.getOrDefault("upc", ""))));
			} else if (path.matches("/iphone/brestaurantlist-(uk|usa)\\.txt|/iphone/smart/smartlist\\.txt")) {
				String list = path.contains("smart") ? "smart" : path.contains("-uk") ? "uk" : "usa";
				StringBuilder out = csvLine(" name ");
				Set<String> names = new TreeSet<>();
				for (Map<String, String> r : rows())
					if (Arrays.asList(r.get("lists").split(" ")).contains(list)) names.add(r.get("restaurant"));
				for (String n : names) out.append(csvLine(n));
				sendCsv(ex, out);
			} else if (path.equals("/iphone/request_foodv4_category.php") || path.equals("/iphone/smart/request_foodv4_category.php")) {
				boolean smart = path.contains("smart");
				StringBuilder out = csvLine(smart ? SMART_DISH : DISH);
				for (Map<String, String> r : rows()) {
					if (!r.get("restaurant").isEmpty() && r.get("restaurant").equalsIgnoreCase(term.trim())) {
						r.put("databaseid", r.get("id"));
						r.put("upc", "0");
						out.append(select(r, smart ? SMART_DISH : DISH));
					}
				}
				sendCsv(ex, out);
			} else if (path.endsWith("/submitv2.php") || path.endsWith("/submit_fixed.php") || path.endsWith("/auto_submitv1.php")) {
				submit(q, path.endsWith("/submit_fixed.php"));
				send(ex, 200, "text/plain", "OK\n");
			} else if (path.endsWith("/report_item.php")) {
				append(REPORTS, new String[] {"term", "comment", "id"}, csvLine(q.get("term"), q.get("comment"), q.get("id")));
				send(ex, 200, "text/plain", "OK\n");
			} else if (path.equals("/iphone/delete_parse_file.php")) {
				deleteParseFile(ex, q.getOrDefault("filename", ""));
			} else if (path.equals("/oauth2/authorize")) {
				// Fitbit's authorize page has the user sign in and grant access first; this one
				// redirects at once with a fresh code and echoes back any state it was given.
				String redirect = q.getOrDefault("redirect_uri", "");
				String code = "standin-code-" + tokenCount.incrementAndGet();
				String state = q.containsKey("state") ? "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8) : "";
				ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + state);
				send(ex, 302, "text/plain", "");
			} else if (path.equals("/oauth2/token")) {
				fitbitToken(ex, q);
			} else if (path.matches("/1/user/-/activities/steps/date/[^/]+/[^/]+\\.json")) {
				fitbitSteps(ex, q, path);
			} else if (path.equals("/test/steps")) {
				if (method.equals("DELETE")) steps.clear();
				for (String line : body.split("\\R")) {
					String[] p = line.trim().split("\\s*,\\s*");
					if (p.length == 2) steps.put(LocalDate.parse(p[0]).toString(), Integer.parseInt(p[1]));
				}
				send(ex, 200, "text/plain", steps.size() + " days\n");
			} else {
				send(ex, 404, "text/plain", "not found\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e + "\n");
		}
	}

	// Foods (not restaurant dishes) from foods.csv and the submissions, by name words or barcode.
	static List<Map<String, String>> foods(String term, String upc) throws IOException {
		List<Map<String, String>> found = new ArrayList<>();
		String[] words = term == null ? new String[0] : term.toLowerCase().trim().split("\\s+");
		for (Map<String, String> r : rows()) {
			if (!r.get("restaurant").isEmpty()) continue;
			boolean match;
			if (upc != null) {
				match = !upc.isEmpty() && r.get("barcode").equals(upc.trim());
			} else {
				match = !words[0].isEmpty();
				for (String w : words) match &= r.get("name").toLowerCase().contains(w);
			}
			if (match) found.add(r);
		}
		return found;
	}

	static StringBuilder proRow(Map<String, String> r, boolean ozs) {
		String serving = r.get("description");
		double amount = num(r.get("metricservingamount"));
		if (ozs && amount > 0 && r.get("metricservingunit").equals("g")) serving = String.format(Locale.US, "%.1f oz", amount / 28.35);
		if (ozs && amount > 0 && r.get("metricservingunit").equals("ml")) serving = String.format(Locale.US, "%.1f fl oz", amount / 29.57);
		r.put("servingsize", serving);
		return select(r, PRO);
	}

	// The first row of a fatfoodid group is the item; the group's other rows follow the
	// id -12345 row, which Tab3SmartFragment reads as "extra portions from here on".
	static StringBuilder smartAnswer(List<Map<String, String>> found) throws IOException {
		Set<String> firstOfGroup = new HashSet<>(), seen = new HashSet<>();
		for (Map<String, String> r : rows()) {
			String g = r.get("fatfoodid");
			if (g.isEmpty() || g.equals("0") || seen.add(g)) firstOfGroup.add(r.get("id"));
		}
		StringBuilder out = csvLine(SMART), extra = new StringBuilder();
		for (Map<String, String> r : found) {
			r.put("type", r.get("override"));
			(firstOfGroup.contains(r.get("id")) ? out : extra).append(select(r, SMART));
		}
		if (extra.length() > 0) {
			Map<String, String> marker = new HashMap<>();
			for (String c : SMART) marker.put(c, "0");
			marker.put("id", "-12345");
			marker.put("name", "");
			marker.put("description", "");
			marker.put("metricservingunit", "");
			marker.put("barcode", "");
			out.append(select(marker, SMART)).append(extra);
		}
		return out;
	}

	// submitv2 and auto_submitv1: type 1 means a free item. submit_fixed: protein carries the value.
	static synchronized void submit(Map<String, String> q, boolean fixed) throws IOException {
		Map<String, String> r = new HashMap<>();
		for (String c : header()) r.put(c, q.getOrDefault(c, "0").replace("ZXAQ", "%"));
		r.put("metricservingunit", "");
		r.put("id", Integer.toString(900000 + readCsv(SUBMISSIONS).size()));
		r.put("restaurant", "");
		r.put("lists", "");
		r.put("description", q.getOrDefault("serving", "").replace("ZXAQ", "%"));
		r.put("barcode", q.getOrDefault("upc", ""));
		r.put("usercreated", "1");
		r.put("fatfoodid", "0");
		r.put("source", "0");
		r.put("override", fixed ? OVERRIDE_FIXED : "1".equals(q.get("type")) ? OVERRIDE_ZERO : OVERRIDE_NONE);
		r.put("fixedvalue", fixed ? q.getOrDefault("protein", "0") : "0");
		append(SUBMISSIONS, header(), select(r, header()));
	}

	static void deleteParseFile(HttpExchange ex, String name) throws IOException {
		String key = System.getenv().getOrDefault("PARSE_MASTER_KEY", "ultimatevaluediary-master-local");
		HttpURLConnection c = (HttpURLConnection) new URL(PARSE_URL + "/files/"
				+ URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20")).openConnection();
		c.setRequestMethod("DELETE");
		c.setRequestProperty("X-Parse-Application-Id", "ultimatevaluediary");
		c.setRequestProperty("X-Parse-Master-Key", key);
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		send(ex, code, "application/json", in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	static void fitbitToken(HttpExchange ex, Map<String, String> q) throws IOException {
		// Fitbit checks the client credentials and that the code or refresh token is one it
		// issued. This accepts any non-empty value and hands out a new access and refresh token
		// pair.
		String grant = q.getOrDefault("grant_type", "");
		String given = grant.equals("refresh_token") ? q.get("refresh_token") : grant.equals("authorization_code") ? q.get("code") : null;
		if (given == null || given.isEmpty()) {
			send(ex, 400, "application/json", "{\"errors\":[{\"errorType\":\"invalid_grant\",\"message\":\"no code or refresh_token\"}],\"success\":false}");
			return;
		}
		int n = tokenCount.incrementAndGet();
		accessTokens.add("standin-access-" + n);
		send(ex, 200, "application/json", "{\"access_token\":\"standin-access-" + n + "\",\"expires_in\":28800,\"refresh_token\":\"standin-refresh-" + n
				+ "\",\"scope\":\"activity\",\"token_type\":\"Bearer\",\"user_id\":\"STANDIN\"}");
	}

	// /1/user/-/activities/steps/date/{today|yyyy-MM-dd}/{yyyy-MM-dd|1d|7d|30d|1w|1m|3m|6m|1y}.json:
	// the days in that range that a test gave steps for.
	static void fitbitSteps(HttpExchange ex, Map<String, String> q, String path) throws IOException {
		// Issued tokens never expire here, whatever expires_in says, but they are lost when the
		// process restarts. Fitbit rejects an access token once it has expired.
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : q.get("access_token");
		if (token == null || !accessTokens.contains(token)) {
			send(ex, 401, "application/json", "{\"errors\":[{\"errorType\":\"invalid_token\",\"message\":\"Access token invalid\"}],\"success\":false}");
			return;
		}
		String[] p = path.split("/");
		LocalDate base = p[7].equals("today") ? LocalDate.now() : LocalDate.parse(p[7]);
		String end = p[8].replace(".json", "");
		LocalDate other;
		if (end.matches("\\d+[dwmy]")) {
			int n = Integer.parseInt(end.substring(0, end.length() - 1));
			char unit = end.charAt(end.length() - 1);
			other = unit == 'd' ? base.minusDays(n - 1) : unit == 'w' ? base.minusWeeks(n) : unit == 'm' ? base.minusMonths(n) : base.minusYears(n);
		} else {
			other = end.equals("today") ? LocalDate.now() : LocalDate.parse(end);
		}
		LocalDate from = base.isBefore(other) ? base : other, to = base.isBefore(other) ? other : base;
		StringBuilder out = new StringBuilder("{\"activities-steps\":[");
		// Only days a test posted are listed, in date order. Fitbit lists every day in the range,
		// giving 0 for days with no steps.
		for (String day : new TreeSet<>(steps.keySet())) {
			LocalDate d = LocalDate.parse(day);
			if (d.isBefore(from) || d.isAfter(to)) continue;
			if (out.charAt(out.length() - 1) == '}') out.append(',');
			out.append("{\"dateTime\":\"").append(day).append("\",\"value\":\"").append(steps.get(day)).append("\"}");
		}
		send(ex, 200, "application/json", out.append("]}").toString());
	}

	// ---- data files ----
	static String[] header() throws IOException {
		return lines(FOODS).get(0).split(",");
	}

	static List<Map<String, String>> rows() throws IOException {
		List<Map<String, String>> all = readCsv(FOODS);
		all.addAll(readCsv(SUBMISSIONS));
		return all;
	}

	static synchronized List<Map<String, String>> readCsv(Path file) throws IOException {
		List<Map<String, String>> out = new ArrayList<>();
		if (!Files.exists(file)) return out;
		List<String> lines = lines(file);
		List<String> head = lines.isEmpty() ? List.of() : parse(lines.get(0));
		for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
			if (line.isBlank()) continue;
			List<String> cells = parse(line);
			Map<String, String> r = new HashMap<>();
			for (int i = 0; i < head.size(); i++) r.put(head.get(i), i < cells.size() ? cells.get(i) : "");
			out.add(r);
		}
		return out;
	}

	static List<String> lines(Path file) throws IOException {
		List<String> lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
		lines.removeIf(l -> l.startsWith("#"));
		return lines;
	}

	static List<String> parse(String line) {
		List<String> cells = new ArrayList<>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (quoted && ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
				cell.append('"');
				i++;
			} else if (ch == '"') {
				quoted = !quoted;
			} else if (ch == ',' && !quoted) {
				cells.add(cell.toString());
				cell.setLength(0);
			} else {
				cell.append(ch);
			}
		}
		cells.add(cell.toString());
		return cells;
	}

	static synchronized void append(Path file, String[] head, CharSequence line) throws IOException {
		if (!Files.exists(file)) Files.writeString(file, csvLine(head), StandardCharsets.UTF_8);
		Files.writeString(file, line, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
	}

	static StringBuilder select(Map<String, String> r, String[] columns) {
		String[] cells = new String[columns.length];
		for (int i = 0; i < columns.length; i++) cells[i] = r.getOrDefault(columns[i], "");
		return csvLine(cells);
	}

	static StringBuilder csvLine(String... cells) {
		StringBuilder sb = new StringBuilder();
		for (String c : cells) sb.append(sb.length() > 0 ? "," : "").append('"').append(c == null ? "" : c.replace("\"", "\"\"")).append('"');
		return sb.append('\n');
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static Map<String, String> params(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				q.put(k, v);
			}
		}
		return q;
	}

	static void sendCsv(HttpExchange ex, CharSequence csv) throws IOException {
		send(ex, 200, "text/plain; charset=ISO-8859-1", csv.toString());
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(type.contains("ISO-8859-1") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
