/*
 * Confirms or cancels signing out of LinkedIn for one session. onCreateView needs an arguments
 * bundle with sessionID and dashID; it looks up the participant id and keeps the fragment manager.
 * onClick either clears the user_info and profile_info preferences and the session's LinkedIn rows
 * and then starts DisconnectLinkedinTask, or just pops back. The task sends a sign-out PUT on a
 * worker thread. Back on the UI thread, it pops the same back-stack levels as cancel and switches
 * the dashboard to its not-connected bar and second tab. Local data is cleared before the request,
 * so it is gone whatever the server answers.
 */
package com.cyvaren.klapp.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.LinkedinDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.global.SlidingLayer;
import com.cyvaren.klapp.app.model.LinkedinLoginModel;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LinkedinDisconnectFragment extends Fragment implements View.OnClickListener {
	Button disconnect, cancel;
	View linkedinDisconnectFragment;
	SlidingLayer mSlidingLayer;
	LinkedinLoginModel linkedmodel;

	int sessionID, dashID;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;

	LinkedinLoginFragment linkedinLoginFragment;
	DisconnectLinkedinTask disconnectLinkedinTask;
	DashboardTabActivity dashTabObj;
	/**
	 * Resolved once in onCreateView from the session id and sent as pid in the sign-out URL.
	 */
	long selectedParticipantId;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View disconnectLinkedinView = null;

		if (container == null) {
			return disconnectLinkedinView;
		}
		// getArguments() must not be null here, or getInt throws; keys that are absent read as 0.
		final Bundle b = getArguments();
		sessionID = b.getInt("sessionID");
		dashID = b.getInt("dashID");

		linkedinDisconnectFragment = inflater.inflate(R.layout.linkedin_disconnect, container, false);

		disconnect = (Button) linkedinDisconnectFragment.findViewById(R.id.linkedin_disconnect);
		disconnect.setOnClickListener(this);
		cancel = (Button) linkedinDisconnectFragment.findViewById(R.id.cancel_disconnect);
		cancel.setOnClickListener(this);
	
		// Fetched once here and reused by the cancel branch and onPostExecute, so both act on the
		// manager of the activity present when the view was created.
		fragmentManager = getActivity().getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		selectedParticipantId = GlobalHandler.getParticipantID(getActivity(), sessionID);
		dashTabObj = new DashboardTabActivity();

		final ImageView disconnectImage = (ImageView) linkedinDisconnectFragment.findViewById(R.id.disconnect_img);
		disconnectImage.setBackgroundResource(R.drawable.abryd);
		disconnect.setBackgroundResource(R.drawable.afbryd_white_non);
		cancel.setBackgroundResource(R.drawable.cancel_btn_danish);
		TextView linkedinDisconnecthint1 = (TextView) linkedinDisconnectFragment.findViewById(R.id.linkedin_hint_dis);
		linkedinDisconnecthint1.setText(R.string.linkedin_disconnect_hint_danish);
		TextView linkedinDisconnecthint2 = (TextView) linkedinDisconnectFragment.findViewById(R.id.linkedin_hint2_dis);
		linkedinDisconnecthint2.setText(R.string.linkedin_disconnect_hint_2_danish);
		TextView linkedinDisconnecthint3 = (TextView) linkedinDisconnectFragment
				.findViewById(R.id.linkedin_readmore_dis);
		linkedinDisconnecthint3.setText(R.string.linkedin_connect_hint_2_danish);

		return linkedinDisconnectFragment;

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		case R.id.linkedin_disconnect:

			// Clearing the stored user info
			final SharedPreferences userDetails = getActivity()
					.getSharedPreferences("user_info", Context.MODE_PRIVATE);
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
			LDbAdapter.open();
			LDbAdapter.deleteLinkedinDetails(sessionID);
			GlobalHandler.displayLog("DBreturn", "" + LDbAdapter.deleteLinkedinDetails(sessionID));

			// The task starts only after local data is cleared, so a failed request still leaves
			// the app signed out locally.
			disconnectLinkedinTask = new DisconnectLinkedinTask();
			disconnectLinkedinTask.execute();
			break;

		case R.id.cancel_disconnect:
			
			fragmentTransaction.setCustomAnimations(R.anim.slide_down_fast, R.anim.slide_up_fast,
					R.anim.slide_down_fast, R.anim.slide_up_fast);
			// Three pops leave up to three LinkedIn screens at once; on a shallower stack the
			// extra pops do nothing.
			fragmentManager.popBackStack();
			fragmentManager.popBackStack();
			fragmentManager.popBackStack();
		
			// Marks on the dashboard activity that the LinkedIn screens were closed.
			DashboardTabActivity.linkedFragmentStatus=true;
			break;
		}

	}

	/**
	 * Inner non-static task: it reads sessionID, dashID and selectedParticipantId straight from
	 * the fragment. doInBackground runs on a worker thread and onPostExecute on the UI thread.
	 */
	private class DisconnectLinkedinTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(final Void... params) {
			try {
				// All ids travel as query parameters. For session 12, dashboard 3 and participant
				// 45 this gives sid=12&did=3&pid=45. value carries the registration id from
				// GlobalHandler.
				final String myUrl = GlobalHandler._agBaseGeneralUrl + "participant/signOut?appId="
						+ GlobalHandler._agAppId + "&sid=" + sessionID + "&did=" + dashID + "&pid="
						+ selectedParticipantId + "&value=" + GlobalHandler.getRegId(getActivity());
				GlobalHandler.displayLog("Disconnect Linkedin Url", myUrl);

				final HttpPut put = new HttpPut(myUrl);
				final HttpParams httpParameters = new BasicHttpParams();
				// Both limits come from NetworkHandler; when one expires, execute throws and the
				// catch below handles it.
				HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());

				final HttpClient hc = new DefaultHttpClient(httpParameters);
				final HttpResponse rp = hc.execute(put);

				// Only a 200 body is parsed. A success value of "true", in any letter case, is
				// only logged, and nothing is passed on to onPostExecute.
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					final String results_json = EntityUtils.toString(rp.getEntity());
					final JSONObject jsonobj = new JSONObject(results_json);
					if (jsonobj.getString("success").equalsIgnoreCase("true")) {
						GlobalHandler.displayLog(getClass().getName(), results_json);
					}
				}

			

			} catch (final Exception e) {
				// Any failure (network, timeout, bad JSON, missing success key) is logged and
				// swallowed, so onPostExecute still runs.
				Log.e("Disconnect", "Error loading JSON", e);
			}
			// The Void result carries nothing, so the UI step cannot tell success from failure.
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// If the fragment was detached while the request ran, there is no activity to update.
			if (getActivity() == null) {
				return;
			}
			
			// Shown whether or not the server call succeeded, since the task returns nothing.
			GlobalHandler.toastShort(getActivity(), "You have been Signed Out successfully");
			linkedmodel = GlobalHandler.getLinkedinLogin(getActivity());
			fragmentTransaction.setCustomAnimations(R.anim.slide_down_fast, R.anim.slide_up_fast,
					R.anim.slide_down_fast, R.anim.slide_up_fast);
			// Same three pops as cancel. If the fragment was detached while the task ran, the
			// method has already returned above.
			fragmentManager.popBackStack();
			fragmentManager.popBackStack();
			fragmentManager.popBackStack();
			
			// Set before the activity switches to the not-connected bar and tab 2. Those casts
			// need getActivity() to be a DashboardTabActivity.
			DashboardTabActivity.linkedFragmentStatus=true;
			((DashboardTabActivity) getActivity()).setLoggedInLinkedInBarNotConnected();
			((DashboardTabActivity) getActivity()).setTab2();
		}

	}

}
