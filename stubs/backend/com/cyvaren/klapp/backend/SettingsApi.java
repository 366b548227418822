/*
 * Part of the backend stand-in (see Backend): the settings and profile calls of api.md 3.7, 3.8,
 * 4.6, 6.3 and 6.4. The about text, a participant's sign-out and status text, the signed-in
 * user's profile (their participant's), its changes, their new photo and their password.
 */
package com.cyvaren.klapp.backend;

import com.cyvaren.klapp.backend.Backend.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class SettingsApi {

	/** The app's about page: one item {id, html_content}. */
	static final String ABOUT = "about";
	/** Sign-outs of a participant profile on a device: {sid, did, pid, value (registration id)}. */
	static final String SIGN_OUTS = "sign_outs";
	/** Uploaded profile photos: {pid, user, name, content_type, data (Base64)}. */
	static final String PROFILE_IMAGES = "profile_images";

	private SettingsApi() {
	}

	static void register(Backend b) {
		b.route("GET /api/about/*", r -> about(b, r));
		b.route("PUT /generalapi/participant/signOut", r -> signOut(b, r));
		b.route("PUT /generalapi/participant/statusText", r -> statusText(b, r));
		b.route("POST /webservices?procedure=settings&method=settings", r -> settings(b, r));
		b.route("POST /webservices?procedure=settings&method=updateProfile", r -> updateProfile(b, r));
	}

	/** api.md 4.6: the about page of the app that the path names. */
	private static JsonObject about(Backend b, Request r) {
		if (!b.appId().equals(r.tail) || b.collection(ABOUT).size() == 0) {
			return Backend.fail("unknown app");
		}
		JsonObject about = b.collection(ABOUT).get(0).getAsJsonObject();
		JsonObject data = new JsonObject();
		data.add("id", about.get("id"));
		data.add("html_content", about.get("html_content"));
		JsonObject root = Backend.ok();
		root.add("partner", b.partner());
		root.add("data", data);
		return root;
	}

	/** api.md 3.7: the participant's profile is signed out on the device. */
	private static JsonObject signOut(Backend b, Request r) {
		if (event(b, r.q.get("sid")) == null || participant(b, r.q.get("pid")) == null) {
			return Backend.fail("unknown event or participant");
		}
		JsonObject signOut = new JsonObject();
		signOut.addProperty("sid", r.q.get("sid"));
		signOut.addProperty("did", r.q.get("did"));
		signOut.addProperty("pid", r.q.get("pid"));
		signOut.addProperty("value", r.q.get("value"));
		b.add(SIGN_OUTS, signOut);
		return Backend.ok();
	}

	/** api.md 3.8: the participant's status text. */
	private static JsonObject statusText(Backend b, Request r) {
		JsonObject participant = participant(b, r.q.get("pid"));
		String text = r.q.get("statusText");
		if (event(b, r.q.get("sid")) == null || participant == null || text == null) {
			return Backend.fail("unknown event or participant");
		}
		JsonObject change = new JsonObject();
		change.addProperty("statusText", text);
		b.update(EventApi.MODULES.get(4), participant.get("id").getAsInt(), change);
		return Backend.ok();
	}

	/** api.md 6.3: the profile of the user's participant ("user") or of a participant ("linkedin"). */
	private static JsonObject settings(Backend b, Request r) {
		JsonObject body = r.json();
		JsonObject participant = profileOwner(b, body);
		if (participant == null) {
			return Backend.fail("unknown participant");
		}
		JsonObject profile = new JsonObject();
		for (String key : new String[] {"id", "name", "company", "isSocialType", "mediaType", "mediaTypeId",
				"statusText", "title", "email", "mobile_no", "description"}) {
			profile.addProperty(key, text(participant, key));
		}
		String image = text(participant, "image");
		String files = b.partner().get("file_location").getAsString();
		profile.addProperty("image", image.isEmpty() || image.startsWith("http") ? image : "http://" + files + image);
		profile.addProperty("created", participant.has("created") ? text(participant, "created")
				: Backend.format(participant.get("updated").getAsLong()));
		profile.addProperty("updated", Backend.format(participant.get("updated").getAsLong()));
		profile.addProperty("contentId", text(participant, "did"));
		profile.addProperty("profile_url", text(participant, "profile_url"));
		JsonObject data = new JsonObject();
		data.add("Participant", profile);
		data.add("version", body.get("version"));
		JsonObject root = Backend.ok();
		root.add("partner", b.partner());
		root.add("data", data);
		return root;
	}

	/**
	 * api.md 6.4: one URL, three bodies: a new photo (multipart), a password change (JSON with
	 * "oldPassword") or the profile's fields (JSON).
	 */
	private static JsonObject updateProfile(Backend b, Request r) {
		if (r.contentType != null && r.contentType.startsWith("multipart/form-data")) {
			return photo(b, r);
		}
		JsonObject body = r.json();
		if (body.has("oldPassword")) {
			return password(b, r, body);
		}
		JsonObject participant = profileOwner(b, body);
		String name = Backend.string(body.get("firstName"));
		if (participant == null || name == null || name.trim().isEmpty()) {
			return Backend.fail("unknown participant or no name");
		}
		JsonObject change = new JsonObject();
		change.addProperty("name", name);
		String[][] keys = {{"title", "title"}, {"company", "company"}, {"description", "description"},
				{"email", "email"}, {"mobileNumber", "mobile_no"}, {"publicProfileUrl", "profile_url"},
				{"statusText", "statusText"}, {"image", "image"}};
		for (String[] key : keys) {
			if (body.has(key[0])) {
				change.addProperty(key[1], Backend.string(body.get(key[0])));
			}
		}
		b.update(EventApi.MODULES.get(4), participant.get("id").getAsInt(), change);
		return Backend.ok();
	}

	/** The user's new password, when the current one is right and the new one is typed twice alike. */
	private static JsonObject password(Backend b, Request r, JsonObject body) {
		JsonObject user = user(b, body);
		String newPassword = Backend.string(body.get("newpassword"));
		if (user == null || !Backend.string(user.get("sid")).equals(r.q.get("sid"))) {
			return Backend.fail("Ukendt bruger");
		}
		if (!user.get("password").getAsString().equals(Backend.string(body.get("oldPassword")))) {
			return Backend.fail("Forkert adgangskode");
		}
		if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(Backend.string(body.get("confirmpassword")))) {
			return Backend.fail("De nye adgangskoder er ikke ens");
		}
		JsonObject change = new JsonObject();
		change.addProperty("password", newPassword);
		b.update(EventApi.USERS, user.get("id").getAsInt(), change);
		JsonObject answer = Backend.ok();
		answer.addProperty("message", "Adgangskoden er ændret");
		return answer;
	}

	/** The user's new photo: the file of the part "image", with the ids as "pid" and "id". */
	private static JsonObject photo(Backend b, Request r) {
		Map<String, String[]> parts = multipart(r);
		JsonObject ids = new JsonObject();
		for (String key : new String[] {"pid", "id"}) {
			if (parts.containsKey(key)) {
				ids.addProperty(key, parts.get(key)[2]);
			}
		}
		JsonObject user = user(b, ids);
		String[] image = parts.get("image");
		if (user == null || image == null || image[2].isEmpty()) {
			return Backend.fail("unknown user or no image");
		}
		JsonObject photo = new JsonObject();
		photo.add("pid", ids.get("pid"));
		photo.add("user", user.get("id"));
		photo.addProperty("name", image[0]);
		photo.addProperty("content_type", image[1]);
		photo.addProperty("data", Base64.getEncoder().encodeToString(image[2].getBytes(StandardCharsets.ISO_8859_1)));
		b.add(PROFILE_IMAGES, photo);
		JsonObject change = new JsonObject();
		change.addProperty("image", "profiles/" + image[0]);
		b.update(EventApi.MODULES.get(4), user.get("participant").getAsInt(), change);
		JsonObject answer = Backend.ok();
		answer.addProperty("message", "Billedet er gemt");
		return answer;
	}

	/**
	 * The parts of a multipart/form-data body by name: {file name, content type, content}, the
	 * content's bytes as ISO-8859-1 characters.
	 */
	private static Map<String, String[]> multipart(Request r) {
		Map<String, String[]> parts = new HashMap<>();
		String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + "boundary=".length());
		String body = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String head = part.substring(0, end);
			String name = attribute(head, "name");
			String type = head.contains("Content-Type: ") ? head.substring(head.indexOf("Content-Type: ") + 14).trim() : "";
			parts.put(name, new String[] {attribute(head, "filename"), type, part.substring(end + 4, part.length() - 2)});
		}
		return parts;
	}

	private static String attribute(String head, String key) {
		int at = head.indexOf(" " + key + "=\"");
		if (at < 0) {
			return "";
		}
		int from = at + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	/** The participant whose profile a body names: its user's ("user", with "id") or its own. */
	private static JsonObject profileOwner(Backend b, JsonObject body) {
		if ("user".equals(Backend.string(body.get("mediaType")))) {
			JsonObject user = user(b, body);
			return user == null ? null : participant(b, Backend.string(user.get("participant")));
		}
		return participant(b, Backend.string(body.get("pid")));
	}

	/** The user with the body's "id" who is the participant "pid", or null. */
	private static JsonObject user(Backend b, JsonObject body) {
		String id = Backend.string(body.get("id"));
		String pid = Backend.string(body.get("pid"));
		for (JsonElement e : b.collection(EventApi.USERS)) {
			JsonObject user = e.getAsJsonObject();
			if (user.get("id").getAsString().equals(id) && user.has("participant")
					&& user.get("participant").getAsString().equals(pid)) {
				return user;
			}
		}
		return null;
	}

	private static JsonObject participant(Backend b, String id) {
		try {
			return b.find(EventApi.MODULES.get(4), Integer.parseInt(id));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	private static JsonObject event(Backend b, String sid) {
		try {
			return b.find(Backend.SESSIONS, Integer.parseInt(sid));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	private static String text(JsonObject o, String key) {
		String value = Backend.string(o.get(key));
		return value == null ? "" : value;
	}
}
