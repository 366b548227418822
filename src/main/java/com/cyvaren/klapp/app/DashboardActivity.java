/*
 * Hosts the dashboard inside one tab of a parent activity that owns a TabHost, and manages the
 * fragments shown in that tab. On a fresh start, onCreate adds the grid fragment under the tag
 * "dashboardgrid". If a non-zero dashID extra was passed, it also looks up that item in the local
 * database and opens it through setItem. setItem maps an item type to a list fragment pushed onto
 * the back stack, a web activity, or a switch to tab index 2. onBackPressed, onTouch on tab 2 and
 * onBackDo undo those pushes and reset that tab's icon. An EventBus event shows a check-in dialog,
 * and resume or back stack changes show a vote progress dialog while a global vote flag is set.
 */
package com.cyvaren.klapp.app;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.cyvaren.klapp.app.data.DashboardDBAdapter;
import com.cyvaren.klapp.app.global.CustomDialog;
import com.cyvaren.klapp.app.global.CustomProgressDialoge;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.SlidingLayer;
import com.cyvaren.klapp.app.model.CheckingGcmModel;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.utils.AgendaPreferences;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * Listens to touches on the dashboard tab widget and to fragment back stack changes; getParent()
 * must return the activity that holds the TabHost, or onCreate fails.
 */
public class DashboardActivity extends FragmentActivity implements View.OnTouchListener,FragmentManager.OnBackStackChangedListener
{
	/**
	 * Session id taken from the "sessionID" extra, defaulting to 1 when there are no extras, and
	 * passed on in every fragment bundle.
	 */
	int agIntentStringId;
	TabHost tabHostMain;
	private CustomProgressDialoge customeDialoge;
	/**
	 * Created in onCreate and kept in step with this activity's lifecycle through dispatchCreate,
	 * dispatchPause and dispatchResume.
	 */
	LocalActivityManager mlam;
	/**
	 * Dashboard item id from the "dashID" extra; 0 means no item should be opened at start.
	 */
	private int dashID;
	DashboardGridFragment dashboardGridFragment;
	
	public SlidingLayer mSlidingLayer;

