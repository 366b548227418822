/*
 * Hosts the materials list fragment inside a tab of the parent activity's TabHost and forwards
 * pause and resume to a LocalActivityManager. onCreate reads the session id, dashboard item id and
 * item name from the intent extras. When there are no extras, the defaults are 1, "1" and "1".
 * Only on first creation does it add a MaterialsListFragment tagged "materiallist" with those
 * values. A back press while that fragment is visible switches the tab host to index 2 instead of
 * finishing.
 */
package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TabHost;

public class MaterialsActivity extends FragmentActivity {

	TabHost tabHostMain;
	LocalActivityManager mlam;
	MaterialsListFragment materialListFragment;
	int agIntentStringId;
	private String dashItemID;
	private String agDashItemName;

	@Override
	public void onBackPressed() {
		
		try {
			// findFragmentByTag returns null when no fragment carries the tag, and the resulting
			// NullPointerException is caught below.
			if(getSupportFragmentManager().findFragmentByTag("materiallist").isVisible()) {
				
				tabHostMain.setCurrentTab(2);
				
				ImageView icon_one = (ImageView)tabHostMain.getTabWidget()
						.getChildAt(2)
						.findViewById(R.id.icon_sp);
				
				// The icon inside tab 2 is reset to the dashboard drawable alongside the tab
				// switch.
				icon_one.setImageResource(R.drawable.ic_tab_dashboard);
				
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
		setContentView(R.layout.materials_tab_layout);

		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// With extras present but a key missing, getInt gives 0 and getString gives null, not the
		// fallback values.
		agIntentStringId = (extras != null) ? extras.getInt("sessionID") : 1;
		dashItemID = (extras != null) ? extras.getString("dashItemID") : "1";
		agDashItemName = (extras != null) ? extras.getString("dashItemName")
				: "1";

		// Requires a parent activity whose layout contains R.id.tabhost.
		tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);

		// After recreation the fragment manager restores the fragment itself, so in that case the
		// materialListFragment field stays null.
		if (savedInstanceState == null) {

			Bundle bundle = new Bundle();
			bundle.putInt("sessionID", agIntentStringId);
			bundle.putInt("contentID", R.id.material_tab_content);
			bundle.putString("dashItemID", dashItemID);
			bundle.putString("dashItemName", agDashItemName);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			fragmentTransaction.setCustomAnimations(
					R.anim.slide_bottom_in_without_delay, R.anim.slide_bottom_out);
			materialListFragment = new MaterialsListFragment();
			materialListFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.material_tab_content,
					materialListFragment, "materiallist");
			fragmentTransaction.commit();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing() tells the manager whether its child activities are finishing too.
		mlam.dispatchPause(isFinishing());

	}

	@Override
	protected void onResume() {
		super.onResume();
		mlam.dispatchResume();
	}

}
