/*
 * Runs RestClient's static calls against a RecordingServer that answers {"success":true} to every
 * request, then reads what the server recorded of the last request. A new server starts before
 * each test and stops after it.
 */
package com.cyvaren.klapp.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvaren.klapp.app.network.RecordingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** RestClient's calls against a local server: the method, the empty PUT body, the LinkedIn header. */
public class RestClientTest {

	private RecordingServer server;

	@Before
	public void start() throws Exception {
		server = new RecordingServer("{\"success\":true}");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void httpPutSendsAnEmptyPutAndReturnsTheBody() throws Exception {
		// The server keeps the query raw, so it must arrive unchanged; a zero-length body shows
		// the PUT carried no content.
		assertEquals("{\"success\":true}", RestClient.httpPut(server.url("/programFeed/list?appId=1&sid=2&did=3")));
		assertEquals("PUT", server.method);
		assertEquals("appId=1&sid=2&did=3", server.query);
		assertEquals(0, server.body.length);
	}

	@Test
	public void httpGetsReturnTheBodyAndOnlyTheHeaderVariantAsksForJson() throws Exception {
		assertEquals("{\"success\":true}", RestClient.httpGet(server.url("/people?format=json")));
		assertEquals("GET", server.method);
		// The plain GET carries no x-li-format header, while httpGetWithHeader sends it with the
		// value json.
		assertNull(server.liFormat);

		assertEquals("{\"success\":true}", RestClient.httpGetWithHeader(server.url("/connections?oauth2_access_token=t")));
		assertEquals("GET", server.method);
		assertEquals("json", server.liFormat);
	}
}
