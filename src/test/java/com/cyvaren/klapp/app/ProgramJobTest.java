/*
 * Checks the program tab of an open event against the backend's program data. The first test
 * compares the session list and opens the first session's detail. It then starts the calendar
 * intent, answers the session's feedback and checks that a second feedback is refused. The second
 * test taps a session while the list is being rebuilt after going back.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvaren.klapp.app.model.ProgramModel;
import com.cyvaren.klapp.backend.Backend;
import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The program tab lists the sessions a user may see, a session goes to the calendar and gets feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobTest extends JobTest {

	@Test
	public void programListsSessionsAddsOneToTheCalendarAndRatesIt() throws Exception {
		Activity events = Start.launch();
		DashboardTabActivity tabs = Start.enterEvent(events, "Nordic Tech Days");
		Activity program = Start.tapTab(tabs, "PROGRAM");
		assertTrue(program instanceof ProgramActivity);

		// The partners' session is in a group that an anonymous user is not in.
		ListView list = (ListView) program.findViewById(android.R.id.list);
		// Titles come from the adapter's models rather than the rows, so every session counts even
		// if its row is not laid out; the session hidden from anonymous users must be missing.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((ProgramModel) list.getAdapter().getItem(i)).agProgramListTitle);
		}
		assertEquals(Arrays.asList("Velkomst og keynote: Fremtidens apps", "Frokost og netværk",
				"Workshop: Offline først på Android", "Afslutning og præmier"), titles);
		// The fourth row must show the Opdateret mark.
		assertTrue(Start.visibleTexts(list.getChildAt(3)).contains("Opdateret"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Start.runMainLooper(1000);
		List<String> texts = Start.visibleTexts(program.findViewById(R.id.program_tab_content));
		assertTrue(texts.toString(), texts.contains("Velkomst og keynote: Fremtidens apps"));
		// The entry after the TID OG DATO label must end in whole-hour times, for example "... |
		// 9:00 - 10:00".
		assertTrue(texts.toString(), texts.get(texts.indexOf("TID OG DATO") + 1).matches(".* \\| \\d+:00 - \\d+:00"));
		WebView description = (WebView) program.findViewById(R.id.program_detail_description);
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<p>Talere: Anna Holm og Bj"));

		program.findViewById(R.id.notify_prm_btn).performClick();
		Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		JsonObject session = backend.items("program").get(0).getAsJsonObject();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("vnd.android.cursor.item/event", calendar.getType());
		assertEquals(session.get("title").getAsString(), calendar.getStringExtra("title"));
		// The backend's parse gives seconds, hence the factor 1000 to match the calendar extras,
		// which are in milliseconds.
		assertEquals(Backend.parse(session.get("start_date").getAsString()) * 1000, calendar.getLongExtra("beginTime", 0));
		assertEquals(Backend.parse(session.get("end_date").getAsString()) * 1000, calendar.getLongExtra("endTime", 0));

		program.findViewById(R.id.program_feedback_button).performClick();
		Start.runMainLooper(1500);
		ListView choices = (ListView) program.findViewById(R.id.list_feedback_detail);
		assertEquals("Fremragende", Start.visibleTexts(choices.getChildAt(2)).get(0));
		// The third choice, at position 2, is Fremragende, and the stored answer holds value "3"
		// for it.
		choices.performItemClick(choices.getChildAt(2), 2, 0);
		Start.runMainLooper(1000);
		EditText comment = (EditText) program.findViewById(R.id.commentExt);
		comment.requestFocus();
		comment.setText("Inspirerende start");
		program.findViewById(R.id.submit_layout).performClick();
		Start.runMainLooper(1500);

		JsonObject answer = backend.items("feedback_answers").get(0).getAsJsonObject();
		assertEquals(11, answer.get("fid").getAsInt());
		assertEquals("3", answer.get("value").getAsString());
		assertEquals("Inspirerende start", answer.get("comment").getAsString());
		View back = program.findViewById(R.id.prg_transparent_text);
		assertTrue("back on the session", back != null && back.isShown());

		// A session's feedback is given once.
		program.findViewById(R.id.program_feedback_button).performClick();
		Start.runMainLooper(1500);
		assertEquals("Your feedback was already recorded", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.items("feedback_answers").size());
	}

	@Test
	public void aSessionTappedWhileTheListReloadsOpens() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Tech Days");
		Activity program = Start.tapTab(tabs, "PROGRAM");
		ListView list = (ListView) program.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Start.runMainLooper(1000);
		// Back on the list it reloads; the next tap comes before the reload is done.
		program.onBackPressed();
		((FragmentActivity) program).getSupportFragmentManager().executePendingTransactions();
		list = (ListView) program.findViewById(android.R.id.list);
		// The tap comes before the looper runs, so the reload the list started is still pending;
		// the detail must open anyway.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Start.runMainLooper(1000);
		List<String> texts = Start.visibleTexts(program.findViewById(R.id.program_tab_content));
		assertTrue(texts.toString(), texts.contains("TID OG DATO"));
	}
}
