/*
 * Shows one session's dashboard. It takes session details from the launching intent and sets
 * header images from external storage. DashTask then loads the session's dashboard rows into the
 * shared dashArray and shows them as nine-cell grid pages in a ViewPager, and setItem routes each
 * tap either to a tab or to a fragment placed in dashboard_tab_content. While the fragment is
 * resumed, a Timer starts a PollingTask every five seconds; it writes new and deleted counts from
 * a web service onto the same models and refreshes the badge on each grid cell that is currently
 * built. The order onCreateView, onResume, onPause matters because onResume creates the Timer that
 * onPause cancels.
 */
package com.cyvaren.klapp.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.ContentDBAdapter;
import com.cyvaren.klapp.app.data.DashboardDBAdapter;
import com.cyvaren.klapp.app.data.DashboardGridAdapter;
import com.cyvaren.klapp.app.data.FeedbackDBAdapter;
import com.cyvaren.klapp.app.data.MaterialDBAdapter;
import com.cyvaren.klapp.app.data.MediaDBAdapter;
import com.cyvaren.klapp.app.data.NewsDBAdapter;
import com.cyvaren.klapp.app.data.ParticipantDBAdapter;
import com.cyvaren.klapp.app.data.ProgramDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.global.PagerFooterview;
import com.cyvaren.klapp.app.model.DashboardModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DashboardPagerFragment extends Fragment {

	/**
	 * Hosting activity, cast in dashTabInitiate; it is passed as the context of every
	 * DashboardGridAdapter page.
	 */
	DashboardActivity agDashObject;

	DashboardTabActivity agTabObject;

	TextView head, datehead;

	/**
	 * Filled from intent extras in dashTabInitiate; agIntentStringId is the session id as text and
	 * keys the image file names, the database queries and the polling URL.
	 */
	String agIntentStringDate, agIntentStringTitle, agIntentStringId,
			agIntentStringLocation;

	View dashboardGridFragment;
	// Dashboard Adapter
	DashboardDBAdapter agDashboardDbAdapter;
	Cursor agDashboardCursor;

	// News adapter
	NewsDBAdapter agNewsDbAdapter;

	// Program adapter
	ProgramDBAdapter agProgramDbAdapter;

	DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
	/**
	 * Switched to GMT in onCreateView before any use.
	 */
	DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// Participant adapter
	ParticipantDBAdapter agParticipantDbAdapter;

	// Media/Galllery adapter
	MediaDBAdapter agMediaDbAdapter;

	// Feedback adapter
	FeedbackDBAdapter agFeedbackDBAdapter;

	// Material adapter
	MaterialDBAdapter agMaterialDBAdapter;

	// conten db adapter
	ContentDBAdapter agContentDbAdapter;
	int n = 0;
	/**
	 * Created in onResume and cancelled in onPause. A cancelled Timer cannot schedule again, so
	 * each resume needs a new one.
	 */
	Timer timer;

	TabHost tabHost;

	Date aDate;

	/**
	 * One list shared by DashTask, which fills it, by the pager adapter, which keeps the same
	 * reference, and by PollingTask, which rewrites the counts on its models from a background
	 * thread.
	 */
	private ArrayList<DashboardModel> dashArray = new ArrayList<DashboardModel>();

	/**
	 * Container that receives the PagerFooterview page indicator in DashTask.onPostExecute.
	 */
	LinearLayout second;

	PagerFooterview view;

	private static int NUM_AWESOME_VIEWS = 20;
	private AwesomePagerAdapter awesomeAdapter;

	private ViewPager awesomePager;
	private Context cxt;

	/**
	 * pagerGrid is overwritten by every instantiateItem call, so it only refers to the page built
	 * most recently.
	 */
	GridView gridmedia, gridview, pagerGrid;

	private int dashID;
	int sessionID;

	final Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, no view is built and dashTabInitiate never runs, so nothing is
		// loaded.
		if (container == null) {
			// Currently in a layout without a container, so no reason to create
			// our view.
			return null;
		}
		dashboardGridFragment = inflater.inflate(R.layout.dashboard_pager_view,
				container, false);

		second = (LinearLayout) dashboardGridFragment
				.findViewById(R.id.secondlinear);
		fmt1.setTimeZone(TimeZone.getTimeZone("GMT"));
		// dashTabInitiate looks up header views inside dashboardGridFragment, so the inflate above
		// must come first.
		dashTabInitiate();
		// Set after DashTask starts, but it is only read in DashTask.onPostExecute, which runs on
		// the main thread after this method has returned.
		cxt = getActivity();
		return dashboardGridFragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		GlobalHandler.displayLog("Dashboard Activity",
				"I am in Activity Pause++++++++++++++++++++");
		// cancel stops any further scheduled runs and purge drops the cancelled task from the
		// queue. A PollingTask already posted to the handler can still start.
		timer.cancel();
		timer.purge();
		GlobalHandler.clearAllResources();
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalHandler.displayLog("Dashboard Activity",
				"I am in Activity Resume______________________");
		// The timer must exist before toCallAsynchronous schedules on it.
		timer = new Timer();
		toCallAsynchronous();
	}

	private void dashTabInitiate() {
		// Without extras the defaults are "Test" for the strings, session 1 and dash 0. A missing
		// key inside existing extras gives null for a string and 0 for an int.
		Bundle extras1 = getActivity().getIntent().getExtras();
		agIntentStringTitle = (extras1 != null) ? extras1.getString("myKey1")
				: "Test";
		agIntentStringDate = (extras1 != null) ? extras1.getString("myKey2")
				: "Test";

		agIntentStringLocation = (extras1 != null) ? extras1.getString("myKey4")
				: "Test";

		sessionID = (extras1 != null) ? extras1.getInt("sessionID") : 1;

		dashID = (extras1 != null) ? extras1.getInt("dashID") : 0;
		GlobalHandler.displayLog("Dash grid ====================== ",
				dashID + "");
		// For example, sessionID 12 gives "12", which leads to the files 12header_image.png and
		// 12logo.png.
		agIntentStringId = sessionID + "";

		agDashObject = (DashboardActivity) getActivity();

		// Setting the background image of the header layout in dashboard
		LinearLayout dashBoardHeader = (LinearLayout) dashboardGridFragment
				.findViewById(R.id.linear_layout_dashboard_header);

		try {
			String fullPath = Environment.getExternalStorageDirectory()
					.toString()
					+ "/Agenda/sessionlist/"
					+ agIntentStringId + "header_image.png";

			// decodeFile returns null when the file is absent or cannot be decoded, and that case
			// falls back to the bundled header background.
			Bitmap bitmapImage = BitmapFactory.decodeFile(fullPath);
			GlobalHandler.displayLog(
					"I am sestting the dash header 1",
					"1111111111111111 " + fullPath);

			if (bitmapImage != null) {

				GlobalHandler.displayLog("I am sestting the dash header 2",
						"2222222222222222222222");

				@SuppressWarnings("deprecation")
				Drawable d = new BitmapDrawable(bitmapImage);
				dashBoardHeader.setBackgroundDrawable(d);

			} else {

				dashBoardHeader
						.setBackgroundResource(R.drawable.pg_header_bg);
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while loading also falls back to the bundled background, so the header
			// always gets an image.
			dashBoardHeader.setBackgroundResource(R.drawable.pg_header_bg);
		}

		// Setting the background image of the emblum of the header layout in
		// dashboard

		ImageView logo = (ImageView) dashboardGridFragment
				.findViewById(R.id.dashboard_emblem);

		try {
			String fullPath = Environment.getExternalStorageDirectory()
					.toString()
					+ "/Agenda/sessionlist/"
					+ agIntentStringId + "logo.png";

			Bitmap bitmapImage = BitmapFactory.decodeFile(fullPath);
			if (bitmapImage != null) {
				@SuppressWarnings("deprecation")
				Drawable d = new BitmapDrawable(bitmapImage);
				logo.setBackgroundDrawable(d);
			} else {

				// When no session logo file decodes, the bundled default logo is used.
				logo.setBackgroundResource(R.drawable.default_logo);
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			logo.setBackgroundResource(R.drawable.default_logo);
		}

		head = (TextView) dashboardGridFragment.findViewById(R.id.dashboard_text);
		datehead = (TextView) dashboardGridFragment
				.findViewById(R.id.dashboard_text_date);

		// This adapter is opened in DashTask.onPreExecute and closed in its onPostExecute.
		agDashboardDbAdapter = new DashboardDBAdapter(getActivity());

		// The tabHost below is assigned before DashTask.onPostExecute builds the grid, so it is
		// set by the time any tap reaches setItem.
		new DashTask().execute();

		// The tab host belongs to the parent activity, so this fragment's activity must be
		// embedded in a parent that contains R.id.tabhost.
		tabHost = (TabHost) getActivity().getParent().findViewById(
				R.id.tabhost);
	}

	/**
	 * Routes a tapped dashboard item by its agItemId. A tab item (agTabItem == 1) switches tabs;
	 * any other item replaces dashboard_tab_content with the matching list fragment and pushes
	 * that change onto the back stack.
	 */
	private void setItem(DashboardModel dashModel) {
		View rLayout = tabHost.getTabWidget().getChildAt(2);
		ImageView view = (ImageView) rLayout.findViewById(R.id.icon_sp);

		// Every fragment opened below receives the session id and the id of the container it is
		// shown in.
		Bundle bundle = new Bundle();
		bundle.putInt("sessionID", sessionID);

		bundle.putInt("contentID", R.id.dashboard_tab_content);

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Item ids 1 to 7 open news, media, program, participants, info, materials and feedback.
		// Id 8 closes the activity, 9 opens settings, and any other id selects tab 2.
		switch ((int) dashModel.agItemId) {

		case 1:
			GlobalHandler.clearAllResources();
			// Tab weights map to tab indexes this way: weight 1 goes to tab 0 and weight 2 to tab
			// 1, while weight 3 goes to tab 3 and 4 to tab 4. Index 2 is skipped.
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}

			} else {
				NewsListFragment newsListFragment = new NewsListFragment();
				// The dashboard row id is passed as a string so the list fragment knows which
				// dashboard entry opened it.
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				newsListFragment.setArguments(bundle);
				// The same slide-from-bottom pair serves for entering and exiting and for popping
				// back.
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						newsListFragment);
				// Because of the back stack, Back returns to this dashboard instead of leaving the
				// activity.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		case 2:
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				MediaGridFragment mediaGridFragment = new MediaGridFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				mediaGridFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						mediaGridFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		case 3:
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				ProgramListFragment programListFragment = new ProgramListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				programListFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						programListFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}

			break;
		case 4:
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				ParticipantsListFragment participantListFragment = new ParticipantsListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				participantListFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						participantListFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}

			break;
		case 5:
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				InfoListFragment infoListFragment = new InfoListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				infoListFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						infoListFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
			break;
		case 6:
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				MaterialsListFragment materialListFragment = new MaterialsListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				materialListFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						materialListFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		case 7:
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				FeedbackListFragment feedbackListFragment = new FeedbackListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				feedbackListFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						feedbackListFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;

		case 8:
			GlobalHandler.clearAllResources();
			// Item 8 builds no fragment and only finishes the hosting activity.
			getActivity().finish();
			
			break;
		case 9:
			
			// Unlike the other cases, item 9 does not call clearAllResources, and its settings
			// fragment gets no dashItemID.
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}

			} else {
				SettingsFragment settingsFragment = new SettingsFragment();
				settingsFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						settingsFragment);

				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
			break;

		default:
			GlobalHandler.clearAllResources();
			// Unknown item ids fall back to tab index 2.
			tabHost.setCurrentTab(2);
			break;
		}
	}

	/**
	 * Splits the dashboard items into pages of at most nine and builds each page as a GridView.
	 * Taps on cells go to setItem.
	 */
	private class AwesomePagerAdapter extends PagerAdapter {

		ArrayList<DashboardModel> dashTemp = new ArrayList<DashboardModel>();

		int pageCount = 1;

		public AwesomePagerAdapter(ArrayList<DashboardModel> temp) {

			dashTemp = temp;
			// This is the ceiling of size / 9. For example, 20 items give 3 pages, 18 give 2 and 0
			// give 0, which replaces the initial 1.
			pageCount = (dashTemp.size() % 9 == 0) ? dashTemp.size() / 9
					: (dashTemp.size() / 9) + 1;

			// This logs dashArray, the same list object that was passed in as temp.
			GlobalHandler.displayLog("no of items in the grid is ++++++++ ",
					dashArray.size() + "");

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so pages are rebuilt from dashTemp after a restore.
			return null;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			ArrayList<DashboardModel> tmp = new ArrayList<DashboardModel>();

			int e;
			// Page bounds are [position*9, min((position+1)*9, size)). For 20 items, page 0 covers
			// 0 to 8 and page 2 covers 18 and 19, because 27 is not below 20.
			if ((position + 1) * 9 < dashTemp.size()) {

				e = (position + 1) * 9;
			} else {
				e = dashTemp.size();
			}

			for (int i = position * 9; i < e; i++) {
				tmp.add(dashTemp.get(i));
			}

			LayoutInflater inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The page is inflated without a parent and then added to the pager by hand below.
			pagerGrid = (GridView) inflater.inflate(R.layout.dashboard_gridview,
					null);
			final DashboardGridAdapter adapter = new DashboardGridAdapter(
					agDashObject, R.layout.grid_item_dashboard, tmp);

			pagerGrid.setAdapter(adapter);

			// GridView Item OnClick Action
			pagerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// position here indexes this page's own tmp list, so adapter.getItem needs no page
				// offset.
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					DashboardModel dashModel = adapter.getItem(position);
					setItem(dashModel);
				}
			});
			// Pages are inserted at index 0, so child order in the pager need not match page
			// order. PollingTask walks every child, so the order does not matter there.
			collection.addView(pagerGrid, 0);
			return pagerGrid;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((GridView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so an identity check is enough.
			return view == object;
		}
	}

	// POLLING TASK
	private class PollingTask extends AsyncTask<Void, Void, Void> {

		GridView gridView;
		private String ses_id;
		DashboardDBAdapter dashAdater;

		public PollingTask(String agSessionId) {
			ses_id = agSessionId;
		}

		/**
		 * Runs on the main thread before the request. It creates the database adapter that
		 * doInBackground uses for the URL and the result, and logs that URL.
		 */
		protected void onPreExecute() {

			try {
				dashAdater = new DashboardDBAdapter(getActivity());

				GlobalHandler.displayLog("Dash url =========== %#$%%*^%^%*T*%^&^$%$$^ ",dashAdater.getPollingUrl(Integer.parseInt(ses_id)));

			} catch (NullPointerException ne) {
			} finally {
				// These fields are closed only when they have been assigned.
				if (agNewsDbAdapter != null) {
					agNewsDbAdapter.close();
				}
				if (agProgramDbAdapter != null) {
					agProgramDbAdapter.close();
				}
				if (agContentDbAdapter != null) {
					agContentDbAdapter.close();
				}
				if (agParticipantDbAdapter != null) {
					agParticipantDbAdapter.close();
				}
				if (agMediaDbAdapter != null) {
					agMediaDbAdapter.close();
				}

				if (agFeedbackDBAdapter != null) {
					agFeedbackDBAdapter.close();
				}
			}

		}

		/**
		 * Runs only when a network is connected or connecting. A 200 response must hold "success",
		 * a "deleted" object and, when success is true, a "data" object, each keyed by dashboard
		 * row id. For example, row 42 reads deleted["42"] and data["42"]. Items 8 and 9 always get
		 * 0.
		 */
		protected Void doInBackground(Void... arg0) {

			String results_json;
			String s;
			GlobalHandler.displayLog("Network check", isOnline() + "");
			if (isOnline()) {
				// INNER TRY
				try {
					String myUrl = dashAdater.getPollingUrl(Integer
							.parseInt(ses_id));
					GlobalHandler.displayLog("Polling webservice", myUrl);
					HttpGet get = new HttpGet(myUrl);

					HttpParams httpParameters = new BasicHttpParams();

					// Connection and read timeouts come from NetworkHandler, so a stalled server
					// ends in an exception, not a hang.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							NetworkHandler.getTimeoutConnection());

					HttpConnectionParams.setSoTimeout(httpParameters,
							NetworkHandler.getTimeoutSocketl());

					HttpClient hc = new DefaultHttpClient(httpParameters);

					HttpResponse rp = hc.execute(get);

					// A status other than 200 leaves every count as it was.
					if (rp.getStatusLine().getStatusCode() == 200) {

						results_json = EntityUtils.toString(rp.getEntity());
						JSONObject root = new JSONObject(results_json);
						s = root.getString("success");

						JSONObject deleted = root.getJSONObject("deleted");
						// Deleted counts are written before success is checked, so they update
						// even when success is not "true".
						for (int j = 0; j < dashArray.size(); j++) {
							DashboardModel dm = dashArray.get(j);
							if (dm.getAgItemId() == 8 || dm.getAgItemId() == 9) {
								dm.setAgDashDeletedCount(0);
							} else {
								dm.setAgDashDeletedCount(deleted.getInt(dm
										.getAgDashboardId()
										+ ""));
							}
						}
						if (s.equalsIgnoreCase("true")) {
							// Returning true..

							JSONObject results = root.getJSONObject("data");

							for (int i = 0; i < dashArray.size(); i++) {
								DashboardModel dm = dashArray.get(i);
								if (dm.getAgItemId() == 8
										|| dm.getAgItemId() == 9) {
									dm.setAgDashNewCount(0);
								} else {
									dm.setAgDashNewCount(results.getInt(dm
											.getAgDashboardId() + ""));
								}
							}

						} else {
							// A success value other than "true" zeroes only the new counts.
							for (int i = 0; i < dashArray.size(); i++) {
								DashboardModel dm = dashArray.get(i);
								dm.setAgDashNewCount(0);
							}
						}
					}
				} catch (Exception e) {
					// Any failure, such as a timeout, a missing key or bad JSON, zeroes both
					// counts on every model.
					Log.e("DashBoard", "Error loading JSON", e);

					for (int j = 0; j < dashArray.size(); j++) {
						DashboardModel dm = dashArray.get(j);
						dm.setAgDashDeletedCount(0);
					}

					for (int i = 0; i < dashArray.size(); i++) {

						DashboardModel dm = dashArray.get(i);
						dm.setAgDashNewCount(0);

					}
				}
			}

			// The counts are handed to the adapter on every run, including offline runs where they
			// were left as they were.
			dashAdater.setPollingResult(dashArray);

			return null;
		}

		/**
		 * Runs on the main thread after each poll. For every cell built on every pager child, it
		 * matches the cell's hidden dashID text against the models and shows the badge only when
		 * the new count is above 0.
		 */
		protected void onPostExecute(Void result) {

			if (awesomePager == null) {
				return;
			}
			for (int p = 0; p < awesomePager.getChildCount(); p++) {
			GridView gridview = (GridView) awesomePager.getChildAt(p);
			int count = gridview.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = gridview.getChildAt(i);
				if (v != null) {
					TextView dsID = (TextView) v.findViewById(R.id.dashID);
					TextView tv = (TextView) v.findViewById(R.id.badgeText);
					// Each cell must carry its numeric dashboard id in R.id.dashID for this parse
					// to work.
					int dashID = Integer.parseInt(dsID.getText().toString());
					GlobalHandler.displayLog(
							"Dash ID fffffffffffffffffffffffffffffffffff ffffff",
							dashID + "");
					for (int k = 0; k < dashArray.size(); k++) {
						DashboardModel dm = dashArray.get(k);
						if (dm.getAgItemId() != 8 && dm.getAgItemId() != 9) {
							if (dashID == dm.getAgDashboardId()) {
								GlobalHandler.displayLog("Dash ID " + dashID,
										"object id " + (dm.agDashboardId));
								if (dm.getAgDashNewCount() > 0) {

									tv.setVisibility(View.VISIBLE);
									tv.setText(String.valueOf(dm
											.getAgDashNewCount()));

								} else {
									// A zero count still writes its text, but the badge is hidden.
									tv.setVisibility(View.INVISIBLE);

									tv.setText(String.valueOf(dm
											.getAgDashNewCount()));
								}
							}
						}
					}
				}
			}
			}
		}
	}

	/**
	 * The TimerTask runs on the timer thread, so it posts to a Handler made on the calling thread,
	 * and onResume calls it on the main thread. Each PollingTask is therefore started from the
	 * main thread. The first run is immediate and later runs follow every 5000 ms.
	 */
	public void toCallAsynchronous() {

		final Handler handler = new Handler();
		GlobalHandler.displayLog("Polling", "is functioning");
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							new PollingTask(agIntentStringId).execute();
							GlobalHandler.displayLog(
									"Polling**********************",
									"is functioning");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		timer.schedule(doAsynchronousTask, 0, 5000);
	}

	// for checking network connectivity
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connecting network counts as online, so a request may still time out.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Loads the session's dashboard rows into dashArray and then builds the pager and its footer.
	 * The adapter is opened in onPreExecute and closed only in onPostExecute, after the background
	 * read.
	 */
	private class DashTask extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			try {
				// The list is cleared first so a rerun does not duplicate items.
				dashArray.clear();
				agDashboardDbAdapter.open();
				agDashboardCursor = agDashboardDbAdapter
						.getAlDashboardItems(agIntentStringId);
				// Letting the activity manage the cursor ties its deactivation and requery to the
				// activity lifecycle.
				getActivity().startManagingCursor(agDashboardCursor);

				// Code to set the session title and date dynamically
				try {
					// Title and location come from the database and are upper-cased, giving a date
					// line such as "LOCATION | DATE". If either lookup throws, both lines fall
					// back to the intent strings.
					head.setText(agDashboardDbAdapter.getDashTitle(
							agIntentStringId).toUpperCase());
					head.setMaxLines(1);
					datehead.setText(agDashboardDbAdapter.getDashLocation(
							agIntentStringId).toUpperCase()
							+ " | "
							+ agIntentStringDate.toUpperCase());
					datehead.setMaxLines(1);
				} catch (Exception e) {
					head.setText(agIntentStringTitle.toUpperCase());
					head.setMaxLines(1);
					datehead.setText((agIntentStringLocation + " | " + agIntentStringDate)
							.toUpperCase());
					datehead.setMaxLines(1);
				}
				try {
					// A missing or unparsable color string makes Color.parseColor throw, and the
					// text then falls back to white.
					head.setTextColor(Color.parseColor(agDashboardDbAdapter
							.getDashTitleColor(agIntentStringId)));
				} catch (Exception e) {
					head.setTextColor(Color.parseColor("#FFFFFF"));
				}
				try {
					datehead.setTextColor(Color.parseColor(agDashboardDbAdapter
							.getDashTagColor(agIntentStringId)));
				} catch (Exception e) {
					datehead.setTextColor(Color.parseColor("#FFFFFF"));
				}

			} catch (NullPointerException e) {
			}
		}

		/**
		 * Builds one DashboardModel per cursor row from the named columns. An exception stops the
		 * loop and keeps the rows already read.
		 */
		protected Void doInBackground(Void... arg0) {

			try {
				agDashboardCursor.requery();
				if (agDashboardCursor.moveToFirst()) {
					do {
						DashboardModel dash = new DashboardModel();
						dash.agDashboardId = agDashboardCursor
								.getLong(agDashboardCursor
										.getColumnIndex("ID"));
						dash.agItemId = agDashboardCursor
								.getLong(agDashboardCursor
										.getColumnIndex("ITEM_ID"));
						dash.agSessionID = agDashboardCursor
								.getLong(agDashboardCursor
										.getColumnIndex("SESSION_ID"));
						dash.agDashboardName = agDashboardCursor
								.getString(agDashboardCursor
										.getColumnIndex("NAME"));
						dash.agDashboardImage = agDashboardCursor
								.getString(agDashboardCursor
										.getColumnIndex("IMAGE_URL"));
						dash.agTabItem = agDashboardCursor
								.getInt(agDashboardCursor
										.getColumnIndex("TAB_ITEM"));
						dash.agTabWeight = agDashboardCursor
								.getInt(agDashboardCursor
										.getColumnIndex("TAB_WEIGHT"));

						dashArray.add(dash);
					} while (agDashboardCursor.moveToNext());
				}

			} catch (Exception e) {
			} finally {
				if (agDashboardCursor != null) {
					if (agDashboardCursor.isClosed()) {
						agDashboardCursor.close();
					}

				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {

			// Closed here because the rows have already been copied into dashArray.
			agDashboardDbAdapter.close();
			GlobalHandler.displayLog("no of items in the grid is ________________ ", dashArray.size()+ "");

			// The adapter keeps the same dashArray that PollingTask later updates, so badge data
			// and grid items share model objects.
			awesomeAdapter = new AwesomePagerAdapter(dashArray);

			awesomePager = (ViewPager) dashboardGridFragment.findViewById(R.id.awesomepager);
			awesomePager.setAdapter(awesomeAdapter);

			// The footer is sized for (size / 9) + 1 pages; for example, 20 items give 3.
			view = new PagerFooterview(cxt, (dashArray.size() / 9) + 1,second.getWidth());

			second.addView(view);

			awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int arg0) {
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				public void onPageSelected(int arg0) {
					// The selected page index is passed to the footer so it tracks the visible
					// page.
					view.Update(arg0);
				}

			});
		}
	}
}
