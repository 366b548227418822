/*
 * Stand-in for the klapp app's backend (the agenda CMS behind GlobalHandler._agServer: the
 * "/api/" content API, "/generalapi/", "/webservices?procedure=..." and the file host named by
 * partner.file_location), which cannot be had. It serves the JSON shapes documented in
 * ../shared/reference/api.md from an in-memory store loaded from a data file
 * (stubs/backend/klapp-backend.json), and serves the files that data refers to from the
 * "files" folder next to the data file. Test code only; it runs in the same JVM as the
 * Robolectric tests, so it uses Gson rather than the (stubbed) Android org.json.
 *
 * This class holds the store, the HTTP plumbing and the incremental-sync rules (api.md 7); the
 * endpoints of each part of the app are registered by one class each (EventApi, ...), from start().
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
import java.io.InputStream;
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

	/** One request as an endpoint sees it. */
	public static final class Request {
		/** The query parameters, decoded. */
		public final Map<String, String> q;
		/** The last path segment, for routes registered with a trailing "*". */
		public final String tail;
		public final byte[] body;
		public final String contentType;

		Request(Map<String, String> q, String tail, byte[] body, String contentType) {
			this.q = q;
			this.tail = tail;
			this.body = body;
			this.contentType = contentType;
		}

		public JsonObject json() {
			return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		}

		public int intParam(String name) {
			return Integer.parseInt(q.get(name).trim());
		}
	}

	/** Answers one route. */
	public interface Endpoint {
		JsonObject answer(Request request);
	}

	/** Answers one route with an XML document rather than JSON, such as a feed that the app reads. */
	public interface Document {
		String answer(Request request);
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final Path filesDir;
	private final Map<String, Endpoint> routes = new HashMap<>();
	private final Map<String, Document> documents = new HashMap<>();
	/**
	 * The store: the data file's root object. Top-level arrays are item collections whose items
	 * carry "updated" as Unix seconds; "deleted" maps a collection name to
	 * [{"item_id": id, "time": Unix seconds}] (with the item's "did" and "sid" where it had them).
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
		EventApi.register(backend);
		ContentApi.register(backend);
		MediaApi.register(backend);
		RegisterApi.register(backend);
		ParticipantApi.register(backend);
		TwitterGrabApi.register(backend);
		ProgramApi.register(backend);
		FeedbackApi.register(backend);
		CommentApi.register(backend);
		SettingsApi.register(backend);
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

	/**
	 * Registers an endpoint under "METHOD /path", e.g. "GET /api/news/"; a path ending in "/*"
	 * takes any last segment (Request.tail), and "/webservices" routes name their procedure and
	 * method, e.g. "POST /webservices?procedure=settings&method=updateProfile".
	 */
	public void route(String key, Endpoint endpoint) {
		routes.put(key, endpoint);
	}

	/** Registers a route as route() does, whose answer is an XML document. */
	public void document(String key, Document document) {
		documents.put(key, document);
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

	/** A copy of the items of a collection, as they stand in the store. */
	public synchronized JsonArray items(String collection) {
		return collection(collection).deepCopy();
	}

	/** Removes item id from a collection and records the deletion at the current time. */
	public synchronized void delete(String collection, int id) {
		JsonObject item = find(collection, id);
		if (item == null) {
			throw new IllegalArgumentException("no " + collection + " item " + id);
		}
		collection(collection).remove(item);
		JsonObject deletion = new JsonObject();
		deletion.addProperty("item_id", id);
		for (String key : new String[] {"did", "sid"}) {
			if (item.has(key)) {
				deletion.add(key, item.get(key));
			}
		}
		deletion.addProperty("time", nextTime(deletions(collection), "time"));
		deletions(collection).add(deletion);
	}

	/** Replaces fields of item id in a collection and stamps it as updated now. */
	public synchronized void update(String collection, int id, JsonObject fields) {
		JsonObject item = find(collection, id);
		if (item == null) {
			throw new IllegalArgumentException("no " + collection + " item " + id);
		}
		for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
			if (!f.getKey().equals("id") && !f.getKey().equals("updated")) {
				item.add(f.getKey(), resolveDates(f.getValue().deepCopy()));
			}
		}
		item.addProperty("updated", nextTime(collection(collection), "updated"));
	}

	/** Adds an item to a collection under the next free id, stamped as updated now. */
	public synchronized JsonObject add(String collection, JsonObject item) {
		JsonArray items = collection(collection);
		int id = 0;
		for (JsonElement e : items) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
		}
		item.addProperty("id", id + 1);
		resolveDates(item);
		item.addProperty("updated", nextTime(items, "updated"));
		items.add(item);
		return item;
	}

	/** The stored item id of a collection (not a copy), or null. */
	public synchronized JsonObject find(String collection, int id) {
		for (JsonElement e : collection(collection)) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ answers

	/** {"success": "true"}. */
	public static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", "true");
		return answer;
	}

	/** {"success": "false", "message": message}: the error answer that the client shows or skips. */
	public static JsonObject fail(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", "false");
		answer.addProperty("message", message);
		return answer;
	}

	/**
	 * An incremental list of a dashboard item's content (api.md 2): the items of collection whose
	 * "did" is the request's did and that were updated at or after "timestamp", each wrapped as
	 * {wrapper: item} with "updated" as a date, and the item's deletions at or after "deleted".
	 */
	public synchronized JsonObject contentList(Request r, String collection, String wrapper) {
		String did = r.q.get("did");
		JsonArray deletions = new JsonArray();
		for (JsonElement e : deletions(collection)) {
			if (did.equals(string(e.getAsJsonObject().get("did")))) {
				deletions.add(e);
			}
		}
		JsonObject root = syncHeader(deletions, seconds(r.q.get("deleted")));
		long since = seconds(r.q.get("timestamp"));
		JsonArray data = new JsonArray();
		for (JsonElement e : collection(collection)) {
			JsonObject item = e.getAsJsonObject();
			if (did.equals(string(item.get("did"))) && item.get("updated").getAsLong() >= since) {
				data.add(wrap(wrapper, item));
			}
		}
		root.addProperty("success", "true");
		root.add("partner", partner());
		root.add("data", data);
		return root;
	}

	/** {wrapper: a copy of item with "updated" as a date}, the shape of a list entry. */
	public static JsonObject wrap(String wrapper, JsonObject item) {
		JsonObject out = item.deepCopy();
		out.addProperty("updated", format(item.get("updated").getAsLong()));
		JsonObject wrapped = new JsonObject();
		wrapped.add(wrapper, out);
		return wrapped;
	}

	/** The "deleted" and "lastDeleted" keys every incremental list carries (api.md 7). */
	public static JsonObject syncHeader(JsonArray deletions, long deletedSince) {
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

	/** The partner object, whose file_location is this server's files/ folder (host and path). */
	public JsonObject partner() {
		JsonObject partner = store.has("partner") ? store.getAsJsonObject("partner").deepCopy()
				: new JsonObject();
		partner.addProperty("file_location", "127.0.0.1:" + server.getAddress().getPort() + "/files/");
		return partner;
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/files/") && "GET".equals(method)) {
				serveFile(ex, path.substring("/files/".length()));
				return;
			}
			String key = method + " " + path;
			if (path.equals("/webservices")) {
				key += "?procedure=" + q.get("procedure") + (q.containsKey("method") ? "&method=" + q.get("method") : "");
			}
			String tail = null;
			Endpoint endpoint = routes.get(key);
			if (endpoint == null && path.lastIndexOf('/') > 0) {
				tail = path.substring(path.lastIndexOf('/') + 1);
				endpoint = routes.get(method + " " + path.substring(0, path.lastIndexOf('/') + 1) + "*");
			}
			Document document = documents.get(key);
			if (endpoint == null && document == null) {
				sendJson(ex, 404, fail("no endpoint " + key));
			} else if (!store.get("appId").getAsString().equals(q.get("appId"))) {
				sendJson(ex, 200, fail("unknown appId"));
			} else {
				byte[] body;
				try (InputStream in = ex.getRequestBody()) {
					body = in.readAllBytes();
				}
				Request request = new Request(q, tail, body, ex.getRequestHeaders().getFirst("Content-Type"));
				if (document != null) {
					String text;
					synchronized (this) {
						text = document.answer(request);
					}
					send(ex, 200, "application/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
					return;
				}
				JsonObject answer;
				synchronized (this) {
					answer = endpoint.answer(request);
				}
				sendJson(ex, 200, answer);
			}
		} catch (RuntimeException e) {
			sendJson(ex, 500, fail(String.valueOf(e)));
		} finally {
			ex.close();
		}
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
		send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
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

	/** The stored items of a collection (not a copy), created empty if the data file has none. */
	public JsonArray collection(String name) {
		if (!store.has(name)) {
			store.add(name, new JsonArray());
		}
		return store.getAsJsonArray(name);
	}

	/** The stored deletions of a collection (not a copy). */
	public JsonArray deletions(String collection) {
		JsonObject deleted = store.getAsJsonObject("deleted");
		if (!deleted.has(collection)) {
			deleted.add(collection, new JsonArray());
		}
		return deleted.getAsJsonArray(collection);
	}

	/** The store's appId, the one every call must carry. */
	public String appId() {
		return store.get("appId").getAsString();
	}

	/**
	 * Now, or one second past the newest time already in the list, whichever is later. Clients
	 * ask for "newest seen + 1", so a change stamped with the second they last saw would be
	 * missed; strictly increasing times rule that out.
	 */
	public static long nextTime(JsonArray list, String key) {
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
		if (v.isJsonArray()) {
			JsonArray a = v.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, resolveDates(a.get(i)));
			}
			return a;
		}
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

	public static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	/** Unix seconds as "yyyy-MM-dd HH:mm:ss" (UTC). */
	public static String format(long seconds) {
		return DATE.format(Instant.ofEpochSecond(seconds));
	}

	/** "yyyy-MM-dd HH:mm:ss" (UTC) as Unix seconds. */
	public static long parse(String date) {
		return DATE.parse(date, Instant::from).getEpochSecond();
	}

	/** A Unix-seconds query parameter; missing or not a number counts as 0. */
	public static long seconds(String param) {
		try {
			return param == null ? 0 : Long.parseLong(param.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A string or number element as text, or null. */
	public static String string(JsonElement e) {
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
