/*
 * Drives the check-in tile end to end under Robolectric: it enters the event, taps tile 16,
 * answers yes in the confirmation dialog, then checks the thank-you dialog and the one check-in
 * stored in the test backend.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The check-in tile asks whether to check in, and the check-in is registered for the device. */
@RunWith(RobolectricTestRunner.class)
public class CheckinJobTest extends JobTest {

	@Test
	public void checkingInIsRegisteredForTheDevice() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Tech Days");
		Start.tapTile(tabs, 16);
		Dialog question = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("CHECK IN", "Do you want to check in?", "No", "Yes"), Start.visibleTexts(question.getWindow().getDecorView()));
		question.findViewById(R.id.yesButton).performClick();
		// The check-in is sent after the click, so the main looper has to run before the thank-you
		// dialog is there to read.
		Start.runMainLooper(2000);

		Dialog answer = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("THANK YOU", "We have now registered your check in!", "Tab OK to return to the Dashboard.", "OK"),
				Start.visibleTexts(answer.getWindow().getDecorView()));
		// Exactly one check-in means the yes click was sent once.
		JsonArray checkins = backend.items("checkins");
		assertEquals(1, checkins.size());
		JsonObject checkin = checkins.get(0).getAsJsonObject();
		// The stored record must carry the device's id as its value.
		assertEquals(Arrays.asList("101", "1016", GlobalHandler.getDeviceID(tabs)), Arrays.asList(checkin.get("sid").getAsString(),
				checkin.get("did").getAsString(), checkin.get("value").getAsString()));
	}
}
