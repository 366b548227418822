package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TabHost;

/**
 * Tab activity for the news feed (dashboard item type 14): hosts NewsFeedFragment, tagged
 * "NewsFeedFragment", in R.id.news_feed_container inside the parent TabHost.
 */
public class NewsFeedActivity extends FragmentActivity {
	TabHost tabHostMain;
	LocalActivityManager mlam;
	int agIntentStringId;
	NewsFeedFragment newsFeedFragment;
	private String dashItemID;
	private String dashItemName;

	@Override
	public void onBackPressed() {
		try {
			// Back from the feed switches to the dashboard tab (index 2) and resets its icon.
			// From a feed detail it pops the back stack. A missing fragment throws
			// NullPointerException, which is caught.
			if (getSupportFragmentManager().findFragmentByTag("NewsFeedFragment").isVisible()) {
				tabHostMain.setCurrentTab(2);
				ImageView icon = (ImageView) tabHostMain.getTabWidget().getChildAt(2).findViewById(R.id.icon_sp);
				icon.setImageResource(R.drawable.ic_tab_dashboard);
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
		setContentView(R.layout.news_feed_activity);

		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);

		Bundle extras1 = getIntent().getExtras();
		// Without extras the defaults are session 1, item "1" and name "1".
		agIntentStringId = (extras1 != null) ? extras1.getInt("sessionID") : 1;
		dashItemID = (extras1 != null) ? extras1.getString("dashItemID") : "1";
		dashItemName = (extras1 != null) ? extras1.getString("dashItemName") : "1";

		// Runs only inside a parent activity that owns the tabhost; getParent() is null otherwise.
		tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);

		// After a restore the fragment manager brings the feed back under the same tag.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionID", agIntentStringId);
			bundle.putInt("contentID", R.id.news_feed_container);
			bundle.putString("dashItemID", dashItemID);
			bundle.putString("dashItemName", dashItemName);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in_without_delay, R.anim.slide_bottom_out);

			newsFeedFragment = new NewsFeedFragment();
			newsFeedFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.news_feed_container, newsFeedFragment, "NewsFeedFragment");
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mlam.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mlam.dispatchResume();
	}
}
