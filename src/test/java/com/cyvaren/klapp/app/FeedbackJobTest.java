/*
 * One test walks the feedback tile from the question list through a rating choice and two
 * comments, checking the screen texts and the answers the backend stores. write is called once per
 * comment: it fills the comment field, submits, waits, checks the receipt dialog and closes it so
 * the flow can move on. After both answers the question list is read again, where the chosen
 * rating and the answered marker must replace the unanswered text.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The feedback tile lists the questions; a rating with a comment, then the next question's comment, reach the backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest extends JobTest {

	@Test
	public void ratingWithACommentThenTheNextQuestionReachTheBackend() throws Exception {
		Activity events = Start.launch();
		DashboardTabActivity tabs = Start.enterEvent(events, "Nordic Tech Days");
		// Tile 7 is the feedback item; the looper run lets its questions load before the list is
		// read.
		Activity dashboard = Start.tapTile(tabs, 7);
		Start.runMainLooper(2000);

		ListView questions = (ListView) dashboard.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Hvordan var konferencen samlet set?", "Ikke besvaret endnu"), Start.visibleTexts(questions.getChildAt(0)));
		assertEquals(Arrays.asList("Hvad kan vi gøre bedre næste år?", "Ikke besvaret endnu"), Start.visibleTexts(questions.getChildAt(1)));

		// Row 0 opens the choices for the first question; choice position 2 is the third option,
		// which the backend later stores as value 3.
		questions.performItemClick(questions.getChildAt(0), 0, 0);
		Start.runMainLooper(1000);
		ListView choices = (ListView) dashboard.findViewById(R.id.list_feedback_detail);
		assertEquals("Rigtig god", Start.visibleTexts(choices.getChildAt(2)).get(0));
		choices.performItemClick(choices.getChildAt(2), 2, 0);
		Start.runMainLooper(1000);
		write(dashboard, "Flot program og god mad");

		// The free-text question follows by itself.
		assertTrue(Start.visibleTexts(dashboard.findViewById(R.id.dashboard_tab_content)).contains("Hvad kan vi gøre bedre næste år?"));
		write(dashboard, "Flere pauser");

		// Answers are checked in order: the rating for question 1 with its comment first, then the
		// free-text comment of the next question.
		JsonArray answers = backend.items("feedback_answers");
		assertEquals(2, answers.size());
		JsonObject rating = answers.get(0).getAsJsonObject();
		assertEquals(Arrays.asList("1", "3", "Flot program og god mad"), Arrays.asList(rating.get("fid").getAsString(),
				rating.get("value").getAsString(), rating.get("comment").getAsString()));
		assertEquals("Flere pauser", answers.get(1).getAsJsonObject().get("comment").getAsString());

		// The list is fetched again by id instead of reusing the earlier reference, so its rows
		// are read from the list now on screen.
		questions = (ListView) dashboard.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Hvordan var konferencen samlet set?", "Rigtig god"), Start.visibleTexts(questions.getChildAt(0)));
		assertEquals(Arrays.asList("Hvad kan vi gøre bedre næste år?", "Besvaret"), Start.visibleTexts(questions.getChildAt(1)));
	}

	/** Types a comment into the comment screen, sends it and closes the receipt. */
	private static void write(Activity dashboard, String text) {
		EditText comment = (EditText) dashboard.findViewById(R.id.commentExt);
		// Focus is requested before the text is set, as a user would tap the field before typing.
		comment.requestFocus();
		comment.setText(text);
		dashboard.findViewById(R.id.submit_layout).performClick();
		Start.runMainLooper(1500);
		Dialog receipt = ShadowDialog.getLatestDialog();
		assertTrue(Start.visibleTexts(receipt.getWindow().getDecorView()).contains("Tak for din feedback"));
		// Clicking the popup body must close the receipt before the next step starts.
		receipt.findViewById(R.id.alert_popup).performClick();
		assertFalse(receipt.isShowing());
	}
}
