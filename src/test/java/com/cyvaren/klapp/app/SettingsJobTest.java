/*
 * Checks the settings tab in two events: the push toggle and about page in an open event, and the
 * LinkedIn status text in an event that uses LinkedIn. openStatusText connects LinkedIn through
 * its web sign-in, joins as one's own participant and then unticks LinkedIn in the settings. Both
 * status tests start from that screen, with a LinkedIn server running on the port of the
 * klapp.linkedin system property.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaren.klapp.host.Start;
import com.cyvaren.klapp.linkedin.LinkedIn;

import java.net.URI;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings of an event turn its push notifications off, show the about page, and set
 * the status text of one's own participant profile in an event with LinkedIn.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends JobTest {

	@Test
	public void pushGoesOffAndAboutShowsItsText() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Tech Days");
		Activity settings = Start.tapTile(tabs, 9);
		CheckBox push = (CheckBox) settings.findViewById(R.id.pushNotificationCheckBox);
		assertTrue(push.isChecked());
		// Unticking push stores enabled 0 on the device record; leaving for the dashboard and
		// coming back rebuilds the settings, which must show the box unticked.
		push.performClick();
		Start.runMainLooper(2000);
		assertEquals(0, backend.items("devices").get(0).getAsJsonObject().get("enabled").getAsInt());
		Start.tapTab(tabs, "DASHBOARD");
		settings = Start.tapTab(tabs, "INDSTILLINGER");
		assertFalse(((CheckBox) settings.findViewById(R.id.pushNotificationCheckBox)).isChecked());

		settings.findViewById(R.id.about_field).performClick();
		Start.runMainLooper(2000);
		assertEquals("Om Klapp", ((TextView) settings.findViewById(R.id.settings_text)).getText().toString());
		// The about WebView must receive the stored html_content unchanged.
		assertEquals(backend.items("about").get(0).getAsJsonObject().get("html_content").getAsString(),
				shadowOf((WebView) settings.findViewById(R.id.aboutWebView)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void statusTextOfTheOwnLinkedInProfileIsSet() throws Exception {
		// The server listens on the port of the URL the app is configured with and serves data
		// from klapp.linkedin.data; the finally block stops it even when a check fails.
		LinkedIn linkedIn = LinkedIn.start(URI.create(System.getProperty("klapp.linkedin")).getPort(), Paths.get(System.getProperty("klapp.linkedin.data")));
		try {
			Activity settings = openStatusText();
			((EditText) settings.findViewById(R.id.linkedin_Status_hint)).setText("Ved standen hele aftenen");
			// The counter shows how many of 200 characters are left: "Ved standen hele aftenen"
			// has 24, so 176 remain.
			assertEquals("176", ((TextView) settings.findViewById(R.id.character_count_settings)).getText().toString());
			settings.findViewById(R.id.status_update).performClick();
			Start.runMainLooper(2000);
			assertEquals("Success", ShadowToast.getTextOfLatestToast());
			assertEquals("Ved standen hele aftenen", backend.find("participants", 51).get("statusText").getAsString());
		} finally {
			linkedIn.stop();
		}
	}

	@Test
	public void aStatusTextThatTheBackendRefusesIsReportedAsFailed() throws Exception {
		LinkedIn linkedIn = LinkedIn.start(URI.create(System.getProperty("klapp.linkedin")).getPort(), Paths.get(System.getProperty("klapp.linkedin.data")));
		try {
			Activity settings = openStatusText();
			((EditText) settings.findViewById(R.id.linkedin_Status_hint)).setText("Ved standen hele aftenen");
			// The organiser has removed the participant meanwhile.
			backend.delete("participants", 51);
			// With participant 51 deleted after the text was typed, the backend refuses the update
			// and the toast says Failed.
			settings.findViewById(R.id.status_update).performClick();
			Start.runMainLooper(2000);
			assertEquals("Failed", ShadowToast.getTextOfLatestToast());
		} finally {
			linkedIn.stop();
		}
	}

	/**
	 * Connects LinkedIn and chooses one's own participant profile, as in LinkedinJobTest, then
	 * unticks LinkedIn in the settings, which opens the status text.
	 */
	private static Activity openStatusText() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Network Night");
		View frame = tabs.findViewById(R.id.linkedin_frame);
		// The LinkedIn tab shows its frame; the steps then connect, sign in through the WebView
		// with LinkedinJobTest's helper, continue and enter a status.
		tabs.findViewById(R.id.linkedin_tab).performClick();
		Start.runMainLooper(1000);
		frame.findViewById(R.id.linkedin_clicktoconnect).performClick();
		Start.runMainLooper(1000);
		LinkedinJobTest.signIn((WebView) frame.findViewById(R.id.webView), "lars@fjord.example", "network2027");
		Start.runMainLooper(3000);
		frame.findViewById(R.id.linkedin_continue).performClick();
		Start.runMainLooper(3000);
		((EditText) frame.findViewById(R.id.linkedin_Status_hint)).setText("Looking for data partners");
		frame.findViewById(R.id.enter_status).performClick();
		Start.runMainLooper(1000);
		// The first participant in the linked list is picked as one's own; proceeding asks for
		// confirmation, which the positive button accepts.
		ListView list = (ListView) Start.currentTab(tabs).findViewById(R.id.participants_linked_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Start.runMainLooper(500);
		Start.currentTab(tabs).findViewById(R.id.participants_link_proccednjoin).performClick();
		Start.runMainLooper(2000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runMainLooper(3000);

		Activity settings = Start.tapTab(tabs, "INDSTILLINGER");
		CheckBox linkedin = (CheckBox) settings.findViewById(R.id.linkedinLoginCheckBox);
		assertTrue(linkedin.isShown() && linkedin.isChecked());
		linkedin.performClick();
		Start.runMainLooper(1000);
		// After unticking, the decor view shows only the empty status counter at 200 and the two
		// buttons.
		assertEquals(Arrays.asList("200", "Opdater status", "Afbryd LinkedIn"), Start.visibleTexts(settings.getWindow().getDecorView()));
		return settings;
	}
}
