package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvaren.klapp.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: the settings of an event turn its push notifications off, and show the about page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends JobTest {

	@Test
	public void pushGoesOffAndAboutShowsItsText() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Tech Days");
		Activity settings = Start.tapTile(tabs, 9);
		CheckBox push = (CheckBox) settings.findViewById(R.id.pushNotificationCheckBox);
		assertTrue(push.isChecked());
		push.performClick();
		Start.runMainLooper(2000);
		assertEquals(0, backend.items("devices").get(0).getAsJsonObject().get("enabled").getAsInt());
		Start.tapTab(tabs, "DASHBOARD");
		settings = Start.tapTab(tabs, "INDSTILLINGER");
		assertFalse(((CheckBox) settings.findViewById(R.id.pushNotificationCheckBox)).isChecked());

		settings.findViewById(R.id.about_field).performClick();
		Start.runMainLooper(2000);
		assertEquals("Om Klapp", ((TextView) settings.findViewById(R.id.settings_text)).getText().toString());
		assertEquals(backend.items("about").get(0).getAsJsonObject().get("html_content").getAsString(),
				shadowOf((WebView) settings.findViewById(R.id.aboutWebView)).getLastLoadDataWithBaseURL().data);
	}
}
