/*
 * Builds the settings screen for one conference session: push-notification toggle, LinkedIn row,
 * profile, about and sign-out, each shown or hidden by stored login state. onCreateView reads
 * sessionID, contentID and dashItemID from the arguments, loads the local user and LinkedIn
 * records, and wires listeners that start AsyncTasks. Each task shows a progress dialog, calls a
 * server URL built from GlobalHandler values, and on success updates local tables, opens another
 * fragment in the contentID container, or clears the login. The tasks read fields set in
 * onCreateView. Sign-out runs SignOut, then showDialgoe, then clearData; for a LinkedIn login it
 * goes on to logoutSession and DisconnectLinkedinTask, which finishes the activity.
 */
package com.cyvaren.klapp.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaren.klapp.app.Parser.JsonParser;
import com.cyvaren.klapp.app.data.LinkedinDBAdapter;
import com.cyvaren.klapp.app.data.SessionDBAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.CustomTextView;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.http.ApiDecoder;
import com.cyvaren.klapp.app.memory.Utils;
import com.cyvaren.klapp.app.model.LinkedinModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.cyvaren.klapp.app.network.Post;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are filled in onCreateView and read later by the listeners, the inner tasks and
 * clearData, so no task may run before the view has been built.
 */
public class SettingsFragment extends Fragment {
	/**
	 * Comes from the "sessionID" argument and defaults to 1 when missing; agsessionId holds the
	 * same number as text for URLs and bundles.
	 */
	private int sessionID;
	private View settingsFragment;
	private CheckBox mPushNotificationCheckBox = null;
	private CheckBox mLinkedinCheckBox = null;
	private FrameLayout mLinkedinFrameLayout = null;
	private TextView mVersionTextView = null;
	SessionDBAdapter sessiondb;
	private String agsessionId ;
	private String selectedParticipantId;
	/**
	 * Id of the container view whose fragment is replaced when settings opens the detail, profile
	 * or about screens.
	 */
	private int contentID;
	/**
	 * Opened in onCreateView and kept open, because clearData later deletes the user table through
	 * it.
	 */
	UserDBAdapter adapter;
	
	
	LinearLayout aboutLayout,profileInfoLinearLayout;
	LinkedinDBAdapter linkAdapter;
	UserModel userDetails;
	LinkedinModel allDetails;
	LinearLayout logooutLinearLayout,linkedinLayout;
	CustomTextView customTextView;
	private TextView setting_text_top = null;
	private TextView setting_text_bot = null;
	private TextView likedin_text_bot = null;
	private TextView profileTextView = null;
	private TextView generalTextView = null;
	private TextView appNameTextView = null;
	private TextView settings_text = null;
	private GetUserData getUserData = null;
	AboutDetailsAsyncTask aboutTask = null;
	private String dashItemID;
	/**
	 * A separate user adapter opened and closed by GetUserData, apart from the adapter field
	 * above.
	 */
	private UserDBAdapter usrDbAdapter = null;
	

	public SettingsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		// With no container there is nothing to attach to, so no view is made and no listeners are
		// set.
		if (container == null) {
			return null;
		}
		settingsFragment = rootView = inflater.inflate(R.layout.settings_view,
				container, false);
		// The arguments bundle is used without a null check, so the fragment must always be
		// created with setArguments.
		Bundle b = this.getArguments();
		sessionID = b.getInt("sessionID", 1);
		contentID = b.getInt("contentID");
		dashItemID = b.getString("dashItemID");

		agsessionId =""+sessionID;
		sessiondb = new SessionDBAdapter(getActivity());
		usrDbAdapter = new UserDBAdapter(getActivity()); 
		
		linkedinLayout = (LinearLayout) settingsFragment.findViewById(R.id.linkedin_field);
		aboutLayout = (LinearLayout) settingsFragment.findViewById(R.id.about_field);
		profileInfoLinearLayout = (LinearLayout) settingsFragment.findViewById(R.id.profileInfoLinearLayout);
		mLinkedinCheckBox = (CheckBox) settingsFragment
				.findViewById(R.id.linkedinLoginCheckBox);
		mLinkedinFrameLayout = (FrameLayout) settingsFragment
				.findViewById(R.id.linkedinDeviderFrameLayout);
		mVersionTextView = (TextView) settingsFragment
				.findViewById(R.id.versionNameTextView);
		setting_text_top = (TextView) settingsFragment
				.findViewById(R.id.setting_text_top);
		setting_text_bot = (TextView) settingsFragment
				.findViewById(R.id.setting_text_bot);
		likedin_text_bot = (TextView) settingsFragment
				.findViewById(R.id.likedin_text_bot);
		profileTextView = (TextView) settingsFragment
				.findViewById(R.id.lastTimeTextView);
		generalTextView = (TextView) settingsFragment
				.findViewById(R.id.CustomTextView05);
		appNameTextView = (TextView) settingsFragment
				.findViewById(R.id.aboutTextView);
		
