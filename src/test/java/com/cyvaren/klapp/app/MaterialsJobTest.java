/*
 * One test opens the materials tile of the first event, reads the file rows and taps the programme
 * file. It checks the view intent that opens the file and compares the downloaded bytes on
 * external storage with the backend's own copy.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.cyvaren.klapp.host.Start;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The materials tile lists the event's files, downloads them, and a tap opens one in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class MaterialsJobTest extends JobTest {

	@Test
	public void theListShowsTheFilesAndATapViewsTheDownloadedFile() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Tech Days");
		Activity dashboard = Start.tapTile(tabs, 6);
		Start.runMainLooper(3000);

		ListView list = (ListView) dashboard.findViewById(android.R.id.list);
		List<String> texts = Start.visibleTexts(list);
		// Each row: size and date, then the title with the file's extension.
		assertEquals(4, texts.size());
		assertTrue(texts.containsAll(Arrays.asList("Programme.pdf", "Practical information.txt")));
		// The first text must start with 0 KB and the separator; it is passed as the message so a
		// failure shows the actual text.
		assertTrue(texts.get(0), texts.get(0).startsWith("0 KB | "));
		// Row order is not asserted, so the programme's row is found by its title: row 0 if it
		// holds Programme.pdf, otherwise row 1.
		int row = Start.visibleTexts(list.getChildAt(0)).contains("Programme.pdf") ? 0 : 1;

		list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/*", view.getType());
		// The intent must point at 1_file.pdf under Agenda/material on the SD card.
		assertEquals("/sdcard/Agenda/material/1_file.pdf", view.getData().getPath());
		byte[] downloaded = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Agenda/material/1_file.pdf").toPath());
		// The downloaded bytes must equal the source file that lies beside the backend data path
		// under files/materials.
		assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("klapp.backend.data")).resolveSibling("files/materials/programme.pdf")), downloaded);
	}
}
