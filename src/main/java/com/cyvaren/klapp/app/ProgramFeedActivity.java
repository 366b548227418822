/*
 * Hosts ProgramFeedFragment inside a tab of the parent activity's TabHost. onCreate reads the
 * session id, dash item id and name, and tab weight from the intent extras, with defaults when
 * there are none. It then attaches a touch listener to the tab derived from the weight and, on
 * first creation only, adds the fragment under the tag "ProgramFeedFragment". A
 * LocalActivityManager receives the create, pause and resume dispatches. Pressing Back while that
 * fragment is visible switches the parent's tabs to index 2 and resets that tab's icon instead of
 * leaving the screen.
 */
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

/**
 * Post Feedback Activity - Event
 * 
 */

public class ProgramFeedActivity extends FragmentActivity implements
        View.OnTouchListener {
    // Integers
    int agIntentStringId;
    // String
    private String dashItemID;
    private String dashItemName;
    // TabHost
    TabHost tabHostMain;
    // LocalActivityManager
    LocalActivityManager mlam;
    ProgramFeedFragment programFeedFragment;

    @Override
    public void onBackPressed() {
        try {
            // If no fragment has this tag, the null result throws NullPointerException, which is
            // caught and printed, so the press does nothing.
            if (getSupportFragmentManager().findFragmentByTag("ProgramFeedFragment").isVisible()) {
                tabHostMain.setCurrentTab(2);
                ((ImageView) tabHostMain.getTabWidget().getChildAt(2).findViewById(R.id.icon_sp)).setImageResource(R.drawable.ic_tab_dashboard);
            }else{
                super.onBackPressed();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }  
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_tab_layout);

        // Creates the LocalActivityManager in single mode and passes it the saved state.
        mlam = new LocalActivityManager(this, true);
        mlam.dispatchCreate(savedInstanceState);

        Bundle extras1;
        extras1 = getIntent().getExtras();
        // With no extras at all, the defaults are session 1, dash item "1", weight 0 and name "1";
        // a single missing key gives 0 or null instead.
        agIntentStringId = (extras1 != null) ? extras1.getInt("sessionID") : 1;
        dashItemID = (extras1 != null) ? extras1.getString("dashItemID") : "1";
        int tabWeight = (extras1 != null) ? extras1.getInt("tabWeight") : 0;
        dashItemName = (extras1 != null) ? extras1.getString("dashItemName") : "1";

        GlobalHandler.displayLog("DashItemID", dashItemID);
        int actualTabIndex;
        // Weights up to 2 are 1-based and shifted to an index, higher weights are used as is; e.g.
        // 2 gives tab 1, 3 gives tab 3, and weight 0 gives -1, for which getChildAt returns null
        // and no touch listener is set.
        actualTabIndex = (tabWeight <= 2) ? tabWeight - 1 : tabWeight;
        // Depends on running inside a parent activity whose layout has R.id.tabhost; getParent()
        // is null otherwise and this line throws.
        tabHostMain = (TabHost) getParent().findViewById(R.id.tabhost);
        View v = tabHostMain.getTabWidget().getChildAt(actualTabIndex);
        if (v != null) {
            v.setOnTouchListener(this);
        }

        // Adds the fragment only on first creation; after recreation, the fragment manager
        // restores the existing one, so adding again would duplicate it.
        if (savedInstanceState == null) {

            Bundle bundle = new Bundle();
            bundle.putInt("sessionID", agIntentStringId);
            // Passes the container id so later fragments, such as the detail view, replace content
            // in the same container.
            bundle.putInt("contentID", R.id.program_tab_content);
            bundle.putString("dashItemID", dashItemID);
            bundle.putString("dashItemName", dashItemName);

            FragmentManager fragmentManager;
            FragmentTransaction fragmentTransaction;
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_bottom_in_without_delay,
                    R.anim.slide_bottom_out);
            programFeedFragment = new ProgramFeedFragment();
            programFeedFragment.setArguments(bundle);
            // This tag is what onBackPressed looks up.
            fragmentTransaction.add(R.id.program_tab_content, programFeedFragment, "ProgramFeedFragment");
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the manager whether its child activities are being finished or only
        // paused.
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
        // Returning false leaves the tab's normal touch and click handling in place.
        return false;
    }
}
