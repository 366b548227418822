/*
 * Shows the dialog with a two-minute maximum, starts it partway in, and steps the main looper's
 * clock to check that the finish listener is called once, at the end, and not again.
 */
package com.cyvaren.klapp.app.global;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The vote dialog's countdown: it reports the end once the given minutes have run out. */
@RunWith(RobolectricTestRunner.class)
public class CustomProgressDialogeTest {

	@Test
	public void finishesWhenTheMinutesRunOutFromTheGivenPoint() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomProgressDialoge dialog = CustomProgressDialoge.getInstance(activity);
		// A one-element array lets the anonymous listener count its calls.
		final int[] finished = new int[1];
		dialog.show();
		dialog.setProgressbarMax("2");
		// The max "2" is minutes, so 120 seconds; starting at 30 leaves 90 seconds. That is why
		// the listener must still be silent at 89 seconds and fire at 90.
		dialog.setCurrentProgress(30);
		dialog.setProgressbarMove();
		dialog.setOnProgressFinished(new CustomProgressDialoge.OnProgressFinished() {
			@Override
			public void onProgressFinished(Dialog d) {
				finished[0]++;
			}
		});

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
		assertEquals(0, finished[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, finished[0]);
		assertEquals(120, dialog.getCurrentProgress());
		// Ten more seconds must not call the listener again: the countdown stays at its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, finished[0]);
	}
}
