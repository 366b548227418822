/*
 * The app's host on this machine. The app runs on an Android device, which can't be had here, so
 * Robolectric stands in for it: main() starts the backend stand-in, points the app at it (the
 * klapp.server setting), launches SplashScreen as the device's launcher would, starts each activity
 * that the app asks for, runs the main looper until that screen shows, prints its visible texts and
 * writes a PNG of it (the klapp.screenshot setting). Tests launch the app through the same steps.
 * main() starts the Twitter stand-in too, at the klapp.twitter.rest and klapp.twitter.oauth settings,
 * and the LinkedIn stand-in, at the klapp.linkedin setting.
 */
package com.cyvaren.klapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyvaren.klapp.app.DashboardTabActivity;
import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.SplashScreen;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.model.SessionModel;
import com.cyvaren.klapp.backend.Backend;
import com.cyvaren.klapp.linkedin.LinkedIn;
import com.cyvaren.klapp.twitter.TwitterServer;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** The screens that the host has opened since the app was last launched. */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	public static void main(String[] args) throws Exception {
		Backend backend = Backend.start(0, Paths.get(System.getProperty("klapp.backend.data")));
		System.setProperty("klapp.server", backend.url());
		TwitterServer twitter = TwitterServer.start(0, Paths.get(System.getProperty("klapp.twitter.data")));
		System.setProperty("klapp.twitter.rest", twitter.url() + "/1.1/");
		System.setProperty("klapp.twitter.oauth", twitter.url() + "/oauth/");
		LinkedIn linkedIn = LinkedIn.start(0, Paths.get(System.getProperty("klapp.linkedin.data")));
		System.setProperty("klapp.linkedin", linkedIn.url());
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		backend.stop();
		twitter.stop();
		linkedIn.stop();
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

	/**
	 * Launches SplashScreen and returns the screen that it opens, once that screen has settled.
	 * The device's calendar is there first.
	 */
	public static Activity launch() {
		close();
		Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarProvider.AUTHORITY);
		opened.add(Robolectric.buildActivity(SplashScreen.class).setup());
		return openNext();
	}

	/**
	 * Closes the screens that the host opened before, newest first, as a device does when the app
	 * is started anew: their pause stops what they do in the background, such as the dashboard's
	 * poll.
	 */
	private static void close() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// The screen had closed already.
			}
		}
		opened.clear();
	}

	/** Starts the activity that an intent names, as the device would, and lets it settle. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// Every intent builds a new activity here; its flags and the manifest's launch mode,
			// which a device honours, are ignored.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
			opened.add(screen);
			runMainLooper(3000);
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Taps the enter button of the event with this title on EventsActivity (on the pager page that
	 * lists it) and lets the screen settle.
	 */
	public static void tapEnter(Activity events, String title) {
		int[] tabs = {R.id.ongoing, R.id.upcomming, R.id.finished};
		for (int page = 0; page < tabs.length; page++) {
			events.findViewById(tabs[page]).performClick();
			runMainLooper(500);
			Fragment fragment = ((FragmentActivity) events).getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.myViewPager + ":" + page);
			ListView list = (ListView) fragment.getView().findViewById(R.id.events_list);
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (title.equals(((SessionModel) list.getAdapter().getItem(i)).agSessionListTitle)) {
					list.setSelection(i);
					runMainLooper(200);
					list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.event_enter).performClick();
					runMainLooper(1000);
					return;
				}
			}
		}
		throw new IllegalStateException("no event " + title);
	}

	/**
	 * Enters the event with this title as its user does: taps its enter button, answers the push
	 * question with "Ja tak" when it is asked, and returns the dashboard screen that opens.
	 */
	public static DashboardTabActivity enterEvent(Activity events, String title) {
		tapEnter(events, title);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		if (question != null && question.isShowing()) {
			question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		return (DashboardTabActivity) openNext();
	}

	/** Opens the screen that the app asked for last, waiting for it up to 30 s. */
	public static Activity openNext() {
		Intent next = null;
		for (int waited = 0; next == null && waited < 300; waited++) {
			runMainLooper(100);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null) {
			throw new IllegalStateException("no screen was opened");
		}
		return open(next);
	}

	/** The activity of the tab that DashboardTabActivity shows now. */
	public static Activity currentTab(DashboardTabActivity tabs) {
		return ((LocalActivityManager) ReflectionHelpers.getField(tabs, "mlam")).getCurrentActivity();
	}

	/**
	 * Taps the tile of a module type (api.md 1.4 type_id) on the dashboard grid, and returns the
	 * tab activity that then shows: the dashboard's own, which shows the module in
	 * R.id.dashboard_tab_content, or the module's tab.
	 */
	public static Activity tapTile(DashboardTabActivity tabs, int typeId) {
		GridView grid = (GridView) currentTab(tabs).findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((DashboardModel) grid.getAdapter().getItem(i)).agItemId == typeId) {
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getAdapter().getItemId(i));
				runMainLooper(2000);
				return currentTab(tabs);
			}
		}
		throw new IllegalStateException("no tile of type " + typeId);
	}

	/** Taps the bottom tab with this label and returns its activity. */
	public static Activity tapTab(DashboardTabActivity tabs, String label) {
		TabWidget widget = tabs.getTab().getTabWidget();
		for (int i = 0; i < widget.getTabCount(); i++) {
			if (visibleTexts(widget.getChildTabViewAt(i)).contains(label)) {
				widget.getChildTabViewAt(i).performClick();
				runMainLooper(2000);
				return currentTab(tabs);
			}
		}
		throw new IllegalStateException("no tab " + label);
	}

	/** Runs the main looper for the given time, giving background tasks real time to answer. */
	public static void runMainLooper(long millis) {
		for (long ran = 0; ran < millis; ran += 50) {
			// The looper's clock moves 50 ms per step and the thread sleeps as long, so background
			// threads get real time; a device's looper runs on its own.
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
