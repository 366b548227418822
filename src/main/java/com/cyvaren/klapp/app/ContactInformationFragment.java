/*
 * Shows three editable contact fields for email, mobile number and public profile, and keeps a
 * UserContactModel in step with what the user types. Values arrive as a serialized HashMap under
 * "USER_DATA" in the arguments. setUI builds the model from them, publishes it to
 * DataHolder.userContactModel and fills the fields. The shared text listener writes each change
 * into the model property of whichever field has focus, and onPause publishes the model again, so
 * DataHolder ends up with the latest edits. The soft keyboard is hidden on both resume and pause.
 */
package com.cyvaren.klapp.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.DataHolder;

import java.util.HashMap;

public class ContactInformationFragment extends Fragment implements View.OnFocusChangeListener, TextWatcher {

	private EditText 								mEmailIdEditText 			= 				null;
	private EditText 								mPhoneNumberEditText 		= 				null;
	private EditText 								mLinkdinEditText			= 				null;
	private LinearLayout							mEmailHoverLayout			=				null;
	private LinearLayout							mPhoneHoverLayout			=				null;
	private LinearLayout							mLinkidHoverLayout			= 				null;
	private TextView								mSettingsTextTopTextView	= 				null;
	private TextView								mFooterTextView				= 				null;
	private UserContactModel 						userContactModel;

