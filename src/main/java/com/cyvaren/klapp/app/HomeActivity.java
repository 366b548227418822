package com.cyvaren.klapp.app;

import android.app.Activity;

import com.cyvaren.klapp.app.global.GlobalHandler;

/**
 * The "OVERSIGT" tab (dashboard item type 8). It shows nothing of its own: like the dashboard
 * grid's OVERSIGT tile (DashboardGridFragment.setItem, case 8), choosing it leaves the event.
 * Finishing this child activity finishes DashboardTabActivity through finishFromChild, which
 * returns to the event overview (EventsActivity).
 */
public class HomeActivity extends Activity {

	/**
	 * Acts on resume, not on create: while it sets up its tabs the tab host also creates the
	 * first tab's activity, but it only resumes the tab that is shown.
	 */
	@Override
	protected void onResume() {
		// This runs on every resume, so returning to this tab leaves the event again.
		// clearAllResources runs before finish, so the event's data is gone before the overview
		// shows.
		super.onResume();
		GlobalHandler.clearAllResources();
		finish();
	}
}
