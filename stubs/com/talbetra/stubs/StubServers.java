// Stand-in for the app's servers: the API (whdt/api.php), the push token server, the tracking server and the files they point to, as one local HTTP server on 127.0.0.1:80.
package com.talbetra.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves every host name of stubs/hosts on 127.0.0.1:80 and routes by path. Answers come from the
 * JSON files in the data folder (system property stubs.data, default stubs/data); what it receives
 * (comments, registrations, sessions, tracks) is appended as JSON lines to the store folder
 * (system property stubs.store, default target/stub-store).
 */
public class StubServers {

	static final String TRACKING = "http://analysis.metrotracking.example/tracking/";
	static final Gson gson = new Gson();
	static HttpServer server;
	static ExecutorService executor;

	/** Starts the server once per JVM; a port already bound counts as running. */
	public static synchronized void start() {
		if (server != null)
			return;
		final HttpServer[] made = new HttpServer[1];
		final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		// the server's dispatcher thread takes the daemon flag of the thread that starts it
		Thread starter = new Thread(() -> {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
				s.createContext("/", StubServers::handle);
				s.setExecutor(pool);
				s.start();
				made[0] = s;
			} catch (BindException e) {
				// already running, e.g. started from another class loader
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server = made[0];
		if (server == null)
			pool.shutdown();
		else
			executor = pool;
	}

	/** Stops the server this class started, if any. */
	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		executor.shutdown();
		server = null;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println(server != null ? "stub servers on 127.0.0.1:80" : "port 80 already in use");
		Thread.currentThread().join();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			if (path.equals("/whdt/api.php"))
				api(ex, p);
			else if (path.equals("/ios/token_server/web/token.php")) {
				store("registrations", p);
				json(ex, 200, Map.of("state", "1"));
			} else if (path.equals("/tracking/url"))
				json(ex, 200, Map.of("state", 1, "data", Map.of("get_session_id", TRACKING + "session",
						"track", TRACKING + "track", "multiple_track", TRACKING + "multiple_track")));
			else if (path.equals("/tracking/session"))
				session(ex, p);
			else if (path.equals("/tracking/track")) {
				store("tracks", p);
				json(ex, 200, Map.of("state", "1"));
			} else if (path.equals("/tracking/multiple_track"))
				multipleTrack(ex, p);
			else if (path.startsWith("/files/"))
				file(ex, path.substring("/files/".length()));
			else
				json(ex, 404, Map.of("state", "0", "msg", "not found"));
		} catch (RuntimeException e) {
			json(ex, 500, Map.of("state", "0", "msg", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	static void api(HttpExchange ex, Map<String, String> p) throws IOException {
		String action = String.valueOf(p.get("action"));
		JsonObject data = read("api.json");
		switch (action) {
		case "GetNewShopInfo":
			long version = number(p.get("VersionID"));
			JsonObject shops = read("shops.json");
			JsonObject out = new JsonObject();
			for (String key : new String[] { "ShopInfo", "StationShopInfo" }) {
				JsonArray rows = new JsonArray();
				for (JsonElement row : shops.getAsJsonArray(key))
					if (number(row.getAsJsonObject().get("VersionID").getAsString()) > version)
						rows.add(row);
				out.add(key, rows);
			}
			json(ex, 200, out);
			break;
		case "GetAccessPath":
			json(ex, 200, data.get("AccessPath"));
			break;
		case "GetHomePhotoList":
			json(ex, 200, data.get("HomePhotoList"));
			break;
		case "GetNewWeekly":
			json(ex, 200, data.get("Weekly"));
			break;
		case "GetHotApp":
			json(ex, 200, Map.of("HotApp", data.get("HotApp")));
			break;
		case "SaveComment":
			String comment = p.get("Comment");
			if (comment == null || comment.trim().isEmpty()) {
				json(ex, 200, Map.of("state", "0", "msg", "反馈内容不能为空"));
			} else {
				store("comments", p);
				json(ex, 200, Map.of("state", "1", "msg", "提交成功，感谢您的反馈"));
			}
			break;
		default:
			json(ex, 400, Map.of("state", "0", "msg", "unknown action: " + action));
		}
	}

	static void session(HttpExchange ex, Map<String, String> p) throws IOException {
		if (isBlank(p.get("project_id")) || isBlank(p.get("uid"))) {
			json(ex, 200, Map.of("state", 0, "msg", "project_id and uid are required"));
			return;
		}
		Map<String, String> s = new LinkedHashMap<String, String>(p);
		s.put("session_id", UUID.randomUUID().toString().replace("-", ""));
		store("sessions", s);
		json(ex, 200, Map.of("state", 1, "data", Map.of("session_id", s.get("session_id"))));
	}

	static void multipleTrack(HttpExchange ex, Map<String, String> p) throws IOException {
		JsonArray tracks;
		try {
			tracks = JsonParser.parseString(String.valueOf(p.get("track_content"))).getAsJsonArray();
		} catch (RuntimeException e) {
			json(ex, 200, Map.of("state", "0", "msg", "track_content must be a JSON list"));
			return;
		}
		for (JsonElement t : tracks)
			store("tracks", t);
		json(ex, 200, Map.of("state", "1"));
	}

	static void file(HttpExchange ex, String name) throws IOException {
		File f = new File(new File(dataDir(), "files"), name);
		if (name.contains("..") || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		byte[] bytes = Files.readAllBytes(f.toPath());
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Query string and form body together (async-http may send either). */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	static void decode(String form, Map<String, String> into) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static File dataDir() {
		return new File(System.getProperty("stubs.data", "stubs/data"));
	}

	static JsonObject read(String name) throws IOException {
		return JsonParser.parseString(Files.readString(new File(dataDir(), name).toPath())).getAsJsonObject();
	}

	static synchronized void store(String kind, Object record) throws IOException {
		File dir = new File(System.getProperty("stubs.store", "target/stub-store"));
		dir.mkdirs();
		Files.writeString(new File(dir, kind + ".jsonl").toPath(), gson.toJson(record) + "\n", StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static void json(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
