/*
 * Lets the user enter a LinkedIn status, saves it to the "profile_info" shared preferences, and
 * then pops the screen off the back stack. On view creation it reads the stored LinkedIn login. If
 * a non-empty token has not expired, it hands a dashboard participant entry to the hosting
 * DashboardTabActivity. onResume and onPause keep a global flag true only while this screen is in
 * the foreground. The inner AsyncTask syncs participants from the server into the local database.
 * It opens the database in onPreExecute, uses it in doInBackground and closes it in onPostExecute,
 * so those three steps must run in that order.
 */
package com.cyvaren.klapp.app;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.data.DashboardDBAdapter;
import com.cyvaren.klapp.app.data.ParticipantDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.global.SlidingLayer;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.model.LinkedinLoginModel;
import com.cyvaren.klapp.app.model.ParticipantModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LinkedinStatusFragment extends Fragment implements View.OnClickListener
{
	View							linkedinStatusFragment;
	ImageView						noThanks,enter;
	EditText						linkedinStatusText;
	DashboardTabActivity			dashTabObject;
	SlidingLayer 					mSlidingLayer;
	Date 							aDate;
	DateFormat 						fmt 				= new SimpleDateFormat("dd MMMM ''yy");
	/**
	 * Parses server timestamps; onCreateView sets its time zone to GMT, and the parsed values are
	 * stored as Unix seconds.
	 */
	DateFormat 						fmt1 				= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	ParticipantDBAdapter 			agParticipantDbAdapter;
	/**
	 * Session and dashboard item ids from the host activity's intent extras; both stay 0 when the
	 * intent has no extras.
	 */
	private int 					agIntentStringId,dashID;
	LinkedinLoginFragment			linkedinLoginFragment;
	/**
	 * expireDateCheck is the value clickAction compares against the stored token expiry.
	 */
	long							expirationDate,expireDateCheck;
	String							accessToken;
	LinkedinLoginModel				linkedmodel;
	TextView 						characterCount;
	FragmentManager					fragmentManager;
	FragmentTransaction				fragmentTransaction;
	public SharedPreferences		profileDetails;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		
	// Returning early also skips the listeners and the clickAction call below.
	if (container == null)
        {
            // No container to attach the view to
            return null;
        }
		
		linkedinStatusFragment=inflater.inflate(R.layout.linkedin_status, container,false);	
		
		noThanks=(ImageView)linkedinStatusFragment.findViewById(R.id.nothanks_status);
		noThanks.setOnClickListener(this);
		
		enter=(ImageView)linkedinStatusFragment.findViewById(R.id.enter_status);
		enter.setOnClickListener(this);
		
		linkedinStatusText=(EditText)linkedinStatusFragment.findViewById(R.id.linkedin_Status_hint);
		characterCount=(TextView)linkedinStatusFragment.findViewById(R.id.character_count_settings);
		dashTabObject=(DashboardTabActivity)getActivity();
		mSlidingLayer=((DashboardTabActivity)getActivity()).mSlidingLayer;
		agParticipantDbAdapter=new ParticipantDBAdapter(getActivity());
		// Must be set before any parse in the sync task; otherwise stored seconds would shift by
		// the device's offset.
		fmt1.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		linkedmodel=GlobalHandler.getLinkedinLogin(getActivity());
		
		Bundle extras = getActivity().getIntent().getExtras();
		if(extras != null){
			// Bundle.getInt yields 0 when a key is absent.
			agIntentStringId = extras.getInt("sessionID");
			dashID = extras.getInt("dashID");	
		}
		
		linkedinStatusText.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{}
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Remaining characters = 200 minus the current length, so 185 typed characters
				// show 15 and 210 would show -10.
				characterCount.setText(String.valueOf(200-s.toString().length()));
			}
		});
		
		// Runs once each time the view is created, so the participant hand-off can happen before
		// the user touches anything.
		clickAction();
		
		ImageView top1=(ImageView)linkedinStatusFragment.findViewById(R.id.top1);
		
		// These images and texts always use the Danish drawables and string resources, whatever
		// the device locale.
		top1.setBackgroundResource(R.drawable.din_status);
		noThanks.setImageResource(R.drawable.nejtak_nonactive);
		linkedinStatusText.setHint(R.string.linkedin_status_hint3_danish);
		((TextView)linkedinStatusFragment.findViewById(R.id.linkedin_hint_status)).setText(R.string.linkedin_status_hint_danish);
		((TextView)linkedinStatusFragment.findViewById(R.id.linkedin_readmore_status)).setText(R.string.linkedin_status_hint_2_danish);
		
		return linkedinStatusFragment;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Set true here and cleared in onPause, so it is true only while this fragment is resumed.
		GlobalHandler.onLinkedInStatusScreen = true;
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    GlobalHandler.onLinkedInStatusScreen = false;
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.nothanks_status:
				backAction();
				break;
			case R.id.enter_status:
				// With empty text the button does nothing: no save and no navigation.
				if(linkedinStatusText.getText().length()>0)
				{
					// Each confirm overwrites the single "linkedinstatus" key.
					profileDetails = getActivity().getSharedPreferences("profile_info", getActivity().MODE_PRIVATE);
					SharedPreferences.Editor linkedinEdit = profileDetails.edit();
					linkedinEdit.putString("linkedinstatus", linkedinStatusText.getText().toString());
					// commit writes synchronously, so the value is stored before backAction pops
					// the fragments.
					linkedinEdit.commit();
					backAction();
				}
				break;
			default:break;
		}
	}
	
	private void clickAction(){
		
		// Re-reads the login instead of using the linkedmodel field. A null token shows a toast;
		// an empty or expired token does nothing.
		LinkedinLoginModel linmodel=GlobalHandler.getLinkedinLogin(getActivity());
		if(linmodel.agLinkedinAccessToken != null){
			// The token counts as valid only while expireDateCheck is below the stored expire
			// time.
			if(linmodel.agLinkedinAccessToken.length() > 0 && expireDateCheck < linmodel.agLinkedinExpireTime){
				GlobalHandler.participantFromLinkedIn = true;
				DashboardDBAdapter dbAdapterPar=new DashboardDBAdapter(getActivity());
				// Loads the session's dashboard entry of item type 4. If it exists and agTabItem
				// is 1, setItem opens it. Otherwise setParticipant receives the model, which may
				// be null, along with the session id.
				DashboardModel dm = dbAdapterPar.getDashBoardParticipant(agIntentStringId, 4);
				if (dm != null && dm.agTabItem == 1) {
					dashTabObject.setItem(dm);
				} else {
					((DashboardTabActivity)getActivity()).setParticipant(dm,agIntentStringId);
				}
				
			}
		}else{
			Toast.makeText(getActivity(), "Please Connect to Signin", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void backAction(){
		// Each popBackStack call queues one asynchronous pop, so up to four earlier back-stack
		// transactions are reversed.
		fragmentManager = getActivity().getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_down_fast,R.anim.slide_up_fast,R.anim.slide_down_fast,R.anim.slide_up_fast);
		fragmentManager.popBackStack();
		fragmentManager.popBackStack();										
		fragmentManager.popBackStack();
		fragmentManager.popBackStack();
	}

	/**
	 * Takes the session id as a string; each use goes through Integer.parseInt, so a non-numeric
	 * id throws NumberFormatException on the UI thread in onPreExecute.
	 */
	private class FetchParticipantsTask extends AsyncTask<Void, Void, Void> 
	{ 
		
		private ProgressDialog 	progressDialog; 
		private String 			ses_id;
		
		public FetchParticipantsTask(String agSessionId){
			ses_id = agSessionId;
		}
		
		String agTimeStampParticipant,agDeletedTimeParticipant;
		
		@Override
		protected void onPreExecute() 
		{
			// Indeterminate dialog that stays up until onPostExecute dismisses it.
			progressDialog=ProgressDialog.show(getActivity(),"","Loading Participants.Please wait...", true); 
		
			// Opened here and closed in onPostExecute; the database calls in doInBackground depend
			// on this.
			agParticipantDbAdapter.open();
			
			long stampParticipant=agParticipantDbAdapter.getRecentUpdatedDateParticipant(Integer.
					parseInt(ses_id),dashID);
			
			// Adds one so the server returns only newer records; a stored 1000 is sent as
			// timestamp=1001.
			stampParticipant++;
			agTimeStampParticipant=String.valueOf(stampParticipant);
			
			long agDeletedTimeParticipantTemp = agParticipantDbAdapter.
					getLastDeletedTimeParticipant(Integer.parseInt(ses_id),dashID);
			
			// Same off-by-one shift for the deletion cursor, sent as the "deleted" parameter.
			agDeletedTimeParticipantTemp++;
			agDeletedTimeParticipant=String.valueOf(agDeletedTimeParticipantTemp);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
				{
				String  results_json ;

				// The values are concatenated without URL encoding.
				String agLoadParticipantsUrl=GlobalHandler._agBaseGeneralUrl+
						"participant/list?"+
						"appId="+GlobalHandler._agAppId+
						"&sid="+ses_id+
						"&did="+dashID+
						"&timestamp="+agTimeStampParticipant+
						"&deleted="+agDeletedTimeParticipant+
						"&type=list";

				GlobalHandler.displayLog("Participants Url in Participants View",agLoadParticipantsUrl);

				// Sent as an HTTP PUT with every parameter in the query string and no body.
				HttpPut get=new HttpPut(agLoadParticipantsUrl);

				HttpParams httpParameters = new BasicHttpParams();

				// Connection and read timeouts come from NetworkHandler, so a stalled server ends
				// the request with an exception caught below.
				HttpConnectionParams.setConnectionTimeout(httpParameters,NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());

				HttpClient hc=new DefaultHttpClient(httpParameters);

				HttpResponse rp=hc.execute(get);

				// Any status other than 200 leaves the database untouched.
				if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
				{
					results_json=EntityUtils.toString(rp.getEntity());

					JSONObject root=new JSONObject(results_json);

					// "success" is read here but only checked after the deletions and lastDeleted
					// are applied, so those run whatever its value.
					String s=root.getString("success"); 
					String deleted_time="";
					
					JSONArray deleteItems = root.getJSONArray("deleted");
					for(int i = 0; i < deleteItems.length();i++){
						JSONObject deleteI = deleteItems.getJSONObject(i);
						// Each deleted entry removes one participant by item_id within this
						// session.
						agParticipantDbAdapter.removeAParticipant(Integer.parseInt(ses_id),deleteI.getInt("item_id"));
					}
					// If lastDeleted fails to parse with fmt1, the ParseException jumps to the
					// catch and skips every participant update.
					deleted_time=root.getString("lastDeleted"); 
					
					GlobalHandler.displayLog("this is the last deleted date ", deleted_time);
					
					aDate = fmt1.parse(deleted_time);
					// Milliseconds divided by 1000 give Unix seconds, the unit kept in the
					// database.
					long _deleted = aDate.getTime()/1000;
					
					GlobalHandler.displayLog("this is the last deleted date unix time stamp ", String.valueOf(_deleted));
					
					agParticipantDbAdapter.setLastDeletedTimeParticipant(_deleted,Integer.parseInt(ses_id),dashID);
					
					if(s.equalsIgnoreCase("true"))
					{
						JSONArray results=root.getJSONArray("data"); 
						JSONObject partner_json=root.getJSONObject("partner");
						@SuppressWarnings("unused")
						String partner_file=partner_json.getString("file_location");

						partner_file="http://"+partner_file;

						for(int i=0;i<results.length();i++)
						{
							JSONObject result1=results.getJSONObject(i);
							// Each element of data wraps its fields under a "Participant" object.
							JSONObject result=result1.getJSONObject("Participant");

							ParticipantModel participant=new ParticipantModel();

							participant.agParticipantID=result.getInt("id");
							participant.agSessionID=Integer.parseInt(ses_id);
							participant.agItemID = dashID;
							participant.agParticipantName=result.getString("name");
							participant.agParticipantJobTitle=result.getString("title");
							participant.agParticipantCompany=result.getString("company");

							// getString throws JSONException when a key is missing, and that
							// aborts the rest of the loop; empty values map to empty strings.
							if(result.getString("isSocialType").equalsIgnoreCase("")){
								participant.agSocialType = "";
							}else{
								participant.agSocialType = result.getString("isSocialType");
							}
							
							if(result.getString("mediaType").equalsIgnoreCase("")){
								participant.agMediaType = "";
							}else{
								participant.agMediaType = result.getString("mediaType");
							}
							
							if(result.getString("mediaTypeId").equalsIgnoreCase("")){
								participant.agLinkedinId = "";
							}else{
								participant.agLinkedinId = result.getString("mediaTypeId");
								GlobalHandler.displayLog("Mediatype",result.getString("mediaTypeId"));
							}
							
							if(result.getString("statusText").equalsIgnoreCase("")){
								participant.agStatusText = "";
							}else{
								participant.agStatusText = result.getString("statusText");
								GlobalHandler.displayLog("StatusText",result.getString("statusText"));
							}
							
							// One image URL fills both the list image and the detail image.
							if(result.getString("image").equalsIgnoreCase("")){
								participant.agParticipantListImageUrl =  "";
								participant.agParticipantDetailImageUrl = "";
							}else{
								participant.agParticipantListImageUrl = result.getString("image");
								participant.agParticipantDetailImageUrl = result.getString("image");
								System.out.println(result.getString("image"));
							}

							aDate = fmt1.parse(result.getString("updated"));
							// The "updated" time is parsed as GMT and stored in seconds.
							participant.agParticipantUpdatedDate = aDate.getTime()/1000;

							// Upsert: insert only when the update reports that no row was changed.
							if(!agParticipantDbAdapter.updateParticipant(participant)){
								agParticipantDbAdapter.insertParticipant(participant);
							}

							// Detail rows are upserted separately, keyed by the participant id.
							if(!agParticipantDbAdapter.updateParticipantDetail(participant.agParticipantID, participant)){
								agParticipantDbAdapter.insertParticipantDetail(participant);
							}	
						}
						// The bookkeeping runs only after every row is processed; any earlier
						// exception skips all three calls.
						agParticipantDbAdapter.setLastUpdatedTimeParticipant(Integer.parseInt(ses_id),dashID);
						agParticipantDbAdapter.setNewItemCount(Integer.parseInt(ses_id),dashID);
						agParticipantDbAdapter.setDeletedItemCount(Integer.parseInt(ses_id),dashID);
					}
				}
			} catch (Exception e) 
			{
				// Network, JSON, parse and number errors are all logged and swallowed, so the task
				// still completes normally.
				Log.e("Participants View","Error loading JSON",e);
				
			} 

			if(isCancelled()){}

			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) 
		{	
			// Runs on the UI thread even after an error, closing the database and removing the
			// dialog.
			agParticipantDbAdapter.close();
			progressDialog.dismiss();
		}

	}

}
