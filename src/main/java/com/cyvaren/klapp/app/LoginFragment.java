/*
 * Shows a login form that posts credentials on a background task and, on success, hands the parsed
 * response and the session model from the fragment arguments to a registered listener, then
 * removes itself. The same form switches into a forgot-password mode. Tapping the forgot link
 * fades out the password field, and when the fade ends the username field becomes an e-mail field
 * and the button is relabeled. onClick and onTextChanged pick the mode by comparing the button's
 * current text. An image handed in through setEnterButtonEnabled is re-enabled whenever the
 * fragment is removed or its view destroyed.
 */
package com.cyvaren.klapp.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.Parser.JsonParser;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.http.ApiDecoder;
import com.cyvaren.klapp.app.model.SessionModel;
import com.cyvaren.klapp.app.network.Post;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener,
		Animation.AnimationListener, TextWatcher {

	/**
	 * Called only when the server reports success and both the session model and the listener are
	 * non-null.
	 */
	public interface LoginSuccessListener {
		public void onSuccess(HashMap map, SessionModel model);
	}

	private Button mCloseButton = null, mLoginButton = null;
	private TextView mForgotPasswordTextView = null, mAboutPasswordTextView = null;
	private EditText mUsernameEditText = null, mPasswordEditText = null;
	/**
	 * Faded out and then set GONE when the form switches to forgot-password mode.
	 */
	private FrameLayout mPasswirdContainerFrameLayout = null;
	private Animation fadeOutAnimation = null;
	private LoginAsyncTask loginTask = null;
	private LoginSuccessListener listener;
	private SessionModel model = null;
	private ImageView mImageOverLayImageView = null;
	private ForGotPasswordAsyncTask mForgotTask = null;
	View view = null;
	/**
	 * Stays null unless setEnterButtonEnabled received a non-null image.
	 */
	private ImageView enter;

	public LoginFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.login_layout, container, false);

		setContents(view);

		return view;
	}

	public void setOnSuccessListener(LoginSuccessListener listener) {
		this.listener = listener;
	}

	private void setContents(View view) {

		// Get Control Ids from XML.
		mCloseButton = (Button) view.findViewById(R.id.closeButton);
		mLoginButton = (Button) view.findViewById(R.id.loginButton);
		mForgotPasswordTextView = (TextView) view
				.findViewById(R.id.forgotPasswordTextView);
		mAboutPasswordTextView = (TextView) view
				.findViewById(R.id.aboutPasswordTextView);
		mUsernameEditText = (EditText) view.findViewById(R.id.usernameEditText);
		mPasswordEditText = (EditText) view.findViewById(R.id.passwordEditText);
		mPasswirdContainerFrameLayout = (FrameLayout) view
				.findViewById(R.id.passwordContainerFrameLayout);
		mImageOverLayImageView = (ImageView) view
				.findViewById(R.id.imageOverLayImageView);

		// setting language for content set.
		setLanguageSetup();

		mCloseButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mForgotPasswordTextView.setOnClickListener(this);

		mUsernameEditText.addTextChangedListener(this);
		mPasswordEditText.addTextChangedListener(this);

		// The button starts disabled with the normal colour, and onTextChanged enables it once
		// both fields hold text.
		mLoginButton.setEnabled(false);
		mLoginButton.setBackgroundColor(getResources().getColor(
				R.color.login_screen_button_field_normal));

	}

	/**
	 * The login label set here is the text that onClick and onTextChanged later compare against to
	 * detect login mode.
	 */
	private void setLanguageSetup() {
		mLoginButton.setText(R.string.danish_login);
		mForgotPasswordTextView.setText(R.string.dansih_forgot_password_);
		mAboutPasswordTextView.setText(R.string.danish_logintext);

		mUsernameEditText.setHint(R.string.danish_initials);
		mPasswordEditText.setHint(R.string.danish_password);
	}

	@Override
	public void onClick(View v) {

		String username = mUsernameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		String buttonName = mLoginButton.getText().toString();
		// The model is re-read from the "SESSION_BODY" argument on every click, so arguments must
		// be set before any click arrives.
		model = (SessionModel) getArguments().getSerializable("SESSION_BODY");

		// The branches are tested in order, and the same button starts the login task or the reset
		// task depending on its current label.
		if (v.getId() == mCloseButton.getId()) {
			setHideSoftKeyboard(mPasswordEditText);
			removeFragment();
		} else if (v.getId() == mLoginButton.getId()
				&& buttonName.equalsIgnoreCase(getString(R.string.danish_login))) {

			// The model's session id is sent as the sid query parameter.
			String sid = String.valueOf(model.agSessionId);

			String deviceID = GlobalHandler.getRegId(getActivity());

			// These toasts still guard empty fields, although onTextChanged normally keeps the
			// button disabled in that case.
			if (username.length() == 0) {
				GlobalHandler.toastShort(getActivity(),
						getString(R.string.danish_enter_username));
			} else if (password.length() == 0) {
				GlobalHandler.toastShort(getActivity(),
						getString(R.string.danish_enter_password));
			} else {
				setHideSoftKeyboard(mPasswordEditText);
				loginTask = new LoginAsyncTask();
				// The order must match the indices read in doInBackground: username, password,
				// sid, deviceID.
				loginTask.execute(username, password, sid, deviceID);
			}

		} else if (v.getId() == mForgotPasswordTextView.getId()) {
			setHideSoftKeyboard(mPasswordEditText);
			setupLayout();
		} else if (v.getId() == mLoginButton.getId()
				&& buttonName
						.equalsIgnoreCase(getString(R.string.danish_send))) {

			// Only a non-empty username that passes GlobalHandler.isEmailValid starts the reset
			// request.
			if (username.toString().length() > 0
					&& GlobalHandler.isEmailValid(username)) {
				setHideSoftKeyboard(mPasswordEditText);
				mForgotTask = new ForGotPasswordAsyncTask();
				mForgotTask.execute(username,
						"" + model.agSessionId);
			} else {
				GlobalHandler.toastShort(getActivity(),
						getString(R.string.danish_enter_valid_email_address));
			}
		}
	}

	/**
	 * Registering this fragment as the listener makes onAnimationEnd perform the mode switch once
	 * the fade finishes.
	 */
	private void setupLayout() {

		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_out);

		fadeOutAnimation.setAnimationListener(this);

		mPasswirdContainerFrameLayout.startAnimation(fadeOutAnimation);

	}

	public void removeFragment() {

		try {
			// Blocks the calling thread for 100 ms before the removal transaction is built.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out).remove(this).commit();

		if (enter != null) {
			enter.setEnabled(true);
		}
	}

	@Override
	public void onDestroyView() {
		// Back pops this fragment without removeFragment, so the enter image is re-enabled here too.
		if (enter != null) {
			enter.setEnabled(true);
		}
		super.onDestroyView();
	}

	/**
	 * The progress dialog is built when the task object is created, so the fragment must be
	 * attached at that moment.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Void, HashMap> {

		ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected HashMap doInBackground(String... params) {
			String username = params[0];
			String password = params[1];
			String sid = params[2];
			String deviceId = params[3];

			HashMap map = null;
			try {
				// appId and sid are appended with "&", so the base login URL is expected to
				// already carry a query string.
				String myUrl = GlobalHandler._agLoginUrl + "&appId="
						+ GlobalHandler._agAppId + "&sid=" + sid;
				JSONObject object = new JSONObject();
				object.put("username", username);
				object.put("password", password);
				object.put("deviceId", deviceId);
				object.put("deviceType", "A");

				String postJson = Post.postJson(object.toString(), myUrl);
				// A JSONException while building the body leaves map null, which onPostExecute
				// reports as server not reachable.
				map = JsonParser.parseLoginResponse(getActivity(), postJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return map;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.danish_loading));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(HashMap result) {
			dialog.dismiss();
			// A null result and a missing API_SUCCESS decoder both give the not-reachable toast,
			// while any success value other than "true" (case-insensitive) gives the login
			// warning.
			if (result != null) {
				ApiDecoder decoder = (ApiDecoder) result.get("API_SUCCESS");
				if (decoder != null) {
					if (decoder.getSuccess().equalsIgnoreCase("true")) {

						// If the model or the listener is null, the callback and the preference
						// flags are skipped, but the fragment is still removed.
						if (model != null && listener != null) {
							listener.onSuccess(result, model);
							// The listener runs first, and then IS_USER true and IS_LINKID false
							// are stored in the default shared preferences.
							PreferenceManager
									.getDefaultSharedPreferences(getActivity())
									.edit().putBoolean("IS_USER", true)
									.putBoolean("IS_LINKID", false).commit();
						}

						removeFragment();
					} else {
						GlobalHandler.toastShort(getActivity(),
								getString(R.string.danish_login_warning));
					}
				} else {
					GlobalHandler.toastShort(getActivity(),
							getString(R.string.danish_server_not_reachable));
				}
			} else {
				GlobalHandler.toastShort(getActivity(),
						getString(R.string.danish_server_not_reachable));
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// GONE also frees the password field's layout space, unlike the INVISIBLE used below for
		// the forgot link.
		mPasswirdContainerFrameLayout.setVisibility(View.GONE);

		mUsernameEditText.setHint(R.string.e_mail);
		mImageOverLayImageView.setImageResource(R.drawable.email);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mImageOverLayImageView
				.getLayoutParams();
		// Layout margins are in pixels, so this is 20 px regardless of screen density.
		params.leftMargin = 20;
		mImageOverLayImageView.setLayoutParams(params);
		// Once the label is no longer the login string, onTextChanged keeps the button enabled
		// even when the field is empty.
		mLoginButton.setText(R.string.send);

		mForgotPasswordTextView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	private void setHideSoftKeyboard(EditText editText) {

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token of the given field identifies the window whose keyboard is hidden.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

	}

	/**
	 * Sends {"email": ...} to the forgot-password URL with appId and sid, and because any
	 * Exception is caught, every background failure yields null.
	 */
	private class ForGotPasswordAsyncTask extends
			AsyncTask<String, Void, HashMap> {

		ProgressDialog dialoge = new ProgressDialog(getActivity());

		@Override
		protected HashMap doInBackground(String... params) {
			HashMap map = null;

			try {
				String email_address = params[0];
				String sessionId = params[1];
				String url = GlobalHandler._agForgotPasswordUrl + "&appId="
						+ GlobalHandler._agAppId + "&sid=" + sessionId;
				JSONObject object = new JSONObject();
				object.put("email", email_address);
				String response = Post.postJson(object.toString(), url);
				map = JsonParser.parseForgotPassword(getActivity(), response);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return map;
		}

		@Override
		protected void onPreExecute() {
			dialoge.setMessage(getString(R.string.danish_loading));
			dialoge.setCanceledOnTouchOutside(false);
			dialoge.show();
		}

		@Override
		protected void onPostExecute(HashMap result) {
			dialoge.dismiss();

			if (result != null) {
				// Unlike the login task, a missing decoder is reported as a failed send here.
				ApiDecoder decoder = (ApiDecoder) result.get("API_SUCCESS");
				if (decoder != null && decoder.getSuccess().equalsIgnoreCase("true")) {
					GlobalHandler.toastShort(getActivity(),
							getString(R.string.danish_password_reset));
					// On success the e-mail field is cleared, which fires onTextChanged, and that
					// keeps the button enabled in this mode.
					mUsernameEditText.setText("");
				} else {
					GlobalHandler.toastShort(getActivity(),
							getString(R.string.danish_password_was_not_send));
				}
			} else {
				GlobalHandler.toastShort(getActivity(),
						getString(R.string.danish_server_not_reachable));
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

		// Both fields are read directly rather than through s, because this one watcher is
		// attached to both of them.
		String username = mUsernameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();

		if (mLoginButton.getText().toString()
				.equalsIgnoreCase(getString(R.string.danish_login))) {
			if (username.length() > 0 && password.length() > 0) {
				mLoginButton.setEnabled(true);
				mLoginButton.setBackgroundColor(getResources().getColor(
						R.color.login_screen_button_field_active));
			} else {
				mLoginButton.setEnabled(false);
				mLoginButton.setBackgroundColor(getResources().getColor(
						R.color.login_screen_button_field_normal));
			}
		} else {
			mLoginButton.setEnabled(true);
			mLoginButton.setBackgroundColor(getResources().getColor(
					R.color.login_screen_button_field_active));
		}
	}

	/**
	 * A null argument leaves any previously stored image in place.
	 */
	public void setEnterButtonEnabled(ImageView enter) {
		if (enter != null) {
			this.enter = enter;
		}
	}
}
