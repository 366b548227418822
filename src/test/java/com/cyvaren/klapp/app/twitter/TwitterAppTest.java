/*
 * Points TwitterApp at a RecordingServer through a system property, stores a token pair in its
 * shared preferences, and asks for an older page of tweets for two tags. The server answers with a
 * one-tweet search result. The test then decodes the recorded query and checks the mapped
 * CommentModel field by field.
 */
package com.cyvaren.klapp.app.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvaren.klapp.app.model.CommentModel;
import com.cyvaren.klapp.app.network.RecordingServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

/** getTweetsList asks twitter4j's search for any of the tags, older than the last shown id, and maps the tweets. */
@RunWith(RobolectricTestRunner.class)
public class TwitterAppTest {

	private RecordingServer server;

	@After
	public void stop() {
		server.stop();
		// Cleared so the override does not carry into other tests run in the same JVM.
		System.clearProperty(TwitterApp.REST_PROPERTY);
	}

	@Test
	public void olderPageSearchesTheTagsBelowTheLastIdAndMapsTweets() throws Exception {
		// One status with id 98 and a fixed created_at, so every mapped field has a known value to
		// compare.
		server = new RecordingServer("{\"statuses\":[{\"id\":98,\"id_str\":\"98\",\"text\":\"hello #a\","
				+ "\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\",\"retweeted\":false,"
				+ "\"user\":{\"id\":5,\"name\":\"Ann\",\"screen_name\":\"ann\",\"profile_image_url_https\":\"https://img/ann.png\"}}],"
				+ "\"search_metadata\":{\"max_id\":98,\"since_id\":0,\"count\":10,\"completed_in\":0.01,\"query\":\"q\",\"refresh_url\":\"?q=q\"}}");
		System.setProperty(TwitterApp.REST_PROPERTY, server.url("/1.1"));
		// commit writes synchronously, so both values are stored before the next line runs.
		RuntimeEnvironment.getApplication().getSharedPreferences(TwitterApp.PREFS, 0).edit()
				.putString(TwitterApp.KEY_TOKEN, "t").putString(TwitterApp.KEY_TOKEN_SECRET, "s").commit();

		// Count 10 and last shown id 100 appear as count=10 and max_id=99 in the query asserted
		// below: one below the last id, so that tweet is not fetched again.
		ArrayList<CommentModel> tweets = new TwitterApp(RuntimeEnvironment.getApplication(), "k", "c")
				.getTweetsList(new ArrayList<String>(Arrays.asList("#a", "#b")), 10, 100, 0);

		// Decoded first because the client percent-encodes the query, including the # signs and
		// spaces.
		String query = URLDecoder.decode(server.query, "UTF-8");
		assertTrue(query, query.contains("q=#a OR #b") && query.contains("max_id=99") && query.contains("count=10"));
		assertEquals(1, tweets.size());
		CommentModel tweet = tweets.get(0);
		assertEquals(98, tweet.agCommentID);
		assertEquals("hello #a", tweet.agComment);
		assertEquals("Ann", tweet.agCommentatorName);
		assertEquals("ann", tweet.twitterHandle);
		assertEquals("https://img/ann.png", tweet.twitterImageUrl);
		// created_at Wed Aug 27 13:08:45 +0000 2008 is 1219842525 in Unix seconds, so the date is
		// mapped to seconds, not milliseconds.
		assertEquals(1219842525L, tweet.agCommentDate);
	}
}
