/*
 * Collects the old password, a new one and its confirmation, and sends the change to the server in
 * a background task. The submit button is enabled only while all three fields hold text. A click
 * sends the change only when old and new are non-empty and the confirmation matches. The task
 * reads the stored user record, posts the passwords as JSON to the settings URL with its session
 * id, and parses the reply into a map. Success shows a toast and closes the form; any other result
 * shows an error toast. Closing hides the keyboard, calls the listener registered by
 * setonCloseListener with its pos, and removes the fragment.
 */
package com.cyvaren.klapp.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaren.klapp.app.Parser.JsonParser;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.http.ApiDecoder;
import com.cyvaren.klapp.app.model.UserModel;
import com.cyvaren.klapp.app.network.Post;

import java.util.HashMap;

public class PasswordChangeFragment extends Fragment implements View.OnClickListener,TextWatcher {
	private Button mCloseButton=null;
	private EditText mOldpasswordEdittext=null;
	private EditText mNewPasswordEdittext=null;
	private EditText mConfirmpasswordEdittext=null;
	private Button mChangeButton=null;
	/**
	 * Set together with pos by setonCloseListener and called on every close; removeThisFragment
	 * uses it without a check, so it must be set before the fragment can be closed.
	 */
	private PasswordWindowCloseListener listener;
	private int pos;
	private TextView mPassworHelpTextView=null;
	public interface PasswordWindowCloseListener{
		public void onClose(int pos);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.password_change_layout, container, false);
		 setUI(view);
		return view;
	}
	
	public void setonCloseListener(PasswordWindowCloseListener listener,int pos) {
		this.pos=pos;
		this.listener = listener;
	}
	
	private void setUI(View view) {
		mCloseButton=(Button) view.findViewById(R.id.closeButton);
		// Ids and roles differ in name: R.id.LinkdinNameEditText holds the old password,
		// usernameEditText the new one, passwordEditText the confirmation, and loginButton is the
		// submit button.
		mOldpasswordEdittext=(EditText) view.findViewById(R.id.LinkdinNameEditText);
		mNewPasswordEdittext=(EditText) view.findViewById(R.id.usernameEditText);
		mConfirmpasswordEdittext=(EditText) view.findViewById(R.id.passwordEditText);
		mChangeButton=(Button) view.findViewById(R.id.loginButton);
		mPassworHelpTextView=(TextView) view.findViewById(R.id.aboutPasswordTextView);
		mCloseButton.setOnClickListener(this);
		mChangeButton.setOnClickListener(this);
		mOldpasswordEdittext.addTextChangedListener(this);
		mNewPasswordEdittext.addTextChangedListener(this);
		mConfirmpasswordEdittext.addTextChangedListener(this);
		setLanguage();
	}

	private void setLanguage() {
		mOldpasswordEdittext.setHint(R.string.danish_old_password);
		mNewPasswordEdittext.setHint(R.string.danish_new_password);
		mConfirmpasswordEdittext.setHint(R.string.danish_confirm_password);
		mPassworHelpTextView.setText(R.string.danish_password_help_text);
		mChangeButton.setText(getString(R.string.danish_change_password));
		
		// The button starts disabled in the normal colour; only onTextChanged turns it on, once
		// all three fields hold text.
		mChangeButton.setEnabled(false);
		mChangeButton.setBackgroundColor(getResources().getColor(R.color.login_screen_button_field_normal));
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==mCloseButton.getId()){
			removeThisFragment();
		}else if(v.getId()==mChangeButton.getId()){
			
			String oldPassword=mOldpasswordEdittext.getText().toString();
			String newPassword=mNewPasswordEdittext.getText().toString();
			String confirmPassword=mConfirmpasswordEdittext.getText().toString();
			
			// This is stricter than the enabling rule: with new "abc" and confirm "abd" the button
			// is enabled, yet the click sends nothing and shows no message. The confirmation needs
			// no separate emptiness check, because it must equal a non-empty new password.
			if((oldPassword.length()!=0 && newPassword.length()!=0) && newPassword.equals(confirmPassword))
			{
				PasswordChange obj=new PasswordChange();
				// The order old, new, confirm is what doInBackground reads as params[0], params[1]
				// and params[2].
				String []arr={oldPassword,newPassword,confirmPassword};
				obj.execute(arr);
			}
		}
	}
	
	private void setHideSoftKeyboard(EditText edittext) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}
	
	public void removeThisFragment() {
		setHideSoftKeyboard(mOldpasswordEdittext);
		try {
			Thread.sleep(700);
		
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The listener hears the close before the removal is committed; the removal then animates
		// out with the slide_bottom animations.
		listener.onClose(pos);
		getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_bottom_in,R.anim.slide_bottom_out).remove(this).commit();
	}
	
	private class PasswordChange extends AsyncTask<String, Void, HashMap>{

		/**
		 * Both are built when the task is constructed in onClick, on the main thread, from the
		 * activity the fragment is attached to at that moment.
		 */
		ProgressDialog dialog =new ProgressDialog(getActivity());
		UserDBAdapter adapter = new UserDBAdapter(getActivity());
		/**
		 * Stays null when the stored participant id is empty, so no request is made and
		 * onPostExecute reports the server as not reachable.
		 */
		HashMap hashMap =null;
		@Override
		protected HashMap doInBackground(String... params) {
			adapter.open();
			UserModel model = adapter.getUserDetails();
			
			if(model.partisipentId.length()>0){
				String url = GlobalHandler._settings_url+"method=updateProfile&action="+"user"+
	            		"&appId="+GlobalHandler._agAppId+"&deleted="+"0"+
	            		"&sid="+model.sessionId;
				
				String outPut=JsonParser.createPasswordJson(params[0],params[1],params[2],model.userId,model.partisipentId);
				String responseString=Post.postJson(outPut, url);
				hashMap =JsonParser.parsePasswordData(responseString);
			}
			adapter.close();
			return hashMap;
		}
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("\u00c6ndrer password...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(HashMap result) {
			dialog.dismiss();
			// A screen closed while the request ran shows nothing.
			if (getActivity() == null) {
				return;
			}
			if(result!=null) {
				// The parsed reply keeps its status under "API_SUCCESS". A missing entry is
				// treated like no reply, and the success text is compared ignoring case, so "TRUE"
				// also counts.
				ApiDecoder decoder = (ApiDecoder) result.get("API_SUCCESS");
				if(decoder!=null) {
					if(decoder.getSuccess().equalsIgnoreCase("true")) {
						GlobalHandler.toastShort(getActivity(),getString(R.string.danish_password_succesfully_changed));
						// Success closes the form through the same path as the close button,
						// notifying the listener with pos.
						removeThisFragment();
					}else {
						GlobalHandler.toastShort(getActivity(),getString(R.string.danish_password_error_message));
					
					}
				}else {
						GlobalHandler.toastShort(getActivity(),getString(R.string.danish_server_not_reachable));
				}
			}else {
					GlobalHandler.toastShort(getActivity(),getString(R.string.danish_server_not_reachable));
			}
			
			
			
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// One watcher serves all three fields, so every change rereads all of them instead of
		// using s.
		String oldPswd=mOldpasswordEdittext.getText().toString();
		String newPassword=mNewPasswordEdittext.getText().toString();
		String confirmPswd=mConfirmpasswordEdittext.getText().toString();
		
		if(oldPswd.length()>0 && newPassword.length()>0 &&confirmPswd.length()>0) {
			mChangeButton.setEnabled(true);
			mChangeButton.setBackgroundColor(getResources().getColor(R.color.login_screen_button_field_active));
		}else {
			mChangeButton.setEnabled(false);
			mChangeButton.setBackgroundColor(getResources().getColor(R.color.login_screen_button_field_normal));
		}
		
	}
}
