/*
 * Shows the participants of one session's dashboard item, kept in sync with a web service through
 * a local database, and in LinkedIn mode lets the user pick their own entry and register their
 * LinkedIn profile. onCreateView reads the arguments and the cached profile preferences, wires the
 * views through setParticipantsView and then linkedSetUp, and after a short delay starts
 * FetchParticipantsTask. That task writes server changes into the database and then starts
 * LoadParticipants, which reads the rows into participantsArray, binds a new adapter and starts
 * FilterFavouriteTask to refresh favouritePids. The filter popup rebuilds participantsArray from
 * allParticipants and binds a fresh adapter each time, and the search box filters whichever
 * adapter is bound at that moment. A row tap either opens a details fragment in the parent
 * DashboardTabActivity or, while matching, toggles a selection that the proceed button sends
 * through SendProfileDetailsTask.
 */
package com.cyvaren.klapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.data.LinkedinDBAdapter;
import com.cyvaren.klapp.app.data.ParticipantDBAdapter;
import com.cyvaren.klapp.app.data.ParticipantsListAdapter;
import com.cyvaren.klapp.app.data.SessionDBAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.global.SlidingLayer;
import com.cyvaren.klapp.app.model.LinkedinLoginModel;
import com.cyvaren.klapp.app.model.LinkedinModel;
import com.cyvaren.klapp.app.model.ParticipantModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.cyvaren.klapp.app.network.Response;
import com.cyvaren.klapp.app.network.WebServicesInterface;
import com.cyvaren.klapp.app.network.webServiceFactory;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that a touch-down on the root view can close an open details
 * overlay.
 */