	/**
	 * getInstance returns this one shared instance.
	 */
	static ContactInformationFragment				help;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_information_fragment, container, false);
		setUI(view);
		return view;
	}
	
	@Override
	public void onPause() {
		// Assigned even when the model is null, so with no user data DataHolder ends up holding
		// null.
		DataHolder.userContactModel = userContactModel;
		// The views only exist after onCreateView, so this guards a pause that happens before the
		// layout is built.
		if(null!=mLinkdinEditText) {
			setHideSoftKeyboard(mLinkdinEditText);
		}
		super.onPause();
	}

	private void setUI(View view) {

		mEmailIdEditText 		= 	(EditText)		 view.findViewById(R.id.emailEditText);
		mPhoneNumberEditText 	= 	(EditText)		 view.findViewById(R.id.phoneNumberEditText);
		mLinkdinEditText		= 	(EditText)		 view.findViewById(R.id.LinkdinNameEditText);
		mEmailHoverLayout		= 	(LinearLayout)	view.findViewById(R.id.emailHoverLayout);
		mPhoneHoverLayout		= 	(LinearLayout)	view.findViewById(R.id.phoneHoverLayout);
		mLinkidHoverLayout		= 	(LinearLayout)	view.findViewById(R.id.linkidHoverLayout);
		mSettingsTextTopTextView= 	(TextView)	 	view.findViewById(R.id.setting_text_top);
		mFooterTextView 		= 	(TextView)		 view.findViewById(R.id.footerTextView);

		mEmailIdEditText.setOnFocusChangeListener(this);
		mPhoneNumberEditText.setOnFocusChangeListener(this);
		mLinkdinEditText.setOnFocusChangeListener(this);

		mEmailIdEditText.addTextChangedListener(this);
		mPhoneNumberEditText.addTextChangedListener(this);
		mLinkdinEditText.addTextChangedListener(this);
		// Hints are set before any data is filled in, so empty fields still show a prompt.
		setLanguage();
		// When the map is absent, no model is created, the fields keep only their hints, and
		// onTextChanged ignores all typing.
		HashMap<String, String> 	userData =(HashMap<String,String>)getArguments().getSerializable("USER_DATA");
		if(null !=  userData) {
			// HashMap.get returns null for a missing key, so any of these three values can be null
			// and is passed on as is.
			String					email 	 = userData.get("parts_email");
			String					mobile 	 = userData.get("parts_mobile");
			String					linkidn  = userData.get("parts_public_profile");
			userContactModel 				 = new UserContactModel(email,mobile,linkidn);
			DataHolder.userContactModel		 = userContactModel;
			// setText fires onTextChanged; because the model already exists, a field that has
			// focus writes the same value back into it.
			mEmailIdEditText.setText(email);
			mPhoneNumberEditText.setText(mobile);
			mLinkdinEditText.setText(linkidn);
			
		}

	}
	
	private void setLanguage() {
		mEmailIdEditText.setHint(getString(R.string.danish_your_email_));
		mPhoneNumberEditText.setHint(getString(R.string.danish_your_mobile_number_));
		mLinkdinEditText.setHint(getString(R.string.danish_your_public_profile_));
		mFooterTextView.setText(R.string.danish_status_message_settings_new);
		mSettingsTextTopTextView.setText(R.string.danish_contact_information);
	}
	
	/**
	 * Creates the fragment on the first call and returns that same object afterwards; no arguments
	 * are set here.
	 */
	public static Fragment getInstance() {
		if(null==help) {
			help = new ContactInformationFragment();
		}
		return help;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}

	@Override
	public void onResume() {
		// Uses the public profile field's window token; any view in the window would serve to
		// close the keyboard.
		if(null!=mLinkdinEditText) {
			setHideSoftKeyboard(mLinkdinEditText);
		}
		super.onResume();
	}

	private void deactivate(View view) {
		if (view.getId() == mEmailIdEditText.getId()) {
			mEmailHoverLayout.setBackground(getResources().getDrawable(R.drawable.email_profile));
			mEmailIdEditText.setText("");
		} else if (view.getId() == mPhoneNumberEditText.getId()) {
			mPhoneHoverLayout.setBackground(getResources().getDrawable(R.drawable.phone));
			mPhoneNumberEditText.setText("");
		} else if (view.getId() == mLinkdinEditText.getId()) {
			mLinkidHoverLayout.setBackground(getResources().getDrawable(R.drawable.linkedin));
			mLinkdinEditText.setText("");
		}

	}

	private void setHideSoftKeyboard(EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Flags 0 means the keyboard is hidden without any extra hide conditions.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	private void activate(View view) {
		if (view.getId() == mEmailIdEditText.getId()) {
			mEmailHoverLayout.setBackground(getResources().getDrawable(R.drawable.email_profile_active));
			mEmailIdEditText.setText((null!=userContactModel) ? userContactModel.getEmail() : "");
		} else if (view.getId() == mPhoneNumberEditText.getId()) {
			mPhoneHoverLayout.setBackground(getResources().getDrawable(R.drawable.phone_active));
			mPhoneNumberEditText.setText((null!=userContactModel) ? userContactModel.getMobileNumber() : "");
		} else if (view.getId() == mLinkdinEditText.getId()) {
			mLinkidHoverLayout.setBackground(getResources().getDrawable(R.drawable.linkedin_active));
			mLinkdinEditText.setText((null!=userContactModel) ? userContactModel.getPublicProfile() : "");
		}

	}

	@Override
	public void afterTextChanged(Editable arg0) {

		
	}

	@Override
	public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		// No model exists when no user data was passed in
		if(null==userContactModel) {
			return;
		}
		
		// The focused field decides which model property gets the text, since all three fields
		// share this listener. Empty text is stored too, so clearing a field empties its model
		// value.
		if(mEmailIdEditText.isFocused()) {
			// The latest text is also kept as the view's tag, alongside the model value.
			mEmailIdEditText.setTag(cs.toString());
			userContactModel.setEmail(cs.toString());
			
		}else if(mPhoneNumberEditText.isFocused()) {
			mPhoneNumberEditText.setTag(cs.toString());
			userContactModel.setMobileNumber(cs.toString());
		}else if(mLinkdinEditText.isFocused()) {
			mLinkdinEditText.setTag(cs.toString());
			userContactModel.setPublicProfile(cs.toString());
		}
		
	}
	

	/**
	 * Plain holder for the three contact strings. The field defaults of "" are replaced by
	 * whatever the constructor receives, null included.
	 */
	public static	class UserContactModel {
		
		private String						email			="";;
		private String						mobileNumber	="";;
		private String						publicProfile	="";;

		public UserContactModel(String email, String mobileNumber,String publicProfile) {
			this.email			=			email;
			this.mobileNumber	=			mobileNumber;
			this.publicProfile	=			publicProfile;
		}
		 
		public String getEmail() {
			return email;
		}
		
		public String getMobileNumber() {
			return mobileNumber;
		}
		
	 
		public void setEmail(String email) {
			this.email = email;
		}
		
		public void setMobileNumber(String mobileNumber) {
			this.mobileNumber = mobileNumber;
		}

		public String getPublicProfile() {
			return publicProfile;
		}

		public void setPublicProfile(String publicProfile) {
			this.publicProfile = publicProfile;
		}
		
	}

}
