/*
 * Opens the event list, enters one event's dashboard, taps a tile and checks the screen that
 * opens: its title text, and the URL its WebView last loaded, which must lie under the backend's
 * files folder.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvaren.klapp.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web content tile opens WebContentActivity, which loads the page that WebContent/ names for the item. */
@RunWith(RobolectricTestRunner.class)
public class WebContentJobTest extends JobTest {

	@Test
	public void showingTheWebContent() throws Exception {
		Activity events = Start.launch();
		DashboardTabActivity tabs = Start.enterEvent(events, "Nordic Tech Days");
		// The tile index is what picks the tile here; the instanceof check below fails if it opens
		// some other activity.
		Start.tapTile(tabs, 18);
		Activity web = Start.openNext();
		assertTrue(web instanceof WebContentActivity);
		assertEquals("Webindhold", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
		WebView page = (WebView) web.findViewById(R.id.web_content_view);
		// Robolectric's WebView shadow records the URL passed to it, so this checks the address
		// asked for, not the page content.
		assertEquals(backend.url() + "/files/webcontent/index.html", shadowOf(page).getLastLoadedUrl());
	}
}
