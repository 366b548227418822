/*
 * Shows a list of sessions that is first synced from a remote JSON API into a local database and
 * then read back into memory for display. On start, a delayed sync task does the download: it
 * applies server deletions, upserts changed sessions and removes expired ones. It then chains into
 * a loader that fills agSessionsArray from a cursor and binds it to the list; the progress dialog
 * opened by the sync is dismissed by that loader. Tapping a row may first ask about notifications,
 * then either swaps in a four-box code entry layout or fetches that session's dashboard items and
 * opens the dashboard screen. sesFlag tracks which layout is showing, and leaving the code screen
 * restarts the activity to get the list back.
 */
package com.cyvaren.klapp.app;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.DashboardDBAdapter;
import com.cyvaren.klapp.app.data.SessionDBAdapter;
import com.cyvaren.klapp.app.data.SessionListAdaptor;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.global.TimeHandler;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.model.SessionModel;

import java.net.URLEncoder;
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

/**
 * Displays the list of available sessions.
 */

public class SessionsActivity extends ListActivity {

	/**
	 * Created by the sync task's onPreExecute and dismissed by LoadSessions, so LoadSessions must
	 * run after the sync has shown it.
	 */
	ProgressDialog progressDialogSession;

	/**
	 * The sync holds this adapter open from its onPreExecute to its onPostExecute; LoadSessions
	 * and the code check each open and close it again.
	 */
	SessionDBAdapter agSessionsListDbAdapter;
	DashboardDBAdapter agDashboardDbAdapter;
	Cursor agSessionListCursor;
	/**
	 * Built when the activity instance is constructed on the main thread, so the runnables posted
	 * to it run on the main thread.
	 */
	final Handler agHandler = new Handler();

	/**
	 * Reference to this activity, used as the context for dialogs and intents built inside the
	 * inner listener and task classes.
	 */
	SessionsActivity agSessionObject;
	View sessionFrame;
	View registerFrame;

	/**
	 * The four single-character boxes of the code entry layout; they stay null until registerEvent
	 * inflates that layout.
	 */
	private EditText editText01;
	private EditText editText02;
	private EditText editText03;
	private EditText editText04;
	/**
	 * Formats the dashboard header date; unlike fmt and fmtUp it is given no time zone, so it
	 * formats in the device's default zone.
	 */
	DateFormat fmtHeader = new SimpleDateFormat("dd MMMM ''yy");

	/**
	 * Parses server date strings; onCreate sets both parsers to GMT, so a parsed string gives
	 * milliseconds since the epoch, which callers divide by 1000 to store seconds.
	 */
	DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	DateFormat fmtUp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Scratch value shared by all parsing code; each parse overwrites it before its time is read.
	 */
	Date aDate;
	/**
	 * True while the session list layout is shown; onKeyDown uses it to choose between finishing
	 * and restarting the activity.
	 */
	boolean sesFlag = false;
	boolean regFlag = false;
	/**
	 * In-memory copy of the stored sessions in cursor order; list positions from onListItemClick
	 * index straight into it.
	 */
	private ArrayList<SessionModel> agSessionsArray = new ArrayList<SessionModel>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Starts in list mode, then schedules the sync, which later chains into LoadSessions to
		// bind the list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_list);
		sesFlag = true;
		regFlag = false;

		agSessionObject = this;
		// Database adapters
		agSessionsListDbAdapter = new SessionDBAdapter(this);
		agDashboardDbAdapter = new DashboardDBAdapter(this);

		// Loading data to database
		agHandler.postDelayed(new Runnable() {
			public void run() {
				// AsyncTask must be started on the main thread, which holds here because agHandler
				// posts to the main thread one second after onCreate.
				new sessionDBupdateTask().execute();
			}
		}, 1000);

		// Setting these after posting the sync still precedes it, because the posted runnable
		// cannot run on this thread before onCreate returns.
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		fmtUp.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Only used for the log line below.
		int memoryClass = activityManager.getMemoryClass();
		TextView screenTitle = (TextView)findViewById(R.id.sessions_text);
		screenTitle.setText("KONFERENCEOVERSIGT");
		
