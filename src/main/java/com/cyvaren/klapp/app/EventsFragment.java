/*
 * Shows a list of sessions of one type ("ongoing", "upcoming", "ended" or other) read from the
 * local database. onCreate reads the type from the arguments set by Create, and onCreateView binds
 * the list and placeholder image and builds the session adapter. Each onResume opens that adapter
 * and starts a LoadSessions task. The task gets a cursor on the UI thread and turns rows into
 * SessionModel objects in the background. Back on the UI thread it closes the database, then sorts
 * the kept sessions by start date and binds them, or shows a type-specific image when none were
 * kept.
 */
package com.cyvaren.klapp.app;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvaren.klapp.app.data.EventListAdapterNormal;
import com.cyvaren.klapp.app.data.EventListAdaptor;
import com.cyvaren.klapp.app.data.SessionDBAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.model.SessionModel;
import com.cyvaren.klapp.app.model.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EventsFragment extends Fragment {
	

	SessionDBAdapter agSessionsListDbAdapter;
	/**
	 * Replaced with a fresh list on each onResume; LoadSessions copies the reference when it is
	 * constructed, so it fills whichever list was current at that moment.
	 */
	private ArrayList<SessionModel> agSessionsArray = new ArrayList<SessionModel>();
	ListView eventsList;
	ImageView activeNoImage;
	String eventType;
	private LoadSessions loadSessionsTask;
	EventListAdaptor eventListAdaptor;
	EventListAdapterNormal adapterNormal;
	/**
	 * Passed on to fragments built by Create and to the list adapter; null when the no-argument
	 * constructor was used.
	 */
	private android.support.v4.app.FragmentManager fm;


	public EventsFragment() {

	}

	/**
	 * The annotation silences the lint warning that the system recreates fragments through the
	 * empty constructor, which leaves fm null.
	 */
	@SuppressLint("ValidFragment")
	public EventsFragment(FragmentManager fm) {
		this.fm = fm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.events_fragments, container,
				false);

		// The adapter is only created here; onResume opens it and LoadSessions closes it in
		// onPostExecute.
		agSessionsListDbAdapter = new SessionDBAdapter(getActivity());
		eventsList = (ListView) view.findViewById(R.id.events_list);
		activeNoImage = (ImageView) view
				.findViewById(R.id.active_event_noimage);

		return view;
	}

	/**
	 * Builds a sibling fragment that shares this one's manager and stores the type under "TYPE",
	 * the key onCreate reads back.
	 */
	public EventsFragment Create(String type) {
		EventsFragment fragment = new EventsFragment(fm);
		Bundle args = new Bundle();
		args.putString("TYPE", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments, so a fragment made without Create or setArguments fails here.
		eventType = getArguments().getString("TYPE");
		agSessionsArray = new ArrayList<SessionModel>();
	}

	@Override
	public void onResume() {

		// The old list is emptied before being dropped, even though a task from an earlier resume
		// may still hold its own reference to it.
		if (agSessionsArray != null) {
			agSessionsArray.clear();
			agSessionsArray = null;
		}
		// Opened before the task starts so that onPreExecute can query it.
		agSessionsListDbAdapter.open();

		// The new list must be assigned before LoadSessions is constructed below, since the task
		// copies this field at construction.
		agSessionsArray = new ArrayList<SessionModel>();

		loadSessionsTask = new LoadSessions();
		loadSessionsTask.execute();

		super.onResume();

	}

	private class LoadSessions extends AsyncTask<Void, Void, Void> {

		/**
		 * Current time in seconds since the epoch, taken in onPreExecute and compared with each
		 * row's LIST_START_DATE.
		 */
		long unixTime = 0;
		Cursor agSessionListCursor;
		ArrayList<SessionModel> agSessionsArray = EventsFragment.this.agSessionsArray;
		android.app.Activity hostActivity;

		@Override
		protected void onPreExecute() {
			// The cursor is fetched on the UI thread and handed to the host activity to manage
			// while the background work runs.
			unixTime = System.currentTimeMillis() / 1000L;
			agSessionListCursor = agSessionsListDbAdapter
					.getSessions(eventType);
			hostActivity = getActivity();
			hostActivity.startManagingCursor(agSessionListCursor);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// Requery refreshes the cursor before iterating; moveToNext on a fresh cursor
				// lands on the first row, and an empty result skips the loop.
				agSessionListCursor.requery();
				if (agSessionListCursor.moveToNext()) {
					do {

						SessionModel session;

						session = new SessionModel();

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
						session.agSessionEndDate = agSessionListCursor
								.getLong(agSessionListCursor
										.getColumnIndex("END_DATE"));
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

						session.agSessionDescription = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("DESCRIPTION"));
						session.agSessionSubheading = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("SUBHEADING"));
						session.agSessionContactDetails = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("CONTACTDETAILS"));
						session.agSessionShowDate = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("SHOWDATE"));
						session.agSessionStatus = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("EVENTSTATUS"));

						// The status read from EVENTSTATUS is replaced by the fragment's type, so
						// every session carries the type it was loaded for.
						session.agSessionStatus = eventType;

						session.agSessionListStartDate = agSessionListCursor
								.getLong(agSessionListCursor
										.getColumnIndex("LIST_START_DATE"));
						session.agSessionListEndDate = agSessionListCursor
								.getLong(agSessionListCursor
										.getColumnIndex("LIST_END_DATE"));
						session.agSessionLinkedinStatus = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("LINKEDIN_STATUS"));
						String isLockedValue = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("IS_LOCKED"));
						String isLoggedValue = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("IS_LOGGED"));
						session.agIsPasswordUnique = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("PASSWORD_UNIQUE"));
						session.sessionUserId = agSessionListCursor
								.getString(agSessionListCursor
										.getColumnIndex("USER_SESSION_ID"));

						// A user adapter is opened for every row and closed once the user is read.
						UserDBAdapter userSessionDataSource = new UserDBAdapter(
								getActivity());
						userSessionDataSource.open();

						UserModel session_user_obj = userSessionDataSource
								.getUserDetails();
						userSessionDataSource.close();

						// When the stored user has a non-empty session id, the lock and login
						// flags are read as integers; otherwise their string values are compared
						// with "0". Either way zero means false and any other value true.
						if (session_user_obj != null
								&& session_user_obj.sessionId.length() > 0) {

							session.isLocked = (agSessionListCursor
									.getInt(agSessionListCursor
											.getColumnIndex("IS_LOCKED")) == 0) ? false
									: true;
							session.isLoggin = (agSessionListCursor
									.getInt(agSessionListCursor
											.getColumnIndex("IS_LOGGED")) == 0) ? false
									: true;

						} else {

							session.isLocked = (isLockedValue
									.equalsIgnoreCase("0") == true) ? false
									: true;
							session.isLoggin = (isLoggedValue
									.equalsIgnoreCase("0") == true) ? false
									: true;
						}

						// Only sessions whose list start is already past are kept: with unixTime
						// 1000, a row at 900 is added and one at 1100 is skipped.
						if (session.agSessionListStartDate < unixTime) {

							agSessionsArray.add(session);

						}

					} while (agSessionListCursor.moveToNext());
				}

			} catch (Exception e) {
				// Any failure stops reading and is only logged; the rows added so far are still
				// shown.
				Log.e("SessionsList", "Error loading database", e);

			} finally {
				// The cursor is closed whether or not reading succeeded.
				if (agSessionListCursor != null
						&& !agSessionListCursor.isClosed()) {
					agSessionListCursor.close();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the database opened in onResume and releases the cursor from the activity's
			// management.
			agSessionsListDbAdapter.close();
			hostActivity.stopManagingCursor(agSessionListCursor);

			if (agSessionsArray.size() > 0) {
				// Sorts ascending by agSessionStartDate: start dates 50, 10, 30 become 10, 30, 50.
				Collections.sort(agSessionsArray, new Comparator<SessionModel>() {
					public int compare(SessionModel code1, SessionModel code2) {
						return (int) (code1.agSessionStartDate - code2.agSessionStartDate);
					}
				});
				
				adapterNormal = new EventListAdapterNormal(fm,
						getActivity(),R.id.events_list, agSessionsArray);
				eventsList.setAdapter(adapterNormal);

			} else {

				// With nothing to show, the placeholder image matches the type and an unknown type
				// leaves it unchanged; only "ongoing" also asks the host EventsActivity to adjust
				// its pager.
				if (eventType.equalsIgnoreCase("ongoing")) {
					((EventsActivity) getActivity()).setPagerWhenEmpty();

					activeNoImage.setImageResource(R.drawable.ongoing_danish);

				} else if (eventType.equalsIgnoreCase("upcoming")) {
					activeNoImage.setImageResource(R.drawable.planned_danish);
				} else if (eventType.equalsIgnoreCase("ended")) {
					activeNoImage.setImageResource(R.drawable.finished_danish);
				}
			}

		}
	}

}
