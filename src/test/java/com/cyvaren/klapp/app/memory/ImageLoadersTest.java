/*
 * Serves one generated 400 by 300 PNG for every path from a JDK HttpServer and points ImageLoader
 * and MediaImageLoader at it. Each test then waits for the loader to put a bitmap into an
 * ImageView. The first test checks the decoded size against the asked 100 by 75. The second checks
 * the file that MediaImageLoader writes for session 7, both its folder and its exact bytes.
 */
package com.cyvaren.klapp.app.memory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The loaders fetch over HTTP, down-sample to the asked size, and the media one keeps the file where MediaDBAdapter looks. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadersTest {

	private HttpServer server;
	private byte[] png;

	@Before
	public void start() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", out);
		png = out.toByteArray();
		// Port 0 lets the system pick a free port; url() reads it back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request gets the same bytes with a known length, whatever its path.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			OutputStream os = exchange.getResponseBody();
			os.write(png);
			os.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Polls up to 100 times, 50 ms apart, so for about five seconds. Sleeping lets work on other
	 * threads go on, and idling the main looper runs whatever was posted to it. If no drawable
	 * appears, the getBitmap call below throws NullPointerException.
	 */
	private Bitmap shown(ImageView view) throws InterruptedException {
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void displayImageShowsTheDownloadScaledToTheAskedSize() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new ImageLoader(RuntimeEnvironment.getApplication(), 100, 75).DisplayImage(url("/list.png"), view);
		Bitmap bitmap = shown(view);
		// inSampleSize 2: the largest power of two that keeps the image at least the asked size.
		assertEquals(200, bitmap.getWidth());
		assertEquals(150, bitmap.getHeight());
	}

	@Test
	public void mediaImageIsSavedInTheSessionMediaFolder() throws Exception {
		// The URL keeps a raw space, so the saved name shows whether the space became %20 before
		// hashing.
		String url = url("/media/a b.png");
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// Session id 7 selects the folder that sessionFolder(7) returns below.
		new MediaImageLoader(RuntimeEnvironment.getApplication(), 100, 75, 7).DisplayImage(url, view);
		shown(view);
		// The name MediaGridFragment opens: the hash of the URL with its spaces as %20.
		File file = new File(MediaImageLoader.sessionFolder(7), url.replace(" ", "%20").hashCode() + ".png");
		assertTrue(file.getPath(), file.getPath().contains("/Agenda/Media/Session7/"));
		// Byte-for-byte equality means the saved file is the download as served, not the scaled
		// bitmap encoded again.
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));
	}
}