public class ParticipantsListFragment extends Fragment implements
		View.OnTouchListener {

	/**
	 * layout holds the filter popup's content; it is inflated once and reused every time the popup
	 * opens. footerView holds the "not in the list" row, which is added to the list only in
	 * matching mode.
	 */
	View participantListFragment, layout, footerView, listFooterView;
	// EditText
	EditText agParticipantsSearch;
	Context context;
	ListView listParticipants, list;
	private String agIntentStringId, agDashItemID, agDashItemName;
	/**
	 * Backing list of the bound adapter. The filter methods clear and refill it in place, while
	 * LoadParticipants swaps in a new list object.
	 */
	private ArrayList<ParticipantModel> participantsArray = new ArrayList<ParticipantModel>();
	ParticipantDBAdapter agParticipantDbAdapter;
	Date aDate;
	/**
	 * Parses server timestamps. setParticipantsView sets it to GMT, so the parsed value divided by
	 * 1000 gives epoch seconds, which the database stores.
	 */
	DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SharedPreferences partiLinkedinID;
	/**
	 * sessionID and contentID come from the fragment arguments. agIntentStringId is the string
	 * form of sessionID and is used in URLs and in Integer.parseInt calls.
	 */
	private int sessionID, contentID;
	/**
	 * Read from SessionDBAdapter for this session. It decides between the LinkedIn-mode wiring and
	 * the plain list in linkedSetUp and in the row click listener.
	 */
	private boolean linkedinFlag;

	private UserModel userDetails;

	private ImageView mEmptyPageGraphicsImageView;
	private boolean agCountFlag;
	/**
	 * The user's own participant ID, taken from the stored user details or from the stored
	 * LinkedIn record. It is sent as pid when fetching favourites, and while matching a non-zero
	 * value means a profile has already been chosen.
	 */
	long selectedParticipantId;
	// ADAPTER
	ParticipantsListAdapter adapter;

	LinkedinDBAdapter aglinkedinAdapter;
	Cursor agLinkedinCursor;
	public ImageView proceedNjoin;
	ProgressBar progBar;
	/**
	 * Kept so that onPause can cancel this task while it is still running.
	 */
	LoadParticipants loadParticipants;
	/**
	 * LinkedIn IDs returned by GetConnectionList. filterConnection compares them against each
	 * participant's agLinkedinId.
	 */
	ArrayList<String> connectionIds;
	int connectionSize;
	/**
	 * Kept so that onPause can cancel this task while it is still running.
	 */
	FetchParticipantsTask fetchParticipants;
	ParticipantsListAdapter adapterAll = null;

	GetConnectionList getConnectionList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container the fragment has no layout slot, so no view is built and none of the
		// fields below are set.
		if (container == null) {
			return null;
		}

		participantListFragment = inflater.inflate(
				R.layout.participants_view_linkedin, container, false);

		// Root touch listener; see onTouch, which closes any visible details overlay on a
		// touch-down.
		participantListFragment.setOnTouchListener(this);

		// Inflated against the container only to get layout params. It is later passed to each new
		// PopupWindow as its content.
		layout = inflater.inflate(R.layout.filter_popup_view, container, false);

		// SETTING THE EDIT_TEXT
		agParticipantsSearch = (EditText) participantListFragment
				.findViewById(R.id.search_participants);

		// Runs on every layout pass. The difference between the root height and the visible window
		// frame estimates the soft keyboard height; for example, a root of 1920 px with a visible
		// frame from 0 to 1100 gives 820, so the cursor is shown.
		participantListFragment.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								Rect r = new Rect();
								participantListFragment
										.getWindowVisibleDisplayFrame(r);
								int heightDiff = participantListFragment
										.getRootView().getHeight()
										- (r.bottom - r.top);
								if (heightDiff > 100) { // if more than 100
														// pixels, its probably
														// a keyboard...

									agParticipantsSearch
											.setCursorVisible(true);

								} else {

									agParticipantsSearch
											.setCursorVisible(false);
								}
							}
						});

		// Inflated with no parent so that it can be added later as a ListView footer.
		footerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.linkedin_listfooter_view, null, false);
		context = getActivity();

		progBar = (ProgressBar) participantListFragment
				.findViewById(R.id.participants_list_progbar);
		// The progress bar starts hidden; loading uses ProgressDialog instead.
		progBar.setVisibility(ProgressBar.INVISIBLE);

		aglinkedinAdapter = new LinkedinDBAdapter(context);

		// Private preferences in which the proceed button stores the chosen participant's ID under
		// "participantlid".
		partiLinkedinID = context.getSharedPreferences("participantdetails",
				Context.MODE_PRIVATE);

		// Must be read before linkedSetUp, which checks its access token to decide whether to show
		// the connect banner.
		linkedinLoginModel = GlobalHandler.getLinkedinLogin(getActivity());

		// Cached LinkedIn profile values. A missing key becomes an empty string, and the name
		// matching in LoadParticipants then compares against "".
		SharedPreferences linkedinPrefs = context.getSharedPreferences(
				"profile_info", context.MODE_PRIVATE);

		linkedinID = linkedinPrefs.getString("linkedinid", "");

		linkedinfName = linkedinPrefs.getString("firstname", "");

		linkedinlName = linkedinPrefs.getString("lastname", "");

		linkedinCompany = linkedinPrefs.getString("industry", "");

		linkedinLocation = linkedinPrefs.getString("location", "");

		linkedinPictureUrl = linkedinPrefs.getString("pictureurl", "");

		linkedinEmail = linkedinPrefs.getString("email", "");

		linkedinTitle = linkedinPrefs.getString("title", "");

		GlobalHandler.displayLog("LinkedinIDparticipants", linkedinTitle
				+ linkedinfName + linkedinlName);
		// The fragment needs these arguments. dashItemID must be numeric because it is later
		// passed to Integer.parseInt, and dashItemName must be non-null for toUpperCase below.
		Bundle theArgs = getArguments();

		sessionID = theArgs.getInt("sessionID");

		agIntentStringId = sessionID + "";

		contentID = theArgs.getInt("contentId");

		agDashItemID = theArgs.getString("dashItemID");

		agDashItemName = theArgs.getString("dashItemName");

		SessionDBAdapter sesDbAdapter = new SessionDBAdapter(context);

		// Chooses LinkedIn mode for the rest of the fragment's life; the value is not read again
		// later.
		linkedinFlag = sesDbAdapter.getLinkedinStatus(sessionID);

		// This local UserDBAdapter hides the list-adapter field inside onCreateView and is opened
		// only to read the stored user.
		UserDBAdapter adapter = new UserDBAdapter(getActivity());
		adapter.open();
		userDetails = adapter.getUserDetails();

		// The ID is parsed only when it is present and non-empty; a non-numeric value would throw
		// NumberFormatException here.
		if (null != userDetails && null != userDetails.partisipentId
				&& userDetails.partisipentId.length() > 0) {
			selectedParticipantId = Long.parseLong(userDetails.partisipentId);
		}

		// Must run before linkedSetUp, because linkedSetUp uses listParticipants, proceedNjoin and
		// filterLinkedin, which are looked up here.
		setParticipantsView();

		linkedSetUp();

		// Waits 2000 ms when the host activity's local class name is DashboardActivity and 1000 ms
		// otherwise before the fetch starts.
		int time = getActivity().getLocalClassName().equalsIgnoreCase(
				"DashboardActivity") ? 2000 : 1000;

		// Posted on the fragment's own handler so that onDestroyView can drop the pending start if
		// the view goes away first.
		handler.postDelayed(new Runnable() {

			public void run() {

				fetchParticipants = new FetchParticipantsTask(agIntentStringId);
				fetchParticipants.execute();
			}
		}, time);

		TextView participantsHeaderText = (TextView) participantListFragment
				.findViewById(R.id.patricipants_text);

		mEmptyPageGraphicsImageView = (ImageView) participantListFragment
				.findViewById(R.id.empty_page_graphics_partsipant);

		participantsHeaderText.setText(agDashItemName.toUpperCase());

		return participantListFragment;
	}

	@Override
	public void onDestroyView() {
		// Removes the delayed fetch start and any other pending messages so nothing touches the
		// destroyed views.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * In LinkedIn mode this wires the banners, footer, proceed button and filter. Otherwise it
	 * enables row taps only for a stored user that has a participant ID and the IS_USER preference
	 * set.
	 */
	private void linkedSetUp() {

		 SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// IS_USER is read from the default preferences and used only in the non-LinkedIn branch.
		boolean IS_USER = customSharedPreference.getBoolean("IS_USER", false);
		
		// setLinkedinView has to run first because it looks up the views that the lines below
		// show, hide and wire.
		if (linkedinFlag) {

			setLinkedinView();
			// Replaces selectedParticipantId with the LP_ID of the stored LinkedIn record when one
			// exists; otherwise the earlier value is kept.
			selectedParticipantId = getParticipantID();

			filterLinkedin.setVisibility(View.VISIBLE);
			chooseLinkedin.setVisibility(View.VISIBLE);
			choooseImgview.setVisibility(View.VISIBLE);
			// Coming from the LinkedIn login, the user is choosing their own entry, so the search
			// bar and filter are hidden and the choose hint stays visible.
			if (GlobalHandler.participantFromLinkedIn) {
				Log.e("test", "test2");
				chooseLinkedin.setVisibility(View.GONE);
				filterLinkedin.setVisibility(View.GONE);
			} else {
				choooseImgview.setVisibility(View.GONE);
				proceedNjoin.setVisibility(View.GONE);
				// Outside matching mode, the connect banner appears when there is no LinkedIn
				// access token or GlobalHandler reports participant ID 0 for this session.
				if (linkedinLoginModel.agLinkedinAccessToken == null
						|| GlobalHandler.getParticipantID(getActivity(),
								sessionID) == 0) {
					connectToLinkedin.setVisibility(View.VISIBLE);
				}
			}
			// Assumes the host activity's parent is a DashboardTabActivity; any other parent makes
			// this cast throw.
			connectToLinkedin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((DashboardTabActivity) getActivity().getParent())
							.linkedInLogin();
				}
			});

			// Toggles the footer's "not in the list" choice, with status 1 meaning selected.
			// Selecting it clears every candidate's radio state, so the proceed button then sends
			// the profile without a pid.
			notInTheList.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deselecting only restores the footer's look. The proceed button stays
					// visible.
					if (status == 1) {
						notInTheList
								.setBackgroundResource(R.color.white);
						notInTheListRadioButton
								.setButtonDrawable(R.drawable.normal_radio_btn);
						status = 0;
					} else {
						notInTheList
								.setBackgroundResource(R.color.grey_bg);
						notInTheListRadioButton
								.setButtonDrawable(R.drawable.selected_radio_btn);

						slideToTop(proceedNjoin);
						status = 1;

						// Clears every row selection so that the footer and a row are never chosen
						// at the same time.
						for (int i = 0; i < linkedInFilterParticipants.size(); i++) {
							linkedInFilterParticipants.get(i).radioStatus = false;
						}
						adapter.notifyDataSetChanged();

					}

				}
			});

			// Sends the cached LinkedIn profile. It uses the first candidate whose radioStatus is
			// set as the target participant; with no candidates, or none selected, it uses the
			// constructor without a pid, so pid stays 0.
			proceedNjoin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SharedPreferences linkedinPrefs = getActivity()
							.getSharedPreferences("profile_info",
									getActivity().MODE_PRIVATE);
					String statusTextShared = linkedinPrefs.getString(
							"linkedinstatus", "");
					GlobalHandler.displayLog("Status test Shares",
							statusTextShared);

					String agLinkedinId;
					int mypid;
					// An empty candidate list means no entry matched the user's LinkedIn name.
					if (0 == linkedInFilterParticipants.size()) {

						sendProfileDetails = new SendProfileDetailsTask(
								linkedinID, linkedinfName, linkedinlName,
								linkedinEmail, linkedinPictureUrl,
								linkedinCompany, statusTextShared,
								linkedinTitle);
						sendProfileDetails.execute();
					} else {
						// Stays true until a selected row is found, so that the fallback send
						// below runs only when nothing was picked.
						boolean linked = true;
						for (int i = 0; i < linkedInFilterParticipants.size(); i++) {

							if (linkedInFilterParticipants.get(i).radioStatus) {

								agLinkedinId = linkedInFilterParticipants
										.get(i).agLinkedinId;

								mypid = linkedInFilterParticipants.get(i).agParticipantID;

								// Stores the chosen participant ID before sending; commit writes
								// it synchronously.
								SharedPreferences.Editor editor = partiLinkedinID.edit();
								editor.putLong(
										"participantlid",
										linkedInFilterParticipants.get(i).agParticipantID);

								editor.commit();

								sendProfileDetails = new SendProfileDetailsTask(
										linkedinID, linkedinfName,
										linkedinlName, linkedinEmail,
										linkedinPictureUrl, linkedinCompany,
										mypid, statusTextShared, linkedinTitle);
								sendProfileDetails.execute();
								linked = false;
								// Only the first selected row is sent, and the loop stops there.
								break;
							}

						}

						if (linked) {

							sendProfileDetails = new SendProfileDetailsTask(
									linkedinID, linkedinfName, linkedinlName,
									linkedinEmail, linkedinPictureUrl,
									linkedinCompany, statusTextShared,
									linkedinTitle);
							sendProfileDetails.execute();
						}

					}
				}
			});

			filterLinkedin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					initiatePopupWindow(v);
				}

			});

		} else {

			// The same three conditions as in the row listener, so rows react only for registered
			// users.
			if (null != userDetails && null != userDetails.partisipentId
					&& userDetails.partisipentId.length() > 0 && IS_USER) {

				listParticipants.setOnItemClickListener(listViewListener);
			}
		}

	}

	public LinearLayout notInTheList;
	RadioButton notInTheListRadioButton;

	ImageView choooseImgview;
	ImageView connectToLinkedin;
	LinearLayout chooseLinkedin;
	RelativeLayout linkedinNotinthelist;

	/**
	 * The view slides up from one own-height below to its place over 1000 ms. For example, a 120
	 * px button starts 120 px lower. A view that has not been laid out yet has height 0 and does
	 * not move.
	 */
	public void slideToTop(View view) {
		TranslateAnimation animate = new TranslateAnimation(0, 0,
				view.getHeight(), 0);
		animate.setDuration(1000);
		view.startAnimation(animate);
		// Visibility is set after the animation starts, so a hidden button appears and animates
		// in.
		view.setVisibility(View.VISIBLE);
	}

	Button filterLinkedin;

	/**
	 * Reads the stored LinkedIn record for this session. When a row exists, LP_ID is parsed into
	 * selectedParticipantId, and a non-numeric value throws. Without a row the current value is
	 * returned unchanged.
	 */
	private long getParticipantID() {

		LinkedinDBAdapter agLinkedinAdapter = new LinkedinDBAdapter(context);
		agLinkedinAdapter.open();
		Cursor agLinkedinCursor = agLinkedinAdapter.getProfileStatus(Integer
				.parseInt(agIntentStringId));
		// The activity manages the cursor while it is read. It has to stop managing the cursor
		// before closing it, which the block below does.
		this.getActivity().startManagingCursor(agLinkedinCursor);
		agLinkedinCursor.requery();

		LinkedinModel linkedin = new LinkedinModel();
		if (agLinkedinCursor.moveToFirst()) {

			linkedin.agLinkedinParticipantStatus = agLinkedinCursor
					.getString(agLinkedinCursor.getColumnIndex("L_PSTATUS"));
			linkedin.agLinkedinParticipantID = agLinkedinCursor
					.getString(agLinkedinCursor.getColumnIndex("LP_ID"));
			selectedParticipantId = Long
					.parseLong(linkedin.agLinkedinParticipantID);
		}

		// Releases the cursor and then the adapter, so each call to this method opens and closes
		// its own database connection.
		if (agLinkedinCursor != null && !agLinkedinCursor.isClosed()) {
			getActivity().stopManagingCursor(agLinkedinCursor);
			agLinkedinCursor.close();
		}

		agLinkedinAdapter.close();
		return selectedParticipantId;
	}

	/**
	 * Finds the list, proceed button and filter button and hooks up the search box. The proceed
	 * button starts hidden and the filter invisible until linkedSetUp shows them in LinkedIn mode.
	 */
	public void setParticipantsView() {

		agParticipantDbAdapter = new ParticipantDBAdapter(context);

		// Any date fmt1 parses from now on is read as GMT.
		fmt1.setTimeZone(TimeZone.getTimeZone("GMT"));

		listParticipants = (ListView) participantListFragment
				.findViewById(R.id.participants_linked_list);

		proceedNjoin = (ImageView) participantListFragment
				.findViewById(R.id.participants_link_proccednjoin);

		proceedNjoin.setVisibility(View.GONE);

		filterLinkedin = (Button) participantListFragment
				.findViewById(R.id.participants_filter);

		filterLinkedin.setVisibility(View.INVISIBLE);

		agParticipantsSearch = (EditText) participantListFragment
				.findViewById(R.id.search_participants);

		adapterAll = adapter;

		agParticipantsSearch.addTextChangedListener(filterTextWatcher);
		// Touching the search box clears it and closes any open details overlay. Returning false
		// lets the EditText still handle the touch, so it gains focus and can open the keyboard.
		agParticipantsSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				agParticipantsSearch.setText("");
				// Filters the current adapter with an empty query so that all of its rows come
				// back.
				filterTextWatcher.onTextChanged("", 0, 0, 0);
				agParticipantsSearch.clearFocus();

				removeCurrentOverLay();

				return false;
			}
		});
	}

	/**
	 * Looks up the LinkedIn-mode views in the fragment and in the footer, sets their images and
	 * footer texts, and registers the row click listener.
	 */
	public void setLinkedinView() {
		chooseLinkedin = (LinearLayout) participantListFragment
				.findViewById(R.id.search_participants_ll);
		// In LinkedIn mode, rows react whatever the user's registration state is.
		listParticipants.setOnItemClickListener(listViewListener);
		proceedNjoin.setVisibility(View.VISIBLE);
		choooseImgview = (ImageView) participantListFragment
				.findViewById(R.id.participants_choose_hint);
		connectToLinkedin = (ImageView) participantListFragment
				.findViewById(R.id.participants_connect_hint);
		// These views come from footerView, not the fragment layout, so they only become visible
		// once LoadParticipants adds the footer.
		notInTheList = (LinearLayout) footerView
				.findViewById(R.id.linkedin_nointhelist);
		notInTheListRadioButton = (RadioButton) footerView
				.findViewById(R.id.participants_radiobutton);
		proceedNjoin = (ImageView) participantListFragment
				.findViewById(R.id.participants_link_proccednjoin);

		connectToLinkedin.setImageResource(R.drawable.dan_connect_banner);
		choooseImgview.setImageResource(R.drawable.chooseprofile_banner);
		((TextView) footerView
				.findViewById(R.id.participantlist_titletext))
				.setText("IKKE PÅ LISTEN HER?");
		((TextView) footerView
				.findViewById(R.id.participantlist_descriptiontext))
				.setText("DU FÅR BESKED I APP'EN, SÅ SNART DU ER KOMMET PÅ DELTAGERLISTEN");
		proceedNjoin
				.setImageResource(R.drawable.proceedandjoin_inactive_dan);
	}

	PopupWindow pwindo;

	/**
	 * Builds a new PopupWindow around the shared layout each time it is called and binds the four
	 * filter choices. Any exception here is printed and then ignored.
	 */
	private void initiatePopupWindow(View v) {
		try {

			TextView showall = (TextView) layout.findViewById(R.id.showall);
			TextView linkedin = (TextView) layout
					.findViewById(R.id.linkedin_participants);
			TextView connections = (TextView) layout
					.findViewById(R.id.connections);
			TextView favourites = (TextView) layout
					.findViewById(R.id.favourites);

			int[] location = new int[2];
			Point p = new Point();

			p.x = location[0];
			p.y = location[1];

			filterLinkedin.getLocationOnScreen(location);
			// Creating the PopupWindow
			pwindo = new PopupWindow(context);
			pwindo.setContentView(layout);
			pwindo.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			pwindo.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable lets the focusable popup receive outside touches and back
			// presses that dismiss it.
			pwindo.setBackgroundDrawable(new BitmapDrawable());
			pwindo.setTouchable(true);
			pwindo.setFocusable(true);
			// A touch outside the popup dismisses it and is consumed so that it does not reach the
			// views below.
			pwindo.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						pwindo.dismiss();
						return true;
					}

					return false;
				}

			});

			pwindo.setOutsideTouchable(false);

			// The popup then appears at the top-right of v's window, offset 15 px from the right
			// edge and 190 px down.
			pwindo.setAnimationStyle(R.style.PopupAnimation);

			// Displaying the popup at the specified location, + offsets.

			pwindo.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 15, 190);

			// Each choice applies its filter and closes the popup. The connections choice filters
			// only after its network request completes.
			showall.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					filterShowAll();
					pwindo.dismiss();
				}
			});
			linkedin.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					filterLinkedin();
					pwindo.dismiss();
				}
			});
			// GetConnectionList fetches the IDs in the background, and its onPostExecute calls
			// filterConnection.
			connections.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					getConnectionList = new GetConnectionList();
					getConnectionList.execute();
					pwindo.dismiss();
				}
			});
			favourites.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					// FilterFavouriteTask refetches favouritePids, whose contents filterFavourites
					// and startFragments then use.
					filterFavouriteTask = new FilterFavouriteTask();

					filterFavouriteTask.execute();
					pwindo.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Set by filterFavourites and by startFragments, then passed to the details fragment as
	 * favouriteFlag.
	 */
	boolean tofavourites = false;

	public void onResume() {
		super.onResume();

	}

	/**
	 * agCountFlag is true between onCreate and the next onPause.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		agCountFlag = true;
	}

	/**
	 * Cancels the sync and load tasks. A cancelled AsyncTask calls onCancelled instead of
	 * onPostExecute, so the database is closed and no follow-up task is chained.
	 */
	public void onPause() {
		super.onPause();

		if (fetchParticipants != null)
			fetchParticipants.cancel(true);
		if (loadParticipants != null)
			loadParticipants.cancel(true);
		agCountFlag = false;

		// Global cleanup through GlobalHandler on every pause.
		GlobalHandler.clearAllResources();
	}

	/**
	 * Keeps every participant with a non-empty name and binds a fresh adapter. allParticipants is
	 * filled only by LoadParticipants outside matching mode, so before that this shows an empty
	 * list. A null name would throw at isEmpty.
	 */
	public void filterShowAll() {
		ArrayList<ParticipantModel> linkedInFilterParticipants = new ArrayList<ParticipantModel>();
		linkedInFilterParticipants.clear();
		ParticipantModel model;
		for (int i = 0; i < allParticipants.size(); i++) {

			model = allParticipants.get(i);

			if (!model.agParticipantName.isEmpty()) {

				linkedInFilterParticipants.add(model);
			}

		}
		// participantsArray is refilled in place rather than replaced, so the new adapter and the
		// field share one list.
		participantsArray.clear();
		participantsArray.addAll(linkedInFilterParticipants);
		adapter = new ParticipantsListAdapter(context,
				R.layout.list_item_participant_linkedin, participantsArray,
				true);
		listParticipants.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Keeps participants whose agSocialType equals "Y", ignoring case, which marks them as
	 * LinkedIn-linked.
	 */
	public void filterLinkedin() {

		ArrayList<ParticipantModel> linkedInFilterParticipants = new ArrayList<ParticipantModel>();
		linkedInFilterParticipants.clear();

		ParticipantModel model;
		for (int i = 0; i < allParticipants.size(); i++) {

			model = allParticipants.get(i);

			if (model.agSocialType.equalsIgnoreCase("Y")) {

				linkedInFilterParticipants.add(model);
			}

		}
		participantsArray.clear();
		participantsArray.addAll(linkedInFilterParticipants);
		adapter = new ParticipantsListAdapter(context,
				R.layout.list_item_participant_linkedin, participantsArray,
				true);
		listParticipants.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Keeps participants whose LinkedIn ID appears among the fetched connection IDs. A HashSet
	 * gives constant-time lookups for each participant.
	 */
	public void filterConnection() {

		ArrayList<ParticipantModel> linkedInFilterParticipants = new ArrayList<ParticipantModel>();

		Set<String> connectionSet = new HashSet<String>(connectionIds);

		ParticipantModel model;
		for (int i = 0; i < allParticipants.size(); i++) {

			model = allParticipants.get(i);

			if (connectionSet.contains(model.agLinkedinId)) {

				linkedInFilterParticipants.add(model);
			}

		}

		// Counts distinct connection IDs, not matched participants. For example, IDs [a, b, b, c]
		// give 3 even if only one participant matches.
		connectionSize = connectionSet.size();
		participantsArray.clear();
		participantsArray.addAll(linkedInFilterParticipants);
		adapter = new ParticipantsListAdapter(context,
				R.layout.list_item_participant_linkedin, participantsArray,
				true);
		listParticipants.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Keeps participants whose ID is in favouritePids. Unlike the other filters, it builds the
	 * adapter with false as its last argument.
	 */
	public void filterFavourites() {
		ArrayList<ParticipantModel> linkedInFilterParticipants = new ArrayList<ParticipantModel>();
		linkedInFilterParticipants.clear();

		Set<Integer> favSet = new HashSet<Integer>(favouritePids);

		ParticipantModel model;

		for (int i = 0; i < allParticipants.size(); i++) {

			model = allParticipants.get(i);

			if (favSet.contains(model.agParticipantID)) {

				linkedInFilterParticipants.add(model);
			}

		}
		participantsArray.clear();
		participantsArray.addAll(linkedInFilterParticipants);
		adapter = new ParticipantsListAdapter(context,
				R.layout.list_item_participant_linkedin, participantsArray,
				false);
		listParticipants.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Marks the list as showing favourites.
		tofavourites = true;

	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Delegates to the current adapter's filter. Before any adapter has been bound, nothing is
		// filtered.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (adapter != null)
				adapter.getFilter().filter(s);
		}

	};
	int list_pos = 0;
	private ArrayList<Integer> anArray = new ArrayList<Integer>();
	String linkedinID = "";
	String linkedinfName = "";
	String linkedinlName = "";
	String linkedinCompany = "";
	String linkedinLocation = "";
	String linkedinPictureUrl = "";
	String linkedinEmail = "";
	String linkedinTitle = "";
	String profilePic = "";
	String accessToken = "";
	LinkedinLoginModel linkedinLoginModel;
	LinkedinModel linkedinModel = new LinkedinModel();
	final Handler handler = new Handler();
	/**
	 * In matching mode these are the candidate rows bound to the adapter, and the row listener and
	 * proceed button read and toggle their radioStatus.
	 */
	ArrayList<ParticipantModel> linkedInFilterParticipants = new ArrayList<ParticipantModel>();
	/**
	 * Unfiltered source for the popup filters, refilled from participantsArray after each
	 * non-matching load.
	 */
	ArrayList<ParticipantModel> allParticipants = new ArrayList<ParticipantModel>();
	/**
	 * Participant IDs that are favourites, as returned by FilterFavouriteTask.
	 */
	ArrayList<Integer> favouritePids = new ArrayList<Integer>();
	DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
	/**
	 * true means a row tap opens the details view; false means a tap toggles that row's selection
	 * while matching.
	 */
	boolean toLinkedDetails = true;
	boolean notintheList = false;
	/**
	 * 1 when the footer's "not in the list" choice is selected, 0 otherwise.
	 */
	int status = 0;
	String activeParticipantId;
	SharedPreferences accessTokenPref;
	SlidingLayer mSlidingLayer;

	/**
	 * Incremental sync. It sends the stored update and delete times, removes the rows the server
	 * reports as deleted, upserts the returned participants and then moves the stored times
	 * forward.
	 */
	private class FetchParticipantsTask extends
			AsyncTask<Void, Void, Void> {
		private String ses_id;
		private ProgressDialog progressDialog;

		public FetchParticipantsTask(String agSessionId) {
			ses_id = agSessionId;
		}

		String agTimeStampParticipant, agDeletedTimeParticipant;

		@Override
		protected void onPreExecute() {
			// No dialog is shown while the LinkedIn status screen flag is set.
			if (!GlobalHandler.onLinkedInStatusScreen)
				progressDialog = ProgressDialog.show(context, "",
						"Please wait...", true);

			// Opened on the main thread and closed in onPostExecute or onCancelled, so the
			// background sync runs with the adapter open.
			agParticipantDbAdapter.open();
			// GET THE LAST UPDATED TIME
			long stampParticipant = agParticipantDbAdapter
					.getRecentUpdatedDateParticipant(Integer.parseInt(ses_id),
							Integer.parseInt(agDashItemID)) + 1;
			// One is added to each stored time so that the server is asked only for changes after
			// it. For example, a stored update time of 1700 is sent as timestamp=1701.
			agTimeStampParticipant = String.valueOf(stampParticipant);
			// GET THE LATEST DELETED TIME
			agDeletedTimeParticipant = String
					.valueOf(agParticipantDbAdapter
							.getLastDeletedTimeParticipant(
									Integer.parseInt(ses_id),
									Integer.parseInt(agDashItemID)) + 1);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				// Query parameters: app ID, session, dashboard item, the two times and type=list.
				String myUrl = GlobalHandler._agBaseGeneralUrl
						+ "participant/list?appId=" + GlobalHandler._agAppId
						+ "&sid=" + ses_id + "&did=" + agDashItemID
						+ "&timestamp=" + agTimeStampParticipant + "&deleted="
						+ agDeletedTimeParticipant + "&type=list";

				GlobalHandler.displayLog(
						"Participants Url in Participants View", myUrl);
				// The request is an HTTP PUT whose parameters are all in the query string.
				HttpPut get = new HttpPut(myUrl);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());

				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);
				// Any other status leaves the database untouched. onPostExecute still loads the
				// cached rows.
				if (rp.getStatusLine().getStatusCode() == 200) {
					String results_json = EntityUtils.toString(rp.getEntity());

					JSONObject root = new JSONObject(results_json);

					JSONObject deleteI;

					// Deletions and the last-deleted time are applied whatever the success value
					// is. A missing "deleted" or "lastDeleted" key throws and ends the whole sync
					// in the catch below.
					String success = root.getString("success");
					// CATCH THE DELETED JSON array
					JSONArray deleteItems = root.getJSONArray("deleted");

					// Each deleted entry's item_id is removed for this session.
					for (int i = 0; i < deleteItems.length(); i++) {
						deleteI = deleteItems.getJSONObject(i);
						agParticipantDbAdapter.removeAParticipant(
								Integer.parseInt(ses_id),
								deleteI.getInt("item_id"));

					}
					// UPDATE THIS TIME

					String deleted_time = root.getString("lastDeleted");
					GlobalHandler.displayLog(
							"this is the last deleted date ", deleted_time);
					// Epoch milliseconds are divided by 1000 to get seconds. For example,
					// 1,700,000,000,500 ms is stored as 1,700,000,000.
					aDate = fmt1.parse(deleted_time);
					long _deleted = aDate.getTime() / 1000;
					GlobalHandler.displayLog(
							"this is the last deleted date unix time stamp ",
							String.valueOf(_deleted));

					agParticipantDbAdapter.setLastDeletedTimeParticipant(
							_deleted, Integer.parseInt(ses_id),
							Integer.parseInt(agDashItemID));

					// New and changed participants are processed only when success is "true",
					// ignoring case.
					if (success.equalsIgnoreCase("true")) {
						JSONObject result1;
						ParticipantModel participant;
						JSONObject result;
						JSONArray results = root.getJSONArray("data");
						JSONObject partner_json = root
								.getJSONObject("partner");
						String pgImgUrl = "http://"
								+ partner_json.getString("file_location");
						// Each element wraps its fields in a "Participant" object. name, title,
						// company, isSocialType, mediaType, mediaTypeId, statusText, image and
						// updated must be present, or getString throws and the remaining items are
						// skipped.
						for (int i = 0; i < results.length(); i++) {
							result1 = results.getJSONObject(i);
							result = result1.getJSONObject("Participant");
							participant = new ParticipantModel();
							participant.agParticipantID = result.getInt("id");
							participant.agSessionID = Integer.parseInt(ses_id);
							participant.agItemID = Integer
									.parseInt(agDashItemID);
							participant.agParticipantName = result
									.getString("name");
							participant.agParticipantJobTitle = result
									.getString("title");
							participant.agParticipantCompany = result
									.getString("company");
							// Optional fields fall back to empty strings when the key is absent.
							participant.userMail = result.has("email") ? result
									.getString("email") : "";
							participant.mobileNumber = result
									.has("mobile_no") ? result
									.getString("mobile_no") : "";
							participant.descriptionOfuser = result
									.has("description") ? result
									.getString("description") : "";

							if (result.getString("isSocialType")
									.equalsIgnoreCase("")) {
								participant.agSocialType = "";
							} else {
								participant.agSocialType = result
										.getString("isSocialType");
							}

							if (result.getString("mediaType")
									.equalsIgnoreCase("")) {
								participant.agMediaType = "";
							} else {
								participant.agMediaType = result
										.getString("mediaType");
							}

							if (result.getString("mediaTypeId")
									.equalsIgnoreCase("")) {
								participant.agLinkedinId = "";
							} else {
								participant.agLinkedinId = result
										.getString("mediaTypeId");
							}

							if (result.getString("statusText")
									.equalsIgnoreCase("")) {
								participant.agStatusText = "";
							} else {
								participant.agStatusText = result
										.getString("statusText");
							}

							// profileActive is optional and becomes "" when it is missing or
							// empty.
							if (result.has("profileActive")
									&& !result.getString("profileActive")
											.equalsIgnoreCase("")) {
								participant.agProfileActiveStatus = result
										.getString("profileActive");
							} else {
								participant.agProfileActiveStatus = "";
							}

							if (result.getString("image").equalsIgnoreCase("")) {
								participant.agParticipantListImageUrl = "";
								participant.agParticipantDetailImageUrl = "";
							} else {
								if (result.getString("image").startsWith("http")) {
									participant.agParticipantListImageUrl = result
											.getString("image");

									participant.agParticipantDetailImageUrl = result
											.getString("image");
								} else {
									participant.agParticipantListImageUrl = pgImgUrl
											+ result.getString("image");

									participant.agParticipantDetailImageUrl = pgImgUrl
											+ result.getString("image");
									System.out.println(result
											.getString("image"));
								}
							}

							// The updated time is stored as epoch seconds, parsed the same way as
							// lastDeleted.
							aDate = fmt1.parse(result.getString("updated"));
							participant.agParticipantUpdatedDate = aDate
									.getTime() / 1000;

							// Upsert: when update reports no row changed, the participant is
							// inserted.
							if (!agParticipantDbAdapter
									.updateParticipant(participant)) {
								agParticipantDbAdapter
										.insertParticipant(participant);
							}

							// The detail table is upserted separately by participant ID.
							if (!agParticipantDbAdapter
									.updateParticipantDetail(
											participant.agParticipantID,
											participant)) {
								agParticipantDbAdapter
										.insertParticipantDetail(participant);
							}

						}
						// NOW, FINALLY, UPDATE THE LAST UPDATED TIME
						agParticipantDbAdapter.setLastUpdatedTimeParticipant(
								Integer.parseInt(ses_id),
								Integer.parseInt(agDashItemID));
						// These bookkeeping calls run only after the whole data array has been
						// stored. An exception partway through skips them, so the next sync sends
						// the old time again and downloads the same items.
						agParticipantDbAdapter.setNewItemCount(
								Integer.parseInt(ses_id),
								Integer.parseInt(agDashItemID));
						agParticipantDbAdapter.setDeletedItemCount(
								Integer.parseInt(ses_id),
								Integer.parseInt(agDashItemID));
					}
				}
			} catch (Exception e) {
				// Failures are only logged; onPostExecute still loads whatever the database holds.
				Log.e("Participants View", "Error loading JSON", e);

			}
			if (isCancelled()) {
			}
			return null;
		}

		/**
		 * Closes the database and the dialog. No load follows a cancelled sync.
		 */
		@Override
		protected void onCancelled() {
			agParticipantDbAdapter.close();
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}

		// ONCE THE BACKGROUND WORK IS DONE
		@Override
		protected void onPostExecute(Void result) {
			// Closes the sync's connection before LoadParticipants opens it again in its own
			// onPreExecute.
			agParticipantDbAdapter.close();
			LoadParticipants loadparticipants1 = new LoadParticipants();
			if (loadparticipants1 != null)
				loadparticipants1.execute();

			// The dialog is dismissed only when the status screen flag is clear at this point.
			if (progressDialog != null && !GlobalHandler.onLinkedInStatusScreen) {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}
	}

	/**
	 * Reads the stored participants into a list of its own, which becomes participantsArray once
	 * done, and binds them to the list. In LinkedIn matching mode it narrows them to the entries
	 * that match the user's LinkedIn name.
	 */
	private class LoadParticipants extends AsyncTask<Void, Void, Void> {
		/**
		 * loadedParticipants is filled on the background thread and published to participantsArray
		 * only in onPostExecute.
		 */
		Cursor agParticipantCursor;
		ArrayList<ParticipantModel> loadedParticipants = new ArrayList<ParticipantModel>();
		Activity hostActivity;

		@Override
		protected void onPreExecute() {

			// The database is opened on the main thread before the background query runs.
			agParticipantDbAdapter.open();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				// Rows for this session and dashboard item.
				agParticipantCursor = agParticipantDbAdapter
						.getAllParticipants(Integer.parseInt(agIntentStringId),
								Integer.parseInt(agDashItemID));

				Log.i(agParticipantCursor.toString(), "Cursor");

				// context is set in onCreateView. If getActivity returns null because the fragment
				// is detached, startManagingCursor throws; the exception is caught, and an empty
				// list is published.
				if (context != null) {

					hostActivity = getActivity();
					hostActivity.startManagingCursor(agParticipantCursor);
					agParticipantCursor.requery();

					if (agParticipantCursor.moveToFirst()) {
						ParticipantModel participant;
						do {
							participant = new ParticipantModel();
							// The ID column is read as a string and parsed, so a non-numeric value
							// aborts the whole load.
							participant.agParticipantID = Integer
									.parseInt(agParticipantCursor
											.getString(agParticipantCursor
													.getColumnIndex("ID")));
							participant.agParticipantName = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex("NAME"));
							participant.agParticipantJobTitle = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex("JOB_TITLE"));
							participant.agParticipantListImageUrl = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex("LIST_IMAGE_URL"));
							participant.descriptionOfuser = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex(ParticipantModel._DESCRIPTION));
							participant.agParticipantUpdatedDate = agParticipantCursor
									.getLong(agParticipantCursor
											.getColumnIndex("LIST_IMAGE_URL"));
							participant.agParticipantCompany = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex("COMPANY"));

							participant.agSocialType = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex("SOCIAL_TYPE"));

							participant.agMediaType = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex("MEDIA_TYPE"));
							participant.agLinkedinId = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex("LINKEDIN_ID"));

							participant.agStatusText = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex("STATUS_TEXT"));

							participant.agProfileActiveStatus = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex("ACTIVE_STATUS"));
							participant.userMail = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex("EMAIL"));
							participant.mobileNumber = agParticipantCursor
									.getString(agParticipantCursor
											.getColumnIndex(ParticipantModel._MOBILE));

							loadedParticipants.add(participant);
						} while (agParticipantCursor.moveToNext());
					}
				}
			} catch (Exception e) {
				// Log the db error
				Log.e("Participant View", "Error loading the database", e);
				// Return null data
				return null;
			}

			finally {
				// The cursor is closed on both the success and the error path, after the activity
				// stops managing it.
				if (agParticipantCursor != null
						&& !agParticipantCursor.isClosed()) {
					if (hostActivity != null)
						hostActivity.stopManagingCursor(agParticipantCursor);
					agParticipantCursor.close();
				}
			}

			// Return data
			return null;

		}

		@Override
		protected void onCancelled() {
			agParticipantDbAdapter.close();
		}

		@Override
		protected void onPostExecute(Void result) {
			agParticipantDbAdapter.close();
			// From here on, participantsArray is the loaded list object, and later filters refill
			// this object in place.
			participantsArray = loadedParticipants;

			if (GlobalHandler.participantFromLinkedIn) {

				// A non-zero selectedParticipantId means a profile was already chosen. The user is
				// alerted, the back stack is popped and the previous candidates are bound; the
				// matching below still runs afterwards.
				if (selectedParticipantId != 0) {
					GlobalHandler
							.AlertDialog("Message",
									"You Have already selected a Profile",
									"OK", context);

					getFragmentManager().popBackStack();

					adapter = new ParticipantsListAdapter(context,
							R.layout.list_item_participant_linkedin,
							linkedInFilterParticipants, true);

					listParticipants.setAdapter(adapter);

				}

				// A new candidate list for this load; the adapters bound earlier keep their old
				// list.
				linkedInFilterParticipants = new ArrayList<ParticipantModel>();
				listParticipants.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				String[] names;

				int i;
				ParticipantModel model;

				Log.e("Testing", "linkedinfName  " + linkedinfName
						+ "  linkedinlName  " + linkedinlName);

				// Pass 1 keeps names whose first and last space-separated words equal the LinkedIn
				// first and last name, ignoring case. For example, "alpha beta gamma" matches
				// first name "alpha" and last name "gamma".
				for (i = 0; i < participantsArray.size(); i++) {

					model = participantsArray.get(i);
					// The name is split on single spaces, so leading or doubled spaces produce
					// empty words that match only an empty preference value.
					names = model.agParticipantName.toLowerCase().split(" ");

					if (names.length > 0) {
						if (names[0].equalsIgnoreCase(linkedinfName
								.toLowerCase())) {

							if (names[names.length - 1]
									.equalsIgnoreCase(linkedinlName
											.toLowerCase())) {
								linkedInFilterParticipants.add(model);
								Log.e("Full name", "fullname  "
										+ model.agParticipantName);
							}
						}
					}
				}

				// Pass 2 runs only when pass 1 found nothing, and keeps names whose last word
				// equals the LinkedIn last name.
				if (linkedInFilterParticipants.size() <= 0) {

					for (i = 0; i < participantsArray.size(); i++) {
						model = participantsArray.get(i);
						names = model.agParticipantName.toLowerCase().split(" ");

						if (names.length > 0) {
							if (names[names.length - 1]
									.equalsIgnoreCase(linkedinlName
											.toLowerCase())) {
								linkedInFilterParticipants.add(model);

								Log.e("LastName", "LastName " + linkedinlName);
							}
						}
					}
				}

				// Pass 3 runs only when the earlier passes found nothing. It needs a matching
				// first word and a company equal to the cached value stored under "industry",
				// ignoring case.
				if (linkedInFilterParticipants.size() <= 0) {

					for (i = 0; i < participantsArray.size(); i++) {
						model = participantsArray.get(i);
						names = model.agParticipantName.toLowerCase().split(" ");

						if (names.length > 0) {
							if (names[0].equalsIgnoreCase(linkedinfName
									.toLowerCase())) {
								if (model.agParticipantCompany
										.equalsIgnoreCase(linkedinCompany
												.toLowerCase())) {
									linkedInFilterParticipants.add(model);
									Log.e("firstName", "fistName "
											+ linkedinfName + " "
											+ linkedinCompany);
								}
							}
						}
					}
				}

				// Pass 4 is the widest: a matching first word alone.
				if (linkedInFilterParticipants.size() <= 0) {

					for (i = 0; i < participantsArray.size(); i++) {
						model = participantsArray.get(i);
						names = model.agParticipantName.toLowerCase().split(" ");

						if (names.length > 0) {
							if (names[0].equalsIgnoreCase(linkedinfName
									.toLowerCase())) {

								linkedInFilterParticipants.add(model);
								Log.e("firstName", "fistName Only  "
										+ linkedinfName);

							}
						}
					}
				}

				// The candidate list, possibly empty, is what the adapter shows and what the row
				// listener and proceed button operate on.
				adapter = new ParticipantsListAdapter(context,
						R.layout.list_item_participant_linkedin,
						linkedInFilterParticipants, true);

				// The footer is added before setAdapter, which older ListView versions require for
				// footers to appear.
				listParticipants.addFooterView(footerView);
				listParticipants.setAdapter(adapter);

				// Row taps now toggle selection, and the flag is reset so that the next load shows
				// the normal list.
				toLinkedDetails = false;
				GlobalHandler.participantFromLinkedIn = false;

			} else {

				// allParticipants gets a separate copy, so the filters can clear participantsArray
				// without losing the full list.
				allParticipants = new ArrayList<ParticipantModel>();
				allParticipants.clear();
				allParticipants.addAll(participantsArray);
				// Pass results to ListViewAdapter Class
				adapter = new ParticipantsListAdapter(context,
						R.layout.list_item_participant_linkedin,
						participantsArray, true);

				// Binds the Adapter to the ListView

				listParticipants.setAdapter(adapter);

				toLinkedDetails = true;
			}

			// The favourites are refreshed after every load, using the current
			// selectedParticipantId as pid.
			new FilterFavouriteTask().execute();
		}
	}

	/**
	 * Dispatches row taps by mode: LinkedIn details, selection toggling while matching, or details
	 * for a registered user.
	 */
	AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The keyboard is hidden and the search box loses focus before any dialog or overlay
			// opens.
			setHideSoftKeyboard(agParticipantsSearch);
			agParticipantsSearch.clearFocus();

			SharedPreferences customSharedPreference = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			boolean IS_USER = customSharedPreference.getBoolean("IS_USER", false);

			// The AdapterView's item, which is a ParticipantModel for normal rows. The instanceof
			// checks below skip anything else.
			final Object itemAtPosition = arg0.getItemAtPosition(position);

			// Any row tap in LinkedIn mode resets the footer's look to unselected.
			if (linkedinFlag) {
				notInTheList.setBackgroundResource(R.color.white);
				notInTheListRadioButton
						.setButtonDrawable(R.drawable.normal_radio_btn);

				// Only rows whose agSocialType is "Y" respond. The user's own stored LinkedIn
				// record must exist and must not be InActive or Rejected for details to open.
				if (toLinkedDetails) {

					if (adapter.get(position).agSocialType
							.equalsIgnoreCase("Y")) {
						LinkedinDBAdapter agLinkedinAdapter = new LinkedinDBAdapter(context);
						agLinkedinAdapter.open();
						Cursor agLinkedinCursor = agLinkedinAdapter
								.getProfileStatus(Integer
										.parseInt(agIntentStringId));
						// Managed and requeried like the cursor in getParticipantID, and released
						// after the branches below.
						getActivity().startManagingCursor(agLinkedinCursor);
						agLinkedinCursor.requery();

						LinkedinModel linkedin = new LinkedinModel();
						if (agLinkedinCursor.moveToFirst()) {

							linkedin.agLinkedinParticipantStatus = agLinkedinCursor
									.getString(agLinkedinCursor
											.getColumnIndex("L_PSTATUS"));
							linkedin.agLinkedinParticipantID = agLinkedinCursor
									.getString(agLinkedinCursor
											.getColumnIndex("LP_ID"));
							selectedParticipantId = Long
									.parseLong(linkedin.agLinkedinParticipantID);

							GlobalHandler.displayLog("Status",
									linkedin.agLinkedinParticipantStatus
											+ linkedin.agLinkedinParticipantID);

							// Both statuses block the details view and show a message instead.
							if ((linkedin.agLinkedinParticipantStatus != null)
									&& (linkedin.agLinkedinParticipantStatus
											.equalsIgnoreCase("InActive") || linkedin.agLinkedinParticipantStatus
											.equalsIgnoreCase("Rejected"))) {

								String heading = "Message";

								String message;

								AlertDialog.Builder aboutDialog = new AlertDialog.Builder(
										context);
								// Only the Rejected message gets a title.
								if (linkedin.agLinkedinParticipantStatus
										.equalsIgnoreCase("Rejected")) {
									
									aboutDialog.setTitle(heading);
								}
								
								if (linkedin.agLinkedinParticipantStatus
										.equalsIgnoreCase("Rejected")) {
									
									message = "Your request has been Rejected";
								} else {
									
									message = "Please wait for your account to be active on participants list to enable this option";
								}
								
								
								aboutDialog.setMessage(message);
								aboutDialog.setPositiveButton(
										"OK", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();

											}
										});
								aboutDialog.show();

							} else if (itemAtPosition instanceof ParticipantModel) {
								// Opens details with the user's own LinkedIn participant ID from
								// the stored record.
								ParticipantModel model = (ParticipantModel) (itemAtPosition);
								startFragments(position,
										linkedin.agLinkedinParticipantID, model);

							}
						} else {
							// No stored LinkedIn record for this session, so the user is asked to
							// connect first.
							String heading = "Message";
							String message = "Connect with Linkedin to enable profile viewer";
							AlertDialog.Builder aboutDialog = new AlertDialog.Builder(
									context);
							aboutDialog.setTitle(heading);
							aboutDialog.setMessage(message);
							aboutDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									});
							aboutDialog.show();
						}

						// The cursor and adapter are released after whichever branch ran.
						if (agLinkedinCursor != null
								&& !agLinkedinCursor.isClosed()) {
							getActivity().stopManagingCursor(agLinkedinCursor);
							agLinkedinCursor.close();
						}
						agLinkedinAdapter.close();
					}

				} else {

					// While matching, a tap selects the tapped row and clears the others. Tapping
					// the same row again deselects it. For example, tapping row 1 of three gives
					// [F, T, F], and tapping it again gives [F, F, F].
					slideToTop(proceedNjoin);

					for (int i = 0; i < linkedInFilterParticipants.size(); i++) {

						if (i == position) {

							// The tapped position is kept as the proceed button's tag.
							proceedNjoin.setTag(position);

							linkedInFilterParticipants.get(i).radioStatus = !linkedInFilterParticipants
									.get(i).radioStatus;
						} else {
							linkedInFilterParticipants.get(i).radioStatus = false;
						}

					}
					adapter.notifyDataSetChanged();
				}

			} else if (null != userDetails && null != userDetails.partisipentId
					&& userDetails.partisipentId.length() > 0 && IS_USER) {

				// Plain mode: details open with the stored user's participant ID.
				if (itemAtPosition instanceof ParticipantModel) {
					ParticipantModel model = (ParticipantModel) (itemAtPosition);
					startFragments(position, userDetails.partisipentId, model);
				}
			}

		}

		// Builds the details bundle and hands it to showPartisipantDetails. MY_ID comes from the
		// stored user when IS_USER is set, otherwise from selectedParticipantId when IS_LINKID is
		// set, and is left out when neither applies.
		private void startFragments(int position, String prtsId,
				ParticipantModel model) {

			SharedPreferences customSharedPreference = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			boolean IS_USER = customSharedPreference.getBoolean("IS_USER",
					false);
			boolean IS_LINKED = customSharedPreference.getBoolean("IS_LINKID",
					false);

			Bundle bundle = new Bundle();

			if (null != userDetails && IS_USER) {
				bundle.putString("MY_ID", userDetails.partisipentId);
			} else if (null != linkedinModel && IS_LINKED) {
				bundle.putString("MY_ID", selectedParticipantId + "");
			}
			// The participant ID is taken from the adapter's item at this position.
			bundle.putInt("participantID", adapter.get(position).agParticipantID);
			bundle.putString("DASH_ID", agDashItemID);
			bundle.putString("sessionID", sessionID + "");
			bundle.putBoolean("linkedinFlag", linkedinFlag);

			// favouriteFlag is true when the participant at this position in participantsArray is
			// in favouritePids.
			Set<Integer> favSet = new HashSet<Integer>(favouritePids);

			if (favSet.contains(participantsArray.get(position).agParticipantID)) {

				tofavourites = true;
			} else {
				tofavourites = false;
			}

			bundle.putBoolean("favouriteFlag", tofavourites);

			bundle.putParcelable("PARTISIPANT_DETAILS", model);

			// The details fragment is shown only when the host activity's parent is a
			// DashboardTabActivity.
			Activity act = getActivity().getParent();
			if (act != null && act instanceof DashboardTabActivity) {
				showPartisipantDetails(ParticipantsListFragment.this, bundle);
			}

			Log.d("TAG", "JUST");
			return;

		}
	};

	/**
	 * Runs after a profile registration is confirmed. It starts a fresh sync and switches the
	 * screen out of matching mode: the proceed button and hint are hidden, the search bar is shown
	 * and the footer is removed.
	 */
	private void callDashBoard() {

		Log.e("ddddd", "vvvvvv");
		// The sync starts at once, without the delay used in onCreateView.
		fetchParticipants = new FetchParticipantsTask(agIntentStringId);
		fetchParticipants.execute();
		proceedNjoin = (ImageView) participantListFragment
				.findViewById(R.id.participants_link_proccednjoin);

		proceedNjoin.setVisibility(View.GONE);

		choooseImgview.setVisibility(View.GONE);
		chooseLinkedin.setVisibility(View.VISIBLE);

		// Removes the footer added for matching mode.
		listParticipants.removeFooterView(footerView);
		// Works both when the host activity is the DashboardTabActivity itself and when it is that
		// activity's child.
		if (getActivity().getParent() == null)
			((DashboardTabActivity) getActivity()).setLoggedInLinkedInBarConnected();
		else
			((DashboardTabActivity) getActivity().getParent()).setLoggedInLinkedInBarConnected();


		proceedNjoin.setImageResource(R.drawable.proceedandjoin_inactive_dan);

	}
	
	SendProfileDetailsTask sendProfileDetails;

	/**
	 * Sends the cached LinkedIn profile to the server for this session and returns the resulting
	 * status text. The resulting LinkedIn record is stored only when the user confirms the result
	 * dialog.
	 */
	private class SendProfileDetailsTask extends AsyncTask<Void, Void, String> {

		private String lid = "", fname = "", lname = "", email = "",
				limageurl = "", lcompany = "";
		private String ltitle = "", statusText = "";
		/**
		 * Set only by the first constructor; the second leaves it at 0, which is sent as pid=0.
		 */
		private int pid;

		public SendProfileDetailsTask(String lid, String fname, String lname,
				String email, String limageurl, String lcompany, int pid,
				String statusText, String ltitle) {

			this.lid = lid;
			this.fname = fname;
			this.lname = lname;
			this.email = email;
			this.limageurl = limageurl;
			this.lcompany = lcompany;
			this.ltitle = ltitle;
			this.pid = pid;
			this.statusText = statusText;
		}

		public SendProfileDetailsTask(String lid, String fname, String lname,
				String email, String limageurl, String lcompany,
				String statusText, String ltitle) {

			this.lid = lid;
			this.fname = fname;
			this.lname = lname;
			this.email = email;
			this.limageurl = limageurl;
			this.lcompany = lcompany;
			this.statusText = statusText;
			this.ltitle = ltitle;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Opened on the main thread. The dialog handlers for Active and InActive close it
			// after inserting the record.
			aglinkedinAdapter.open();

		}

		@Override
		protected String doInBackground(Void... params) {

			String statusResult = null;

			try {
				// The stored record is built from the fragment's cached profile fields, not from
				// the constructor arguments.
				linkedinModel = new LinkedinModel();
				linkedinModel.agSessionID = sessionID;

				linkedinModel.agLinkedinId = linkedinID;

				linkedinModel.agLinkedinFirstName = linkedinfName;

				linkedinModel.agLinkedinLastName = linkedinlName;

				linkedinModel.agLinkedinPictureurl = linkedinPictureUrl;

				linkedinModel.agLinkedinLocation = linkedinLocation;

				linkedinModel.agLinkedinIndustry = linkedinCompany;

				linkedinModel.agLinkedinTitle = linkedinTitle;

				linkedinModel.agLinkedinEmail = linkedinEmail;

				// Text values are URL-encoded as UTF-8 and the image URL is appended as it is.
				// GlobalHandler.getRegId supplies the value parameter, and device_type is A.
				String myUrl = GlobalHandler._agBaseGeneralUrl
						+ "participant/selectProfile?" + "appId="
						+ GlobalHandler._agAppId + "&sid=" + agIntentStringId
						+ "&did=" + agDashItemID + "&pid=" + pid

						+ "" + "&value="
						+ GlobalHandler.getRegId(getActivity()) + "&firstName="
						+ URLEncoder.encode(fname, "utf-8") + "&lastName="
						+ URLEncoder.encode(lname, "utf-8") + "&email="
						+ URLEncoder.encode(email, "utf-8") + "&company="
						+ URLEncoder.encode(lcompany, "utf-8") + "&image="
						+ limageurl

						+ "&mediaType=Linkedin&mediaTypeId="
						+ URLEncoder.encode(lid, "utf-8") + "" + "&title="
						+ URLEncoder.encode(ltitle, "utf-8") + "&value="
						+ GlobalHandler.getRegId(context)
						+ "&statusText="+ URLEncoder.encode(statusText, "utf-8")+ ""
						+ "&device_type=A" ;

				GlobalHandler.displayLog("Profile Detaisl Url", myUrl);

				// Like the other requests here, this is a PUT with all of its data in the query
				// string.
				HttpPut get = new HttpPut(myUrl);

				HttpParams httpParameters = new BasicHttpParams();

				// Set the timeout in milliseconds until a connection is
				// established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds
				// which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());

				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);

				// statusResult stays null on a non-200 response, a success value other than
				// "true", or any exception, and onPostExecute then shows an error toast.
				if (rp.getStatusLine().getStatusCode() == 200) {

					String results_json = EntityUtils.toString(rp.getEntity());

					JSONObject root = new JSONObject(results_json);

					String success = root.getString("success");

					if (success.equalsIgnoreCase("true")) {

						JSONObject jsonObj = root.getJSONObject("data");
						GlobalHandler.displayLog("Post", "Saved");
						GlobalHandler.displayLog("status",
								jsonObj.getString("status"));

						// The server's participant ID becomes the record's LP_ID, which
						// getParticipantID and the row listener later read.
						activeParticipantId = jsonObj.getString("participant");
						linkedinModel.agLinkedinParticipantID = activeParticipantId;
						linkedinModel.agLinkedinStatusText = statusText;
						statusResult = jsonObj.getString("status");
					} else {
						Log.e("Error", "Sending Details");
					}

				}

			} catch (Exception e) {
				Log.e("DashBoard", "Error loading JSON", e);
			}

			return statusResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Null and unknown statuses both end in the same error toast.
			if (result == null) {

				Toast.makeText(context, "An error occured", Toast.LENGTH_SHORT)
						.show();
			} else if (result.equalsIgnoreCase("Active")) {

				// An Active status stores the record with agStatus 1, but only when OK is pressed,
				// and then refreshes through callDashBoard.
				String heading = "Besked";
				String message = "Du er nu placeret på deltagerlisten med din LinkedIn profil.";

				AlertDialog.Builder aboutDialog = new AlertDialog.Builder(
						context);
				aboutDialog.setTitle(heading);
				aboutDialog.setMessage(message);
				aboutDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The record is written only from this OK handler, so a dialog
								// dismissed any other way stores nothing.
								linkedinModel.agLinkedinParticipantStatus = "Active";
								linkedinModel.agStatus = 1;

								aglinkedinAdapter
										.insertLinkedinDetail(linkedinModel);
								aglinkedinAdapter.close();

								dialog.dismiss();
								callDashBoard();

							}
						});
				aboutDialog.show();

			} else if (result.equalsIgnoreCase("InActive")) {

				// An InActive status stores the record with agStatus 0 and refreshes in the same
				// way.
				AlertDialog.Builder aboutDialog = new AlertDialog.Builder(
						context);
				aboutDialog.setTitle("Message");
				aboutDialog.setMessage("Your request is in process for approval");
				aboutDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								linkedinModel.agLinkedinParticipantStatus = "InActive";
								linkedinModel.agStatus = 0;

								aglinkedinAdapter
										.insertLinkedinDetail(linkedinModel);
								aglinkedinAdapter.close();

								dialog.dismiss();
								callDashBoard();

							}
						});
				aboutDialog.show();

			} else {

				Toast.makeText(context, "An error occured", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Hides the soft keyboard attached to the given field's window.
	 */
	private void setHideSoftKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Fetches the user's LinkedIn connection IDs through the web service factory, then applies the
	 * connections filter. A failure shows the server message instead.
	 */
	private class GetConnectionList extends
			AsyncTask<Void, Void, Response<ArrayList<String>>> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(context, "", "Please wait...",
					true);

		}

		@Override
		protected Response<ArrayList<String>> doInBackground(Void... params) {

			// A caught exception is stored in the response, which is expected to make isSuccess
			// report failure.
			Response<ArrayList<String>> response = new Response<ArrayList<String>>();
			WebServicesInterface serviceImpl = webServiceFactory
					.getWebService(context);

			try {

				response = serviceImpl.getLinkedConnections();

			} catch (ClientProtocolException ex) {
				response.setThrowable(ex);
				ex.printStackTrace();
			} catch (JSONException ex) {
				response.setThrowable(ex);
				ex.printStackTrace();
			} catch (IOException ex) {
				response.setThrowable(ex);
				ex.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(Response<ArrayList<String>> response) {
			super.onPostExecute(response);
			if (response.isSuccess()) {

				// connectionIds must be set before filterConnection, which builds its set from it.
				connectionIds = response.getResult();

				filterConnection();

				progressDialog.dismiss();
			} else {

				// The dialog is dismissed on both paths before the toast.
				progressDialog.dismiss();
				Toast.makeText(context, response.getServerMessage(),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	FilterFavouriteTask filterFavouriteTask;

	/**
	 * Refreshes favouritePids for the current session, dashboard item and selectedParticipantId.
	 */
	private class FilterFavouriteTask extends
			AsyncTask<Void, Void, Boolean> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new empty list replaces the old one on the main thread, so readers see no
			// favourites until the background fill adds IDs.
			favouritePids = new ArrayList<Integer>();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Becomes true for any 200 response, even when success is not "true"; onPostExecute
			// does not use the value.
			Boolean status = false;

			try {

				// The pid parameter is whatever selectedParticipantId holds when the request is
				// built, which is 0 if no ID has been found.
				String myUrl = GlobalHandler._agBaseGeneralUrl
						+ "participant/favouriteParticipantsList?appId="
						+ GlobalHandler._agAppId + "&sid=" + agIntentStringId
						+ "&did=" + agDashItemID +
						"&pid=" + selectedParticipantId + "&userType="
						+ "default";

				GlobalHandler.displayLog("Favourites List Url", myUrl);

				HttpPut get = new HttpPut(myUrl);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						NetworkHandler.getTimeoutConnection());
				HttpConnectionParams.setSoTimeout(httpParameters,
						NetworkHandler.getTimeoutSocketl());

				HttpClient hc = new DefaultHttpClient(httpParameters);
				HttpResponse rp = hc.execute(get);
				if (rp.getStatusLine().getStatusCode() == 200) {
					String results_json = EntityUtils.toString(rp.getEntity());

					GlobalHandler.displayLog("Favourites List Result",
							results_json);

					JSONObject root = new JSONObject(results_json);

					String success = root.getString("success");

					if (success.equalsIgnoreCase("true")) {

						JSONArray results = root.getJSONArray("data");

						for (int i = 0; i < results.length(); i++) {

							JSONObject result = results.getJSONObject(i);
							// Each data entry contributes its integer pid.
							favouritePids.add(result.getInt("pid"));

							GlobalHandler.displayLog(
									"favpidssss",
									""
											+ String.valueOf(favouritePids
													.get(i)));
						}

					}
					status = true;

				}

			} catch (Exception e) {
				Log.e("DashBoard", "Error loading JSON", e);
			}

			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Finds the details fragment by its tag in the parent DashboardTabActivity and asks it to
	 * remove itself if it is visible.
	 */
	private void removeCurrentOverLay() {

		Activity act = getActivity().getParent();
		if (act != null && act instanceof DashboardTabActivity) {
			DashboardTabActivity dashAct = (DashboardTabActivity) act;
			Fragment newFragment = dashAct.getSupportFragmentManager()
					.findFragmentByTag("partsipant_details_new_fragment");

			if (newFragment != null && newFragment.isVisible()) {
				PartisipantsDetailsNewFragment frag = (PartisipantsDetailsNewFragment) newFragment;
				frag.removeThisFragment();
			}
		}
	}

	/**
	 * Consumes a touch-down on the root view after closing the overlay. Other actions are not
	 * consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			removeCurrentOverLay();

			return true;
		}
		return false;
	}

	/**
	 * Shows the details for the participant in the bundle in the parent DashboardTabActivity's
	 * login_frames container, replacing a visible details fragment for a different participant.
	 */
	public void showPartisipantDetails(ParticipantsListFragment participantsListFragment, Bundle b) {

		Activity act = getActivity().getParent();
		if (act != null && act instanceof DashboardTabActivity) {
			DashboardTabActivity dashAct = (DashboardTabActivity) act;

			int newId = b.getInt("participantID");

			Fragment oldFragment = dashAct.getSupportFragmentManager()
					.findFragmentByTag("partsipant_details_new_fragment");
			// A details fragment that is already showing the same participant ID ends the call
			// without any change.
			if (oldFragment != null
					&& oldFragment instanceof PartisipantsDetailsNewFragment) {
				int partsId = oldFragment.getArguments().getInt(
						"participantID");
				if (partsId == newId) {
					// OLD FRAGMENT AND NEW REQUEST FOR FRAGMENT ARE SAME
					return;
				} else {
					PartisipantsDetailsNewFragment frag = (PartisipantsDetailsNewFragment) oldFragment;
					if (frag.isVisible()) {
						frag.removeThisFragment();
					}
				}
			}

			// The close listener is set but does nothing.
			PartisipantsDetailsNewFragment newFragment = new PartisipantsDetailsNewFragment();
			newFragment
					.setOnCloseClickListner(new PartisipantsDetailsNewFragment.OnCloseClickListener() {
						@Override
						public void onCloseClicked() {

						}
					});
			newFragment.setArguments(b);

			// Added with slide animations under the same tag that removeCurrentOverLay and the
			// check above look up. The transaction is not put on the back stack.
			dashAct.getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_right_in_new,
							R.anim.slide_right_out_new,
							R.anim.slide_right_in_new,
							R.anim.slide_right_out_new)
					.add(R.id.login_frames, newFragment,
							"partsipant_details_new_fragment").commit();
		}
	}
}
