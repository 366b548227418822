/*
 * Drives the news screens of an open event and checks them against the backend's news collection.
 * The first test opens the list from the dashboard tile, opens the first item, and then changes
 * the backend directly by adding one item and deleting another. It then switches tabs away and
 * back so the list reloads. The second test stops the backend first and checks only that the
 * list's progress bar ends up hidden.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.cyvaren.klapp.backend.Backend;
import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news tile opens the NYHEDER tab's list; a tap shows the item; the list resyncs what was added and deleted. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest extends JobTest {

	@Test
	public void readingTheNews() throws Exception {
		Activity events = Start.launch();
		DashboardTabActivity tabs = Start.enterEvent(events, "Nordic Tech Days");
		Activity news = Start.tapTile(tabs, 1);
		assertTrue(news instanceof NewsActivity);
		Start.runMainLooper(2000);
		assertEquals("NYHEDER", ((TextView) news.findViewById(R.id.topnews_text)).getText().toString());
		ListView list = (ListView) news.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Welcome to Nordic Tech Days", "Keynote moved to hall A"), titles(list));

		// The relative time is read from the row before the tap because the detail header must
		// show the same string; it is Danish, so it ends in "siden".
		String relativeTime = ((TextView) list.getChildAt(0).findViewById(R.id.newslist_titletext)).getText().toString();
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Start.runMainLooper(2000);
		assertEquals("Welcome to Nordic Tech Days", ((TextView) news.findViewById(R.id.news_transparent_text)).getText().toString());
		assertEquals(relativeTime, ((TextView) news.findViewById(R.id.news_description_head)).getText().toString());
		assertTrue(relativeTime.endsWith("siden"));
		WebView body = (WebView) news.findViewById(R.id.news_webview);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Doors open at 8.30"));
		ImageView image = (ImageView) news.findViewById(R.id.news_detail_header);
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// An item created now with empty image fields, formatted by the backend's own formatter;
		// with item 2 deleted, the reload must show one addition and one removal.
		JsonObject added = new JsonObject();
		added.addProperty("did", 1001);
		added.addProperty("title", "Lunch is served");
		added.addProperty("body", "<p>Lunch in the foyer.</p>");
		added.addProperty("news_image_thumb", "");
		added.addProperty("news_image", "");
		added.addProperty("created", Backend.format(Backend.now()));
		backend.add("news", added);
		backend.delete("news", 2);
		// Leaving for the dashboard and tapping NYHEDER again gives a fresh news screen, so the
		// list is looked up again below.
		Start.tapTab(tabs, "DASHBOARD");
		news = Start.tapTab(tabs, "NYHEDER");
		Start.runMainLooper(2000);
		list = (ListView) news.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Lunch is served", "Welcome to Nordic Tech Days"), titles(list));
	}

	@Test
	public void theListStopsLoadingWhenTheBackendCannotBeReached() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Tech Days");
		backend.stop();
		Activity news = Start.tapTile(tabs, 1);
		Start.runMainLooper(2000);
		assertEquals(View.INVISIBLE, news.findViewById(R.id.news_list_progbar).getVisibility());
	}

	/**
	 * Reads the description view of each row the ListView has laid out, so only rows on screen
	 * count, not every item in the adapter.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.newslist_descriptiontext)).getText().toString());
		}
		return titles;
	}
}
