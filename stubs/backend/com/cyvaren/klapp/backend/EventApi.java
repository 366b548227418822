/*
 * Part of the backend stand-in (see Backend): the event calls of api.md 1 and 6.1-6.2. The events
 * (session list), a device's push registration, an event's dashboard, the badge poll, and the
 * login and forgotten password of a password-locked event.
 */
package com.cyvaren.klapp.backend;

import com.cyvaren.klapp.backend.Backend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class EventApi {

	/** Dashboard items of all events: {id, sid, type_id, name, weight, tabitem, taborder, icon}. */
	static final String DASHBOARD = "dashboard";
	/** Users who log in to a locked event: {id, sid, username, password, email, name, ...}. */
	static final String USERS = "users";
	/** Push registrations: {id, sid, value (the registration id), enabled, device_type}. */
	static final String DEVICES = "devices";
	static final String PASSWORD_RESETS = "password_resets";

	/**
	 * The collection that holds the content of each module type (api.md 1.4), whose items carry
	 * the dashboard item's id as "did": the poll counts them.
	 */
	static final Map<Integer, String> MODULES = new HashMap<>();
	static {
		MODULES.put(1, "news");
		MODULES.put(2, "media");
		MODULES.put(3, "program");
		MODULES.put(4, "participants");
		MODULES.put(5, "html");
		MODULES.put(6, "materials");
		MODULES.put(7, "feedback");
		MODULES.put(10, "comments");
		MODULES.put(13, "messages");
		MODULES.put(17, "votes");
	}

	private EventApi() {
	}

	static void register(Backend b) {
		b.route("GET /api/session", r -> session(b, r));
		b.route("GET /api/setdevice/*", r -> setDevice(b, r));
		b.route("GET /api/dashboard/*", r -> dashboard(b, r));
		b.route("GET /api/poll", r -> poll(b, r));
		b.route("POST /webservices?procedure=login", r -> login(b, r));
		b.route("POST /webservices?procedure=forgotPassword", r -> forgotPassword(b, r));
	}

	/** api.md 1.1: events updated at or after "timestamp", deletions at or after "deleted". */
	private static JsonObject session(Backend b, Request r) {
		JsonObject root = Backend.syncHeader(b.deletions(Backend.SESSIONS), Backend.seconds(r.q.get("deleted")));
		long since = Backend.seconds(r.q.get("timestamp"));
		JsonArray data = new JsonArray();
		for (JsonElement e : b.collection(Backend.SESSIONS)) {
			if (e.getAsJsonObject().get("updated").getAsLong() >= since) {
				JsonObject wrapped = Backend.wrap("Session", e.getAsJsonObject());
				wrapped.getAsJsonObject("Session").remove("dashboard");
				data.add(wrapped);
			}
		}
		root.addProperty("success", "true");
		root.add("partner", b.partner());
		root.add("data", data);
		return root;
	}

	/** api.md 1.3: keeps the device's registration id for the event, with push on or off. */
	private static JsonObject setDevice(Backend b, Request r) {
		JsonObject event = event(b, r.tail);
		String regId = r.q.get("value");
		if (event == null || regId == null || regId.isEmpty()) {
			return Backend.fail("unknown event or device");
		}
		JsonObject device = new JsonObject();
		device.addProperty("sid", event.get("id").getAsInt());
		device.addProperty("value", regId);
		device.addProperty("enabled", "1".equals(r.q.get("enabled")) ? 1 : 0);
		device.addProperty("device_type", r.q.get("device_type"));
		for (JsonElement e : b.collection(DEVICES)) {
			JsonObject known = e.getAsJsonObject();
			if (known.get("sid").equals(device.get("sid")) && known.get("value").equals(device.get("value"))) {
				b.update(DEVICES, known.get("id").getAsInt(), device);
				return Backend.ok();
			}
		}
		b.add(DEVICES, device);
		return Backend.ok();
	}

	/** api.md 1.4: the event's dashboard header and its items updated at or after "timestamp". */
	private static JsonObject dashboard(Backend b, Request r) {
		JsonObject event = event(b, r.tail);
		if (event == null) {
			return Backend.fail("unknown event");
		}
		JsonElement sid = event.get("id");
		JsonArray deletions = new JsonArray();
		for (JsonElement e : b.deletions(DASHBOARD)) {
			if (sid.equals(e.getAsJsonObject().get("sid"))) {
				deletions.add(e);
			}
		}
		JsonObject root = Backend.syncHeader(deletions, 0);
		long since = Backend.seconds(r.q.get("timestamp"));
		long newest = 0;
		JsonArray types = new JsonArray();
		for (JsonElement e : b.collection(DASHBOARD)) {
			JsonObject item = e.getAsJsonObject();
			if (sid.equals(item.get("sid"))) {
				newest = Math.max(newest, item.get("updated").getAsLong());
				if (item.get("updated").getAsLong() >= since) {
					types.add(item);
				}
			}
		}
		JsonObject data = event.getAsJsonObject("dashboard").deepCopy();
		data.addProperty("updated", Backend.format(newest));
		data.add("types", types);
		root.addProperty("success", "true");
		root.add("partner", b.partner());
		root.add("data", data);
		return root;
	}

	/**
	 * api.md 1.5: for each polled dashboard item, how many of its module's items were added or
	 * changed since its time, and how many deleted since its deleted time; and whether the event
	 * still stands.
	 */
	private static JsonObject poll(Backend b, Request r) {
		JsonObject root = Backend.ok();
		JsonObject data = new JsonObject();
		JsonObject deleted = new JsonObject();
		String[] ids = split(r.q.get("dbitems"));
		String[] times = split(r.q.get("times"));
		String[] deletedTimes = split(r.q.get("deletedTimes"));
		for (int i = 0; i < ids.length; i++) {
			JsonObject item = b.find(DASHBOARD, Integer.parseInt(ids[i]));
			String module = item == null ? null : MODULES.get(item.get("type_id").getAsInt());
			int added = 0;
			int removed = 0;
			if (module != null) {
				for (JsonElement e : b.collection(module)) {
					JsonObject o = e.getAsJsonObject();
					if (ids[i].equals(Backend.string(o.get("did")))
							&& o.get("updated").getAsLong() >= Backend.seconds(times[i])) {
						added++;
					}
				}
				for (JsonElement e : b.deletions(module)) {
					JsonObject o = e.getAsJsonObject();
					if (ids[i].equals(Backend.string(o.get("did")))
							&& o.get("time").getAsLong() >= Backend.seconds(deletedTimes[i])) {
						removed++;
					}
				}
			}
			data.addProperty(ids[i], added);
			deleted.addProperty(ids[i], removed);
		}
		root.add("data", data);
		root.add("deleted", deleted);
		root.addProperty("isSessionValid", event(b, r.q.get("sid")) != null);
		root.addProperty("rejectedReason", "");
		root.addProperty("status", "");
		return root;
	}

	/** api.md 6.1: a user of the event with that user name and password, and their profile. */
	private static JsonObject login(Backend b, Request r) {
		JsonObject body = r.json();
		JsonObject user = null;
		for (JsonElement e : b.collection(USERS)) {
			JsonObject known = e.getAsJsonObject();
			if (Backend.string(known.get("sid")).equals(r.q.get("sid"))
					&& known.get("username").getAsString().equals(Backend.string(body.get("username")))
					&& known.get("password").getAsString().equals(Backend.string(body.get("password")))) {
				user = known;
			}
		}
		if (user == null) {
			return Backend.fail("Forkert brugernavn eller adgangskode");
		}
		JsonObject data = new JsonObject();
		data.addProperty("userId", user.get("id").getAsString());
		for (String key : new String[] {"name", "username", "email", "image", "company", "title", "mobileNo", "description"}) {
			data.add(key, user.get(key));
		}
		// A user who is also a participant is answered with that profile (api.md 6.1).
		if (user.has("participant")) {
			JsonObject participant = b.find(ParticipantApi.PARTICIPANTS, user.get("participant").getAsInt());
			JsonObject profile = new JsonObject();
			for (String key : new String[] {"id", "name", "email", "image", "company", "title", "mobile_no"}) {
				profile.add(key, participant.get(key));
			}
			data.add("Participant", profile);
		}
		JsonObject root = Backend.ok();
		root.add("partner", b.partner());
		root.add("data", data);
		return root;
	}

	/** api.md 6.2: a reset is sent when the address is a user's of the event. */
	private static JsonObject forgotPassword(Backend b, Request r) {
		String email = Backend.string(r.json().get("email"));
		for (JsonElement e : b.collection(USERS)) {
			JsonObject user = e.getAsJsonObject();
			if (Backend.string(user.get("sid")).equals(r.q.get("sid")) && user.get("email").getAsString().equalsIgnoreCase(email)) {
				JsonObject reset = new JsonObject();
				reset.add("user", user.get("id"));
				reset.addProperty("email", email);
				b.add(PASSWORD_RESETS, reset);
				JsonObject answer = Backend.ok();
				answer.addProperty("message", "A new password has been sent to " + email);
				return answer;
			}
		}
		return Backend.fail("Unknown e-mail address");
	}

	private static JsonObject event(Backend b, String sid) {
		try {
			return b.find(Backend.SESSIONS, Integer.parseInt(sid));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String[] split(String list) {
		return list == null || list.isEmpty() ? new String[0] : list.split(",");
	}
}
