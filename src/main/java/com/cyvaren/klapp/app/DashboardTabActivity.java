/*
 * Hosts the per-session screen: a tab bar whose tabs each run a child activity through a
 * LocalActivityManager, with layers drawn over it: a timed welcome banner, a sliding LinkedIn bar,
 * a lock overlay that opens a login fragment, and fragments for password change, image picking and
 * vote progress. onCreate reads the session and dashboard ids from the intent and loads the
 * session row. It then builds the tabs from the session's tab items, with the dashboard tab placed
 * in the middle, and selects a tab either from the dashboard item or at index 2. A successful
 * login writes the user and the unlocked state to the database and then shows the welcome banner.
 * State shared with other screens lives in GlobalHandler's static flags (hideButton, onDashboard,
 * _agVoteFlag) and in shared preferences.
 */
package com.cyvaren.klapp.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.DashboardDBAdapter;
import com.cyvaren.klapp.app.data.SessionDBAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.CustomDialog;
import com.cyvaren.klapp.app.global.CustomProgressDialoge;
import com.cyvaren.klapp.app.global.CustomProgressDialoge.OnProgressFinished;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.SlidingLayer;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.model.DashboardTabItemModel;
import com.cyvaren.klapp.app.model.LinkedinLoginModel;
import com.cyvaren.klapp.app.model.SessionModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.cyvaren.klapp.app.network.NetworkConnectivity;
import com.cyvaren.klapp.app.utils.AgendaPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Implements the listener interfaces itself, so welcome banner animations, profile image loads,
 * tab changes, view clicks, login results and back-stack changes all call back into this one
 * instance.
 */
