/*
 * Opens Nordic Tech Days and taps tile 14. After the feed has had two seconds to load, it reads
 * the feed text of each visible row and expects the two entries in that order. Tapping the first
 * must start an ACTION_VIEW intent whose data is that entry's link.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaren.klapp.host.Start;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news feed tile asks for the feed's address, lists the feed's entries, and a tap opens an entry's link. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedJobTest extends JobTest {

	@Test
	public void readingTheNewsFeed() throws Exception {
		Activity events = Start.launch();
		DashboardTabActivity tabs = Start.enterEvent(events, "Nordic Tech Days");
		Activity dashboard = Start.tapTile(tabs, 14);
		Start.runMainLooper(2000);
		assertEquals("NYHEDSFEED", ((TextView) dashboard.findViewById(R.id.top_name)).getText().toString());
		ListView list = (ListView) dashboard.findViewById(R.id.news_feed_list);
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			entries.add(((TextView) list.getChildAt(i).findViewById(R.id.feed)).getText().toString());
		}
		assertEquals(Arrays.asList("Workshop places released", "Speakers announced"), entries);

		// getItemIdAtPosition supplies the adapter's own id, so the item-click listener receives
		// the same id a real tap would give it.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://nordictech.example/news/workshops", link.getDataString());
	}
}
