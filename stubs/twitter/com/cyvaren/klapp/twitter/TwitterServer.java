/*
 * Stand-in for Twitter (its REST API 1.1 and its OAuth 1.0a sign-in), which can't be had here. It
 * answers the calls that twitter4j makes for the app's twitter.TwitterApp: the OAuth steps
 * (request token, the authorization page, access token), account/verify_credentials, search/tweets
 * (the stored tweets that carry any of the query's tags), statuses/update (with a reply-to) and
 * statuses/retweet. Users and tweets are kept in memory, loaded from a data file
 * (stubs/twitter/twitter.json). The sign-in is a plain stand-in: the authorization page signs in
 * the data file's fixed test account at once and redirects to the app's callback with a verifier;
 * tokens are checked, signatures are not. It runs beside the tests and the start, like the backend
 * stand-in; they point klapp.twitter.rest (/1.1/) and klapp.twitter.oauth (/oauth/) at it.
 */
package com.cyvaren.klapp.twitter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterServer {

	/** Twitter's date format, e.g. "Wed Aug 27 13:08:45 +0000 2008". */
	private static final DateTimeFormatter DATE =
			DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).withZone(ZoneOffset.UTC);
	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	/** The data file's root: "account" (screen name of the test account), "users", "tweets". */
	private final JsonObject store;
	/** Request token -> the app's callback address, until it is exchanged. */
	private final Map<String, String> callbacks = new HashMap<>();
	/** Request token -> the verifier that the authorization page gave. */
	private final Map<String, String> verifiers = new HashMap<>();
	/** Access token -> the signed-in user. */
	private final Map<String, JsonObject> accessTokens = new HashMap<>();

	private TwitterServer(HttpServer server, JsonObject store) {
		this.server = server;
		this.store = store;
	}

	/** Starts the stand-in on 127.0.0.1:port (0 = any free port) with the content of dataFile. */
	public static TwitterServer start(int port, Path dataFile) throws IOException {
		JsonObject store = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
		long now = System.currentTimeMillis() / 1000L;
		for (JsonElement e : store.getAsJsonArray("tweets")) {
			JsonObject tweet = e.getAsJsonObject();
			tweet.addProperty("created_at", now - 60 * tweet.remove("minutes_ago").getAsLong());
		}
		TwitterServer twitter = new TwitterServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), store);
		twitter.server.createContext("/", twitter::handle);
		twitter.server.start();
		return twitter;
	}

	/** "http://127.0.0.1:PORT"; the REST base is url() + "/1.1/", the OAuth base url() + "/oauth/". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A copy of the stored tweets: {id, user (screen name), text, created_at (Unix seconds), in_reply_to, retweet_of}. */
	public synchronized JsonArray tweets() {
		return store.getAsJsonArray("tweets").deepCopy();
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = query(ex.getRequestURI().getRawQuery());
			p.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String authorization = ex.getRequestHeaders().getFirst("Authorization");
			Matcher m = HEADER_PARAM.matcher(authorization == null ? "" : authorization);
			while (m.find()) {
				p.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
			synchronized (this) {
				if (path.startsWith("/oauth/")) {
					oauth(ex, path.substring("/oauth/".length()), p);
				} else if (path.startsWith("/1.1/")) {
					JsonObject user = accessTokens.get(p.get("oauth_token"));
					if (user == null) {
						error(ex, 401, 89, "Invalid or expired token.");
					} else {
						rest(ex, ex.getRequestMethod() + " " + path.substring("/1.1/".length()), p, user);
					}
				} else {
					error(ex, 404, 34, "Sorry, that page does not exist.");
				}
			}
		} catch (RuntimeException e) {
			error(ex, 500, 131, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/**
	 * The three OAuth steps. The authorization page signs in the test account and sends the
	 * browser on to the callback with oauth_token and oauth_verifier.
	 */
	private void oauth(HttpExchange ex, String step, Map<String, String> p) throws IOException {
		String token = p.get("oauth_token");
		if (step.equals("request_token") && p.get("oauth_callback") != null) {
			String requestToken = UUID.randomUUID().toString();
			callbacks.put(requestToken, p.get("oauth_callback"));
			send(ex, 200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&oauth_callback_confirmed=true");
		} else if ((step.equals("authorize") || step.equals("authenticate")) && callbacks.containsKey(token)) {
			String verifier = UUID.randomUUID().toString();
			verifiers.put(token, verifier);
			String callback = callbacks.get(token);
			ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + token + "&oauth_verifier=" + verifier);
			send(ex, 302, "text/html", "<p>Signed in as @" + store.get("account").getAsString() + "</p>");
		} else if (step.equals("access_token") && token != null && verifiers.containsKey(token)
				&& verifiers.get(token).equals(p.get("oauth_verifier"))) {
			callbacks.remove(token);
			verifiers.remove(token);
			JsonObject user = user(store.get("account").getAsString());
			String accessToken = UUID.randomUUID().toString();
			accessTokens.put(accessToken, user);
			send(ex, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID()
					+ "&user_id=" + user.get("id").getAsLong() + "&screen_name=" + user.get("screen_name").getAsString());
		} else {
			send(ex, 401, "text/plain", "Invalid request token.");
		}
	}

	private void rest(HttpExchange ex, String call, Map<String, String> p, JsonObject user) throws IOException {
		if (call.equals("GET account/verify_credentials.json")) {
			sendJson(ex, user);
		} else if (call.equals("GET search/tweets.json")) {
			sendJson(ex, search(p, user));
		} else if (call.equals("POST statuses/update.json")) {
			String text = p.get("status");
			String replyTo = p.get("in_reply_to_status_id");
			// Only an empty status is refused here. Twitter also refuses a text over 280
			// characters and a repeat of the user's last status, both of which this stub stores.
			if (text == null || text.trim().isEmpty()) {
				error(ex, 400, 170, "Missing required parameter: status.");
			} else if (replyTo != null && find(Long.parseLong(replyTo)) == null) {
				error(ex, 404, 144, "No status found with that ID.");
			} else {
				JsonObject tweet = add(user, text);
				if (replyTo != null) {
					tweet.addProperty("in_reply_to", Long.parseLong(replyTo));
				}
				sendJson(ex, status(tweet, user));
			}
		} else if (call.startsWith("POST statuses/retweet/") && call.endsWith(".json")) {
			JsonObject original = find(Long.parseLong(call.substring("POST statuses/retweet/".length(), call.length() - ".json".length())));
			if (original == null) {
				error(ex, 404, 144, "No status found with that ID.");
			} else if (retweeted(original, user)) {
				error(ex, 403, 327, "You have already retweeted this Tweet.");
			} else {
				JsonObject tweet = add(user, "RT @" + original.get("user").getAsString() + ": " + original.get("text").getAsString());
				tweet.add("retweet_of", original.get("id"));
				sendJson(ex, status(tweet, user));
			}
		} else {
			error(ex, 404, 34, "Sorry, that page does not exist.");
		}
	}

	/**
	 * The newest stored tweets that carry any of the query's terms ("#a OR #b"), with an id above
	 * since_id and at most max_id, count of them (15 by default).
	 */
	private JsonObject search(Map<String, String> p, JsonObject user) {
		List<Pattern> terms = new ArrayList<>();
		for (String term : p.getOrDefault("q", "").split(" OR ")) {
			if (!term.trim().isEmpty()) {
				terms.add(Pattern.compile("(?<![\\w#])" + Pattern.quote(term.trim()) + "(?!\\w)", Pattern.CASE_INSENSITIVE));
			}
		}
		long sinceId = p.containsKey("since_id") ? Long.parseLong(p.get("since_id")) : 0;
		long maxId = p.containsKey("max_id") ? Long.parseLong(p.get("max_id")) : Long.MAX_VALUE;
		// This stub puts no upper bound on count, while Twitter's search returns at most 100
		// tweets.
		int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : 15;
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : store.getAsJsonArray("tweets")) {
			JsonObject tweet = e.getAsJsonObject();
			long id = tweet.get("id").getAsLong();
			if (id > sinceId && id <= maxId && terms.stream().anyMatch(t -> t.matcher(tweet.get("text").getAsString()).find())) {
				found.add(tweet);
			}
		}
		found.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
		JsonArray statuses = new JsonArray();
		for (JsonObject tweet : found.subList(0, Math.min(count, found.size()))) {
			statuses.add(status(tweet, user));
		}
		JsonObject metadata = new JsonObject();
		metadata.addProperty("max_id", found.isEmpty() ? 0 : found.get(0).get("id").getAsLong());
		metadata.addProperty("since_id", sinceId);
		metadata.addProperty("count", count);
		// This is a fixed value in the stub, while Twitter reports the time the search took.
		metadata.addProperty("completed_in", 0.001);
		metadata.addProperty("query", p.getOrDefault("q", ""));
		metadata.addProperty("refresh_url", "?since_id=" + metadata.get("max_id") + "&q=" + encode(p.getOrDefault("q", "")));
		JsonObject answer = new JsonObject();
		answer.add("statuses", statuses);
		answer.add("search_metadata", metadata);
		return answer;
	}

	// ------------------------------------------------------------------ store

	private JsonObject add(JsonObject user, String text) {
		JsonArray tweets = store.getAsJsonArray("tweets");
		long id = 0;
		for (JsonElement e : tweets) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
		}
		JsonObject tweet = new JsonObject();
		// Ids here go up by one from the highest stored id, whereas Twitter's ids are time-based
		// and far apart.
		tweet.addProperty("id", id + 1);
		tweet.add("user", user.get("screen_name"));
		tweet.addProperty("text", text);
		tweet.addProperty("created_at", System.currentTimeMillis() / 1000L);
		tweets.add(tweet);
		return tweet;
	}

	private JsonObject find(long id) {
		for (JsonElement e : store.getAsJsonArray("tweets")) {
			if (e.getAsJsonObject().get("id").getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject user(String screenName) {
		for (JsonElement e : store.getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("screen_name").getAsString().equals(screenName)) {
				return e.getAsJsonObject();
			}
		}
		throw new IllegalStateException("no user " + screenName);
	}

	/** Whether the user has retweeted this tweet. */
	private boolean retweeted(JsonObject tweet, JsonObject user) {
		for (JsonElement e : store.getAsJsonArray("tweets")) {
			JsonObject t = e.getAsJsonObject();
			if (tweet.get("id").equals(t.get("retweet_of")) && t.get("user").equals(user.get("screen_name"))) {
				return true;
			}
		}
		return false;
	}

	/** A stored tweet as a Tweet object of the API, as the requesting user sees it. */
	private JsonObject status(JsonObject tweet, JsonObject viewer) {
		JsonObject status = new JsonObject();
		status.add("id", tweet.get("id"));
		status.addProperty("id_str", tweet.get("id").getAsString());
		status.add("text", tweet.get("text"));
		status.addProperty("created_at", DATE.format(Instant.ofEpochSecond(tweet.get("created_at").getAsLong())));
		status.addProperty("retweeted", retweeted(tweet, viewer));
		if (tweet.has("in_reply_to")) {
			status.add("in_reply_to_status_id", tweet.get("in_reply_to"));
		}
		if (tweet.has("retweet_of")) {
			status.add("retweeted_status", status(find(tweet.get("retweet_of").getAsLong()), viewer));
		}
		status.add("user", user(tweet.get("user").getAsString()));
		return status;
	}

	// ------------------------------------------------------------------ answers

	private static void error(HttpExchange ex, int status, int code, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonArray errors = new JsonArray();
		errors.add(error);
		JsonObject answer = new JsonObject();
		answer.add("errors", errors);
		send(ex, status, "application/json;charset=utf-8", answer.toString());
	}

	private static void sendJson(HttpExchange ex, JsonObject answer) throws IOException {
		send(ex, 200, "application/json;charset=utf-8", answer.toString());
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
