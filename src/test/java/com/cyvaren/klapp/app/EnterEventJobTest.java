/*
 * Four Robolectric tests drive event entry through the Start helpers and check both the screens
 * and the records that the backend from JobTest holds. Each test starts with Start.launch and
 * reaches the tab activity with Start.enterEvent. It then reads views by id, changes backend data
 * and runs the main looper between steps so the app's posted work and polls take effect before
 * each assertion. The last test changes the shared GlobalHandler.hideButton through the UI and
 * sets it back to false in a finally block, so later tests in the same process start with it
 * false.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Entering an event asks for push, registers the device, syncs the dashboard and polls its
 * badges; Back leaves it, and so does a poll that finds the event gone.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterEventJobTest extends JobTest {

	@Test
	public void enteringAnEventShowsItsTilesAndBadges() throws Exception {
		Activity events = Start.launch();
		DashboardTabActivity tabs = Start.enterEvent(events, "Nordic Tech Days");

		// The first stored device record is this device's registration: its value must equal the
		// registration id the app keeps, and its sid is 101, the same id the second test deletes
		// as this event.
		JsonObject device = backend.items("devices").get(0).getAsJsonObject();
		assertEquals(GlobalHandler.getRegId(tabs), device.get("value").getAsString());
		assertEquals(101, device.get("sid").getAsInt());

		Activity dashboard = Start.currentTab(tabs);
		assertTrue(dashboard instanceof DashboardActivity);
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		List<String> tiles = new ArrayList<String>();
		// Tile names come from the adapter rather than the child views, so tiles the grid has not
		// laid out still count.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			tiles.add(((DashboardModel) grid.getAdapter().getItem(i)).agDashboardName);
		}
		// Every item of the event but the messages, which need a signed-in participant.
		assertEquals(Arrays.asList("Nyheder", "Medier", "Program", "Deltagere", "Info", "Materialer", "Feedback", "Oversigt",
				"Indstillinger", "Kommentarer", "Twitter", "Grab the word", "Nyhedsfeed", "Programfeed", "Check-in", "Voting",
				"Webindhold"), tiles);
		// Children are indexed by grid position: child 3 is the fourth tile and child 0 the first,
		// matching the order asserted above; the second text of each is its badge count.
		assertEquals(Arrays.asList("DELTAGERE", "4"), Start.visibleTexts(grid.getChildAt(3)));
		assertEquals(Arrays.asList("NYHEDER", "2"), Start.visibleTexts(grid.getChildAt(0)));

		// The news badge read 2 above; after this item is added and the looper has run, it must
		// read 3, which the poll has to pick up.
		JsonObject news = new JsonObject();
		news.addProperty("did", 1001);
		news.addProperty("title", "Doors open at 9");
		backend.add("news", news);
		Start.runMainLooper(6000);
		assertEquals(Arrays.asList("NYHEDER", "3"), Start.visibleTexts(grid.getChildAt(0)));

		// Back goes through onKeyDown rather than onBackPressed, so the tab activity's own key
		// handling must both start the events list and finish itself.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Start.openNext() instanceof EventsActivity);
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void anEventThatIsNoLongerValidLogsOut() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Tech Days");
		// Removing event 101 on the backend is what the following poll must notice; the dialog
		// must carry the app's logout string, and only its positive button finishes the tabs.
		backend.deleteEvent(101);
		Start.runMainLooper(6000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.logout_first_user_dan), Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runMainLooper(500);
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void backOnThePushQuestionLeavesTheEnterButtonUsable() throws Exception {
		Activity events = Start.launch();
		Start.tapEnter(events, "Nordic Tech Days");
		// Back cancels the push question instead of answering it; the enter button of the first
		// row on page 0 must still be enabled afterwards and still open the tabs.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		Start.runMainLooper(200);
		// The page fragment is found by the tag FragmentPagerAdapter gives position 0 of the pager
		// with id myViewPager.
		ListView list = (ListView) ((FragmentActivity) events).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.myViewPager + ":0").getView().findViewById(R.id.events_list);
		View enter = list.getChildAt(0).findViewById(R.id.event_enter);
		assertTrue(enter.isEnabled());
		enter.performClick();
		assertTrue(Start.openNext() instanceof DashboardTabActivity);
	}

	@Test
	public void tilesOpenAfterTheLinkedInBarWasHiddenInAnotherEvent() throws Exception {
		// The hidden bar is kept in GlobalHandler.hideButton, which outlives this activity; the
		// finally block below sets it back.
		DashboardTabActivity linkedin = Start.enterEvent(Start.launch(), "Nordic Network Night");
		linkedin.findViewById(R.id.hide_btn).performClick();
		Start.runMainLooper(500);
		linkedin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		try {
			// Start.openNext returns the events list that Back started, and tile item 5, the info
			// page, must still open in the other event with the bar hidden.
			DashboardTabActivity tabs = Start.enterEvent(Start.openNext(), "Nordic Tech Days");
			Activity dashboard = Start.tapTile(tabs, 5);
			assertEquals("INFO", Start.visibleTexts(dashboard.findViewById(R.id.dashboard_tab_content)).get(0));
		} finally {
			// Runs even when an assertion fails, so the flag set by the hide button never carries
			// into other tests.
			GlobalHandler.hideButton = false;
		}
	}
}