	@Override
	public void onBackPressed() 
	{
	   try 
	   {
		   // True once some fragment has taken over the back press, so the fallback chain below is
		   // skipped.
		   boolean isAnyFragmentVisble = false;
		   List<Fragment> fragments = getSupportFragmentManager().getFragments();
	        // Fragments are checked in the manager's list order; a participants list with a detail
	        // page open ends the method at once, while the other matches only set the flag.
	        for (Fragment fragment : fragments) 
	        {
	            if (fragment instanceof ProfileSettingsFragment) 
	            {
	            	ProfileSettingsFragment pfl = (ProfileSettingsFragment) fragment;
	            	// The profile fragment's activity is itself embedded, so its parent is cast to
	            	// DashboardTabActivity to reach that parent's own fragment manager and nested
	            	// pages.
	            	DashboardTabActivity dash = (DashboardTabActivity) pfl.getActivity().getParent();
	            	
	            	
	            	Fragment frgFragment = dash.getSupportFragmentManager().findFragmentByTag("partsipant_details_new_fragment");
	            	Fragment changePass = dash.getSupportFragmentManager().findFragmentByTag("passwrod_fragment");
	            	Fragment imagePicker = dash.getSupportFragmentManager().findFragmentByTag("image_picker_fragment");
	            	// With no nested page open, the profile screen is at its top level, and
	            	// isDataSend decides whether back may leave it.
	            	if(changePass == null && imagePicker == null && frgFragment == null){
	            		// A pending data-send flag is cleared and lets the normal back path run;
	            		// otherwise the fragment's alert dialog is shown and the press is
	            		// consumed.
	            		if(ProfileSettingsFragment.isDataSend){
	            			isAnyFragmentVisble = false;
	            			ProfileSettingsFragment.isDataSend = false;
	            		}else{
	            			isAnyFragmentVisble = true;
	            			pfl.showAlertDialoge();
	            		}
	            		
	            	}
	            	else{
	            		// A nested page is open, so the parent activity's back handling closes it
	            		// instead of this activity's stack.
	            		dash.onBackPressed();
	            		isAnyFragmentVisble = true;
	            	}
	            }
	            if (fragment instanceof ParticipantsListFragment) 
	            {
	            	ParticipantsListFragment pfl = (ParticipantsListFragment) fragment;
	            	DashboardTabActivity dash = (DashboardTabActivity) pfl.getActivity().getParent();
	            	Fragment frgFragment = dash.getSupportFragmentManager().findFragmentByTag("partsipant_details_new_fragment");
	            	// With a participant detail page open, only the parent activity's back runs;
	            	// the fallback chain below is not reached.
	            	if(frgFragment != null)
	            	{
	            		dash.onBackPressed();
	            		return;
	            	}
	            }
	            // The result page consumes back by returning to the question overview.
	            if (fragment instanceof QuestionAnswerResultPage)
	            {
	            	QuestionAnswerResultPage qst = (QuestionAnswerResultPage) fragment;
	            	 qst.callQuestionOveriewFragment();
	            	 isAnyFragmentVisble = true;
	            }
	        }
		   // Fallback order: at the grid, hand back to the parent activity; at settings or with
		   // one back stack entry left, pop and reset the tab icon; otherwise use the default pop.
		   if(!isAnyFragmentVisble) {
		        // If "dashboardgrid" is not found, this throws a NullPointerException, which the
		        // catch below prints, and the press is dropped.
		        if (getSupportFragmentManager().findFragmentByTag("dashboardgrid").isVisible()) {
		            getParent().onBackPressed();
		        } else if (getSupportFragmentManager().findFragmentByTag("settings_fragment")!=null && getSupportFragmentManager().findFragmentByTag("settings_fragment").isVisible()) {
		            SettingsFragment set = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings_fragment");
		            AboutAppFragment about = (AboutAppFragment) set.getChildFragmentManager().findFragmentByTag("about_fragment");
		                onBackDo();
		        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
		            onBackDo();
		        } else {
		            super.onBackPressed();
		        }
		        }
			
		}
		catch (NullPointerException e) 
		{
			   e.printStackTrace();
		}
	    

	}

