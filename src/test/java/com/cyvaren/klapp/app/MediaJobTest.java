/*
 * Drives the app from the event list into Nordic Tech Days and taps dashboard tile 2. It then
 * checks that the media grid's two thumbnails decoded to the expected centre colours, and that
 * tapping the first one starts an ACTION_VIEW intent for an image file. The intent's path and the
 * file on external storage both come from the hashCode of the tapped item's agMediaImageUrl. The
 * stored bytes are compared with the file served from the "files" directory beside the
 * klapp.backend.data path. Native graphics mode lets getPixel read real decoded pixels.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyvaren.klapp.app.model.MediaModel;
import com.cyvaren.klapp.host.Start;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The media tile shows the event's images in a grid, and a tap opens the image in a viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobTest extends JobTest {

	@Test
	public void theGridShowsTheImagesAndATapViewsOne() throws Exception {
		DashboardTabActivity tabs = Start.enterEvent(Start.launch(), "Nordic Tech Days");
		Activity dashboard = Start.tapTile(tabs, 2);
		// Four seconds of main-looper time let the grid's adapter fill and its images be drawn
		// before the children are read.
		Start.runMainLooper(4000);

		assertEquals(Arrays.asList("MEDIER"), Start.visibleTexts(dashboard.findViewById(R.id.media_text)));
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview_media);
		assertEquals(2, grid.getChildCount());
		HashSet<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			Bitmap image = ((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap();
			// Only the centre pixel of each bitmap is sampled, and collecting the colours into a
			// set makes the check independent of the order the grid shows them in.
			colours.add(image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
		}
		// The centres of the stand-in's two images: the stage's blue and the reception's orange.
		assertEquals(new HashSet<Integer>(Arrays.asList(0xFF2E86AB, 0xFFF18F01)), colours);

		grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		// The viewer gets the file that the grid's loader downloaded and keeps: the tapped image itself.
		String url = ((MediaModel) grid.getAdapter().getItem(0)).agMediaImageUrl;
		assertEquals("/sdcard/Agenda/Media/Session101/" + url.hashCode() + ".png", view.getData().getPath());
		File kept = new File(Environment.getExternalStorageDirectory(), "Agenda/Media/Session101/" + url.hashCode() + ".png");
		// The served file's relative path is whatever follows "/files/" in the URL: indexOf gives
		// the start of that seven-character marker, so adding 7 skips past it.
		Path served = Paths.get(System.getProperty("klapp.backend.data")).resolveSibling("files").resolve(url.substring(url.indexOf("/files/") + 7));
		assertArrayEquals(Files.readAllBytes(served), Files.readAllBytes(kept.toPath()));
	}
}
