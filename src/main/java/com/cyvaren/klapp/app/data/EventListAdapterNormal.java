/*
 * Renders a list of session rows and moves a tapped session on to its dashboard. Each row shows an
 * image, a date line, a status label, a lock state and an expandable panel. In the panel, a newly
 * built WebView shows the description, location or contact HTML. Handlers change shared
 * SessionModel fields (collapseStatus, ExpandContent, isLocked) and call notifyDataSetChanged, and
 * getView redraws from those fields. Tapping enter opens a LoginFragment for a locked session,
 * whose result comes back through onSuccess; otherwise it goes through sessionDetail and
 * sessionValidation to FetchSessionDetails, which stores dashboard data, drives the row's progress
 * bar and starts DashboardTabActivity.
 */
package com.cyvaren.klapp.app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaren.klapp.app.DashboardTabActivity;
import com.cyvaren.klapp.app.LoginFragment;
import com.cyvaren.klapp.app.R;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.TimeHandler;
import com.cyvaren.klapp.app.memory.Utils;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.model.SessionModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoginSuccessListener so that a LoginFragment opened from a row's enter button can
 * report a login back through onSuccess.
 */
public class EventListAdapterNormal extends ArrayAdapter<SessionModel> implements LoginFragment.LoginSuccessListener {

	Activity mCont;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * Holds the list given to the constructor, which is also handed to the ArrayAdapter
	 * superclass; getView and onSuccess read and change its elements directly.
	 */
	public ArrayList<SessionModel> sessionModelList;
	/**
	 * Holds the Android release string, not an API level; getView only checks whether it starts
	 * with "2" to choose how HTML is loaded.
	 */
	String SDK_INT = Build.VERSION.RELEASE;
	/**
	 * The WebView most recently built by getView; resize sets its layout, and getView sets it to
	 * null once it has been added to a row.
	 */
	WebView webView;
	protected boolean isClicked = false;
	/**
	 * Used by the enter button to place a LoginFragment into R.id.login_frame.
	 */
	private FragmentManager fm;
	
	public EventListAdapterNormal(FragmentManager fm, Activity context, int textViewResourceId,	ArrayList<SessionModel> objects) {
		super(context, textViewResourceId, objects);
		sessionModelList = objects;
		this.fm = fm;
		mCont = context;
		imageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader with its default configuration each time an adapter
        // is constructed.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // An empty or failing image URL shows the no_image_active_events drawable instead, and
        // downloaded images are cached on disc.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.no_image_active_events)
        .showImageOnFail(R.drawable.no_image_active_events)
        .cacheOnDisc(true)
        .build();

        isClicked = false;
	}

