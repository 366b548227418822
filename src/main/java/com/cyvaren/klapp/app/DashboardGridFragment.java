/*
 * Shows the dashboard of one session as a grid of items loaded from the local database, and on a
 * tap opens the matching section as a tab, a fragment, an activity or a dialog, chosen by the
 * item's type id. While the fragment is resumed, a timer starts a polling task every five seconds;
 * it asks the server for new and deleted counts per item, stores them, and redraws the badge on
 * each visible grid cell. Check-in and voting pushes arrive as sticky EventBus events, as extras
 * on the parent activity's intent, or as a saved voting object in preferences, and all three paths
 * reach the same handlers. The shared dashArray list is filled by DashTask and then read by the
 * tap handler and the polling task. A logout broadcast from polling and the login callback
 * onSuccess clear or refresh the user data and the dashboard.
 */
package com.cyvaren.klapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyvaren.klapp.app.Parser.JsonParser;
import com.cyvaren.klapp.app.data.ContentDBAdapter;
import com.cyvaren.klapp.app.data.DashboardDBAdapter;
import com.cyvaren.klapp.app.data.DashboardGridAdapter;
import com.cyvaren.klapp.app.data.FeedbackDBAdapter;
import com.cyvaren.klapp.app.data.LinkedinDBAdapter;
import com.cyvaren.klapp.app.data.MaterialDBAdapter;
import com.cyvaren.klapp.app.data.MediaDBAdapter;
import com.cyvaren.klapp.app.data.NewsDBAdapter;
import com.cyvaren.klapp.app.data.ParticipantDBAdapter;
import com.cyvaren.klapp.app.data.ProgramDBAdapter;
import com.cyvaren.klapp.app.data.SessionDBAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.CustomDialog;
import com.cyvaren.klapp.app.global.CustomProgressDialoge;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.memory.Utils;
import com.cyvaren.klapp.app.model.CheckingGcmModel;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.model.LinkedinModel;
import com.cyvaren.klapp.app.model.SessionModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.cyvaren.klapp.app.model.VotingGcmModel;
import com.cyvaren.klapp.app.utils.AgendaPreferences;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the login listener so that showLogin on the parent tab activity can call onSuccess
 * here once a locked session has been unlocked.
 */
