/*
 * Shows the conference's sessions on a three-page ViewPager, with three text labels as tabs for
 * ongoing, upcoming and finished sessions. About one second after the activity is shown,
 * SessionDBupdateTask asks the server for the sessions changed and deleted since the last sync. It
 * applies those changes to the local session table and builds the pager from that table. The pager
 * field stays null until the first sync ends. onResume and onClick check it, and isActive, set in
 * onResume and cleared in onPause, decides whether a delayed start may launch a task. The label
 * colours follow the pager whether a page is chosen by swiping or by tapping a label.
 */
package com.cyvaren.klapp.app;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.DashboardDBAdapter;
import com.cyvaren.klapp.app.data.EventsAdapter;
import com.cyvaren.klapp.app.data.SessionDBAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.model.SessionModel;
import com.cyvaren.klapp.app.model.UserModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

/**
 * Implements OnClickListener so that all three tab labels share the one onClick handler below.
 */
public class EventsActivity extends FragmentActivity implements View.OnClickListener {
	SessionDBAdapter agSessionsListDbAdapter;
	Cursor agSessionListCursor;
	SessionsActivity agSessionObject;
	/**
	 * True between onResume and onPause. startSync checks it so that a delayed post firing while
	 * the activity is paused creates no task.
	 */
	private boolean isActive = false;
	private LoadSessions loadSessionsTask;
	private SessionDBupdateTask sessionDBupdateTask;
	/**
	 * Built while the activity is constructed on the main thread, so startSync runs on the UI
	 * thread, where AsyncTask.execute has to be called.
	 */
	final Handler agHandler = new Handler();
	/**
	 * A new task is built on each run because an AsyncTask instance can be executed only once.
	 */
	private final Runnable startSync = new Runnable() {
		public void run() {
			if (isActive) {
				sessionDBupdateTask = new SessionDBupdateTask();
				sessionDBupdateTask.execute();
			}
		}
	};
	DashboardDBAdapter agDashboardDbAdapter;
	Date aDate;
	DateFormat fmtHeader = new SimpleDateFormat("dd MMMM ''yy");
	/**
	 * fmt parses session start, end and list dates, and fmtUp parses the updated and lastDeleted
	 * stamps. Both become GMT in onCreate, and each parsed Date is divided by 1000 to store Unix
	 * seconds.
	 */
	DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	DateFormat fmtUp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * LoadSessions appends one SessionModel per cursor row to this list.
	 */
	private ArrayList<SessionModel> agSessionsArray = new ArrayList<SessionModel>();
	TextView ongoing;
	TextView upcomming;
	TextView finished;
	View sessionFrame, registerFrame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_activity);

		// The adapters are only constructed here; each task opens the session adapter itself and
		// closes it when it ends.
		agSessionsListDbAdapter = new SessionDBAdapter(this);
		agDashboardDbAdapter = new DashboardDBAdapter(this);

		// The sync starts one second after creation, and only if the activity is still in the
		// foreground then. onResume sets isActive and posts the start again while the pager is
		// not yet built.
		agHandler.postDelayed(startSync, 1000);

		// This runs before the delayed sync can fire, so server time strings are always read as
		// GMT rather than in the device zone.
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		fmtUp.setTimeZone(TimeZone.getTimeZone("GMT"));

		TextView sessionsText = (TextView)findViewById(R.id.sessions_text);
		ongoing = (TextView)findViewById(R.id.ongoing);
		upcomming = (TextView)findViewById(R.id.upcomming);
		finished = (TextView)findViewById(R.id.finished);
		// The labels only switch pages once the pager exists; onClick ignores taps until then.
		ongoing.setOnClickListener(this);
		upcomming.setOnClickListener(this);
		finished.setOnClickListener(this);
		sessionsText.setText("Konferenceoversigt");
		ongoing.setText("I GANG");
		upcomming.setText("KOMMENDE");
		finished.setText("AFHOLDTE");
	}
	@Override
	public void onBackPressed() {
		// Fragments pushed onto the back stack are popped one per press before back leaves the
		// activity.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		// Only a task that was created earlier is cancelled. While the pager is not yet built,
		// the delayed start is posted again here.
		if (sessionDBupdateTask != null) {
			sessionDBupdateTask.cancel(true);
		}
		// A null pager means no sync has finished yet. Removing before posting keeps a single
		// pending start, so the post from onCreate and this one together launch one task, timed
		// from resume.
		if (pager == null) {
			agHandler.removeCallbacks(startSync);
			agHandler.postDelayed(startSync, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
		// Both background tasks are cancelled on pause. Their onPostExecute is then skipped; the
		// sync task closes the adapter and dismisses the dialog in onCancelled.
		if (sessionDBupdateTask != null) {
			sessionDBupdateTask.cancel(true);
		}
		if (loadSessionsTask != null) {
			loadSessionsTask.cancel(true);
		}
	}

	/**
	 * Copies every row of the local session table into agSessionsArray. onPreExecute opens the
	 * adapter and gets the cursor on the UI thread, doInBackground reads the rows, and
	 * onPostExecute closes the adapter.
	 */
	private class LoadSessions extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			agSessionsListDbAdapter.open();
			agSessionListCursor = agSessionsListDbAdapter.getAllSessions();
			// Ties the cursor to the activity lifecycle.
			startManagingCursor(agSessionListCursor);
		}

		protected Void doInBackground(Void... unused) {
			try {
				// Refreshes the cursor so that the rows read reflect the table at this moment.
				agSessionListCursor.requery();
				// On an empty table moveToFirst returns false, so no rows are added and the list
				// stays as it was.
				if (agSessionListCursor.moveToFirst()) {
					do {
						SessionModel session = new SessionModel();
						// Columns are looked up by name. A failed read throws, and the catch below
						// keeps the rows already added.
						session.agSessionId = agSessionListCursor
								.getInt(agSessionListCursor.getColumnIndex("ID"));

						session.agSessionListIndicator = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("SESSION_VISIBILITY"));
						session.agSessionListImage = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("IMAGE_URL"));
						session.agSessionStartDate = agSessionListCursor
								.getLong(agSessionListCursor
										.getColumnIndex("START_DATE"));
						session.agSessionListTitle = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("TITLE"));
						 
						session.agSessionLocationName = agSessionListCursor.getString(agSessionListCursor.getColumnIndex("LOCATION"));
						 session.agSessionTimeZoneOffset = agSessionListCursor.getLong(agSessionListCursor.getColumnIndex("TIME_ZONE_OFFSET"));
						 session.agSessionTimeZone=agSessionListCursor.getString(agSessionListCursor.getColumnIndex("TIME_ZONE"));
					 
						 session.agSessionFirstLogin=agSessionListCursor.getInt(agSessionListCursor.getColumnIndex("SESSION_LOGIN"));
						 session.agSessionNotificationEnabled=agSessionListCursor.getInt(agSessionListCursor.getColumnIndex("SESSION_NOTIFICATION"));
						 // The flags are stored as integers, and any nonzero value reads as true.
						 session.isLocked=(agSessionListCursor.getInt(agSessionListCursor.getColumnIndex("IS_LOCKED")) != 0);
						 session.isLoggin=(agSessionListCursor.getInt(agSessionListCursor.getColumnIndex("IS_LOGGED")) != 0);
						 
						 session.agSessionLinkedinStatus=agSessionListCursor.getString(agSessionListCursor.getColumnIndex("LINKEDIN_STATUS"));
						 session.agIsPasswordUnique=agSessionListCursor.getString(agSessionListCursor.getColumnIndex("PASSWORD_UNIQUE"));
						 
							agSessionsArray.add(session);
					} while (agSessionListCursor.moveToNext());
				}

			} catch (Exception e) {
				Log.e("SessionsList", "Error loading database", e);
			} finally {
				// The cursor is closed whether or not reading failed.
				if (agSessionListCursor != null
						&& !agSessionListCursor.isClosed()) {
					agSessionListCursor.close();
				}
			}
			return (null);
		}

		protected void onPostExecute(Void unused) {
			agSessionsListDbAdapter.close();

		}
	}

	/**
	 * Jumps to page 1, the upcoming tab. The pager must already be built by a finished sync.
	 */
	public void setPagerWhenEmpty() {
		pager.setCurrentItem(1);
	}

	/**
	 * Runs the incremental sync: it downloads changes, deletes and upserts rows in the local
	 * session table, records the deletion time and then builds the pager.
	 */
	private class SessionDBupdateTask extends AsyncTask<Void, Void, Void> {
		String agTimeStampStr;
		ProgressDialog dialog;
		SharedPreferences myPrefs;
		String ses_deleted;
		boolean failed = false;

		protected void onPreExecute() {
			agSessionsListDbAdapter.open();
			// Asks only for sessions updated after the newest stored one. For example, a stored
			// latest update of 100 sends timestamp=101.
			long agTimeStamp = agSessionsListDbAdapter
					.getRecentUpdatedDate() + 1;
			agTimeStampStr = String.valueOf(agTimeStamp);
			GlobalHandler.displayLog("Time stamp`===================================",
					agTimeStampStr);
			myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
			// The last deletion time stored by a previous run, plus one. With nothing stored this
			// sends deleted=1.
			long _ses_deleted_time = myPrefs.getLong("_DEL_SESSION", 0) + 1;
			ses_deleted = String.valueOf(_ses_deleted_time);
			// The dialog is shown on the UI thread before the background work and dismissed in
			// onPostExecute or onCancelled.
			dialog = ProgressDialog.show(EventsActivity.this, "",
					"Loading...", true);
			GlobalHandler.displayLog("time of the last deleted session in session reload",
					ses_deleted);
		}

		protected Void doInBackground(Void... unused) {
			try {

				UserDBAdapter adapter = new UserDBAdapter(getApplicationContext());
				adapter.open();
				UserModel model = adapter.getUserDetails();
				String myUrl;
				// The user id is added as a parameter only when the stored id is non-empty.
				if(model.userId.length()>0){
					myUrl = GlobalHandler._agBaseUrl
							+ "session?appId=" + GlobalHandler._agAppId
							+ "&timestamp=" + agTimeStampStr + "&deleted="
							+ ses_deleted + "&id=" + model.userId;
				
				}
				else{
					myUrl = GlobalHandler._agBaseUrl
							+ "session?appId=" + GlobalHandler._agAppId
							+ "&timestamp=" + agTimeStampStr + "&deleted="
							+ ses_deleted;
				}

				GlobalHandler.displayLog("SessioList Url", myUrl);
				HttpGet get = new HttpGet(myUrl);
				HttpParams httpParameters = new BasicHttpParams();
				// The timeouts come from NetworkHandler. A stalled request throws, which sets
				// failed.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());
				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);

				// On any other status nothing in the table changes, but onPostExecute still builds
				// the pager from the existing local rows.
				if (rp.getStatusLine().getStatusCode() == 200) {
					String results_json = EntityUtils.toString(rp.getEntity());
					JSONObject root = new JSONObject(results_json);
					// success only gates the data block below. Deletions and lastDeleted are
					// applied whatever its value.
					String s = root.getString("success");

					JSONArray deleteItems = root.getJSONArray("deleted");
					// Each entry's item_id is removed from the local table.
					for (int i = 0; i < deleteItems.length(); i++) {
						JSONObject deleteI = deleteItems.getJSONObject(i);
						int d = deleteI.getInt("item_id");
						agSessionsListDbAdapter.removeSession(d);

					}
					String deleted_time = root.getString("lastDeleted");
					GlobalHandler.displayLog("this is the last deleted date ",
							deleted_time);

					aDate = fmtUp.parse(deleted_time);
					long _deleted = aDate.getTime() / 1000;
					// A negative time is clamped to 0 before it is stored, so the next run sends
					// at least deleted=1.
					if (_deleted < 0) {
						_deleted = 0;
					}
					GlobalHandler.displayLog("this is the last deleted date unix time stamp ",
							String.valueOf(_deleted));
					SharedPreferences.Editor editor = myPrefs.edit();
					editor.putLong("_DEL_SESSION", _deleted);
					editor.commit();

					// Compared case-insensitively, so a value of TRUE also counts.
					if (s.equalsIgnoreCase("true")) {

						JSONArray results = root.getJSONArray("data");
						JSONObject partner_json = root
								.getJSONObject("partner");
						String sgImgUrl = "http://"
								+ partner_json.getString("file_location");

						for (int i = 0; i < results.length(); i++) {
							JSONObject result1 = results.getJSONObject(i);

							// Each array element wraps the session fields in a Session object.
							JSONObject result = result1.getJSONObject("Session");
							SessionModel session = new SessionModel();
							session.agSessionId = result.getInt("id");
							session.agSessionListTitle = result
									.getString("name");
							session.agSessionLocationName = result.getString("location");
							session.agSessionTimeZone = result.getString("timezone");
							aDate = fmt.parse(result
									.getString("start_date"));
							session.agSessionStartDate = aDate.getTime() / 1000;
							aDate = fmt
									.parse(result.getString("end_date"));
							session.agSessionEndDate = aDate.getTime() / 1000;
							aDate = fmtUp.parse(result
									.getString("updated"));
							session.agSessionUpdatedDate = aDate.getTime()/1000;
							// Optional text fields become an empty string when the key is absent.
							session.agSessionDescription = result.has("description")?result
									.getString("description"):"";
							
							session.agSessionSubheading = result.has("sub_heading")?result
									.getString("sub_heading"):"";
							
							session.agSessionContactDetails = result.has("contact_details")?result
									.getString("contact_details"):"";
									
							session.agSessionShowDate = result.has("show_date")?result
									.getString("show_date"):"";

							session.agSessionStatus = result.has("eventStatus")?result
									.getString("eventStatus"):"";
							session.agSessionLinkedinStatus = result.has("is_linkedin")?result
									.getString("is_linkedin"):"";
							
							session.agSessionNotintheList = result.has("notinlist_verification_status")?result.getString("notinlist_verification_status"):"";
							session.agSessionVerificationEmailIds = result.has("verification_email_ids")?result.getString("verification_email_ids"):"";
							
							// True unless the value is N in any case. An absent key gives false.
							session.isLoggin = result.has("login")?(!result
									.getString("login").equalsIgnoreCase("N")):false;
							
							session.isLocked = result.has("isLocked")?(!result
									.getString("isLocked").equalsIgnoreCase(
											"N")):false;
	session.agIsPasswordUnique = result.has("enable_unique_password")?result
									.getString("enable_unique_password"):"";
							
							
							if(session.agSessionSubheading.equalsIgnoreCase("sample heading")){
								Log.d("TEST", "");
							}
							
							// A session that is neither login-gated nor locked clears IS_USER and
							// IS_LINKID in the default preferences. One such session in the
							// response is enough to clear them.
							if (session.isLoggin == false && session.isLocked == false) {
								SharedPreferences pref = PreferenceManager
										.getDefaultSharedPreferences(getApplicationContext());
								SharedPreferences.Editor edit = pref.edit();
								edit.putBoolean(
										"IS_USER", false)
										.putBoolean(
												"IS_LINKID",
												false).commit();
							}

							// An empty image name stores an empty string instead of a bare prefix.
							if (result.getString("image").equalsIgnoreCase("")) {

								session.agSessionListImage = "";
							} else {
								session.agSessionListImage = sgImgUrl
										+ result.getString("image");
							}

							session.agSessionListIndicator = result
									.getString("status");
							// without an explicit list end date the session stays listed 30 days after it ends
							if (result.get("list_end_date").equals(null)) {
								session.agSessionListEndDate = session.agSessionEndDate + 2592000;
							} else {
								aDate = fmt.parse(result
										.getString("list_end_date"));
								session.agSessionListEndDate = aDate.getTime() / 1000;
							}
							// With a null list start date the model keeps its default value.
							if (!(result.get("list_start_date").equals(null))) {
								aDate = fmt.parse(result
										.getString("list_start_date"));
								session.agSessionListStartDate = aDate.getTime() / 1000;
							}

							// Skipped when the name is empty or the literal text null. Errors from
							// saveBGImage are caught here, so one bad image does not stop the
							// sync.
							if (!((result.getString("background_image")
									.equalsIgnoreCase("")) || (result
									.getString("background_image")
									.equalsIgnoreCase("null")))) {
								String a = sgImgUrl
										+ result.getString("background_image");
								session.agSessionBgImage = a;
								try {
									agSessionsListDbAdapter.saveBGImage(a,
											session.agSessionId);
								} catch (Exception e) {
									Log.e("SessionList",
											"Error in downloading header image",
											e);
								}
							}
							
							// Acts as an upsert: the row is updated by id, and a false result
							// means no row was updated, so the session is inserted.
							if (!agSessionsListDbAdapter.updateSession(
									session.agSessionId, session)) {

								agSessionsListDbAdapter.insertSession(session);
							}

						}

					}

				}

			} catch (Exception e) {
				// Any exception ends the loop. Rows already written stay in the table, and the
				// pager is still built from them.
				failed = true;
			}
			return (null);
		}

		protected void onPostExecute(Void unused) {
			// Expired sessions are pruned after each completed sync, before the adapter closes.
			agSessionsListDbAdapter.removeExpiredSession();
			agSessionsListDbAdapter.close();
			
			agSessionsListDbAdapter.close();
			if (failed) {
			}
			
			// The only place the pager is built, so pager stays null until a sync completes,
			// whether or not it failed. The first page is marked as current here.
			EventsAdapter pageAdapter = new EventsAdapter(getSupportFragmentManager());
			pager = (ViewPager) findViewById(R.id.myViewPager);
			pager.setOnPageChangeListener(pageChangeListener);
			pager.setAdapter(pageAdapter);
			ongoing.setTextColor(Color.parseColor("#415662"));
			upcomming.setTextColor(Color.parseColor("#a0a8ac"));
			finished.setTextColor(Color.parseColor("#a0a8ac"));
			dialog.dismiss();

		}

		@Override
		protected void onCancelled() {
			agSessionsListDbAdapter.close();
			dialog.dismiss();
		}
	}

	ViewPager pager;
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// Recolours the labels from the current item whenever the scroll state changes, which
		// covers swipes. Items other than 0, 1 or 2 leave the colours as they are.
		public void onPageScrollStateChanged(int state)
		{
			int po=pager.getCurrentItem();
			int ps=pager.getAdapter().getCount()-2;
			if(po==0){
				ongoing.setTextColor(Color.parseColor("#415662"));
				upcomming.setTextColor(Color.parseColor("#a0a8ac"));
				finished.setTextColor(Color.parseColor("#a0a8ac"));
			}
			else if(po==1){
				ongoing.setTextColor(Color.parseColor("#a0a8ac"));
				upcomming.setTextColor(Color.parseColor("#415662"));
				finished.setTextColor(Color.parseColor("#a0a8ac"));
			}
			else if(po==2){
				ongoing.setTextColor(Color.parseColor("#a0a8ac"));
				upcomming.setTextColor(Color.parseColor("#a0a8ac"));
				finished.setTextColor(Color.parseColor("#415662"));
			}
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		public void onPageSelected(int arg0) {}
	};
	@Override
	public void onClick(View v) {
		// Taps before the first sync completes are ignored, since there is no pager yet.
		if (pager == null) {
			return;
		}

		switch (v.getId()) {

		case R.id.ongoing:
			// Jumps without animation, and the colours are set directly here so the label matches
			// the new page.
			pager.setCurrentItem(0, false);
			ongoing.setTextColor(Color.parseColor("#415662"));
			upcomming.setTextColor(Color.parseColor("#a0a8ac"));
			finished.setTextColor(Color.parseColor("#a0a8ac"));
			break;

		case R.id.upcomming:
			pager.setCurrentItem(1, false);
			ongoing.setTextColor(Color.parseColor("#a0a8ac"));
			upcomming.setTextColor(Color.parseColor("#415662"));
			finished.setTextColor(Color.parseColor("#a0a8ac"));
			break;

		case R.id.finished:
			pager.setCurrentItem(2, false);
			ongoing.setTextColor(Color.parseColor("#a0a8ac"));
			upcomming.setTextColor(Color.parseColor("#a0a8ac"));
			finished.setTextColor(Color.parseColor("#415662"));
			break;
			
		default:
			break;
		}

	}

	

}
