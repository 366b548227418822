/*
 * Part of the backend stand-in (see Backend): the voting calls of api.md 5 and the check-in of
 * api.md 1.6. An event's votes (the "votes" collection, each with its answers), the votes cast,
 * one per device and vote, and their results; and the devices' check-ins at the venue.
 */
package com.cyvaren.klapp.backend;

import com.cyvaren.klapp.backend.Backend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class VotingApi {

	/**
	 * Votes: {id, did (the voting item), title, question, length (minutes), status ("started" or
	 * "ended"), background_image, answers: [{id, answer, optionLabel, color}]}.
	 */
	static final String VOTES = "votes";
	/** Votes cast: {id, vote, answer, value (the device), status, pid when signed in}. */
	static final String CASTS = "vote_casts";
	/** Check-ins: {id, sid, did, value (the device), timestamp (the device's clock), pid when signed in}. */
	static final String CHECKINS = "checkins";

	private VotingApi() {
	}

	static void register(Backend b) {
		b.route("GET /api/listVotes", r -> listVotes(b, r));
		b.route("GET /api/voteQuestionAnswers", r -> questionAnswers(b, r));
		b.route("POST /webservices?procedure=settings&method=stem", r -> castVote(b, r));
		b.route("GET /api/resultOverview", r -> resultOverview(b, r));
		b.route("PUT /generalapi/logs/checkin", r -> checkin(b, r));
	}

	/** api.md 5.1: a page of the event's votes; those that the device voted in carry its answer. */
	private static JsonObject listVotes(Backend b, Request r) {
		JsonArray list = new JsonArray();
		int index = 0;
		int offset = r.intParam("offset");
		for (JsonElement e : b.collection(VOTES)) {
			JsonObject vote = e.getAsJsonObject();
			if (!inEvent(b, vote, r.q.get("sid")) || index++ < offset || list.size() >= r.intParam("limit")) {
				continue;
			}
			JsonObject item = new JsonObject();
			item.add("voteId", vote.get("id"));
			item.add("voteTitle", vote.get("title"));
			item.add("voteQuestion", vote.get("question"));
			JsonObject answer = answer(vote, cast(b, vote, r.q.get("value")));
			item.addProperty("voteStatus", String.valueOf(answer != null));
			if (answer != null) {
				item.addProperty("answerId", answer.get("id").getAsString());
				item.add("color", answer.get("color"));
				item.add("optionLabel", answer.get("optionLabel"));
			}
			list.add(item);
		}
		JsonObject root = Backend.ok();
		root.add("voteList", list);
		return root;
	}

	/** api.md 5.2: a vote of the event with its answers. */
	private static JsonObject questionAnswers(Backend b, Request r) {
		JsonObject vote = vote(b, r.q.get("voteId"), r.q.get("sid"));
		if (vote == null) {
			return Backend.fail("Ukendt afstemning");
		}
		JsonObject details = texts(b, vote);
		details.add("voteLength", vote.get("length"));
		details.addProperty("voteStartTime", "");
		details.add("voteStatus", vote.get("status"));
		details.add("voteAnswers", vote.get("answers").deepCopy());
		JsonObject root = Backend.ok();
		root.add("details", details);
		return root;
	}

	/**
	 * api.md 5.3: keeps a device's answer to a running vote of the event; a device votes once, and
	 * the answer must be one of the vote's.
	 */
	private static JsonObject castVote(Backend b, Request r) {
		JsonObject body = r.json();
		JsonObject vote = "voting".equals(r.q.get("action")) ? vote(b, Backend.string(body.get("voteId")), r.q.get("sid")) : null;
		String device = Backend.string(body.get("value"));
		if (vote == null || device == null || device.isEmpty()) {
			return Backend.fail("Ukendt afstemning");
		}
		if (!"started".equals(vote.get("status").getAsString())) {
			return Backend.fail("Afstemningen er slut");
		}
		if (cast(b, vote, device) != null) {
			return Backend.fail("Du har allerede stemt");
		}
		JsonObject cast = new JsonObject();
		cast.add("vote", vote.get("id"));
		cast.add("answer", body.get("answerId"));
		if (answer(vote, cast) == null) {
			return Backend.fail("Ukendt svar");
		}
		cast.addProperty("value", device);
		cast.add("status", body.get("voteStatus"));
		if (body.has("pid")) {
			cast.add("pid", body.get("pid"));
		}
		b.add(CASTS, cast);
		return Backend.ok();
	}

	/** api.md 5.4: each answer's share of the votes cast, and which one the device gave. */
	private static JsonObject resultOverview(Backend b, Request r) {
		JsonObject vote = vote(b, r.q.get("voteId"), r.q.get("sid"));
		if (vote == null) {
			return Backend.fail("Ukendt afstemning");
		}
		JsonObject own = cast(b, vote, r.q.get("value"));
		JsonArray answers = vote.get("answers").deepCopy().getAsJsonArray();
		int total = 0;
		for (JsonElement a : answers) {
			int count = 0;
			for (JsonElement c : b.collection(CASTS)) {
				if (c.getAsJsonObject().get("vote").equals(vote.get("id")) && c.getAsJsonObject().get("answer").equals(a.getAsJsonObject().get("id"))) {
					count++;
				}
			}
			a.getAsJsonObject().addProperty("percent", count);
			total += count;
		}
		for (JsonElement a : answers) {
			JsonObject answer = a.getAsJsonObject();
			answer.addProperty("percent", total == 0 ? 0 : Math.round(100f * answer.get("percent").getAsInt() / total));
			answer.addProperty("answerStatus", String.valueOf(own != null && own.get("answer").equals(answer.get("id"))));
		}
		JsonObject overview = texts(b, vote);
		overview.add("voteAnswers", answers);
		JsonObject root = Backend.ok();
		root.add("overview", overview);
		return root;
	}

	/**
	 * api.md 1.6: keeps a device's check-in at a check-in item of the event, and answers with the
	 * time of its check-in before this one ("" the first time).
	 */
	private static JsonObject checkin(Backend b, Request r) {
		JsonObject item = b.find(EventApi.DASHBOARD, (int) Backend.seconds(r.q.get("did")));
		String device = r.q.get("value");
		if (item == null || item.get("type_id").getAsInt() != 16 || !Backend.string(item.get("sid")).equals(r.q.get("sid"))
				|| device == null || device.isEmpty()) {
			return Backend.fail("Ukendt check-in");
		}
		String last = "";
		for (JsonElement e : b.collection(CHECKINS)) {
			JsonObject known = e.getAsJsonObject();
			if (known.get("did").equals(item.get("id")) && device.equals(known.get("value").getAsString())) {
				last = known.get("timestamp").getAsString();
			}
		}
		JsonObject checkin = new JsonObject();
		checkin.add("sid", item.get("sid"));
		checkin.add("did", item.get("id"));
		checkin.addProperty("value", device);
		checkin.addProperty("timestamp", Backend.seconds(r.q.get("timestamp")));
		if (r.q.get("pid") != null) {
			checkin.addProperty("pid", r.q.get("pid"));
		}
		b.add(CHECKINS, checkin);
		JsonObject root = Backend.ok();
		root.add("partner", b.partner());
		root.addProperty("last_checked_in", last);
		return root;
	}

	/** The vote with this id, if it belongs to a voting item of event sid. */
	private static JsonObject vote(Backend b, String id, String sid) {
		JsonObject vote = b.find(VOTES, (int) Backend.seconds(id));
		return vote != null && inEvent(b, vote, sid) ? vote : null;
	}

	private static boolean inEvent(Backend b, JsonObject vote, String sid) {
		JsonObject item = b.find(EventApi.DASHBOARD, vote.get("did").getAsInt());
		return item != null && Backend.string(item.get("sid")).equals(sid);
	}

	/** The vote that device cast in vote, or null. */
	private static JsonObject cast(Backend b, JsonObject vote, String device) {
		for (JsonElement e : b.collection(CASTS)) {
			JsonObject cast = e.getAsJsonObject();
			if (cast.get("vote").equals(vote.get("id")) && cast.get("value").getAsString().equals(device)) {
				return cast;
			}
		}
		return null;
	}

	/** The vote's answer that cast gave, or null. */
	private static JsonObject answer(JsonObject vote, JsonObject cast) {
		for (JsonElement a : cast == null ? new JsonArray() : vote.getAsJsonArray("answers")) {
			if (a.getAsJsonObject().get("id").equals(cast.get("answer"))) {
				return a.getAsJsonObject();
			}
		}
		return null;
	}

	/** The title, question and picture (an absolute address) of a vote. */
	private static JsonObject texts(Backend b, JsonObject vote) {
		JsonObject texts = new JsonObject();
		texts.add("voteTitle", vote.get("title"));
		texts.add("voteQuestion", vote.get("question"));
		texts.addProperty("backgroundImage", "http://" + b.partner().get("file_location").getAsString() + vote.get("background_image").getAsString());
		return texts;
	}
}
