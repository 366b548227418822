/*
 * Four tests open the "Grab the word" tile of the first event through openGrabTheWord, fill the
 * five form fields with fill, press send and check the toast, the receipt dialog and the leads the
 * backend keeps. fill writes name, email, mobile, location and note into their views by id. The
 * cases are a full send, a mobile number left out, a field cleared after filling and a mobile
 * number with a country code.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "Grab the word": the lead form of the event's item is sent, kept by the backend and answered with a receipt. */
@RunWith(RobolectricTestRunner.class)
public class GrabJobTest extends JobTest {

	@Test
	public void sendingTheFormKeepsTheLeadAndShowsTheReceipt() throws Exception {
		Activity grab = openGrabTheWord();
		assertEquals("Grab the word", text(grab, R.id.grabtheword_text));
		assertEquals("Vi sender dig materialet fra standen og ringer dig op, hvis du ønsker det.", text(grab, R.id.grabtheword_infotext));

		// As fill maps it, the email goes into the view with id dit_kommune.
		fill(grab, "Bjørn Madsen", "bjorn@havn.example", "20445566", "Stand 12", "Send me the slides");
		grab.findViewById(R.id.send_button).performClick();
		Start.runMainLooper(2000);

		// The receipt is the latest dialog, and its visible texts are compared as a whole list, so
		// any extra or missing text fails.
		assertEquals(Arrays.asList("Tak! Din besked er sendt", "Tak for din deltagelse!", "Tryk for at lukke"),
				Start.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		JsonObject lead = backend.items("grab_leads").get(0).getAsJsonObject();
		assertEquals("Bjørn Madsen", lead.get("name").getAsString());
		assertEquals("bjorn@havn.example", lead.get("email").getAsString());
		assertEquals("20445566", lead.get("mobilenumber").getAsString());
		assertEquals("Stand 12", lead.get("location").getAsString());
		assertEquals("Send me the slides", lead.get("notes").getAsString());
		// user, validated and sid are not typed into the form; sid 101 is the id of the entered
		// event.
		assertEquals("2", lead.get("user").getAsString());
		assertEquals(1, lead.get("validated").getAsInt());
		assertEquals("101", lead.get("sid").getAsString());
	}

	/** A written note does not make the send button answer while the mobile number is left out. */
	@Test
	public void aFormWithoutItsMobileNumberIsNotSent() throws Exception {
		Activity grab = openGrabTheWord();
		fill(grab, "Bjørn Madsen", "bjorn@havn.example", "", "Stand 12", "Send me the slides");
		grab.findViewById(R.id.send_button).performClick();
		Start.runMainLooper(2000);

		// Unlike the cleared-field case below, no toast is expected here at all, and nothing
		// reaches the backend.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.items("grab_leads").size());
	}

	/** A field emptied again after the form was filled in keeps the form from being sent. */
	@Test
	public void aFieldClearedAfterFillingInIsAskedFor() throws Exception {
		Activity grab = openGrabTheWord();
		fill(grab, "Bjørn Madsen", "bjorn@havn.example", "20445566", "Stand 12", "Send me the slides");
		((TextView) grab.findViewById(R.id.dit_mobilnummer)).setText("");
		grab.findViewById(R.id.send_button).performClick();
		Start.runMainLooper(2000);

		assertEquals("Venligst udfyld alle felter!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.items("grab_leads").size());
	}

	/** A mobile number written the international way reaches the backend as it was written. */
	@Test
	public void aMobileNumberWithItsCountryCodeIsKeptAsWritten() throws Exception {
		Activity grab = openGrabTheWord();
		fill(grab, "Bjørn Madsen", "bjorn@havn.example", "+45 20 44 55 66", "Stand 12", "Send me the slides");
		grab.findViewById(R.id.send_button).performClick();
		Start.runMainLooper(2000);

		// The plus sign and the spaces must reach the stored lead unchanged.
		assertEquals("+45 20 44 55 66", backend.items("grab_leads").get(0).getAsJsonObject().get("mobilenumber").getAsString());
	}

	private static Activity openGrabTheWord() {
		// 12 is an item id, like the 5 that InfoJobTest matches against agItemId, not a grid
		// position: in the tile list, Grab the word sits at position 11.
		return Start.tapTile(Start.enterEvent(Start.launch(), "Nordic Tech Days"), 12);
	}

	private static void fill(Activity grab, String name, String email, String mobile, String location, String note) {
		((TextView) grab.findViewById(R.id.auto_dit_navn)).setText(name);
		((TextView) grab.findViewById(R.id.dit_kommune)).setText(email);
		((TextView) grab.findViewById(R.id.dit_mobilnummer)).setText(mobile);
		((TextView) grab.findViewById(R.id.dit_title)).setText(location);
		((TextView) grab.findViewById(R.id.dit_note)).setText(note);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