    /**
     * Pops through the superclass and sets the icon of tab index 2 to the plain dashboard image;
     * used whenever a pop lands back on the grid.
     */
    private void onBackDo(){
        super.onBackPressed();
        ((ImageView) tabHostMain.getTabWidget().getChildAt(2).findViewById(R.id.icon_sp))
                .setImageResource(R.drawable.ic_tab_dashboard);
    }
	/**
	 * The body is empty and does not call super, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_tab_layout);
        // The second argument puts the manager in single-activity mode; the saved state is
        // forwarded to dispatchCreate right after.
        mlam = new LocalActivityManager(this, true);
        mlam.dispatchCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Missing extras fall back to session 1 and dashID 0; a missing key inside present extras
        // reads as 0 through getInt.
        agIntentStringId = extras != null ? extras.getInt("sessionID") : 1;
        dashID =  extras != null ? extras.getInt("dashID"):0;
        
        // The isRegistered check prevents a second register call, which EventBus rejects with an
        // exception.
        EventBus eventBus = EventBus.getDefault();
        if(!eventBus.isRegistered(this))
        {
        	eventBus.register(this);
        }
        // The TabHost is looked up in the parent's layout, not this activity's own view.
        tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);
        try {			
			  // Tab index 2 is the dashboard tab; its touches go to onTouch, and a failure here is
			  // only printed.
			  View v = tabHostMain.getTabWidget().getChildAt(2);
				v.setOnTouchListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Only a fresh start adds the grid; after a restore, dashboardGridFragment stays null.
        if(savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionID", agIntentStringId);
            bundle.putInt("dashID", dashID);
            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in_dashboard, R.anim.slide_bottom_out);
            dashboardGridFragment = new DashboardGridFragment();
            dashboardGridFragment.setArguments(bundle);
            // The "dashboardgrid" tag is what onBackPressed looks up to tell whether the grid is
            // visible.
            fragmentTransaction.add(R.id.dashboard_tab_content, dashboardGridFragment, "dashboardgrid");
            fragmentTransaction.commit();
        
            // A non-zero dashID opens that item straight away, on top of the grid just committed.
            if (dashID != 0) 
            {
            	GlobalHandler.displayLog("DASH BOARD INSASMKAMSMK ", "" + dashID);
				DashboardDBAdapter dbAdapter = new DashboardDBAdapter(this);
				DashboardModel dm = dbAdapter.getDashItemDetail(dashID); // Retrieving dash object with notification id

				GlobalHandler.displayLog("DASH BOARD INSASMKAMSMK ", dm.getAgDashboardName());
				
				setItem(dm);
			}
        }
    }
	
	
	
	/**
	 * Called on the main thread by EventBus for each posted CheckingGcmModel. The dialog shows the
	 * event's title, message and button text with no negative button, and its button both
	 * dismisses the dialog and runs this activity's back handling.
	 */
	public void onEventMainThread(CheckingGcmModel gcmModel)
	{
		CustomDialog customeDialoge = CustomDialog.getInstance(this);
		customeDialoge.setonButtonClickListener(new CustomDialog.SetonButtonClickListener() 
		{
			
			@Override
			public void onButtonClicked(int buttonClicked, Dialog dialog) 
			{
				dialog.dismiss();
				onBackPressed();
			}
		});
		customeDialoge.show();
		customeDialoge.setTitle(gcmModel.getContentTitle());
		customeDialoge.setSubtitle(gcmModel.getMessage());
		customeDialoge.setNegativeButtonVisibility(View.GONE);
		customeDialoge.setPositiveButtonText(gcmModel.getButtonText());
		
		// Removes the "CHECKIN" extra from the parent's intent after the dialog is shown.
		getParent().getIntent().removeExtra("CHECKIN");
	}
	
