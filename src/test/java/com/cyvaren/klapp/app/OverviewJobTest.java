/*
 * Checks that tile 8 finishes the dashboard tabs without starting another activity, leaving the
 * event list alive and still showing the event. It then edits dashboard item 1008 in the backend
 * to make it a tab (tabitem 1, taborder 5), re-enters the event, and expects the OVERSIGT tab to
 * behave the same way.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The OVERSIGT tile, and the OVERSIGT tab where the event has one, leave the event for the event list. */
@RunWith(RobolectricTestRunner.class)
public class OverviewJobTest extends JobTest {

	@Test
	public void overviewLeavesTheEvent() throws Exception {
		Activity events = Start.launch();
		assertTrue(events instanceof EventsActivity);
		DashboardTabActivity tabs = Start.enterEvent(events, "Nordic Tech Days");
		Start.tapTile(tabs, 8);
		assertTrue(tabs.isFinishing());
		// A null next-started activity shows the tap only finished the tabs and did not launch the
		// event list anew.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(events.isFinishing());
		assertTrue(Start.visibleTexts(events.getWindow().getDecorView()).contains("Nordic Tech Days"));

		JsonObject asTab = new JsonObject();
		asTab.addProperty("tabitem", 1);
		asTab.addProperty("taborder", 5);
		backend.update("dashboard", 1008, asTab);
		tabs = Start.enterEvent(events, "Nordic Tech Days");
		Start.tapTab(tabs, "OVERSIGT");
		assertTrue(tabs.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
