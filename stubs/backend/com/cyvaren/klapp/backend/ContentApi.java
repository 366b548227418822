/*
 * Part of the backend stand-in (see Backend): the content of the news, info, news feed and web
 * content items (api.md 2.1, 2.3 and 3.9, and the WebContent call that JsonParser.parseWebViewDetails
 * reads). The news feed's RSS document, which the real app reads from an outside address, is served
 * by this stand-in from its own data, at the address that newsFeed/list hands out.
 */
package com.cyvaren.klapp.backend;

import com.cyvaren.klapp.backend.Backend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class ContentApi {

	/** Entries of the news feeds: {id, did, title, description, link, image (a file), published}. */
	static final String NEWS_FEED = "news_feed";
	/** The page of each web content item: {id, did, web_url (a file of this server, or an address)}. */
	static final String WEB_CONTENT = "web_content";

	private static final DateTimeFormatter RSS_DATE =
			DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);

	private ContentApi() {
	}

	static void register(Backend b) {
		b.route("GET /api/news/", r -> list(b, r, 1, "News"));
		b.route("GET /api/html/", r -> list(b, r, 5, "Html"));
		b.route("GET /api/WebContent/", r -> webContent(b, r));
		b.route("PUT /generalapi/newsFeed/list", r -> newsFeed(b, r));
		b.document("GET /feeds/news", r -> feed(b, r));
	}

	/** api.md 2: the incremental list of a news (1) or info (5) item of the event. */
	private static JsonObject list(Backend b, Request r, int type, String wrapper) {
		if (item(b, r, type) == null) {
			return Backend.fail("unknown item");
		}
		return b.contentList(r, EventApi.MODULES.get(type), wrapper);
	}

	/** The web content item's page: {"data":[{"WebContent":{"web_url":...}}]}. */
	private static JsonObject webContent(Backend b, Request r) {
		JsonObject page = item(b, r, 18) == null ? null : first(b, WEB_CONTENT, r.q.get("did"));
		if (page == null) {
			return Backend.fail("unknown item");
		}
		String url = page.get("web_url").getAsString();
		JsonObject content = new JsonObject();
		content.addProperty("web_url", url.startsWith("http") ? url : b.url() + "/files/" + url);
		JsonObject wrapped = new JsonObject();
		wrapped.add("WebContent", content);
		JsonArray data = new JsonArray();
		data.add(wrapped);
		JsonObject root = Backend.ok();
		root.add("data", data);
		return root;
	}

	/** api.md 3.9: the address of the news feed item's RSS document, and its heading. */
	private static JsonObject newsFeed(Backend b, Request r) {
		JsonObject item = item(b, r, 14);
		if (item == null) {
			return Backend.fail("Nyhedsfeedet findes ikke");
		}
		JsonObject data = new JsonObject();
		data.addProperty("feed_url", b.url() + "/feeds/news?appId=" + b.appId() + "&did=" + item.get("id").getAsInt());
		data.addProperty("heading_text", item.get("name").getAsString());
		JsonObject root = new JsonObject();
		root.addProperty("success", true);
		root.add("data", data);
		return root;
	}

	/** The RSS document of a news feed item: its entries, newest first. */
	private static String feed(Backend b, Request r) {
		String files = "http://" + b.partner().get("file_location").getAsString();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>\n");
		List<JsonObject> entries = new ArrayList<>();
		for (JsonElement e : b.collection(NEWS_FEED)) {
			if (r.q.get("did").equals(Backend.string(e.getAsJsonObject().get("did")))) {
				entries.add(e.getAsJsonObject());
			}
		}
		entries.sort((x, y) -> y.get("published").getAsString().compareTo(x.get("published").getAsString()));
		for (JsonObject entry : entries) {
			xml.append("<item><title>").append(escape(entry.get("title").getAsString()))
					.append("</title><link>").append(escape(entry.get("link").getAsString()))
					.append("</link><description>").append(escape(entry.get("description").getAsString()))
					.append("</description><pubDate>")
					.append(RSS_DATE.format(Instant.ofEpochSecond(Backend.parse(entry.get("published").getAsString()))))
					.append("</pubDate>");
			if (entry.has("image")) {
				String image = escape(files + entry.get("image").getAsString());
				xml.append("<media:thumbnail url=\"").append(image).append("\"/><media:content url=\"")
						.append(image).append("\"/>");
			}
			xml.append("</item>\n");
		}
		return xml.append("</channel></rss>\n").toString();
	}

	/** The dashboard item "did" of the event "sid", when it is of the given type, else null. */
	private static JsonObject item(Backend b, Request r, int type) {
		try {
			JsonObject item = b.find(EventApi.DASHBOARD, Integer.parseInt(r.q.get("did").trim()));
			return item != null && Backend.string(item.get("sid")).equals(r.q.get("sid"))
					&& item.get("type_id").getAsInt() == type ? item : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JsonObject first(Backend b, String collection, String did) {
		for (JsonElement e : b.collection(collection)) {
			if (did.equals(Backend.string(e.getAsJsonObject().get("did")))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
