/*
 * Signs in through the locked Partner Summit's login form and then enters Nordic Tech Days, a
 * helper that MessagesJobTest reuses. One test types a search term before the participants list
 * has loaded and expects the list still to fill. The other opens a participant's detail fragment
 * and toggles the favourite star, checking its drawable and the backend's favourites. It then
 * sends a message, expecting an empty one to be dropped and a real one to be stored and cleared
 * from the field.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A signed-in participant filters the participants, opens one, makes them a favourite and
 * writes to them.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipantsJobTest extends JobTest {

	/**
	 * Signs in as Camilla Berg (participant 3) at the locked Partner Summit, as its login screen
	 * offers, and enters Nordic Tech Days, where the app keeps her signed in.
	 */
	static DashboardTabActivity enterSignedIn() {
		Activity events = Start.launch();
		Start.tapEnter(events, "Partner Summit");
		((EditText) events.findViewById(R.id.usernameEditText)).setText("camilla");
		((EditText) events.findViewById(R.id.passwordEditText)).setText("design2027");
		events.findViewById(R.id.loginButton).performClick();
		// The login's network call must finish before the event list is used to enter the next
		// event.
		Start.runMainLooper(2000);
		return Start.enterEvent(events, "Nordic Tech Days");
	}

	/** Typing in the search box while the list is still being fetched does not stop the list. */
	@Test
	public void searchingBeforeTheListHasLoaded() throws Exception {
		DashboardTabActivity tabs = enterSignedIn();
		// The DELTAGERE tab is found by its visible text and clicked directly, and only 200 ms
		// pass before the search text is set, so the filter starts while the list is still being
		// fetched.
		TabWidget widget = tabs.getTab().getTabWidget();
		for (int i = 0; i < widget.getTabCount(); i++) {
			if (Start.visibleTexts(widget.getChildTabViewAt(i)).contains("DELTAGERE")) {
				widget.getChildTabViewAt(i).performClick();
			}
		}
		Start.runMainLooper(200);
		Activity participants = Start.currentTab(tabs);
		((EditText) participants.findViewById(R.id.search_participants)).setText("lund");
		Start.runMainLooper(3000);

		ListView list = (ListView) participants.findViewById(R.id.participants_linked_list);
		// A non-empty adapter after three seconds shows the fetch completed despite the early
		// filter; the exact count is left unchecked.
		assertTrue(list.getAdapter().getCount() > 0);
	}

	@Test
	public void filterOpenFavouriteAndWriteToAParticipant() throws Exception {
		DashboardTabActivity tabs = enterSignedIn();
		Activity participants = Start.tapTab(tabs, "DELTAGERE");
		Start.runMainLooper(2000);
		ListView list = (ListView) participants.findViewById(R.id.participants_linked_list);
		assertEquals(Arrays.asList("CTO | NORDLYS SOFTWARE", "Anna Holm"), Start.visibleTexts(list.getChildAt(0)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Start.runMainLooper(1000);
		// The detail view is reached through its fragment tag in the tabs activity's fragment
		// manager, not through the participants activity.
		View detail = tabs.getSupportFragmentManager().findFragmentByTag("partsipant_details_new_fragment").getView();
		assertTrue(Start.visibleTexts(detail).contains("Anna Holm"));
		// Anna is already Camilla's favourite (api.md 3.3).
		ImageView favourite = (ImageView) detail.findViewById(R.id.favourite);
		assertEquals(R.drawable.favorit_btn_2x, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		tabs.onBackPressed();
		Start.runMainLooper(1000);

		// With the filter on, the first row is David, who is no favourite of Camilla's.
		((EditText) participants.findViewById(R.id.search_participants)).setText("lund");
		Start.runMainLooper(500);
		// The "lund" filter leaves exactly one row, so position 0 opens David Lund.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Start.runMainLooper(1000);
		detail = tabs.getSupportFragmentManager().findFragmentByTag("partsipant_details_new_fragment").getView();
		List<String> texts = Start.visibleTexts(detail);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("David Lund", "Developer", "Fjord Data")));
		favourite = (ImageView) detail.findViewById(R.id.favourite);
		assertEquals(R.drawable.favorit_btn_gray_2x, shadowOf(favourite.getDrawable()).getCreatedFromResId());

		favourite.performClick();
		Start.runMainLooper(1000);
		assertEquals(R.drawable.favorit_btn_2x, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		// Index 1 is the newly added favourite, after the existing one at index 0; pid 3 is
		// Camilla and favourite 4 is the opened participant.
		JsonObject added = backend.items("favourites").get(1).getAsJsonObject();
		assertEquals(Arrays.asList(3, 4), Arrays.asList(added.get("pid").getAsInt(), added.get("favourite").getAsInt()));
		favourite.performClick();
		Start.runMainLooper(1000);
		assertEquals(R.drawable.favorit_btn_gray_2x, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		// The second click removes the entry again, leaving only the original favourite.
		assertEquals(1, backend.items("favourites").size());

		// An empty message is not sent.
		detail.findViewById(R.id.send_msg_layout).performClick();
		Start.runMainLooper(1000);
		// The backend holds three messages at this point; an unchanged count means the empty send
		// stored nothing.
		assertEquals(3, backend.items("messages").size());
		((EditText) detail.findViewById(R.id.message_text_hint)).setText("Hej David, har I plads til en praktikant?");
		detail.findViewById(R.id.send_msg_layout).performClick();
		Start.runMainLooper(1000);
		JsonArray messages = backend.items("messages");
		JsonObject message = messages.get(messages.size() - 1).getAsJsonObject();
		// Sender 3 and recipient 4 match the favourite entry above, which ties the message to the
		// participant whose detail is open.
		assertEquals(Arrays.asList(3, 4, 1013), Arrays.asList(message.get("from").getAsInt(), message.get("to").getAsInt(),
				message.get("did").getAsInt()));
		assertEquals("Hej David, har I plads til en praktikant?", message.get("text").getAsString());
		// A successful send empties the text field.
		assertEquals("", ((EditText) detail.findViewById(R.id.message_text_hint)).getText().toString());
	}
}
