/*
 * Part of the backend stand-in (see Backend): the program calls of api.md 2.2, 2.7 and 3.9. An
 * event's program with its groups (the groups a user sees, and each group's sessions), and the
 * address of a program feed, an XML file under files/ that the app then loads itself.
 */
package com.cyvaren.klapp.backend;

import com.cyvaren.klapp.backend.Backend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ProgramApi {

	/** Groups of a program item: {id, did, group_name, status, items: [program ids], users: [user ids]}; no users = open to all. */
	static final String GROUPS = "program_groups";
	/** Program feeds: {id, did, feed (a file under files/), heading_text}. */
	static final String FEEDS = "program_feeds";

	private ProgramApi() {
	}

	static void register(Backend b) {
		b.route("GET /api/program/", r -> program(b, r));
		b.route("GET /generalapi/group/details", r -> groups(b, r));
		b.route("PUT /generalapi/programFeed/list", r -> programFeed(b, r));
	}

	/**
	 * api.md 2.2: the program of a dashboard item. The app keeps only the sessions that an answer
	 * lists (ProgramDBAdapter.deletePerticPrg), so the answer lists all of them, not only those
	 * changed since "timestamp"; with each grouped session's groups and the groups the user is in.
	 */
	private static JsonObject program(Backend b, Request r) {
		if (dashboardItem(b, r.q.get("did"), r.q.get("sid"), 3) == null) {
			return Backend.fail("unknown program");
		}
		Map<String, String> all = new HashMap<>(r.q);
		all.put("timestamp", "0");
		JsonObject root = b.contentList(new Request(all, r.tail, r.body, r.contentType), EventApi.MODULES.get(3), "Program");
		JsonArray programGroups = new JsonArray();
		for (JsonElement e : root.getAsJsonArray("data")) {
			String id = e.getAsJsonObject().getAsJsonObject("Program").get("id").getAsString();
			StringBuilder groups = new StringBuilder();
			for (JsonObject group : groups(b, r.q.get("did"))) {
				for (JsonElement item : group.getAsJsonArray("items")) {
					if (item.getAsString().equals(id)) {
						groups.append(groups.length() > 0 ? "," : "").append(group.get("id").getAsString());
					}
				}
			}
			if (groups.length() > 0) {
				JsonObject programGroup = new JsonObject();
				programGroup.addProperty("program", id);
				programGroup.addProperty("groups", groups.toString());
				programGroups.add(programGroup);
			}
		}
		JsonArray userGroups = new JsonArray();
		for (JsonObject group : groups(b, r.q.get("did"))) {
			if (isMember(group, r.q.get("id"))) {
				JsonObject userGroup = new JsonObject();
				userGroup.addProperty("id", group.get("id").getAsString());
				userGroup.addProperty("groupName", group.get("group_name").getAsString());
				userGroups.add(userGroup);
			}
		}
		root.add("ProgramGroups", programGroups);
		root.add("UserGroups", userGroups);
		return root;
	}

	/** api.md 2.7: every group of the program item with its sessions, and the groups deleted. */
	private static JsonObject groups(Backend b, Request r) {
		if (dashboardItem(b, r.q.get("did"), r.q.get("sid"), 3) == null) {
			return Backend.fail("unknown program");
		}
		JsonArray data = new JsonArray();
		for (JsonObject group : groups(b, r.q.get("did"))) {
			JsonObject out = new JsonObject();
			out.addProperty("id", group.get("id").getAsString());
			out.addProperty("group_name", group.get("group_name").getAsString());
			out.addProperty("session_id", r.q.get("sid"));
			out.addProperty("status", group.get("status").getAsString());
			out.addProperty("updated", Backend.format(group.get("updated").getAsLong()));
			JsonArray items = new JsonArray();
			for (JsonElement item : group.getAsJsonArray("items")) {
				JsonObject groupItem = new JsonObject();
				groupItem.addProperty("id", item.getAsString());
				items.add(groupItem);
			}
			out.add("groupItems", items);
			JsonObject wrapped = new JsonObject();
			wrapped.add("Groups", out);
			data.add(wrapped);
		}
		JsonArray deleted = new JsonArray();
		for (JsonElement e : b.deletions(GROUPS)) {
			if (r.q.get("did").equals(Backend.string(e.getAsJsonObject().get("did")))) {
				JsonObject d = new JsonObject();
				d.addProperty("id", e.getAsJsonObject().get("item_id").getAsString());
				deleted.add(d);
			}
		}
		JsonObject root = Backend.ok();
		root.add("data", data);
		root.add("deleted", deleted);
		return root;
	}

	/** api.md 3.9: the address of the item's program feed, a file of this server. */
	private static JsonObject programFeed(Backend b, Request r) {
		if (dashboardItem(b, r.q.get("did"), r.q.get("sid"), 15) != null) {
			for (JsonElement e : b.collection(FEEDS)) {
				JsonObject feed = e.getAsJsonObject();
				if (r.q.get("did").equals(Backend.string(feed.get("did")))) {
					JsonObject data = new JsonObject();
					data.addProperty("feed_url", "http://" + b.partner().get("file_location").getAsString() + feed.get("feed").getAsString());
					data.addProperty("heading_text", feed.get("heading_text").getAsString());
					JsonObject root = Backend.ok();
					root.add("data", data);
					return root;
				}
			}
		}
		return Backend.fail("Intet programfeed");
	}

	private static List<JsonObject> groups(Backend b, String did) {
		List<JsonObject> groups = new ArrayList<>();
		for (JsonElement e : b.collection(GROUPS)) {
			if (did.equals(Backend.string(e.getAsJsonObject().get("did")))) {
				groups.add(e.getAsJsonObject());
			}
		}
		return groups;
	}

	/** Whether the user may see the group: it names no users, or names this one. */
	private static boolean isMember(JsonObject group, String userId) {
		if (!group.has("users")) {
			return true;
		}
		for (JsonElement user : group.getAsJsonArray("users")) {
			if (user.getAsString().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The dashboard item did, when it is a module of type typeId of event sid (sid null: of any
	 * event); else null.
	 */
	static JsonObject dashboardItem(Backend b, String did, String sid, int typeId) {
		JsonObject item;
		try {
			item = b.find(EventApi.DASHBOARD, Integer.parseInt(did));
		} catch (NumberFormatException e) {
			return null;
		}
		if (item == null || item.get("type_id").getAsInt() != typeId
				|| (sid != null && !sid.equals(item.get("sid").getAsString()))) {
			return null;
		}
		return item;
	}
}
