package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TabHost;

/**
 * A dashboard tab that hosts one fragment inside the parent TabHost, as MessageActivity and
 * InfoActivity do: it hands the tab's session and item on to the fragment, and Back from that
 * fragment goes to the dashboard tab.
 */
public abstract class TabContentActivity extends FragmentActivity {
	/**
	 * Set by the subclass. tag is both the fragment's tag at add time and the lookup in
	 * onBackPressed, so the two always match.
	 */
	private final int layoutId;
	private final int containerId;
	private final String tag;
	TabHost tabHostMain;
	LocalActivityManager mlam;
	int agIntentStringId;
	private String dashItemID;
	private String dashItemName;

	protected TabContentActivity(int layoutId, int containerId, String tag) {
		this.layoutId = layoutId;
		this.containerId = containerId;
		this.tag = tag;
	}

	/** The fragment that this tab shows. */
	protected abstract Fragment createFragment();

	@Override
	public void onBackPressed() {
		try {
			// Back from the tab's fragment switches to the dashboard tab (index 2) and resets its
			// icon. From a detail it pops the back stack. A missing fragment throws
			// NullPointerException, which is caught.
			if (getSupportFragmentManager().findFragmentByTag(tag).isVisible()) {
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
		setContentView(layoutId);

		// Paired with dispatchPause in onPause and dispatchResume in onResume.
		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);

		Bundle extras1 = getIntent().getExtras();
		// Without extras the defaults are session 1, item "1" and name "1".
		agIntentStringId = (extras1 != null) ? extras1.getInt("sessionID") : 1;
		dashItemID = (extras1 != null) ? extras1.getString("dashItemID") : "1";
		dashItemName = (extras1 != null) ? extras1.getString("dashItemName") : "1";

		// Runs only inside a parent activity that owns the tabhost; getParent() is null otherwise.
		tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);

		// After a restore the fragment manager brings the fragment back under the same tag.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionID", agIntentStringId);
			// The fragment receives the id of the container it is placed in under contentID.
			bundle.putInt("contentID", containerId);
			bundle.putString("dashItemID", dashItemID);
			bundle.putString("dashItemName", dashItemName);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The animations must be set before add to apply to it.
			fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in_without_delay, R.anim.slide_bottom_out);

			Fragment fragment = createFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.add(containerId, fragment, tag);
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
