// Stands in for the app's servers (accounts, tokens, messages, assignments, billing, results, file store, media, pages), on http :80 and https :443.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Content comes from stubs/server/data (the stubs folder is -Dstubs.dir, default "stubs"). A test may
 * replace a context on {@link #http} or {@link #https}, e.g. the billing one, "/Rehabilitation/Paytest".
 */
public class Backend {
	public static HttpServer http;
	public static HttpsServer https;
	/** Every form posted to .../Rehabilitation/SubmitResult, with its "host" added. */
	public static final List<Map<String, String>> results = new CopyOnWriteArrayList<>();
	/** Files posted to the file store (media-bucket.example), by key; served back at /key. */
	public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	static final File DIR = new File(System.getProperty("stubs.dir", "stubs"), "server");
	static final String BAD_SIGN = "{\"Code\":-1,\"Message\":\"签名无效\"}";
	static final String BAD_LOGIN = "{\"Code\":-101,\"Message\":\"用户名或密码错误\"}";
	static List<String[]> accounts, messages, records;
	static final Map<Pattern, String> media = new LinkedHashMap<>();
	static final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> account name
	static final Map<String, String> latest = new ConcurrentHashMap<>(); // account name -> newest token

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		accounts = rows("accounts.txt", "\\|");
		messages = rows("messages.txt", "\\|");
		records = rows("records.txt", "\\|");
		for (String[] m : messages) {
			m[4] = time(m[4]);
		}
		for (String[] r : records) {
			r[5] = time(r[5]);
		}
		media.clear();
		for (String[] p : rows("media.txt", " ")) {
			media.put(Pattern.compile(p[0]), p[1]);
		}
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(DIR, "keystore.p12"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress local = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(local, 80), 0);
		https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", Backend::files);
			s.createContext("/api/Account/Token", Backend::login);
			s.createContext("/token/get", Backend::token);
			s.createContext("/account/get", Backend::userInfo);
			s.createContext("/api/Message/Get", Backend::messages);
			s.createContext("/client/SetMessageRead", Backend::setRead);
			s.createContext("/prescription/", Backend::records);
			s.createContext("/Prescription/", Backend::records);
			s.createContext("/Rehabilitation/SubmitResult", Backend::submit);
			s.createContext("/Rehabilitation/Paytest", Backend::billing);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}));
		}
		// the servers' dispatcher threads take this thread's daemon flag
		Thread starter = new Thread(() -> {
			http.start();
			https.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	// 账号服务 (StaticConst.LOGINURL): form Name, Pwd
	static void login(HttpExchange ex) throws IOException {
		Map<String, String> f = form(body(ex));
		String[] a = account(f.get("Name"));
		if (a == null || !a[1].equals(f.get("Pwd"))) {
			json(ex, 200, BAD_LOGIN);
			return;
		}
		json(ex, 200, "{\"Code\":0,\"Message\":\"\",\"Data\":{\"Id\":" + a[2] + ",\"RoleType\":" + a[3]
				+ ",\"RealName\":" + q(a[4]) + ",\"AvatarPath\":" + q(a[5]) + ",\"Balance\":{\"YunCardPoints\":"
				+ a[6] + "}}}");
	}

	// token/get: form LoginName, Password; a new token per sign-in replaces the account's older one
	static void token(HttpExchange ex) throws IOException {
		Map<String, String> f = form(body(ex));
		String[] a = account(f.get("LoginName"));
		if (a == null || !a[1].equals(f.get("Password"))) {
			json(ex, 200, BAD_LOGIN);
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a[0]);
		latest.put(a[0], token);
		json(ex, 200, q(token));
	}

	// StaticConst.USERINFOURL: "ErrCode" once the account signed in elsewhere
	static void userInfo(HttpExchange ex) throws IOException {
		String token = query(ex).getOrDefault("token", "");
		String[] a = user(token);
		if (a != null) {
			json(ex, 200, "{\"Code\":0,\"Data\":{\"Id\":" + a[2] + ",\"RealName\":" + q(a[4]) + "}}");
		} else if (tokens.containsKey(token)) {
			json(ex, 200, "{\"ErrCode\":1,\"ErrMsg\":\"账号已在另一地登录\"}");
		} else {
			json(ex, 400, BAD_SIGN);
		}
	}

	// StaticConst.MESSAGEURL: pgIndex (from 1), pgSize; the token comes as the Authorization header
	static void messages(HttpExchange ex) throws IOException {
		String[] a = user(ex.getRequestHeaders().getFirst("Authorization"));
		if (a == null) {
			json(ex, 400, BAD_SIGN);
			return;
		}
		Map<String, String> p = query(ex);
		int size = Integer.parseInt(p.get("pgSize"));
		int from = (Integer.parseInt(p.get("pgIndex")) - 1) * size;
		StringJoiner data = new StringJoiner(",", "{\"Code\":0,\"Data\":[", "]}");
		int i = 0;
		synchronized (messages) {
			for (String[] m : messages) {
				if (m[1].equals(a[2])) {
					if (i >= from && i < from + size) {
						data.add("{\"ID\":" + q(m[0]) + ",\"HasRead\":" + q(m[5]) + ",\"RecordTime\":" + q(m[4])
								+ ",\"Data\":{\"RecordTime\":" + q(m[4]) + ",\"TeacherName\":" + q(m[3])
								+ ",\"Type\":" + q(m[2]) + "}}");
					}
					i++;
				}
			}
		}
		json(ex, 200, data.toString());
	}

	// client/SetMessageRead: token, msgid
	static void setRead(HttpExchange ex) throws IOException {
		Map<String, String> p = query(ex);
		String[] a = user(p.get("token"));
		if (a == null) {
			json(ex, 400, BAD_SIGN);
			return;
		}
		int code = -1;
		synchronized (messages) {
			for (String[] m : messages) {
				if (m[0].equals(p.get("msgid")) && m[1].equals(a[2])) {
					m[5] = "y";
					code = 0;
				}
			}
		}
		json(ex, 200, "{\"Code\":" + code + "}");
	}

	// .../prescription/<service>?token=: the account's records of that service
	static void records(HttpExchange ex) throws IOException {
		String[] a = user(query(ex).get("token"));
		if (a == null) {
			json(ex, 400, BAD_SIGN);
			return;
		}
		String path = ex.getRequestURI().getPath();
		String service = path.substring(path.lastIndexOf('/') + 1);
		StringJoiner out = new StringJoiner(",", "[", "]");
		boolean known = false;
		for (String[] r : records) {
			if (r[0].equalsIgnoreCase(service)) {
				known = true;
				if (r[2].equals(a[2])) {
					out.add("{\"ID\":" + q(r[1]) + ",\"AccountID\":" + q(r[2]) + ",\"Type\":" + q(r[3])
							+ ",\"TeacherName\":" + q(r[4]) + ",\"RecordTime\":" + q(r[5]) + ",\"Content\":"
							+ q(r[6]) + "}");
				}
			}
		}
		if (known) {
			json(ex, 200, out.toString());
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	// Rehabilitation/SubmitResult: form PID, Content, RecordTime. The one on api.service.example
	// reports a bad token in a normal answer (ResultActivity reads it there), the others as an error.
	static void submit(HttpExchange ex) throws IOException {
		String host = host(ex);
		Map<String, String> f = form(body(ex));
		if (user(query(ex).get("token")) == null) {
			json(ex, host.equals("api.service.example") ? 200 : 400, BAD_SIGN);
			return;
		}
		f.put("host", host);
		results.add(f);
		send(ex, 200, "text/plain; charset=utf-8", "success".getBytes(StandardCharsets.UTF_8));
	}

	// StaticConst.PAYURL: always unpaid (the screens read the last character, "0")
	static void billing(HttpExchange ex) throws IOException {
		if (user(query(ex).get("token")) == null) {
			json(ex, 400, BAD_SIGN);
			return;
		}
		send(ex, 200, "text/plain; charset=utf-8", "0".getBytes(StandardCharsets.UTF_8));
	}

	// Uploads to the file store, then data/files/<host>/<path>, then the media placeholders
	static void files(HttpExchange ex) throws IOException {
		String host = host(ex);
		String path = ex.getRequestURI().getPath();
		boolean bucket = host.equals("media-bucket.example");
		if (bucket && path.equals("/") && ex.getRequestMethod().equals("POST")) {
			upload(ex);
			return;
		}
		byte[] b = bucket ? uploads.get(path.substring(1)) : null;
		File f = new File(DIR, "data/files/" + host + path);
		if (b == null && !(host + path).contains("..") && f.isFile()) {
			b = Files.readAllBytes(f.toPath());
		}
		for (Map.Entry<Pattern, String> m : media.entrySet()) {
			if (b == null && m.getKey().matcher(host + path).matches()) {
				b = Files.readAllBytes(new File(DIR, "data/" + m.getValue()).toPath());
			}
		}
		if (b == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type(path), b);
		}
	}

	// multipart form with the fields key and file
	static void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> parts = new HashMap<>();
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head > 0 && name > 0) {
				parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4, part.length() - 2));
			}
		}
		if (parts.get("key") == null || parts.get("file") == null) {
			send(ex, 400, "text/plain", "key and file needed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String key = new String(parts.get("key").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		uploads.put(key, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
		send(ex, 204, null, new byte[0]);
	}

	static String[] account(String name) {
		for (String[] a : accounts) {
			if (a[0].equals(name)) {
				return a;
			}
		}
		return null;
	}

	/** The account whose newest token this is, or null. */
	static String[] user(String token) {
		String name = token == null ? null : tokens.get(token);
		return name != null && token.equals(latest.get(name)) ? account(name) : null;
	}

	static List<String[]> rows(String name, String separator) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DIR, "data/" + name).toPath())) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split(separator));
			}
		}
		return rows;
	}

	// yyyy-MM-ddTHH:mm:ss.fff, the given number of days before now
	static String time(String days) {
		return LocalDateTime.now().minusDays(Long.parseLong(days))
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"));
	}

	static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
	}

	static Map<String, String> query(HttpExchange ex) {
		return form(ex.getRequestURI().getRawQuery());
	}

	static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	// a=1&b=2, URL-encoded as UTF-8
	static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<>();
		if (s != null) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String type(String path) {
		return switch (path.substring(path.lastIndexOf('.') + 1)) {
			case "png" -> "image/png";
			case "mp3" -> "audio/mpeg";
			case "mp4" -> "video/mp4";
			case "html" -> "text/html; charset=utf-8";
			case "xml" -> "text/xml; charset=utf-8";
			case "apk" -> "application/vnd.android.package-archive";
			default -> "application/octet-stream";
		};
	}

	static void json(HttpExchange ex, int code, String s) throws IOException {
		send(ex, code, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}
}
