/*
 * Two tests check the events screen. The first reads the three pager pages through titles, then
 * changes the backend's events and launches again to see the lists follow. The second stops the
 * screen just after start-up and resumes it, and the ongoing list must still fill. titles taps a
 * tab, lets the looper run and reads the SessionModel titles from that page's list adapter.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvaren.klapp.app.model.SessionModel;
import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app starts, syncs the events from the backend and lists them as ongoing, upcoming and ended. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobTest extends JobTest {

	@Test
	public void eventsAreListedByTimeAndANewSyncFollowsTheBackend() throws Exception {
		Activity events = Start.launch();
		assertTrue(events instanceof EventsActivity);
		// Page 0 sits behind the ongoing tab, page 1 behind upcoming and page 2 behind finished;
		// each call taps the tab before reading.
		assertEquals(Arrays.asList("Nordic Tech Days", "Nordic Network Night"), titles(events, 0, R.id.ongoing));
		assertEquals(Arrays.asList("Partner Summit", "Members' Meetup"), titles(events, 1, R.id.upcomming));
		assertEquals(Arrays.asList("Spring Workshop"), titles(events, 2, R.id.finished));

		// Deleting event 103 must empty the ended page, so that is the ended event; event 102
		// keeps its place in the upcoming page under its new name.
		backend.deleteEvent(103);
		JsonObject change = new JsonObject();
		change.addProperty("name", "Partner Summit 2027");
		backend.changeEvent(102, change);

		// A fresh launch syncs again, and the lists read afterwards must reflect the deletion and
		// the rename.
		events = Start.launch();
		assertEquals(Arrays.asList("Partner Summit 2027", "Members' Meetup"), titles(events, 1, R.id.upcomming));
		assertEquals(new ArrayList<String>(), titles(events, 2, R.id.finished));
	}

	@Test
	public void eventsAreListedWhenTheScreenIsLeftInItsFirstSecondAndShownAgain() throws Exception {
		// setup runs create, start and resume; pausing and stopping at once, then running 1500
		// before restarting, leaves the screen while its first sync may still be running.
		ActivityController<EventsActivity> screen = Robolectric.buildActivity(EventsActivity.class).setup();
		screen.pause().stop();
		Start.runMainLooper(1500);
		screen.restart().start().resume();
		Start.runMainLooper(3000);
		assertEquals(Arrays.asList("Nordic Tech Days", "Nordic Network Night"), titles(screen.get(), 0, R.id.ongoing));
		screen.pause().stop().destroy();
	}

	/** The titles in one page of the events pager, after a tap on its tab. */
	private static List<String> titles(Activity events, int page, int tab) {
		// The tab click and the short looper run come before the fragment is looked up by the
		// pager's tag for that position.
		events.findViewById(tab).performClick();
		Start.runMainLooper(500);
		Fragment fragment = ((FragmentActivity) events).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.myViewPager + ":" + page);
		ListAdapter adapter = ((ListView) fragment.getView().findViewById(R.id.events_list)).getAdapter();
		List<String> titles = new ArrayList<String>();
		// When a page has no adapter the loop never runs, so the method returns an empty list, as
		// the emptied ended page expects.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add(((SessionModel) adapter.getItem(i)).agSessionListTitle);
		}
		return titles;
	}
}
