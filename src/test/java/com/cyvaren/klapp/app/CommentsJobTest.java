/*
 * Drives the comment wall under Robolectric: it opens tile 10 and checks the three existing
 * writers, then registers a new writer through the name form. It tries an empty send, which must
 * only give a toast, and posts a comment. Finally it checks the backend record, the wall's new
 * fourth entry and the emptied input field.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvaren.klapp.app.model.CommentModel;
import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The comment wall shows the comments; a first-time writer gives a name and posts a comment, which then shows. */
@RunWith(RobolectricTestRunner.class)
public class CommentsJobTest extends JobTest {

	@Test
	public void aNewWriterPostsACommentThatThenShows() throws Exception {
		Activity events = Start.launch();
		DashboardTabActivity tabs = Start.enterEvent(events, "Nordic Tech Days");
		Activity dashboard = Start.tapTile(tabs, 10);
		Start.runMainLooper(2000);
		ListView wall = (ListView) dashboard.findViewById(R.id.comments_list);
		assertEquals(Arrays.asList("Anna Holm", "Bjørn Madsen", "Camilla Berg"), writers(wall));

		dashboard.findViewById(R.id.post_comment).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.user_name)).setText("Emma Dahl");
		((EditText) form.findViewById(R.id.mob_no)).setText("emma@dahl.example");
		// The form's name and mobile text are what the later post sends as user_name and
		// user_mobile.
		form.findViewById(R.id.submit_btn).performClick();

		// An empty comment is not sent.
		dashboard.findViewById(R.id.send_btn).performClick();
		// This toast appears instead of a request, so the backend still holds three comments.
		assertEquals("Please add some comment", ShadowToast.getTextOfLatestToast());

		((EditText) dashboard.findViewById(R.id.post_comment)).setText("Hvor ligger Lokale 2?");
		dashboard.findViewById(R.id.send_btn).performClick();
		Start.runMainLooper(1500);

		// Index 3 is the fourth stored comment, after the three already on the wall, so it is the
		// one just posted.
		JsonObject posted = backend.items("comments").get(3).getAsJsonObject();
		assertEquals(Arrays.asList("Hvor ligger Lokale 2?", "Emma Dahl", "emma@dahl.example"), Arrays.asList(posted.get("posts").getAsString(),
				posted.get("user_name").getAsString(), posted.get("user_mobile").getAsString()));
		assertEquals(Arrays.asList("Anna Holm", "Bjørn Madsen", "Camilla Berg", "Emma Dahl"), writers(wall));
		wall.setSelection(3);
		Start.runMainLooper(200);
		// Once row 3 is selected, the new comment is the last child laid out; its texts at
		// positions 1 and 2 are the writer and the comment.
		assertEquals(Arrays.asList("Emma Dahl", "Hvor ligger Lokale 2?"), Start.visibleTexts(wall.getChildAt(wall.getChildCount() - 1)).subList(1, 3));
		assertEquals("", ((EditText) dashboard.findViewById(R.id.post_comment)).getText().toString());
	}

	/**
	 * Reads the names from the adapter's items, so rows that are not laid out yet are counted too.
	 */
	private static List<String> writers(ListView wall) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < wall.getAdapter().getCount(); i++) {
			names.add(((CommentModel) wall.getAdapter().getItem(i)).agCommentatorName);
		}
		return names;
	}
}