	@Override
    protected void onDestroy() 
    {
        // Unregisters before the superclass teardown so no event is delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        System.gc();
    }
	/**
	 * Opens a dashboard item based on agItemId. Item types 1 to 7 and 10 to 15 replace the content
	 * area with their fragment and push a back stack entry, and 18 launches WebContentActivity.
	 * Any other id, such as 8, only switches to tab 2. Each case first calls clearAllResources,
	 * and an agTabItem of 1 stops it there. For example, agItemId 4 with agTabItem 0 and
	 * agDashboardId 25 opens ParticipantsListFragment with dashItemID "25".
	 */
	public void setItem(DashboardModel dashModel) 
	{
		 View rLayout = tabHostMain.getTabWidget().getChildAt(2);
		ImageView im = (ImageView) rLayout.findViewById(R.id.icon_sp);
        Bundle bundle = new Bundle();
        bundle.putInt("sessionID", agIntentStringId);
        // The container id is passed so the opened fragment can replace content in the same area.
        bundle.putInt("contentID", R.id.dashboard_tab_content);
        bundle.putString("dashItemName", dashModel.agDashboardName);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch ((int) dashModel.agItemId) 
        {
	        case 1:
	        	
	        	GlobalHandler.clearAllResources(); 
	            if(dashModel.agTabItem !=1)
	    		{
		        	NewsListFragment newsListFragment = new NewsListFragment();
		            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
		            newsListFragment.setArguments(bundle);
		            // The four animations cover enter, exit, pop-enter and pop-exit, so a back pop
		            // slides the same way.
		            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out, R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		            fragmentTransaction.replace(R.id.dashboard_tab_content, newsListFragment);
		            // Each opened item adds one unnamed back stack entry, which back presses and
		            // the tab 2 touch later pop.
		            fragmentTransaction.addToBackStack(null);
		            fragmentTransaction.commit();
	    		}
	            break;
	            
	        case 2:
	        	
	        	GlobalHandler.clearAllResources(); 
	            if(dashModel.agTabItem !=1)
	    		{
	        		MediaGridFragment mGridFragment = new MediaGridFragment();
	        		bundle.putString("dashItemID", ""+dashModel.agDashboardId);
	        		mGridFragment.setArguments(bundle);
		            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		            fragmentTransaction.replace(R.id.dashboard_tab_content, mGridFragment);
		            fragmentTransaction.addToBackStack(null);
		            fragmentTransaction.commit();
	    		}
	            break;
	            
	            case 3:
	        	
	        	GlobalHandler.clearAllResources(); 
	            if(dashModel.agTabItem !=1)
	    		{
		            ProgramListFragment programListFragment = new ProgramListFragment();
		            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
		            programListFragment.setArguments(bundle);
		            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		            fragmentTransaction.replace(R.id.dashboard_tab_content, programListFragment);
		            fragmentTransaction.addToBackStack(null);
		            fragmentTransaction.commit();
	    		}
	 
	            break;
	       
	       case 4:
	        	
	        	GlobalHandler.clearAllResources(); 
	            if(dashModel.agTabItem !=1)
	    {
	            ParticipantsListFragment participantListFragment = new ParticipantsListFragment();
	            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
	            participantListFragment.setArguments(bundle);
	            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
	            fragmentTransaction.replace(R.id.dashboard_tab_content, participantListFragment);
	            fragmentTransaction.addToBackStack(null);
	            fragmentTransaction.commit();
	    }
	            break;
	            
	        case 5:
	        	
	        	GlobalHandler.clearAllResources(); 
	            if(dashModel.agTabItem !=1)
	    		{
		            InfoListFragment infoListFragment = new InfoListFragment();
		            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
		            infoListFragment.setArguments(bundle);
		            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		            fragmentTransaction.replace(R.id.dashboard_tab_content, infoListFragment);
		            fragmentTransaction.addToBackStack(null);
		            fragmentTransaction.commit();
	    	}
	            break;
	            
	        case 6:
	        	
	        	GlobalHandler.clearAllResources(); 
	            if(dashModel.agTabItem !=1)
	    		{
		            MaterialsListFragment materialListFragment = new MaterialsListFragment();	
		            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
		            materialListFragment.setArguments(bundle);
		            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		            fragmentTransaction.replace(R.id.dashboard_tab_content, materialListFragment) ;
		            fragmentTransaction.addToBackStack(null);
		            fragmentTransaction.commit();
	    		}
	            break;
	        case 7:
	        	
	        	GlobalHandler.clearAllResources(); 
	            if(dashModel.agTabItem !=1)
	    		{ 
		            FeedbackListFragment feedbackListFragment = new FeedbackListFragment();	
		            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
		            feedbackListFragment.setArguments(bundle);
		            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		            fragmentTransaction.replace(R.id.dashboard_tab_content, feedbackListFragment);
		            fragmentTransaction.addToBackStack(null);
		            fragmentTransaction.commit();
	    		}
	            break;
        
        case 10: 
        	GlobalHandler.clearAllResources(); 
            if(dashModel.agTabItem !=1) 
    		{
	            CommentFragment commentFragment = new CommentFragment();
	            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
	            commentFragment.setArguments(bundle);
	            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
	            fragmentTransaction.replace(R.id.dashboard_tab_content, commentFragment);
	            fragmentTransaction.addToBackStack(null);
	            fragmentTransaction.commit();
    		}
            break;
        
        case 11: 
        	GlobalHandler.clearAllResources(); 
            if(dashModel.agTabItem !=1) 
    		{
            	 TwitterFragment twitterFragment = new TwitterFragment();
		            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
		            twitterFragment.setArguments(bundle);
		            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
		            fragmentTransaction.replace(R.id.dashboard_tab_content, twitterFragment);
		            fragmentTransaction.addToBackStack(null);
		            fragmentTransaction.commit();
    		}
            break;
            
        case 12:
        	GlobalHandler.clearAllResources(); 
            
            if(dashModel.agTabItem !=1) 
    		{
	            GrabFragment grabFragment = new GrabFragment();	
	            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
	            grabFragment.setArguments(bundle);
	            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
	            fragmentTransaction.replace(R.id.dashboard_tab_content, grabFragment);
	            fragmentTransaction.addToBackStack(null);
	            fragmentTransaction.commit();
    		}
            break;
            
        case 13:

        	GlobalHandler.clearAllResources(); 
            
            if(dashModel.agTabItem !=1) 
    		{
	            MessageListFragment messageFragment = new MessageListFragment();	
	            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
	            messageFragment.setArguments(bundle);
	            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
	            fragmentTransaction.replace(R.id.dashboard_tab_content, messageFragment);
	            fragmentTransaction.addToBackStack(null);
	            fragmentTransaction.commit();
    		}
            break;
            
        case 14:// newsFeed

        	GlobalHandler.clearAllResources();  
            if(dashModel.agTabItem !=1) 
    		{
	            NewsFeedFragment newsFragment = new NewsFeedFragment();	
	            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
	            newsFragment.setArguments(bundle);
	            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
	            fragmentTransaction.replace(R.id.dashboard_tab_content, newsFragment);
	            fragmentTransaction.addToBackStack(null);
	            fragmentTransaction.commit();
    		}
            break;
        case 15:// program feed
        	
        	GlobalHandler.clearAllResources();  
            if(dashModel.agTabItem !=1) 
    		{
	            ProgramFeedFragment programFeedFragment = new ProgramFeedFragment();	
	            bundle.putString("dashItemID", ""+dashModel.agDashboardId);
	            bundle.putString("dashItemName", ""+dashModel.agDashboardName);
	            programFeedFragment.setArguments(bundle);
	            fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,R.anim.slide_bottom_in, R.anim.slide_bottom_out);
	            fragmentTransaction.replace(R.id.dashboard_tab_content, programFeedFragment);
	            fragmentTransaction.addToBackStack(null);
	            fragmentTransaction.commit();
    		}
            break;
            
        // A web link opens a separate activity instead of a fragment, so the tab icon is set to
        // its selected image here. The extras add "sessionId" as a string, next to the integer
        // "sessionID".
        case 18:// web link
        	
        	GlobalHandler.clearAllResources();  
            if(dashModel.agTabItem !=1) 
    		{
	            	im.setImageResource(R.drawable.ic_tab_dashboard_selected);
	            	bundle.putString("dashItemID", ""+dashModel.agDashboardId);
	            	bundle.putString("dashItemName", ""+dashModel.agDashboardName);
		            bundle.putString("sessionId", ""+dashModel.agSessionID);
	            	Intent intent = new Intent(DashboardActivity.this, WebContentActivity.class);
	    			intent.putExtras(bundle);
	    			startActivity(intent);
    		}
            break;
        // Unknown item types open nothing and only select tab index 2.
        default:
        	GlobalHandler.clearAllResources(); 
        	tabHostMain.setCurrentTab(2);
            break;
        }
    }
	

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Tells the embedded activities whether this pause is part of finishing.
		mlam.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Shows the vote dialog again on every resume while the vote flag is still set.
		showVoteProgress();
		mlam.dispatchResume();
	}
	
	/**
	 * Shows a progress dialog only while GlobalHandler._agVoteFlag is true. If a vote is stored as
	 * in progress, the dialog resumes from the saved "voting_counter" out of "length". Otherwise
	 * it starts at 0, and length stays null.
	 */
	public void showVoteProgress(){
		Log.v("check2", "voted");
		int voting_counter = 0;
		String length = null;
		if( GlobalHandler._agVoteFlag){
			//If no vote is in progress the counter stays zero.
			if(AgendaPreferences.isVoteProgressing(this))
			{
				// Reading failures are ignored, which leaves the counter at 0 and length at null.
				JSONObject jobject=AgendaPreferences.getAnswerFragmentStatus(this);
				if(jobject!=null)
				{
					try {
						voting_counter = jobject.getInt("voting_counter");
						length = jobject.getString("length");
						Log.v("check2", " : "+voting_counter);
					}
					catch (Exception e) {}
				}
			}
			// getInstance returns the dialog object used for the vote progress bar.
			customeDialoge = CustomProgressDialoge.getInstance(DashboardActivity.this);
			customeDialoge.getWindow().getAttributes().gravity = Gravity.CENTER;
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		    int width = displaymetrics.widthPixels;          
			// Full screen width, fixed height of 70 pixels, and no dimming, so the screen behind
			// stays visible.
			customeDialoge.getWindow().setLayout(width, 70);
			customeDialoge.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			customeDialoge.show();
			customeDialoge.setCloseButtonVisibility();
			customeDialoge.setTitle("AFSTEMNING");
			customeDialoge.setSubtitle("Dit svar er registreret og resultatet er klart om lidt!");
			// These calls run after the first title and subtitle, so the English texts are the
			// ones left showing.
			customeDialoge.setTitle("POLL");
			customeDialoge.setSubtitle("Your answer is registered and the results are ready shortly!");
			customeDialoge.alignTitle();
			customeDialoge.setVoteTextSize();
			// Tapping outside cancels the dialog, and the cancel listener clears the flag so the
			// dialog is not shown again on the next resume.
			customeDialoge.setCanceledOnTouchOutside(true);
			customeDialoge.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					GlobalHandler._agVoteFlag = false;
				}
			});
			customeDialoge.setPositiveEnabled(false);
			customeDialoge.setPositiveLayoutVisibility(View.GONE);
			// Maximum and start position come from the stored vote state read above.
			customeDialoge.setProgressbarMax(length);
			customeDialoge.setCurrentProgress(voting_counter);
			customeDialoge.setProgressbarMove();
			// When the bar completes, the stored voting status and the "VOTINGOBJECT" preference
			// are removed before the flag is cleared, so a later resume finds no vote to continue.
			customeDialoge.setOnProgressFinished(new CustomProgressDialoge.OnProgressFinished() {
				
				@Override
				public void onProgressFinished(Dialog dialog) {
					// Clearing the stored voting state once the progress has completed.
					AgendaPreferences.setVotingStatus(getApplicationContext(), false);
					AgendaPreferences.removePreference(getApplicationContext(), "VOTINGOBJECT");
					dialog.dismiss();
					GlobalHandler._agVoteFlag = false;
				}
			});
		}
	}


	/**
	 * On ACTION_UP over the dashboard tab, any open item entries are popped all at once and the
	 * icon is reset to plain. Returning false leaves the event to the tab widget, so its normal
	 * tab selection still happens.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_UP:

			if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			{
				View rLayout = tabHostMain.getTabWidget().getChildAt(2);
				ImageView im = (ImageView) rLayout.findViewById(R.id.icon_sp);
				im.setImageResource(R.drawable.ic_tab_dashboard);
				// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, back to the grid
				// added in onCreate.
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

		case MotionEvent.ACTION_CANCEL:

			break;
		}
		return false;

	}


	/**
	 * Logs the result and forwards it to the superclass, which delivers it to fragments.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("THA", "TAG");
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Rechecks the vote flag on each back stack change, so the vote dialog can reappear after
	 * navigation.
	 */
	@Override
	public void onBackStackChanged() {
		Log.v("check2", "backed");
		showVoteProgress();
	}
}
