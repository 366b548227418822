/*
 * Hosts the tweet feed inside a tab of a parent activity. On a fresh start it copies the intent's
 * sessionID and dashItemID into arguments and adds one TwitterFragment under the tag "twitter".
 * The back key is routed to the parent's tab host. A LocalActivityManager follows this activity's
 * create, pause and resume.
 */
package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;

public class TwitterActivity extends FragmentActivity {
	LocalActivityManager mlam;
	
	TwitterFragment twitterFragment;
	TabHost tabHostMain;

	int agIntentStringId;
	private String dashItemID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_tab_layout);
		
		// The manager must get dispatchCreate before the dispatchPause and dispatchResume calls in
		// onPause and onResume.
		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		agIntentStringId = extras != null ? extras.getInt("sessionID")
				: 1;
		dashItemID=extras != null ? extras.getString("dashItemID") : "1";
		// getParent() must be the hosting activity whose layout holds R.id.tabhost; onBackPressed
		// switches tabs through it.
		tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);
		
		// After a restore the fragment manager brings back the earlier fragment, so adding here
		// again would stack a second copy.
		if(savedInstanceState == null){
		Bundle agBundleToPass=new Bundle();
		agBundleToPass.putInt("sessionID", agIntentStringId);
		agBundleToPass.putInt("contentID", R.id.twitter_tab_content);
		agBundleToPass.putString("dashItemID", dashItemID);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in_without_delay,
				R.anim.slide_bottom_out);
		twitterFragment = new TwitterFragment();
		twitterFragment.setArguments(agBundleToPass);
		fragmentTransaction.add(R.id.twitter_tab_content,twitterFragment,"twitter");
		fragmentTransaction.commit();
		}
	}

	@Override
	public void onBackPressed() {
		try{
		// While the feed is visible, back switches the parent to tab index 2 instead of closing. A
		// missing "twitter" fragment or tab host raises NullPointerException, which is caught, so
		// the press is then ignored.
		if (getSupportFragmentManager().findFragmentByTag("twitter").isVisible()){
		tabHostMain.setCurrentTab(2);
		}
		else
			super.onBackPressed();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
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
