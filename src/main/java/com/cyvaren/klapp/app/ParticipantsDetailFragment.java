/*
 * Shows one participant's social profile, lets the user mark that participant as a favourite and
 * sends them a private message. onCreateView reads the fragment arguments, binds the views and
 * loads the profile picture. When the IS_LINKID preference is set, it then schedules
 * GetIndivProfileDetail, which fetches the profile by linkedinID and fills the name, contact,
 * experience, skills and summary views. Button taps go through onClick, which starts
 * FavouriteTask, FavoriteRemoveTask or SendMessageTask. Each of these sends an HTTP PUT built from
 * GlobalHandler's base URL and the ids taken from the arguments. The tasks share the fragment's
 * fields, so the arguments must be read before any task runs.
 */
package com.cyvaren.klapp.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.data.FeedbackDBAdapter;
import com.cyvaren.klapp.app.data.ProgramDBAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.ChromeHelpPopup;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.memory.ExactImageLoader;
import com.cyvaren.klapp.app.model.ParticipantModel;
import com.cyvaren.klapp.app.model.ProfileDetailsModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.cyvaren.klapp.app.network.Response;
import com.cyvaren.klapp.app.network.WebServicesInterface;
import com.cyvaren.klapp.app.network.webServiceFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button it wires up, and dispatches on the tapped view's id
 * in onClick.
 */
@Deprecated
public class ParticipantsDetailFragment extends Fragment implements View.OnClickListener {

    TextView job, period, partnerFirm, write_message;
    ImageView profpicImageView, connectProfile, messageButton, infoButton, favourite, statusPopup, profileButton;
    TextView fnameField, lnameField, location, emailid, mobileNum, designation, totalConnection, noOfConnections, noOfConnection, skillInfo;
    /**
     * Profile key passed to getLinkedIndividualDetails; it comes from the "linkedinID" argument
     * and is null when that key is absent.
     */
    private String linkedinID;
    View participantsDetailFragment;
    ParticipantModel participant;
    /**
     * Created in onCreateView and executed once, by the delayed runnable posted on handler.
     */
    GetIndivProfileDetail getIndividualProfileDetail;
    LayoutInflater inflater;
    SendMessageTask sendMessageTask;
    FavouriteTask setFavouriteTask;
    FavoriteRemoveTask removeFavouriteTask;
    /**
     * Shared between GetIndivProfileDetail's onPreExecute, which shows it, and its onPostExecute,
     * which dismisses it.
     */
    ProgressDialog progressDialog;
    private String socialType;
    /**
     * Starts from the "favouriteFlag" argument and picks the initial favourite icon; onClick flips
     * it as soon as the request task is started, before the server answers.
     */
    boolean favouriteFlag;
    int connectionSize;
    ScrollView scrollView;
    EditText sendMessage;
    RelativeLayout submitMessage, connectionCount;
    TextView submitText;
    DateFormat format1 = new SimpleDateFormat("E' | 'd");
    DateFormat format2 = new SimpleDateFormat("H:mm");
    DateFormat format3 = new SimpleDateFormat("E'  |  'd/M");
    ProgramDBAdapter agProgramsDbAdapter;
    private int contentID;
    /**
     * Sent as favouriteParticipantId and toParticipantId; getInt falls back to 1 when the
     * "participantID" key is missing.
     */
    private int selectedParticipantID;
    /**
     * Sent as the pid query parameter; getLong yields 0 when the "selectedParticipantID" key is
     * missing.
     */
    long selectedplid;
    /**
     * Sent as the sid and did query parameters of every request this fragment builds.
     */
    private String agIntentStringId, agDashItemId;
    private FeedbackDBAdapter agFeedbackDbAdapter;
    Point p;
    private String imageUrl, statusText, activeStatus;
    private int defaultID = R.drawable.no_image_detail;
    DisplayImageOptions options;
    ExactImageLoader exactImage;
    ImageLoader imageLoader;

    /**
     * Holds the delayed profile fetch so that onDestroyView can cancel it if it has not started
     * yet.
     */
    final Handler handler = new Handler();