public class DashboardTabActivity extends FragmentActivity implements
		OnClickListener, AnimationListener, ImageLoadingListener,
		OnTabChangeListener, LoginFragment.LoginSuccessListener,
		OnBackStackChangedListener {

	TabHost tabHost;
	TabWidget tabWidget;
	public static boolean appForeground = false;

	/**
	 * Session id from the launching intent; it falls back to 1 when the intent carries no extras.
	 * It keys every session, user and dashboard lookup here and is passed on to each tab.
	 */
	int agIntentSessionId;
	String agIntentStringTitle;
	String agIntentStringDate;
	String agIntentStringLocation;
	Date aDate;
	/**
	 * Time zone id from the session row; onCreate applies it to fmtHeader so the header date shows
	 * in the session's own zone.
	 */
	private String agSessionTimeZone;

	DashboardActivity agDashTabObject;
	SessionsActivity agSessions;
	SplashScreen agSplash;
	SessionModel agSessionAlert;
	private CustomProgressDialoge customeDialoge;
	CustomDialog checkingDialoge;
	DashboardDBAdapter agDashboardDbAdapter;
	ImageView mUserProfilePicImageView = null;
	ImageView mWelcomeSecreenCloseButtonImageView = null;
	/**
	 * Stays true until the close button is tapped; the delayed task in onAnimationEnd reads it to
	 * decide whether to start the slide-out itself.
	 */
	boolean mAnimationFlag = true;
	/**
	 * Dashboard item id from the intent; 0 means none was given, which makes onCreate slide in the
	 * LinkedIn bar and select tab index 2 instead of resolving an item.
	 */
	int dashID;
	String agSessionId;
	String dashItemName;

	TextView mWelcomeMessageTextView = null;
	ImageLoader mImageLoader = null;

	DisplayImageOptions imageOptions = null;

	FrameLayout mWelcomeScreenFrameLayout = null;
	Animation mWelcomeScreenSlideTopInAnimation = null;
	Animation mWelcomeScreenSlideTopOutAnimation = null;

	private FrameLayout linkedinBar;
	Animation slidedown, slideup;
	private ImageView touchListener;
	float x1, x2, y1, y2;
	Boolean visibility = true;
	LinkedinLoginModel linkedmodel;
	private boolean linkedinFlag = false;
	public SlidingLayer mSlidingLayer;
	String accessToken;
	TextView linkedinConnection;
	ImageView hideButton;

	String linkedinfName;
	String linkedinlName;
	long expirationDate;

	String linkedinCompany;
	String linkedinID;
	/**
	 * Static and shared: linkedInLogin clears it while a LinkedIn fragment is being opened, and
	 * onResume sets it back to true.
	 */
	public static boolean linkedFragmentStatus = true;

	/**
	 * Runs the child activity of each tab; it must be created and sent dispatchCreate before
	 * tabHost.setup, and it receives this activity's pause and resume so the children follow the
	 * same lifecycle.
	 */
	LocalActivityManager mlam;
	LinkedinConnectFragment linkedinConnectFragment;
	LinkedinLoginFragment linkedinLoginFragment;
	long expireDateCheck;

	DashboardDBAdapter dashAdapter;

	@SuppressLint("SimpleDateFormat")
	DateFormat fmtHeader = new SimpleDateFormat("dd MMMM ''yy");
	DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	DateFormat fmtUp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Full-screen overlay shown while the session is locked; whichever click listener was set on
	 * it last decides whether a tap opens the login form or is swallowed.
	 */
	private FrameLayout hiddenFrameLayout;

	/**
	 * Order matters here: the header date and any LinkedIn names must be set before
	 * setDefaultTabs, because addTab and addTabSp copy them into each tab's intent when the tab is
	 * built, and the tabs must exist before any tab can be selected.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_tab);

		Bundle extras = getIntent().getExtras();
		
		// Without extras the screen falls back to session 1 and dashboard item 0.
		agIntentSessionId = extras != null ? extras.getInt("sessionID") : 1;
		agSessionId = agIntentSessionId + "";

		dashID = extras != null ? extras.getInt("dashID") : 0;

		GlobalHandler.displayLog(
				"Dash Tab ++++++++++++++++++++++++++ session ID", ""
						+ agIntentSessionId);
		GlobalHandler.displayLog("Dash Tab ++++++++++++++++++++++++++ ", ""
				+ dashID);

		SessionDBAdapter sesDbAdapter = new SessionDBAdapter(this);
		// The session row read here supplies the background image, title, location, time zone and
		// start date used below.
		SessionModel ss = sesDbAdapter.getSessionDetail(agIntentSessionId);

		setImageOptions();

		// The image loader singleton is initialized with the default configuration before
		// setPopupDetails asks it for the profile picture.
		mImageLoader = ImageLoader.getInstance();
		mImageLoader
				.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		// The per-session LinkedIn flag chooses the top layer: the sliding LinkedIn bar when true,
		// the welcome banner through setPopupDetails when false.
		linkedinFlag = sesDbAdapter.getLinkedinStatus(agIntentSessionId);
		GlobalHandler.displayLog("Linkedin flag", "" + linkedinFlag);

		linkedmodel = GlobalHandler.getLinkedinLogin(this);

		mUserProfilePicImageView = (ImageView) findViewById(R.id.userProfilePicImageView);
		mWelcomeScreenFrameLayout = (FrameLayout) findViewById(R.id.welcomeScreenFrameLayout);
		mWelcomeSecreenCloseButtonImageView = (ImageView) findViewById(R.id.welcomeSecreenCloseButtonImageView);
		mWelcomeMessageTextView = (TextView) findViewById(R.id.welcomeMessageTextView);
		hiddenFrameLayout = (FrameLayout) findViewById(R.id.block_frame_FrameLayot);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mWelcomeSecreenCloseButtonImageView.setOnClickListener(this);

		// A background is only looked up when the session names one; null, empty and the literal
		// text "null" all count as none.
		if (ss.agSessionBgImage == null || ss.agSessionBgImage.equalsIgnoreCase("") || ss.agSessionBgImage.equalsIgnoreCase("null")) {
			// do nothing
		} else {
			setBgImage(agSessionId);
		}

		agIntentStringTitle = ss.getAgSessionListTitle();
		agIntentStringLocation = ss.getAgSessionLocationName();
		agSessionTimeZone = ss.getAgSessionTimeZone();
		long startDate = ss.getAgSessionStartDate();

		@SuppressWarnings("deprecation")
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getTimeZone(agSessionTimeZone));

		if (linkedinFlag) {
			linkedinBar = (FrameLayout) findViewById(R.id.linkedin_tab);
			linkedinConnection = (TextView) findViewById(R.id.connection_status);
			hideButton = (ImageView) findViewById(R.id.hide_btn);
			touchListener = (ImageView) findViewById(R.id.touch_listener_frame);
			animation();
			// The bar slides in at start only when no dashboard item was requested; otherwise it
			// stays as laid out until openLinkedIn brings it out.
			if (dashID == 0) {
				linkedinBar.startAnimation(slidedown);
			}

			hideButton.setOnClickListener(this);
			linkedinBar.setOnClickListener(this);
			touchListener.setOnClickListener(this);

			// The expiry and token read here only fill fields; the connected state below depends
			// instead on a participant id and the IS_LINKID preference.
			SharedPreferences linkedinprefs = getSharedPreferences(
					"user_info", MODE_PRIVATE);
			expirationDate = linkedinprefs.getLong("expires", 0);
			accessToken = linkedinprefs.getString("accessToken", "");

			Calendar currrentTime = Calendar.getInstance();
			expireDateCheck = currrentTime.getTimeInMillis();

			boolean isLinkED = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("IS_LINKID", false);

			// Connected requires both a nonzero participant id for this session and IS_LINKID
			// true; setPopupDetails writes IS_LINKID as false, which leads to the not-connected
			// label.
			if (GlobalHandler.getParticipantID(this, agIntentSessionId) != 0
					&& isLinkED) {
				setLoggedInLinkedInBarConnected();
			} else {
				setLoggedInLinkedInBarNotConnected();
			}

		} else {
			// The welcome banner is only attempted when the intent carried extras.
			if (extras != null) {
				setPopupDetails();
			}
		}

		GlobalHandler.displayLog("agSessionTimeZone = ", agSessionTimeZone);

		// start date is stored in seconds
		Date date = new Date(startDate * 1000L);
		fmtHeader.setTimeZone(cal.getTimeZone());
		agIntentStringDate = fmtHeader.format(date);

		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);

		tabHost = (TabHost) findViewById(R.id.tabhost);

		// Tab contents are intents, so the host needs the activity manager to start and hold each
		// tab's activity.
		tabHost.setup(mlam);
		tabHost.setOnTabChangedListener(this);

		dashAdapter = new DashboardDBAdapter(this);
		setDefaultTabs(dashAdapter.getDefaultTabItems(agIntentSessionId));

		GlobalHandler.displayLog("Inside the Taaaaaaaaaaaaaaaaaaaab",
				tabHost.toString());
		// With a dashboard item, setItem maps its tab weight to a tab index; otherwise index 2 is
		// chosen, which is where setDefaultTabs places the dashboard tab when the session has four
		// or five tab items (4 / 2 = 2, 5 / 2 = 2).
		if (dashID != 0) {
			DashboardModel dm = getDashDetails(dashID);
			setItem(dm);
		} else {
			tabHost.setCurrentTab(2);
		}

		SessionDBAdapter sessionAdapter = new SessionDBAdapter(this);
		sessionAdapter.open();

		// The lock state comes from a second, opened adapter and a separate read, not from the row
		// loaded at the start.
		final SessionModel sessionDetails = sessionAdapter
				.getSessionDetails(agIntentSessionId);
		// showFrameLayout installs a no-op click listener, so the login listener has to be set
		// after it. Passing the anonymous listener as the object means it is not a
		// DashboardGridFragment, so this activity becomes the login success listener and onSuccess
		// runs.
		if (sessionDetails.isLocked) {
			showFrameLayout(View.VISIBLE);
			hiddenFrameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLogin(sessionDetails, this);
				}
			});
		} else {
			showFrameLayout(View.GONE);
		}
	}

	/**
	 * Goes through runOnUiThread so callers on any thread can show or hide the tab bar.
	 */
	public void setTabVisibilty(final int visibilty) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tabWidget.setVisibility(visibilty);
			}
		});

	}

	/**
	 * Loads the dashboard row for the id and, as a side effect, keeps its name in dashItemName
	 * before returning it.
	 */
	private DashboardModel getDashDetails(int dashID) {
		GlobalHandler.displayLog("DASH BOARD INSASMKAMSMK ", "" + dashID);
		DashboardDBAdapter dbAdapter = new DashboardDBAdapter(this);
		DashboardModel dm = dbAdapter.getDashItemDetail(dashID);
		GlobalHandler.displayLog("Dash Tab ++++NAMEEEEEEEEE+++++++++ ", ""
				+ dm.getAgDashboardName());
		dashItemName = dm.getAgDashboardName();
		GlobalHandler.displayLog("DASH BOARD INSASMKAMSMK ",
				dm.getAgDashboardName());
		return dm;
	}

	/**
	 * Chooses the greeting from the stored user of this session and shows the welcome banner. A
	 * first-time user gets the first greeting, has IS_USER set true and IS_LINKID false, and is
	 * then marked by updateUser, so a later call takes the returning branch. A returning user with
	 * a nonempty participant id gets the second greeting and the same preference writes; otherwise
	 * the prefix stays empty and only the name is shown. Text, picture and banner appear only when
	 * a file location is stored.
	 */
	public void setPopupDetails() {
		int sessionId = agIntentSessionId;
		UserDBAdapter adapter = new UserDBAdapter(getApplicationContext());
		adapter.open();
		UserModel model = adapter.getUserDetails(String.valueOf(sessionId));
		StringBuilder builder = new StringBuilder();
		if (model.isFirstTime) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("IS_USER", true).putBoolean("IS_LINKID", false).commit();
			builder.append("Velkommen, ");
			adapter.updateUser(sessionId);
		} else {
			if (model.partisipentId != null && model.partisipentId.length() > 0) {
				builder.append("Velkommen tilbage, ");
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("IS_USER", true).putBoolean("IS_LINKID", false).commit();
			}
		}
		// The adapter is closed before any view work, once all reads and the update are done.
		adapter.close();
		if (model.userFileLocation.length() > 0) {
			mWelcomeMessageTextView.setText(builder.toString() + model.name);
			// This activity is the load listener, so a failed or cancelled load swaps in the
			// avatar drawable.
			mImageLoader.displayImage(model.userImageName,
					mUserProfilePicImageView, imageOptions,
					DashboardTabActivity.this);
			showPopup(false);
		}
	}

	/**
	 * Back closes overlays first, in fixed priority: participant details, then the password form,
	 * then the image picker, each only while visible. Next it pops the fragment back stack, and
	 * only with an empty stack does it leave the activity. The tags looked up here must match the
	 * ones used when the fragments are added, as in showPasswordDialoge and showImagePicker.
	 */
	@Override
	public void onBackPressed() {
		Fragment passwordFragment = getSupportFragmentManager()
				.findFragmentByTag("passwrod_fragment");
		Fragment imagePickerFragment = getSupportFragmentManager()
				.findFragmentByTag("image_picker_fragment");
		Fragment detailsFragment = getSupportFragmentManager()
				.findFragmentByTag("partsipant_details_new_fragment");
		if (detailsFragment != null && detailsFragment.isVisible()) {
			PartisipantsDetailsNewFragment fragment = (PartisipantsDetailsNewFragment) detailsFragment;
			fragment.removeThisFragment();
		} else if (passwordFragment != null && passwordFragment.isVisible()) {
			PasswordChangeFragment changeFragment = (PasswordChangeFragment) getSupportFragmentManager()
					.findFragmentByTag("passwrod_fragment");
			changeFragment.removeThisFragment();
		} else if (imagePickerFragment != null && imagePickerFragment.isVisible()) {
			ImagePickerFragment fragment = (ImagePickerFragment) imagePickerFragment;
			fragment.removeThisFragment();
		} else {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				super.onBackPressed();
			}

		}
	}

	/**
	 * Shows the vote progress dialog only while GlobalHandler._agVoteFlag is set. When a vote is
	 * still in progress, the saved answer state supplies the bar maximum and the current count; if
	 * that state is missing or a key cannot be read, the count stays 0 and the maximum null.
	 */
	public void showVoteProgress() {
		Log.v("check1", "voted");
		int voting_counter = 0;
		String length = null;
		if (GlobalHandler._agVoteFlag) {
			if (AgendaPreferences.isVoteProgressing(this)) {
				JSONObject object = AgendaPreferences
						.getAnswerFragmentStatus(this);
				if (object != null) {
					try {
						voting_counter = object.getInt("voting_counter");
						length = object.getString("length");
						Log.v("check2", " : " + voting_counter);
					} catch (Exception e) {

					}
				}
			}
			customeDialoge = CustomProgressDialoge
					.getInstance(DashboardTabActivity.this);
			customeDialoge.show();
			customeDialoge.setTitle("Voting");
			customeDialoge
					.setSubtitle("Your vote is registered and the result is ready shortly! Stay tuned for the red bubble!");
			customeDialoge.setPositiveEnabled(false);
			customeDialoge.setProgressbarMax(length);
			customeDialoge.setCurrentProgress(voting_counter);
			customeDialoge.setProgressbarMove();
			// When the bar completes, the dialog closes and the flag is cleared, so later calls
			// show nothing until the flag is set again.
			customeDialoge
					.setOnProgressFinished(new OnProgressFinished() {
						@Override
						public void onProgressFinished(Dialog dialog) {
							dialog.dismiss();
							GlobalHandler._agVoteFlag = false;
						}
					});
		}
	}

	/**
	 * Reloads both animations on every call and makes this activity their listener. The listener
	 * shows the banner when either animation starts, schedules the slide-out after the slide-in,
	 * and hides the banner after the slide-out. A true argument shows nothing.
	 */
	public void showPopup(boolean agactiveeventflag) {
		if (!agactiveeventflag) {
			mWelcomeScreenSlideTopInAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.slide_down);
			mWelcomeScreenSlideTopOutAnimation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.slide_up);
			mWelcomeScreenSlideTopInAnimation.setAnimationListener(this);
			mWelcomeScreenSlideTopOutAnimation.setAnimationListener(this);
			mWelcomeScreenFrameLayout
					.startAnimation(mWelcomeScreenSlideTopInAnimation);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Fills the LinkedIn bar with the first and last name saved under profile_info. addTab copies
	 * these fields into every tab's intent, so they must be set before the tabs are built.
	 */
	public void setLoggedInLinkedInBarConnected() {

		SharedPreferences linkedinPrefs = getSharedPreferences("profile_info",
				MODE_PRIVATE);
		linkedinfName = linkedinPrefs.getString("firstname", "");
		linkedinlName = linkedinPrefs.getString("lastname", "");

		linkedinConnection.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		linkedinConnection.setText(linkedinfName + " " + linkedinlName);
		hideButton.setImageResource(R.drawable.hide_button_dan);
	}

	/**
	 * Same bar setup as the connected variant, with a fixed not-connected label instead of the
	 * names.
	 */
	public void setLoggedInLinkedInBarNotConnected() {

		linkedinConnection.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		linkedinConnection.setText("Ikke forbundet");
		hideButton.setImageResource(R.drawable.hide_button_dan);
	}

	/**
	 * Hides the LinkedIn bar, then forwards the item to the dashboard tab's running activity. The
	 * id "tabDASHBOARD" is the tag that addTabSp builds from "tab" plus the label DASHBOARD.
	 */
	public void setParticipant(DashboardModel dashModel, int agIntentStringId) {
		hideLinkedIn();
		((DashboardActivity) mlam.getActivity("tabDASHBOARD"))
				.setItem(dashModel);
	}

	/**
	 * Rebuilds every tab from the database and returns to index 2, so tab items changed since
	 * onCreate appear.
	 */
	public void setTab2() {
		tabHost.clearAllTabs();
		setDefaultTabs(dashAdapter.getDefaultTabItems(agIntentSessionId));
		tabHost.setCurrentTab(2);
	}

	/**
	 * The slide-down listener shows and enables the bar as soon as it starts; the slide-up
	 * listener hides and disables it only when it ends. hideLinkedIn, openLinkedIn and onClick
	 * treat the enabled state as the record of whether the bar is out.
	 */
	private void animation() {
		slidedown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);
		slideup = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);

		slidedown.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				linkedinBar.setVisibility(View.VISIBLE);
				linkedinBar.setEnabled(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		slideup.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				linkedinBar.setVisibility(View.GONE);
				linkedinBar.setEnabled(false);
			}
		});

	}

	/**
	 * Acts only on a bar that exists and is enabled, which never holds when the session has no
	 * LinkedIn flag. The bar is set to GONE right after the slide-up starts, and disabling it
	 * makes a repeated call do nothing. When the user has hidden the bar with its hide button, the
	 * touch strip is hidden too.
	 */
	public void hideLinkedIn() {
		if (linkedinBar != null && linkedinBar.isEnabled()) {
			linkedinBar.startAnimation(slideup);
			linkedinBar.setVisibility(View.GONE);
			touchListener.setVisibility(View.GONE);
			linkedinBar.setEnabled(false);
		}
		if (GlobalHandler.hideButton && touchListener != null) {

			touchListener.setVisibility(View.GONE);
		}

	}

	/**
	 * Slides the bar back only when it is gone and the user has not hidden it with the hide
	 * button. In the hidden case only the touch strip comes back, so a tap on it can reopen the
	 * bar.
	 */
	public void openLinkedIn() {
		if (linkedinBar != null && !GlobalHandler.hideButton
				&& linkedinBar.getVisibility() == View.GONE) {
			linkedinBar.startAnimation(slidedown);

			touchListener.setVisibility(View.VISIBLE);
			linkedinBar.setEnabled(true);
		}
		if (GlobalHandler.hideButton && touchListener != null) {
			touchListener.setVisibility(View.VISIBLE);
			touchListener.setEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the touch strip restores the bar only while GlobalHandler.onDashboard is set,
		// and it clears the hidden flag so that openLinkedIn works again.
		case R.id.touch_listener_frame: {
			if (GlobalHandler.onDashboard) {
				GlobalHandler.hideButton = false;
				linkedinBar.setVisibility(View.VISIBLE);
				linkedinBar.setEnabled(true);
			}

			break;
		}

		case R.id.linkedin_tab: {
			linkedInLogin();
			break;
		}
		// The hide button slides the bar up and records the choice in the shared hideButton flag,
		// which hideLinkedIn and openLinkedIn both check.
		case R.id.hide_btn: {
			linkedinBar.startAnimation(slideup);
			touchListener.setEnabled(true);
			linkedinBar.setEnabled(false);
			GlobalHandler.hideButton = true;
			break;
		}
		// Closing starts the slide-out now and clears mAnimationFlag, so the delayed task in
		// onAnimationEnd clears the animation instead of starting a second slide-out.
		case R.id.welcomeSecreenCloseButtonImageView: {
			mWelcomeScreenFrameLayout
					.startAnimation(mWelcomeScreenSlideTopOutAnimation);
			mAnimationFlag = false;
		}
		}
	}

	/**
	 * Loads the session background from a file named after the session id under an
	 * Agenda/sessionlist folder on external storage; for example, id 7 gives
	 * .../Agenda/sessionlist/7list_bg_image.png. If decoding returns null, or any exception is
	 * thrown, the default drawable is used instead.
	 */
	private void setBgImage(String agIntentStringId) {

		RelativeLayout outerLayout = (RelativeLayout) findViewById(R.id.dashboard_tab);

		try {

			String fullPath = Environment.getExternalStorageDirectory()
					.toString()
					+ "/Agenda/sessionlist/"
					+ agIntentStringId + "list_bg_image.png";

			Bitmap bitmapImage = BitmapFactory.decodeFile(fullPath);
			GlobalHandler.displayLog("I am sestting the BG Image",
					"1111111111111111 " + fullPath);

			if (bitmapImage != null) {
				GlobalHandler.displayLog("I am sestting the dBG Image 2",
						"2222222222222222222222");
				Drawable d = new BitmapDrawable(bitmapImage);
				outerLayout.setBackgroundDrawable(d);
			} else {
				outerLayout.setBackgroundResource(R.drawable.app_pg_android);
			}

			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
			outerLayout.setBackgroundResource(R.drawable.app_pg_android);
		}
	}

	/**
	 * Selects the tab for a dashboard item after clearing GlobalHandler's resources. For a tab
	 * item (agTabItem 1) the weight is a 1-based position that skips the dashboard tab at index 2:
	 * weight 1 gives index 0, weight 2 index 1, weight 3 index 3 and weight 4 index 4. Items that
	 * are not tab items, and item ids without a case, go to index 2.
	 */
	public void setItem(DashboardModel dashModel) {

		GlobalHandler
				.displayLog("dashModel.agItemId", "" + dashModel.agItemId);
		GlobalHandler.displayLog("dashModel.agDashboardName", ""
				+ dashModel.agDashboardName);
		GlobalHandler.displayLog("dashModel.agTabItem", ""
				+ dashModel.agTabItem);
		GlobalHandler.displayLog("dashModel.agTabWeight", ""
				+ dashModel.agTabWeight);

		switch ((int) dashModel.agItemId) {
		case 1: {
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else
					tabHost.setCurrentTab(dashModel.agTabWeight);
			} else {
				tabHost.setCurrentTab(2);
			}
			break;
		}

		case 2: {
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else
					tabHost.setCurrentTab(dashModel.agTabWeight);
			} else {
				tabHost.setCurrentTab(2);
			}
			break;

		}

		case 3: {
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else
					tabHost.setCurrentTab(dashModel.agTabWeight);
			} else {
				tabHost.setCurrentTab(2);
			}

			break;
		}

		case 4: {
			GlobalHandler.clearAllResources();
			// Only this case looks the tab host up again and reruns setup with the activity
			// manager before selecting a tab.
			tabHost = (TabHost) findViewById(R.id.tabhost);

			tabHost.setup(mlam);

			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else
					tabHost.setCurrentTab(dashModel.agTabWeight);
			} else {
				tabHost.setCurrentTab(2);
			}

			break;
		}

		case 5: {
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else
					tabHost.setCurrentTab(dashModel.agTabWeight);
			} else {
				tabHost.setCurrentTab(2);
			}

			break;
		}

		case 6: {
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else
					tabHost.setCurrentTab(dashModel.agTabWeight);
			} else {
				tabHost.setCurrentTab(2);
			}

			break;
		}

		case 7: {
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else
					tabHost.setCurrentTab(dashModel.agTabWeight);
			} else {
				tabHost.setCurrentTab(2);
			}

			break;
		}

		case 10: {

			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				}

			} else {
				tabHost.setCurrentTab(2);
			}

			break;
		}

		case 11:
		case 12:
		case 13:
		case 14: {

			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else
					tabHost.setCurrentTab(dashModel.agTabWeight);
			} else {
				tabHost.setCurrentTab(2);
			}

			break;
		}

		case 15: {

			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else
					tabHost.setCurrentTab(dashModel.agTabWeight);
			} else {
				tabHost.setCurrentTab(2);
			}

			break;
		}

		case 18:

		{
			GlobalHandler.clearAllResources();
			if (dashModel.agTabItem == 1) {
				if (dashModel.agTabWeight < 3) {
					tabHost.setCurrentTab(dashModel.agTabWeight - 1);
				} else
					tabHost.setCurrentTab(dashModel.agTabWeight);
			} else {
				tabHost.setCurrentTab(2);
			}

			break;
		}

		default:
			GlobalHandler.clearAllResources();
			tabHost.setCurrentTab(2);
			break;
		}

	}

	/**
	 * Adds one tab per item in list order and inserts the dashboard tab before the item at index
	 * size / 2. With four or five items it lands at index 2; with three it lands at index 1. An
	 * empty list yields only the dashboard tab. Item ids without a case add nothing, which moves
	 * every later tab down one index.
	 */
	private void setDefaultTabs(ArrayList<DashboardTabItemModel> tabItems) {

		int sizeA = tabItems.size();
		if (sizeA == 0) {
			addTabSp("DASHBOARD", R.drawable.ic_tab_dashboard,
					DashboardActivity.class);
		} else {
			for (int i = 0; i < sizeA; i++) {

				DashboardTabItemModel dm = tabItems.get(i);
				if (i == (sizeA / 2)) {
					addTabSp("DASHBOARD", R.drawable.ic_tab_dashboard,
							DashboardActivity.class);
				}
				switch (dm.getAgItemId()) {
				case 1:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_top_news, NewsActivity.class,
							dm.getAgDashboardId(), dm.getAgTabWeight());
					break;

				case 2:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_media, MediaActivity.class,
							dm.getAgDashboardId(), dm.getAgTabWeight());
					break;

				case 3:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_program, ProgramActivity.class,
							dm.getAgDashboardId(), dm.getAgTabWeight());
					break;

				case 4:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_participant,
							ParticipantActivity.class, dm.getAgDashboardId(),
							dm.getAgTabWeight());
					break;

				case 5:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_info, InfoActivity.class,
							dm.getAgDashboardId(), dm.getAgTabWeight());
					break;

				case 6:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_materials,
							MaterialsActivity.class, dm.getAgDashboardId(),
							dm.getAgTabWeight());
					break;

				case 7:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_feedback, FeedbackActivity.class,
							dm.getAgDashboardId(), dm.getAgTabWeight());
					break;

				// Items 8 and 9 use fixed labels instead of the stored name.
				case 8:
					addTab("OVERSIGT", R.drawable.ic_tab_home,
							HomeActivity.class, dm.getAgDashboardId(),
							dm.getAgTabWeight());
					break;

				case 9:
					addTab("INDSTILLINGER", R.drawable.ic_tab_settings,
							SettingsActivity.class, dm.getAgDashboardId(),
							dm.getAgTabWeight());
					break;

				case 10:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_comment, CommentsActivity.class,
							dm.getAgDashboardId(), dm.getAgTabWeight());
					break;

				case 11:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_twitter, TwitterActivity.class,
							dm.getAgDashboardId(), dm.getAgTabWeight());
					break;

				case 12:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_gtw, GrabActivity.class,
							dm.getAgDashboardId(), dm.getAgTabWeight());
					break;

				case 13:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_messages, MessageActivity.class,
							dm.getAgDashboardId(), dm.getAgTabWeight());
					break;

				case 14:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_news_feed,
							NewsFeedActivity.class, dm.getAgDashboardId(),
							dm.getAgTabWeight());
					break;

				case 15:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_tab_activater,
							ProgramFeedActivity.class, dm.getAgDashboardId(),
							dm.getAgTabWeight());
					break;

				case 18:
					addTab(dm.getAgDashboardName().toUpperCase(),
							R.drawable.ic_web_icon, WebContentActivity.class,
							dm.getAgDashboardId(), dm.getAgTabWeight());
					break;

				default:
					break;
				}
			}
		}

	}

	/**
	 * Adds a Tab item to the activity
	 * 
	 * @param labelId
	 *            The tab label
	 * @param drawableId
	 * @param activityClass
	 */
	public void addTab(String labelId, int drawableId, Class<?> activityClass,
			long dashID, int tabWeight) {

		// Each tab's intent carries the session id, the item id as a string, the weight, the label
		// and the LinkedIn fields. The spec tag is "tab" plus the label, which is how
		// setParticipant finds a tab's activity.
		@SuppressWarnings("deprecation")
		Intent intent = new Intent(this, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("sessionID", agIntentSessionId);
		intent.putExtra("dashItemID", "" + dashID);
		intent.putExtra("tabWeight", tabWeight);
		intent.putExtra("dashItemName", labelId);
		intent.putExtra("linkedinID", linkedinID);
		intent.putExtra("linkedinfName", linkedinfName);
		intent.putExtra("linkedinlName", linkedinlName);
		intent.putExtra("linkedinCompany", linkedinCompany);
		// login_id hands the child the id of this activity's container that holds the login
		// fragments.
		intent.putExtra("login_id", R.id.login_frames);

		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabHost.getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);

		spec.setContent(intent);
		tabHost.addTab(spec);

	}

	/**
	 * Builds the dashboard tab with its own indicator layout. Unlike addTab, it passes the session
	 * header data (title, formatted date, location) and the numeric dashboard id.
	 */
	public void addTabSp(String labelId, int drawableId, Class<?> activityClass) {

		@SuppressWarnings("deprecation")
		Intent intent = new Intent(this, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("myKey1", agIntentStringTitle);
		intent.putExtra("myKey2", agIntentStringDate);
		intent.putExtra("sessionID", agIntentSessionId);
		intent.putExtra("dashID", dashID);
		intent.putExtra("myKey4", agIntentStringLocation);
		intent.putExtra("login_id", R.id.login_frames);

		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator_sp, tabHost.getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title_sp);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon_sp);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);

		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	public TabHost getTab() {

		return tabHost;
	}

	/**
	 * Back on tab index 2 opens EventsActivity and finishes this one; back on any other tab
	 * returns to index 2 and resets the icon on the tab widget's third child. The method returns
	 * true for every key code, so no key reaches the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GlobalHandler.displayLog("DashTab Activity", "Back key pressed");
			int tabId = tabHost.getCurrentTab();
			if (tabId == 2) {
				Intent intent = new Intent();
				intent.setClass(this, EventsActivity.class);
				startActivity(intent);
				finish();
			} else {
				tabHost.setCurrentTab(2);
				TabWidget vTabs = tabHost.getTabWidget();
				View dashTab = vTabs.getChildAt(2);
				// The icon is looked up by the dashboard indicator's id, so it is found only when
				// child 2 is the dashboard tab.
				ImageView dashIcon = dashTab != null ? (ImageView) dashTab
						.findViewById(R.id.icon_sp) : null;
				if (dashIcon != null) {
					dashIcon.setImageResource(R.drawable.ic_tab_dashboard);
				}
			}

		}

		return true;
	}

	/**
	 * Any menu item closes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		finish();
		return true;
	}

	/**
	 * Forwards the pause to the tab activities; isFinishing tells the manager whether they are
	 * being finished along with this one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mlam.dispatchPause(isFinishing());
	}

	/**
	 * Resets the shared LinkedIn fragment status, then resumes the tab activities.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		linkedFragmentStatus = true;
		mlam.dispatchResume();

	}

	/**
	 * Picks the LinkedIn fragment that slides into linkedin_frame: the connect fragment when no
	 * access token is stored, the disconnect fragment when there is a token and a nonzero
	 * participant id, and the continue fragment when there is a token but no participant id. Each
	 * is pushed on the back stack, so back removes it through onBackPressed. When offline, no
	 * fragment is shown; a short toast asks for a connection instead.
	 */
	public void linkedInLogin() {
		linkedmodel = GlobalHandler.getLinkedinLogin(this);

		GlobalHandler.getParticipantID(this, agIntentSessionId);

		linkedFragmentStatus = false;

		if (NetworkConnectivity.checkNetwork(this)) {

			if (linkedmodel.agLinkedinAccessToken == null) {

				Bundle bundle = new Bundle();
				bundle.putInt("dashID", dashID);
				bundle.putInt("sessionID", agIntentSessionId);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();

				LinkedinConnectFragment linkedinConnectFragment = new LinkedinConnectFragment();
				linkedinConnectFragment.setArguments(bundle);
				fragmentTransaction
						.setCustomAnimations(R.anim.slide_down_fast,  R.anim.slide_up_fast,
								R.anim.slide_down_fast, R.anim.slide_up_fast);
				// The connect fragment is added on top of whatever is already in the frame, while
				// the other two replace it.
				fragmentTransaction.add(R.id.linkedin_frame,
						linkedinConnectFragment, "linkedinconnect");

				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			} else if (GlobalHandler.getParticipantID(this, agIntentSessionId) != 0) {
				
				Bundle bundle = new Bundle();
				bundle.putInt("dashID", dashID);
				bundle.putInt("sessionID", agIntentSessionId);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();

				LinkedinDisconnectFragment linkedinDisconnectFragment = new LinkedinDisconnectFragment();
				linkedinDisconnectFragment.setArguments(bundle);
				fragmentTransaction
						.setCustomAnimations(R.anim.slide_down_fast,  R.anim.slide_up_fast,
								R.anim.slide_down_fast, R.anim.slide_up_fast);
				fragmentTransaction.replace(R.id.linkedin_frame,
						linkedinDisconnectFragment, "linkedindisconnect");

				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			} else {
				
				Bundle bundle = new Bundle();
				bundle.putInt("dashID", dashID);
				bundle.putInt("sessionID", agIntentSessionId);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();

				LinkedinContinueFragment linkedinContinueFragment = new LinkedinContinueFragment();
				fragmentTransaction
						.setCustomAnimations(R.anim.slide_down_fast,  R.anim.slide_up_fast,
								R.anim.slide_down_fast, R.anim.slide_up_fast);
				fragmentTransaction.replace(R.id.linkedin_frame,
						linkedinContinueFragment, "linkedincontinue");

				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
		}

		else {
			GlobalHandler.toastShort(this, "Please check the network connection");
		}

	}

	/**
	 * The same placeholder shows while loading, for an empty uri and on failure, and images are
	 * cached on disk. onCreate calls this before setPopupDetails uses the options.
	 */
	private void setImageOptions() {
		imageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.showImageOnLoading(R.drawable.rect_img)
				.showImageForEmptyUri(R.drawable.rect_img)
				.showImageOnFail(R.drawable.rect_img).cacheOnDisc(true)
				.build();
	}

	/**
	 * Only the welcome banner animations report here. When the slide-in ends, a task runs 5000 ms
	 * later: if the user has not closed the banner it slides out, otherwise the running animation
	 * is cleared. The end of the other animation, the slide-out, hides the banner.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {

		if (animation == mWelcomeScreenSlideTopInAnimation) {
			@SuppressWarnings("deprecation")
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					if (mAnimationFlag) {
						mWelcomeScreenFrameLayout
								.startAnimation(mWelcomeScreenSlideTopOutAnimation);
					} else {
						mWelcomeScreenFrameLayout.clearAnimation();
					}

				}
			}, 5000);
		} else {
			mWelcomeScreenFrameLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Runs for both the slide-in and the slide-out, keeping the banner visible while either one
	 * plays.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		mWelcomeScreenFrameLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Adds the login fragment into login_frames with the session as its argument. The success
	 * listener is the given object only when that object is a DashboardGridFragment; any other
	 * object, such as the overlay's click listener in onCreate, makes this activity receive
	 * onSuccess. The fragment is not put on the back stack.
	 */
	public void showLogin(SessionModel sessionDetail, Object object) {
		LoginFragment loginFragment = new LoginFragment();
		if (object instanceof DashboardGridFragment) {
			loginFragment.setOnSuccessListener((DashboardGridFragment) object);
		} else {
			loginFragment.setOnSuccessListener(this);
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("SESSION_BODY", sessionDetail);
		loginFragment.setArguments(bundle);
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_bottom_in_fast, R.anim.slide_bottom_out_fast, R.anim.slide_bottom_in_fast, R.anim.slide_bottom_out_fast)
				.add(R.id.login_frames, loginFragment, "login_fragment")
				.commit();
	}

	/**
	 * Adds the password form under the tag that onBackPressed looks for; it reports back to the
	 * profile settings fragment with the item position.
	 */
	public void showPasswordDialoge(
			ProfileSettingsFragment profileSettingsFragment, int itemPos) {
		PasswordChangeFragment loginFragment = new PasswordChangeFragment();
		loginFragment.setonCloseListener(profileSettingsFragment, itemPos);
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_bottom_in,
						R.anim.slide_bottom_out, R.anim.slide_bottom_in,
						R.anim.slide_bottom_out)
				.add(R.id.login_frames, loginFragment, "passwrod_fragment")
				.commit();
	}

	/**
	 * Passes the profile fragment's current image visibility as IMAGE_STATUS. The tag lets
	 * onActivityResult and onBackPressed find the picker.
	 */
	public void showImagePicker(
			ProfileInformationFragment profileInformationFragment) {
		ImagePickerFragment fragment = new ImagePickerFragment();
		fragment.setOnImageSuccessListener(profileInformationFragment);
		Bundle bundle = new Bundle();
		bundle.putBoolean("IMAGE_STATUS",
				profileInformationFragment.isImageVisible());
		fragment.setArguments(bundle);
		getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_bottom_in_fast,
						R.anim.slide_bottom_out_fast, R.anim.slide_bottom_in_fast,
						R.anim.slide_bottom_out_fast)
				.add(R.id.login_frames, fragment, "image_picker_fragment")
				.commit();

	}

	/**
	 * Results arrive at this activity, so they are forwarded to the image picker fragment when one
	 * is attached, then passed on to the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment findFragmentByTag = getSupportFragmentManager()
				.findFragmentByTag("image_picker_fragment");
		if (findFragmentByTag != null
				&& findFragmentByTag instanceof ImagePickerFragment) {
			ImagePickerFragment fragment = (ImagePickerFragment) findFragmentByTag;
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	/**
	 * On failure the profile view shows the avatar drawable instead of the failure placeholder.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		mUserProfilePicImageView.setImageResource(R.drawable.avatar);

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		mUserProfilePicImageView.setImageResource(R.drawable.avatar);
	}

	/**
	 * Besides setting visibility, this always installs a click listener that does nothing, so a
	 * visible overlay swallows taps meant for the tabs beneath it. A caller that wants taps to do
	 * something must set its own listener after this call, as onCreate does.
	 */
	public void showFrameLayout(int visiblity) {
		hiddenFrameLayout.setVisibility(visiblity);
		hiddenFrameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	/**
	 * Called by the login fragment after a successful login. It hides the overlay, unlocks the
	 * in-memory session, copies the returned fields into the session and a new user record, marks
	 * the session unlocked in the database and stores the user as first time. setPopupDetails then
	 * finds that user, shows the first greeting, marks the user as seen and slides in the welcome
	 * banner.
	 */
	public void onSuccess(HashMap map, SessionModel model) {
		showFrameLayout(View.GONE);
		model.isLocked = false;
		model.userImageLocation = (String) map.get("partner_file_location");
		model.userProfilePicName = (String) map.get("data_image");
		model.sessionUserName = (String) map.get("data_username");
		model.sessionUserExactName = (String) map.get("data_name");
		UserModel userModel = new UserModel();
		userModel.sessionId = String.valueOf(model.agSessionId);
		userModel.name = (String) map.get("data_name");
		userModel.username = (String) map.get("data_username");
		userModel.userFileLocation = (String) map.get("partner_file_location");
		userModel.userImageName = (String) map.get("data_image");
		userModel.userId = (String) map.get("data_id");
		userModel.isFirstTime = true;
		userModel.partisipentId = (String) map.get("parts_id");
		// The password flag comes from the launching intent's extra isUniityPassword, not from the
		// login response map.
		userModel.isPassword = getIntent().getStringExtra("isUniityPassword");
		SessionDBAdapter dbAdapter = new SessionDBAdapter(this);
		dbAdapter.open();
		dbAdapter.updateSessionLock(model.agSessionId,
				(String) map.get("data_id"), false);
		UserDBAdapter adapter = new UserDBAdapter(this);
		adapter.open();
		adapter.insert(userModel);
		adapter.close();
		setPopupDetails();

	}

	@Override
	public void onBackStackChanged() {
		Log.v("check2", "backed");
	}
}
