/*
 * Two tests open the info tile of the first event. One reads the page list and opens the first
 * page in the web view. The other leaves the tile again at once and expects the grid back. The
 * second finds the tile by its agItemId instead of through Start.tapTile and clicks the matching
 * child relative to the first visible one.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.host.Start;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The info tile lists the event's pages on the dashboard, newest first; a tap shows the page's HTML. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobTest extends JobTest {

	@Test
	public void readingTheInfoPages() throws Exception {
		Activity events = Start.launch();
		DashboardTabActivity tabs = Start.enterEvent(events, "Nordic Tech Days");
		Activity dashboard = Start.tapTile(tabs, 5);
		assertTrue(dashboard instanceof DashboardActivity);
		Start.runMainLooper(2000);
		ListView list = (ListView) dashboard.findViewById(android.R.id.list);
		// The tab content shows the header, then the category and title of each page, with the
		// newest page first.
		assertEquals(Arrays.asList("INFO", "Praktisk", "Venue and getting there", "Praktisk", "Wi-fi"),
				Start.visibleTexts(dashboard.findViewById(R.id.dashboard_tab_content)));

		// After the tap, the tab content holds the header, the page title and its category, and
		// the page's HTML reaches the web view through loadDataWithBaseURL.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Start.runMainLooper(1000);
		assertEquals(Arrays.asList("INFO", "Venue and getting there", "Praktisk"),
				Start.visibleTexts(dashboard.findViewById(R.id.dashboard_tab_content)));
		WebView page = (WebView) dashboard.findViewById(R.id.webview_content);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Bella Center</h1>"));
	}

	@Test
	public void leavingTheInfoPagesAtOnce() throws Exception {
		Activity events = Start.launch();
		DashboardTabActivity tabs = Start.enterEvent(events, "Nordic Tech Days");
		Activity dashboard = Start.currentTab(tabs);
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((DashboardModel) grid.getAdapter().getItem(i)).agItemId == 5) {
				// Subtracting getFirstVisiblePosition turns the adapter position into an index
				// among the grid's laid-out children.
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getAdapter().getItemId(i));
			}
		}
		// Back to the grid before the info tile's delayed fetch has started.
		Start.runMainLooper(500);
		// Back comes after 500 of looper time; the 3000 run that follows lets any remaining work
		// of the tile run, and the grid must still be shown afterwards.
		dashboard.onBackPressed();
		Start.runMainLooper(3000);
		assertTrue(dashboard.findViewById(R.id.gridview).isShown());
	}
}
