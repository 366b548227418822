/*
 * Shows one program's detail screen and runs its feedback flow. onCreateView looks up the program
 * by its programID argument in ProgramDBAdapter and fills in the header image, title, date and
 * time range, and HTML description. It also wires a toggle that either marks the program and opens
 * a calendar-event editor, or unmarks it and deletes calendar events by title. Tapping the
 * feedback button runs FetchFeedbackTask, which downloads the session's feedback questions and
 * choices and upserts them into FeedbackDBAdapter. When it finishes, it starts LoadFeedback, which
 * reads the stored feedback back and either opens FeedbackDetailFragment or shows a toast. Both
 * tasks share agFeedbackDbAdapter, opening it before their work and closing it in onPostExecute.
 */
package com.cyvaren.klapp.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyvaren.klapp.app.data.FeedbackDBAdapter;
import com.cyvaren.klapp.app.data.ProgramDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.global.PollingHandler;
import com.cyvaren.klapp.app.global.TimeHandler;
import com.cyvaren.klapp.app.memory.ExactImageLoader;
import com.cyvaren.klapp.app.model.FeedbackModel;
import com.cyvaren.klapp.app.model.ProgramModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
 * Program Detail fragment
 */
public class ProgramDetailFragment extends Fragment implements
		View.OnClickListener {

    /**
     * Row id looked up in ProgramDBAdapter; defaults to 1 when the argument key is missing.
     */
    int programId;
	View programDetailFragment;
	ImageLoader imageLoader;
    ExactImageLoader exactImage;
	DisplayImageOptions options;

	/**
	 * Weekday abbreviation, " | ", then day of month, e.g. "Tue | 5"; given the TimeHandler zone
	 * in onCreateView.
	 */
	DateFormat format1 = new SimpleDateFormat("E' | 'd");
	/**
	 * 24-hour time with no leading zero on the hour, e.g. "9:05"; formats both the start and end
	 * times.
	 */
	DateFormat format2 = new SimpleDateFormat("H:mm");
	/**
	 * Weekday, " | ", day/month, e.g. "Tue | 5/3"; no time zone is set on it, so it uses the
	 * device default.
	 */
	DateFormat format3 = new SimpleDateFormat("E' | 'd/M");

	// Declarations
	private int defaultID =R.drawable.no_image_detail;
	/**
	 * Holds the last timestamp parsed by FetchFeedbackTask; it is written from the background
	 * thread.
	 */
	Date aDate;
	/**
	 * Holds the release string such as "2.3.3", not the numeric API level, so onCreateView tests
	 * it with startsWith("2").
	 */
	String SDK_INT;
	ProgramDBAdapter agProgramsDbAdapter;
	/**
	 * Shared by FetchFeedbackTask and LoadFeedback; each opens it in onPreExecute and closes it in
	 * onPostExecute.
	 */
	private FeedbackDBAdapter agFeedbackDbAdapter;

	private ArrayList<FeedbackModel> feedbackArray = new ArrayList<FeedbackModel>();
	DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
	DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Parses the server's "lastDeleted" and "updated" strings; set to GMT in onCreateView so they
	 * convert to the right epoch time.
	 */
	DateFormat fmtup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * View id of the container where FeedbackDetailFragment replaces this fragment; it is also
	 * forwarded in that fragment's bundle.
	 */
	private int contentID;

	/**
	 * Taken from the program record; 0 hides the feedback button and makes clicks do nothing, and
	 * any other value is sent to the server as fdid.
	 */
	private int programFeedbackID;
	/**
	 * Overwritten with each downloaded feedback's "did", so the last item's value is the one
	 * passed to FeedbackDetailFragment.
	 */
	private String agDashItemID;
	private String agDashItemName;
	/**
	 * Session id kept as a string; it is run through Integer.parseInt for the database query and
	 * the session id, so a null or non-numeric value throws NumberFormatException there.
	 */
	private String agIntentStringId;

	// Constructor
	public ProgramDetailFragment() {
		// Public no-argument constructor required by Android.
		SDK_INT = android.os.Build.VERSION.RELEASE;
	}

	// Lifecycle Callbacks
	/**
	 * Life cycle callback when fragment is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container, no view is built, and the adapters and argument fields stay unset.
		if (container == null) 
            return null;
		else{
            exactImage = new ExactImageLoader(getActivity());

            agFeedbackDbAdapter = new FeedbackDBAdapter(this.getActivity());


			// Get arguments Sent
			Bundle b = getArguments();
            programId = b.getInt("programID", 1);
            contentID = (b != null) ? b.getInt("contentID") : 1;
            agIntentStringId = b.getString("sessionID");

            agDashItemName=b.getString("dashItemName");

			// Inflate the layout for this fragment
			programDetailFragment = inflater.inflate(
					R.layout.program_detail_view, container, false);

            agProgramsDbAdapter = new ProgramDBAdapter(getActivity());
            // Final so the toggle listener below can read the program's id and notify state.
            final ProgramModel pm=agProgramsDbAdapter.getProgramDetail(programId);
            GlobalHandler.displayLog("Program Detail Fragment","====="+pm.agProgramFeedbackID);
            programFeedbackID=pm.agProgramFeedbackID;

            // Formatting dates
            format1.setTimeZone(TimeZone
                    .getTimeZone(TimeHandler.getTimeZone()));
            format2.setTimeZone(TimeZone
                    .getTimeZone(TimeHandler.getTimeZone()));
            // Server timestamps are GMT, so converting them to epoch values needs this zone rather
            // than the device's.
            fmtup.setTimeZone(TimeZone.getTimeZone("GMT"));


            Button feedbackButton = (Button) programDetailFragment.findViewById(R.id.program_feedback_button);
            feedbackButton.setOnClickListener(this);

            TextView programHeaderText = (TextView) programDetailFragment.findViewById(R.id.program_text);
            programHeaderText.setText(agDashItemName.toUpperCase());

            // Programs without a feedback id get no feedback button.
            if(programFeedbackID==0)
                feedbackButton.setVisibility(View.GONE);
            else
                feedbackButton.setVisibility(View.VISIBLE);

			TextView agTransText=((TextView)programDetailFragment.findViewById(R.id.prg_transparent_text));
            // Alpha 150 of 255 makes the title strip background about 59% opaque so the header
            // image shows through.
            agTransText.getBackground().setAlpha(150);
			ImageView detailHeader = (ImageView) programDetailFragment.findViewById(R.id.detail_header);

			// setting Image Using Image Loader

			imageLoader = ImageLoader.getInstance();
			// An empty URL or a failed download shows no_image_detail; loaded images are cached on
			// disk.
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
			options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.no_image_detail)
					.showImageOnFail(R.drawable.no_image_detail)
					.cacheOnDisc(true).build();
			imageLoader.displayImage(pm.agProgramListDetailImageUrl,
                    detailHeader, options);

			// Setting Program Name Text
			String header= pm.getAgProgramListTitle();
			TextView agHeaderText = (TextView) programDetailFragment
					.findViewById(R.id.prg_transparent_text);
			agHeaderText.setText(header);
			// Long titles are capped at two lines over the header image.
			agHeaderText.setMaxLines(2);

			// Setting Date and StartTime and End Time
            long startMillis= pm.getAgProgramStartDate();
            long endMillis= pm.getAgProgramEndDate();

			// Start and end are epoch milliseconds; the start date feeds the day and start-time
			// formatters, and the end date only the end time.
			Date date = new Date(startMillis);


			String dateFormatted1 = format1.format(date);

			System.out.println(dateFormatted1);

			String dateFormatted2 = format2.format(date);

			getDaySuffix(date.getDate() - 1).toLowerCase();



			Date date1 = new Date(endMillis);
			String dateFormatted3 = format2.format(date1);
			String dateFormatted4 = format3.format(date);

			// Swaps English weekday abbreviations for the local ones by plain substring
			// replacement, e.g. "Tue | 5/3" becomes "Tirs | 5/3".
			String dateFinal = dateFormatted4.replace("Mon", "Man")
					.replace("Tue", "Tirs").replace("Wed", "Ons")
					.replace("Thu", "Tors").replace("Fri", "Fre")
					.replace("Sat", "Lør").replace("Sun", "Søn");
            // Removes every period from the formatted day text.
            if(dateFinal.contains(".")){
                 dateFinal = dateFinal.replace(".", "");
            }
			// Setting Reference

			TextView agDateText = (TextView) programDetailFragment
					.findViewById(R.id.prg_text_date);
			TextView agTimenDateText = (TextView) programDetailFragment
					.findViewById(R.id.timeTXT);
			TextView agNotifyText = (TextView) programDetailFragment
					.findViewById(R.id.notifyTXT);
			TextView agDescriptionText = (TextView) programDetailFragment
					.findViewById(R.id.descriptionTXT);
			Button feedbackImage=(Button)programDetailFragment.findViewById(R.id.program_feedback_button);

			// Produces text like "TIRS | 5/3 | 9:00 - 10:30".
			agDateText
					.setText(dateFinal.toUpperCase() + " | " + dateFormatted2
							+ " - " + dateFormatted3);
			agTimenDateText.setText("TID OG DATO");
			agNotifyText.setText("PÅMIND MIG");
			agDescriptionText.setText("BESKRIVELSE");
			Drawable replacer = getResources().getDrawable(R.drawable.feedback_dan_3);

			feedbackImage.setBackgroundDrawable(replacer);
            final WebView mWebView = (WebView) programDetailFragment
                    .findViewById(R.id.program_detail_description);
            // Enables JavaScript for the description HTML.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			GlobalHandler.displayLog("Program Detailsssssssss=====",pm.getAgProgramListDesciption());
            // Release strings starting with "2" load the description as is; others first replace
            // æ, ø and å with named entities. Both branches pass the same base URL, so relative
            // links and images resolve against the server.
            if (SDK_INT.startsWith("2")) {
                mWebView.loadDataWithBaseURL(GlobalHandler._agBaseUrl,
                        pm.getAgProgramListDesciption().toString(),
                        "text/html", "utf-8", GlobalHandler._agBaseUrl);
            }else{
                GlobalHandler.displayLog("SDK Version",""+SDK_INT);
                String infoDetails=pm.getAgProgramListDesciption()
                        .replaceAll("æ", "&aelig").replaceAll("ø", "&oslash").replaceAll("å", "&aring");
                mWebView.loadDataWithBaseURL(GlobalHandler._agBaseUrl,infoDetails ,"text/html", "utf-8", GlobalHandler._agBaseUrl);
            }
            final ToggleButton toggleButton=(ToggleButton)programDetailFragment.findViewById(R.id.notify_prm_btn);

            // A notify flag of 1 starts the toggle checked; any other value leaves it unchecked.
            if(pm.getAgProgramNotify()==1)
                toggleButton.setChecked(true);
            else
                toggleButton.setChecked(false);

			toggleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // The program database is opened for each tap and closed after the branch
                    // runs.
                    agProgramsDbAdapter.open();

                    // A ToggleButton flips its checked state before calling the listener, so this
                    // reads the state the user just chose.
                    if (((ToggleButton) v).isChecked()) {
                        agProgramsDbAdapter.notifyProgram(pm.getAgProgramID());

							// Insert an event
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra("beginTime", startMillis);
							intent.putExtra("allDay", false);
                            intent.putExtra("endTime", endMillis);
							intent.putExtra("title", header);
							startActivity(intent);

					} else {
                        // Unchecking clears the flag and deletes every row in the calendar events
                        // table whose title exactly matches the program title.
                        agProgramsDbAdapter.denotifyProgram(pm.getAgProgramID());
						// delete particular event
						getActivity()
								.getContentResolver()
								.delete(Uri
										.parse("content://com.android.calendar/events"),
										"title=?", new String[] { header });
					}
                    agProgramsDbAdapter.close();
				}
			});

		}
		return programDetailFragment;
	}

	// SuperScript Code

	private String getDaySuffix(int pos) {
		// Indexed by day of month minus one, so 0..30 is valid: days 1, 21 and 31 give "ST", 2 and
		// 22 give "ND", 3 and 23 give "RD", and the rest give "TH". For example, pos 21 (the 22nd)
		// gives "ND". An index outside 0..30 throws ArrayIndexOutOfBoundsException.
		final String[] suff = { "ST", "ND", "RD", "TH", "TH", "TH", "TH",
				"TH", "TH", "TH", "TH", "TH", "TH", "TH", "TH", "TH",
				"TH", "TH", "TH", "TH", "ST", "ND", "RD", "TH", "TH",
				"TH", "TH", "TH", "TH", "TH", "ST" };
		return suff[pos];
	}


    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id) {
            case R.id.program_feedback_button:
                // Downloads only when the program has feedback; LoadFeedback runs after the
                // download completes.
                if(programFeedbackID!=0){
                    new FetchFeedbackTask().execute();

                }
                break;

        }


    }


    /**
     * Reads the stored feedback for this session and program feedback id. The last row's rating
     * decides whether to open the feedback form.
     */
    private class LoadFeedback extends AsyncTask<Void, Void, Void>{
        private String agFeedbackListTitle;
        private int agFeedbackRating;
        private int agFeedbackID;
        Cursor agFeedbackListCursor;
        FragmentActivity hostActivity;

        @Override
        protected void onPreExecute() {
            feedbackArray.clear();
            // Database Handling

            /**
             * Open Database
             */
            agFeedbackDbAdapter.open();

            // The query runs on the UI thread; parsing the session id here throws if it is not
            // numeric.
            agFeedbackListCursor = agFeedbackDbAdapter.getFeedbackDetail(Integer.parseInt(agIntentStringId), programFeedbackID);
            hostActivity = getActivity();
            // The activity manages the cursor until the background step stops managing it and
            // closes it.
            hostActivity.startManagingCursor(agFeedbackListCursor);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                agFeedbackListCursor.requery();
                // Each row overwrites the same fields: id from column 0, title from column 1 and
                // rating from column 3. Only the last row's values survive, and with no rows the
                // id and rating stay 0 and the title stays null.
                if (agFeedbackListCursor.moveToFirst()) {
                    do {
                        FeedbackModel feedbackObj = new FeedbackModel();
                        agFeedbackID = agFeedbackListCursor.getInt(0);
                        agFeedbackListTitle = agFeedbackListCursor.getString(1);
                        GlobalHandler.displayLog("agFeedbackListTitle","====="+agFeedbackListTitle);

                        agFeedbackRating = agFeedbackListCursor.getInt(3);
                    } while (agFeedbackListCursor.moveToNext());
                }
            }catch(Exception e){

            }finally {
                // Stops managing the cursor before closing it, so the activity does not try to
                // requery a closed cursor later.
                if (agFeedbackListCursor != null && !agFeedbackListCursor.isClosed()) {
                    hostActivity.stopManagingCursor(agFeedbackListCursor);
                    agFeedbackListCursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Database Handling
            agFeedbackDbAdapter.close();
            GlobalHandler.displayLog("agFeedbackRating","==============="+agFeedbackRating);
            // A rating of 0, which includes the case of no rows, opens the feedback form; any
            // other rating, e.g. 3, only shows the toast.
            if(agFeedbackRating==0) {

                FragmentManager fragmentManager;
                FragmentTransaction fragmentTransaction;
                // Fragment for new Feedback
                Bundle bundle = new Bundle();
                bundle.putInt("feedbackID", agFeedbackID);
                bundle.putInt("feedbackRating", agFeedbackRating);
                bundle.putString("sessionID", agIntentStringId);
                bundle.putString("dashItemID", agDashItemID);
                bundle.putInt("contentID", contentID);
                bundle.putString("question",agFeedbackListTitle);

                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // The same slide-from-bottom animations are used for entering, exiting and the
                // matching back-stack pops.
                fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in,
                        R.anim.slide_bottom_out,
                        R.anim.slide_bottom_in,
                        R.anim.slide_bottom_out);
                FeedbackDetailFragment detailFragment = new FeedbackDetailFragment();
                detailFragment.setArguments(bundle);
                // Replaces the content of the contentID container; adding to the back stack lets
                // Back return to this detail view.
                fragmentTransaction.replace(contentID, detailFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }else{
                Toast.makeText(getActivity(),"Your feedback was already recorded",Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Downloads feedback for the session and program and upserts questions and choices into the
     * feedback database while a progress dialog is shown.
     */
    private class FetchFeedbackTask extends AsyncTask<Void, Void, Void> {

        // ProgressDialog
        private ProgressDialog progressDialog;
        private String ses_id;

        @Override
        protected void onPreExecute() {
            ses_id = agIntentStringId;

            // An indeterminate dialog blocks the screen until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "",
                    "Loading Feedback. Please wait...", true);
            /**
             * Open Database
             */
            agFeedbackDbAdapter.open();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The query always sends timestamp=1, deleted=1 and did=1, plus the session id and
                // the program's feedback id.
                int feedbackUpdatedTime = 1;
                int feedbackDeletedTime = 1;
                String mUrl = GlobalHandler._agBaseUrl + "feedback/?appId="
                        + GlobalHandler._agAppId + "&sid="
                        + agIntentStringId + "&did=1&timestamp="
                        + feedbackUpdatedTime + "&deleted="
                        + feedbackDeletedTime + "&fdid=" + programFeedbackID;
                GlobalHandler.displayLog("Feedback url", mUrl);
                HttpGet get = new HttpGet(mUrl);

                HttpParams httpParameters = new BasicHttpParams();
                // Connect and read timeouts come from NetworkHandler; exceeding them throws into
                // the catch below.
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        NetworkHandler.getTimeoutConnection());
                HttpConnectionParams.setSoTimeout(httpParameters,
                        NetworkHandler.getTimeoutSocketl());

                HttpClient hc = new DefaultHttpClient(httpParameters);
                HttpResponse rp = hc.execute(get);


                // Only HTTP 200 responses are parsed; on any other status nothing is stored, but
                // onPostExecute still runs LoadFeedback.
                if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(rp.getEntity());
                    // Parsing the JSON
                    JSONObject root = new JSONObject(result);
                    String s = root.getString("success");

                    String	deleted_time = root.getString("lastDeleted");
                    GlobalHandler.displayLog("this is the last deleted date ", deleted_time);

                    // A missing key or unparseable date here throws, skipping all the items below.
                    aDate = fmtup.parse(deleted_time);



                    // "success" must equal "true", ignoring case, before anything is stored.
                    if (s.equalsIgnoreCase("true")) {
                        // On success, the polling feedback badge and delete counters are reset to
                        // 0.
                        PollingHandler.setAgFeedbackBadgeText(0);
                        PollingHandler.setAgFeedbackDeleteCount(0);

                        JSONArray results = root.getJSONArray("data");
                        JSONObject partner_json = root.getJSONObject("partner");
                        String pgImgUrl = "http://" + partner_json.getString("file_location");

                        // Parsed once for all items; a non-numeric session id ends the task in the
                        // catch.
                        int agSessionId = Integer.parseInt(ses_id);
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject result1 = results
                                    .getJSONObject(i);
                            JSONObject result2 = result1
                                    .getJSONObject("Feedback");
                            FeedbackModel feedback = new FeedbackModel();

                            feedback.agFeedbackID = result2.getInt("id");
                            agDashItemID = result2.getString("did");

                            feedback.agSessionID = agSessionId;

                            feedback.agItemID = Integer.parseInt(agDashItemID);

                            feedback.agFeedbackListTitle = result2
                                    .getString("text");

                            if (result2.getString("image")
                                    .equalsIgnoreCase("")) {
                                feedback.agFeedbackListImageUrl = "";
                            } else {
                                feedback.agFeedbackListImageUrl = pgImgUrl
                                        + result2.getString("image");
                            }


                            // The "updated" time is stored as whole seconds since the epoch
                            // (milliseconds divided by 1000).
                            aDate = fmtup.parse(result2.getString("updated"));
                            feedback.agFeedbackUpdatedDate = aDate
                                    .getTime() / 1000;

                            // Upsert: an update that returns false means no row exists yet, so the
                            // feedback is inserted.
                            if (!agFeedbackDbAdapter.updateFeedback(feedback)) {
                                agFeedbackDbAdapter.insertFeedback(feedback);
                            }

                            // Insert the Feedback
                            // Options into SQLITE DB
                            JSONArray ratings = result2
                                    .getJSONArray("choices");

                            for (int j = 0; j < ratings.length(); j++) {
                                JSONObject rating = ratings
                                        .getJSONObject(j);
                                FeedbackModel rate = new FeedbackModel();

                                rate.agFeedbackOptionTitle = rating
                                        .getString("choice");
                                rate.agFeedbackOptionDescription = rating
                                        .getString("description");
                                rate.agFeedbackOptionColor = rating
                                        .getString("color");
                                rate.agFeedbackOptionRating = rating.getInt("weight");
                                // Links each choice to its parent feedback so it can be found by
                                // feedback id.
                                rate.agFeedbackID = feedback.agFeedbackID;

                                if (!agFeedbackDbAdapter.updateFeedbackOption(rate)) {
                                    agFeedbackDbAdapter
                                            .insertFeedbackOption(rate);
                                }
                            }

                        }

                    }
                }

            } catch (Exception e) {
                // Network, JSON and date errors all end here; items already written before the
                // error remain in the database.
                Log.e("DashBoard", "Error loading JSON", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Database Handling
            agFeedbackDbAdapter.close();
            // Starts LoadFeedback after the adapter is closed; its onPreExecute opens the adapter
            // again.
            new LoadFeedback().execute();
            progressDialog.dismiss();
        }
    }

}
