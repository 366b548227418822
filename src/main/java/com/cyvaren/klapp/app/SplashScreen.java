/*
 * Shows the splash layout while it brings the local session list up to date with the server, then
 * opens the events screen. onCreate starts crash reporting and analytics, registers the device for
 * push messages and stores the registration id, sets the date parsers to GMT, opens the session
 * database and launches sessionDBupdateTask. That task requests sessions changed since the newest
 * stored update and since the last recorded deletion. It applies the reply as removals, updates or
 * inserts, prunes expired sessions and starts EventsActivity. A second path, sessionDetail then
 * sessionValidation then FetchSessionDetails, may ask about notifications, syncs one session's
 * dashboard and opens DashboardTabActivity.
 */
package com.cyvaren.klapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvaren.klapp.app.data.DashboardDBAdapter;
import com.cyvaren.klapp.app.data.SessionDBAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.global.TimeHandler;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.model.SessionModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;
import com.splunk.mint.Mint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public  class SplashScreen extends Activity implements Parcelable{
	
	ProgressBar progressBar;
	/**
	 * Static list that sessionDetail and sessionValidation read by position; an index past its end
	 * throws IndexOutOfBoundsException.
	 */
	public static ArrayList<SessionModel> agSessionsArray = new ArrayList<SessionModel>();
	SessionDBAdapter agSessionsDbAdapter;
	DashboardDBAdapter agDashboardDbAdapter;
	RelativeLayout splashLayout;
	ImageView splashImage;
	Date aDate;
	Cursor agSessionCursor;
	/**
	 * Formats the dashboard header date; the doubled quote prints one literal apostrophe before
	 * the two-digit year, and because no zone is set it formats in the device's default zone.
	 */
	DateFormat fmtHeader = new SimpleDateFormat("dd MMMM ''yy");
	DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	DateFormat fmtUp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private GoogleAnalyticsTracker mGATracker;
	
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	//Tag used on log messages.
	private String TAG = "User";
	
	/**
	 * Holds this activity so the tasks' onPostExecute can use it as the Intent context; it is
	 * assigned in onCreate before any task is started.
	 */
	SplashScreen agSplash;
	
	/**
	 * Android creates activities through a public no-argument constructor; the Parcel constructor
	 * further down is separate.
	 */
	public SplashScreen() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);	
		// Crash reporting and analytics start inside one try, so a failure there is only logged
		// and onCreate still goes on to the push registration.
		try {
			Mint.initAndStartSession(SplashScreen.this, "YOUR_MINT_API_KEY");
			
			mGATracker = GoogleAnalyticsTracker.getInstance();   //mGATracker starts a new analytics session
			mGATracker.startNewSession("UA-XXXXXXXX-X", this);
			mGATracker.trackPageView("/Agenda");	
		}catch(Exception error){
			Log.e("erroringoogleanalytics","onCreate: "+error.toString());
		}
		
		//Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		
		//Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);
		
		//Get the registration id
		String regId = GCMRegistrar.getRegistrationId(this);
		// GCMRegistrar returns an empty string when no registration id is stored for this app,
		// which is the case that triggers register.
		if (regId.equals("")) {
			
			//Registration is not present, register now with GCM
			GCMRegistrar.register(this, SENDER_ID);
		} 
		else {
			
			//Device is already registered on GCM
			Log.v(TAG, "Already registered");
		}

		// The id is read again after the branch; GCMRegistrar.register works asynchronously, so on
		// a first launch this value can still be empty when it is passed to setRegId.
		String id = GCMRegistrar.getRegistrationId(this);
		GlobalHandler.displayLog("Register ID ", id);
		Log.e("Register ID "," Register ID "+id);
		GlobalHandler.setRegId(id, SplashScreen.this);
		
		GlobalHandler.displayLog("Registration ID", GlobalHandler.getRegId(SplashScreen.this));

		// fmtUp parses the server's "updated" and "lastDeleted" values as GMT. fmt parses start,
		// end and list dates as GMT too, as EventsActivity does.
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		fmtUp.setTimeZone(TimeZone.getTimeZone("GMT"));
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		splashLayout = (RelativeLayout) findViewById(R.id.layout_splash_main);
		splashImage = (ImageView) findViewById(R.id.splash_main_image);
		// Must be set before either task reaches onPostExecute, where agSplash is the Intent's
		// context.
		agSplash = this;
		agSessionsDbAdapter = new SessionDBAdapter(this);
		agDashboardDbAdapter = new DashboardDBAdapter(this);

		// Opened before execute because sessionDBupdateTask.onPreExecute immediately reads
		// getRecentUpdatedDate from this adapter; the task's onPostExecute closes it again.
		agSessionsDbAdapter.open();
		// execute returns at once, so the rest of onCreate runs while the sync proceeds on a
		// background thread.
		new sessionDBupdateTask().execute();
		
		GlobalHandler.displayMemoryUsage("From Splashscreen create");
		
		// The placeholder image is decoded once here and handed to GlobalHandler.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.no_image_list);
		GlobalHandler.setDefaultBitmap(bitmap);
	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private class LoadSessions extends AsyncTask<Void, Void, Void> {
		
		@Override
        protected void onPreExecute() {
			agSessionsArray = new ArrayList<SessionModel>();
			agSessionsDbAdapter.open();
			agSessionCursor = agSessionsDbAdapter.getAllSessions();
			startManagingCursor(agSessionCursor);
        }
		
		@Override
		protected Void doInBackground(Void... params) {	
			
			SessionModel sc = null;
			try {
				agSessionCursor.requery();
				boolean moreItems = agSessionCursor.moveToFirst();

				while (moreItems) {
						sc = new SessionModel();
						sc.agSessionId = agSessionCursor.getInt(agSessionCursor.getColumnIndex("ID"));
						sc.agSessionListIndicator = agSessionCursor.getString(agSessionCursor
						.getColumnIndex("SESSION_VISIBILITY"));
						sc.agSessionListImage = agSessionCursor.getString(agSessionCursor
						.getColumnIndex("IMAGE_URL"));
						sc.agSessionStartDate = agSessionCursor.getLong(agSessionCursor
						.getColumnIndex("START_DATE"));
						sc.agSessionListTitle = agSessionCursor.getString(agSessionCursor
						.getColumnIndex("TITLE"));
						sc.agSessionLocationName = agSessionCursor.getString(agSessionCursor
						.getColumnIndex("LOCATION"));
						sc.agSessionTimeZoneOffset= agSessionCursor.getLong(agSessionCursor
						.getColumnIndex("TIME_ZONE_OFFSET"));
						sc.agSessionTimeZone = agSessionCursor.getString(agSessionCursor.getColumnIndex("TIME_ZONE"));
						sc.agSessionFirstLogin = agSessionCursor.getInt(agSessionCursor.getColumnIndex("SESSION_LOGIN"));
						sc.agSessionNotificationEnabled = agSessionCursor.getInt(agSessionCursor.getColumnIndex("SESSION_NOTIFICATION"));
						sc.isLocked= (agSessionCursor.getInt(agSessionCursor.getColumnIndex("IS_LOCKED"))!=0);
						sc.isLoggin = (agSessionCursor.getInt(agSessionCursor.getColumnIndex("IS_LOGGED"))!=0);
						sc.agIsPasswordUnique = agSessionCursor.getString(agSessionCursor.getColumnIndex("PASSWORD_UNIQUE"));
						sc.agSessionLinkedinStatus = agSessionCursor.getString(agSessionCursor.getColumnIndex("LINKEDIN_STATUS"));
						agSessionsArray.add(sc);	
						moreItems = agSessionCursor.moveToNext();
				}

			} catch (Exception e) {
				Log.e("SessionsList", "Error loading database", e);
				if (sc != null)
					agSessionsArray.add(sc);
			}finally{
				 if ((agSessionCursor != null) && !agSessionCursor.isClosed()) {
					 agSessionCursor.close();
				 }
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			agSessionsDbAdapter.close();
			if(agSessionsArray != null && !agSessionsArray.isEmpty()){
				sessionDetail(0, agSessionsArray.get(0).agSessionFirstLogin, agSessionsArray.get(0).agSessionId);
			}
		}

		
	}
	
	
	/**
	 * Starts the dashboard sync for the session at index i of agSessionsArray; sessionNotify is
	 * passed through as FetchSessionDetails.enabled, where 1 also registers the device for that
	 * session's notifications.
	 */
	public void sessionValidation(int i, int sessionNotify){
		
		// Only a list indicator other than "1" (case-insensitive) starts the fetch; for "1"
		// nothing is started here. A null indicator throws NullPointerException.
		if (!(agSessionsArray.get(i).agSessionListIndicator.equalsIgnoreCase("1"))) {
			new FetchSessionDetails(agSessionsArray.get(i).agSessionId,
					agSessionsArray.get(i).agSessionListTitle,
					agSessionsArray.get(i).agSessionStartDate,
					agSessionsArray.get(i).agSessionLocationName,
					agSessionsArray.get(i).agSessionTimeZone,
					sessionNotify,agSessionsArray.get(i).isLocked,agSessionsArray.get(i).isLoggin).execute();
			
			GlobalHandler.displayLog("TimeHandler TimeZone", "" + agSessionsArray.get(i).agSessionTimeZone);
			// Sets the time zone held by TimeHandler to the session's zone right after the fetch
			// is queued.
			TimeHandler.setTimeZone(agSessionsArray.get(i).agSessionTimeZone);
		}
	}
	
	
	/**
	 * n is the session's stored first-login flag: 0 shows a yes/no dialog about push
	 * notifications, any other value goes straight to sessionValidation with notifications off.
	 */
	public void sessionDetail(final int i, int n, final int sesId){
		
		if(n==0){
			final SessionDBAdapter sessionAdapter = new SessionDBAdapter(this);
			AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
			aboutDialog.setTitle(R.string.push_notification_alert_header_dan);
			aboutDialog.setMessage(R.string.push_notification_alert_content_dan);
			// Both buttons first record the login for sesId through a separate adapter instance,
			// so the dialog is not shown again for this session; they differ only in the
			// sessionNotify value passed on.
			aboutDialog.setPositiveButton("Ja tak", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					sessionAdapter.open();
					sessionAdapter.setSessionLogin(sesId);
					sessionAdapter.close();
					sessionValidation(i,1);
				}});
			
			aboutDialog.setNegativeButton("Nej tak", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
					sessionAdapter.open();
					sessionAdapter.setSessionLogin(sesId);
					sessionAdapter.close();
					sessionValidation(i,0);
				}
			});
			
			// show returns immediately; sessionValidation runs only after one of the two buttons
			// is pressed.
			aboutDialog.show();
			
		}else{
			sessionValidation(i,0);
		}
	}
	
	
	/**
	 * Syncs one session's dashboard in the background, optionally registers the device for its
	 * notifications, then opens DashboardTabActivity. onPreExecute opens agDashboardDbAdapter,
	 * doInBackground writes through it, and onPostExecute closes it and navigates whether or not
	 * the sync succeeded.
	 */
	public class FetchSessionDetails extends AsyncTask<Void, Void, Void> {
		private int ses_id;
		private String ses_title;
		private String ses_date;
		private String ses_location;
		String agTimeStampDash;
		SessionDBAdapter sAdapter;
		private int sessionId;
		private int enabled;
		private boolean isLogged=false;
		private boolean isLocked = false;
		
		/**
		 * agSessionDate is in seconds. It is turned into milliseconds and shifted by the raw
		 * offset of the session's zone before formatting. For example, 0 seconds in a zone with a
		 * raw offset of 3600000 ms becomes Date(3600000), which fmtHeader then formats in the
		 * device's default zone. Daylight saving is not included because getRawOffset omits it.
		 */
		public FetchSessionDetails(int agSessionId, String agSessionTitle,
				long agSessionDate, String agSessionLocation, String agSessionTimeZone, int sessionNotify, boolean locked, boolean logged) {		
			ses_id = agSessionId;
			ses_title = agSessionTitle;
			ses_location = agSessionLocation;
			sessionId = agSessionId;
			isLocked = locked;
			isLogged = logged;
			
			Calendar cal = new GregorianCalendar();
			// get the remainder of GMT
			cal.setTimeZone(TimeZone.getTimeZone(agSessionTimeZone));
			
			long offset = cal.getTimeZone().getRawOffset();
			Date date = new Date(agSessionDate * 1000 + offset);
			ses_date = fmtHeader.format(date);
			
			enabled = sessionNotify;
			
		}

		@Override
        protected void onPreExecute() {
            
			agDashboardDbAdapter.open();
			progressBar.setVisibility(View.VISIBLE);
			// Adding one second to the newest stored dashboard update time asks the server only
			// for changes after it; a stored value of 1000 is sent as "1001".
			long agTimeStamp= agDashboardDbAdapter.getRecentUpdatedDateDash(sessionId)+ 1;
			agTimeStampDash=String.valueOf(agTimeStamp);
			// Separate adapter used only to record a successful notification registration.
			sAdapter = new SessionDBAdapter(SplashScreen.this);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {		
				
				GlobalHandler.displayLog("Registration ID", GlobalHandler.getRegId(SplashScreen.this));
				// Device registration runs only when the user accepted notifications in
				// sessionDetail's dialog.
				if(enabled==1){
					HttpClient hc1 = new DefaultHttpClient();
					String url = GlobalHandler._agBaseUrl+ "setdevice/"+ ses_id +"?appId=" + GlobalHandler._agAppId+"&value="+GlobalHandler.getRegId(SplashScreen.this)+"&enabled="+enabled+"&device_type=A";						
					GlobalHandler.displayLog("Notification Url ********* ", url);
					HttpGet get1 = new HttpGet(url);
					HttpResponse rp1 = hc1.execute(get1);
					
					
					// The session is marked as notification-enabled only on HTTP 200 with success
					// equal to "true" (case-insensitive); any other reply leaves it unmarked and
					// the dashboard request still follows.
					if (rp1.getStatusLine().getStatusCode() == 200) {
						String results_json = EntityUtils.toString(rp1.getEntity());
						JSONObject root = new JSONObject(results_json);
						String s= root.getString("success");
						if(s.equalsIgnoreCase("true")){
							sAdapter.open();
							sAdapter.setSessionNotification(ses_id);
							sAdapter.close();
						}
					}
				
				}
				
				// This client is built with default parameters, so no connection or socket timeout
				// is set, unlike the client in sessionDBupdateTask.
				HttpClient hc = new DefaultHttpClient();
				
				String url11 = GlobalHandler._agBaseUrl+ "dashboard/"+ ses_id +"?appId=" + GlobalHandler._agAppId+"&timestamp="+agTimeStampDash;
				GlobalHandler.displayLog("Dashboard Url ********* ", url11);
				HttpGet get11 = new HttpGet(url11);
				HttpResponse rp11 = hc.execute(get11);
				if (rp11.getStatusLine().getStatusCode() == 200) {
					
					String results_json = EntityUtils.toString(rp11.getEntity());

					JSONObject root = new JSONObject(results_json);
					String s= root.getString("success");
					
					// Deletions are applied before success is checked, so removed dashboard items
					// are cleared even when the reply carries no new data.
					JSONArray deleteItems = root.getJSONArray("deleted");
					
					for(int i=0; i<deleteItems.length();i++){
						JSONObject deleteI = deleteItems.getJSONObject(i);
						agDashboardDbAdapter.removeDashItem(deleteI.getInt("item_id"));
					}
					
					if(s.equalsIgnoreCase("true")){
						
						int agSessionId = ses_id;
						
						
						JSONObject partner_json = root.getJSONObject("partner");
						JSONObject dashboard_json = root.getJSONObject("data");
						JSONArray results = dashboard_json.getJSONArray("types");

						String pgImgUrl = "http://"+partner_json.getString("file_location");
						
						// The dashboard-wide "updated" value, in whole seconds, is stored on every
						// item below and becomes the base of the next request's timestamp.
						aDate=fmtUp.parse(dashboard_json.getString("updated"));
						long upTime = aDate.getTime()/1000;
						GlobalHandler.displayLog("Updated time ", dashboard_json.getString("updated"));
						GlobalHandler.displayLog("Unix time stamp", String.valueOf(upTime));
						
						SessionModel ss = new SessionModel();
						ss.agSessionDashBoardTitle= dashboard_json.getString("title");
						ss.agSessionDashBoardLocationName = dashboard_json.getString("tagline");
						ss.agSessionDashBoardTagColor = dashboard_json.getString("tagline_color");
						ss.agSessionDashBoardTitleColor = dashboard_json.getString("title_color");
						agDashboardDbAdapter.updateSessionItem(ss, agSessionId);
						
						
						// Each image download has its own catch, so a failed download is logged
						// and the item loop still runs.
						if(!dashboard_json.getString("logo").equalsIgnoreCase("")){
							String lUrl = pgImgUrl+dashboard_json.getString("logo");
							try{
								agDashboardDbAdapter.saveLogo(lUrl, agSessionId);
							}catch (Exception e) {
								Log.e("SessionList", "Error in downloading logo", e);
							}
						}
						
						if(!dashboard_json.getString("background_image").equalsIgnoreCase("")){
							String hUrl = pgImgUrl+dashboard_json.getString("background_image");
							try{
								agDashboardDbAdapter.saveHeaderImage(hUrl, agSessionId);
							}catch (Exception e) {
								Log.e("SessionList", "Error in downloading header image", e);
							}
						}
						
						for(int i=0; i<results.length() ;i++){

							JSONObject result = results.getJSONObject(i);

							DashboardModel dash = new DashboardModel();
							dash.agDashboardId = (result.getInt("id"));
							dash.agItemId = result.getInt("type_id");
							dash.agSessionID = agSessionId;
							dash.agDashboardName = result.getString("name");
							dash.agDashUpdatedDate = upTime;
							dash.agDashWeight = result.getInt("weight");
							dash.agTabItem = result.getInt("tabitem");
							dash.agTabWeight = result.getInt("taborder");
							
							if(result.getString("icon").equalsIgnoreCase("")){
								dash.agDashboardImage = "";
							} else {
								dash.agDashboardImage = pgImgUrl+result.getString("icon");
							}
							
							// Acts as an upsert: an item is inserted only when updateDashboardItem
							// reports that no existing row was updated.
							if (!agDashboardDbAdapter.updateDashboardItem(dash)) {
								agDashboardDbAdapter.insertDashboardItem(dash);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any network or JSON failure ends the sync here; onPostExecute still runs and
				// opens the dashboard with whatever is already stored.
				Log.e("SpashScreen", "Error loading JSON", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			agDashboardDbAdapter.close();
			// Runs on the UI thread after doInBackground, so the progress bar and navigation are
			// touched there and not from the background work.
			progressBar.setVisibility(View.INVISIBLE);
			
		        Intent intent = new Intent();
				Bundle b = new Bundle();
				intent.putExtras(b);
				intent.putExtra("sessionID", ses_id);
				intent.putExtra("sessionTitle", ses_title);
				intent.putExtra("SessionDate", ses_date);
				
				
				intent.putExtra("SessionLocation", ses_location);
				// The dashboard screen always opens with dashID 0.
				intent.putExtra("dashID", 0);
				intent.putExtra("isLocked", isLocked);
				intent.putExtra("isLogged", isLogged);
				
				intent.setClass(agSplash, DashboardTabActivity.class);
				startActivity(intent);
				// finish removes the splash screen, so Back from the dashboard does not return to
				// it.
				finish();
				
		}

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Pulls session changes and deletions from the server into the local database, then opens
	 * EventsActivity. The request carries two cursors: one second past the newest stored session
	 * update, and one second past the last deletion time kept in the "myPrefs" preferences.
	 */
	private class sessionDBupdateTask extends AsyncTask<Void, Void, Void> {
		
		String agTimeStampStr;
		String ses_deleted;
		boolean updated=false;
		SharedPreferences myPrefs;
		private ProgressDialog progressDialog;
		
		@Override
        protected void onPreExecute() {
            
			long agTimeStamp= agSessionsDbAdapter.getRecentUpdatedDate()+ 1;
			agTimeStampStr=String.valueOf(agTimeStamp);
			GlobalHandler.displayLog("Time stamp`===================================", agTimeStampStr);
			progressBar.setVisibility(View.VISIBLE);
			
			myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
			// With nothing stored yet, the default 0 gives "1", so a first run asks for every
			// deletion after time 0.
			long _ses_deleted_time = myPrefs.getLong("_DEL_SESSION", 0)+ 1;
			ses_deleted=String.valueOf(_ses_deleted_time);
			GlobalHandler.displayLog("time of the last deleted session", ses_deleted);
			
        }
		
		@Override
		protected Void doInBackground(Void... params) {	
			
			try {
				// The user id is read from its own adapter and added to the URL only when a user
				// row exists with a non-empty userId; otherwise the request omits the id
				// parameter.
				UserDBAdapter adapter = new UserDBAdapter(getApplicationContext());
				adapter.open();
				UserModel userModel = adapter.getUserDetails();
				
				String myUrl;
				
				if (userModel != null && userModel.userId.length() > 0) {
					myUrl = GlobalHandler._agBaseUrl+"session?appId=" + GlobalHandler._agAppId+"&timestamp="+agTimeStampStr+"&deleted="+ses_deleted+"&id="+userModel.userId;
				} else {
					myUrl = GlobalHandler._agBaseUrl+"session?appId=" + GlobalHandler._agAppId+"&timestamp="+agTimeStampStr+"&deleted="+ses_deleted;
				}
				
				adapter.close();
				
				GlobalHandler.displayLog("SessioList Url", myUrl);
				HttpGet get = new HttpGet(myUrl);
				
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				// The default value is zero, that means the timeout is not used.
				HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkHandler.getTimeoutConnection());
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());

				// The client uses the connection and socket timeouts above; a timeout throws and
				// is handled by the outer catch.
				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);
			
				// Only an HTTP 200 reply changes anything; other status codes leave the database
				// and preferences untouched.
				if (rp.getStatusLine().getStatusCode() == 200) {
					
					String results_json = EntityUtils.toString(rp.getEntity());

					JSONObject root = new JSONObject(results_json);
					String s= root.getString("success");
					
					JSONArray deleteItems = root.getJSONArray("deleted");
					for(int i=0; i<deleteItems.length();i++){
						JSONObject deleteI = deleteItems.getJSONObject(i);
						agSessionsDbAdapter.removeSession(deleteI.getInt("item_id"));
					}
	
					String deleted_time= root.getString("lastDeleted");
					GlobalHandler.displayLog("this is the last deleted date ", deleted_time);
	
					// "lastDeleted" is read as GMT and converted to seconds; a time before 1970
					// gives a negative value, which is clamped to 0 before storing.
					aDate=fmtUp.parse(deleted_time);
					
					long _deleted= (aDate.getTime()/1000);
					if(_deleted<0){
						_deleted=0;
					}
					
					GlobalHandler.displayLog("this is the last deleted date unix time stamp ", String.valueOf(_deleted));
					// The deletion cursor is saved before success is checked, so it advances even
					// when the reply's success flag is not "true".
					SharedPreferences.Editor editor = myPrefs.edit();
					editor.putLong("_DEL_SESSION", _deleted);
					editor.commit();
					
					if(s.equalsIgnoreCase("true")){
						
						JSONArray results = root.getJSONArray("data");
						
						JSONObject partner_json = root.getJSONObject("partner");
						String sgImgUrl = "http://"+partner_json.getString("file_location");
						
						for (int i = 0; i < results.length() ; i++) {
							

							JSONObject result1 = results.getJSONObject(i);
							
							// Each entry of "data" wraps its fields in a "Session" object.
							JSONObject result = result1.getJSONObject("Session");
							
							SessionModel session = new SessionModel();
							session.agSessionId = (result.getInt("id"));
							session.agSessionListTitle = result.getString("name");
							session.agSessionLocationName = result.getString("location");
							session.agSessionTimeZoneOffset = result.getLong("tz_offset");
							session.agSessionTimeZone = result.getString("timezone");
							
							// Start and end dates are parsed with fmt and stored as seconds since
							// 1970; a parse failure throws and ends the whole update in the outer
							// catch.
							aDate=fmt.parse(result.getString("start_date"));
							
							session.agSessionStartDate = (aDate.getTime()/1000);
							
							aDate=fmt.parse(result.getString("end_date"));
							session.agSessionEndDate = (aDate.getTime()/1000);
							aDate=fmtUp.parse(result.getString("updated"));
							session.agSessionUpdatedDate = (aDate.getTime()/1000);
							session.agSessionDescription = result.has("description")? result.getString("description"):"";
							session.agSessionSubheading = result.has("sub_heading")? result.getString("sub_heading"):"";
							session.agSessionContactDetails = result.has("contact_details")? result.getString("contact_details"):"";
							session.agSessionShowDate = result.has("show_date") ? result.getString("show_date") : "";
							session.agSessionStatus = result.has("eventStatus")? result.getString("eventStatus"):"";
							// login and isLocked count as true for any value other than "N"
							// (case-insensitive) and as false when the key is absent.
							session.isLoggin = result.has("login")? !(result.getString("login").equalsIgnoreCase("N")) : false;		
							session.isLocked = result.has("isLocked")? !(result.getString("isLocked").equalsIgnoreCase("N")): false;
							session.agIsPasswordUnique = result.has("enable_unique_password")? result.getString("enable_unique_password") : "";
							session.agSessionLinkedinStatus = result.has("is_linkedin") ? result.getString("is_linkedin") : "";
							session.agSessionNotintheList = result.has("notinlist_verification_status")? result.getString("notinlist_verification_status") : "";
							session.agSessionVerificationEmailIds = result.has("verification_email_ids")? result.getString("verification_email_ids") : "";

							// An empty image name stores an empty string rather than the bare host
							// prefix.
							if (result.getString("image").equalsIgnoreCase("")) {
								session.agSessionListImage = "";
							} else {
								session.agSessionListImage = sgImgUrl
										+ result.getString("image");
							}
							session.agSessionListIndicator = result
									.getString("status");
							
							// Without a list end date the session stays listed 30 days past its end
							if(result.get("list_end_date").equals(null)){
								// org.json represents JSON null as JSONObject.NULL, whose
								// equals(null) is true, so this branch runs for an explicit null;
								// a missing key throws instead. 30*24*3600 is 2592000 seconds, so
								// an end of 1000 gives a list end of 2593000.
								session.agSessionListEndDate =  session.agSessionEndDate+(30*24*3600);
							}else{
								aDate=fmt.parse(result.getString("list_end_date"));
								session.agSessionListEndDate = (aDate.getTime()/1000);
							}
							
							// When list_start_date is null, agSessionListStartDate keeps the
							// default value of a new SessionModel.
							if(!result.get("list_start_date").equals(null)){
								aDate=fmt.parse(result.getString("list_start_date"));
								session.agSessionListStartDate = (aDate.getTime()/1000);
							}
							
							// Both an empty string and the literal text "null" count as no
							// background image.
							if(!result.getString("background_image").equalsIgnoreCase("") && !result.getString("background_image").equalsIgnoreCase("null")){
								String bgImageUrl = sgImgUrl+result.getString("background_image");
								session.agSessionBgImage = bgImageUrl;
								try{
									agSessionsDbAdapter.saveBGImage(bgImageUrl, session.agSessionId);
								}catch (Exception e) {
									Log.e("SessionList", "Error in downloading header image", e);
								}
								
							}
							
								// Acts as an upsert: insertSession runs only when updateSession
								// reports that no existing row was updated.
								if (!agSessionsDbAdapter.updateSession(session.agSessionId, session)) {
									long rowid =agSessionsDbAdapter.insertSession(session);
									Log.d("TAG", rowid+"");
								}
						}
					}
				} 
					
			} catch (Exception e) {
				// Any failure stops processing the remaining sessions; changes already written
				// stay, and onPostExecute still runs.
				Log.e("AgendaApp", "Error loading JSON", e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Expired sessions are pruned on every run, even after a failed request, before the
			// adapter opened in onCreate is closed.
			agSessionsDbAdapter.removeExpiredSession();
			agSessionsDbAdapter.close();
			
			Intent intent = new Intent();
			intent.setClass(agSplash, EventsActivity.class);
			startActivity(intent);
			// finish removes the splash screen from the back stack once EventsActivity is started.
			finish();
		}

		
	}

	
		
		/**
		 * Returns 0 because the parcel written below holds no file descriptors.
		 */
		public int describeContents() {
			return 0;
		}
		
		/**
		 * Writes agSplash, SENDER_ID and TAG in this order; the Parcel constructor must read them
		 * back in the same order.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(agSplash, flags);
			dest.writeString(SENDER_ID);
			dest.writeString(TAG);
		}

		public static final Parcelable.Creator<SplashScreen> CREATOR = new Parcelable.Creator<SplashScreen>() {
			
			@Override
			public SplashScreen createFromParcel(Parcel source) {
				return new SplashScreen(source);
			}
			@Override
			public SplashScreen[] newArray(int size) {
				return new SplashScreen[size];
			}

		};

		/**
		 * Restores the fields in the order writeToParcel wrote them: agSplash, then SENDER_ID,
		 * then TAG.
		 */
		protected SplashScreen(Parcel in) {
			agSplash = (SplashScreen) in.readParcelable(SplashScreen.class
					.getClassLoader());
			
			SENDER_ID = in.readString();
			
			TAG = in.readString();
		}	
}
