/*
 * Shows the LinkedIn splash layout and hosts a LocalActivityManager in single-activity mode.
 * onCreate loads the stored LinkedIn login, builds the manager and reads the session and dash ids
 * from the intent extras; onPause and onResume pass the lifecycle on to the manager.
 */
package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.cyvaren.klapp.app.global.GlobalHandler;

import java.util.Calendar;

public class LinkedinActivity extends FragmentActivity {

	LinkedinLoginFragment linkedinLoginFragment;
	String accessToken;

	LocalActivityManager mlam;
	int agSessionId;
	int agDashId;
	long expirationDate;

	long expireDateCheck;
	SharedPreferences preferences;
	Button clicktoConnect;

	Button proceedToSignin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkedin_splash);

		GlobalHandler.getLinkedinLogin(LinkedinActivity.this);
		Calendar currrentTime = Calendar.getInstance();

		// Current time in milliseconds
		expireDateCheck = currrentTime.getTimeInMillis();
		mlam = new LocalActivityManager(LinkedinActivity.this, true);

		mlam.dispatchCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, both ids stay 0.
			agSessionId = extras.getInt("sessionID");
			agDashId = extras.getInt("dashID");

		}

	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passes whether the activity is finishing, so the manager can finish its hosted
		// activities too.
		mlam.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mlam.dispatchResume();
	}

}
