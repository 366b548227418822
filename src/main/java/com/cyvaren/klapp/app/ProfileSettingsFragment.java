/*
 * Shows a profile settings screen whose pager pages change only when icon buttons are tapped, and
 * asks whether to save the profile when the user leaves. setUI, called from onCreateView, binds
 * the views and feeds the "USER_DATA" map from the arguments to the pager adapter. It also hides
 * the password icon for a stored user whose isPassword is "y". The back button and the banner both
 * open a confirmation dialog. "JA" starts SendUserDetails, which posts the profile off the main
 * thread and calls removeThis when a result map comes back; the password icon hands off to the
 * parent DashboardTabActivity, which reports back through onClose.
 */
package com.cyvaren.klapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.Parser.JsonParser;
import com.cyvaren.klapp.app.data.LinkedinDBAdapter;
import com.cyvaren.klapp.app.data.ProfilePageAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.CustomeViewPager;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.LinkedinModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.cyvaren.klapp.app.network.Post;

import java.util.HashMap;
import java.util.List;

public class ProfileSettingsFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, PasswordChangeFragment.PasswordWindowCloseListener{

	private ImageView mProfileSettingsImageView = null;
	private ImageView mContactSettingsImageView = null;
	private ImageView mStatusSettingsImageView = null;
	private ImageView mPasswordSettingsImageView = null;
	private CustomeViewPager mViewPager = null;
	private ImageView mBackButtonImageView = null;
	
	/**
	 * Static, so it is shared by every instance; either dialog answer sets it to true, and nothing
	 * in this class reads it or sets it back to false.
	 */
	public static boolean isDataSend = false;
	
