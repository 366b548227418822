/*
 * Hosts a feedback list inside a tab of the parent activity's TabHost. onCreate reads session and
 * dashboard-item extras, adds a FeedbackListFragment tagged "feedbacklist" on first creation, and
 * attaches a touch listener to one tab. Back presses while that fragment is visible switch the
 * parent to tab 2 instead of leaving. A LocalActivityManager is kept in step with this activity's
 * create, pause and resume.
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

public class FeedbackActivity extends FragmentActivity implements View.OnTouchListener {

	TabHost tabHostMain;
	int agIntentStringId;
	private String dashItemID;
	private String agDashItemName;
	LocalActivityManager mlam;
	FeedbackListFragment feedbackListFragment;

	@Override
	public void onBackPressed() {

		try{
			// A null lookup or missing tab view throws NullPointerException, which the catch only
			// prints, so the back press then does nothing.
			Fragment feedback_list = getSupportFragmentManager()
					.findFragmentByTag("feedbacklist");

			if (feedback_list.isVisible()) {

				tabHostMain.setCurrentTab(2);
				
				ImageView tabWidgetIcon = (ImageView) tabHostMain
						.getTabWidget().getChildAt(2)
						.findViewById(R.id.icon_sp);
				
				tabWidgetIcon.setImageResource(R.drawable.ic_tab_dashboard);
			}

			else {
				
				super.onBackPressed();
			}
		}
		catch( NullPointerException e){
			
			e.printStackTrace();
		}

		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feedback_tab_layout);

		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without extras the defaults are session 1, item id and name "1", and tab position 0.
		agIntentStringId = extras != null ? extras.getInt("sessionID") : 1;

		dashItemID = extras != null ? extras.getString("dashItemID") : "1";
		agDashItemName = extras != null ? extras.getString("dashItemName")
				: "1";
		
		int tabPosition = extras != null ? extras.getInt("tabWeight") : 0;
		
		// Positions up to 2 are shifted down by one and higher ones kept: 2 gives child 1, 3 gives
		// child 3, and 0 gives -1, for which getChildAt finds no child and the listener is
		// skipped.
		int modifiedTabPositition = tabPosition <= 2 ? tabPosition - 1
				: tabPosition;
		
		// The TabHost belongs to the parent activity's layout, so this activity must run embedded
		// in a tab.
		tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);

		View v = tabHostMain.getTabWidget().getChildAt(modifiedTabPositition);
		if (v != null) {
			v.setOnTouchListener(this);
		}

		// On recreation the fragment manager restores the fragment itself, so it is added only on
		// first creation.
		if (savedInstanceState == null) {
			 
			Bundle args = new Bundle();
			
			args.putInt("sessionID", agIntentStringId);
			args.putInt("contentID", R.id.feedback_tab_content);
			args.putString("dashItemID", dashItemID);
			
			args.putString("dashItemName", agDashItemName);
			FragmentManager fragmentManager = getSupportFragmentManager();

			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			
			fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in_without_delay, R.anim.slide_bottom_out);
		
			feedbackListFragment = new FeedbackListFragment();

			feedbackListFragment.setArguments(args);

			fragmentTransaction.add(R.id.feedback_tab_content,
					feedbackListFragment, "feedbacklist");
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
		
		int actionMasked = event.getActionMasked();
		switch (actionMasked) {
		case MotionEvent.ACTION_UP:
			break;

		}
		// Returning false leaves the touch to the tab's own handling; the ACTION_UP case does
		// nothing.
		return false;
	}

}
