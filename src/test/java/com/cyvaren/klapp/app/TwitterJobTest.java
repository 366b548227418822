/*
 * Runs the Twitter tile of an open event against a Twitter server that is started before each test
 * and stopped after it. signIn plays the browser's part of the OAuth sign-in. expand opens a tweet
 * row so its action rows show, and shownTweets reads the texts of the rows on screen. The tests
 * retweet, reply and tweet and check both the list and the tweets the server holds; they also sign
 * out and back in, and send a reply after the server has stopped.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaren.klapp.host.Start;
import com.cyvaren.klapp.twitter.TwitterServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in to Twitter, reading the tweets of the event's hashtags, retweeting, replying and tweeting. */
@RunWith(RobolectricTestRunner.class)
public class TwitterJobTest extends JobTest {

	private TwitterServer twitter;

	@Before
	public void startTwitter() throws Exception {
		// Port 0 lets the server take a free port; the app reads the REST and OAuth base URLs from
		// these system properties, which are set here before any test launches the app.
		twitter = TwitterServer.start(0, Paths.get(System.getProperty("klapp.twitter.data")));
		System.setProperty("klapp.twitter.rest", twitter.url() + "/1.1/");
		System.setProperty("klapp.twitter.oauth", twitter.url() + "/oauth/");
	}

	@After
	public void stopTwitter() {
		twitter.stop();
	}

	@Test
	public void signingInShowsTheTagsTweetsAndWhatIsSentShowsOnTheNextRead() throws Exception {
		Activity events = Start.launch();
		Activity dashboard = Start.tapTile(Start.enterEvent(events, "Nordic Tech Days"), 11);
		TextView prompt = (TextView) dashboard.findViewById(R.id.twitter_empty_text);
		assertEquals("Log ind med Twitter for at se og skrive tweets", prompt.getText().toString());

		signIn(dashboard);
		ListView list = (ListView) dashboard.findViewById(R.id.comments_list);
		assertEquals(Arrays.asList("Slides from my talk are up #NordicTech #NTD", "Great workshop on offline sync #NTD",
				"Keynote in ten minutes, hall A is filling up #NordicTech"), shownTweets(list));

		// On an opened row, refresh_row starts a retweet and retweet_row starts a reply, as the
		// toasts and the stored tweets below show.
		expand(list, 1).findViewById(R.id.refresh_row).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runMainLooper(500);
		assertEquals("Successfully retweeted", ShadowToast.getTextOfLatestToast());

		expand(list, 0).findViewById(R.id.retweet_row).performClick();
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reply).getView()).append(" Thanks, see you at #NTD");
		// The text is appended, so whatever the dialog prefilled stays at the front of the reply.
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runMainLooper(1000);

		((EditText) dashboard.findViewById(R.id.post_comment)).setText("See you at the reception");
		dashboard.findViewById(R.id.send_btn).performClick();
		Start.runMainLooper(3000);

		// The server holds 7 tweets: the retweet at index 4, the reply at 5, and the new tweet at
		// 6, which gets the #NordicTech tag appended; the list shows these newest first.
		JsonArray held = twitter.tweets();
		assertEquals(7, held.size());
		JsonObject retweet = held.get(4).getAsJsonObject();
		assertEquals(3, retweet.get("retweet_of").getAsInt());
		assertEquals("klapp_tester", retweet.get("user").getAsString());
		assertEquals(4, held.get(5).getAsJsonObject().get("in_reply_to").getAsInt());
		assertEquals("See you at the reception #NordicTech", held.get(6).getAsJsonObject().get("text").getAsString());
		assertEquals(Arrays.asList("See you at the reception #NordicTech", "@annaholm Thanks, see you at #NTD",
				"RT @bjornmadsen: Great workshop on offline sync #NTD"), shownTweets(list).subList(0, 3));
		assertEquals("Klapp Tester", ((TextView) list.getChildAt(0).findViewById(R.id.comment_username)).getText().toString());

		// One's own tweet is not retweeted.
		expand(list, 0).findViewById(R.id.refresh_row).performClick();
		// The refusal is a dialog titled Invalid Operation, and no tweet is added.
		assertEquals("Invalid Operation", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(7, twitter.tweets().size());
	}

	@Test
	public void signingOutAndInAgainShowsEachTweetOnce() throws Exception {
		Activity dashboard = Start.tapTile(Start.enterEvent(Start.launch(), "Nordic Tech Days"), 11);
		signIn(dashboard);
		// Signing out, confirming and signing in again must leave 3 rows, not the earlier 3 plus 3
		// more.
		dashboard.findViewById(R.id.sign_up_icon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runMainLooper(500);
		signIn(dashboard);
		assertEquals(3, ((ListView) dashboard.findViewById(R.id.comments_list)).getAdapter().getCount());
	}

	@Test
	public void aReplyThatCannotBeSentIsReported() throws Exception {
		Activity dashboard = Start.tapTile(Start.enterEvent(Start.launch(), "Nordic Tech Days"), 11);
		signIn(dashboard);
		ListView list = (ListView) dashboard.findViewById(R.id.comments_list);
		expand(list, 0).findViewById(R.id.retweet_row).performClick();
		// The server goes down after the reply dialog opens but before the reply is sent, so
		// sending fails and the error toast shows.
		twitter.stop();
		AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reply).getView()).append(" Thanks");
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runMainLooper(1000);
		assertEquals("An Error occured", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Taps the sign-in prompt. The authorization page in the dialog's WebView signs in the test
	 * account and redirects to the app's callback; the browser's part is played here.
	 */
	private static void signIn(Activity dashboard) throws Exception {
		dashboard.findViewById(R.id.twitter_empty_text).performClick();
		Start.runMainLooper(1000);
		// The WebView is the first child of the sign-in dialog's content; the URL it loaded is
		// fetched here without following redirects.
		WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		browser.setInstanceFollowRedirects(false);
		// The server answers 302 with the callback in Location; passing that to the WebView's
		// client is what the WebView itself would do on the redirect.
		assertEquals(302, browser.getResponseCode());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, browser.getHeaderField("Location"));
		Start.runMainLooper(4000);
	}

	/** Taps a tweet row open, unless it is open, and returns the row. */
	private static View expand(ListView list, int row) {
		// A row counts as open when its refresh_row is shown, so an open row is not tapped again.
		if (!list.getChildAt(row).findViewById(R.id.refresh_row).isShown()) {
			list.getChildAt(row).performClick();
			Start.runMainLooper(500);
		}
		assertTrue(list.getChildAt(row).findViewById(R.id.refresh_row).isShown());
		return list.getChildAt(row);
	}

	private static List<String> shownTweets(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Only the rows laid out as children are read, in screen order.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.comment)).getText().toString());
		}
		return texts;
	}
}
