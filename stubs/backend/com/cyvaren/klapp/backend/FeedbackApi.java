/*
 * Part of the backend stand-in (see Backend): the feedback calls of api.md 2.6, 2.8 and 2.10. The
 * questions of a feedback item or of a session, and the answers sent (a choice's weight and a
 * comment), which are kept in "feedback_answers".
 */
package com.cyvaren.klapp.backend;

import com.cyvaren.klapp.backend.Backend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class FeedbackApi {

	/** Answers sent: {id, fid, sid, did, value, comment, userId}. */
	static final String ANSWERS = "feedback_answers";

	private FeedbackApi() {
	}

	static void register(Backend b) {
		b.route("GET /api/feedback/", r -> feedback(b, r));
		b.route("PUT /api/feedback", r -> answer(b, r));
	}

	/**
	 * api.md 2.6: the questions of a feedback item; or, with "fdid", api.md 2.8: the question
	 * that a session of the event links to.
	 */
	private static JsonObject feedback(Backend b, Request r) {
		if (!r.q.containsKey("fdid")) {
			if (ProgramApi.dashboardItem(b, r.q.get("did"), r.q.get("sid"), 7) == null) {
				return Backend.fail("unknown feedback");
			}
			return b.contentList(r, EventApi.MODULES.get(7), "Feedback");
		}
		JsonObject question = question(b, r.q.get("fdid"), r.q.get("sid"));
		JsonArray data = new JsonArray();
		if (question != null) {
			data.add(Backend.wrap("Feedback", question));
		}
		JsonObject root = Backend.syncHeader(new JsonArray(), 0);
		root.addProperty("success", "true");
		root.add("partner", b.partner());
		root.add("data", data);
		return root;
	}

	/**
	 * api.md 2.10: keeps an answer to a question of the event. A question with choices takes
	 * the weight of one of them; a free-text question (option_status "N") any value.
	 */
	private static JsonObject answer(Backend b, Request r) {
		JsonObject question = question(b, r.q.get("fid"), r.q.get("sid"));
		if (question == null) {
			return Backend.fail("unknown feedback");
		}
		boolean chosen = question.has("option_status") && question.get("option_status").getAsString().equals("N");
		for (JsonElement choice : question.getAsJsonArray("choices")) {
			chosen |= choice.getAsJsonObject().get("weight").getAsString().equals(r.q.get("value"));
		}
		if (!chosen) {
			return Backend.fail("unknown choice");
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("fid", question.get("id").getAsInt());
		answer.addProperty("sid", r.q.get("sid"));
		answer.addProperty("did", r.q.get("did"));
		answer.addProperty("value", r.q.get("value"));
		answer.addProperty("comment", r.q.get("feedback_comment"));
		answer.addProperty("userId", r.q.get("userId"));
		b.add(ANSWERS, answer);
		return Backend.ok();
	}

	/** The question id of event sid (through its dashboard item), or null. */
	private static JsonObject question(Backend b, String id, String sid) {
		JsonObject question;
		try {
			question = b.find(EventApi.MODULES.get(7), Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
		if (question == null) {
			return null;
		}
		JsonObject item = b.find(EventApi.DASHBOARD, question.get("did").getAsInt());
		return item != null && item.get("sid").getAsString().equals(sid) ? question : null;
	}
}
