/*
 * Lets a LinkedIn-connected participant post a status text or sign out. On view creation it reads
 * the session and dashboard item ids from its arguments and takes the participant id from the
 * first row of the LinkedIn profile table for that session, while the status field shows how many
 * of 200 characters remain. The update button runs UpdateStatusTask, which sends the text in an
 * HTTP PUT, toasts the outcome and pops this screen. The disconnect button asks for confirmation,
 * then wipes the stored LinkedIn preferences and rows for the session, sends the sign-out PUT
 * through DisconnectLinkedinTask and pops this screen.
 */
package com.cyvaren.klapp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.LinkedinDBAdapter;
import com.cyvaren.klapp.app.data.SessionDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.model.LinkedinModel;

import java.net.URLEncoder;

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

public class SettingsDetailFragment extends Fragment  {
	private View settingsDetailFragment;
	private String  dashItemId;
	private String agsessionId;
	private int sessionID;
	ImageView statusUpdate,disconnectLinkedin;
	EditText linkedinStatusText;
	TextView characterCount;
	DisconnectLinkedinTask	disconnectLinkedinTask;
	UpdateStatusTask updateStatustask;
	SessionDBAdapter sessiondb;
	/**
	 * Stays null until a LinkedIn row is found; when none exists it is concatenated into both
	 * request URLs as the text "null".
	 */
	private String selectedParticipantId;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

