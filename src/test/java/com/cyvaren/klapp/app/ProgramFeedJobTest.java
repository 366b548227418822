/*
 * Taps tile 15 of Nordic Tech Days and expects two feed entries, the first showing a day-and-date
 * label, a start time and a title. Opening that entry shows its date, time range, place and
 * zip/city. The notify button then starts an ACTION_EDIT intent whose title, beginTime and endTime
 * match the entry.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaren.klapp.host.Start;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program feed tile lists the entries of the feed that its address names, and one goes to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class ProgramFeedJobTest extends JobTest {

	@Test
	public void programFeedListsTheFeedsEntriesAndAddsOneToTheCalendar() throws Exception {
		Activity events = Start.launch();
		DashboardTabActivity tabs = Start.enterEvent(events, "Nordic Tech Days");
		Activity dashboard = Start.tapTile(tabs, 15);
		Start.runMainLooper(2000);

		ListView list = (ListView) dashboard.findViewById(R.id.program_feed_list);
		assertEquals(2, list.getAdapter().getCount());
		// The label "4/3" reads day then month, matching the 2027-03-04 date that the calendar
		// times are checked against below.
		assertEquals(Arrays.asList("TORS  |  4/3", "18:00", "Åben havn: Robotter på kajen"), Start.visibleTexts(list.getChildAt(0)));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Start.runMainLooper(1000);
		List<String> texts = Start.visibleTexts(dashboard.findViewById(R.id.dashboard_tab_content));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Åben havn: Robotter på kajen", "TORS  |  4/3 | 18:00 - 20:30",
				"Københavns Havn")));
		assertEquals("1259 København K", ((TextView) dashboard.findViewById(R.id.prg_zip_city)).getText().toString());

		dashboard.findViewById(R.id.notify_prm_btn).performClick();
		Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The expected epoch milliseconds come from parsing the local feed times in the JVM's
		// default time zone, so the check holds only if the app converts the entry's times the
		// same way.
		SimpleDateFormat feedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Åben havn: Robotter på kajen", calendar.getStringExtra("title"));
		assertEquals(feedTime.parse("2027-03-04 18:00").getTime(), calendar.getLongExtra("beginTime", 0));
		assertEquals(feedTime.parse("2027-03-04 20:30").getTime(), calendar.getLongExtra("endTime", 0));
	}
}