	/**
	 * Rows never take clicks themselves; all interaction goes through the listeners on child views
	 * set up in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		int[] eventViewIds = new int[] {
			R.drawable.generic_list_background1,
			R.drawable.generic_list_background2,
		};

		ViewHolderProgram holder;
		// Listeners are attached only when a row is first inflated. Because rows are recycled,
		// each listener reads the SessionModel from the clicked view's tag, which is reset for the
		// current position at the end of every getView.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mCont
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.events_top_layout, parent,false);
			holder = new ViewHolderProgram();
			holder.text1 = (TextView) v.findViewById(R.id.event_date);
			holder.text2 = (TextView) v.findViewById(R.id.event_status);
			holder.text3 = (TextView) v.findViewById(R.id.event_heading);
			holder.text4 = (TextView) v.findViewById(R.id.event_sub_heading);

			holder.icon = (ImageView) v.findViewById(R.id.event_image);
			holder.enter = (ImageView) v.findViewById(R.id.event_enter);
			holder.mloadingSessionProgressBar = (ProgressBar) v.findViewById(R.id.loadingSessionProgressBar);
			
			holder.log_in_textView = (TextView) v.findViewById(R.id.log_in_textView);
			holder.imageOverLayImageView = (ImageView) v.findViewById(R.id.imageOverLayImageView);
			
			holder.imageLockBadgeImageView = (ImageView) v.findViewById(R.id.imageLockBadgeImageView);
			holder.desciption = (TextView) v.findViewById(R.id.description_evet);
			holder.location = (TextView) v.findViewById(R.id.location_event);
			holder.contact = (TextView) v.findViewById(R.id.contact_event);
			holder.web = (WebView) v.findViewById(R.id.event_web);

			holder.expandLayout = (LinearLayout) v.findViewById(R.id.expand_layout);
			holder.more = (TextView) v.findViewById(R.id.event_more);
			holder.webLayout = (LinearLayout) v
					.findViewById(R.id.event_web_layout);
			v.setTag(holder);

			holder.more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView txtV = (TextView) v;
					SessionModel mo = (SessionModel) txtV.getTag();
					// Tapping an expanded row collapses it; tapping a collapsed row collapses
					// every row before expanding this one.
					if (mo.collapseStatus == true) {
						mo.collapseStatus = false;
					} else {
						// only one item may be expanded at a time
						for (int k = 0; k < sessionModelList.size(); k++) {
							sessionModelList.get(k).collapseStatus = false;
						}
						mo.collapseStatus = true;
					}
					// Redraws all rows so getView shows or hides each expandLayout from its
					// model's collapseStatus.
					notifyDataSetChanged();
				}
			});

			// Final copy so the listener below can reach this row's enter button and progress bar.
			final ViewHolderProgram clickHolder = holder;
			holder.enter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabling the button blocks repeated taps while work is pending; it is
					// enabled again by the dialog's cancel listener, by sessionValidation, or by
					// FetchSessionDetails.onPostExecute, and LoginFragment is given the button
					// too.
					clickHolder.enter.setEnabled(false);
					ImageView imgV = (ImageView) v;
					SessionModel mo = (SessionModel) imgV.getTag();
					// Same lock test that getView uses for the lock overlay, so the login opens
					// exactly for rows drawn as locked.
					if(mo.isLocked && GlobalHandler.APP_LOGIN_FEATURE && !mo.agSessionLinkedinStatus.equalsIgnoreCase("Y")){
						LoginFragment loginFragment = new LoginFragment();
						loginFragment.setOnSuccessListener(EventListAdapterNormal.this);
						loginFragment.setEnterButtonEnabled(clickHolder.enter);
						Utils.MODEL = mo;
						Bundle bundle = new Bundle();
					 	// The tapped session goes to the fragment as the serializable argument
					 	// "SESSION_BODY".
					 	bundle.putSerializable("SESSION_BODY", mo);
					 	loginFragment.setArguments(bundle);
						
						// The transaction is added to the back stack, so pressing back removes the
						// login fragment again.
						fm.beginTransaction().setCustomAnimations(R.anim.slide_bottom_in_fast, R.anim.slide_bottom_out, R.anim.slide_bottom_in, R.anim.slide_bottom_out).replace(R.id.login_frame, loginFragment).addToBackStack(null).commit();
					} else {
						sessionDetail(mo,clickHolder.mloadingSessionProgressBar,clickHolder.enter);
						Utils.MODEL = mo;
					}
				}
			});

			holder.desciption.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView imgV = (TextView) v;
					SessionModel mo = (SessionModel) imgV.getTag();
					// ExpandContent picks the panel's content when getView next runs: "D"
					// description, "L" location, "C" contact.
					mo.ExpandContent = "D";
                    notifyDataSetChanged();
			  
				}
			});

			holder.location.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView imgV = (TextView) v;
					SessionModel mo = (SessionModel) imgV.getTag();
					mo.ExpandContent = "L";
                    notifyDataSetChanged();
			  

				}
			});

			holder.contact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView imgV = (TextView) v;
					SessionModel mo = (SessionModel) imgV.getTag();
					mo.ExpandContent = "C";
                    notifyDataSetChanged();
				}
			});

		} else {
			// Recycled row: reuse the holder stored in its tag instead of looking the views up
			// again.
			holder = (ViewHolderProgram) v.getTag();
		}

		SessionModel model = sessionModelList.get(position);

		long st = model.agSessionListStartDate;
		long en = model.agSessionListEndDate;

		// The image loads asynchronously into the holder's ImageView; on a recycled row the new
		// URL replaces the previous one.
		imageLoader.displayImage(model.agSessionListImage, holder.icon, options);
		
		holder.text3.setText(model.agSessionListTitle);
		holder.text4.setText(model.agSessionSubheading);
		
		
		// With pattern dd/MM both values have a slash at index 2, so indexes 0 and 1 hold the day
		// digits and 3 and 4 the month digits.
		CharSequence dateStart = getDateText(model, "dd/MM", true);
		CharSequence dateEnd = getDateText(model, "dd/MM", false);
		
		// same day and month: show a single full date instead of a range
		if(( dateStart.charAt(0) == dateEnd.charAt(0) && dateStart.charAt(1) == dateEnd.charAt(1) ) && ( dateStart.charAt(3) == dateEnd.charAt(3) && dateStart.charAt(4) == dateEnd.charAt(4)) ){
			// When day and month match, the start date is shown once in the "d. MMM yyyy" form,
			// uppercased; otherwise the row shows a range such as "05/03 - 07/03". The year does
			// not take part in this choice.
			holder.text1.setText(getDateText(model, "d. MMM yyyy", true));
			holder.text1.setAllCaps(true);
		
			Log.v("check3", "not entered");
			
		} else {
			Log.v("check3", "entered");
			
			holder.text1.setText(getDateText(model, "dd/MM", true) + " - " + getDateText(model, "dd/MM", false));
			
		}
		    
		if (getDateText(model, "dd/MM", true) == getDateText(model, "dd/MM", false)) {
			holder.text1.setText(getDateText(model, "dd/MM", true));
		}
		
		
		
		
		// The status string, compared case-insensitively, chooses the label text, its background
		// color and the progress bar drawable. For any other value none of these is set here, so a
		// recycled row keeps its earlier ones.
		if (model.agSessionStatus.equalsIgnoreCase("ongoing")) {
			holder.text2.setText("I GANG");
			holder.text2.setBackgroundColor(Color.parseColor("#29E16A"));
			holder.mloadingSessionProgressBar.setProgressDrawable(mCont.getResources().getDrawable(R.drawable.new_progress_bar_background_green));
			
		} else if (model.agSessionStatus.equalsIgnoreCase("upcoming")) {
			holder.text2.setText("KOMMENDE");
			holder.text2.setBackgroundColor(Color.parseColor("#FF5803"));
			holder.mloadingSessionProgressBar.setProgressDrawable(mCont.getResources().getDrawable(R.drawable.new_progress_bar_background_orenge));
		} else if (model.agSessionStatus.equalsIgnoreCase("ended")) {
			holder.text2.setText("AFHOLDTE");
			holder.text2.setBackgroundColor(Color.parseColor("#FA1328"));
			holder.mloadingSessionProgressBar.setProgressDrawable(mCont.getResources().getDrawable(R.drawable.new_progress_bar_background_red));
		}
		
		// A session counts as locked only when it is marked locked, the app login feature is on
		// and its LinkedIn status is not "Y"; the overlay, lock badge, log-in text and lock enter
		// image follow this.
		if(model.isLocked && GlobalHandler.APP_LOGIN_FEATURE && !model.agSessionLinkedinStatus.equalsIgnoreCase("Y")){
			holder.imageOverLayImageView.setVisibility(View.VISIBLE);
			holder.enter.setImageResource(R.drawable.locak_enter);
			holder.imageLockBadgeImageView.setVisibility(View.VISIBLE);
			holder.log_in_textView.setVisibility(View.VISIBLE);
		} else {
			holder.imageOverLayImageView.setVisibility(View.GONE);
			holder.enter.setImageResource(R.drawable.eventa_enter);
			holder.imageLockBadgeImageView.setVisibility(View.GONE);
			holder.log_in_textView.setVisibility(View.GONE);
		}
		
		// The date line is shown only when agSessionShowDate is "y" in either case.
		if(model.agSessionShowDate.equalsIgnoreCase("y"))
		{
			holder.text1.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.text1.setVisibility(View.GONE);
		}
		
		
		
		// Tab labels are set on every bind, because a recycled row may come from another position.
		holder.desciption.setText("BESKRIVELSE");
		holder.location.setText("LOKATION");
		holder.contact.setText("KONTAKT");
		
        // Defaults to the description. If ExpandContent is none of "D", "L" or "C", the
        // description is shown and the tab colors and sizes keep their previous values.
        String htmlString = model.agSessionDescription;
		// The active tab gets the darker color and size 13; the other two get the lighter color
		// and size 11.
		if (model.ExpandContent.equalsIgnoreCase("D")) {
			htmlString = model.agSessionDescription;
			holder.desciption.setTextColor(Color.parseColor("#415662"));
			holder.location.setTextColor(Color.parseColor("#a0a8ac"));
			holder.contact.setTextColor(Color.parseColor("#a0a8ac"));
			
			holder.desciption.setTextSize(13);
			holder.location.setTextSize(11);
			holder.contact.setTextSize(11);

		} else if(model.ExpandContent.equalsIgnoreCase("L")){
			htmlString = model.agSessionLocationName;

			holder.desciption.setTextColor(Color.parseColor("#a0a8ac"));
			holder.location.setTextColor(Color.parseColor("#415662"));
			holder.contact.setTextColor(Color.parseColor("#a0a8ac"));
			
			holder.desciption.setTextSize(11);
			holder.location.setTextSize(13);
			holder.contact.setTextSize(11);

		} else if(model.ExpandContent.equalsIgnoreCase("C")){
			htmlString = model.agSessionContactDetails;
			
			holder.desciption.setTextColor(Color.parseColor("#a0a8ac"));
			holder.location.setTextColor(Color.parseColor("#a0a8ac"));
			holder.contact.setTextColor(Color.parseColor("#415662"));
			
			holder.desciption.setTextSize(11);
			holder.location.setTextSize(11);
			holder.contact.setTextSize(13);
		}

		// The chosen text is wrapped in a body with zero margin and padding, the background color
		// and a 12px font, then loaded with a null base URL.
		htmlString = "<body style=\"margin: 0; padding: 0; padding-bottom: 0;background-color:#ECECEC\"><div style=\"font-family: Gotham; font-size: 12px;\">"+ htmlString +"</div></body>";
		// Drops the WebView from the previous bind, so each row holds only the one added below.
		holder.webLayout.removeAllViews();
		// Release strings starting with "2" get the HTML as it is; others first have the Danish
		// letters replaced, as the comment below says.
		if (SDK_INT.startsWith("2")) {
			 webView = new WebView(mCont);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.setScrollContainer(false);
			webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
		} else {
			
					GlobalHandler.displayLog("SDK Version", "" + SDK_INT);
			
			// Danish letters are passed as HTML entities on newer versions
			String infoDetails = htmlString.replaceAll("æ", "&aelig").replaceAll("ø", "&oslash").replaceAll("å", "&aring");
			
			webView = new WebView(mCont);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.setScrollContainer(false);
			webView.loadDataWithBaseURL(null, infoDetails, "text/html", "utf-8", null);

		}

		// Converts 8 dp to pixels for the left and right margins; at a display density of 2.0 this
		// gives 16 px.
		int dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mCont.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(dim, 0, dim, 0);
		holder.webLayout.addView(webView, params);
		// The view is changed only when its visibility differs from collapseStatus, so a row
		// already in the right state is left as it is.
		if (model.collapseStatus == true && holder.expandLayout.getVisibility() != View.VISIBLE) {
			holder.expandLayout.setVisibility(View.VISIBLE);
			holder.more.setText("LÆS MINDRE  ");
			holder.more.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.arw_up, 0);

		} else if (holder.expandLayout.getVisibility() == View.VISIBLE && model.collapseStatus == false) {
			holder.expandLayout.setVisibility(View.GONE);
			holder.more.setText("LÆS MERE  ");
			// On collapse the log-in label text is also set.
			holder.log_in_textView.setText("Log ind");
			holder.more.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.arw_down, 0);

		}

		// The tags tie the child views to this position's model, which is what every click
		// listener reads.
		holder.enter.setTag(model);
		holder.more.setTag(model);
		holder.desciption.setTag(model);
		holder.location.setTag(model);
		holder.contact.setTag(model);
		
		// The row's layout keeps the WebView, and the field is cleared once it has been added.
		webView = null;	
		
		return v;

	}

	/**
	 * Caches the child views found once per inflated row, so rebinding a recycled row needs no
	 * further lookups.
	 */
	static class ViewHolderProgram {
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		ImageView icon;
		ImageView enter;
		ImageView imageOverLayImageView;
		ImageView imageLockBadgeImageView;
		ProgressBar mloadingSessionProgressBar;
		TextView more;
		TextView desciption;
		TextView location;
		TextView contact;
		LinearLayout expandLayout;
		WebView web;
		LinearLayout webLayout;
		