	/**
	 * Page shown when the screen opens, the same index that tapping the profile icon selects in
	 * onClick.
	 */
	private static final int FIRST_PAGE = 0;
	private TextView topBanerTextView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_settings_fragment, container, false);
		setUI(view);
		return view;
	}

	/**
	 * Needs the arguments Bundle set before the view is created, because getSerializable is called
	 * on it directly; with no arguments this throws NullPointerException.
	 */
	private void setUI(View view) {


		mViewPager = (CustomeViewPager) view.findViewById(R.id.viewPager);
		mProfileSettingsImageView =(ImageView) view.findViewById(R.id.profileSettingsImageView);
		mContactSettingsImageView = (ImageView) view.findViewById(R.id.contactSettingsImageView);
		mStatusSettingsImageView = (ImageView) view.findViewById(R.id.statusSettingsImageView);
		mPasswordSettingsImageView = (ImageView) view.findViewById(R.id.passwordSettingsImageView);
		mBackButtonImageView = (ImageView) view.findViewById(R.id.profilePickButtonImageView);
		
		topBanerTextView = (TextView) view.findViewById(R.id.CompanyRoleTextView);
		topBanerTextView.setText("Gem profil");

		//Set click listeners for ImageViews
		mProfileSettingsImageView.setOnClickListener(this);
		mContactSettingsImageView.setOnClickListener(this);
		mStatusSettingsImageView.setOnClickListener(this);
		mPasswordSettingsImageView.setOnClickListener(this);
		mBackButtonImageView.setOnClickListener(this);
		topBanerTextView.setOnClickListener(this);
		
		Bundle bundle = getArguments();
		HashMap<String, Object> globalMap = (HashMap<String, Object>) bundle.getSerializable("USER_DATA");
		UserDBAdapter usrDbAdapter = new UserDBAdapter(getActivity());
		usrDbAdapter.open();
		UserModel model = usrDbAdapter.getUserDetails();
		if(model!=null && model.isPassword!=null){
			String isUnified = model.isPassword;
			
			// Only "y" in either case hides the icon; for example "Y" hides it, while "n" or ""
			// leaves it visible.
			if(isUnified!=null && isUnified.length()>0 && isUnified.equalsIgnoreCase("y"))
			{
				mPasswordSettingsImageView.setVisibility(View.GONE);
			}
		}
		mViewPager.setOnPageChangeListener(this);
		ProfilePageAdapter adapter = new ProfilePageAdapter(getChildFragmentManager(), globalMap);
		mViewPager.setAdapter(adapter);
		// With paging off, the page changes only through setCurrentItem in onClick, and the
		// offscreen limit of 3 keeps up to three pages on each side alive so their input survives
		// switching icons.
		mViewPager.setPagingEnabled(false);
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(FIRST_PAGE);
		// Makes the parent's frame layout visible while this screen is open; the activity's parent
		// must be a DashboardTabActivity or the cast throws ClassCastException.
		hideMenuSwitch();
		setLanguges();

	}
	/**
	 * Sets the same two drawables that case 0 of setImages ends with, so the first page appears
	 * selected on open.
	 */
	private void setLanguges() {
		 mProfileSettingsImageView.setImageResource(R.drawable.dan_profile_active);
		 mContactSettingsImageView.setImageResource(R.drawable.dan_contact_status);
	}

	private void hideMenuSwitch() {
		DashboardTabActivity activity = (DashboardTabActivity) getActivity().getParent();
		activity.showFrameLayout(View.VISIBLE);
	}

	/**
	 * Only forwards to super; onResume and onPause set it to true and false around their super
	 * calls.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		setUserVisibleHint(true);
		super.onResume();
	}

	@Override
	public void onPause() {
		setUserVisibleHint(false);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The password branch never moves the pager, so the shown page stays the same while the
		// password window is open.
		if(v.getId() == mProfileSettingsImageView.getId()){
			//Profile Settings is selected
			setImages(0);
			mViewPager.setCurrentItem(0);

		}
		else if(v.getId() == mContactSettingsImageView.getId()){
			//Contact Settings is selected
			setImages(1);

			mViewPager.setCurrentItem(1);
		}
		else if(v.getId() == mStatusSettingsImageView.getId()){
			//Status Settings is selected
			setImages(2);

			mViewPager.setCurrentItem(2);

		}
		else if(v.getId() == mPasswordSettingsImageView.getId()){
			//Password Settings is selected
			setImages(3);

		}else if(v.getId() == mBackButtonImageView.getId()){
			// The back button and the banner both lead to the same save prompt rather than leaving
			// at once.
			showAlertDialoge();
		}
		else if(topBanerTextView.getId() == v.getId()){
			showAlertDialoge();
		} 
	}

	public  void  showAlertDialoge()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		// Setting Dialog Title
		alertDialog.setTitle("Bekræftelse");

		// Setting Dialog Message
		alertDialog.setMessage("Vil du gemme din profil?");

		final DashboardTabActivity parent = (DashboardTabActivity) getActivity().getParent();
		// On pressing the confirm button the profile is sent
		alertDialog.setPositiveButton("JA", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The task runs asynchronously, so the flag and hiding the frame take effect at
				// once, before the upload ends; leaving the screen happens later in onPostExecute,
				// and only on a non-null result.
				new SendUserDetails().execute();
				isDataSend = true;
				// The same value View.GONE is passed on both answers once the dialog is closed;
				// View.VISIBLE is passed when the screen opens.
				parent.showFrameLayout(View.GONE);
				dialog.dismiss();
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton("Annullér", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves without saving by calling removeThis right away.
				isDataSend = true;
				parent.showFrameLayout(View.GONE);

				removeThis();
			}
		});
		alertDialog.create().show();
	}
	/**
	 * Walks the host activity's support fragments and calls onBackPressed on the activity of each
	 * DashboardGridFragment found, once per match; with no match nothing happens.
	 */
	private void removeThis() {

		List<Fragment> fragList = getActivity().getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragList) 
		{
			if(fragment instanceof DashboardGridFragment)
			{
				DashboardGridFragment dashFrag = (DashboardGridFragment) fragment;
				DashboardActivity activity = (DashboardActivity) dashFrag.getActivity();
				activity.onBackPressed();
			}
		}
	}

	/**
	 * Each case sets all four icons twice, and the second group of calls decides what is shown;
	 * for example case 1 ends with dan_contact_active on contact and dan_profile_status on
	 * profile.
	 */
	private void setImages(int position){

		switch(position){
		

		case 0:
			mProfileSettingsImageView.setImageResource(R.drawable.profile_new);
			mContactSettingsImageView.setImageResource(R.drawable.contact_setiings_active_new);
			mStatusSettingsImageView.setImageResource(R.drawable.status_active_new);
			mPasswordSettingsImageView.setImageResource(R.drawable.pass_active);
			
			mProfileSettingsImageView.setImageResource(R.drawable.dan_profile_active);
			mContactSettingsImageView.setImageResource(R.drawable.dan_contact_status);
			mStatusSettingsImageView.setImageResource(R.drawable.status_active_new);
			mPasswordSettingsImageView.setImageResource(R.drawable.pass_active);
			break;
		case 1:
			mContactSettingsImageView.setImageResource(R.drawable.contact_settings_new);
			mProfileSettingsImageView.setImageResource(R.drawable.profile_active_new);
			mStatusSettingsImageView.setImageResource(R.drawable.status_active_new);
			mPasswordSettingsImageView.setImageResource(R.drawable.pass_active);
			
			mContactSettingsImageView.setImageResource(R.drawable.dan_contact_active);
			mProfileSettingsImageView.setImageResource(R.drawable.dan_profile_status);
			mStatusSettingsImageView.setImageResource(R.drawable.status_active_new);
			mPasswordSettingsImageView.setImageResource(R.drawable.pass_active);
			
			break;
		case 2:
			mStatusSettingsImageView.setImageResource(R.drawable.status_new);
			mContactSettingsImageView.setImageResource(R.drawable.contact_setiings_active_new);
			mProfileSettingsImageView.setImageResource(R.drawable.profile_active_new);
			mPasswordSettingsImageView.setImageResource(R.drawable.pass_active);
			
			mStatusSettingsImageView.setImageResource(R.drawable.status_new);
			mContactSettingsImageView.setImageResource(R.drawable.dan_contact_status);
			mProfileSettingsImageView.setImageResource(R.drawable.dan_profile_status);
			mPasswordSettingsImageView.setImageResource(R.drawable.pass_active);
			break;
		case 3:
			mPasswordSettingsImageView.setImageResource(R.drawable.pass);
			mStatusSettingsImageView.setImageResource(R.drawable.status_active_new);
			mContactSettingsImageView.setImageResource(R.drawable.contact_setiings_active_new);
			mProfileSettingsImageView.setImageResource(R.drawable.profile_active_new);
			
			mPasswordSettingsImageView.setImageResource(R.drawable.pass);
			mStatusSettingsImageView.setImageResource(R.drawable.status_active_new);
			mContactSettingsImageView.setImageResource(R.drawable.dan_contact_status);
			mProfileSettingsImageView.setImageResource(R.drawable.dan_profile_status);
			DashboardTabActivity activity = (DashboardTabActivity) getActivity().getParent();
			// Passes this fragment as the close listener along with the page still shown, so
			// onClose can redraw the icons for that page.
			activity.showPasswordDialoge(this,mViewPager.getCurrentItem());

			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}
	/**
	 * Its field initializers call getActivity() when the task is created on the main thread, so
	 * the fragment must still be attached when execute is called.
	 */
	private class SendUserDetails extends AsyncTask<Void, Void, HashMap>{

		ProgressDialog dialgoe = new ProgressDialog(getActivity());
		UserDBAdapter adapter = new UserDBAdapter(getActivity());
		LinkedinDBAdapter linkedinDBAdapter = new LinkedinDBAdapter(getActivity());
		HashMap map = null;

		@Override
		protected HashMap doInBackground(Void... params) {
			// Both flags come from the default shared preferences, and the user branch is tried
			// first, so a stored user with a participant id wins even if the LinkedIn flag is also
			// set.
			boolean isUser = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("IS_USER", false);
			boolean isLinkED = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("IS_LINKID", false);
			adapter.open();
			linkedinDBAdapter.open();

			LinkedinModel model = linkedinDBAdapter.getAllDetails();

			String url = "";
			String body = "";
			UserModel model2 = adapter.getUserDetails();

			if(isUser && model2.partisipentId.length()>0)
			{
				// The query carries the app id and the session id of whichever account is chosen,
				// the stored user here and the LinkedIn record below.
				url=  GlobalHandler._settings_url+"method=updateProfile&action=user&appId="+GlobalHandler._agAppId+"&deleted=0&sid="+model2.sessionId;
				body = JsonParser.createJson(model2.userId, model2.partisipentId, "user");
			}
			else if(isLinkED && model.agLinkedinParticipantID.length()>0)
			{
				url=  GlobalHandler._settings_url+"method=updateProfile&action=user&appId="+GlobalHandler._agAppId+"&deleted=0&sid="+model.agSessionID;
				// The LinkedIn body is built with an empty user id and the "linkedin" type, unlike
				// the user body.
				body = JsonParser.createJson("", model.agLinkedinParticipantID, "linkedin");
			}

			String responseString= Post.postJson(body, url);
			map = JsonParser.parseUpdateProfile(responseString);
			// Both database adapters are closed only after the response has been parsed.
			adapter.close();
			linkedinDBAdapter.close();
			return map;
		}

		@Override
		protected void onPreExecute() {
			dialgoe.setMessage("Saving profile...");
			dialgoe.setCanceledOnTouchOutside(false);
			dialgoe.show();
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected void onPostExecute(HashMap result) {
			dialgoe.dismiss();

			// A null map counts as failure and shows a toast, while any non-null map, even an
			// empty one, closes the screen through removeThis.
			if(result!=null)
			{
				removeThis();
			}else 
				GlobalHandler.toastShort(getActivity(), getString(R.string.danish_server_not_reachable));
		}

	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}
	
	/**
	 * Called by the password window with the page index handed over in setImages case 3; for pages
	 * 0 to 2 it redraws the icons to match the page still shown.
	 */
	@Override
	public void onClose(int pos) {
		setImages(pos);
		
		
	}
}
