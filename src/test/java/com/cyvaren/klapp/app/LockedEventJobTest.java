/*
 * Two tests tap enter on the locked event and use its login frame inside the events screen. One
 * tries a wrong password and then the right one. The other uses the forgot-password mode with an
 * unknown address and then a known one. type fills the username and password fields; in
 * forgot-password mode the username field takes the address and the login button, now labelled
 * send, submits it.
 */
package com.cyvaren.klapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaren.klapp.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A locked event asks for a login; a wrong password keeps it locked, the right one opens it. */
@RunWith(RobolectricTestRunner.class)
public class LockedEventJobTest extends JobTest {

	@Test
	public void aWrongPasswordKeepsTheEventLockedAndTheRightOneOpensIt() throws Exception {
		Activity events = Start.launch();
		Start.tapEnter(events, "Partner Summit");
		View login = events.findViewById(R.id.login_frame);
		// A wrong password must give the app's login warning toast and leave the login button
		// shown, so the event stays locked.
		type(login, "partner", "wrong");
		login.findViewById(R.id.loginButton).performClick();
		Start.runMainLooper(2000);
		assertEquals(events.getString(R.string.danish_login_warning), ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.loginButton).isShown());

		type(login, "partner", "summit2027");
		login.findViewById(R.id.loginButton).performClick();
		Start.runMainLooper(2000);
		// After the right password the login button is gone from the frame; entering then reaches
		// the dashboard, with the event name in capitals and a welcome naming the signed-in user.
		assertNull(login.findViewById(R.id.loginButton));
		DashboardTabActivity tabs = Start.enterEvent(events, "Partner Summit");
		assertEquals("PARTNER SUMMIT", ((TextView) Start.currentTab(tabs).findViewById(R.id.dashboard_text)).getText().toString());
		assertEquals("Velkommen, Pia Partner", ((TextView) tabs.findViewById(R.id.welcomeMessageTextView)).getText().toString());
	}

	@Test
	public void forgotPasswordSendsANewOneToAKnownAddressOnly() throws Exception {
		Activity events = Start.launch();
		Start.tapEnter(events, "Partner Summit");
		View login = events.findViewById(R.id.login_frame);
		login.findViewById(R.id.forgotPasswordTextView).performClick();
		Start.runMainLooper(1000);
		// In this mode the login button's label changes to the send string.
		assertEquals(events.getString(R.string.send), ((TextView) login.findViewById(R.id.loginButton)).getText().toString());

		type(login, "nobody@klapp.example", "");
		login.findViewById(R.id.loginButton).performClick();
		Start.runMainLooper(2000);
		assertEquals(events.getString(R.string.danish_password_was_not_send), ShadowToast.getTextOfLatestToast());

		// An unknown address gave the not-sent toast above; a known one gives the reset toast and
		// one password_resets record with that address.
		type(login, "partner@klapp.example", "");
		login.findViewById(R.id.loginButton).performClick();
		Start.runMainLooper(2000);
		assertEquals(events.getString(R.string.danish_password_reset), ShadowToast.getTextOfLatestToast());
		assertEquals("partner@klapp.example", backend.items("password_resets").get(0).getAsJsonObject().get("email").getAsString());
	}

	private static void type(View login, String user, String password) {
		((EditText) login.findViewById(R.id.usernameEditText)).setText(user);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
	}
}
