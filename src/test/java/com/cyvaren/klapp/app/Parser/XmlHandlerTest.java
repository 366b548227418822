/*
 * Serves a fixed two-item RSS document from a RecordingServer and parses it with
 * XmlHandler.loadProgarmXmlFromNetwork. It checks that entities are decoded, that CDATA markup is
 * kept as plain text, and that fields missing from the sparse second item come back as empty
 * strings. The server is stopped in finally, so a failed assertion does not leave it running.
 */
package com.cyvaren.klapp.app.Parser;

import static org.junit.Assert.assertEquals;

import com.cyvaren.klapp.app.model.ProgramFeedModel;
import com.cyvaren.klapp.app.network.RecordingServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlHandlerTest {

	/**
	 * The first item fills nearly every field and uses an &amp; entity and a CDATA section; the
	 * second has only an id and a title, so it exercises the defaults.
	 */
	private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<rss><channel><title>Program</title>\n"
			+ "<item>\n"
			+ "  <programId>11</programId>\n"
			+ "  <programTitle>Åbent hus &amp; kaffe</programTitle>\n"
			+ "  <shortDescription><![CDATA[<p>Kom <b>forbi</b></p>]]></shortDescription>\n"
			+ "  <startDate>2016-05-04</startDate><startTime>9:30</startTime>\n"
			+ "  <endDate>2016-05-04</endDate><endTime>12:00</endTime>\n"
			+ "  <presenter>Anna</presenter><zipCode>8000</zipCode><city>Aarhus</city>\n"
			+ "  <thumbnailMobileApp>http://x/t.jpg</thumbnailMobileApp>\n"
			+ "  <largeImageMobileApp>http://x/l.jpg</largeImageMobileApp>\n"
			+ "</item>\n"
			+ "<item><programId>12</programId><programTitle>Second</programTitle></item>\n"
			+ "</channel></rss>";

	/** Each item becomes one model in feed order; a tag the item lacks reads "", never null. */
	@Test
	public void parsesEachItemIntoTheModelFields() throws Exception {
		RecordingServer server = new RecordingServer(FEED);
		try {
			ArrayList<ProgramFeedModel> programs = new XmlHandler()
					.loadProgarmXmlFromNetwork(server.url("/feed.xml"));

			assertEquals(2, programs.size());
			ProgramFeedModel first = programs.get(0);
			assertEquals("11", first.programId);
			assertEquals("Åbent hus & kaffe", first.programTitle);
			assertEquals("<p>Kom <b>forbi</b></p>", first.shortDescription);
			assertEquals("2016-05-04 9:30", first.startDate + " " + first.startTime);
			assertEquals("12:00", first.endTime);
			assertEquals("Anna", first.presenter);
			assertEquals("8000 Aarhus", first.zipCode + " " + first.city);
			assertEquals("http://x/t.jpg", first.thumbnailMobileApp);
			assertEquals("http://x/l.jpg", first.largeImageMobileApp);

			ProgramFeedModel second = programs.get(1);
			assertEquals("Second", second.programTitle);
			assertEquals("", second.presenter);
			// No item in the feed carries signupLink, so this shows the default for a tag that
			// appears nowhere.
			assertEquals("", second.signupLink);
		} finally {
			server.stop();
		}
	}
}
