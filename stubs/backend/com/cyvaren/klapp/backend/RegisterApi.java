/*
 * Part of the backend stand-in (see Backend): registration for an event by its code (api.md 1.2),
 * which the older event list (SessionsActivity) asks for when a locked event is tapped. Each
 * event's code is kept in the "session_codes" collection: {id, sid, code}.
 */
package com.cyvaren.klapp.backend;

import com.cyvaren.klapp.backend.Backend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class RegisterApi {

	static final String SESSION_CODES = "session_codes";

	private RegisterApi() {
	}

	static void register(Backend b) {
		b.route("GET /api/register/session/*", r -> registerSession(b, r));
	}

	/** The event whose code is the path's last segment, as data[0].session; an unknown code fails. */
	private static JsonObject registerSession(Backend b, Request r) {
		for (JsonElement e : b.collection(SESSION_CODES)) {
			JsonObject code = e.getAsJsonObject();
			JsonObject event = b.find(Backend.SESSIONS, code.get("sid").getAsInt());
			if (code.get("code").getAsString().equals(r.tail) && event != null) {
				JsonObject wrapped = Backend.wrap("session", event);
				wrapped.getAsJsonObject("session").remove("dashboard");
				JsonArray data = new JsonArray();
				data.add(wrapped);
				JsonObject root = Backend.ok();
				root.add("partner", b.partner());
				root.add("data", data);
				return root;
			}
		}
		return Backend.fail("Invalid code");
	}
}
