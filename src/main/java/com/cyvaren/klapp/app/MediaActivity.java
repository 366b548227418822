/*
 * Hosts a media grid fragment inside one tab of a parent TabHost activity. onCreate reads the
 * session, dashboard item id and name from the intent extras (defaulting to 1, "1" and "1"), and
 * on first creation adds a MediaGridFragment tagged "mediagrid" with those values. Back pressed
 * while that fragment is visible switches the parent's tabs to index 2 instead of leaving. The
 * LocalActivityManager is driven through create, pause and resume.
 */
package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TabHost;

public class MediaActivity extends FragmentActivity {
	LocalActivityManager mlam;
	MediaGridFragment mediaGridFragment;
	private String agDashItemName;
	TabHost tabHostMain;
	private String dashItemID;
	int agIntentStringId;

	@Override
	public void onBackPressed() {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = fragmentManager
					.findFragmentByTag("mediagrid");
			// If no fragment has the tag, or tab 2 lacks the icon view, the NullPointerException
			// is caught and printed, and the back press has no other effect.
			if (fragment.isVisible()) {
				tabHostMain.setCurrentTab(2);
				ImageView img = (ImageView) tabHostMain.getTabWidget()
						.getChildAt(2).findViewById(R.id.icon_sp);
				img.setImageResource(R.drawable.ic_tab_dashboard);
			} else
				super.onBackPressed();
		} catch (NullPointerException npExc) {
			npExc.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_tab_layout);
		mlam = new LocalActivityManager(MediaActivity.this, true);
		mlam.dispatchCreate(savedInstanceState);
		Bundle extras1 = getIntent().getExtras();
		agIntentStringId = extras1 != null ? extras1.getInt("sessionID") : 1;
		dashItemID = extras1 != null ? extras1.getString("dashItemID") : "1";
		agDashItemName = extras1 != null ? extras1.getString("dashItemName")
				: "1";
		// The activity must run inside a parent activity whose layout contains R.id.tabhost; the
		// back handling uses that tab host.
		tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);

		// On recreation the fragment manager restores the fragment itself, so it is added only
		// once and the mediaGridFragment field stays null.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionID", agIntentStringId);
			bundle.putInt("contentID", R.id.media_tab_content);
			bundle.putString("dashItemID", dashItemID);
			bundle.putString("dashItemName", agDashItemName);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.setCustomAnimations(
					R.anim.slide_bottom_in_without_delay,
					R.anim.slide_bottom_out);
			mediaGridFragment = new MediaGridFragment();
			mediaGridFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.media_tab_content, mediaGridFragment,
					"mediagrid");
			fragmentTransaction.commit();
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

		// Tells the activities managed by mlam whether this host is finishing as well as pausing.
		mlam.dispatchPause(isFinishing());

	}

	@Override
	protected void onResume() {

		super.onResume();
		mlam.dispatchResume();
	}
}
