/*
 * Part of the backend stand-in (see Backend): the participant calls of api.md 3.1-3.6, all PUTs
 * under /generalapi/participant/. The participant list of a dashboard item, the choice of one's own
 * profile, each participant's favourites, and the messages between the participants of an event.
 */
package com.cyvaren.klapp.backend;

import com.cyvaren.klapp.backend.Backend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ParticipantApi {

	/** The participants of each participants item ("did"), api.md 3.1's fields. */
	static final String PARTICIPANTS = "participants";
	/** {did, pid, favourite}: participant pid's favourite in the participants item did. */
	static final String FAVOURITES = "favourites";
	/** {did (the event's messages item), from, to, text, status ("new" until read, then "old")}. */
	static final String MESSAGES = "messages";
	/** Own profiles chosen as "not in the list", awaiting approval: api.md 3.2's fields. */
	static final String PROFILE_REQUESTS = "participant_requests";

	private ParticipantApi() {
	}

	static void register(Backend b) {
		b.route("PUT /generalapi/participant/list", r -> b.contentList(r, PARTICIPANTS, "Participant"));
		b.route("PUT /generalapi/participant/selectProfile", r -> selectProfile(b, r));
		b.route("PUT /generalapi/participant/favouriteParticipantsList", r -> favourites(b, r));
		b.route("PUT /generalapi/participant/favouriteParticipantAdd", r -> favourite(b, r));
		b.route("PUT /generalapi/participant/sendMessage", r -> sendMessage(b, r));
		b.route("PUT /generalapi/participant/listMessages", r -> listMessages(b, r));
	}

	/**
	 * api.md 3.2: the device's own profile. A participant of the list (pid) takes the profile's
	 * LinkedIn details and the device and is active at once; "not in the list" (pid 0) is kept as a
	 * request that awaits approval.
	 */
	private static JsonObject selectProfile(Backend b, Request r) {
		String name = (r.q.getOrDefault("firstName", "") + " " + r.q.getOrDefault("lastName", "")).trim();
		if (name.isEmpty()) {
			return Backend.fail("no name");
		}
		JsonObject profile = new JsonObject();
		for (String key : new String[] {"title", "company", "email", "image", "mediaTypeId", "statusText"}) {
			profile.addProperty(key, r.q.getOrDefault(key, ""));
		}
		profile.addProperty("isSocialType", "Y");
		profile.addProperty("mediaType", "Linkedin");
		profile.addProperty("device", r.q.get("value"));
		JsonObject data = new JsonObject();
		int pid = r.intParam("pid");
		if (pid == 0) {
			profile.addProperty("did", r.intParam("did"));
			profile.addProperty("name", name);
			data.addProperty("participant", String.valueOf(b.add(PROFILE_REQUESTS, profile).get("id")));
			data.addProperty("status", "InActive");
		} else if (participant(b, r, pid) != null) {
			b.update(PARTICIPANTS, pid, profile);
			data.addProperty("participant", String.valueOf(pid));
			data.addProperty("status", "Active");
		} else {
			return Backend.fail("unknown participant");
		}
		JsonObject answer = Backend.ok();
		answer.add("data", data);
		return answer;
	}

	/** api.md 3.3: the participants that pid has made favourites in the item. */
	private static JsonObject favourites(Backend b, Request r) {
		JsonObject me = participant(b, r, r.intParam("pid"));
		if (me == null) {
			return Backend.fail("unknown participant");
		}
		JsonArray data = new JsonArray();
		for (JsonObject f : favouritesOf(b, r)) {
			JsonObject pid = new JsonObject();
			pid.add("pid", f.get("favourite"));
			data.add(pid);
		}
		JsonObject answer = Backend.ok();
		answer.add("data", data);
		return answer;
	}

	/** api.md 3.4: makes favouriteParticipantId a favourite of pid, or no more with status=InActive. */
	private static JsonObject favourite(Backend b, Request r) {
		int favourite = r.intParam("favouriteParticipantId");
		if (participant(b, r, r.intParam("pid")) == null || participant(b, r, favourite) == null) {
			return Backend.fail("unknown participant");
		}
		JsonObject known = null;
		for (JsonObject f : favouritesOf(b, r)) {
			if (f.get("favourite").getAsInt() == favourite) {
				known = f;
			}
		}
		if ("InActive".equals(r.q.get("status"))) {
			if (known != null) {
				b.delete(FAVOURITES, known.get("id").getAsInt());
			}
		} else if (known == null) {
			JsonObject f = new JsonObject();
			f.addProperty("did", r.intParam("did"));
			f.addProperty("pid", r.intParam("pid"));
			f.addProperty("favourite", favourite);
			b.add(FAVOURITES, f);
		}
		return Backend.ok();
	}

	/** api.md 3.5: a message from pid to toParticipantId, kept in the event's messages item. */
	private static JsonObject sendMessage(Backend b, Request r) {
		String text = r.q.get("text");
		JsonObject inbox = messagesItem(b, r);
		if (participant(b, r, r.intParam("pid")) == null || participant(b, r, r.intParam("toParticipantId")) == null
				|| inbox == null) {
			return Backend.fail("unknown participant");
		}
		if (text == null || text.trim().isEmpty()) {
			return Backend.fail("empty message");
		}
		JsonObject message = new JsonObject();
		message.add("did", inbox.get("id"));
		message.addProperty("from", r.intParam("pid"));
		message.addProperty("to", r.intParam("toParticipantId"));
		message.addProperty("text", text);
		message.addProperty("status", "new");
		b.add(MESSAGES, message);
		return Backend.ok();
	}

	/**
	 * api.md 3.6, newest first. Without createdParticipant: the messages that pid has received (the
	 * inbox). With it: the conversation of pid and that participant, newer than timestamp (when it
	 * is a time), from offset on, at most limit; pid has then read what it was sent there.
	 */
	private static JsonObject listMessages(Backend b, Request r) {
		int me = r.intParam("pid");
		JsonObject inbox = messagesItem(b, r);
		if (participant(b, r, me) == null || inbox == null) {
			return Backend.fail("unknown participant");
		}
		String other = r.q.get("createdParticipant");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : b.collection(MESSAGES)) {
			JsonObject m = e.getAsJsonObject();
			int from = m.get("from").getAsInt();
			int to = m.get("to").getAsInt();
			if (!m.get("did").equals(inbox.get("id"))) {
				continue;
			}
			if (other == null ? to == me
					: (from == me && String.valueOf(to).equals(other)) || (to == me && String.valueOf(from).equals(other))) {
				found.add(m);
			}
		}
		found.sort((x, y) -> Long.compare(y.get("updated").getAsLong(), x.get("updated").getAsLong()));
		int count = found.size();
		if (other != null) {
			long since = Backend.seconds(r.q.get("timestamp"));
			found.removeIf(m -> m.get("updated").getAsLong() <= since);
			int offset = Math.min(r.intParam("offset"), found.size());
			found = found.subList(offset, Math.min(found.size(), offset + r.intParam("limit")));
		}
		JsonArray data = new JsonArray();
		for (JsonObject m : found) {
			JsonObject sender = b.find(PARTICIPANTS, m.get("from").getAsInt());
			JsonObject row = new JsonObject();
			row.add("id", m.get("id"));
			row.addProperty("createdParticipant", m.get("from").getAsString());
			row.add("name", sender.get("name"));
			row.add("createrType", sender.get("mediaType"));
			row.add("message_text", m.get("text"));
			row.addProperty("updated", Backend.format(m.get("updated").getAsLong()));
			row.add("status", m.get("status"));
			data.add(row);
			if (other != null && m.get("to").getAsInt() == me) {
				m.addProperty("status", "old");
			}
		}
		JsonObject answer = Backend.ok();
		answer.addProperty("count", count);
		answer.add("data", data);
		return answer;
	}

	/** Participant id of the request's event (sid), or null. */
	private static JsonObject participant(Backend b, Request r, int id) {
		JsonObject p = b.find(PARTICIPANTS, id);
		JsonObject item = p == null ? null : b.find(EventApi.DASHBOARD, p.get("did").getAsInt());
		return item != null && Backend.string(item.get("sid")).equals(r.q.get("sid")) ? p : null;
	}

	/** The messages item (type 13) of the request's event (sid), or null. */
	private static JsonObject messagesItem(Backend b, Request r) {
		for (JsonElement e : b.collection(EventApi.DASHBOARD)) {
			JsonObject item = e.getAsJsonObject();
			if (Backend.string(item.get("sid")).equals(r.q.get("sid")) && item.get("type_id").getAsInt() == 13) {
				return item;
			}
		}
		return null;
	}

	/** The favourites of the request's pid in its participants item (did). */
	private static List<JsonObject> favouritesOf(Backend b, Request r) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : b.collection(FAVOURITES)) {
			JsonObject f = e.getAsJsonObject();
			if (Backend.string(f.get("did")).equals(r.q.get("did")) && Backend.string(f.get("pid")).equals(r.q.get("pid"))) {
				list.add(f);
			}
		}
		return list;
	}
}
