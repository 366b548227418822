/*
 * Stand-in for the klapp app's backend (the agenda CMS behind GlobalHandler._agServer: the
 * "/api/" content API, "/generalapi/", "/webservices?procedure=..." and the file host named by
 * partner.file_location), which cannot be had. It serves the JSON shapes documented in
 * /work/shared/reference/api.md from an in-memory store loaded from a data file
 * (stubs/backend/klapp-backend.json), and serves the files that data refers to from the
 * "files" folder next to the data file. Test code only; it runs in the same JVM as the
 * Robolectric tests, so it uses Gson rather than the (stubbed) Android org.json.
 *
 * Implemented so far: GET /api/session (api.md 1.1, incremental sync as in api.md 7) and
 * GET /files/<path>.
 */
package com.cyvaren.klapp.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

	/** Collection name of the events ("sessions") in the store and the data file. */
	public static final String SESSIONS = "sessions";

	private static final DateTimeFormatter DATE =
			DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

	private final HttpServer server;
	private final ExecutorService executor;
	private final Path filesDir;
	/**
	 * The store: the data file's root object. Top-level arrays are item collections whose items
	 * carry "updated" as Unix seconds; "deleted" maps a collection name to
	 * [{"item_id": id, "time": Unix seconds}].
	 */
	private final JsonObject store;

	private Backend(HttpServer server, ExecutorService executor, Path filesDir, JsonObject store) {
		this.server = server;
		this.executor = executor;
		this.filesDir = filesDir;
		this.store = store;
	}

	/** Starts the backend on 127.0.0.1:port (0 = any free port) with the content of dataFile. */
	public static Backend start(int port, Path dataFile) throws IOException {
		JsonObject store = load(dataFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "klapp-backend");
			t.setDaemon(true);
			return t;
		});
		Path filesDir = dataFile.toAbsolutePath().getParent().resolve("files").normalize();
		Backend backend = new Backend(server, executor, filesDir, store);
		server.createContext("/", backend::handle);
		server.setExecutor(executor);
		server.start();
		return backend;
	}

	/** "http://127.0.0.1:PORT", the value for GlobalHandler's server (-Dklapp.server). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Deletes an event; the client learns it through the session call's "deleted" list. */
	public void deleteEvent(int id) {
		delete(SESSIONS, id);
	}

	/**
	 * Changes an event: the given fields replace the stored ones (a date may be given as a
	 * "yyyy-MM-dd HH:mm:ss" string or as {"in_days": n, "at": "HH:mm"}) and the event counts as
	 * updated now.
	 */
	public void changeEvent(int id, JsonObject fields) {
		update(SESSIONS, id, fields);
	}

	/** Removes item id from a collection and records the deletion at the current time. */
	public synchronized void delete(String collection, int id) {
		JsonArray items = collection(collection);
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getAsJsonObject().get("id").getAsInt() == id) {
				items.remove(i);
				JsonObject deletion = new JsonObject();
				deletion.addProperty("item_id", id);
				deletion.addProperty("time", nextTime(deletions(collection), "time"));
				deletions(collection).add(deletion);
				return;
			}
		}
		throw new IllegalArgumentException("no " + collection + " item " + id);
	}

	/** Replaces fields of item id in a collection and stamps it as updated now. */
	public synchronized void update(String collection, int id, JsonObject fields) {
		JsonArray items = collection(collection);
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			if (item.get("id").getAsInt() == id) {
				for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
					if (!f.getKey().equals("id") && !f.getKey().equals("updated")) {
						item.add(f.getKey(), resolveDates(f.getValue().deepCopy()));
					}
				}
				item.addProperty("updated", nextTime(items, "updated"));
				return;
			}
		}
		throw new IllegalArgumentException("no " + collection + " item " + id);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
				serveFile(ex, path.substring("/files/".length()));
			} else if (path.equals("/api/session") && "GET".equals(ex.getRequestMethod())) {
				sendJson(ex, 200, session(q));
			} else {
				JsonObject error = new JsonObject();
				error.addProperty("success", "false");
				error.addProperty("message", "no endpoint " + ex.getRequestMethod() + " " + path);
				sendJson(ex, 404, error);
			}
		} catch (RuntimeException e) {
			JsonObject error = new JsonObject();
			error.addProperty("success", "false");
			error.addProperty("message", String.valueOf(e));
			sendJson(ex, 500, error);
		} finally {
			ex.close();
		}
	}

	/** api.md 1.1: sessions updated at or after "timestamp", deletions at or after "deleted". */
	private synchronized JsonObject session(Map<String, String> q) {
		long since = seconds(q.get("timestamp"));
		boolean knownApp = store.get("appId").getAsString().equals(q.get("appId"));
		// Clients apply "deleted" even when success is false, so an unknown app gets none.
		JsonObject root = syncHeader(knownApp ? deletions(SESSIONS) : new JsonArray(),
				seconds(q.get("deleted")));
		JsonArray data = new JsonArray();
		if (knownApp) {
			for (JsonElement e : collection(SESSIONS)) {
				JsonObject item = e.getAsJsonObject();
				if (item.get("updated").getAsLong() >= since) {
					JsonObject out = item.deepCopy();
					out.addProperty("updated", format(item.get("updated").getAsLong()));
					JsonObject wrapper = new JsonObject();
					wrapper.add("Session", out);
					data.add(wrapper);
				}
			}
			root.addProperty("success", "true");
		} else {
			root.addProperty("success", "false");
			root.addProperty("message", "unknown appId");
		}
		root.add("partner", partner());
		root.add("data", data);
		return root;
	}

	/** The "deleted" and "lastDeleted" keys every incremental list carries (api.md 7). */
	private static JsonObject syncHeader(JsonArray deletions, long deletedSince) {
		JsonArray deleted = new JsonArray();
		long last = 0;
		for (JsonElement e : deletions) {
			long time = e.getAsJsonObject().get("time").getAsLong();
			last = Math.max(last, time);
			if (time >= deletedSince) {
				JsonObject d = new JsonObject();
				d.add("item_id", e.getAsJsonObject().get("item_id"));
				deleted.add(d);
			}
		}
		JsonObject root = new JsonObject();
		root.add("deleted", deleted);
		root.addProperty("lastDeleted", format(last));
		return root;
	}

	private JsonObject partner() {
		JsonObject partner = store.has("partner") ? store.getAsJsonObject("partner").deepCopy()
				: new JsonObject();
		partner.addProperty("file_location", "127.0.0.1:" + server.getAddress().getPort() + "/files/");
		return partner;
	}

	private void serveFile(HttpExchange ex, String relative) throws IOException {
		Path file = filesDir.resolve(relative).normalize();
		if (!file.startsWith(filesDir) || !Files.isRegularFile(file)) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
		ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		byte[] body = Files.readAllBytes(file);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return q;
	}

	// ------------------------------------------------------------------ store

	private static JsonObject load(Path dataFile) throws IOException {
		String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
		JsonObject store = JsonParser.parseString(text).getAsJsonObject();
		long now = now();
		for (Map.Entry<String, JsonElement> e : store.entrySet()) {
			if (e.getValue().isJsonArray()) {
				for (JsonElement item : e.getValue().getAsJsonArray()) {
					JsonObject o = item.getAsJsonObject();
					resolveDates(o);
					o.addProperty("updated", o.has("updated") ? parse(o.get("updated").getAsString()) : now);
				}
			}
		}
		if (!store.has("deleted")) {
			store.add("deleted", new JsonObject());
		}
		for (Map.Entry<String, JsonElement> e : store.getAsJsonObject("deleted").entrySet()) {
			for (JsonElement d : e.getValue().getAsJsonArray()) {
				JsonObject o = d.getAsJsonObject();
				resolveDates(o);
				o.addProperty("time", o.has("time") ? parse(o.get("time").getAsString()) : now);
			}
		}
		return store;
	}

	private JsonArray collection(String name) {
		if (!store.has(name)) {
			store.add(name, new JsonArray());
		}
		return store.getAsJsonArray(name);
	}

	private JsonArray deletions(String collection) {
		JsonObject deleted = store.getAsJsonObject("deleted");
		if (!deleted.has(collection)) {
			deleted.add(collection, new JsonArray());
		}
		return deleted.getAsJsonArray(collection);
	}

	/**
	 * Now, or one second past the newest time already in the list, whichever is later. Clients
	 * ask for "newest seen + 1", so a change stamped with the second they last saw would be
	 * missed; strictly increasing times rule that out.
	 */
	private static long nextTime(JsonArray list, String key) {
		long newest = 0;
		for (JsonElement e : list) {
			JsonElement t = e.getAsJsonObject().get(key);
			if (t != null && t.isJsonPrimitive() && t.getAsJsonPrimitive().isNumber()) {
				newest = Math.max(newest, t.getAsLong());
			}
		}
		return Math.max(now(), newest + 1);
	}

	/**
	 * Replaces relative dates {"in_days": n, "at": "HH:mm"} (UTC, days from today) inside v with
	 * "yyyy-MM-dd HH:mm:ss" strings, so the content stays ongoing/upcoming/ended whenever it runs.
	 */
	private static JsonElement resolveDates(JsonElement v) {
		if (!v.isJsonObject()) {
			return v;
		}
		JsonObject o = v.getAsJsonObject();
		if (o.has("in_days")) {
			LocalTime at = o.has("at") ? LocalTime.parse(o.get("at").getAsString()) : LocalTime.MIDNIGHT;
			LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(o.get("in_days").getAsLong());
			return new JsonPrimitive(format(day.atTime(at).toEpochSecond(ZoneOffset.UTC)));
		}
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			e.setValue(resolveDates(e.getValue()));
		}
		return o;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	private static String format(long seconds) {
		return DATE.format(Instant.ofEpochSecond(seconds));
	}

	private static long parse(String date) {
		return DATE.parse(date, Instant::from).getEpochSecond();
	}

	private static long seconds(String param) {
		try {
			return param == null ? 0 : Long.parseLong(param.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
