/*
 * The app's host on this machine. The app runs on an Android device, which can't be had here, so
 * Robolectric stands in for it: main() starts the backend stand-in, points the app at it (the
 * klapp.server setting), launches SplashScreen as the device's launcher would, starts each activity
 * that the app asks for, runs the main looper until that screen shows, prints its visible texts and
 * writes a PNG of it (the klapp.screenshot setting). Tests launch the app through the same steps.
 */
package com.cyvaren.klapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaren.klapp.app.SplashScreen;
import com.cyvaren.klapp.backend.Backend;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) throws Exception {
		Backend backend = Backend.start(0, Paths.get(System.getProperty("klapp.backend.data")));
		System.setProperty("klapp.server", backend.url());
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		backend.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		System.out.println("Showing " + screen.getClass().getSimpleName() + ":");
		for (String text : visibleTexts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(System.getProperty("klapp.screenshot"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + System.getProperty("klapp.screenshot"));
	}

	/** Launches SplashScreen and returns the screen that it opens, once that screen has settled. */
	public static Activity launch() {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = null;
		for (int waited = 0; next == null && waited < 300; waited++) {
			runMainLooper(100);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null) {
			throw new IllegalStateException(splash.getClass().getSimpleName() + " opened no screen");
		}
		return open(next);
	}

	/** Starts the activity that an intent names, as the device would, and lets it settle. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			runMainLooper(3000);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper for the given time, giving background tasks real time to answer. */
	public static void runMainLooper(long millis) {
		for (long ran = 0; ran < millis; ran += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The texts that a person sees, top to bottom. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
