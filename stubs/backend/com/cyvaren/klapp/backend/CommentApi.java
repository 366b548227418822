/*
 * Part of the backend stand-in (see Backend): the comment wall of api.md 4.1 and 4.2. A comments
 * item's wall (its id is the item's id) and the comments posted to it, kept in "comments".
 */
package com.cyvaren.klapp.backend;

import com.cyvaren.klapp.backend.Backend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class CommentApi {

	private CommentApi() {
	}

	static void register(Backend b) {
		b.route("GET /api/comments", r -> comments(b, r));
		b.route("GET /commentapi/commentsPost", r -> post(b, r));
	}

	/**
	 * api.md 4.1: up to "limit" comments of the wall, by id: the newest (flag 2), those just
	 * before "postid" (flag 0) or just after it (flag 1).
	 */
	private static JsonObject comments(Backend b, Request r) {
		if (ProgramApi.dashboardItem(b, r.q.get("did"), r.q.get("sid"), 10) == null) {
			return Backend.fail("unknown comments");
		}
		int flag = r.intParam("flag");
		long postId = r.intParam("postid");
		List<JsonObject> wall = new ArrayList<>();
		for (JsonElement e : b.collection(EventApi.MODULES.get(10))) {
			JsonObject comment = e.getAsJsonObject();
			long id = comment.get("id").getAsLong();
			if (r.q.get("did").equals(Backend.string(comment.get("did")))
					&& (flag == 2 || (flag == 0 && id < postId) || (flag == 1 && id > postId))) {
				wall.add(comment);
			}
		}
		wall.sort((x, y) -> Long.compare(x.get("id").getAsLong(), y.get("id").getAsLong()));
		int limit = r.intParam("limit");
		if (wall.size() > limit) {
			wall = flag == 1 ? wall.subList(0, limit) : wall.subList(wall.size() - limit, wall.size());
		}
		JsonArray choices = new JsonArray();
		for (JsonObject comment : wall) {
			JsonObject out = comment.deepCopy();
			out.remove("updated");
			choices.add(out);
		}
		JsonObject thread = new JsonObject();
		thread.addProperty("id", r.intParam("did"));
		thread.add("choices", choices);
		JsonObject wrapped = new JsonObject();
		wrapped.add("Comments", thread);
		JsonArray data = new JsonArray();
		data.add(wrapped);
		JsonObject root = Backend.ok();
		root.add("data", data);
		return root;
	}

	/**
	 * api.md 4.2: posts a comment to wall "cid" of comments item "did". The post must have text;
	 * the writer is the name (and contact) the app sends, possibly none.
	 */
	private static JsonObject post(Backend b, Request r) {
		if (ProgramApi.dashboardItem(b, r.q.get("did"), null, 10) == null || !r.q.get("did").equals(r.q.get("cid"))) {
			return Backend.fail("unknown comments");
		}
		String post = r.q.get("post");
		if (post == null || post.trim().isEmpty()) {
			return Backend.fail("empty comment");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("did", r.intParam("did"));
		comment.addProperty("posts", post);
		comment.addProperty("user_name", r.q.get("uname"));
		comment.addProperty("user_email", r.q.get("uemail"));
		comment.addProperty("user_mobile", r.q.get("um"));
		comment.addProperty("image_url", r.q.get("imageUrl"));
		comment.addProperty("created", Backend.format(Backend.now()));
		b.add(EventApi.MODULES.get(10), comment);
		return Backend.ok();
	}
}
