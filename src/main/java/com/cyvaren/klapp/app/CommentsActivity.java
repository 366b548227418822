/*
 * Hosts the comments screen inside a tab. It reads a session id and a dash item id and name from
 * the launching intent, passes them with the content container id to a CommentFragment added under
 * the tag "comments", and drives a LocalActivityManager through create, pause and resume alongside
 * its own lifecycle. Back presses switch the parent's tab host to tab index 2 while that fragment
 * is visible.
 */
package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;

public class CommentsActivity extends FragmentActivity {
	private String														agDashItemName;
	private String														dashItemID;
	int																	agIntentStringId;
	LocalActivityManager												mlam;
	CommentFragment 													commentsFragment;
	TabHost 															tabHostMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_tab_layout);
		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without extras, the session id defaults to 1 and both strings default to "1".
		agIntentStringId = extras != null ? extras.getInt("sessionID") : 1;
		dashItemID = extras != null ? extras.getString("dashItemID") : "1";
		agDashItemName = extras != null ? extras.getString("dashItemName") : "1";

		// The tab host belongs to the parent activity, so this activity has to run embedded in a
		// parent whose layout holds R.id.tabhost.
		tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);
		
		// On recreation the fragment manager restores the fragment by itself, so adding it here
		// only on first creation avoids a duplicate.
		if(savedInstanceState == null) {
			Bundle selectedSession = new Bundle();
			selectedSession.putInt("sessionID", agIntentStringId);
			selectedSession.putInt("contentID", R.id.comments_tab_content);
			selectedSession.putString("dashItemID", dashItemID);
			selectedSession.putString("dashItemName", agDashItemName);
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_bottom_in_without_delay, R.anim.slide_bottom_out);
			commentsFragment = new CommentFragment();
			commentsFragment.setArguments(selectedSession);
			// onBackPressed looks the fragment up by the "comments" tag.
			ft.add(R.id.comments_tab_content, commentsFragment,"comments");
			ft.commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		// While the comments fragment is shown, back switches to another tab
		try{
			if (getSupportFragmentManager().findFragmentByTag("comments").isVisible()) {		
				tabHostMain.setCurrentTab(2);
			}
			else { 
				super.onBackPressed();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	};
	
    @Override
    protected void onPause() {
    	super.onPause();
    	// Passing isFinishing() tells the manager whether the hosted activities are being finished
    	// or only paused.
    	mlam.dispatchPause(isFinishing());
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	mlam.dispatchResume();
    }

}
