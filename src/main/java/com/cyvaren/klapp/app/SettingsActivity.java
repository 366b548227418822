/*
 * Hosts the settings screen inside a tab of a parent activity. It creates a LocalActivityManager
 * and forwards create, pause and resume to it. It reads the session and dashboard item ids from
 * its intent, falling back to 1 and "1" when there are no extras. On first creation it adds a
 * SettingsFragment tagged "settings" that carries those ids and the content container id, and a
 * back press while that fragment is visible switches the parent's tab host to tab 2.
 */
package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;

public class SettingsActivity extends FragmentActivity {


	LocalActivityManager mlam;
	int agIntentStringId;
	private String dashItemID;
	TabHost tabHostMain;
	SettingsFragment settingsFragment;
	@Override
	protected void onCreate(Bundle arg0){
		super.onCreate(arg0);
		setContentView(R.layout.settings_tab_layout);

		mlam = new LocalActivityManager(this,true);
		mlam.dispatchCreate(arg0);

		Bundle extras1 = getIntent().getExtras();
		agIntentStringId = (extras1 != null) ? extras1.getInt("sessionID") : 1;
		dashItemID = (extras1 != null) ? extras1.getString("dashItemID") : "1";
		// The tab host belongs to the parent activity, so this needs the activity to be embedded;
		// without a parent, getParent() is null and this line throws.
		tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);

		// Only on a fresh start; after recreation the fragment manager restores the fragment
		// itself, and adding it again would create a second copy.
		if (arg0 == null) {
			Bundle mBundle = new Bundle();
			mBundle.putInt("sessionID", agIntentStringId);
			mBundle.putInt("contentID", R.id.settings_tab_content);
			mBundle.putString("dashItemID", dashItemID);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_bottom_in_without_delay,R.anim.slide_bottom_out);
			settingsFragment = new SettingsFragment();  
			settingsFragment.setArguments(mBundle);
			ft.add(R.id.settings_tab_content, settingsFragment, "settings");
			ft.commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		try{
			if (getSupportFragmentManager().findFragmentByTag("settings").isVisible()) {
				tabHostMain.setCurrentTab(2);
			}
			else
				super.onBackPressed();
		}
		catch(NullPointerException n){
			// A missing "settings" fragment makes findFragmentByTag return null; the exception is
			// printed and the back press is dropped.
			n.printStackTrace();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		mlam.dispatchPause(isFinishing());
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		mlam.dispatchResume();
	}
}