		settings_text = (TextView) settingsFragment
				.findViewById(R.id.settings_text);
		
		logooutLinearLayout = (LinearLayout) settingsFragment.findViewById(R.id.logOutLinearLayout);
		customTextView = (CustomTextView) settingsFragment.findViewById(R.id.logOutButtonText);
		
		mVersionTextView.setText(getVersionName());
		// This must run after the LinkedIn views are looked up, because it hides them when no
		// profile row exists. It also sets selectedParticipantId, which both sign-out URLs send as
		// "pid"; for a signed-in user it is their participant id, set below.
		getParticipantID();
		
		// These flags in the default preferences record which kind of login is active; clearData
		// resets the matching flag on sign-out.
		boolean isUser=PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("IS_USER", false);
		boolean isLinkED=PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("IS_LINKID", false);

		// linkAdapter stays open after this; clearData deletes LinkedIn details through it and
		// only closes it in the LinkedIn sign-out branch.
		linkAdapter=new LinkedinDBAdapter(getActivity());
		linkAdapter.open();
		allDetails=linkAdapter.getAllDetails();

		adapter=new UserDBAdapter(getActivity());
		adapter.open();
		userDetails=adapter.getUserDetails();
		// The box is checked before its listener is attached, so this start-up check does not open
		// the detail screen.
		if(isLinkED){
			mLinkedinCheckBox.setChecked(true);
		}
		// A normal user login is tested first, so when both flags are set the user's participant
		// id wins. Example: IS_USER true and partisipentId "42" makes selectedParticipantId "42"
		// and shows both rows. A LinkedIn-only login shows the rows but keeps the id from
		// getParticipantID; any other case hides them.
		if(userDetails!=null && userDetails.partisipentId!=null && userDetails.partisipentId.length()>0 && isUser){
			selectedParticipantId = userDetails.partisipentId;
			profileInfoLinearLayout.setVisibility(View.VISIBLE);
			logooutLinearLayout.setVisibility(View.VISIBLE);
		}else if(isLinkED && allDetails!=null &&allDetails.agLinkedinParticipantID.length()>0){
			profileInfoLinearLayout.setVisibility(View.VISIBLE);
			logooutLinearLayout.setVisibility(View.VISIBLE);
		}else{
			profileInfoLinearLayout.setVisibility(View.GONE);
			logooutLinearLayout.setVisibility(View.GONE);
		}
		mLinkedinCheckBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Only unchecking opens SettingsDetailFragment; checking does nothing here.
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if (!arg1) {
					Bundle bundle = new Bundle();
					// The new fragment gets sessionID as a String and the key "dashItemId" with a
					// lowercase d, unlike this fragment's own argument keys.
					bundle.putString("sessionID", agsessionId);
					bundle.putString("dashItemId", dashItemID);
					FragmentTransaction fragmentTransaction = getFragmentTransaction();
					SettingsDetailFragment settingsDetailFragment = new SettingsDetailFragment();
					settingsDetailFragment.setArguments(bundle);
					fragmentTransaction.replace(contentID,
							settingsDetailFragment);
					// Adding to the back stack lets Back return to this settings screen.
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
		});

		aboutLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aboutTask = new AboutDetailsAsyncTask();
				aboutTask.execute();
			}
		});
		
		
		logooutLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The sign-out button is switched to its dark look before the request starts, as
				// feedback for the press.
				customTextView.setBackground(getResources().getDrawable(R.drawable.logout_button_dark));
				customTextView.setTextColor(getResources().getColor(R.color.white));
				new SignOut().execute();
				
			}
		});
		
		profileInfoLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getUserData = new GetUserData();
				getUserData.execute("");
				
			}
		});

		mPushNotificationCheckBox = (CheckBox) settingsFragment
				.findViewById(R.id.pushNotificationCheckBox);
		// The box shows the last confirmed notification state from the local session table. It is
		// set before notificationListener attaches its listener, so it sends no request.
		if (sessiondb.isNotified(sessionID)) {
			mPushNotificationCheckBox.setChecked(true);
		} else {
			mPushNotificationCheckBox.setChecked(false);
		}
		
		TextView settingText = (TextView) settingsFragment.findViewById(R.id.settings_text);
		TextView settingTextTop = (TextView) settingsFragment.findViewById(R.id.setting_text_top);
		TextView settingTextBot = (TextView) settingsFragment.findViewById(R.id.setting_text_bot);
		
		
		// setLanguage runs after these lines and sets the same views again from string resources,
		// so those resources decide the text shown.
		settingText.setText("INDSTILLINGER");
		settingTextTop.setText("FOR DENNE KONFERENCE");
		settingTextBot.setText("Push-notifikationer");
		notificationListener();
		setLanguage();
		return rootView;
	}
	
	/**
	 * Both private preference files are emptied with commit, which writes before returning, so the
	 * cleared values are stored before DisconnectLinkedinTask starts.
	 */
	protected void logoutSession() {
		SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = preferences.edit();
		editor1.clear();
		editor1.commit();
		SharedPreferences profileDetails = getActivity().getSharedPreferences("profile_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2 = profileDetails.edit();
		editor2.clear();
		editor2.commit();
		new DisconnectLinkedinTask().execute();
		
	}
	/**
	 * All labels come from string resources except the sign-out label, which is a literal.
	 */
	private void setLanguage(){
		setting_text_top.setText(getString(R.string.danish_services));
		setting_text_bot.setText(getString(R.string.danish_push_notifications_settings));
		likedin_text_bot.setText(getString(R.string.danish_linkedin));
		profileTextView.setText(getString(R.string.danish_profile));
		generalTextView.setText(getString(R.string.dansih_general));
		appNameTextView.setText(getString(R.string.om_agendapp));
		settings_text.setText(getString(R.string.danish_settings));
		customTextView.setText("Log ud af din profil");
	}


	/**
	 * Prefixes the package versionName with "v ", so version "1.4" gives "v 1.4". If the package
	 * lookup fails it returns an empty string. GetUserData also sends this text as "version".
	 */
	private String getVersionName() {
		String version = "";
		PackageManager manager = getActivity().getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			int versionCode = info.versionCode;
			final String versionName = info.versionName;
			version = "v " + versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	/**
	 * Reads only the first row of the profile-status cursor for sessionID and takes its
	 * participant id from the LP_ID column. With no row it hides the LinkedIn row, checkbox and
	 * divider. GetUserData later checks that row's visibility to choose between the LinkedIn and
	 * user request body.
	 */
	private void getParticipantID() {
		LinkedinDBAdapter agLinkedinAdapter = new LinkedinDBAdapter(
				getActivity());
		agLinkedinAdapter.open();
		Cursor agLinkedinCursor = agLinkedinAdapter.getProfileStatus(sessionID);
		getActivity().startManagingCursor(agLinkedinCursor);
		agLinkedinCursor.requery();
		LinkedinModel linkedin = new LinkedinModel();
		if (agLinkedinCursor.moveToFirst()) {
			linkedin.agLinkedinParticipantStatus = agLinkedinCursor
					.getString(agLinkedinCursor
							.getColumnIndex("L_PSTATUS"));
			selectedParticipantId = agLinkedinCursor
					.getString(agLinkedinCursor
							.getColumnIndex("LP_ID"));

			GlobalHandler.displayLog("Pid as flag ", selectedParticipantId);

		} else {
			linkedinLayout.setVisibility(View.GONE);
			mLinkedinCheckBox.setVisibility(View.GONE);
			mLinkedinFrameLayout.setVisibility(View.GONE);
		}
		// The cursor is released from the activity's management and closed here. The adapter is
		// closed right after.
		if (agLinkedinCursor != null && !agLinkedinCursor.isClosed()) {
			getActivity().stopManagingCursor(agLinkedinCursor);
			agLinkedinCursor.close();
		}

		agLinkedinAdapter.close();
	}

	private void notificationListener() {
		mPushNotificationCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							int enabled = 1;
							new sendNotificationStatus(enabled).execute();
						} else {
							int enabled = 0;
							new sendNotificationStatus(enabled).execute();
						}
					}
				});

	}

	/**
	 * Passes the parsed about map as the serializable "ABOUT_APP" argument and tags the new
	 * fragment "about_fragment".
	 */
	public void callAboutFragment(HashMap map){
		FragmentTransaction fragmentTransaction = getFragmentTransaction();
		AboutAppFragment aboutAppFragment = new AboutAppFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ABOUT_APP", map);
		aboutAppFragment.setArguments(bundle);
		fragmentTransaction.replace(contentID, aboutAppFragment,"about_fragment");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	private FragmentTransaction getFragmentTransaction() {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The four arguments are the enter, exit, pop-enter and pop-exit animations, so going back
		// uses the same slide pair as going forward.
		fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
				R.anim.slide_bottom_out, R.anim.slide_bottom_in,
				R.anim.slide_bottom_out);
		return fragmentTransaction;
	}
	
	/**
	 * USER_DATA is put into this fragment's own arguments bundle, and that same bundle is given to
	 * ProfileSettingsFragment. The profile screen therefore also gets sessionID, contentID and
	 * dashItemID.
	 */
	public void startFragment(HashMap map) {
		FragmentTransaction fragmentTransaction = getFragmentTransaction();
		ProfileSettingsFragment profileSettingsFragment = new ProfileSettingsFragment();
		fragmentTransaction.replace(contentID, profileSettingsFragment,"profile_fragment");
		getArguments().putSerializable("USER_DATA", map);
	    profileSettingsFragment.setArguments(getArguments());
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	
	/**
	 * Sends a PUT to participant/signOut with the session, dashboard item, participant id and this
	 * device's registration id as query values. It returns true for any HTTP 200 whose body has a
	 * "success" field, whatever its value; the "true" check only decides logging. Another status,
	 * an I/O error or a body without "success" returns false.
	 */
	private class SignOut extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The dialog is built when the task is constructed, so the task must be created while the
		 * fragment has an activity.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());
		@Override
		protected Boolean doInBackground(Void... params) {
			String results_json = null;
			String myUrl = GlobalHandler._agBaseGeneralUrl + "participant/signOut?" + "appId=" + GlobalHandler._agAppId + "&" + "sid=" + sessionID+ "&" + "did=" + dashItemID + "&" + "pid=" + selectedParticipantId+ "&" + "value=" + GlobalHandler.getRegId(getActivity()) ;
			HttpPut post = null;
			HttpParams httpParameters;
			HttpClient hc;
			try {

				GlobalHandler.displayLog("Disconnect Linkedin Url", myUrl);
				post = new HttpPut(myUrl);

				httpParameters = new BasicHttpParams();

				// Connection and read timeouts come from NetworkHandler, so a server that does not
				// answer ends in an IOException and a false result.
				HttpConnectionParams.setConnectionTimeout(httpParameters,NetworkHandler.getTimeoutConnection());

				HttpConnectionParams.setSoTimeout(httpParameters,NetworkHandler.getTimeoutSocketl());

				hc = new DefaultHttpClient(httpParameters);

				HttpResponse rp = hc.execute(post);

				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					results_json = EntityUtils.toString(rp.getEntity());
					JSONObject json = new JSONObject(results_json);
					String success = json.getString("success");

					if (success.equalsIgnoreCase("true")) {
						GlobalHandler.displayLog(getClass().getName(), results_json);
					}
					return true;

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;

		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		}

		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			
			// On false the dialog just closes, and stored login data and the button stay as they
			// are.
			if (result == true) {

				showDialgoe();

			}

		}

	}
	
	
	
	/**
	 * clearData runs before the message appears, so the local login is already gone even if the
	 * dialog is never confirmed. OK calls onBackPressed on the parent activity, so the host
	 * activity must be embedded in a parent.
	 */
	public void showDialgoe(){
		clearData();
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().getParent().onBackPressed();
				
			}
		});
		builder.setMessage("Du er nu logget ud af din profil!\nDu er velkommen tilbage på et andet tidspunkt.");
		Dialog d=builder.create();
		d.show();
	}
	
	/**
	 * Re-reads both flags but checks them against userDetails and allDetails as loaded in
	 * onCreateView, in the same order. Example: a user login clears IS_USER, deletes the user rows
	 * and updates the session login. A LinkedIn login clears IS_LINKID, deletes that session's
	 * LinkedIn details and calls logoutSession. If neither matches, only the shared model's
	 * isLocked flag changes.
	 */
	private void clearData(){
		boolean isUser=PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("IS_USER", false);
		boolean isLinkED=PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("IS_LINKID", false);
		
		if(Utils.MODEL!=null)
			Utils.MODEL.isLocked=true;
		
		if(userDetails!=null && userDetails.partisipentId!=null && userDetails.partisipentId.length()>0 && isUser){//if normal user signout
			SharedPreferences.Editor ed=PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
			ed.putBoolean("IS_USER", false);
			ed.commit();
			
			adapter.deleteData();//clearing data from table
			// A new local session adapter is opened here; it hides the sessiondb field of the same
			// name.
			SessionDBAdapter sessiondb=new SessionDBAdapter(getActivity());
			sessiondb.open();
			sessiondb.updateSessionLogin(userDetails.sessionId, true);
			}else if(isLinkED&& allDetails!=null && allDetails.agLinkedinParticipantID.length()>0){//if linkedin user then do the same
			SharedPreferences.Editor ed=PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
			ed.putBoolean("IS_LINKID", false);
			ed.commit();
			linkAdapter.deleteLinkedinDetails(sessionID);
			// logoutSession starts DisconnectLinkedinTask, which sends the sign-out URL again and
			// then finishes the activity.
			logoutSession();
			linkAdapter.close();
		}
		
	}
	
	
	/**
	 * Reports this device's push setting for the session with a GET to setdevice/<session>,
	 * sending appId, the registration id, enabled as 0 or 1 and device_type=A. The session table
	 * is opened on the UI thread before the request, used in the background and closed in
	 * onPostExecute.
	 */
	private class sendNotificationStatus extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private int enabled;
		SessionDBAdapter sAdapter;

		public sendNotificationStatus(int en) {
			enabled = en;
		}

		@Override
		protected void onPreExecute() {
			// The last argument makes the progress dialog indeterminate; it stays open until
			// onPostExecute.
			progressDialog = ProgressDialog
					.show(getActivity(), "", "Loading. Please wait...", true);
			sAdapter = new SessionDBAdapter(getActivity());
			sAdapter.open();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			HttpClient hc1;
			HttpGet get1;
			HttpResponse rp1;
			String results_json,url;

			try {

				hc1 = new DefaultHttpClient();
				url=GlobalHandler._agBaseUrl+"setdevice/"+agsessionId+"?" +"appId=" + GlobalHandler._agAppId+"&value="+GlobalHandler.getRegId(getActivity())+"&enabled="+enabled+"&device_type=A";
				GlobalHandler.displayLog("Notification Url ********* ", url);
				get1 = new HttpGet(url);
				rp1 = hc1.execute(get1);
				if (rp1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					results_json = EntityUtils.toString(rp1.getEntity());
					JSONObject json = new JSONObject(results_json);
					String success = json.getString("success");
					// Only a 200 reply with success "true" changes the local table: 1 sets the
					// session's notification flag and 0 removes it. This is the state isNotified
					// reads when the screen opens.
					if (success.equalsIgnoreCase("true")) {
						if (enabled == 1) {
							boolean b = sAdapter.setSessionNotification(sessionID);
							Log.d("String",""+b);
						} else {
							sAdapter.removeSessionNotification(sessionID);
						}
					}
				}
			} catch (Exception e) {
				Log.e("SpashScreen", "Error loading JSON", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			sAdapter.close();

		}

	}
	
	
	/**
	 * Posts a JSON body to the settings URL and parses the reply into a map. The body has the app
	 * version plus either mediaType "linkedin" with the stored LinkedIn participant id, or
	 * mediaType "user" with the user's participant id and user id. The choice depends on whether
	 * getParticipantID left the LinkedIn row visible.
	 */
	private class GetUserData extends AsyncTask<String, Void, HashMap> {
		ProgressDialog dialoge = new ProgressDialog(getActivity());
		/**
		 * This adapter belongs to the task and hides the fragment's linkAdapter field, so opening
		 * and closing it here does not affect clearData.
		 */
		LinkedinDBAdapter linkAdapter = new LinkedinDBAdapter(getActivity()); 
		@Override
		protected HashMap doInBackground(String... params) {
			// usrDbAdapter is opened at the start for the password flag, but only the user branch
			// closes it.
			usrDbAdapter.open();
			UserModel usrModel = usrDbAdapter.getUserDetails();
			HashMap usrHashmap = null;
			String myUrl = GlobalHandler._settings_url + "method=settings&action=user&appId=" + GlobalHandler._agAppId;
			String responseStr = "";
			try {
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("version", getVersionName());
				
				if(linkedinLayout.getVisibility() == View.VISIBLE){
					jsonObject.put("mediaType", "linkedin");
					linkAdapter.open();
					LinkedinModel agLinkedinModel = linkAdapter.getAllDetails();
					jsonObject.put("pid", agLinkedinModel.agLinkedinParticipantID);
					linkAdapter.close();
				}else{
					jsonObject.put("mediaType", "user");
					jsonObject.put("pid", usrModel.partisipentId);
					jsonObject.put("id", usrModel.userId);
					usrDbAdapter.close();
				}
				responseStr = Post.postJson(jsonObject.toString(), myUrl);
				usrHashmap = JsonParser.parseUserDetails(responseStr);
				// The parser may return null; in that case nothing is added and onPostExecute
				// shows the unreachable-server message.
				if (usrHashmap != null) {
					usrHashmap.put("is_UNIQUE_PASSWORD", usrModel.isPassword);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return usrHashmap;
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
			// A null map or a map without API_SUCCESS shows a toast. An API_SUCCESS whose success
			// is not "true" does nothing visible.
			if (result != null) {
				ApiDecoder apiSuccess = (ApiDecoder) result.get("API_SUCCESS");
				if (apiSuccess!=null) {
					if (apiSuccess.getSuccess().equalsIgnoreCase("true")) {
						startFragment(result);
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
	
	
	/**
	 * Fetches the about text with a GET to about/<appId> and parses it into a map. It starts from
	 * an empty map, so a non-200 reply or an I/O error returns a map without API_SUCCESS, and
	 * onPostExecute then shows the unreachable-server message.
	 */
	private class AboutDetailsAsyncTask extends AsyncTask<Void, Void, HashMap> {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		@Override
		protected HashMap doInBackground(Void... parame) {
			String myUrl;
			myUrl = GlobalHandler._agBaseUrl+"about/"+GlobalHandler._agAppId+"?appId="+GlobalHandler._agAppId;
			// The empty map is returned as is when the request never reaches the parser.
			HashMap  aboutHashmap = new HashMap();
			String results_json = null;
			HttpGet get = null;
			HttpParams httpParameters;
			try {
				get = new HttpGet(myUrl);
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters,NetworkHandler.getTimeoutSocketl());
				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					results_json = EntityUtils.toString(rp.getEntity());
					aboutHashmap = JsonParser.parseAboutDetails(results_json);
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return aboutHashmap;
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
			// A null map, such as a null result from the parser, gets the same toast as a map
			// without API_SUCCESS.
			if(result != null){
			ApiDecoder apiSuccess = (ApiDecoder) result.get("API_SUCCESS");
				if (apiSuccess!=null) {
					if (apiSuccess.getSuccess().equalsIgnoreCase("true")) {
						callAboutFragment(result);
					}
				} else {
					GlobalHandler.toastShort(getActivity(),
							getString(R.string.danish_server_not_reachable));
				}
			}else{
				GlobalHandler.toastShort(getActivity(),
						getString(R.string.danish_server_not_reachable));
			}
		}

	}
	
	/**
	 * Sends the same participant/signOut PUT as SignOut, with the same session, item, participant
	 * and registration values, but shows no progress dialog. It is started by logoutSession during
	 * a LinkedIn sign-out.
	 */
	private class DisconnectLinkedinTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			HttpClient hc1;
			HttpPut get1;
			HttpResponse rp1;
			HttpParams httpParameters;
			String results_json;
			String myUrl;
			
			try {

				// The URL is built on the background thread when the task runs, so it uses the
				// participant id and dashboard item held at that moment.
				myUrl = GlobalHandler._agBaseGeneralUrl + "participant/signOut?" + "appId=" + GlobalHandler._agAppId + "&" + "sid=" + sessionID+ "&" + "did=" + dashItemID + "&" + "pid=" + selectedParticipantId+ "&" + "value=" + GlobalHandler.getRegId(getActivity()) ;
				GlobalHandler.displayLog("Disconnect Linkedin Url", myUrl);
				get1 = new HttpPut(myUrl);
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters,NetworkHandler.getTimeoutSocketl());
				hc1 = new DefaultHttpClient(httpParameters);
				rp1 = hc1.execute(get1);

				if (rp1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					results_json = EntityUtils.toString(rp1.getEntity());
					JSONObject json = new JSONObject(results_json);
					String success = json.getString("success");

					if (success.equalsIgnoreCase("true")) {
						GlobalHandler.displayLog(getClass().getName(), results_json);

					}

				}

			} catch (Exception e) {
				Log.e("Disconnect", "Error loading JSON", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The activity finishes once the request ends, whether it succeeded or failed, unless
			// this fragment was detached meanwhile.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}

	}

}
