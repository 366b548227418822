/*
 * Walks a participant of a login-protected event through the settings tab and checks each change
 * in the backend's collections. The participant edits profile fields and the photo, saves after a
 * confirmation dialog, changes the password and logs out. The helpers chain together: signIn uses
 * logIn and then enters the event, openProfile opens the profile from the settings tab, page finds
 * one of its child pages, and openPassword returns the password screen's view. touch and type
 * imitate a finger and a keyboard, so the screens' own touch and focus handling runs.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvaren.klapp.host.Start;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in participant edits their profile and photo from the settings, and changes
 * the password that the event's login then takes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest extends JobTest {

	@Test
	public void savesAProfileChangeAndANewPhotoAndChangesThePassword() throws Exception {
		Activity events = Start.launch();
		DashboardTabActivity tabs = signIn(events);
		Activity settings = openProfile(tabs);
		View page = page(settings, ProfileInformationFragment.class);
		assertEquals("Designer", ((EditText) page.findViewById(R.id.titleNameEditText)).getText().toString());
		type((EditText) page.findViewById(R.id.titleNameEditText), "CEO");

		// Touching the profile image opens the picker, whose take-photo button is in the tabs
		// activity; the camera intent it starts carries the file Uri the result must be written
		// to.
		touch(page.findViewById(R.id.profilePickButtonImageView));
		tabs.findViewById(R.id.takeNewPhotoButton).performClick();
		Intent camera = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app's avatar drawable stands in for the camera picture: its bytes go to the output
		// Uri before the OK result is delivered, so the upload can be compared byte for byte with
		// the Base64 data in profile_images.
		byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/avatar.png"));
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
		shadowOf(tabs).receiveResult(camera, Activity.RESULT_OK, null);
		Start.runMainLooper(3000);
		JsonObject stored = backend.items("profile_images").get(0).getAsJsonObject();
		assertArrayEquals(photo, Base64.getDecoder().decode(stored.get("data").getAsString()));
		assertNull(tabs.getSupportFragmentManager().findFragmentByTag("image_picker_fragment"));
		assertEquals(48, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.profilePickButtonImageView)).getDrawable()).getBitmap().getWidth());

		// Touching the company role label brings up the save question; after confirming, the
		// stored record must keep its name and point its image at the uploaded file under
		// profiles/.
		touch(settings.findViewById(R.id.CompanyRoleTextView));
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vil du gemme din profil?", shadowOf(save).getMessage().toString());
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runMainLooper(2000);
		JsonObject camilla = participant(3);
		assertEquals("CEO", camilla.get("title").getAsString());
		assertEquals("Camilla Berg", camilla.get("name").getAsString());
		assertEquals("profiles/" + stored.get("name").getAsString(), camilla.get("image").getAsString());

		// A change made with the right current password shows the success toast, stores the new
		// password on user 502 and detaches the password screen.
		View password = openPassword(settings, tabs);
		change(password, "design2027", "fjord2028", "fjord2028");
		assertEquals(tabs.getString(R.string.danish_password_succesfully_changed), ShadowToast.getTextOfLatestToast());
		assertEquals("fjord2028", user(502).get("password").getAsString());
		assertNull(password.getParent());

		Start.tapTab(tabs, "DASHBOARD");
		settings = Start.tapTab(tabs, "INDSTILLINGER");
		// Logging out records a sign-out for participant 3 before the confirmation dialog appears;
		// confirming finishes the tabs activity.
		settings.findViewById(R.id.logOutLinearLayout).performClick();
		Start.runMainLooper(2000);
		assertEquals("3", backend.items("sign_outs").get(0).getAsJsonObject().get("pid").getAsString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runMainLooper(1000);
		assertTrue(tabs.isFinishing());
		// Back on the event list, the old password gets the login warning; the new one passes,
		// after which the returned frame no longer contains a login button.
		Start.tapEnter(events, "Partner Summit");
		logIn(events, "design2027");
		assertEquals(events.getString(R.string.danish_login_warning), ShadowToast.getTextOfLatestToast());
		assertNull(logIn(events, "fjord2028").findViewById(R.id.loginButton));
	}

	@Test
	public void aWrongCurrentPasswordOrTwoDifferentNewOnesChangeNothing() throws Exception {
		DashboardTabActivity tabs = signIn(Start.launch());
		Activity settings = openProfile(tabs);
		// The toast count is taken first because a mismatch between the two new passwords must
		// show no toast at all and must leave the screen open.
		int toasts = ShadowToast.shownToastCount();
		View password = openPassword(settings, tabs);
		change(password, "design2027", "fjord2028", "fjord2029");
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(password.isShown());

		// A wrong current password shows the error toast and leaves the stored password unchanged.
		change(password, "wrong", "fjord2028", "fjord2028");
		assertEquals(tabs.getString(R.string.danish_password_error_message), ShadowToast.getTextOfLatestToast());
		assertEquals("design2027", user(502).get("password").getAsString());
	}

	@Test
	public void closingThePasswordScreenWhileItsChangeRuns() throws Exception {
		DashboardTabActivity tabs = signIn(Start.launch());
		View password = openPassword(openProfile(tabs), tabs);
		// Back on the progress dialog, then Close; the stand-in answers once the screen is gone.
		synchronized (backend) {
			change(password, "design2027", "fjord2028", "fjord2028");
			ShadowDialog.getLatestDialog().cancel();
			password.findViewById(R.id.closeButton).performClick();
			Start.runMainLooper(1000);
		}
		Start.runMainLooper(2000);
		assertNull(password.getParent());
		assertEquals("fjord2028", user(502).get("password").getAsString());
	}

	@Test
	public void aFieldClearedOnEachPageIsSavedEmpty() throws Exception {
		Activity settings = openProfile(signIn(Start.launch()));
		type((EditText) page(settings, ProfileInformationFragment.class).findViewById(R.id.profileSummeryeditText), "");
		settings.findViewById(R.id.contactSettingsImageView).performClick();
		type((EditText) page(settings, ContactInformationFragment.class).findViewById(R.id.emailEditText), "");
		settings.findViewById(R.id.statusSettingsImageView).performClick();
		EditText status = (EditText) page(settings, StatusMessageFragment.class).findViewById(R.id.profileSummeryeditText);
		// The status field gets a text and is then emptied, so it ends empty after an edit, like
		// the two fields cleared above; all three must reach the backend as empty strings.
		type(status, "Ved standen");
		type(status, "");
		touch(settings.findViewById(R.id.CompanyRoleTextView));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.runMainLooper(2000);
		JsonObject camilla = participant(3);
		assertEquals(Arrays.asList("", "", ""), Arrays.asList(camilla.get("description").getAsString(),
				camilla.get("email").getAsString(), camilla.get("statusText").getAsString()));
	}

	/** Logs in to the locked event as Camilla Berg, participant 3 of event 101, and enters it. */
	private static DashboardTabActivity signIn(Activity events) {
		// Tapping the locked event shows its login frame on the events activity; only after
		// logging in can the event be entered.
		Start.tapEnter(events, "Partner Summit");
		logIn(events, "design2027");
		return Start.enterEvent(events, "Partner Summit");
	}

	/** Types Camilla's user name and this password into the login that shows, and taps Log ind. */
	private static View logIn(Activity events, String password) {
		View login = events.findViewById(R.id.login_frame);
		((EditText) login.findViewById(R.id.usernameEditText)).setText("camilla");
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		Start.runMainLooper(2000);
		return login;
	}

	/** Opens the settings tab and from there the own profile. */
	private static Activity openProfile(DashboardTabActivity tabs) {
		Activity settings = Start.tapTab(tabs, "INDSTILLINGER");
		settings.findViewById(R.id.profileInfoLinearLayout).performClick();
		Start.runMainLooper(2000);
		return settings;
	}

	/** Taps the password icon of the profile and returns the password screen that opens. */
	private static View openPassword(Activity settings, DashboardTabActivity tabs) {
		settings.findViewById(R.id.passwordSettingsImageView).performClick();
		Start.runMainLooper(500);
		// The password screen is a fragment of the tabs activity, found by its tag; its view's
		// parent becomes null once the screen closes.
		return tabs.getSupportFragmentManager().findFragmentByTag("passwrod_fragment").getView();
	}

	/** Types the current password and the new one twice, and taps Change. */
	private static void change(View password, String old, String typed, String again) {
		((EditText) password.findViewById(R.id.LinkdinNameEditText)).setText(old);
		((EditText) password.findViewById(R.id.usernameEditText)).setText(typed);
		((EditText) password.findViewById(R.id.passwordEditText)).setText(again);
		// The ids are reused: LinkdinNameEditText takes the current password, and usernameEditText
		// and passwordEditText take the new one twice.
		password.findViewById(R.id.loginButton).performClick();
		Start.runMainLooper(2000);
	}

	/** The view of the profile page of this kind. */
	private static View page(Activity settings, Class<? extends Fragment> kind) {
		// Profile pages are child fragments of profile_fragment; the first child of the given
		// class is returned, and an absent page throws an exception naming the class.
		Fragment profile = ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("profile_fragment");
		for (Fragment child : profile.getChildFragmentManager().getFragments()) {
			if (kind.isInstance(child)) {
				return child.getView();
			}
		}
		throw new IllegalStateException("no page " + kind.getSimpleName());
	}

	/** Taps the view as a finger does: a touch sent to its window at the view's place on screen. */
	private static void touch(View view) {
		// The centre is taken in window coordinates and sent to the root view, so normal hit
		// testing picks the target; a view at (10, 20) that is 48 by 30 pixels is touched at (34,
		// 35).
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// DOWN and UP share one point and one down time, and the UP comes 100 ms later, which
		// makes a short tap.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		Start.runMainLooper(500);
	}

	/** Types into a field as a person does: it gets the focus first. */
	private static void type(EditText field, String text) {
		// Focus moves to the field before the text changes, so focus-change handling for this
		// field and for the one it leaves runs first.
		field.requestFocus();
		field.setText(text);
	}

	private JsonObject participant(int id) {
		return find("participants", id);
	}

	private JsonObject user(int id) {
		return find("users", id);
	}

	/**
	 * Scans the collection for the item whose numeric id matches; an absent id throws instead of
	 * returning null.
	 */
	private JsonObject find(String collection, int id) {
		for (JsonElement e : backend.items(collection)) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		throw new IllegalStateException("no " + collection + " " + id);
	}
}
