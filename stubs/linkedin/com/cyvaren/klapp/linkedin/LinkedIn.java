/*
 * Stand-in for LinkedIn, which cannot be had here: its OAuth2 sign-in (www.linkedin.com/uas/oauth2:
 * an authorization page on which the one test member of the data file signs in and grants the
 * app access, redirecting with a code, and the exchange of that code for an access token) and the
 * REST v1 calls that the app makes with the token (api.linkedin.com/v1/people: the member's own
 * profile, their connections, a person by id), answered in JSON with the fields that the call
 * selects, from the people in stubs/linkedin/linkedin.json. One HTTP server on 127.0.0.1 stands
 * for both hosts (the app's klapp.linkedin setting). Test code only; it runs beside the backend
 * stand-in in the tests and the start, not in the app.
 */
package com.cyvaren.klapp.linkedin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class LinkedIn {

	/** Seconds that a granted access token stays valid: 60 days, as LinkedIn's did. */
	private static final long TOKEN_LIFETIME = 60L * 24 * 3600;

	private final HttpServer server;
	/** {"member": the test member's id, "people": [{id, password (the member's), connections: [ids], profile fields}]}. */
	private final JsonObject data;
	/** Granted codes, each once: code -> {member, client_id, redirect_uri}. */
	private final Map<String, JsonObject> codes = new HashMap<>();
	/** Access tokens -> the member id that they stand for. */
	private final Map<String, String> tokens = new HashMap<>();

	private LinkedIn(HttpServer server, JsonObject data) {
		this.server = server;
		this.data = data;
	}

	/** Starts the stand-in on 127.0.0.1:port (0 = any free port) with the people of dataFile. */
	public static LinkedIn start(int port, Path dataFile) throws IOException {
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		LinkedIn linkedIn = new LinkedIn(server, data);
		server.createContext("/", linkedIn::handle);
		server.start();
		return linkedIn;
	}

	/** "http://127.0.0.1:PORT", the value for the app's klapp.linkedin setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if (path.equals("/uas/oauth2/authorization") && method.equals("GET")) {
				authorizationPage(ex, q, "");
			} else if (path.equals("/uas/oauth2/authorization") && method.equals("POST")) {
				signIn(ex, form(body(ex)));
			} else if (path.equals("/uas/oauth2/accessToken") && method.equals("POST")) {
				accessToken(ex, form(body(ex)));
			} else if (path.startsWith("/v1/people/") && method.equals("GET")) {
				people(ex, path.substring("/v1/people/".length()), q.get("oauth2_access_token"));
			} else {
				send(ex, 404, "application/json", error(404, "Unknown resource " + path).toString());
			}
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------ sign-in

	/** The sign-in page for an app's authorization request, with its parameters carried on. */
	private void authorizationPage(HttpExchange ex, Map<String, String> q, String message) throws IOException {
		if (!"code".equals(q.get("response_type")) || empty(q.get("client_id")) || empty(q.get("redirect_uri"))) {
			send(ex, 400, "text/html", "<html><body><p>Invalid request: response_type=code, client_id and redirect_uri are required.</p></body></html>");
			return;
		}
		StringBuilder page = new StringBuilder("<html><body><h1>Sign in to LinkedIn</h1>");
		page.append("<p>An app would like to access your basic profile and e-mail address.</p>");
		page.append("<p class=\"error\">").append(html(message)).append("</p>");
		page.append("<form method=\"post\" action=\"/uas/oauth2/authorization\">");
		for (String key : new String[] {"response_type", "client_id", "redirect_uri", "state", "scope"}) {
			page.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"")
					.append(html(q.getOrDefault(key, ""))).append("\"/>");
		}
		page.append("<input type=\"text\" name=\"session_key\"/><input type=\"password\" name=\"session_password\"/>");
		page.append("<input type=\"submit\" value=\"Allow access\"/></form>");
		page.append("<a href=\"").append(html(redirect(q, "error=user_cancelled_login"))).append("\">Cancel</a>");
		send(ex, 200, "text/html", page.append("</body></html>").toString());
	}

	/** The member's e-mail address and password grant a code, sent back by a redirect; else the page again. */
	private void signIn(HttpExchange ex, Map<String, String> f) throws IOException {
		// Only the data file's one member can sign in; the real service signs in any member.
		JsonObject member = person(data.get("member").getAsString());
		if (!member.get("emailAddress").getAsString().equalsIgnoreCase(f.getOrDefault("session_key", "").trim())
				|| !member.get("password").getAsString().equals(f.get("session_password"))) {
			authorizationPage(ex, f, "The e-mail address or password is wrong.");
			return;
		}
		String code = UUID.randomUUID().toString().replace("-", "");
		JsonObject grant = new JsonObject();
		grant.add("member", member.get("id"));
		grant.addProperty("client_id", f.get("client_id"));
		grant.addProperty("redirect_uri", f.get("redirect_uri"));
		codes.put(code, grant);
		ex.getResponseHeaders().set("Location", redirect(f, "code=" + code));
		send(ex, 302, "text/html", "");
	}

	/** A granted code, once, for the app and address that asked for it, gives an access token. */
	private void accessToken(HttpExchange ex, Map<String, String> f) throws IOException {
		// No client_secret is asked for and a code has no time limit here; LinkedIn requires the
		// app's secret and lets a code lapse soon.
		JsonObject grant = codes.remove(f.getOrDefault("code", ""));
		if (!"authorization_code".equals(f.get("grant_type")) || grant == null
				|| !grant.get("client_id").getAsString().equals(f.get("client_id"))
				|| !grant.get("redirect_uri").getAsString().equals(f.get("redirect_uri"))) {
			JsonObject answer = new JsonObject();
			answer.addProperty("error", "invalid_request");
			answer.addProperty("error_description", "missing or invalid code, client_id or redirect_uri");
			send(ex, 400, "application/json", answer.toString());
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		// The token never lapses here, whatever expires_in says.
		tokens.put(token, grant.get("member").getAsString());
		JsonObject answer = new JsonObject();
		answer.addProperty("access_token", token);
		answer.addProperty("expires_in", TOKEN_LIFETIME);
		send(ex, 200, "application/json", answer.toString());
	}

	/** The app's redirect address with the answer and the request's state. */
	private static String redirect(Map<String, String> q, String answer) throws UnsupportedEncodingException {
		String uri = q.getOrDefault("redirect_uri", "");
		return uri + (uri.contains("?") ? "&" : "?") + answer + "&state=" + URLEncoder.encode(q.getOrDefault("state", ""), "UTF-8");
	}

	// ------------------------------------------------------------------ REST

	/** "~:(fields)", "~/connections:(fields)" or "id=ID:(fields)", for the token's member. */
	private void people(HttpExchange ex, String resource, String token) throws IOException {
		// Only the oauth2_access_token parameter is read; LinkedIn's v1 also took the token in an
		// Authorization: Bearer header.
		String member = token == null ? null : tokens.get(token);
		if (member == null) {
			send(ex, 401, "application/json", error(401, "Invalid access token.").toString());
			return;
		}
		int colon = resource.indexOf(":(");
		String fields = colon < 0 ? "id,first-name,last-name,headline" : resource.substring(colon + 2, resource.length() - 1);
		String who = colon < 0 ? resource : resource.substring(0, colon);
		if (who.equals("~")) {
			send(ex, 200, "application/json", select(person(member), fields).toString());
		} else if (who.equals("~/connections")) {
			JsonArray values = new JsonArray();
			// start and count are ignored: every connection comes back in one page.
			for (JsonElement id : person(member).getAsJsonArray("connections")) {
				values.add(select(person(id.getAsString()), fields));
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("_total", values.size());
			answer.add("values", values);
			send(ex, 200, "application/json", answer.toString());
		} else if (who.startsWith("id=") && person(who.substring(3)) != null) {
			send(ex, 200, "application/json", select(person(who.substring(3)), fields).toString());
		} else {
			send(ex, 404, "application/json", error(404, "Could not find person based on: " + who).toString());
		}
	}

	/** The person's fields that a selector such as "id,first-name,location:(name)" names. */
	private static JsonObject select(JsonObject person, String fields) {
		JsonObject out = new JsonObject();
		int depth = 0;
		StringBuilder name = new StringBuilder();
		for (char c : (fields + ",").toCharArray()) {
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (c == ',' && depth == 0) {
				// A nested selector such as location:(name) gives the whole stored field here, not
				// just the named subfields as LinkedIn does.
				String key = name.toString().replaceAll(":\\(.*", "");
				StringBuilder camel = new StringBuilder();
				for (String part : key.split("-")) {
					camel.append(camel.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
				}
				if (person.has(camel.toString())) {
					out.add(camel.toString(), person.get(camel.toString()));
				}
				name.setLength(0);
			} else {
				name.append(c);
			}
		}
		return out;
	}

	private JsonObject person(String id) {
		for (JsonElement e : data.getAsJsonArray("people")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject error(int status, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("errorCode", 0);
		answer.addProperty("message", message);
		answer.addProperty("status", status);
		return answer;
	}

	// ------------------------------------------------------------------ HTTP

	private static String body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Decoded parameters of a query string or a form body. */
	private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