			// Without a parent container no view is created and the fragment shows nothing.
			if (container == null) {
			return null;
		}
		else 
			{
			settingsDetailFragment = inflater.inflate(
					R.layout.settings_detail_view, container, false);

			Bundle b = getArguments();
			agsessionId = b.getString("sessionID");
			dashItemId = b.getString("dashItemId");
		
			sessiondb=new SessionDBAdapter(getActivity());
			
			statusUpdate=(ImageView)settingsDetailFragment.findViewById(R.id.status_update);
			disconnectLinkedin=(ImageView)settingsDetailFragment.findViewById(R.id.disconnect);
			linkedinStatusText=(EditText)settingsDetailFragment.findViewById(R.id.linkedin_Status_hint);
			characterCount=(TextView)settingsDetailFragment.findViewById(R.id.character_count_settings);
			
			LinkedinDBAdapter db = new LinkedinDBAdapter(getActivity());
			db.open();
			// A missing or non-numeric sessionID argument makes parseInt throw here, before any
			// listener is attached.
			sessionID = Integer.parseInt(agsessionId);
			Cursor c = db.getProfileStatus(Integer.parseInt(agsessionId));
			// The activity manages the cursor's lifecycle from here on; requery refreshes it
			// before the first row is read.
			getActivity().startManagingCursor(c);
			c.requery();
			LinkedinModel agLinkedinModel = new LinkedinModel();
			// Only the first matching row is used, and its participant id is copied out so the
			// request tasks can use it later without the cursor.
			if (c.moveToFirst()) {
				agLinkedinModel.agLinkedinParticipantID = c.getString(c.getColumnIndex("LP_ID"));
				selectedParticipantId=agLinkedinModel.agLinkedinParticipantID;
				GlobalHandler.displayLog("ID", ""+agLinkedinModel.agLinkedinParticipantID);
	
			}
			linkedinStatusText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Example: after 15 typed characters the counter shows 185.
				@Override
				public void afterTextChanged(Editable s) {
					// remaining characters out of 200
					characterCount.setText(String.valueOf(200-s.toString().length()));
				}
			});
			
			statusUpdate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty field sends nothing; a new task is made for each click because an
					// AsyncTask can run only once.
					if(linkedinStatusText.getText().length()>0){
						updateStatustask=new UpdateStatusTask();
						updateStatustask.execute();
					}
				}
			});
			
			disconnectLinkedin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The task is created on each click but executed only if OK is chosen in the
					// dialog.
					disconnectLinkedinTask= new DisconnectLinkedinTask();
					AlertDialog.Builder aboutDialog = new AlertDialog.Builder(getActivity());
					aboutDialog.setTitle("Message");
					aboutDialog.setMessage("This will log you out of Linkedin");
					aboutDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// The local state is cleared before any request goes out: both
							// preference files are emptied and IS_LINKID is set to false.
							SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
							android.content.SharedPreferences.Editor edit = preferences.edit();
						    edit.clear();
						    edit.commit();
							
						    SharedPreferences preferencesProfile = getActivity().getSharedPreferences("profile_info", Context.MODE_PRIVATE);
						    android.content.SharedPreferences.Editor editProfile = preferencesProfile.edit();
						    editProfile.clear();
						    editProfile.commit();
						    
	
						    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("IS_LINKID",false).commit();
						    
						    LinkedinDBAdapter LDbAdapter = new LinkedinDBAdapter(getActivity());
							LDbAdapter.open();
							// The delete runs twice for the session; the logged value comes from
							// the second call, made after the first has already run.
							LDbAdapter.deleteLinkedinDetails(sessionID);
							GlobalHandler.displayLog("DBreturn", ""+LDbAdapter.deleteLinkedinDetails(sessionID));
							
							// The participant id was copied when the view was created, so the
							// sign-out request still carries it after the local row is deleted.
							disconnectLinkedinTask.execute();
							
							// popBackStack is queued, so the screen leaves without waiting for the
							// sign-out request to finish.
							getFragmentManager().popBackStack();
							
							
							dialog.dismiss();
							
						}
					});
					
					aboutDialog.show();
					
				}
			});
			
			

			

		}
		return settingsDetailFragment;
		}
	

	private class DisconnectLinkedinTask extends AsyncTask<Void, Void, Void>{
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try{ 
				
				// The device registration id goes in the value parameter. Example: session 3 and
				// dashboard item "9" give ...participant/signOut?appId=<app
				// id>&sid=3&did=9&pid=<participant id>&value=<registration id>.
				String myUrl = GlobalHandler._agBaseGeneralUrl+"participant/signOut?appId="+GlobalHandler._agAppId+"&sid="+sessionID+"&did="+dashItemId+"&pid="+selectedParticipantId+"&value="+GlobalHandler.getRegId(getActivity());
				GlobalHandler.displayLog("Disconnect Linkedin Url", myUrl);
				 
				HttpPut put = new HttpPut(myUrl);
				
				HttpParams httpParameters = new BasicHttpParams();
				// Connect and read timeouts are bounded by NetworkHandler's values, so a stalled
				// server cannot hold the worker thread indefinitely.
				HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());
		        HttpClient hc = new DefaultHttpClient(httpParameters);
		        HttpResponse rp = hc.execute(put);
			    
	            // Only a 200 reply is parsed, and its success flag decides only whether the body
	            // is logged; any other status or error ends the task quietly.
	            if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
	            {
	            	String results_json = EntityUtils.toString(rp.getEntity());
	            	JSONObject jsonObject = new JSONObject(results_json);
	            	String status = jsonObject.getString("success");
	    			if(status.equalsIgnoreCase("true")){
	    				
	    				GlobalHandler.displayLog(this.getClass().getName(), results_json);
	    				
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
			
			// The toast appears whatever the server answered, since doInBackground returns null on
			// every path.
			GlobalHandler.toastShort(getActivity(), "You have been disconnected successfully");
		}
	}
	
	private class UpdateStatusTask extends AsyncTask<Void, Void, Boolean>{
		
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The indeterminate dialog covers the screen until onPostExecute dismisses it.
			progressDialog=ProgressDialog.show(getActivity(), "", "Please wait...",true);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false unless a 200 reply carries success "true"; non-200 replies and
			// exceptions from the network, the JSON or a missing field all yield false.
			Boolean result = false;
			try{ 
				// The status text is URL-encoded with the platform default charset, so "Hello
				// world" is sent as statusText=Hello+world.
				String myUrl = GlobalHandler._agBaseGeneralUrl+"participant/statusText?appId="+GlobalHandler._agAppId+"&sid="+agsessionId+"&did="+dashItemId+"&pid="+selectedParticipantId+"&statusText="+URLEncoder.encode(linkedinStatusText.getText().toString());
				GlobalHandler.displayLog("Setting Status Url", myUrl);
				
				HttpPut put = new HttpPut(myUrl);
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());
		        HttpClient hc = new DefaultHttpClient(httpParameters);
		        HttpResponse rp = hc.execute(put);
			    
	            if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
	            {
	            	String results_json = EntityUtils.toString(rp.getEntity());
	            	GlobalHandler.displayLog("Favourites List Result", results_json);
	            	JSONObject jsonObject = new JSONObject(results_json);
	            	String status = jsonObject.getString("success");
	    			// Only a success field of "true" reports success.
	    			if(status.equalsIgnoreCase("true")){
	    				result = true;
	    			}
	    			else {
	    				result = false;
					}
	            	
	            }

	            
			} catch (Exception e) {
				Log.e("DashBoard", "Error loading JSON", e);
			}

			return result;
		}
			
		@Override		
	protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the attachment check, so it never outlives the
			// request.
			progressDialog.dismiss();
			//dismiss progressdialog
			if (getActivity() == null) {
				return;
			}
			if(result){
				GlobalHandler.toastShort(getActivity(), "Success");
			}
			else
				GlobalHandler.toastShort(getActivity(), "Failed");
			
			// The text is cleared and the screen popped whether or not the update worked, unless
			// this fragment was detached meanwhile.
			linkedinStatusText.setText("");
			
			getFragmentManager().popBackStack();
			
		}
	}
	
}
