/*
 * Shows the connected-to-LinkedIn screen with two actions, continue or disconnect. onCreateView
 * inflates the layout, reads sessionID and dashID from the hosting activity's intent extras, and
 * fills in the images and Danish hint texts. onClick then uses those ids in one of two ways. It
 * either opens LinkedinStatusFragment in the linkedin_frame container with the ids as arguments,
 * or wipes the user_info and profile_info preferences and the session's LinkedIn rows before
 * popping back out. The ids must be read in onCreateView before any click, since both branches
 * depend on them.
 */
package com.cyvaren.klapp.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.LinkedinDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.SlidingLayer;
import com.cyvaren.klapp.app.model.LinkedinLoginModel;

public class LinkedinContinueFragment extends Fragment implements View.OnClickListener {
	Button linkedinContinue, disconnect;
	View linkedinContinueFragment;
	SlidingLayer mSlidingLayer;

	private int sessionId, dashID;
	LinkedinStatusFragment linkedinStatusFragment;
	LinkedinLoginModel linkedmodel;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View linkedinLoginView = null;

		// Without a container there is nothing to attach to, so null is returned, no listeners are
		// set and every view field stays null.
		if (container == null) {
			return linkedinLoginView;
		}
		linkedinContinueFragment = inflater.inflate(R.layout.linkedin_continue, container, false);
		linkedinContinue = (Button) linkedinContinueFragment.findViewById(R.id.linkedin_continue);
		linkedinContinue.setOnClickListener(this);
		disconnect = (Button) linkedinContinueFragment.findViewById(R.id.disconnect);
		disconnect.setOnClickListener(this);
		mSlidingLayer = ((DashboardTabActivity) getActivity()).mSlidingLayer;

		// The ids come from the activity's launch intent, not from fragment arguments. When there
		// are no extras or a key is absent, the id stays 0, and that 0 is passed on to the status
		// fragment and used for the DB delete.
		final Bundle data = getActivity().getIntent().getExtras();
		if (data != null) {
			sessionId = data.getInt("sessionID");
			dashID = data.getInt("dashID");
	

		}

		linkedmodel = GlobalHandler.getLinkedinLogin(getActivity());

		final ImageView connectedImage = (ImageView) linkedinContinueFragment.findViewById(R.id.connected_img);
		connectedImage.setBackgroundResource(R.drawable.forbundet);
		linkedinContinue.setBackgroundResource(R.drawable.fortsat_nonactive_);
		disconnect.setBackgroundResource(R.drawable.afbryd_nonactive);
		TextView linkedinConnectedhint1 = (TextView) linkedinContinueFragment
				.findViewById(R.id.linkedin_hint_connected);
		linkedinConnectedhint1.setText(R.string.linkedin_continue_hint_danish);
		TextView linkedinConnectedhint2 = (TextView) linkedinContinueFragment
				.findViewById(R.id.linkedin_hint2_connected);
		linkedinConnectedhint2.setText(R.string.linkedin_continue_hint_2_danish);
		TextView linkedinConnectedhint3 = (TextView) linkedinContinueFragment
				.findViewById(R.id.linkedin_readmore_connected);
		linkedinConnectedhint3.setText(R.string.linkedin_connect_hint_2_danish);

		return linkedinContinueFragment;

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.linkedin_continue:

			final Bundle bundle = new Bundle(); // for passing parameters
			// while navigating two or more
			// fragments

			bundle.putInt("dashID", dashID);
			bundle.putInt("sessionID", sessionId);

			final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// Four animations: enter and exit for this replace, then pop-enter and pop-exit, which
			// run when this entry is later popped off the back stack.
			fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.slide_down_fast,
					R.anim.slide_up_fast);
			linkedinStatusFragment = new LinkedinStatusFragment();
			linkedinStatusFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.linkedin_frame, linkedinStatusFragment, "linkedinstatus");
			// Adding to the back stack lets Back return to this fragment instead of emptying the
			// frame.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

			break;
		case R.id.disconnect:
			// Clearing the stored user info
			final SharedPreferences userDetails = getActivity()
					.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			// commit() writes synchronously, so the cleared preferences are stored before the DB
			// rows are touched.
			final SharedPreferences.Editor linkedinEditor = userDetails.edit();
			linkedinEditor.clear();
			linkedinEditor.commit();

			// Clearing the stored profile info
			final SharedPreferences profileDetails = getActivity().getSharedPreferences("profile_info",
					Context.MODE_PRIVATE);
			final SharedPreferences.Editor profileEditor = profileDetails.edit();
			profileEditor.clear();
			profileEditor.commit();

			// Deleting Linkedin Details in DB
			final LinkedinDBAdapter LDbAdapter = new LinkedinDBAdapter(getActivity());
			// The adapter must be opened before any delete; rows are matched by the session id
			// read in onCreateView.
			LDbAdapter.open();
			LDbAdapter.deleteLinkedinDetails(sessionId);
			GlobalHandler.displayLog("DBreturn", "" + LDbAdapter.deleteLinkedinDetails(sessionId));

			final FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
			final FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
			linkedmodel = GlobalHandler.getLinkedinLogin(getActivity());
			fragmentTransaction2.setCustomAnimations(R.anim.slide_down_fast, R.anim.slide_up_fast,
					R.anim.slide_down_fast, R.anim.slide_up_fast);
			// Each popBackStack call queues removal of the top back-stack entry, so up to three
			// LinkedIn screens are left. Pops beyond the stack's depth have no effect.
			fragmentManager2.popBackStack();
			fragmentManager2.popBackStack();
			fragmentManager2.popBackStack();

			fragmentTransaction2.commit();
			// Static flag on DashboardTabActivity, set true once the LinkedIn screens have been
			// popped.
			DashboardTabActivity.linkedFragmentStatus=true;

			break;

		}

	}

}
