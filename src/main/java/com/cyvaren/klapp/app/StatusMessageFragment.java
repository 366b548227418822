/*
 * Edits the user's status message. When the view is built, it sets the heading, footer and hint
 * texts, then reads a "USER_DATA" map from the arguments. If the map is present, its
 * "parts_status" value is wrapped in a UserStatusModel that is shown in the field and published to
 * DataHolder. Typing in the focused field keeps that model up to date, and onPause publishes it to
 * DataHolder again and hides the soft keyboard. getInstance hands out one shared instance kept in
 * a static field.
 */
package com.cyvaren.klapp.app;

import android.content.Context;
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

public class StatusMessageFragment extends Fragment implements View.OnClickListener,View.OnFocusChangeListener,TextWatcher{

	private EditText 				mProfileSummeryeditText 				= null;
	private LinearLayout 			mStatusMessageHoverLayout 				= null;
	private TextView 				mSettingsTopTextView 					= null;
	private TextView 				mFooterTextview 						= null;
	/**
	 * Created lazily by getInstance and returned on every later call, so all callers share a
	 * single fragment object.
	 */
	static StatusMessageFragment help;
	private UserStatusModel userStatusModel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.status_message_fragment, container, false);
		setUI(view);
		return view;
	}

	private void setUI(View view) {
		mProfileSummeryeditText = (EditText)view.findViewById(R.id.profileSummeryeditText);
		// The field starts unfocused, so the setText further down passes the focus check in
		// onTextChanged without touching the model.
		mProfileSummeryeditText.clearFocus();
		mStatusMessageHoverLayout = (LinearLayout)view.findViewById(R.id.statusMessageHoverLayout);
		 mSettingsTopTextView = (TextView)view.findViewById(R.id.setting_text_top);
		 mFooterTextview = (TextView)view.findViewById(R.id.footerTextView);
		 
		 mProfileSummeryeditText.setOnFocusChangeListener(this);
		 mProfileSummeryeditText.addTextChangedListener(this);
		 
		setLanguage();
		
	
		
			Bundle mBundle = getArguments();
			
			
			// Without USER_DATA no model is created: the field keeps its hint, typing updates only
			// the field's tag, and onPause publishes null to DataHolder.
			HashMap<String,String> userDataMap=(HashMap<String,String>)mBundle.getSerializable("USER_DATA");
			if(userDataMap!=null)
			{
			String userStatus=userDataMap.get("parts_status");
			
			userStatusModel=new UserStatusModel(userStatus);
			DataHolder.userStatusModel =userStatusModel;
			
			mProfileSummeryeditText.setText(userStatus);
			}
			
	}
	@Override
	public void onPause() {
		
		DataHolder.userStatusModel =userStatusModel;
		
		if(mProfileSummeryeditText!=null)
		setHideSoftKeyboard(mProfileSummeryeditText);
		
		super.onPause();
	}
	private void setLanguage() {
			mSettingsTopTextView.setText(R.string.english_status_message);
			mFooterTextview.setText(R.string.danish_status_message_settings_status_new);
			mProfileSummeryeditText.setHint(R.string.danish_e_g_what_is_your_goal_for_this_event_);
			// Runs before setUI builds the model, so on a first build this publishes whatever
			// userStatusModel holds at that moment; setUI's later assignment replaces it.
			DataHolder.userStatusModel =userStatusModel;
		}

	public static Fragment getInstance() {
		if(null==help)
		{
			help=new StatusMessageFragment();
		}
		return help;
	}
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Restores the idle background and empties the field, but only for the status field.
	 */
	private void deactivate(View v) {
		if(v.getId()==mProfileSummeryeditText.getId()){
			mStatusMessageHoverLayout.setBackground(getResources().getDrawable(R.drawable.status_message));
			mProfileSummeryeditText.setText("");
		}
	}

	/**
	 * Switches to the active background and refills the field from the model, or empties it when
	 * there is no model.
	 */
	private void activate(View v) {
		if(v.getId()==mProfileSummeryeditText.getId()){
			mStatusMessageHoverLayout.setBackground(getResources().getDrawable(R.drawable.status_message_active));
			mProfileSummeryeditText.setText(userStatusModel != null ? userStatusModel.getStatus() : "");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	/**
	 * Hides the keyboard attached to the field's window, using the field's window token.
	 */
	private void setHideSoftKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Only typing in the focused field updates the model, including clearing it to empty.
		if(mProfileSummeryeditText.isFocused())
		{
			// The tag also records the latest typed text, even when there is no model.
			mProfileSummeryeditText.setTag(s.toString());
			if(userStatusModel!=null)
			userStatusModel.setStatus(s.toString());
		}
		
		
	}
	
	/**
	 * A mutable holder shared through DataHolder. The constructor replaces the empty default, so a
	 * missing "parts_status" entry leaves the status null.
	 */
	public static class UserStatusModel{
		
		private String status="";
		
		public UserStatusModel(String status) {
			super();
			this.status=status;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		
	}
	
	
}
