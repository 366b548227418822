/*
 * Puts a MessageListFragment inside one tab of a parent activity's TabHost. onCreate reads the
 * session, dash item, tab weight and name from the intent extras, falling back to defaults when
 * there are none. It also attaches a touch listener to the matching tab and, on first creation,
 * adds the fragment under the tag "messagelist". A back press while that fragment is visible
 * switches the parent TabHost to the dashboard tab at index 2 instead of finishing. A
 * LocalActivityManager is created and is passed the create, pause and resume calls.
 */
package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TabHost;

public class MessageActivity extends FragmentActivity  implements OnTouchListener{
	private String dashItemName, dashItemID;
	LocalActivityManager mlam;
	int agIntentStringId;
	@Override
	public void onBackPressed() {
		try {
		// findFragmentByTag returns null if no fragment with this tag was added; the resulting
		// NullPointerException is caught below.
		if (getSupportFragmentManager().findFragmentByTag("messagelist").isVisible()) {
			tabHostMain.setCurrentTab(2); // call dash tab
			ImageView imgView14 = (ImageView) tabHostMain.getTabWidget().getChildAt(2).findViewById(R.id.icon_sp);
			imgView14.setImageResource(R.drawable.ic_tab_dashboard);
			
		} else {
		super.onBackPressed();
		}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate the layout
		setContentView(R.layout.news_tab_layout);
		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);
		
		int dashItemTabId=1;
		Bundle extras1 = getIntent().getExtras();  
		// Without extras the defaults are session 1, item "1", tab weight 0 and name "1".
		agIntentStringId = (extras1 != null) ? extras1.getInt("sessionID") : 1;
		
		dashItemID = (extras1 != null) ? extras1.getString("dashItemID") : "1"; 
		dashItemTabId = (extras1 != null) ? extras1.getInt("tabWeight") : 0;
		dashItemName = (extras1 != null) ? extras1.getString("dashItemName"): "1"; 
		
		
		// Weights up to 2 are shifted down by one, e.g. 1 becomes index 0, while a weight of 3 is
		// used as index 3 unchanged.
		if(dashItemTabId<=2){
			dashItemTabId = dashItemTabId - 1;
		}
		
		// Needs a parent activity that holds R.id.tabhost; getParent returns null outside such a
		// host, and this line then throws.
		tabHostMain = (TabHost)getParent().findViewById(R.id.tabhost);
		View v = tabHostMain.getTabWidget().getChildAt(dashItemTabId);
		if (v != null) {
			v.setOnTouchListener(this);
		}
	
		// Runs only on a fresh start, because after a restore the fragment manager re-adds the
		// saved fragment.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionID", agIntentStringId);
			bundle.putInt("contentID", R.id.news_tab_content);
			bundle.putString("dashItemID", dashItemID);
			bundle.putString("dashItemName", dashItemName);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in_without_delay,R.anim.slide_bottom_out);

			messageListFragment = new MessageListFragment();
			messageListFragment.setArguments(bundle);
			// This tag must match the lookup in onBackPressed.
			fragmentTransaction.add(R.id.news_tab_content,	messageListFragment, "messagelist");
			fragmentTransaction.commit();
		}
	}
	MessageListFragment messageListFragment;
	TabHost tabHostMain;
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
		if(event.getActionMasked() == MotionEvent.ACTION_UP){
		}
		
		// Returning false leaves the touch unconsumed, so the tab still handles it.
		return false;
	}
	
	
	
}
