/*
 * Two tests run the LinkedIn bar of the second event against a LinkedIn server that is started
 * before each test and stopped after it, next to the backend from JobTest. The first test
 * connects, signs in, sets a status and joins the participant list with the LinkedIn profile. It
 * then filters participants to connections, opens one's details and disconnects. The second test
 * cancels on the sign-in page. page fetches the web view's last loaded URL over HTTP, and signIn
 * posts the sign-in form itself and passes the redirect target to the app's web view client.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaren.klapp.host.Start;
import com.cyvaren.klapp.linkedin.LinkedIn;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * In an event with LinkedIn, the member connects through the LinkedIn bar, signs in on
 * LinkedIn's page, writes a status and picks their own participant profile, finds their LinkedIn
 * connections among the participants and one's LinkedIn profile, and disconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkedinJobTest extends JobTest {

	private LinkedIn linkedIn;

	@Before
	public void startLinkedIn() throws Exception {
		// The port comes from the klapp.linkedin URL setting, as JobTest takes the backend's from
		// klapp.server, and the server's data from klapp.linkedin.data.
		linkedIn = LinkedIn.start(URI.create(System.getProperty("klapp.linkedin")).getPort(), Paths.get(System.getProperty("klapp.linkedin.data")));
	}

	@After
	public void stopLinkedIn() {
		linkedIn.stop();
	}

	@Test
	public void connectChooseOwnProfileSeeConnectionsAndDisconnect() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Network Night");
		View bar = tabs.findViewById(R.id.linkedin_tab);
		View frame = tabs.findViewById(R.id.linkedin_frame);
		// The bar's text before connecting is compared again after disconnecting to show it went
		// back to the same state.
		assertEquals(Arrays.asList("Ikke forbundet"), Start.visibleTexts(bar));

		// Connect, and sign in on LinkedIn's page.
		bar.performClick();
		Start.runMainLooper(1000);
		// The frame's first text shows the step the bar is on: the connect hint here, the continue
		// hint after sign-in and the disconnect hint once connected.
		assertEquals(tabs.getString(R.string.linkedin_connect_hint_danish), Start.visibleTexts(frame).get(0));
		frame.findViewById(R.id.linkedin_clicktoconnect).performClick();
		Start.runMainLooper(1000);
		signIn((WebView) frame.findViewById(R.id.webView), "lars@fjord.example", "network2027");
		Start.runMainLooper(3000);
		assertEquals(tabs.getString(R.string.linkedin_continue_hint_danish), Start.visibleTexts(frame).get(0));

		// Continue to the status; under it the participants offer the one of the member's name.
		frame.findViewById(R.id.linkedin_continue).performClick();
		Start.runMainLooper(3000);
		((EditText) frame.findViewById(R.id.linkedin_Status_hint)).setText("Looking for data partners");
		assertTrue(Start.visibleTexts(frame).contains("175"));
		frame.findViewById(R.id.enter_status).performClick();
		Start.runMainLooper(1000);
		// Sending the status leaves the frame with no visible text.
		assertEquals(new ArrayList<String>(), Start.visibleTexts(frame));
		Activity participants = Start.currentTab(tabs);
		ListView list = (ListView) participants.findViewById(R.id.participants_linked_list);
		assertEquals(Arrays.asList("HEAD OF PARTNERSHIPS | FJORD DATA", "Lars Nielsen", "IKKE PÅ LISTEN HER?",
				"DU FÅR BESKED I APP'EN, SÅ SNART DU ER KOMMET PÅ DELTAGERLISTEN"), Start.visibleTexts(list));
		// Row 0 is the member's own participant entry; joining with it brings up a dialog whose
		// positive button completes the join.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Start.runMainLooper(500);
		participants.findViewById(R.id.participants_link_proccednjoin).performClick();
		Start.runMainLooper(2000);
		AlertDialog joined = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Du er nu placeret på deltagerlisten med din LinkedIn profil.", shadowOf(joined).getMessage().toString());
		joined.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runMainLooper(3000);
		assertEquals(Arrays.asList("Lars Nielsen"), Start.visibleTexts(bar));
		// Participant 51 is the member's record: after joining it must carry the social flag, the
		// LinkedIn media type, a media id and the status written above.
		JsonObject lars = backend.find("participants", 51);
		assertEquals(Arrays.asList("Y", "Linkedin", "Lx7aQ2kN01", "Looking for data partners"), Arrays.asList(lars.get("isSocialType").getAsString(),
				lars.get("mediaType").getAsString(), lars.get("mediaTypeId").getAsString(), lars.get("statusText").getAsString()));

		// The member's LinkedIn connections among the participants, and one's LinkedIn profile.
		participants.findViewById(R.id.participants_filter).performClick();
		Start.runMainLooper(500);
		// The filter opens a popup window, so its connections entry is found through the
		// application's latest popup instead of the activity's views.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.connections).performClick();
		Start.runMainLooper(2000);
		assertEquals(Arrays.asList("CTO | NORDLYS SOFTWARE", "Maja Krogh"), Start.visibleTexts(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Start.runMainLooper(4000);
		// The details come up as a fragment of the tab activity under the tag
		// partsipant_details_new_fragment, and Back closes it before the disconnect.
		View detail = tabs.getSupportFragmentManager().findFragmentByTag("partsipant_details_new_fragment").getView();
		assertTrue(Start.visibleTexts(detail).containsAll(Arrays.asList("Maja", "Krogh", "CTO at Nordlys Software", "Aarhus Area, Denmark")));
		// Each skill is followed by a comma, the last one included.
		assertEquals("Java,Cloud architecture,", ((TextView) detail.findViewById(R.id.skills_info)).getText().toString());
		tabs.onBackPressed();
		Start.runMainLooper(1000);

		// Disconnect: signed out of the participant profile, and of LinkedIn on the device.
		bar.performClick();
		Start.runMainLooper(1000);
		assertEquals(tabs.getString(R.string.linkedin_disconnect_hint_danish), Start.visibleTexts(frame).get(0));
		frame.findViewById(R.id.linkedin_disconnect).performClick();
		Start.runMainLooper(2000);
		// Disconnecting must also leave one sign-out record for event 105 and participant 51 on
		// the backend.
		assertEquals("You have been Signed Out successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Ikke forbundet"), Start.visibleTexts(bar));
		JsonObject signOut = backend.items("sign_outs").get(0).getAsJsonObject();
		assertEquals(Arrays.asList("105", "51"), Arrays.asList(signOut.get("sid").getAsString(), signOut.get("pid").getAsString()));
		// Opening the bar again must show the connect hint, so the device is signed out of
		// LinkedIn too and not only of the participant profile.
		bar.performClick();
		Start.runMainLooper(1000);
		assertEquals(tabs.getString(R.string.linkedin_connect_hint_danish), Start.visibleTexts(frame).get(0));
	}

	@Test
	public void cancellingOnLinkedInsPageLeavesTheMemberUnconnected() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Network Night");
		View frame = tabs.findViewById(R.id.linkedin_frame);
		tabs.findViewById(R.id.linkedin_tab).performClick();
		Start.runMainLooper(1000);
		frame.findViewById(R.id.linkedin_clicktoconnect).performClick();
		Start.runMainLooper(1000);
		WebView web = (WebView) frame.findViewById(R.id.webView);
		// The Cancel link's href is taken from the page, entities are undone, and it is given to
		// the web view client, which must treat it as a failed sign-in.
		Matcher cancel = Pattern.compile("<a href=\"([^\"]+)\">Cancel</a>").matcher(page(web));
		assertTrue(cancel.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, unescape(cancel.group(1)));
		Start.runMainLooper(1000);
		assertEquals("LinkedIn sign-in failed", ShadowToast.getTextOfLatestToast());
		assertEquals(tabs.getString(R.string.linkedin_connect_hint_danish), Start.visibleTexts(frame).get(0));
		assertEquals(Arrays.asList("Ikke forbundet"), Start.visibleTexts(tabs.findViewById(R.id.linkedin_tab)));
	}

	/**
	 * Signs in on the page that the web view shows, as its user does: fills in the form and
	 * submits it; the web view is then sent where LinkedIn's answer redirects it. SettingsJobTest
	 * signs in with it too.
	 */
	static void signIn(WebView web, String email, String password) throws Exception {
		String html = page(web);
		// Each value is URL-encoded, so an @ in the email goes out as %40.
		StringBuilder form = new StringBuilder("session_key=" + URLEncoder.encode(email, "UTF-8")
				+ "&session_password=" + URLEncoder.encode(password, "UTF-8"));
		// Every hidden input is copied back, its value first unescaped from HTML and then
		// URL-encoded, so the page's own values return as the server sent them.
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
		while (hidden.find()) {
			form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(unescape(hidden.group(2)), "UTF-8"));
		}
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
		assertTrue(action.find());
		// The form action is resolved against the page's URL, so a relative action also works.
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(shadowOf(web).getLastLoadedUrl()), action.group(1)).openConnection();
		// Redirects are not followed, so the 302 and its Location header stay readable; that
		// location is where the web view would go next.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		// Passing the Location to shouldOverrideUrlLoading lets the app's client act on the
		// redirect as it would in a real web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, post.getHeaderField("Location"));
	}

	/** The page that the web view shows. */
	private static String page(WebView web) throws Exception {
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			// The body is always decoded as UTF-8, whatever the response declares.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String unescape(String html) {
		// &amp; is replaced last, so &amp;lt; becomes &lt; and not <.
		return html.replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&");
	}
}