public class DashboardGridFragment extends Fragment implements
		LoginFragment.LoginSuccessListener {
	/**
	 * Built only when DashTask finishes, so it is null until the first load completes;
	 * redirectPage checks for null before it reads from it.
	 */
	private DashboardGridAdapter adapter;
	/**
	 * Read from the extras as 0 when none are present; the shown code only logs it.
	 */
	private int dashID;
	GridView gridview;
	GridView gridmedia;
	TextView head;
	TextView datehead;
	Cursor agDashboardCursor;
	View dashboardGridFragment;
	DashboardDBAdapter agDashboardDbAdapter;
	NewsDBAdapter agNewsDbAdapter;
	FeedbackDBAdapter agFeedbackDBAdapter;
	MaterialDBAdapter agMaterialDBAdapter;
	ProgramDBAdapter agProgramDbAdapter;
	MediaDBAdapter agMediaDbAdapter;
	ParticipantDBAdapter agParticipantDbAdapter;
	ContentDBAdapter agContentDbAdapter;
	TabHost tabHost;
	DisplayMetrics dm;
	final Handler handler = new Handler();
	/**
	 * Created anew in each onResume and cancelled in onPause, because a cancelled Timer cannot
	 * schedule tasks again.
	 */
	Timer timer;
	String agIntentStringId;
	/**
	 * Filled from the activity extras in dashTabInitiate, with "Test" as the fallback; DashTask
	 * shows title and location from here when the database lookup fails.
	 */
	String agIntentStringTitle, agIntentStringDate, agIntentStringLocation,
			agParticipantID;
	DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
	/**
	 * onCreateView sets this formatter to GMT before anything else can use it.
	 */
	DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Filled by DashTask, given to the grid adapter, and changed in place by PollingTask. The tap
	 * handler reads it by grid position, so its order has to stay the adapter's order.
	 */
	private ArrayList<DashboardModel> dashArray = new ArrayList<DashboardModel>();
	Date aDate;
	DashboardActivity agDashObject;
	/**
	 * Read again from the extras in several methods, with 1 as the fallback when there are no
	 * extras; Bundle.getInt gives 0 when only the key is missing.
	 */
	int sessionID;
	SessionModel sessionDetail = null;
	SessionDBAdapter agSessionAdapter = null;
	/**
	 * Holds the voting progress dialog. The String event handler acts only while this dialog
	 * exists and is showing.
	 */
	private CustomProgressDialoge customeDialoge;
	private String voteId;

	DashboardTabActivity agTabObject;

	/**
	 * Used by DashTask to remove items from dashArray while it walks the list.
	 */
	Iterator<DashboardModel> iterator;
	ArrayList<DashboardModel> dashItems = new ArrayList<DashboardModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment has no view, so none of the setup below runs and no
		// events are registered.
		if (container == null) {
			return null;
		} else {
			dm = getActivity().getResources().getDisplayMetrics();
			dashboardGridFragment = inflater.inflate(
					R.layout.dashboard_view, container, false);
			// The yyyy-MM-dd HH:mm:ss formatter reads and writes times in GMT.
			fmt1.setTimeZone(TimeZone.getTimeZone("GMT"));

			// Must run before the event handlers below, because startVotingModule reads
			// agDashboardDbAdapter and that adapter is created here.
			dashTabInitiate();
			// Pushes that arrive while the dashboard is not open come as extras on the parent
			// activity's intent. The handlers remove these extras once they are dealt with, so a
			// later view creation does not show them again.
			Serializable checkin = getActivity().getParent().getIntent()
					.getSerializableExtra("CHECKIN");
			Serializable voting = getActivity().getParent().getIntent()
					.getSerializableExtra("VOTING");

			if (checkin != null) {
				CheckingGcmModel gcmModel = (CheckingGcmModel) checkin;
				onEventMainThread(gcmModel);
			}

			if (voting != null) {
				VotingGcmModel votinggcmModel = (VotingGcmModel) voting;
				onEventMainThread(votinggcmModel);
			}

			// startVotingModule saves every voting push in preferences, so a vote that has not
			// been finished is shown again after the view is recreated.
			VotingGcmModel _votingGcmModel = AgendaPreferences
					.getVotingObject(getActivity());
			if (_votingGcmModel != null) {
				onEventMainThread(_votingGcmModel);
			}

			// Parses agIntentStringId, so it must run after dashTabInitiate has set that field.
			getParticipantID();
			EventBus aDefault = EventBus.getDefault();
			// registerSticky hands over the last sticky event of each subscribed type at once. The
			// guard avoids registering the same subscriber twice when the view is created again.
			if (!aDefault.isRegistered(this)) {
				aDefault.registerSticky(this);
			}
			return dashboardGridFragment;
		}
	}

	@Override
	public void onDestroy() {
		// Sticky events are dropped first, so a new dashboard instance does not receive this one's
		// pushes again.
		destroyEventBus();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void destroyEventBus() {
		EventBus eventBus = EventBus.getDefault();
		if (eventBus.isRegistered(this)) {
			// removeAllStickyEvents clears sticky events of every type on the default bus, not
			// only those this fragment subscribes to.
			eventBus.removeAllStickyEvents();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Handles a check-in push and shows a one-button dialog only when the push names the session
	 * shown here. Example: extras sessionID 12 and push session "12" show the dialog; push "7" is
	 * ignored and its sticky event stays on the bus. A session id that is not numeric throws
	 * NumberFormatException.
	 */
	public void onEventMainThread(CheckingGcmModel gcmModel) {
		Bundle extras = getActivity().getIntent().getExtras();
		sessionID = extras != null ? extras.getInt("sessionID") : 1;
		if (sessionID == Integer.parseInt(gcmModel.getSessionId())) {
			CustomDialog customeDialoge = CustomDialog
					.getInstance(getActivity());
			customeDialoge.show();
			customeDialoge.setTitle(gcmModel.getContentTitle());
			customeDialoge.setSubtitle(gcmModel.getMessage());
			customeDialoge.setNegativeButtonVisibility(View.GONE);
			customeDialoge.setPositiveButtonText(gcmModel.getButtonText());
			// Removing the extra and the sticky events stops the same check-in from being shown on
			// the next onCreateView.
			getActivity().getParent().getIntent().removeExtra("CHECKIN");
			destroyEventBus();
		}
	}

	/**
	 * A plain String event marks the end of a vote. It closes the progress dialog, keeps the
	 * string as voteId, and clears the saved voting object, the VOTING extra and the sticky
	 * events. When no progress dialog is showing, nothing happens.
	 */
	public void onEventMainThread(String voteEndedStatus) {
		if (customeDialoge != null && customeDialoge.isShowing()) {
			customeDialoge.cancelProgress();
			customeDialoge.dismiss();
			voteId = voteEndedStatus;
			AgendaPreferences.removePreference(getActivity(), "VOTINGOBJECT");
			getActivity().getParent().getIntent().removeExtra("VOTING");
			destroyEventBus();
		}
	}

	public void onEventMainThread(VotingGcmModel votingGcmModel) {
		startVotingModule(votingGcmModel);
	}

	/**
	 * Shows the voting dialog for a vote in this session. It saves the push first, sets a progress
	 * bar from the time already gone, and on the button opens QuestAnswerFragment with the current
	 * progress. When the progress finishes it clears the saved vote.
	 */
	private void startVotingModule(final VotingGcmModel votingGcmModel) {
		Bundle extras = getActivity().getIntent().getExtras();
		sessionID = extras != null ? extras.getInt("sessionID") : 1;
		String voteStartTimeString = votingGcmModel.getVoteStartTime();
		long voteStartTime = Long.parseLong(voteStartTimeString);
		// Saved before the session check, so a vote for another session is stored too and is
		// replayed by onCreateView.
		AgendaPreferences.setVotingModuleObject(getActivity(), votingGcmModel);
		if (sessionID == Integer.parseInt(votingGcmModel.getSessionId())) {
			customeDialoge = CustomProgressDialoge.getInstance(getActivity());
			customeDialoge.show();
			customeDialoge.setTitle(votingGcmModel.getContentTitle());
			customeDialoge.setSubtitle(votingGcmModel.getMessage());
			customeDialoge
					.setPositiveButtonText(votingGcmModel.getButtonText());
			customeDialoge.setCancelable(false);
			AgendaPreferences.setVotingStatus(getActivity(), true);
			// Looks up the dashboard item the vote belongs to; the button handler passes it to
			// startQuestionAnswerFragment for the item's id and name.
			final DashboardModel model = agDashboardDbAdapter
					.getDashItemDetail(Integer.parseInt(votingGcmModel
							.getDashboradItemId()));
			customeDialoge
					.setOnButtonClickListener(new CustomProgressDialoge.OnButtonClickListener() {

						@Override
						public void onButtonClick(int button, Dialog dialog) {
							// The extra, the sticky events and the saved object are all cleared
							// before the question fragment opens, so the vote is not offered again
							// once answering has begun.
							getActivity().getParent().getIntent()
									.removeExtra("VOTING");
							destroyEventBus();
							Bundle bundle = getDetails(votingGcmModel,
									customeDialoge);
							QuestAnswerFragment fragment = new QuestAnswerFragment();
							AgendaPreferences.removePreference(getActivity(),
									"VOTINGOBJECT");
							startQuestionAnswerFragment(fragment, model,
									bundle, getActivity()
											.getSupportFragmentManager()
											.beginTransaction(), null);
							dialog.dismiss();
						}
					});
			// The progress bar is set up only for the status "started", in any letter case; for
			// other statuses the dialog shows without moving progress.
			if (votingGcmModel.getVotingStatus().equalsIgnoreCase("started")) {
				customeDialoge.setProgressbarMax(votingGcmModel.getLength());
				Calendar c = Calendar.getInstance();
				long cur_time = System.currentTimeMillis();
				// The push carries the start time in seconds, while System.currentTimeMillis is in
				// milliseconds. Example: start 100 s is 100000 ms; at now = 190000 ms the
				// difference is 90000 ms, so progress starts at 90 seconds.
				long start_time = (voteStartTime * 1000);
				DateTime cur1 = new DateTime(cur_time);
				DateTime cur2 = new DateTime(start_time);
				if (cur1.isAfter(cur2)) {
					long diff = cur_time - start_time;
					long minutes = Math.round(diff / (60 * 1000));
					// The cast to int applies to diff before the division by 1000.
					customeDialoge.setProgressbarMoveShort(((int) diff / 1000));
					customeDialoge.setCurrentProgress(((int) diff / 1000));
					customeDialoge.setProgressbarMove();
				} else if (cur1.isEqual(cur2)) {
					customeDialoge.setProgressbarMove();
				} else {
					// A start time later than the device clock is only logged, and the progress
					// bar is not started.
					Log.d("mistake", "time error");
				}

				customeDialoge
						.setOnProgressFinished(new CustomProgressDialoge.OnProgressFinished() {

							@Override
							public void onProgressFinished(Dialog dialog) {
								// Cleanup runs only while this fragment is visible; otherwise the
								// voting status and saved object stay set, and the dialog is not
								// dismissed here.
								if (DashboardGridFragment.this.isVisible()) {
									AgendaPreferences.setVotingStatus(
											getActivity(), false);
									getActivity().getParent().getIntent()
											.removeExtra("VOTING");
									destroyEventBus();
									AgendaPreferences.removePreference(
											getActivity(), "VOTINGOBJECT");
									dialog.dismiss();
								}
							}
						});
			}

		}
	}

	/**
	 * Packs the vote id, the vote length and the seconds already gone ("now_where") for
	 * QuestAnswerFragment.
	 */
	private Bundle getDetails(VotingGcmModel votingGcmModel,
			CustomProgressDialoge customeDialoge2) {
		Bundle bundle = new Bundle();
		bundle.putString("voteid", votingGcmModel.getVotingId());
		bundle.putString("length", votingGcmModel.getLength());
		bundle.putInt("now_where", customeDialoge2.getCurrentProgress());
		return bundle;
	}

	/**
	 * true hides the parent's tab bar and false shows it. This does nothing when the parent is not
	 * a DashboardTabActivity.
	 */
	private void disableDashBoardMenu(boolean value) {
		Activity parent = getActivity().getParent();
		if (parent != null && parent instanceof DashboardTabActivity) {
			((DashboardTabActivity) parent)
					.setTabVisibilty(value ? View.GONE : View.VISIBLE);
		}
	}

	private void showToast() {
	}

	/**
	 * Receives the logout broadcast that PollingTask sends when the server reports the session
	 * invalid. It is registered in onResume and unregistered in onPause, so it fires only while
	 * the dashboard is resumed.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			showDialgoe();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Marks in a shared static flag that the dashboard is no longer in front; onResume sets it
		// back to true.
		GlobalHandler.onDashboard = false;
		GlobalHandler.displayLog("Dashboard Activity",
				"I am in Activity Pause++++++++++++++++++++");
		// cancel stops the five-second polling and purge drops the cancelled tasks from the
		// timer's queue.
		timer.cancel();
		timer.purge();
		GlobalHandler.clearAllResources();
		// Pairs with the registration in onResume; leaving the receiver registered would deliver
		// logout broadcasts to a paused fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any exception in this block is caught and ignored, so a failure in one step quietly
		// skips the steps after it.
		try {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					receiver,
					new IntentFilter("com.agenda.poll.LOG_OUT_CHECK"));
			GlobalHandler.onDashboard = true;
			GlobalHandler.displayLog("Dashboard Activity",
					"I am in Activity Resume______________________");

			// A fresh Timer is needed because onPause cancelled the last one; polling starts at
			// once.
			timer = new Timer();
			toCallAsynchronous();
			((DashboardTabActivity) getActivity().getParent()).openLinkedIn();
			((DashboardTabActivity) getActivity().getParent())
					.setTabVisibilty(View.VISIBLE);

		} catch (Exception e) {
		}
	}

	/*
	 * Initialize all tab for gridview
	 */
	private void dashTabInitiate() {
		// Reads the session title, date, location, session id and dashboard id from the extras,
		// with fallbacks "Test", 1 and 0 when there are no extras.
		Bundle extras = getActivity().getIntent().getExtras();
		agIntentStringTitle = extras != null ? extras.getString("myKey1")
				: "Test";
		agIntentStringDate = extras != null ? extras.getString("myKey2")
				: "Test";
		agIntentStringLocation = extras != null ? extras.getString("myKey4")
				: "Test";
		sessionID = extras != null ? extras.getInt("sessionID") : 1;
		dashID = extras != null ? extras.getInt("dashID") : 0;
		GlobalHandler
				.displayLog("Dash grid ====================== ", dashID + "");
		agIntentStringId = sessionID + "";
		agDashObject = (DashboardActivity) getActivity();

		LinearLayout dashBoardHeader = (LinearLayout) dashboardGridFragment
				.findViewById(R.id.linear_layout_dashboard_header);
		try {
			// The header image is read from external storage as
			// <storage>/Agenda/sessionlist/<sessionId>header_image.png, e.g. "12header_image.png"
			// for session 12. A missing file makes decodeFile return null and the no_image_detail
			// drawable is used; an exception uses pg_header_bg.
			String fullPath = Environment.getExternalStorageDirectory()
					.toString() + "/Agenda/sessionlist/" + agIntentStringId
					+ "header_image.png";
			Bitmap bitmapImage = BitmapFactory.decodeFile(fullPath);
			GlobalHandler.displayLog("I am sestting the dash header 1",
					"1111111111111111 " + fullPath);
			if (bitmapImage != null) {
				GlobalHandler.displayLog("I am sestting the dash header 2",
						"2222222222222222222222");

				Drawable d = new BitmapDrawable(bitmapImage);
				dashBoardHeader.setBackgroundDrawable(d);
			} else {
				dashBoardHeader
						.setBackgroundResource(R.drawable.no_image_detail);
			}
			// Only asks the VM to collect garbage after decoding a possibly large bitmap.
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			dashBoardHeader.setBackgroundResource(R.drawable.pg_header_bg);
		}

		ImageView logo = (ImageView) dashboardGridFragment
				.findViewById(R.id.dashboard_emblem);
		try {
			// Same path scheme as the header, with "logo.png" after the session id; both a missing
			// file and an error fall back to default_logo.
			String fullPath = Environment.getExternalStorageDirectory()
					.toString() + "/Agenda/sessionlist/" + agIntentStringId
					+ "logo.png";
			Bitmap bitmapImage = BitmapFactory.decodeFile(fullPath);
			if (bitmapImage != null) {
				Drawable d = new BitmapDrawable(bitmapImage);
				logo.setBackgroundDrawable(d);
			} else {
				logo.setBackgroundResource(R.drawable.default_logo);
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			logo.setBackgroundResource(R.drawable.default_logo);
		}

		head = (TextView) dashboardGridFragment
				.findViewById(R.id.dashboard_text);
		// convertDpToPixel already scales by densityDpi/160, and the result is then multiplied by
		// dm.density as well. Example: at 320 dpi with density 2.0, 18 dp gives 36, then 72, and
		// 72.5 truncates to a 72 px top margin.
		int x_Height = (int) (convertDpToPixel(18, getActivity()) * dm.density + 0.5f);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Left and right margins are 3 raw pixels and are not scaled by density.
		llp.setMargins(3, x_Height, 3, 0);
		head.setLayoutParams(llp);
		datehead = (TextView) dashboardGridFragment
				.findViewById(R.id.dashboard_text_date);
		gridview = (GridView) dashboardGridFragment.findViewById(R.id.gridview);
		// DashTask opens and closes this adapter itself. The session adapter stays open so the tap
		// handler can look up the lock state on every tap.
		agDashboardDbAdapter = new DashboardDBAdapter(getActivity());
		agSessionAdapter = new SessionDBAdapter(getActivity());
		agSessionAdapter.open();
		// Runs asynchronously; until it finishes the grid has no adapter and shows no items to
		// tap.
		new DashTask().execute();
		// The TabHost belongs to the parent activity, and setItem uses it to switch to the tabs
		// that a dashboard item maps to.
		tabHost = (TabHost) getActivity().getParent().findViewById(R.id.tabhost);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The session is read again on each tap, so an unlock saved by onSuccess takes
				// effect without reloading. A locked session shows the login form, and the item is
				// not opened.
				sessionDetail = agSessionAdapter
						.getSessionDetails(sessionID);
				if (sessionDetail.isLocked) {
					((DashboardTabActivity) getActivity().getParent())
							.showLogin(sessionDetail, DashboardGridFragment.this);
				} else {
					if (getActivity().getParent() != null)
						// if it have a parent view than 1st call that view and
						// hideLinkdin.
						((DashboardTabActivity) getActivity().getParent())
								.hideLinkedIn();
					else
						((DashboardTabActivity) getActivity()).hideLinkedIn();

					// The grid position indexes dashArray directly, which works because the
					// adapter was built from this same list in the same order.
					DashboardModel dashModel = dashArray.get(position);

					setItem(dashModel);
				}
			}

		});
	}

	/**
	 * Opens the section for one dashboard item, chosen by agItemId. For most types, an item with
	 * agTabItem 1 switches to its existing tab; otherwise a fragment with session, content id,
	 * login id and item id and name replaces the tab content and goes on the back stack.
	 */
	private void setItem(final DashboardModel dashModel) {

		// The third tab's icon is switched to the selected dashboard icon whenever a section
		// fragment opens inside the dashboard tab.
		TabWidget vTabs = tabHost.getTabWidget();
		View rLayout = vTabs.getChildAt(2);
		ImageView im = (ImageView) rLayout.findViewById(R.id.icon_sp);
		Bundle bundle = new Bundle();
		bundle.putInt("sessionID", sessionID);
		bundle.putInt("contentID", R.id.dashboard_tab_content);

		// login_id is read without a null check, so it needs extras on the activity intent.
		int login_id = getActivity().getIntent().getExtras()
				.getInt("login_id");
		bundle.putInt("login_id", login_id);

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		switch ((int) dashModel.agItemId) {
		case 1:// 'News List'
			GlobalHandler.clearAllResources();
			// Tab weights map to tab indexes so that index 2 is skipped, the index the default
			// case treats as home. Example: weight 1 gives tab 0, weight 2 gives tab 1, weight 3
			// gives tab 3 and weight 4 gives tab 4.
			if (dashModel.agTabItem == 1) {
				// if news is having active tab then check new feed is also have
				// hence if new feed height size is greater than news tab than
				// set that tab
				// hence show the 3th tab bcoz home is first tab
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				NewsListFragment newsListFragment = new NewsListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
				newsListFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						newsListFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		case 2:// media
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				// if media is having active tab than check for
				// height position
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				MediaGridFragment mediaGridFragment = new MediaGridFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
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
		case 3:// program
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				// if having active tab than check for position
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				ProgramListFragment programListFragment = new ProgramListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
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
		case 4:// participant
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				// if having active tab check for position
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				ParticipantsListFragment participantListFragment = new ParticipantsListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
				participantListFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction
						.replace(R.id.dashboard_tab_content,
								participantListFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		case 5:// info
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				// if having active tab check for the position
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				InfoListFragment infoListFragment = new InfoListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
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
		case 6:// material
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				// if having an active tab check for the height position
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				MaterialsListFragment materialListFragment = new MaterialsListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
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
		case 7:// feedback
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				// if having an active tab then check for height position
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				FeedbackListFragment feedbackListFragment = new FeedbackListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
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
		// Type 8 does not open a section; it clears resources and finishes the hosting activity.
		case 8:// grab
			GlobalHandler.clearAllResources();
			getActivity().finish();
			break;
		// Type 9 differs from the other sections only in that its fragment is added with the tag
		// "settings_fragment", so it can later be found by tag.
		case 9:// settings
			if (dashModel.agTabItem == 1) {
				// if having an active tab then check for height order
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				SettingsFragment settingsFragment = new SettingsFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
				settingsFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						settingsFragment, "settings_fragment");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		case 10:// comment
			if (dashModel.agTabItem == 1) {
				// if having an active tabelse check for the position height
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				CommentFragment commentFragment = new CommentFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
				commentFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						commentFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		case 11:// twitter
			if (dashModel.agTabItem == 1) {
				// if having an active tabeWithcheckthe position height
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				TwitterFragment twitterFragment = new TwitterFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
				twitterFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						twitterFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		// Type 12 passes only the item id and not the item name.
		case 12:// gamification
			if (dashModel.agTabItem == 1) {
				// if it is having tab than check for the position of height
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				GrabFragment grabFragment = new GrabFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				grabFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						grabFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		case 13:// Messages
			if (dashModel.agTabItem == 1) {
				// if it is having tab checkif for the height position
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				MessageListFragment fragment = new MessageListFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
				fragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		case 14:// News Feed
			if (dashModel.agTabItem == 1) {
				// if having tab check if for height position
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				NewsFeedFragment fragment = new NewsFeedFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
				fragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;

		case 15:// Program feed
			if (dashModel.agTabItem == 1) {
				// chk for the tab position
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_selected);
				ProgramFeedFragment fragment = new ProgramFeedFragment();
				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
				fragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out);
				fragmentTransaction.replace(R.id.dashboard_tab_content,
						fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		// For type 16 a tap does not open a fragment. It shows a dialog with the last check-in
		// time, and the positive button sends the check-in for this dashboard item through
		// CheckinModuleTask.
		case 16:// Checkin
			if (dashModel.agTabItem == 1) {
				// if it is having tabe check height of the
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				CustomDialog dialoge = CustomDialog.getInstance(getActivity());
				dialoge.show();
				dialoge.setLastSeen(AgendaPreferences.getLastSeen(getActivity()));
				dialoge.setonButtonClickListener(new CustomDialog.SetonButtonClickListener() {

					@Override
					public void onButtonClicked(int button, Dialog dialog) {
						if (button == CustomDialog.POSITIVE_BUTTON) {
							dialog.dismiss();
							new CheckinModuleTask()
									.execute(dashModel.agDashboardId + "");
						} else {
							dialog.dismiss();
						}

					}
				});

			}

			break;

		// For type 17, a vote still marked as in progress with a saved status whose voting_status
		// is false resumes QuestAnswerFragment at the saved counter. Any other saved status opens
		// the voting overview. With no saved status, or on a JSON error, nothing opens; with no
		// vote in progress the overview opens.
		case 17:// voting
			if (dashModel.agTabItem == 1) {
				// check if having tab than check for tab height
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				if (AgendaPreferences.isVoteProgressing(getActivity())) {
					JSONObject object = AgendaPreferences
							.getAnswerFragmentStatus(getActivity());
					if (object != null) {
						try {
							boolean voting_status = object
									.getBoolean("voting_status");
							int voting_counter = object
									.getInt("voting_counter");
							boolean is_progress_showing = object
									.getBoolean("is_progress_showing");
							String vote_id = object.getString("vote_id");
							String length = object.getString("length");

							if (!voting_status) {
								bundle.putString("voteid", vote_id);
								bundle.putString("length", length);
								bundle.putInt("now_where", voting_counter);
								bundle.putBoolean("is_progress_showing",
										is_progress_showing);
								bundle.putInt("sessionID", sessionID);
								// startQuestionAnswerFragment later writes dashItemID as a String
								// under the same key, which replaces this int value in the bundle.
								bundle.putInt("dashItemID",
										object.getInt("dashItemID"));
								QuestAnswerFragment fragment = new QuestAnswerFragment();
								fragment.setArguments(bundle);
								startQuestionAnswerFragment(fragment,
										dashModel, bundle, fragmentTransaction,
										null);
								// Leaves the switch at once, because the transaction has already
								// been committed.
								break;
							} else {
								startDashFragment(im, dashModel, bundle,
										fragmentTransaction);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					startDashFragment(im, dashModel, bundle, fragmentTransaction);
				}
			}

			break;

		// Type 18 opens WebContentActivity with the item and session ids instead of a fragment,
		// and sets the third tab's icon to unselected.
		case 18:// usercontent
			if (dashModel.agTabItem == 1) {
				// if it is showing some tab than check for tab height
				if (dashModel.agTabWeight < 3)
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				else {
					tabHost.setCurrentTab(dashModel.agTabWeight);
				}
			} else {
				im.setImageResource(R.drawable.ic_tab_dashboard_unselected);

				bundle.putString("dashItemID", dashModel.agDashboardId + "");
				bundle.putString("dashItemName", dashModel.agDashboardName + "");
				bundle.putString("sessionId", dashModel.agSessionID+"");
				Intent intent = new Intent(getActivity(),
						WebContentActivity.class);
				
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;

		// Unknown types switch to tab index 2.
		default:
			GlobalHandler.clearAllResources();
			tabHost.setCurrentTab(2);// as home is at position 2 hence no need
										// to check index position
			break;
		}
	}

	/**
	 * Opens the voting overview for the given dashboard item.
	 */
	private void startDashFragment(ImageView im, DashboardModel dashModel,
			Bundle bundle, FragmentTransaction fragmentTransaction) {
		// Opens the voting overview. The session id comes from the item's own agSessionID, turned
		// from long to int through its string form.
		im.setImageResource(R.drawable.ic_tab_dashboard_selected);
		QuestionAnswerOverviewFragment fragment = new QuestionAnswerOverviewFragment();
		bundle.putString("dashItemID", dashModel.agDashboardId + "");
		bundle.putString("dashItemName", dashModel.agDashboardName + "");
		bundle.putInt("sessionID",
				Integer.parseInt(dashModel.agSessionID + ""));
		fragment.setArguments(bundle);
		fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
				R.anim.slide_bottom_out, R.anim.slide_bottom_in,
				R.anim.slide_bottom_out);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(R.id.dashboard_tab_content, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * Opens a question fragment with item id, name and session id. The back-stack entry is named
	 * after the fragment class, so it can be popped by name. For QuestAnswerFragment the tab bar
	 * is hidden while answering; for any other fragment it is shown.
	 */
	public void startQuestionAnswerFragment(Fragment fragment,
			DashboardModel dashModel, Bundle bundle,
			FragmentTransaction fragmentTransaction, ImageView im) {

		bundle.putString("dashItemID", dashModel.agDashboardId + "");
		bundle.putString("dashItemName", dashModel.agDashboardName + "");
		bundle.putInt("sessionID", sessionID);
		fragment.setArguments(bundle);
		fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
				R.anim.slide_bottom_out, R.anim.slide_bottom_in,
				R.anim.slide_bottom_out);
		fragmentTransaction.addToBackStack(fragment.getClass().getName());
		if (fragment instanceof QuestAnswerFragment) {
			disableDashBoardMenu(true);
		} else {
			disableDashBoardMenu(false);
		}
		fragmentTransaction.replace(R.id.dashboard_tab_content, fragment);
		fragmentTransaction.commit();

	}

	/**
	 * Simulates a tap on each grid item whose name is "voting" in any letter case; items are
	 * matched by name, not by type id. When the saved answer status has voting_status false, the
	 * status is deleted and the tap happens whatever value is. Otherwise the tap happens only when
	 * value is true.
	 */
	private void redirectPage(boolean value) {
		JSONObject object = AgendaPreferences
				.getAnswerFragmentStatus(getActivity());
		if (object != null) {
			try {
				boolean voting_status = object.getBoolean("voting_status");
				if (adapter != null && !voting_status) {
					for (int i = 0; i < adapter.getCount(); i++) {
						if (adapter.getItem(i).getAgDashboardName()
								.equalsIgnoreCase("voting")) {
							AgendaPreferences.removePreference(getActivity(),
									"ANSWER_FRAGMENT_STATUS");
							gridview.performItemClick(
									gridview.getChildAt(i),
									i, adapter.getItemId(i));
						}
					}
				} else if (adapter != null && value) {
					for (int i = 0; i < adapter.getCount(); i++) {
						if (adapter.getItem(i).getAgDashboardName()
								.equalsIgnoreCase("voting")) {
							gridview.performItemClick(
									gridview.getChildAt(i),
									i, adapter.getItemId(i));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (adapter != null && value) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).getAgDashboardName()
						.equalsIgnoreCase("voting")) {
					gridview.performItemClick(gridview.getChildAt(i),
							i, adapter.getItemId(i));
				}
			}
		}

	}

	/**
	 * A Timer thread cannot run AsyncTasks itself, so every five seconds, starting at once, it
	 * posts to a Handler made on the calling thread, and that thread starts a new PollingTask. A
	 * slow poll does not hold back the next tick; each tick starts another task.
	 */
	public void toCallAsynchronous() {
		final Handler handler = new Handler();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							PollingTask performBackgroundTask = new PollingTask(
									agIntentStringId);
							performBackgroundTask.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		timer.schedule(doAsynchronousTask, 0, 5000);

	}

	/**
	 * Reads the participant id of the LinkedIn profile stored for this session into
	 * agParticipantID. When no row exists, the field is left as it was.
	 */
	private void getParticipantID() {

		LinkedinDBAdapter agLinkedinAdapter = new LinkedinDBAdapter(getActivity());
		agLinkedinAdapter.open();
		Cursor agLinkedinCursor = agLinkedinAdapter.getProfileStatus(Integer
				.parseInt(agIntentStringId));
		getActivity().startManagingCursor(agLinkedinCursor);
		agLinkedinCursor.requery();
		LinkedinModel linkedin = new LinkedinModel();
		if (agLinkedinCursor.moveToFirst()) {
			agParticipantID = agLinkedinCursor
					.getString(agLinkedinCursor.
							getColumnIndex("LP_ID"));
			linkedin.agLinkedinParticipantID = agParticipantID;
		}
		// Managing stops before the cursor is closed, so the activity does not try to requery a
		// closed cursor.
		if (agLinkedinCursor != null && !agLinkedinCursor.isClosed()) {
			getActivity().stopManagingCursor(agLinkedinCursor);
			agLinkedinCursor.close();
		}
		agLinkedinAdapter.close();
	}

	/**
	 * Counts a network that is still connecting as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}



	/**
	 * Reloads the dashboard from the database. onPreExecute, on the UI thread, clears the list,
	 * opens the query and sets the heading texts and colours; doInBackground turns each row into a
	 * model; onPostExecute closes the database and sets a new grid adapter.
	 */
	private class DashTask extends AsyncTask<Void, Void, Void> {
		private Activity hostActivity;

		@Override
		protected void onPreExecute() {
			try {
				// The list is cleared first so that running the task again after DasUpdateTask
				// does not add every item twice.
				dashArray.clear();
				agDashboardDbAdapter.open();
				agDashboardCursor = agDashboardDbAdapter
						.getAlDashboardItems(agIntentStringId);
				hostActivity = getActivity();
				hostActivity.startManagingCursor(agDashboardCursor);
				try {
					// Title and tagline come from the database in upper case; any exception there,
					// such as a null value, falls back to the strings from the intent.
					head.setText(agDashboardDbAdapter.getDashTitle(
							agIntentStringId).toUpperCase());
					head.setMaxLines(1);

					datehead.setText(agDashboardDbAdapter
							.getDashLocation(agIntentStringId).toUpperCase());
					datehead.setMaxLines(1);
				} catch (Exception e) {
					head.setText(agIntentStringTitle.toUpperCase());
					head.setMaxLines(1);

					datehead.setText(agIntentStringLocation.toUpperCase());
					datehead.setMaxLines(1);
				}

				try {
					// Color.parseColor takes strings such as "#FF0000" or "#AARRGGBB"; a null or
					// unparsable colour falls back to white.
					head.setTextColor(Color
							.parseColor(agDashboardDbAdapter
									.getDashTitleColor(agIntentStringId)));

				} catch (Exception e) {
					head.setTextColor(Color.parseColor("#FFFFFF"));
				}

				try {
					datehead.setTextColor(Color
							.parseColor(agDashboardDbAdapter
									.getDashTagColor(agIntentStringId)));

				} catch (Exception e) {
					datehead.setTextColor(Color.parseColor("#FFFFFF"));
				}

			} catch (NullPointerException e) {
			}

		}

		/**
		 * For each row, after adding the item, it opens the LinkedIn and user tables to set the
		 * participant id. When neither a LinkedIn row nor a logged-in user with a participant id
		 * exists, items of type 13 are removed from the list.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				agDashboardCursor.requery();
				if (agDashboardCursor.moveToFirst())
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
						LinkedinDBAdapter agLinkedinAdapter = new LinkedinDBAdapter(
								getActivity());
						agLinkedinAdapter.open();
						Cursor agLinkedinCursor = agLinkedinAdapter
								.getProfileStatus(Integer
										.parseInt(agIntentStringId));
						getActivity().startManagingCursor(agLinkedinCursor);
						agLinkedinCursor.requery();
						LinkedinModel linkedin = new LinkedinModel();

						// IS_USER must be true as well as the stored participant id being
						// non-empty before the user's participant id is used.
						boolean isUser = PreferenceManager
								.getDefaultSharedPreferences(getActivity())
								.getBoolean("IS_USER", false);

						UserDBAdapter adapter = new UserDBAdapter(getActivity());
						adapter.open();
						UserModel userDetails = adapter.getUserDetails();

						if (agLinkedinCursor.moveToFirst()) {
							agParticipantID = agLinkedinCursor
									.getString(agLinkedinCursor
											.getColumnIndex("LP_ID"));
							linkedin.agLinkedinParticipantID = agParticipantID;
						} else {
							if (userDetails != null
									&& userDetails.partisipentId != null
									&& userDetails.partisipentId.length() > 0
									&& isUser) {
								agParticipantID = userDetails.partisipentId;
							} else {
								// without a logged-in participant the messages item is hidden
								iterator = dashArray.iterator();
								// The removal runs after every row, so a type-13 item is removed
								// in the same pass that adds it, and none stays when there is no
								// participant.
								while (iterator.hasNext()) {
									DashboardModel dash1 = iterator.next();
									if (dash1.getAgItemId() == 13) {
										GlobalHandler.displayLog(
												"Removed Item",
												dash1.getAgItemId() + "");
										iterator.remove();
									} else
										for (int i = 0; i < dashArray.size(); i++) {
											String temp = dashArray.get(i).agDashboardName;
											if (temp != dashArray.get(i)
													.getAgDashboardName())
												dashItems.add(dashArray.get(i));
										}

								}
							}
						}
						if (agLinkedinCursor != null
								&& !agLinkedinCursor.isClosed()) {
							hostActivity.stopManagingCursor(agLinkedinCursor);
							agLinkedinCursor.close();
						}
						agLinkedinAdapter.close();

					} while (agDashboardCursor.moveToNext());
			} catch (Exception e) {
			} finally {
				// The finally block closes the cursor even when reading fails part way; the items
				// read before the failure stay in the list.
				if (agDashboardCursor != null && !agDashboardCursor.isClosed()) {
					if (hostActivity != null)
						hostActivity.stopManagingCursor(agDashboardCursor);
					agDashboardCursor.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closed here and not in doInBackground, so the open adapter is used only while the
			// background work runs.
			agDashboardDbAdapter.close();

			// The adapter wraps dashArray itself, and PollingTask's later count changes are made
			// on these same model objects.
			adapter = new DashboardGridAdapter(agDashObject,
					R.layout.grid_item_dashboard, dashArray);
			gridview.setAdapter(adapter);
		}
	}

	/**
	 * One poll: builds the polling URL for the session, asks the server, writes the new and
	 * deleted counts into each model, saves them, and updates the badges of the visible grid
	 * cells.
	 */
	private class PollingTask extends AsyncTask<Void, Void, Void> {
		private String ses_id;

		public PollingTask(String agSessionId) {
			ses_id = agSessionId;
		}

		DashboardDBAdapter dashAdater;

		@Override
		protected void onPreExecute() {

			try {
				dashAdater = new DashboardDBAdapter(getActivity());
			} catch (NullPointerException e) {
			} finally {
				// Closes any of the section database adapters held in fields that are set.
				if (agNewsDbAdapter != null)
					agNewsDbAdapter.close();
				if (agProgramDbAdapter != null)
					agProgramDbAdapter.close();
				if (agContentDbAdapter != null)
					agContentDbAdapter.close();
				if (agParticipantDbAdapter != null)
					agParticipantDbAdapter.close();
				if (agMediaDbAdapter != null)
					agMediaDbAdapter.close();
				if (agFeedbackDBAdapter != null)
					agFeedbackDBAdapter.close();
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// When offline the request is skipped, but setPollingResult still runs with the counts
			// left from earlier polls.
			if (isOnline()) {

				try {
					// The base polling URL comes from the database for this session, and more
					// query parameters are appended to it.
					String myUrl = dashAdater.getPollingUrl(Integer
							.parseInt(ses_id));

					UserDBAdapter adapter = new UserDBAdapter(getActivity());
					adapter.open();
					UserModel model = adapter.getUserDetails();
					adapter.close();
					// When the stored user has a non-empty id, the participant id and the user id
					// are appended. A missing user row throws, and the catch below resets all
					// counts.
					if (model.userId.length() > 0) {
						myUrl += "&participantId=" + agParticipantID + "&id="
								+ model.userId;

					}
					myUrl += "&value="
							+ GlobalHandler.getRegId(getActivity());
					Log.d("TAG", myUrl);

					GlobalHandler.displayLog("Polling webservice", myUrl);
					HttpGet get = new HttpGet(myUrl);
					HttpParams httpParameters = new BasicHttpParams();
					// Both timeouts come from NetworkHandler, so a stalled server ends the task
					// instead of blocking it without end.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							NetworkHandler.getTimeoutConnection());

					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for
					// data.
					HttpConnectionParams.setSoTimeout(httpParameters,
							NetworkHandler.getTimeoutSocketl());

					HttpClient hc = new DefaultHttpClient(httpParameters);
					HttpResponse rp = hc.execute(get);
					// A status other than 200 leaves every count as it was.
					if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String results_json = EntityUtils.toString(rp
								.getEntity());
						Log.d("TAG", results_json);
						JSONObject root = new JSONObject(results_json);
						String s = root.getString("success");
						// "deleted" maps dashboard ids, as string keys, to counts; if it is
						// missing, a JSONException sends control to the catch that zeroes all
						// counts.
						JSONObject deleted = root.getJSONObject("deleted");

						// Guard for logout while logged in
						boolean isValid = true;
						// A missing isSessionValid counts as valid; false sends the logout
						// broadcast that the receiver turns into logout and a dialog.
						if (root.has("isSessionValid"))
							isValid = root.getBoolean("isSessionValid");
						if (!isValid) {
							LocalBroadcastManager.getInstance(getActivity())
									.sendBroadcast(
											new Intent("com.agenda.poll.LOG_OUT_CHECK"));
						}
						// End Guard
						AgendaPreferences.setLastSeenValue(
								getActivity(),
								AgendaPreferences.getDateFromMillie(root.has(
										"lastCheckedInTime") ? root
										.getString("lastCheckedInTime") : ""));

						for (int j = 0; j < dashArray.size(); j++) {
							DashboardModel m = dashArray.get(j);
							// Types 8 and 9 always get 0. Any other item reads the key equal to
							// its dashboard id, e.g. id 42 reads "42", and one missing key throws
							// and zeroes the counts of every item.
							if (m.getAgItemId() == 8 || m.getAgItemId() == 9) {// grab
																				// and
																				// settings
																				// section
								m.setAgDashDeletedCount(0);
							} else {
								m.setAgDashDeletedCount(deleted.getInt(""
										+ m.getAgDashboardId()));
							}
						}
						// Only success "true" reads new counts from "data". Types 8 to 12, 14 and
						// 15 are set to 0; any other result zeroes every new count.
						if (s.equalsIgnoreCase("true")) {

							JSONObject results = root.getJSONObject("data");
							for (int j = 0; j < dashArray.size(); j++) {
								DashboardModel m = dashArray.get(j);
								if (m.getAgItemId() == 8
										|| m.getAgItemId() == 9
										|| m.getAgItemId() == 10
										|| m.getAgItemId() == 11
										|| m.getAgItemId() == 12
										|| m.getAgItemId() == 14
										|| m.getAgItemId() == 15) {// grab and
																	// settings
																	// section
									m.setAgDashNewCount(0);
								} else {
									m.setAgDashNewCount(results.getInt(""
											+ m.getAgDashboardId()));
								}
							}

							String reason = root.getString("rejectedReason");
							String status = root.getString("status");
						} else {
							for (int j = 0; j < dashArray.size(); j++) {
								DashboardModel m = dashArray.get(j);
								m.setAgDashNewCount(0);
							}
						}
					}
				} catch (Exception e) {
					// Any failure in the request or parsing resets both counts of every item to 0,
					// so badges hide instead of showing old numbers.
					Log.e("DashBoard", "Error loading JSON", e);
					for (int j = 0; j < dashArray.size(); j++) {
						DashboardModel m = dashArray.get(j);
						m.setAgDashDeletedCount(0);
					}
					for (int j = 0; j < dashArray.size(); j++) {
						DashboardModel m = dashArray.get(j);
						m.setAgDashNewCount(0);
					}
				}
			}
			// Runs after the online branch and also when offline.
			dashAdater.setPollingResult(dashArray);

			for (int j = 0; j < dashArray.size(); j++) {

				DashboardModel m = dashArray.get(j);
				// Type 18 has its new count set to 0 after setPollingResult has been called, so
				// its badge stays hidden.
				if (m.getAgItemId() == 18) {
					m.setAgDashNewCount(0);
				}
			}

			for (int j = 0; j < dashArray.size(); j++) {
				DashboardModel m = dashArray.get(j);
			}
			return null;
		}

		/**
		 * Walks only the grid cells that exist as views. Each cell's hidden dashID text gives its
		 * dashboard id, and the matching model sets the badge: above 9 shows "9+", 1 to 9 shows
		 * the number, and 0 or less hides it. Example: 12 shows "9+" and 3 shows "3". Types 8 to
		 * 12 and 15 are skipped.
		 */
		@Override
		protected void onPostExecute(Void result) {
			int count = gridview.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = gridview.getChildAt(i);
				if (v != null) {
					TextView dsID = (TextView) v.findViewById(R.id.dashID);
					TextView tv = (TextView) v.findViewById(R.id.badgeText);
					int dashID = Integer.parseInt(dsID.getText().toString());

					for (int k = 0; k < dashArray.size(); k++) {
						DashboardModel m = dashArray.get(k);
						if (m.getAgItemId() == 8 || m.getAgItemId() == 9
								|| m.getAgItemId() == 10
								|| m.getAgItemId() == 11
								|| m.getAgItemId() == 12 || m.getAgItemId() == 15) {// grab
																					// and
																					// settings
																					// section
						} else {
							if (dashID == m.getAgDashboardId()) {
								if (m.getAgDashNewCount() > 9) {
									tv.setVisibility(View.VISIBLE);
									tv.setText("9+");
								} else if (m.getAgDashNewCount() > 0) {
									tv.setVisibility(View.VISIBLE);
									tv.setText(String.valueOf(m
											.getAgDashNewCount()));
								} else {
									tv.setVisibility(View.INVISIBLE);
									tv.setText(String.valueOf(m
											.getAgDashNewCount()));
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Sends a check-in for one dashboard item as an HTTP PUT. It returns the parsed response map,
	 * or null on a status other than 200 or on any exception.
	 */
	private class CheckinModuleTask extends AsyncTask<String, Void, ArrayMap> {
		ProgressDialog dialog;

		@Override
		protected ArrayMap doInBackground(String... params) {
			// The timestamp is whole seconds, e.g. 90500 ms gives 90. did is the dashboard item id
			// passed to execute.
			String url = GlobalHandler._agServer + "/generalapi/logs/checkin?"
					+ "appId=" + GlobalHandler._agAppId + "&sid=" + sessionID
					+ "&value=" + GlobalHandler.getDeviceID(getActivity())
					+ "&did=" + params[0] + "&timestamp="
					+ System.currentTimeMillis() / 1000;
			UserDBAdapter adapter = new UserDBAdapter(getActivity());
			adapter.open();
			UserModel userDetails = adapter.getUserDetails();
			// pid is added only when a stored user has a non-empty participant id; unlike
			// DashTask, IS_USER is not checked here.
			if (userDetails != null && userDetails.partisipentId != null
					&& userDetails.partisipentId.length() > 0) {
				url += "&pid=" + userDetails.partisipentId;
			}
			try {
				HttpPut put = new HttpPut(url);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());

				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for
				// data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());

				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(put);
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String results_json = EntityUtils.toString(rp.getEntity());
					return JsonParser.parseCheckinDetails(results_json);
				}
				adapter.close();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog opens before the request and is dismissed first in onPostExecute,
			// whatever the result.
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage(getString(R.string.loading));
			dialog.show();

		}

		@Override
		protected void onPostExecute(ArrayMap result) {
			dialog.dismiss();
			// A null result means the request failed, and a toast says the server is not
			// reachable. A map without success "true" shows the failure dialog.
			if (result != null) {
				String success = (String) result.get("success");
				CustomDialog dialoge = CustomDialog.getInstance(getActivity());
				dialoge.show();

				if (success != null && success.equals("true")) {
					String last_seen = (String) result.get("last_checked");
					if (last_seen != null && last_seen.length() > 0) {
					}

					dialoge.setTitle("THANK YOU");
					dialoge.setMainHeading("We have now registered your check in!");
					dialoge.setSubtitle("Tab OK to return to the Dashboard.");
					dialoge.setNegativeButtonVisibility(View.GONE);

					dialoge.setPositiveButtonText("OK");

				} else {
					dialoge.setTitle("CHECK IN FAILED");
					dialoge.setMainHeading("We could not register your check in.");
					dialoge.setSubtitle("Tab OK to return to the Dashboard.");
					dialoge.setNegativeButtonVisibility(View.GONE);

					dialoge.setPositiveButtonText("OK");
				}
			} else {
				GlobalHandler.toastShort(getActivity(),
						getString(R.string.danish_server_not_reachable));
			}
		}
	}

	/**
	 * Divides by densityDpi/160 and truncates. Example: 300 px at 480 dpi is 300 / 3.0, which
	 * gives 100 dp.
	 */
	public static int convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		int dp = (int) (px / (metrics.densityDpi / 160f));
		return dp;
	}

	/**
	 * Multiplies by densityDpi/160 without rounding. Example: 18 dp at 240 dpi is 18 * 1.5, which
	 * gives 27.0 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Called after a successful login for a locked session. It marks the model unlocked, copies
	 * the profile fields from the server map, updates the session lock in the database, stores the
	 * user and refreshes the parent's popup. Then DasUpdateTask reloads the dashboard, whose items
	 * can depend on the logged-in user.
	 */
	@Override
	public void onSuccess(HashMap map, SessionModel model) {
		((DashboardTabActivity) getActivity().getParent())
				.showFrameLayout(View.GONE);
		model.isLocked = false;
		model.userImageLocation = (String) map.get("partner_file_location");
		model.userProfilePicName = (String) map.get("data_image");
		model.sessionUserName = (String) map.get("data_username");
		model.sessionUserExactName = (String) map.get("data_name");
		UserModel userModel = new UserModel();
		userModel.sessionId = model.agSessionId + "";
		userModel.name = (String) map.get("data_name");
		userModel.username = (String) map.get("data_username");
		userModel.userFileLocation = (String) map.get("partner_file_location");
		userModel.userImageName = (String) map.get("data_image");
		userModel.userId = (String) map.get("data_id");
		userModel.isFirstTime = true;
		userModel.partisipentId = (String) map.get("parts_id");
		userModel.isPassword = model.agIsPasswordUnique;

		SessionDBAdapter dbAdapter = new SessionDBAdapter(getActivity());
		dbAdapter.open();
		dbAdapter.updateSessionLock(model.agSessionId,
				(String) map.get("data_id"), false);
		dbAdapter.close();
		UserDBAdapter adapter = new UserDBAdapter(getActivity());
		adapter.open();
		adapter.insert(userModel);
		adapter.close();
		((DashboardTabActivity) getActivity().getParent()).setPopupDetails();
		new DasUpdateTask().execute(userModel.sessionId);
	}

	/**
	 * Fetches dashboard changes for the session since its last stored update. It saves the header
	 * texts, colours, logo and header image, inserts or updates each item type and removes deleted
	 * ones. Then it runs DashTask to rebuild the grid from the database.
	 */
	private class DasUpdateTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String logoUrl, headerUrl;
			try {
				// One is added to the newest stored update time, so the update already stored is
				// not fetched again. Example: a stored time of 500 requests changes from 501.
				long agTimeStamp = agDashboardDbAdapter
						.getRecentUpdatedDateDash(Integer.parseInt(params[0])) + 1;
				String agTimeStampDash = String.valueOf(agTimeStamp);
				HttpClient hc2 = new DefaultHttpClient();
				String url2 = GlobalHandler._agBaseUrl + "dashboard/"
						+ params[0] + "?appId=" + GlobalHandler._agAppId
						+ "&timestamp=" + agTimeStampDash + "&userId="
						+ GlobalHandler.getUserId(getActivity());
				Log.v("check3", url2);
				GlobalHandler.displayLog("Dashboard Url ********* ", url2);
				HttpGet get1 = new HttpGet(url2);
				HttpResponse rp1 = hc2.execute(get1);
				if (rp1.getStatusLine().getStatusCode() == 200) {
					String results_json = EntityUtils.toString(rp1.getEntity());
					JSONObject root = new JSONObject(results_json);
					String s = root.getString("success");
					if (s.equalsIgnoreCase("true")) {
						int agSessionId = Integer.parseInt(params[0]);
						JSONObject partner_json = root.getJSONObject("partner");
						JSONObject dashboard_json = root
								.getJSONObject("data");
						JSONArray results = dashboard_json
								.getJSONArray("types");
						String pgImgUrl = "http://"
								+ partner_json.getString("file_location");

						DateFormat newDate = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						newDate.setTimeZone(TimeZone.getTimeZone("GMT"));
						// The "updated" time is read in GMT and turned into epoch seconds, and
						// that value is stored on every item of this response.
						aDate = newDate.parse(dashboard_json
								.getString("updated"));
						long upTime = aDate.getTime() / 1000;
						GlobalHandler.displayLog("Updated time ", dashboard_json.getString("updated"));
						GlobalHandler.displayLog("Unix time stamp", String.valueOf(upTime));

						SessionModel ss = new SessionModel();
						ss.agSessionDashBoardTitle = dashboard_json
								.getString("title");
						ss.agSessionDashBoardLocationName = dashboard_json
								.getString("tagline");
						ss.agSessionDashBoardTagColor = dashboard_json
								.getString("tagline_color");
						ss.agSessionDashBoardTitleColor = dashboard_json
								.getString("title_color");

						agDashboardDbAdapter.updateSessionItem(ss,
								agSessionId);

						// An empty logo or background_image value skips that download. A download
						// error is logged, and the items are still saved.
						if (!dashboard_json.getString("logo").equalsIgnoreCase(
								"")) {
							logoUrl = pgImgUrl
									+ dashboard_json.getString("logo");

							try {
								agDashboardDbAdapter.saveLogo(logoUrl, agSessionId);
							} catch (Exception e) {
								Log.e("SessionList",
										"Error in downloading logo", e);
							}
						}

						if (!dashboard_json.getString("background_image")
								.equalsIgnoreCase("")) {
							headerUrl = pgImgUrl
									+ dashboard_json
											.getString("background_image");
							try {
								agDashboardDbAdapter.saveHeaderImage(headerUrl,
										agSessionId);
							} catch (Exception e) {
								Log.e("SessionList",
										"Error in downloading header image", e);
							}
						}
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
							if (result.getString("icon").equalsIgnoreCase("")) {
								dash.agDashboardImage = "";
							} else {
								dash.agDashboardImage = pgImgUrl
										+ result.getString("icon");
							}
							// Acts as an insert-or-update: a new row is inserted only when no
							// existing item was updated.
							if (!agDashboardDbAdapter
									.updateDashboardItem(dash)) {
								agDashboardDbAdapter.insertDashboardItem(dash);
							}

						}
						// for deleted
						JSONArray deleteItems = root.getJSONArray("deleted");
						// Each entry of the top-level "deleted" array names an item_id to remove
						// from the local dashboard table.
						for (int i = 0; i < deleteItems.length(); i++) {
							JSONObject deleteI = deleteItems.getJSONObject(i);
							agDashboardDbAdapter.removeDashItem(deleteI.getInt("item_id"));
							Log.v("check", "enter" + deleteI);
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			// A new DashTask is started from onPostExecute on the UI thread, which AsyncTask
			// requires.
			new DashTask().execute();
			super.onPostExecute(aVoid);
		}
	}

	/**
	 * Clears the login data first, then shows a dialog that cannot be cancelled, whose OK calls
	 * the parent activity's onBackPressed.
	 */
	public void showDialgoe() {
		clearData();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().getParent().onBackPressed();
			}
		});
		builder.setMessage(R.string.logout_first_user_dan);
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Logs out whichever login is active. A user login, IS_USER with a participant id, is checked
	 * first; it resets the preference, deletes the user data and updates the session login flag.
	 * Otherwise a LinkedIn login with a participant id resets its preference, deletes the
	 * session's LinkedIn details and clears the stored profile preferences.
	 */
	private void clearData() {
		boolean isUser = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getBoolean("IS_USER", false);
		boolean isLinkED = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getBoolean("IS_LINKID", false);
		UserDBAdapter userDetailss = new UserDBAdapter(getActivity());
		userDetailss.open();
		LinkedinDBAdapter linkAdapter = new LinkedinDBAdapter(getActivity());
		linkAdapter.open();
		LinkedinModel allDetails = linkAdapter.getAllDetails();
		UserModel userDetails = userDetailss.getUserDetails();

		// The shared model in Utils, when set, is marked locked whichever login branch runs.
		if (Utils.MODEL != null)
			Utils.MODEL.isLocked = true;

		if (userDetails != null && userDetails.partisipentId != null
				&& userDetails.partisipentId.length() > 0 && isUser) {

			PreferenceManager
					.getDefaultSharedPreferences(getActivity()).edit()
					.putBoolean("IS_USER", false).commit();
			userDetailss.deleteData();
			SessionDBAdapter dbAdapter = new SessionDBAdapter(getActivity());
			dbAdapter.open();
			// The session is updated with true for the logged-out user's session id.
			dbAdapter.updateSessionLogin(userDetails.sessionId, true);

		} else if (isLinkED && allDetails != null
				&& allDetails.agLinkedinParticipantID.length() > 0) {
			PreferenceManager.getDefaultSharedPreferences(getActivity())
					.edit().putBoolean("IS_LINKID", false).commit();
			linkAdapter.deleteLinkedinDetails(sessionID);
			logoutSession();
			linkAdapter.close();

		}

	}

	/**
	 * Clears the "user_info" and "profile_info" preference files. commit writes each change before
	 * returning.
	 */
	protected void logoutSession() {

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();

		editor.commit();

		SharedPreferences prefs1 = getActivity().getSharedPreferences(
				"profile_info", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor1 = prefs1.edit();
		editor1.clear();

		editor1.commit();
	}
}
