/*
 * Hosts the info tab inside a parent activity that owns the TabHost. On first creation it places
 * an InfoListFragment, tagged "infolist", in the tab content area, carrying the session and
 * dashboard item from the intent extras. A LocalActivityManager is fed this activity's create,
 * pause and resume events, and Back is redirected to another tab while the list is visible.
 */
package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

public class InfoActivity extends FragmentActivity implements View.OnTouchListener {
	TabHost tabHostMain;
	LocalActivityManager mlam;
	int agIntentStringId;
	InfoListFragment infoListFragment;
	private String dashItemID;
	private String agDashItemName;

	
	 @Override
     public void onBackPressed() {
		 try {
		// When no fragment has the tag, findFragmentByTag yields null and the call below throws;
		// the catch then swallows the press, so neither the tab switch nor the default Back runs.
		Fragment fragment =  getSupportFragmentManager().findFragmentByTag("infolist");
		if (fragment.isVisible()){
			// Back from the visible list moves the parent TabHost to tab 2 and resets that tab's
			// icon instead of leaving the activity.
			tabHostMain.setCurrentTab(2);
			ImageView icon2 = (ImageView) tabHostMain.getTabWidget().getChildAt(2).findViewById(R.id.icon_sp);
    		icon2.setImageResource(R.drawable.ic_tab_dashboard);
		} else {
			super.onBackPressed();
		}
		 } catch (NullPointerException e){
			 e.printStackTrace();
		 }
     }
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.info_tab_layout);

		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(arg0);

		Bundle extras1 = getIntent().getExtras();
		// Without extras the defaults are session 1, item id and name "1", and tab weight 0.
		agIntentStringId = extras1 != null ? extras1.getInt("sessionID") : 1;				
		dashItemID = extras1 != null ? extras1.getString("dashItemID") : "1";
		agDashItemName = extras1 != null ? extras1.getString("dashItemName") : "1";
		int tabWeight = extras1 != null ? extras1.getInt("tabWeight") : 0;
		// Weights up to 2 shift down by one, larger ones are used as is: weight 1 gives tab 0, 2
		// gives 1, 3 gives 3. Weight 0 gives -1, for which getChildAt returns null and no touch
		// listener is set.
		int actualTabIndex = 0;
		if(tabWeight <= 2) {
			actualTabIndex = tabWeight - 1;
		} else {
			actualTabIndex = tabWeight;
		}
		
		// getParent() supplies the TabHost, so this activity works only when embedded in that
		// parent.
		tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);
		
		View v = tabHostMain.getTabWidget().getChildAt(actualTabIndex);
		if (v != null) {
			v.setOnTouchListener(this);
		}
		
		// Only on a fresh start; after recreation the fragment manager restores the tagged list
		// itself, and adding it again would stack a second copy.
		if (arg0 == null) {

			Bundle bundle = new Bundle();
			bundle.putInt("sessionID", agIntentStringId);
			bundle.putInt("contentID", R.id.info_tab_content);			
			bundle.putString("dashItemID", dashItemID);
			bundle.putString("dashItemName", agDashItemName);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// --adding the list fragment
			fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in_without_delay, R.anim.slide_bottom_out);

			infoListFragment = new InfoListFragment();
			infoListFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.info_tab_content, infoListFragment, "infolist");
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
		}
		
		// Returning false leaves the touch unconsumed, so the tab still handles its own selection.
		return false;
	}
}
