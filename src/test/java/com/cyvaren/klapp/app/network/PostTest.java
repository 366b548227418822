package com.cyvaren.klapp.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Post's three requests against a local server: what arrives there, and what comes back. */
public class PostTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private RecordingServer server;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void postJsonSendsTheBodyAsJsonAndReturnsTheAnswer() throws Exception {
		server = new RecordingServer("{\"success\":\"true\"}");
		String answer = Post.postJson("{\"email\":\"æ@x.dk\"}", server.url("/api?method=stem&appId=7"));

		assertEquals("POST", server.method);
		assertEquals("method=stem&appId=7", server.query);
		assertTrue(server.contentType, server.contentType.startsWith("application/json"));
		assertEquals("{\"email\":\"æ@x.dk\"}", new String(server.body, "UTF-8"));
		assertEquals("{\"success\":\"true\"}", answer);
	}

	/** The vote screens hand the result straight to Gson, which turns null into "no answer". */
	@Test
	public void getJsonReturnsTheBodyOrNullWhenTheServerIsGone() throws Exception {
		server = new RecordingServer("{\"voteList\":[]}");
		String url = server.url("/listVotes?appId=1&pid=3+&value=d");

		assertEquals("{\"voteList\":[]}", Post.getJson(url));
		assertEquals("GET", server.method);
		assertEquals("appId=1&pid=3+&value=d", server.query);

		server.stop();
		assertNull(Post.getJson(url));
	}

	@Test
	public void multipartRequestSendsTheFileAndIdsAndParsesTheAnswer() throws Exception {
		server = new RecordingServer("{\"success\":\"true\",\"message\":\"saved\"}");
		File image = folder.newFile("photo.jpg");
		FileOutputStream out = new FileOutputStream(image);
		out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 0, 1, 2});
		out.close();

		JSONObject answer = Post.multipartRequestNew(server.url("/s?method=updateProfile"),
				image.getPath(), "photo.jpg", "42", "9");

		assertEquals("saved", answer.getString("message"));
		assertEquals("POST", server.method);
		assertTrue(server.contentType.startsWith("multipart/form-data; boundary="));
		String boundary = server.contentType.substring(server.contentType.indexOf('=') + 1);
		String body = new String(server.body, "ISO-8859-1");
		assertTrue(body, body.contains("name=\"pid\"\r\n\r\n42\r\n--" + boundary));
		assertTrue(body, body.contains("name=\"id\"\r\n\r\n9\r\n--" + boundary));
		assertTrue(body, body.contains("name=\"image\"; filename=\"photo.jpg\""));
		assertTrue(body, body.contains("\r\n\r\n\u00FF\u00D8\u0000\u0001\u0002\r\n--" + boundary + "--\r\n"));
	}
}
