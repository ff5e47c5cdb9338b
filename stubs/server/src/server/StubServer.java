// Stand-in for the app's server: one endpoint <url>/api (GET, form POST, multipart POST) answering JSON,
// stored files served from <url>/files/<name>; the partner's token check <url>/zhxy/valid_token answers the mobile
// number of a token handed over with token(); <url>/pages/<name> answers a small web page (manuals, platform pages;
// devices.json names them as ${server}/pages/<name>). State is kept in memory; uploaded files go under the data folder.
package server;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	private final HttpServer http;
	private final File files;
	private volatile Api api;
	private final Map<String, String> tokens = new java.util.concurrent.ConcurrentHashMap<>();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private int fileSeq;

	private StubServer(int port, File dataDir) throws IOException {
		files = new File(dataDir, "files");
		files.mkdirs();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		api = new Api(this, new File("stubs/server/devices.json"));
		http.createContext("/api", this::onApi);
		http.createContext("/files/", this::onFile);
		http.createContext("/zhxy/valid_token", this::onToken);
		http.createContext("/pages/", ex -> send(ex, "text/html; charset=utf-8",
				("<html><body><h3>" + new File(ex.getRequestURI().getPath()).getName() + "</h3></body></html>").getBytes(StandardCharsets.UTF_8)));
		http.setExecutor(pool);
		http.start();
	}

	public static StubServer start(int port, File dataDir) {
		try {
			return new StubServer(port, dataDir);
		} catch (IOException e) {
			throw new IllegalStateException("server stand-in cannot start", e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Forgets every account and change: the state of a new start. */
	public void reset() {
		api = new Api(this, new File("stubs/server/devices.json"));
		tokens.clear();
	}

	/** The last verification code "sent" to a mobile number or e-mail address, or null. */
	public String lastCode(String target) {
		return api.lastCode(target);
	}

	/** Offers an app update (the APK, its release notes, forced or not) to the account's next sign-ins. */
	public void offerUpdate(String account, byte[] apk, String releaseLog, boolean force) throws IOException {
		api.offerUpdate(account, Map.of("app_url", store(apk, "together.apk"), "release_log", releaseLog, "force_update", force ? 1 : 0));
	}

	/** Lets the token check accept an access token for the account with this mobile number. */
	public void token(String accessToken, String mobile) {
		tokens.put(accessToken, mobile);
	}

	private void onToken(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		String mobile = tokens.get(String.valueOf(p.get("access_token")));
		String reply = mobile == null ? "{\"code\":0,\"msg\":\"invalid token\"}" : "{\"code\":1,\"attrMap\":{\"mobile\":\"" + mobile + "\"}}";
		send(ex, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		System.out.println("valid_token " + p.get("access_token") + " -> " + mobile);
	}

	public static void main(String[] a) {
		StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8765, new File(a.length > 1 ? a[1] : "target/server-data"));
		System.out.println("listening on " + s.url());
	}

	private void onApi(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>(), f = new HashMap<>();
		try {
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, f);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			String m = String.valueOf(p.get("method"));
			Object reply = api.reply(m, p, f);
			if (reply instanceof String) {
				send(ex, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, "application/json; charset=utf-8", new GsonBuilder().serializeNulls().create().toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
			System.out.println(m + " " + p.get("uid") + " -> " + (reply instanceof Map ? ((Map<?, ?>) reply).get("code") : "page"));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, "application/json; charset=utf-8", "{\"code\":0,\"msg\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void onFile(HttpExchange ex) throws IOException {
		File file = new File(files, new File(ex.getRequestURI().getPath()).getName());
		if (!file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String type = Files.probeContentType(file.toPath());
		send(ex, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Text parts go to p; file parts are stored and their URL goes to f under the part's name. */
	private void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, String> f) throws IOException {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head), content = part.substring(head + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			String name = attr(headers, "name"), fileName = attr(headers, "filename");
			if (name == null) continue;
			if (fileName == null) {
				p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				f.put(name, store(content.getBytes(StandardCharsets.ISO_8859_1), fileName));
			}
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) i = headers.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int start = i + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	/** Stores an uploaded file and answers its full URL. */
	synchronized String store(byte[] bytes, String fileName) throws IOException {
		int dot = fileName.lastIndexOf('.');
		String name = System.currentTimeMillis() + "-" + (++fileSeq) + (dot >= 0 ? fileName.substring(dot).replaceAll("[^.\\w]", "") : "");
		Files.write(new File(files, name).toPath(), bytes);
		return url() + "/files/" + name;
	}
}
