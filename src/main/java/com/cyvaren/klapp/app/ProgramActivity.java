package com.cyvaren.klapp.app;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.cyvaren.klapp.app.global.GlobalHandler;

// The activity that handles the Program list view when user click on any Menu Item from Dashboard screen.
public class ProgramActivity extends FragmentActivity implements View.OnTouchListener
{

	/**
	 * Hosts the program list for the dashboard item chosen, inside a tab of the parent TabHost.
	 */
	ProgramListFragment programListFragment;
	/** 
	 * Stores the session ID
	 */
	int agIntentStringId;
	/** 
	 * Stores the current dashboard item's ID
	 */
	private String dashItemID;
	/** 
	 * Stores the current dashboard item's Title
	 */
	private String agDashItemName;
	/** 
	 * Stores the current dashboard item's associated Tab (Menu bar) into tabWeight
	 */
	private int tabWeight, actualTabIndex;

	/** 
	 *  Local Activity manager
	 */
	LocalActivityManager mlam;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_tab_layout);

		mlam= new LocalActivityManager (this, true);
		mlam.dispatchCreate(savedInstanceState);
		
		Bundle extras= getIntent().getExtras();
		/**
		 * Gets the Session ID , the current dashboard item's associated Tab (Menu bar),ID and Title from the Intent.
		 */
		agIntentStringId = extras != null ? extras.getInt("sessionID") : 1;
		dashItemID = extras != null ? extras.getString("dashItemID") : "1";
		agDashItemName = extras != null ? extras.getString("dashItemName") : "1";
		tabWeight = extras != null ? extras.getInt("tabWeight") : 0;
		// Weights 2 and below are shifted down by one, higher ones are not. For example weight 2
		// gives index 1 and weight 4 gives index 4; weight 0 gives -1, and getChildAt(-1) returns
		// null, and then no touch listener is set.
		if (tabWeight <= 2)
		{
			actualTabIndex = tabWeight - 1;
		} 
		else
		{
			actualTabIndex = tabWeight;
		}
		// Assumes the activity is embedded under a parent that has the tabhost view.
		tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);

		View v = tabHostMain.getTabWidget().getChildAt(actualTabIndex);
		if (v != null)
			v.setOnTouchListener(this);


		
		/**
		 * Handles the FragmentTransaction for the current Dashboard item on a tap of the item on Dashboard
		 */
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionID", agIntentStringId);
			bundle.putInt("contentID", R.id.program_tab_content);
			bundle.putString("dashItemID", dashItemID);
			bundle.putString("dashItemName", agDashItemName);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in_without_delay,R.anim.slide_bottom_out);
			programListFragment = new ProgramListFragment();
			programListFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.program_tab_content, programListFragment, "programlist");
			fragmentTransaction.commit();

		}

	}
	/**
	 * Handles the back button press on Program list screen.
	 */
	@Override
	public void onBackPressed() 
	{
		try 
		{			

			// While the list is shown, back switches to tab 2 and resets its icon instead of
			// finishing. Any NullPointerException, such as a missing "programlist" fragment, is
			// caught, and then back does nothing.
			if (getSupportFragmentManager().findFragmentByTag("programlist").isVisible()) {
				tabHostMain.setCurrentTab(2);
				ImageView tabImage = (ImageView) tabHostMain.getTabWidget().getChildAt(2).findViewById(R.id.icon_sp);
				tabImage.setImageResource(R.drawable.ic_tab_dashboard);
				
			}else
				super.onBackPressed();
		}
		catch(NullPointerException e)
		{
			e. printStackTrace();	
		}


	}
	TabHost tabHostMain;

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Pause and resume are passed on so activities under the local manager follow this
		// activity's lifecycle.
		mlam.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		mlam.dispatchResume();
	}

	@Override
	public boolean onTouch(View p, MotionEvent event) 
	{
		if (event.getActionMasked() == MotionEvent.ACTION_UP) 
		{
			GlobalHandler.displayLog("No of fragments in the stack isssssssssssssss ", "" + getSupportFragmentManager().getBackStackEntryCount());
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) 
			{
			}
		}
		// Returning false lets the tab widget still handle the touch; here it only logs the back
		// stack size.
		return false;
	}   
}
