package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The older event list, started by its intent, lists the events; a locked one asks for its
 * code, a wrong code is refused, the right one registers and enters the event, which the list then
 * shows unlocked and opens without the code.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterEventJobTest extends JobTest {

	@Test
	public void aLockedEventIsRegisteredByItsCodeAndEntered() throws Exception {
		// The app has run on this device (push registration, events synced); then the backend
		// renames an event, and another app starts the older event list, which syncs it.
		Start.launch();
		JsonObject rename = new JsonObject();
		rename.addProperty("name", "Members' Meetup 2027");
		// The rename comes after the first launch has synced, so the list shows it only if opening
		// SessionsActivity syncs again.
		backend.changeEvent(104, rename);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SessionsActivity.class);
		SessionsActivity sessions = (SessionsActivity) Start.open(start);
		assertEquals(Arrays.asList("Members' Meetup 2027", "Partner Summit", "Nordic Network Night", "Nordic Tech Days"), titles(sessions));
		// Row 0 is the renamed event, which must still be locked.
		assertEquals(R.drawable.locked, indicator(sessions, 0));

		tapRow(sessions, 0);
		// Tapping a locked row first asks about push; that question is answered before the code
		// fields are used.
		answerPushQuestion();
		// Codes must have at least four characters, or substring in typeCode throws; any further
		// characters are ignored.
		typeCode(sessions, "XXXX");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid Code!", shadowOf(refused).getTitle().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		typeCode(sessions, "MM27");
		DashboardTabActivity tabs = (DashboardTabActivity) Start.openNext();
		assertEquals(104, tabs.getIntent().getIntExtra("sessionID", 0));
		assertEquals(Arrays.asList("MEMBERS' MEETUP"), Start.visibleTexts(Start.currentTab(tabs).findViewById(R.id.dashboard_text)));
		JsonObject device = backend.items("devices").get(0).getAsJsonObject();
		// Registering records the event's id on the device row.
		assertEquals(104, device.get("sid").getAsInt());

		sessions = (SessionsActivity) Start.open(start);
		assertEquals("Members' Meetup 2027", titles(sessions).get(0));
		assertEquals(R.drawable.unlocked, indicator(sessions, 0));
		// The second tap goes straight to the dashboard, with no push question and no code.
		tapRow(sessions, 0);
		tabs = (DashboardTabActivity) Start.openNext();
		assertEquals(104, tabs.getIntent().getIntExtra("sessionID", 0));
	}

	/** The titles that the list's rows show (each row: start date, title), of the rows that show their title. */
	private static List<String> titles(SessionsActivity sessions) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < sessions.getListView().getChildCount(); i++) {
			List<String> texts = Start.visibleTexts(sessions.getListView().getChildAt(i));
			// Rows with fewer than two texts are skipped; in the others the title is the second
			// text, after the start date.
			if (texts.size() > 1) {
				titles.add(texts.get(1));
			}
		}
		return titles;
	}

	private static int indicator(SessionsActivity sessions, int row) {
		ImageView icon = (ImageView) sessions.getListView().getChildAt(row).findViewById(R.id.sessionlist_icon1);
		// The drawable is identified by the resource it was created from, so locked and unlocked
		// can be told apart.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static void tapRow(SessionsActivity sessions, int row) {
		ListView list = sessions.getListView();
		// The adapter's item id is passed as the click's id, as a real tap would pass it.
		list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
		Start.runMainLooper(500);
	}

	private static void answerPushQuestion() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runMainLooper(1500);
	}

	/** Types the code into the four one-character fields; the fourth sends it. */
	private static void typeCode(Activity sessions, String code) {
		int[] fields = {R.id.edittext_reg1, R.id.edittext_reg2, R.id.edittext_reg3, R.id.edittext_reg4};
		for (int i = 0; i < fields.length; i++) {
			((EditText) sessions.findViewById(fields[i])).setText(code.substring(i, i + 1));
		}
		Start.runMainLooper(1500);
	}
}
