/*
 * Shows a LinkedIn connect screen with connect and cancel buttons. onCreateView reads the session
 * and dash ids, inflates the layout, sends both button clicks to onClick, applies the Danish
 * images and texts, and loads the stored LinkedIn login. Connect opens LinkedinLoginFragment in
 * linkedin_frame when the network is up and no access token is stored; otherwise a toast explains
 * why it didn't. Cancel pops the back stack and sets a static flag in DashboardTabActivity.
 */
package com.cyvaren.klapp.app;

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
import android.widget.Toast;

import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.SlidingLayer;
import com.cyvaren.klapp.app.model.LinkedinLoginModel;
import com.cyvaren.klapp.app.network.NetworkConnectivity;

public class LinkedinConnectFragment extends Fragment implements
		View.OnClickListener {

	Button clicktoConnect;

	LinkedinLoginFragment linkedinLoginFragment;
	/**
	 * Read from the arguments and passed on to the login fragment.
	 */
	private int agSessionId;
	private int agDashId;
	/**
	 * Loaded at the end of onCreateView; onClick reads its access token.
	 */
	LinkedinLoginModel linkedmodel;
	TextView linkedInConnectHint;
	ImageView connectImage;
	Button cancel;
	View linkedinConnectFragment;
	SlidingLayer mSlidingLayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			// No container: the view would never be shown.
			return null;
		}

		Bundle b = getArguments();
		// getInt returns 0 when a key is missing from the arguments.
		agSessionId = b.getInt("sessionID");
		agDashId = b.getInt("dashID");
		GlobalHandler.displayLog("dasid", "" + agDashId);

		linkedinConnectFragment = inflater.inflate(R.layout.linkedin_splash,
				container, false);
		clicktoConnect = (Button) linkedinConnectFragment
				.findViewById(R.id.linkedin_clicktoconnect);
		clicktoConnect.setOnClickListener(this);

		cancel=(Button)linkedinConnectFragment.findViewById(R.id.cancel_proceed);
		cancel.setOnClickListener(this);
		connectImage = (ImageView) linkedinConnectFragment
				.findViewById(R.id.connect_img);
		linkedInConnectHint = (TextView) linkedinConnectFragment
				.findViewById(R.id.linkedin_hint);

			// The Danish drawables and strings are applied whenever the view is created.
			connectImage.setBackgroundResource(R.drawable.forbind);
			linkedInConnectHint
					.setText(R.string.linkedin_connect_hint_danish);
			cancel.setBackgroundResource(R.drawable.afbryd_nonactive);
			clicktoConnect.setBackgroundResource(R.drawable.click_btn_danish);
			((TextView) linkedinConnectFragment.findViewById(R.id.linkedin_readmore)).setText(R.string.linkedin_connect_hint_2_danish);
		


		linkedmodel = GlobalHandler.getLinkedinLogin(LinkedinConnectFragment.this.getActivity());
		return linkedinConnectFragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linkedin_clicktoconnect:
			if (NetworkConnectivity.checkNetwork(this.getActivity())) {

				// A null token means no stored sign-in, and only then does the login screen open.
				if (linkedmodel.agLinkedinAccessToken == null) {
					Bundle bundle = new Bundle();
					bundle.putInt("sessionID", agSessionId);
					bundle.putInt("dashID", agDashId);

					FragmentManager fragmentManager = this.getActivity()
							.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					
					// The first two animations play when the login screen comes in, the last two
					// when it is popped off again.
					fragmentTransaction
							.setCustomAnimations(R.anim.right_in,
									R.anim.left_out, R.anim.slide_down_fast,
									R.anim.slide_up_fast);

				
					linkedinLoginFragment = new LinkedinLoginFragment();
					linkedinLoginFragment.setArguments(bundle);
					// The "linkedin" tag lets the login fragment be looked up later by tag.
					fragmentTransaction.replace(R.id.linkedin_frame,
							linkedinLoginFragment, "linkedin");
					// Back returns from the login screen to this one.
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();

				} else {

					Toast.makeText(this.getActivity(),
							"You are already Signedin", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				GlobalHandler.toastShort(this.getActivity(),
						"Please check the network connection");
			}

			break;

		case R.id.cancel_proceed:
				
				
				FragmentManager fragmentManager = this.getActivity()
						.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();

				fragmentTransaction
						.setCustomAnimations(R.anim.slide_down_fast,
								R.anim.slide_up_fast, R.anim.slide_down_fast,
								R.anim.slide_up_fast);
				// Undoes the latest back-stack entry, leaving this screen.
				fragmentManager.popBackStack();
				fragmentTransaction.commit();
				// Stores in a static field of DashboardTabActivity that the cancel path was taken.
				DashboardTabActivity.linkedFragmentStatus = true;
			
			break;
		default:
			break;
		}

	}
}