		GlobalHandler.displayLog("this is the max permissible memory", String.valueOf(memoryClass));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		GlobalHandler.displayLog("On destroy of session activity", " *********************************************** ");
	}

	/**
	 * Swaps the session list view for the code entry layout in place and wires the four boxes so
	 * focus moves forward as characters arrive and back on delete. It needs the view with id
	 * session_frame to still be in the hierarchy, which holds while the list layout is shown;
	 * sessionValidation calls it for rows whose indicator is "1".
	 */
	public void registerEvent() {

		View sessionFrameView = findViewById(R.id.session_frame); // view currently
																	// holding
																	// the
																	// session
																	// list

		ViewGroup parent = (ViewGroup) sessionFrameView.getParent(); // used to
																		// swap
																		// the
																		// layout
		int index = parent.indexOfChild(sessionFrameView); // used to index the
															// view with parent
															// ViewGroup.
		parent.removeView(sessionFrameView); // removing the present view in the
												// view holder
		View registerView = getLayoutInflater().inflate(
				R.layout.register_layout, parent, false); // inflating the
															// register page
															// into the view for
															// activity viewing

		parent.addView(registerView, index); // adding to the view for viewing
		// From here back and the close button restart the activity instead of finishing it.
		sesFlag = false;
		regFlag = true;
		// These lookups find the views of the just-added register layout, so they must come after
		// addView.
		editText01 = (EditText) findViewById(R.id.edittext_reg1);

		editText02 = (EditText) findViewById(R.id.edittext_reg2);

		editText03 = (EditText) findViewById(R.id.edittext_reg3);

		editText04 = (EditText) findViewById(R.id.edittext_reg4);

		// Runs one second later on the main thread, after registerEvent has returned and the new
		// boxes are part of the window.
		agHandler.postDelayed(new Runnable() {
			public void run() {
				editText01.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(editText01, 2);
			}
		}, 1000);

		// Moving on only at exactly length 1: typing one character moves focus to the next box,
		// while a box that ends up with two characters, for example after a paste, keeps focus.
		editText01.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 1)
					editText02.requestFocus();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});

		// On key down, delete keeps focus in this first box and any other key jumps to the second
		// box; returning false leaves the event unconsumed, so the box still gets its default key
		// handling.
		editText01.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				GlobalHandler.displayLog("Inside the key press", "hhhhhhhhhhhhhhh");
				
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						editText01.requestFocus();
					} else {
						editText02.requestFocus();
						GlobalHandler.displayLog("entered the first key", editText01.getText().toString());
					}
				}

				return false;
			}
		});

		editText02.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

				if (s.toString().length() == 1)
					editText03.requestFocus();
			}
		});

		// Delete steps back to the first box, any other key forward to the third; the event is
		// left unconsumed.
		editText02.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						editText01.requestFocus();
					} else
						editText03.requestFocus();
				}

				return false;
			}
		});

		editText03.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

				if (s.toString().length() == 1)
					editText04.requestFocus();
			}
		});

		// Delete steps back to the second box, any other key forward to the fourth.
		editText03.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						editText02.requestFocus();
					}

					else
						editText04.requestFocus();
				}

				return false;
			}
		});

		// When the last box reaches one character the code check starts; if it is cleared and
		// refilled, another check is started.
		editText04.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 1) {

					new FetchRegisterSessionDetails().execute();
				}
			}
		});

		// In the last box, delete steps back to the third box and any other key keeps focus here.
		editText04.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						editText03.requestFocus();

					}

					else
						editText04.requestFocus();
				}

				return false;
			}
		});

		Button closeButton = (Button) findViewById(R.id.back_button_reg);
		// Hides the keyboard, then restarts the activity with its own intent, which is how the
		// list layout comes back after registerEvent replaced it in place.
		closeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText01.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);

				Intent intent = getIntent();
				finish();
				startActivity(intent);

				// These are set on the instance that has just been finished; the new instance sets
				// its own flags in onCreate.
				sesFlag = true;
				regFlag = false;

			}
		});

	}

	/** Opening the clicked session **/
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {

		// Highlights the tapped row, then hands its login flag and id to sessionDetail; position
		// must be valid for agSessionsArray, which the adapter was built from in the same order.
		parent.invalidate();
		v.setBackgroundColor(getResources().getColor(R.color.list_selector));
		v.invalidate();

		GlobalHandler.displayLog("SessionID",
				String.valueOf(agSessionsArray.get(position).agSessionId));
		sessionDetail(position, agSessionsArray.get(position).agSessionFirstLogin, agSessionsArray.get(position).agSessionId);

		// Runs right after sessionDetail returns, which can be while its dialog is still open or
		// its task is still running.
		GlobalHandler.clearAllResources();

	}

	/**
	 * On a session whose login flag is 0 it asks about notifications. Either answer calls
	 * setSessionLogin for the session, then passes choice 1 for the positive button or 0 for the
	 * negative one to sessionValidation. A nonzero flag skips the dialog with choice 0. Example:
	 * first tap, positive answer, gives setSessionLogin(sesId) then sessionValidation(position,
	 * 1), which makes FetchSessionDetails call the device endpoint.
	 */
	private void sessionDetail(final int position, int firstLogin, final int sesId) {

		if (firstLogin == 0) {
			final SessionDBAdapter sessionAdapter = new SessionDBAdapter(this);
			AlertDialog.Builder aboutDialog = new AlertDialog.Builder(
					agSessionObject);
			// Setting Dialog Title
			aboutDialog.setTitle(R.string.push_notification_alert_header_dan);
			// Setting Dialog Message
			aboutDialog.setMessage(R.string.push_notification_alert_content_dan);
			aboutDialog.setPositiveButton("Ja tak",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

							sessionAdapter.open();
							sessionAdapter.setSessionLogin(sesId);
							sessionAdapter.close();

							sessionValidation(position, 1);
						}
					});
			aboutDialog.setNegativeButton("Nej tak",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

							sessionAdapter.open();
							sessionAdapter.setSessionLogin(sesId);
							sessionAdapter.close();
							sessionValidation(position, 0);

						}
					});
			aboutDialog.show();
		} else {
			sessionValidation(position, 0);
		}

	}

	/**
	 * Rows whose indicator is "1", compared ignoring case, open the code entry layout instead of
	 * the dashboard. Other rows start FetchSessionDetails with the row's fields and choice as the
	 * notification flag, and set TimeHandler's zone immediately, before that task finishes.
	 */
	private void sessionValidation(final int position, int choice) {

		if (agSessionsArray.get(position).agSessionListIndicator
				.equalsIgnoreCase("1")) {

			registerEvent();
		} else {
			new FetchSessionDetails(agSessionsArray.get(position).agSessionId,
					agSessionsArray.get(position).agSessionListTitle,
					agSessionsArray.get(position).agSessionStartDate,
					agSessionsArray.get(position).agSessionLocationName,
					agSessionsArray.get(position).agSessionTimeZone, choice).execute();

			GlobalHandler.displayLog("TimeHandler TimeZone", ""
					+ agSessionsArray.get(position).agSessionTimeZone);

			TimeHandler.setTimeZone(agSessionsArray.get(position).agSessionTimeZone);

		}

	}

	/**
	 * Back while the list shows finishes the activity; back from the code layout restarts it with
	 * its own intent to show the list again. The key is passed to super in both cases.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Handle the back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (sesFlag) {

				finish();
			} else {
				Intent intent = getIntent();
				finish();
				startActivity(intent);

				sesFlag = true;
				regFlag = false;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/** Fetching data from local database and saving to an arraylist **/
	private class LoadSessions extends AsyncTask<Void, Void, Void> {

		/**
		 * LoadSessions reads every stored session into agSessionsArray and binds it to the list;
		 * the cursor is opened here and the adapter stays open until onPostExecute closes it after
		 * the background read.
		 */
		@Override
		protected void onPreExecute() {

			agSessionsListDbAdapter.open();

			agSessionListCursor = agSessionsListDbAdapter.getAllSessions();
			startManagingCursor(agSessionListCursor);


		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// The cursor was opened on the UI thread in onPreExecute. It is re-queried here so
				// rows written by the sync are included. The finally block releases and closes it
				// in every case.
				agSessionListCursor.requery();
				// Retrieving session list from local database
				if (agSessionListCursor.moveToFirst()) {
					// Columns are looked up by name for each row; rows are appended to
					// agSessionsArray, which is not cleared here.
					do {
						// Accessing each element in database
						SessionModel session = new SessionModel();

						session.agSessionId = agSessionListCursor
								.getInt(agSessionListCursor
										.getColumnIndex("ID"));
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
						session.agSessionLocationName = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("LOCATION"));
						session.agSessionTimeZoneOffset = agSessionListCursor
								.getLong(agSessionListCursor
										.getColumnIndex("TIME_ZONE_OFFSET"));
						session.agSessionTimeZone = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("TIME_ZONE"));
						
						session.agSessionFirstLogin = agSessionListCursor
								.getInt(agSessionListCursor
										.getColumnIndex("SESSION_LOGIN"));

						
						
						session.agSessionNotificationEnabled = agSessionListCursor
						.getInt(agSessionListCursor
						.getColumnIndex("SESSION_NOTIFICATION"));
						
						agSessionsArray.add(session);
					} while (agSessionListCursor.moveToNext());
				}

			} catch (Exception e) {
				// A read error is logged and the rows read so far stay in the array and are still
				// shown.
				Log.e("SessionsList", "Error loading database", e);

			} finally {
				if (agSessionListCursor != null
						&& !agSessionListCursor.isClosed()) {
					stopManagingCursor(agSessionListCursor);
					agSessionListCursor.close();
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {

			agSessionsListDbAdapter.close();

			// Builds a fresh adapter over the array, so list positions match agSessionsArray
			// indexes from here on.
			setListAdapter(new SessionListAdaptor(SessionsActivity.this,
					R.layout.list_item_session, agSessionsArray));
			
			progressDialogSession.dismiss();

		}

	}

	/**
	 * Fetching data from remote database to local application through JSON
	 * parsing.
	 ***/
	private class sessionDBupdateTask extends AsyncTask<Void, Void, Void> {

		/**
		 * This task does an incremental sync: it sends the newest stored update time and the last
		 * deletion time, applies deletions, saves the new deletion time and upserts changed
		 * sessions, then removes expired rows and starts LoadSessions even if the download failed.
		 * agTimeStampStr and ses_deleted are built in onPreExecute on the UI thread and read by
		 * doInBackground.
		 */
		String agTimeStampStr;
		SharedPreferences myPrefs;
		String ses_deleted;
		boolean hasError=false;

		@Override
		protected void onPreExecute() {

			/** Progress dialog box while loading sessions **/
			progressDialogSession = ProgressDialog.show(SessionsActivity.this,
					"", "Loading...", true);

			// Getting the timestamp of the most recently updated session
			agSessionsListDbAdapter.open();
			// One past the newest stored update time; for example, if that is 5000, the request
			// sends timestamp=5001.
			long agTimeStamp = agSessionsListDbAdapter
					.getRecentUpdatedDate() + 1;
			
			agTimeStampStr = String.valueOf(agTimeStamp);
			GlobalHandler.displayLog("Time stamp`===================================", agTimeStampStr);

			// Getting the time stamp of the last deleted session
			myPrefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

			// The last deletion time saved by a previous sync, plus one; on first run the default
			// 0 makes it 1.
			long _ses_deleted_time = myPrefs
			.getLong("_DEL_SESSION", 0) + 1; 

			ses_deleted = String.valueOf(_ses_deleted_time);
			GlobalHandler.displayLog("time of the last deleted session in session reload", ses_deleted);

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// Example query for the values above: session?appId=<app
				// id>&timestamp=5001&deleted=1 appended to the base URL.
				final String myUrl = GlobalHandler._agBaseUrl+ "session?appId="
						+ GlobalHandler._agAppId + "&timestamp="
						+ agTimeStampStr + "&deleted=" + ses_deleted;

				GlobalHandler.displayLog("SessioList Url", myUrl);

				HttpGet get = new HttpGet(myUrl);
				HttpParams httpParameters = new BasicHttpParams();
				// Both timeouts come from NetworkHandler; a timeout throws and lands in the catch
				// below.
				HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());
				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);

				// A non-200 response leaves the database untouched and hasError false, so the list
				// still loads from what is stored.
				if (rp.getStatusLine().getStatusCode() == 200) {
					String results_json = EntityUtils.toString(rp.getEntity());

					JSONObject root = new JSONObject(results_json);

					String s = root.getString("success");

					// Deletions and lastDeleted below are applied before success is checked, so
					// they take effect even when success is not "true".
					JSONArray deleteItems = root.getJSONArray("deleted");

					for (int i = 0; i < deleteItems.length(); i++) {
						JSONObject deleteI = deleteItems.getJSONObject(i);

						// Each deleted entry carries the session id in item_id.
						agSessionsListDbAdapter.removeSession(deleteI
								.getInt("item_id"));
					}

					// Setting deleted date that needs to be passed along with
					// API call
					String deleted_time = root.getString("lastDeleted");
					GlobalHandler.displayLog("this is the last deleted date ", deleted_time);

					// Parsed with fmtUp in GMT and stored as seconds; a time before the epoch is
					// clamped to 0, so the next request sends deleted=1.
					aDate = fmtUp.parse(deleted_time);
					long _deleted = aDate.getTime() / 1000;
					
					if (_deleted < 0)
						_deleted = 0;

					GlobalHandler.displayLog("this is the last deleted date unix time stamp ", String.valueOf(_deleted));

					SharedPreferences.Editor editor = myPrefs.edit();

					editor.putLong("_DEL_SESSION", _deleted);

					// Commit the changes
					editor.commit();

					if (s.equalsIgnoreCase("true")) {

						JSONArray results = root.getJSONArray("data");

						JSONObject partner_json = root
								.getJSONObject("partner");

						// Image names from the response are appended to this prefix.
						String sgImgUrl = "http://"
								+ partner_json.getString("file_location");

						// Each data entry wraps the session fields under the key "Session".
						for (int i = 0; i < results.length(); i++) {

							JSONObject result1 = results.getJSONObject(i);
							JSONObject result = result1
									.getJSONObject("Session");

							SessionModel session = new SessionModel();

							session.agSessionId = result.getInt("id");
							session.agSessionListTitle = result
									.getString("name");
							session.agSessionLocationName = result
									.getString("location");
							session.agSessionTimeZone = result
									.getString("timezone");

							// Dates become seconds since the epoch; for example, a string that
							// parses to 90000 ms stores 90.
							aDate = fmt.parse(result
									.getString("start_date"));
							session.agSessionStartDate = aDate.getTime() / 1000;

							aDate = fmt.parse(result.getString("end_date"));
							session.agSessionEndDate = aDate.getTime() / 1000;

							aDate = fmtUp.parse(result
									.getString("updated"));
							session.agSessionUpdatedDate = aDate.getTime() / 1000;

							// Optional fields default to "" when the key is absent.
							session.agSessionDescription = result
									.has("description") ? result
									.getString("description") : "";
							session.agSessionSubheading = result
									.has("sub_heading") ? result
									.getString("sub_heading") : "";
							session.agSessionContactDetails = result
									.has("contact_details") ? result
									.getString("contact_details") : "";
							session.agSessionShowDate = result
									.has("show_date") ? result.getString("show_date")
									: "";
							session.agSessionStatus = result
							.has("eventStatus") ? result.getString("eventStatus")
							: "";
							
							// An empty image name stores "" rather than the bare prefix.
							if (result.getString("image")
									.equalsIgnoreCase("")) {
								session.agSessionListImage = "";
							} else {
								session.agSessionListImage = sgImgUrl
										+ result.getString("image");
							}

							// The status string becomes the list indicator; "1" later routes taps
							// to code entry.
							session.agSessionListIndicator = result
									.getString("status");

							// org.json returns JSONObject.NULL for a JSON null, and its
							// equals(null) is true, so a null list_end_date falls back to the end
							// date plus 2592000 seconds; for example, an end of 100000 gives
							// 2692000.
							if (result.get("list_end_date").equals(null)) {
								session.agSessionListEndDate = session.agSessionEndDate + 2592000;
							} else {
								aDate = fmt
										.parse(result
												.getString("list_end_date"));
								session.agSessionListEndDate = aDate.getTime() / 1000;
							}

							// A null list_start_date leaves the model's default start value in
							// place.
							if (!result.get("list_start_date").equals(null)) {
								aDate = fmt
										.parse(result
												.getString("list_start_date"));
								session.agSessionListStartDate = aDate.getTime() / 1000;
							}

							// Saving the session header image
							if (!result.getString("background_image")
									.equalsIgnoreCase("")
									&& !result.getString("background_image")
											.equalsIgnoreCase("null")) {
								String bgUrl = sgImgUrl
										+ result.getString("background_image");
								
								
								session.agSessionBgImage = bgUrl;
								// A failed image download is logged and the session is still saved
								// below.
								try {
									agSessionsListDbAdapter.saveBGImage(bgUrl,
											session.agSessionId);

								} catch (Exception e) {
									Log.e("SessionList",
											"Error in downloading header image",
											e);
								}
							}

							// Upsert: update by id, and insert only when the update reports no row
							// changed.
							if (!agSessionsListDbAdapter.updateSession(
									session.agSessionId, session)) {
								agSessionsListDbAdapter.insertSession(session);
							}
						}

					}

				}

			} catch (final Exception e) {
				// Any failure, network or parse, ends the loop early; rows already written stay
				// saved.
				progressDialogSession.dismiss();
				hasError=true;
				
				Log.e("AgendaApp", "Error loading JSON", e);
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Expired sessions are removed after the download and before LoadSessions reads the
			// table, so the list shows the pruned set.
			agSessionsListDbAdapter.removeExpiredSession();
			agSessionsListDbAdapter.close();
			agSessionsListDbAdapter.close();
			
			if(hasError)
			{
			}
			
			
				// The load starts whether or not hasError was set.
				new LoadSessions().execute();

		}

	}

	/**
	 * Optionally registers the device for a session's notifications, then syncs that session's
	 * dashboard items and opens DashboardTabActivity with the session's title, date and location.
	 * The dashboard screen opens even when the download fails, since errors are caught in
	 * doInBackground.
	 */
	private class FetchSessionDetails extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		private int ses_id;
		private String ses_title;
		private String ses_date;
		private String ses_location;
		private int sessionId;
		private int enabled;

		String agTimeStampDash;
		SessionDBAdapter sAdapter;

		/**
		 * Runs on the calling thread, the UI thread at both call sites; notifyEnabled 1 triggers
		 * the device call.
		 */
		public FetchSessionDetails(int agSessionId, String agSessionTitle,
				long agSessionDate, String agSessionLocation, String agSessionTimeZone, int notifyEnabled) {

			ses_id = agSessionId;
			ses_title = agSessionTitle;
			ses_location = agSessionLocation;
            
			this.sessionId = agSessionId;
			
			   Calendar cal = new GregorianCalendar();
	            // getTimeZone falls back to GMT for an id it does not recognise.
	            cal.setTimeZone(TimeZone.getTimeZone(agSessionTimeZone));

	            // shift the start date into the session's own time zone
	            long offset = cal.getTimeZone().getRawOffset();
	            
	            // Shifts by the zone's raw offset, which excludes daylight saving; for example,
	            // start 3600 s with an offset of 3600000 ms gives 7200000 ms, which fmtHeader then
	            // formats in the device's default zone.
	            Date date = new Date(agSessionDate * 1000 + offset);
	            ses_date = fmtHeader.format(date);
			
			enabled = notifyEnabled;
			
		}

		@Override
		protected void onPreExecute() {

			// Opened here and closed in onPostExecute; the background parse writes through it in
			// between.
			agDashboardDbAdapter.open();

			progressDialog = ProgressDialog.show(SessionsActivity.this, "",
					"Loading. Please wait...", true);

			// Getting the timestamp of the most recently updated dashboard item
			long agTimeStamp = agDashboardDbAdapter
					.getRecentUpdatedDateDash(sessionId) + 1;
			// Per-session timestamp, one past the newest dashboard update stored for sessionId.
			agTimeStampDash = String.valueOf(agTimeStamp);

			// Created on the UI thread and opened and closed around its single write in
			// doInBackground.
			sAdapter = new SessionDBAdapter(SessionsActivity.this);

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				// Fetching data through API
				
				GlobalHandler.displayLog("Registration ID", GlobalHandler.getRegId(SessionsActivity.this));
				
				// Only choice 1 calls the device endpoint; the session's notification flag is set
				// only when that call returns 200 with success "true".
				if(enabled==1)
				{
					HttpClient notifyClient = new DefaultHttpClient();
			
						String notifyUrl = GlobalHandler._agBaseUrl+ "setdevice/" + ses_id + "?appId="
								+ GlobalHandler._agAppId + "&value="
								+ GlobalHandler.getRegId(SessionsActivity.this)
								+ "&enabled=" + enabled
								+ "&device_type=A";
			
						GlobalHandler.displayLog("Notification Url ********* ", notifyUrl);
			
						HttpGet notifyGet = new HttpGet(notifyUrl);
						HttpResponse notifyResponse = notifyClient
						.execute(notifyGet);
			
			
						if (notifyResponse.getStatusLine().getStatusCode() == 200) {
							String results_json = EntityUtils.toString(notifyResponse
									.getEntity());
			
							JSONObject root = new JSONObject(results_json);
			
							String s = root.getString("success");
			
							if (s.equalsIgnoreCase("true")) {

								sAdapter.open();
								sAdapter.setSessionNotification(ses_id);
								sAdapter.close();
							}
			
			
						}
				}


				// An exception from the device call lands in the catch below and skips this
				// dashboard fetch as well.
				HttpClient dashClient = new DefaultHttpClient();
				// Fetching data through API
				String dashUrl = GlobalHandler._agBaseUrl+ "dashboard/" + ses_id
						+ "?appId=" + GlobalHandler._agAppId + "&timestamp="
						+ agTimeStampDash + "&userId="
						+ GlobalHandler.getUserId(getApplicationContext());

				GlobalHandler.displayLog("Dashboard Url ********* ", dashUrl);

				HttpGet dashGet = new HttpGet(dashUrl);
				HttpResponse dashResponse = dashClient
						.execute(dashGet);

				if (dashResponse.getStatusLine().getStatusCode() == 200) {
					String results_json = EntityUtils.toString(dashResponse
							.getEntity());

					JSONObject root = new JSONObject(results_json);

					String s = root.getString("success");

					// Deletions are applied before success is checked, so they take effect even
					// when success is not "true".
					JSONArray deleteItems = root.getJSONArray("deleted");

					for (int i = 0; i < deleteItems.length(); i++) {
						JSONObject deleteI = deleteItems.getJSONObject(i);

						agDashboardDbAdapter.removeDashItem(deleteI
								.getInt("item_id"));
					}

					if (s.equalsIgnoreCase("true")) {

						int agSessionId = ses_id;

						JSONObject partner_json = root
								.getJSONObject("partner");

						JSONObject dashboard_json = root
								.getJSONObject("data");
						JSONArray results = dashboard_json
								.getJSONArray("types");

						String pgImgUrl = "http://"
								+ partner_json.getString("file_location");

						
						// The dashboard's updated time in seconds, parsed in GMT, is stamped on
						// every item saved from this response.
						aDate = fmt.parse(dashboard_json.getString("updated"));
						long upTime = aDate.getTime() / 1000;
						
						GlobalHandler.displayLog("Updated time ", dashboard_json.getString("updated"));
			            GlobalHandler.displayLog("Unix time stamp", String.valueOf(upTime));
			            
			            // Only the four dashboard header fields are filled; updateSessionItem
			            // writes them for agSessionId.
			            SessionModel ss = new SessionModel();
			            ss.agSessionDashBoardTitle = dashboard_json.getString("title");
			            ss.agSessionDashBoardLocationName = dashboard_json.getString("tagline");
			            ss.agSessionDashBoardTagColor = dashboard_json.getString("tagline_color");
			            ss.agSessionDashBoardTitleColor  = dashboard_json.getString("title_color");
			            
			            // Updating session details in dashboard based on the response from API
						agDashboardDbAdapter.updateSessionItem(ss, agSessionId);

						// Logo and header downloads are each caught separately, so a failed image
						// does not stop the item loop.
						if (!dashboard_json.getString("logo")
								.equalsIgnoreCase("")) {
							String logoUrl = pgImgUrl
									+ dashboard_json.getString("logo");
							try {
								agDashboardDbAdapter.saveLogo(logoUrl,
										agSessionId);

							} catch (Exception e) {
								Log.e("SessionList",
										"Error in downloading logo", e);
							}
						}

						if (!dashboard_json
								.getString("background_image")
								.equalsIgnoreCase("")) {
							String headerImageUrl = pgImgUrl
									+ dashboard_json
											.getString("background_image");
							try {
								agDashboardDbAdapter.saveHeaderImage(
										headerImageUrl, agSessionId);

							} catch (Exception e) {
								Log.e("SessionList",
										"Error in downloading header image",
										e);
							}
						}

						// Each type entry becomes a dashboard item that is updated, or inserted
						// when the update reports false; an empty icon stays "", otherwise it gets
						// the partner prefix.
						for (int i = 0; i < results.length(); i++) {

							JSONObject result = results.getJSONObject(i);

							DashboardModel dash = new DashboardModel();

							dash.agDashboardId = result.getInt("id");
							dash.agItemId = result.getInt("type_id");
							dash.agSessionID = agSessionId;
							dash.agDashboardName = result.getString("name");
							dash.agDashUpdatedDate = upTime;
							dash.agDashWeight = result.getInt("weight");
							dash.agTabItem = result.getInt("tabitem");
							dash.agTabWeight = result.getInt("taborder");

							if (result.getString("icon")
									.equalsIgnoreCase(""))
								dash.agDashboardImage = "";
							else
								dash.agDashboardImage = pgImgUrl
										+ result.getString("icon");

							if (!agDashboardDbAdapter
									.updateDashboardItem(dash)) {
								agDashboardDbAdapter
										.insertDashboardItem(dash);
							}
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

			// Dismissing progressDialog box
			progressDialog.dismiss();

			// Closed only after the background writes have finished.
			agDashboardDbAdapter.close();
			// Passing the session details to the dashboard, which displays
			// session specific title and details
			Intent intent = new Intent();
			// The date passed is the header string built in the constructor, and dashID is 0 in
			// every case.
			intent.putExtra("sessionID", ses_id);
			intent.putExtra("sessionTitle", ses_title);
			intent.putExtra("SessionDate", ses_date);
			intent.putExtra("SessionLocation", ses_location);
			intent.putExtra("dashID", 0);
			intent.setClass(agSessionObject, DashboardTabActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Verifies the four-character code with the server. On success it stores the returned session
	 * with indicator "2" and opens it with notifications on. Otherwise resultFlag picks the error
	 * dialog: 2 for a reply whose success is not "true", 3 for a non-200 status, 4 for any
	 * exception.
	 */
	private class FetchRegisterSessionDetails extends
			AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		
		int resultFlag;

		int ses_id;
		String ses_title;
		String ses_location;
		long ses_date;
		String ses_zone;

		String secret_code;

		@Override
		protected void onPreExecute() {

			// Read on the UI thread before the background work; empty boxes add nothing, so the
			// code can be shorter than four characters.
			secret_code = editText01.getText().toString()
					+ editText02.getText().toString()
					+ editText03.getText().toString()
					+ editText04.getText().toString();

			// Opened here and closed in onPostExecute after the background save.
			agSessionsListDbAdapter.open();

			progressDialog = ProgressDialog.show(SessionsActivity.this, "",
					"Verifying. Please wait...", true);

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				// Fetching data through API
				final String regUrl = GlobalHandler._agBaseUrl+ "register/session/"
						+ URLEncoder.encode(secret_code, "UTF-8") + "?appId=" + GlobalHandler._agAppId;

				HttpGet get = new HttpGet(regUrl);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());
				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);

				if (rp.getStatusLine().getStatusCode() == 200) {
					String results_json = EntityUtils.toString(rp.getEntity());

					JSONObject root = new JSONObject(results_json);

					String s = root.getString("success");

					if (s.equalsIgnoreCase("true")) {

						JSONArray results = root.getJSONArray("data");

						JSONObject partner_json = root
								.getJSONObject("partner");

						String sgImgUrl = "http://"
								+ partner_json.getString("file_location");

							// Only the first data entry is used, and its fields sit under
							// lowercase "session".
							JSONObject result1 = results.getJSONObject(0);
							JSONObject result = result1
									.getJSONObject("session");

							SessionModel session = new SessionModel();

							session.agSessionId = result.getInt("id");
							// Copied into task fields so onPostExecute can pass them to
							// FetchSessionDetails.
							ses_id = session.agSessionId;

							session.agSessionListTitle = result
									.getString("name");
							ses_title = session.agSessionListTitle;

							session.agSessionLocationName = result
									.getString("location");
							ses_location = session.agSessionLocationName;

							session.agSessionTimeZoneOffset = result
									.getLong("tz_offset");
							session.agSessionTimeZone = result
									.getString("timezone");

							ses_zone = session.agSessionTimeZone;

							aDate = fmt.parse(result
									.getString("start_date"));
							session.agSessionStartDate = aDate.getTime() / 1000;
							ses_date = session.agSessionStartDate;

							aDate = fmt.parse(result.getString("end_date"));
							session.agSessionEndDate = aDate.getTime() / 1000;

							aDate = fmt.parse(result
									.getString("updated"));
							session.agSessionUpdatedDate = aDate.getTime() / 1000;

							if (result.getString("image").equalsIgnoreCase(
									"")) {
								session.agSessionListImage = "";
							} else {
								session.agSessionListImage = sgImgUrl
										+ result.getString("image");
							}

							// Stored with indicator "2" rather than "1", so a later tap on this
							// row goes straight to the dashboard instead of the code layout.
							session.agSessionListIndicator = "2";

							// Same null handling as the sync: a JSON null list_end_date falls back
							// to the end date plus 2592000 seconds.
							if (result.get("list_end_date").equals(null)) {
								session.agSessionListEndDate = session.agSessionEndDate + 2592000;
							} else {
								aDate = fmt
										.parse(result
												.getString("list_end_date"));
								session.agSessionListEndDate = aDate.getTime() / 1000;
							}

							if (!result.get("list_start_date").equals(null)) {
								aDate = fmt
										.parse(result
												.getString("list_start_date"));
								session.agSessionListStartDate = aDate.getTime() / 1000;
							}

							 if (!result.get("is_linkedin").equals(null)) {
							 session.agSessionLinkedinStatus = result
							 .getString("is_linkedin");
							 }

								session.agSessionLinkedinStatus = result
								.getString("is_linkedin");
								
							// Upsert by id, as in the sync.
							if (!agSessionsListDbAdapter.updateSession(
									session.agSessionId, session)) {
								agSessionsListDbAdapter.insertSession(session);
							}
							
							// Set only after the row is saved; an exception before this point
							// leaves the catch to set 4.
							resultFlag = 1;

					} else {
						resultFlag = 2;
					}

				} else {
					resultFlag = 3;
				}

			} catch (Exception e) {

				e.printStackTrace();

				resultFlag = 4;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progressDialog.dismiss();

			agSessionsListDbAdapter.close();

			switch (resultFlag) {
			case 1:
				// Opens the verified session with notification flag 1 and sets TimeHandler's zone
				// right after starting the task.
				new FetchSessionDetails(ses_id, ses_title, ses_date,
						ses_location, ses_zone, 1).execute();

				TimeHandler.setTimeZone(ses_zone);

				break;

			case 2:

				// The OK button only closes the dialog, so the code boxes stay on screen for
				// another try.
				AlertDialog.Builder aboutDialog = new AlertDialog.Builder(
						agSessionObject);

				// Setting Dialog Title
				aboutDialog.setTitle("Invalid Code!");

				// Setting Dialog Message
				aboutDialog.setMessage("Please try again.");

				aboutDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});

				aboutDialog.show();

				break;

			case 3:

				AlertDialog.Builder aboutDialog2 = new AlertDialog.Builder(
						agSessionObject);

				// Setting Dialog Title
				aboutDialog2.setTitle("Network Error!");

				// Setting Dialog Message
				aboutDialog2.setMessage("Please try again.");

				aboutDialog2.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});

				aboutDialog2.show();

				break;

			case 4:

				AlertDialog.Builder aboutDialog3 = new AlertDialog.Builder(
						agSessionObject);

				// Setting Dialog Title
				aboutDialog3.setTitle("JSON Error!");

				// Setting Dialog Message
				aboutDialog3.setMessage("Please try again.");

				aboutDialog3.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});

				aboutDialog3.show();

				break;
			}

		}
	}

	/**
	 * Clears GlobalHandler's resources and restarts the activity with its own intent, so returning
	 * to it reruns onCreate, the sync and the list load.
	 */
	@Override
	protected void onRestart() {

		GlobalHandler.clearAllResources();

		super.onRestart();
		Intent intent = getIntent();
		finish();
		startActivity(intent);
		
	}

}