    /**
     * Android re-creates fragments through a public no-argument constructor, so one must exist.
     */
    @SuppressWarnings("unused")
    public ParticipantsDetailFragment() {

    }

    /**
     * Builds the view only when a container is supplied and returns null otherwise. The order of
     * the setup calls matters: initiateinfo must come first because initiateview reads
     * favouriteFlag and setProfilePicture reads imageUrl. setProfilePicture must follow
     * initiateview because it needs profpicImageView.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;
        if (container != null) {
            this.inflater = inflater;
            participantsDetailFragment = inflater.inflate(R.layout.participants_detail_view_linkedin,
                    container, false);
            participant = new ParticipantModel();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
            // The no_image_list drawable stands in while loading, for an empty URI and on failure;
            // loaded images are cached on disc.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.no_image_list)
                    .showImageForEmptyUri(R.drawable.no_image_list)
                    .showImageOnFail(R.drawable.no_image_list).cacheOnDisc(true)
                    .build();
            initiateinfo();
            initiateview();
            setProfilePicture();

            exactImage = new ExactImageLoader(getActivity());
            UserDBAdapter adapter = new UserDBAdapter(getActivity());
            adapter.open();
            UserModel userDetails = adapter.getUserDetails();
            boolean isUser = PreferenceManager.getDefaultSharedPreferences(
                    getActivity()).getBoolean("IS_USER", false);
            boolean isLinkED = PreferenceManager.getDefaultSharedPreferences(
                    getActivity()).getBoolean("IS_LINKID", false);
            // The profile is fetched only when the IS_LINKID preference is true. The delay is 1000
            // ms, or 2000 ms when the host activity's local class name is DashboardActivity,
            // compared ignoring case.
            if (isLinkED) {
                int delay = 1000;
                // getLocalClassName drops the application package prefix, so the comparison
                // matches only an activity that lives directly in that package.
                String activityName = getActivity().getLocalClassName();
                if (activityName.equalsIgnoreCase("DashboardActivity")) {
                    delay = 2000;
                }
                getIndividualProfileDetail = new GetIndivProfileDetail();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        getIndividualProfileDetail.execute();
                    }
                }, delay);
            } else if (userDetails != null) {
                if (userDetails.partisipentId != null
                        && userDetails.partisipentId.length() > 0) {
                    if (isUser)
                        ;
                }
            }
            view = participantsDetailFragment;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, including a profile fetch that
        // was posted but has not run yet.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Loads imageUrl into the profile image with the shared options. The MULTIPLY filter scales
     * each colour channel by 123/255, about 0.48, so a white pixel (255) becomes 123 and the
     * picture appears dimmed.
     */
    private void setProfilePicture() {

        GlobalHandler.displayLog("ImageURl", imageUrl);
        imageLoader.displayImage(imageUrl, profpicImageView, options);
        profpicImageView.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Looks up every view used later and attaches this fragment as the click listener for the send
     * layout and the five buttons. It then sets their fixed images and section labels. The
     * favourite icon is chosen from favouriteFlag, so initiateinfo must already have run.
     */
    private void initiateview() {

        fnameField = (TextView) participantsDetailFragment
                .findViewById(R.id.fname);
        lnameField = (TextView) participantsDetailFragment
                .findViewById(R.id.lname);
        profpicImageView = (ImageView) participantsDetailFragment
                .findViewById(R.id.linkedin_profpic);
        location = (TextView) participantsDetailFragment
                .findViewById(R.id.locationTXT);
        emailid = (TextView) participantsDetailFragment
                .findViewById(R.id.email_id);
        mobileNum = (TextView) participantsDetailFragment
                .findViewById(R.id.mobile_id);
        designation = (TextView) participantsDetailFragment
                .findViewById(R.id.designationTXT);
        totalConnection = (TextView) participantsDetailFragment
                .findViewById(R.id.total_connections);
        noOfConnections = (TextView) participantsDetailFragment
                .findViewById(R.id.noof_connections);

        sendMessage = (EditText) participantsDetailFragment
                .findViewById(R.id.message_text_hint);
        // The EditText must accept focus so the message button can raise the keyboard for it.
        sendMessage.setFocusable(true);
        sendMessage.setFocusableInTouchMode(true);

        skillInfo = (TextView) participantsDetailFragment
                .findViewById(R.id.skills_info);
        connectProfile = (ImageView) participantsDetailFragment
                .findViewById(R.id.connect_from_profile);

        scrollView = (ScrollView) participantsDetailFragment
                .findViewById(R.id.scroll_view);

        submitMessage = (RelativeLayout) participantsDetailFragment
                .findViewById(R.id.send_msg_layout);
        submitMessage.setOnClickListener(this);
        submitText = (TextView) participantsDetailFragment
                .findViewById(R.id.submit_text);
        connectionCount = (RelativeLayout) participantsDetailFragment
                .findViewById(R.id.connection_count);

        /***
         * create button functionality for the Linkedin Profile Connections
         * button's
         **/
        messageButton = (ImageView) participantsDetailFragment
                .findViewById(R.id.message);
        messageButton.setOnClickListener(this);
        infoButton = (ImageView) participantsDetailFragment
                .findViewById(R.id.info);
        infoButton.setOnClickListener(this);
        profileButton = (ImageView) participantsDetailFragment
                .findViewById(R.id.profile);
        profileButton.setOnClickListener(this);
        favourite = (ImageView) participantsDetailFragment
                .findViewById(R.id.favourite);
        favourite.setOnClickListener(this);
        statusPopup = (ImageView) participantsDetailFragment
                .findViewById(R.id.status);
        statusPopup.setOnClickListener(this);

        connectionCount.setBackgroundResource(R.drawable.connection_2x);
        messageButton.setImageResource(R.drawable.besked_btn_2x);
        profileButton.setImageResource(R.drawable.prof_btn_2x);
        infoButton.setImageResource(R.drawable.prof_btn_2x);
        submitText.setText(R.string.send_message_dan);
        // The coloured icon means favourite and the gray icon means not favourite; the favourite
        // tasks' onPostExecute later switch between the same two drawables.
        if (favouriteFlag) {
            favourite.setImageResource(R.drawable.favorit_btn_2x);
        } else {
            favourite.setImageResource(R.drawable.favorit_btn_gray_2x);
        }

        ((TextView) participantsDetailFragment
                .findViewById(R.id.write_message)).setText("Skriv besked");

        TextView tv = (TextView) participantsDetailFragment
                .findViewById(R.id.contact_info);
        tv.setText("Kontakt info");
        tv = (TextView) participantsDetailFragment
                .findViewById(R.id.experience_info);
        tv.setText("Erfaring");
        tv = (TextView) participantsDetailFragment
                .findViewById(R.id.skills_info_layout);
        tv.setText("Evner og erfaring");
        tv = (TextView) participantsDetailFragment
                .findViewById(R.id.profile_summary_info);
        tv.setText("Profilbeskrivelse");
    }

    /**
     * Copies the fragment arguments into fields used by the view setup and the network tasks.
     * getString yields null for missing keys, and getInt and getBoolean yield 0 and false unless a
     * default is given. For example, "contentID" becomes 0 when absent, while "participantID"
     * becomes 1.
     */
    private void initiateinfo() {

        Bundle args = getArguments();
        this.selectedParticipantID = args.getInt("participantID", 1);
        this.contentID = args != null ? args.getInt("contentID")
                : 1;
        this.agIntentStringId = args.getString("sessionID");
        this.agDashItemId = args.getString("dashID");
        this.linkedinID = args.getString("linkedinID");
        this.socialType = args.getString("socialType");
        this.imageUrl = args.getString("imageUrl");
        this.statusText = args.getString("statusText");
        this.activeStatus = args.getString("ActiveStatus");

        this.favouriteFlag = args.getBoolean("favouriteFlag");
        this.connectionSize = args.getInt("connectionCount");
        this.selectedplid = args != null ? args.getLong(
                "selectedParticipantID") : 1;
        GlobalHandler.displayLog("linkedinID", "" + connectionSize);
    }

    /**
     * Dispatches taps by view id; any id not listed falls through to the default case and is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.info:
                // The ScrollView clamps the offset, so scrolling to its own bottom coordinate
                // lands at or near the end of the content.
                scrollView.scrollTo(0, scrollView.getBottom());
                break;

            // Asks for the soft keyboard both through the window's input mode and directly through
            // InputMethodManager for the message field.
            case R.id.message: {
                sendMessage.setFocusable(true);
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(sendMessage,InputMethodManager.SHOW_IMPLICIT );
                scrollView.scrollTo(0, scrollView.getBaseline());
            }
            break;
            case R.id.profile:
                scrollView.scrollTo(0, scrollView.getBottom());
                break;
            // Starts the request that matches the current state and flips favouriteFlag at once,
            // so a second tap sends the opposite request. The icon is changed only when the task
            // finishes.
            case R.id.favourite:
                if (favouriteFlag) {
                    removeFavouriteTask = new FavoriteRemoveTask();
                    removeFavouriteTask.execute();
                    favouriteFlag = false;
                    GlobalHandler.displayLog("favourite", "removed favourite");
                } else {
                    setFavouriteTask = new FavouriteTask();
                    setFavouriteTask.execute();
                    favouriteFlag = true;
                    GlobalHandler.displayLog("favourite", "added favourite");
                }
                break;
            case R.id.status:
                // The popup appears only for a non-empty status that is not the literal text
                // "null". The status icon shows the active drawable while the popup is open and
                // returns to gray when it is dismissed.
                if (statusText.length() > 0 && !statusText.equalsIgnoreCase("null")) {
                    ChromeHelpPopup chromeHelpPopup = new ChromeHelpPopup(ParticipantsDetailFragment.this.getActivity(), statusText);
                    chromeHelpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            statusPopup.setImageResource(R.drawable.stat_btn_gray_2x);
                        }
                    });
                    chromeHelpPopup.show(view);
                    statusPopup.setImageResource(R.drawable.stat_btn_2x);
                }
                break;
            case R.id.send_msg_layout:
                // An empty message field starts no request.
                if (sendMessage.getText().length() > 0) {
                    sendMessageTask = new SendMessageTask();
                    sendMessageTask.execute();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Fetches the profile for linkedinID on a background thread while a blocking progress dialog
     * is shown. On success it fills the detail views; otherwise it shows the server message in a
     * toast.
     */
    private class GetIndivProfileDetail
            extends
            AsyncTask<Void, Void, Response<ProfileDetailsModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "",
                    "Fetching Linkedin Details", true);
        }

        protected Response<ProfileDetailsModel> doInBackground(
                Void... params) {

            // Starts as an empty Response, so a call that throws still returns an object carrying
            // the throwable to onPostExecute.
            Response<ProfileDetailsModel> response = new Response<ProfileDetailsModel>();

            WebServicesInterface serviceImpl = webServiceFactory
                    .getWebService(ParticipantsDetailFragment.this.getActivity());
            try {
                response = serviceImpl.getLinkedIndividualDetails(linkedinID);
            } catch (ClientProtocolException e) {
                response.setThrowable(e);
                e.printStackTrace();
            } catch (JSONException e) {
                response.setThrowable(e);
                e.printStackTrace();
            } catch (IOException e) {
                response.setThrowable(e);
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(
                Response<ProfileDetailsModel> response) {
            super.onPostExecute(response);
            // The dialog is dismissed before the result is checked, so it closes on both success
            // and failure.
            progressDialog.dismiss();
            if (response.isSuccess()) {
                ProfileDetailsModel profileDetails = response.getResult();
                fnameField.setText(profileDetails.fName);
                lnameField.setText(profileDetails.lName);
                emailid.setText(profileDetails.emailid);
                mobileNum.setText(profileDetails.mobile);
                designation.setText(profileDetails.headline);
                location.setText(profileDetails.location);
                sendMessage
                        .setHint("Skriv en privat besked til deltageren (fortsæt samtalen i LinkedIn indbakken på dit Dashboard)");

                LinearLayout expLayout = (LinearLayout) participantsDetailFragment
                        .findViewById(R.id.experience_layout);
                // Inflates one experience_view per entry, using expLayout for layout parameters
                // without attaching it, then adds it. An entry with startDate "2010" that is
                // current shows "2010 - CURRENT"; with endDate "2014" it shows "2010 - 2014".
                for (int i = 0; i < profileDetails.experiences.size(); i++) {
                    View layout = inflater.inflate(
                            R.layout.experience_view, expLayout, false);
                    job = (TextView) layout.findViewById(R.id.job);
                    period = (TextView) layout.findViewById(R.id.period);
                    partnerFirm = (TextView) layout
                            .findViewById(R.id.partner_firm);
                    job.setText(profileDetails.experiences.get(i).title);
                    partnerFirm.setText(profileDetails.experiences.get(i).company);
                    if (profileDetails.experiences.get(i).isCurrent)
                        period.setText(profileDetails.experiences.get(i).startDate
                                + " - CURRENT");
                    else
                        period.setText(profileDetails.experiences.get(i).startDate
                                + " - "
                                + profileDetails.experiences.get(i).endDate);
                    expLayout.addView(layout);
                }
                // Joins the skills with a trailing comma, so ["Java", "SQL"] becomes "Java,SQL,".
                // With no skills, the skills view keeps its layout text.
                if (profileDetails.skills.size() > 0) {
                    String skill = "";

                    for (int i = 0; i < profileDetails.skills.size(); i++) {
                        skill += profileDetails.skills.get(i) + ",";
                    }
                    skillInfo.setText(skill);
                }
                TextView summaryTV = (TextView) participantsDetailFragment.findViewById(R.id.summary);
                summaryTV.setText(profileDetails.profileSummary);

            } else {
                Toast.makeText(getActivity(), response.getServerMessage(),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sends the same favouriteParticipantAdd PUT as FavouriteTask, with status=InActive appended
     * to clear the favourite. No dialog is shown while it runs.
     */
    private class FavoriteRemoveTask
            extends
            AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(Void... params) {

            Boolean success = false;

            try {
                // The query values are concatenated unencoded; socialType and the ids come
                // straight from the arguments, and a missing string argument appears as "null".
                String myUrl = GlobalHandler._agBaseGeneralUrl
                        + "participant/favouriteParticipantAdd?appId="
                        + GlobalHandler._agAppId + "&sid="
                        + agIntentStringId + "&did=" + agDashItemId
                        + "&pid=" + selectedplid
                        + "&favouriteParticipantId=" + selectedParticipantID
                        + "&isSocialType=" + socialType + "&status=InActive";
                GlobalHandler.displayLog("Favourites Setting Url", myUrl);
                HttpPut put = new HttpPut(myUrl);
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        NetworkHandler.getTimeoutConnection());
                HttpConnectionParams.setSoTimeout(httpParameters,
                        NetworkHandler.getTimeoutSocketl());
                HttpClient hc = new DefaultHttpClient(httpParameters);
                HttpResponse rp = hc.execute(put);

                // The result is true only for HTTP 200 with a JSON "success" string equal to
                // "true", ignoring case. A non-200 code leaves it false, and any exception,
                // including a missing "success" key, also yields false.
                if (rp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String results_json = EntityUtils.toString(rp.getEntity());
                    JSONObject response = new JSONObject(results_json);
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        success = true;
                        GlobalHandler.displayLog("Status", "Saved");
                    }
                }
            } catch (Exception e) {
                Log.e("DashBoard", "Error loading JSON", e);
                success = false;
            }

            return success;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On success the gray, non-favourite icon is shown. On failure the coloured icon is
            // restored and a toast reports the failure, while favouriteFlag keeps the value
            // onClick gave it.
            if (result) {

                favourite.setImageResource(R.drawable.favorit_btn_gray_2x);
            } else {
                favourite.setImageResource(R.drawable.favorit_btn_2x);
                Toast.makeText(getActivity(),
                        "failed to reset favourite", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks the participant as a favourite with a PUT to favouriteParticipantAdd, using the same
     * parameters as FavoriteRemoveTask but without the status parameter.
     */
    private class FavouriteTask extends
            AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(Void... params) {

            Boolean success = false;

            try {
                String myUrl = GlobalHandler._agBaseGeneralUrl
                        + "participant/favouriteParticipantAdd?appId="
                        + GlobalHandler._agAppId + "&sid="
                        + agIntentStringId + "&did=" + agDashItemId
                        + "&pid=" + selectedplid
                        + "&favouriteParticipantId=" + selectedParticipantID
                        + "&isSocialType=" + socialType;
                GlobalHandler.displayLog("Favourites Setting Url", myUrl);
                HttpPut put = new HttpPut(myUrl);
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        NetworkHandler.getTimeoutConnection());
                HttpConnectionParams.setSoTimeout(httpParameters,
                        NetworkHandler.getTimeoutSocketl());
                HttpClient hc = new DefaultHttpClient(httpParameters);
                HttpResponse rp = hc.execute(put);

                // The same rule applies as for removal: only HTTP 200 with "success" equal to
                // "true", ignoring case, counts as saved.
                if (rp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String results_json = EntityUtils.toString(rp.getEntity());
                    JSONObject response = new JSONObject(results_json);
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        success = true;
                        GlobalHandler.displayLog("Status", "Saved");
                    }
                }
            } catch (Exception e) {
                Log.e("DashBoard", "Error loading JSON", e);
                success = false;
            }

            return success;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On success the coloured icon is shown; on failure the gray icon is restored and a
            // toast is shown.
            if (result) {

                favourite.setImageResource(R.drawable.favorit_btn_2x);
            } else {
                favourite.setImageResource(R.drawable.favorit_btn_gray_2x);
                Toast.makeText(getActivity(),
                        "failed to set favourite", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the typed message to selectedParticipantID behind its own progress dialog, then
     * updates the message field with the outcome.
     */
    private class SendMessageTask extends
            AsyncTask<Void, Void, Boolean> {

        /**
         * Kept separate from the fragment's progressDialog, so a message send and the profile
         * fetch can each dismiss their own dialog.
         */
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(getActivity(), "",
                    "Please wait...", true);
        }

        @SuppressWarnings("deprecation")
        protected Boolean doInBackground(Void... params) {

            Boolean success = false;

            try {
                // The message text is URL-encoded as UTF-8 so spaces and ampersands cannot split
                // the query; "Hi & bye" becomes "Hi+%26+bye". The subject is always the fixed
                // value test.
                String myUrl = GlobalHandler._agBaseGeneralUrl
                        + "participant/sendMessage?appId="
                        + GlobalHandler._agAppId + "&sid="
                        + agIntentStringId + "&did=" + agDashItemId
                        + "&pid=" + selectedplid
                        + "&toParticipantId=" + selectedParticipantID
                        + "&text="
                        + URLEncoder.encode(sendMessage.getText().toString(), "utf-8")
                        + "&subject=test";
                GlobalHandler.displayLog("Sending message Url", myUrl);
                HttpPut put = new HttpPut(myUrl);
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        NetworkHandler.getTimeoutConnection());
                HttpConnectionParams.setSoTimeout(httpParameters,
                        NetworkHandler.getTimeoutSocketl());
                HttpClient hc = new DefaultHttpClient(httpParameters);
                HttpResponse rp = hc.execute(put);

                // Success requires HTTP 200 and a JSON "success" value of "true", ignoring case;
                // every exception maps to false.
                if (rp.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String results_json = EntityUtils.toString(rp.getEntity());
                    JSONObject response = new JSONObject(results_json);
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        success = true;
                        GlobalHandler.displayLog("Status", "Saved");
                    }
                }
            } catch (Exception e) {
                Log.e("DashBoard", "Error loading JSON", e);
                success = false;
            }

            return success;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismisses the dialog only if it still exists and is showing.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            // Only a successful send replaces the hint with the HTML-formatted confirmation; the
            // typed text is cleared whatever the result.
            if (result) {
                sendMessage.setHint(Html.fromHtml(("<p><strong>Beskeden er sendt.</strong> Skriv en ny eller forts&aelig;t samtalen i LinkedIn indbakken p&aring; dit Dashboard.</p>")));
            }
            sendMessage.setText("");

        }
    }
}