		TextView log_in_textView;
		
	}

	/**
	 * Builds a Calendar in the session's time zone from agSessionStartDate or agSessionEndDate,
	 * which are in seconds and are multiplied by 1000 (1400000000 becomes 1400000000000 ms). It
	 * then formats the calendar's time with the given pattern.
	 */
	private CharSequence getDateText(SessionModel model, String fromat,	boolean isStartDate) {
		
		Calendar cal = Calendar.getInstance();
		long timeMillis = 0;
		// session dates are stored in seconds
		if (isStartDate) {
			cal.clear();
			cal.setTimeZone(TimeZone.getTimeZone(model.agSessionTimeZone));
			cal.setTimeInMillis(model.agSessionStartDate * 1000L);
		} else {
			cal.clear();
			cal.setTimeZone(TimeZone.getTimeZone(model.agSessionTimeZone));
			cal.setTimeInMillis(model.agSessionEndDate * 1000L);
		}
		// A new formatter is made for each call, with the pattern passed in, such as "dd/MM" or
		// "d. MMM yyyy".
		DateFormat fmt = new SimpleDateFormat(fromat);
		Date date = new Date(timeMillis);
		return fmt.format(cal.getTime());
		
	}
 

	
	/**
	 * When the session's LinkedIn status is "y", every row that UserDBAdapter.deleteData removes
	 * is logged by count before the list is redrawn. After that, a first visit asks about
	 * notifications; otherwise it goes straight to sessionValidation.
	 */
	private void sessionDetail(SessionModel model,
			ProgressBar mloadingSessionProgressBar, ImageView imageView) {
		
		if(model.agSessionLinkedinStatus!= null && model.agSessionLinkedinStatus.equalsIgnoreCase("y")){
			UserDBAdapter adapter = new UserDBAdapter(mCont);
			adapter.open();
			int r =  adapter.deleteData();
			Log.d("DELETE", ""+r);
			notifyDataSetChanged();
		}
		
		// first visit: ask whether push notifications should be enabled
		if (model.agSessionFirstLogin == 0) {

			final SessionDBAdapter sessionAdapter = new SessionDBAdapter(mCont);
			AlertDialog.Builder aboutDialog = new AlertDialog.Builder(mCont);

			aboutDialog.setTitle(R.string.push_notification_alert_header_dan);
			aboutDialog.setMessage(R.string.push_notification_alert_content_dan);

			// Both buttons mark the session as logged in through SessionDBAdapter; "Ja tak" then
			// passes 1 to sessionValidation, so FetchSessionDetails registers for notifications,
			// and "Nej tak" passes 0.
			aboutDialog.setPositiveButton("Ja tak",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					sessionAdapter
							.open();
					sessionAdapter.setSessionLogin(model.agSessionId);
					sessionAdapter.close();

					sessionValidation(model, 1, mloadingSessionProgressBar,imageView);

				}
			});
			aboutDialog.setNegativeButton("Nej tak",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					sessionAdapter
							.open();
					sessionAdapter.setSessionLogin(model.agSessionId);
					sessionAdapter.close();

					sessionValidation(model, 0, mloadingSessionProgressBar,imageView);
				}
			});
			// Cancelling only enables the enter button again; nothing is fetched.
			aboutDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					imageView.setEnabled(true);
				}
			});
			aboutDialog.show();

			// The in-memory model is marked as visited as soon as the dialog is shown, before any
			// answer. The database is updated only by the two buttons.
			model.agSessionFirstLogin = 1;

		} else {
			sessionValidation(model, 0, mloadingSessionProgressBar,imageView);

		}

	}

	/**
	 * An agSessionListIndicator of "1" means no fetch is made and the enter button is just enabled
	 * again. Any other value starts FetchSessionDetails with the notification choice.
	 */
	private void sessionValidation(SessionModel model, int sessionNotification,	ProgressBar mloadingSessionProgressBar, ImageView imageView) {

		if (!model.agSessionListIndicator.equalsIgnoreCase("1")) {

			new FetchSessionDetails(model,model.agSessionId,
					model.agSessionListTitle, model.agSessionStartDate,
					model.agSessionLocationName, model.agSessionTimeZone,
					sessionNotification, mloadingSessionProgressBar, imageView).execute(mloadingSessionProgressBar);

			// Runs on the UI thread right after the task is started, while the task may still be
			// running.
			TimeHandler.setTimeZone(model.agSessionTimeZone);

		} else {
			imageView.setEnabled(true);
		}

	}

	/**
	 * Runs in this order: onPreExecute opens the dashboard database on the UI thread,
	 * doInBackground makes the requests and writes rows, onProgressUpdate moves the bar, and
	 * onPostExecute closes the database and opens the dashboard. doInBackground depends on the
	 * adapter opened in onPreExecute.
	 */
	private class FetchSessionDetails extends AsyncTask<ProgressBar, Integer, Void> {
		
		private int sessionId;

		private String ses_title;
		private String ses_location;
		private int ses_id;
		private String ses_date;
		private int enabled;
		String agTimeStampDash;
		DateFormat fmtHeader;
		DateFormat fmt;
		Date aDate;
		ProgressBar mBar;
		private ImageView enterButton;

		DashboardDBAdapter agDashboardDbAdapter;
		SessionDBAdapter sAdapter;
		SessionModel sessionModel = null;

		/**
		 * Formats the session start for the header in the session's time zone as two-digit day,
		 * full month name, and an apostrophe followed by a two-digit year; the doubled quote in
		 * the pattern writes one literal apostrophe.
		 */
		public FetchSessionDetails(SessionModel model, int agSessionId,	String agSessionTitle, long agSessionDate, String agSessionLocation, String agSessionTimeZone, int notifyEnabled, ProgressBar bar, ImageView enterButton) {
			
			fmtHeader = new SimpleDateFormat("dd MMMM ''yy");
			fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Server "updated" values are parsed as GMT.
			fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			this.ses_id = agSessionId;
			this.ses_title = agSessionTitle;
			this.ses_location = agSessionLocation;
			this.sessionId = agSessionId;
			this.sessionModel = model;
			this.mBar = bar;
			this.enterButton = enterButton;
			// The maximum is 100 because onProgressUpdate sends percentages.
			mBar.setMax(100);
			agDashboardDbAdapter = new DashboardDBAdapter(mCont);

			Calendar cal = new GregorianCalendar();
			
			cal.setTimeZone(TimeZone.getTimeZone(agSessionTimeZone));
			
			Date d = new Date(agSessionDate * 1000L);
			fmtHeader.setTimeZone(cal.getTimeZone());
			ses_date = fmtHeader.format(d);

			this.enabled = notifyEnabled;
		}
		
		@Override
		protected void onPreExecute() {
			agDashboardDbAdapter.open();
			// The query timestamp is the latest stored dashboard update time for this session plus
			// one.
			long agTimeStamp = agDashboardDbAdapter
					.getRecentUpdatedDateDash(sessionId) + 1;
			agTimeStampDash = String.valueOf(agTimeStamp);
			sAdapter = new SessionDBAdapter(mCont);
		}

		@Override
		protected Void doInBackground(ProgressBar... arg0) {
			
			
			try {

				GlobalHandler.displayLog("Registration ID", GlobalHandler.getRegId(mCont));

				// Only a "Ja tak" answer gives 1, so the device registration request is made only
				// then.
				if (enabled == 1) {
					HttpClient hc1 = new DefaultHttpClient();
					String url1 = GlobalHandler._agBaseUrl + "setdevice/"+ ses_id 
							+ "?appId=" + GlobalHandler._agAppId
							+ "&value=" + GlobalHandler.getRegId(mCont) + "&"
							+ "enabled=" + enabled + "&"
							+ "device_type=A";

					GlobalHandler.displayLog("Notification Url ********* ",	url1);

					HttpGet get1 = new HttpGet(url1);
					HttpResponse rp1 = hc1.execute(get1);
					if (rp1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String results_json = EntityUtils.toString(rp1.getEntity());

						JSONObject root = new JSONObject(results_json);
						String status = root.getString("success");

						// When the JSON "success" value is "true", the session is marked in the
						// session database as having notifications.
						if (status.equalsIgnoreCase("true")) {
							sAdapter.open();
							sAdapter.setSessionNotification(ses_id);
							sAdapter.close();
						}
					}
				}

				// The dashboard request is made every time, whether or not notifications were
				// registered.
				HttpClient hc = new DefaultHttpClient();
				String url = GlobalHandler._agBaseUrl + "dashboard/"+ sessionId + "?appId=" + GlobalHandler._agAppId
						+ "&timestamp=" + agTimeStampDash;

				GlobalHandler.displayLog("Dashboard Url ********* ", url);

				HttpGet get = new HttpGet(url);
				HttpResponse rp = hc.execute(get);
				if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String results_json = EntityUtils.toString(rp.getEntity());

					JSONObject root = new JSONObject(results_json);

					String status = root.getString("success");
					JSONArray deleteItems = root.getJSONArray("deleted");

					// Deleted items are removed before "success" is checked, so they are applied
					// even when the status is not "true".
					for (int i = 0; i < deleteItems.length(); i++) {
						JSONObject deleteI = deleteItems.getJSONObject(i);
						agDashboardDbAdapter.removeDashItem(deleteI.getInt("item_id"));
					}

					if (status.equalsIgnoreCase("true")) {

						int agSessionId = sessionId;
						JSONObject partner_json = root.getJSONObject("partner");
						JSONObject dashboard_json = root.getJSONObject("data");

						JSONArray results = dashboard_json.getJSONArray("types");

						// Prefix joined to the logo, background image and icon names to build
						// their full URLs.
						String pgImgUrl = new String(
								"http://"
										+ partner_json.getString("file_location"));

						aDate = fmt.parse(dashboard_json.getString("updated"));
						// The GMT timestamp is turned into Unix seconds by dividing milliseconds
						// by 1000, and every dashboard row saved below gets this value.
						long upTime = aDate.getTime() / 1000;

						GlobalHandler.displayLog("Updated time ", dashboard_json.getString("updated"));
						GlobalHandler.displayLog("Unix time stamp", String.valueOf(upTime));
						SessionModel ss = new SessionModel();
	
						ss.agSessionDashBoardTitle = dashboard_json.getString("title");
						ss.agSessionDashBoardLocationName = dashboard_json.getString("tagline");
						ss.agSessionDashBoardTagColor = dashboard_json.getString("tagline_color");
						ss.agSessionDashBoardTitleColor = dashboard_json.getString("title_color");

						// Session Update
						agDashboardDbAdapter.updateSessionItem(ss, agSessionId);
						// An empty logo name skips the download, and a failed download is only
						// logged, so the remaining steps still run.
						if (!dashboard_json.getString("logo").equalsIgnoreCase("")) {
							String logoUrl = pgImgUrl		+ dashboard_json.getString("logo");
								
							try {
								agDashboardDbAdapter.saveLogo(logoUrl,
										agSessionId);
							} catch (Exception e) {
								Log.e("SessionList",
										"Error in downloading logo", e);
							}

						}

						if (!dashboard_json.getString("background_image")
								.equalsIgnoreCase("")) {

							String headerUrl = pgImgUrl
									+ dashboard_json
											.getString("background_image");

							try {
								agDashboardDbAdapter.saveHeaderImage(headerUrl,	agSessionId);
							} catch (Exception e) {
								Log.e("SessionList",
										"Error in downloading header image", e);
							}
						}

						// Builds one DashboardModel per entry in "types" and reports progress as
						// (i + 1, total); for the third of eight entries onProgressUpdate gets 3
						// and 8.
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

							publishProgress(i + 1, results.length());
							// On cancellation the loop stops and returns. AsyncTask then calls
							// onCancelled rather than onPostExecute, so the dashboard is not
							// opened.
							if (isCancelled()) {
								return null;
							} else {
								// An empty icon name is stored as an empty string, not as the bare
								// URL prefix.
								if (result.getString("icon").equalsIgnoreCase("")) {
									dash.agDashboardImage = "";
								} else {
									dash.agDashboardImage = pgImgUrl + result.getString("icon");
								}
								
								
								
								// insert only when no existing item was updated
								if (!agDashboardDbAdapter.updateDashboardItem(dash)) {
									agDashboardDbAdapter.insertDashboardItem(dash);
						
								}

							}

						}
					}
				}
			} catch (Exception e) {
				// Any network, JSON or date parse error ends the work here and is only logged;
				// onPostExecute still runs and opens the dashboard with whatever is stored.
				Log.e("SpashScreen", "Error loading JSON", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Closes the database opened in onPreExecute.
			agDashboardDbAdapter.close();

			// The dashboard activity gets the session's id, title, formatted date, location and
			// model, with dashID 0.
			Intent intent = new Intent();
			intent.putExtra("sessionID", ses_id);
			intent.putExtra("sessionTitle", ses_title);
			intent.putExtra("SessionDate", ses_date);
			intent.putExtra("SessionLocation", ses_location);
			intent.putExtra("dashID", 0);
			intent.putExtra("session_model", sessionModel);

			intent.setClass(mCont, DashboardTabActivity.class);
			// The bar is reset before leaving, so the row shows no leftover progress on return.
			mBar.setProgress(0);
			mCont.startActivity(intent);
			
			enterButton.setEnabled(true);

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

			int current = progress[0];
			int total = progress[1];

			// Integer percentage: 3 of 8 gives 300 / 8 = 37. It is published only from inside the
			// loop, so total is at least 1.
			int prog = (current * 100) / total;
			mBar.setProgress(prog);

		}

	}
	
    /**
     * Sets webView to the full screen width and to the given height in CSS pixels times the
     * display density, so 150 at density 2.0 becomes 300 px. The change is posted to the UI thread
     * because JavascriptInterface calls arrive on a background thread.
     */
    @JavascriptInterface
    public void resize(final float height) {
        mCont.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    webView.setLayoutParams(new LinearLayout.LayoutParams(
                                    mCont.getResources().getDisplayMetrics().widthPixels, (int) (height
                                                    * mCont.getResources().getDisplayMetrics().density)));
            }
        });
    }

	/**
	 * Unlocks the session in memory, copies the user fields from the login map onto it, and writes
	 * the lock state and a new UserModel to their databases. It then relocks rows owned by other
	 * users and redraws.
	 */
	@Override
	public void onSuccess(HashMap map, SessionModel model) {
		model.isLocked = false;
		
		model.userImageLocation = (String) map.get("partner_file_location");
		model.userProfilePicName = (String) map.get("data_image");
		model.sessionUserName = (String) map.get("data_username");
		model.sessionUserExactName = (String) map.get("data_name");
		model.sessionUserId = (String) map.get("data_id");
		
		// USER DATA MODEL
		UserModel userModel = new UserModel();
		userModel.sessionId = String.valueOf(model.agSessionId);
		userModel.name = (String) map.get("data_name");
		userModel.username = (String) map.get("data_username");
		userModel.userFileLocation = (String) map.get("partner_file_location");
		userModel.userImageName = (String) map.get("data_image");
		userModel.userId = (String) map.get("data_id");
		
		// The stored user is flagged as first-time, and the session's agIsPasswordUnique is copied
		// to it.
		userModel.isFirstTime = true;
		
		userModel.partnerId = (String) map.get("partner_id");
		userModel.partisipentId = (String) map.get("parts_id");
		
		userModel.isPassword = model.agIsPasswordUnique;
		
		SessionDBAdapter dbAdapter = new SessionDBAdapter(mCont);
		dbAdapter.open();
		dbAdapter.updateSessionLock(model.agSessionId, (String) map.get("data_id"), false);
		dbAdapter.close();
		
		// USER DATA MODEL END

		UserDBAdapter adapter = new UserDBAdapter(mCont);
		adapter.open();
		adapter.insert(userModel);
		adapter.close();
		
		// lock sessions that belong to another logged-in user
		for (SessionModel sModel : sessionModelList) {
			// A row is locked when its sessionUserId differs from the logged-in id and is not "0",
			// so rows with "0" and this user's rows keep their lock state.
			if(!sModel.sessionUserId.equalsIgnoreCase((String) map.get("data_id")) && !sModel.sessionUserId.equalsIgnoreCase("0")){
				sModel.isLocked = true;
			}
		}
		
		// Redraws every row so the lock overlays match the new isLocked values.
		notifyDataSetChanged();
	}	
}
