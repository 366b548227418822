/*
 * Part of the backend stand-in (see Backend): the calls of api.md 4.3-4.5. A Twitter item's
 * hashtags, a grab-the-word item with the names of its choices, and the lead form that it sends.
 */
package com.cyvaren.klapp.backend;

import com.cyvaren.klapp.backend.Backend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class TwitterGrabApi {

	/** Hashtags of Twitter items: {id, did, twitter_tags}. */
	static final String TWITTER_TAGS = "twitter_tags";
	/** Grab-the-word items: {id, did, header_text, help_text, ..., is_param, type} as api.md 4.4. */
	static final String GRAB = "grab";
	/** The names that a grab-the-word item offers: {id, gid, name}. */
	static final String GRAB_USERS = "grab_users";
	/** The forms sent: {gid, sid, user, name, email, mobilenumber, location, notes, userId, validated}. */
	static final String GRAB_LEADS = "grab_leads";

	private TwitterGrabApi() {
	}

	static void register(Backend b) {
		b.route("GET /api/twitter", r -> b.contentList(r, TWITTER_TAGS, "Twitter"));
		b.route("GET /api/GrabTheWord/", r -> grabTheWord(b, r));
		b.route("GET /api/sendEmail/", r -> sendEmail(b, r));
	}

	/** api.md 4.4: the item's settings and, in GTWUsers, the names it offers. */
	private static JsonObject grabTheWord(Backend b, Request r) {
		JsonObject root = b.contentList(r, GRAB, "GrabTheWord");
		JsonArray users = new JsonArray();
		for (JsonElement e : root.getAsJsonArray("data")) {
			for (JsonElement u : b.collection(GRAB_USERS)) {
				JsonObject user = u.getAsJsonObject();
				if (user.get("gid").equals(e.getAsJsonObject().getAsJsonObject("GrabTheWord").get("id"))) {
					JsonObject gtwUser = new JsonObject();
					gtwUser.addProperty("id", user.get("id").getAsString());
					gtwUser.add("name", user.get("name"));
					users.add(gtwUser);
				}
			}
		}
		root.add("GTWUsers", users);
		return root;
	}

	/**
	 * api.md 4.5: keeps the lead of a known item when name, e-mail, mobile and location are given
	 * (and notes, on a note form); the sender counts as validated when the id is one of the
	 * item's names.
	 */
	private static JsonObject sendEmail(Backend b, Request r) {
		JsonObject grab = null;
		try {
			grab = b.find(GRAB, r.intParam("gid"));
		} catch (RuntimeException e) {
			// no such item
		}
		boolean noteForm = grab != null && ((grab.has("is_param") && grab.get("is_param").getAsInt() == 1)
				|| (grab.has("type") && grab.get("type").getAsString().equals("2")));
		JsonObject lead = new JsonObject();
		JsonObject params = new JsonObject();
		params.addProperty("isUserValidated", 0);
		for (String key : new String[] {"name", "email", "mobilenumber", "location", "notes"}) {
			String value = r.q.get(key);
			if (grab == null || ((value == null || value.trim().isEmpty()) && (noteForm || !key.equals("notes")))) {
				JsonObject answer = Backend.fail(grab == null ? "Unknown grab the word" : "Please fill in " + key);
				answer.add("params", params);
				return answer;
			}
			lead.addProperty(key, value);
		}
		for (JsonElement u : b.collection(GRAB_USERS)) {
			JsonObject user = u.getAsJsonObject();
			if (user.get("gid").equals(grab.get("id")) && user.get("id").getAsString().equals(r.q.get("id"))) {
				params.addProperty("isUserValidated", 1);
			}
		}
		lead.add("gid", grab.get("id"));
		lead.addProperty("sid", r.q.get("sid"));
		lead.addProperty("user", r.q.get("id"));
		lead.addProperty("userId", r.q.get("userId"));
		lead.add("validated", params.get("isUserValidated"));
		b.add(GRAB_LEADS, lead);
		JsonObject answer = Backend.ok();
		answer.addProperty("message", "Email and SMS sent");
		answer.add("params", params);
		return answer;
	}
}
