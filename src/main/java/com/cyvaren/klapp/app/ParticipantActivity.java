/*
 * Hosts the participant list inside a parent tab activity. onCreate reads the session and
 * dashboard-item extras and finds the parent's TabHost. On first creation only, it adds a
 * ParticipantsListFragment tagged "participantlist" that receives those values. A
 * LocalActivityManager receives this activity's create, pause and resume calls, and Back while the
 * list is visible switches the parent to tab 2 instead of leaving.
 */
package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TabHost;

import com.cyvaren.klapp.app.global.SlidingLayer;

public class ParticipantActivity extends FragmentActivity {

	LocalActivityManager mlam;
	ParticipantsListFragment participantListFragment;
	int agIntentStringId;
	/*
	 * Tab manager for accessing the main tab
	 */
	TabHost tabHostMain;

	private String dashItemID;

	private String dashItemName;

	public SlidingLayer mSlidingLayer;

	@Override
	public void onBackPressed() {
		try {
			// If no fragment carries the tag, or tab 2 has no child, the resulting
			// NullPointerException is caught and printed instead of propagating.
			if (getSupportFragmentManager().findFragmentByTag("participantlist")
					.isVisible()) {
				tabHostMain.setCurrentTab(2);

				ImageView tab_icon = (ImageView) tabHostMain.getTabWidget()
						.getChildAt(2).findViewById(R.id.icon_sp);
				tab_icon.setImageResource(R.drawable.ic_tab_dashboard);
			} else {
				super.onBackPressed();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.participant_tab_layout);

		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);

		Bundle extras1 = getIntent().getExtras();

		agIntentStringId = (extras1 != null) ? extras1.getInt("sessionID") : 1;
		dashItemID = (extras1 != null) ? extras1.getString("dashItemID") : "1";
		dashItemName = (extras1 != null) ? extras1.getString("dashItemName")
				: "1";

		// getParent is the hosting activity, and its layout must contain R.id.tabhost for onCreate
		// and onBackPressed to work.
		tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);

		// After recreation the fragment manager restores the tagged fragment itself, so adding it
		// again would create a duplicate; in that case participantListFragment stays null.
		if (savedInstanceState == null) {
			// Create the participant list fragment
			Bundle bundle = new Bundle();
			bundle.putInt("sessionID", agIntentStringId);
			bundle.putInt("contentID", R.id.participant_tab_content);
			bundle.putString("dashItemID", dashItemID);
			bundle.putString("dashItemName", dashItemName);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(
					R.anim.slide_bottom_in_without_delay, R.anim.slide_bottom_out);
			participantListFragment = new ParticipantsListFragment();
			participantListFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.participant_tab_content,
					participantListFragment, "participantlist");
			fragmentTransaction.commit();

		}

	}

	protected void onPause() {
		super.onPause();

		// isFinishing tells the manager whether its child activities are being finished or only
		// paused.
		mlam.dispatchPause(isFinishing());
	}

	protected void onResume() {
		super.onResume();

		mlam.dispatchResume();
	}
}
