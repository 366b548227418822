/*
 * Shows the comments for one dashboard item, lets an identified user post a new one, and asks
 * anyone else for a name and contact details first. onCreateView reads the arguments, works out
 * who the user is from shared preferences and local database records, and sets the session id and
 * picture URL. It then schedules the first FetchCommentsTask after a delay. Each fetch appends its
 * page to commentsArrayAll, sorts it by comment id and refreshes the adapter. The scroll listener,
 * the update row and a successful PostCommentTask each start another fetch anchored on the first
 * or last loaded id, and each successful fetch also refreshes cid, which every post sends.
 */
package com.cyvaren.klapp.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.data.CommentsListAdapter;
import com.cyvaren.klapp.app.data.LinkedinDBAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.model.CommentModel;
import com.cyvaren.klapp.app.model.LinkedinModel;
import com.cyvaren.klapp.app.model.UserModel;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * The fragment is its own click listener, so one onClick dispatches on view id for the sign-up
 * icon, the send button, the update row and the comment field.
 */
public class CommentFragment extends Fragment implements View.OnClickListener {

    // GUI
    private View fragmentView;
    /**
     * Hidden once the user is identified; otherwise tapping it opens the details dialog.
     */
    private ImageView signupImageView;
    private Button sendButton;
    private FrameLayout mainFrame;
    private EditText postCommentEditText;
    private TextView commentHeader;
    private PopupWindow pwindo;
    /**
     * Sent as sid when posting. It is set only in onCreateView, from the user model when IS_USER
     * is set or from the LinkedIn record when only IS_LINKID is set, and stays null when neither
     * flag is set.
     */
    private String sessionId;
    /**
     * Visible from creation until the first fetch finishes, whether or not that fetch succeeded.
     */
    private ProgressBar progUpdateBar;
    private LinearLayout updateCommentLayout;


    // Data Container and Access variables
    private ListView commentListView;
    /**
     * Both come from the arguments and stay null without them; the id is sent as did on every
     * request, and the name, upper-cased, becomes the header.
     */
    private String agDashItemID, agDashItemName;
    /**
     * The sessionID argument as text, sent as sid on fetches and parsed back to an int for the
     * LinkedIn picture lookup.
     */
    private String agIntentStringId;

    /**
     * Wraps commentsArrayAll itself, so changing that list and calling notifyDataSetChanged is all
     * a refresh needs.
     */
    private CommentsListAdapter adapter;

    /**
     * All loaded comments, re-sorted by ascending comment id after each fetch, so index 0 holds
     * the smallest id and the last index the largest; the scroll listener and the update row
     * anchor their fetches on these two ends.
     */
    private ArrayList<CommentModel> commentsArrayAll = new ArrayList<CommentModel>();
    /**
     * Comment-thread id taken from the last successful fetch and sent as cid with each post; it is
     * still 0 if a post happens before any fetch succeeds.
     */
    private int cid = 0;

    /**
     * Parses each comment's created field; onCreateView switches it to GMT before the first fetch
     * can run.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created with the fragment and used only to delay the first fetch.
     */
    final Handler handler = new Handler();

    // Display variables
    private int contentID;
    // number of comments requested per fetch
    private int limit = 10;
    // flag passed to the comments API on the initial load
    private int flag = 2;
    /**
     * Anchor id for the initial fetch; together with limit 10 and flag 2 it makes up the first
     * request.
     */
    private int postID = 0;

    private int postIDFirst = 0;
    private int postIDLast = 0;

    /**
     * Sent as imageUrl with each post: the LinkedIn picture for LinkedIn users, otherwise the
     * user's file location joined to their image name.
     */
    private String linkedinPictureUrl;

    /**
     * Returns null without a container. The order matters: the arguments are read before the
     * header and the delayed fetch use them, and the fetch only runs a second or more later, so
     * the adapter assigned further down already exists when its onPostExecute needs it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }
        fragmentView = inflater.inflate(R.layout.comments_view, container, false);


        // Must come first, because contentID picks the fetch delay and the item name fills the
        // header.
        fetchBundleParams();
        // Created timestamps are read as UTC; this is safe because the first fetch that uses the
        // format is only posted later.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // GUI Initialization
        {

            signupImageView = (ImageView) fragmentView.findViewById(R.id.sign_up_icon);
            signupImageView.setOnClickListener(this);
            postCommentEditText = (EditText) fragmentView.findViewById(R.id.post_comment);
            postCommentEditText.setHint("Skriv en kommentar...");
            UserModel userModel = GlobalHandler.getUserData(getActivity());
            // The two flags decide where identity comes from; IS_USER wins over IS_LINKID
            // everywhere in this class.
            boolean IsUser = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("IS_USER", false);
            boolean IsLinkED = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getBoolean("IS_LINKID", false);
            LinkedinDBAdapter linkAdapter = new LinkedinDBAdapter(getActivity());
            linkAdapter.open();
            // Both records are kept in fields, because onClick later reads them again for the
            // poster's name.
            allDetails = linkAdapter.getAllDetails();
            UserDBAdapter adapterd = new UserDBAdapter(getActivity());
            adapterd.open();
            userDetails = adapterd.getUserDetails();

            if (IsUser) {
                sessionId = userModel.sessionId;
            } else if (IsLinkED) {
                sessionId = "" + allDetails.agSessionID;
            }
            // The user counts as identified when the stored model has a name, or IS_USER is set
            // with a non-empty participant id, or IS_LINKID is set with a non-empty LinkedIn
            // participant id. For example, with no stored name, IS_USER false, IS_LINKID true and
            // LinkedIn participant id "42", the third clause holds and the LinkedIn picture is
            // looked up.
            if ((userModel.name != null)
                    || ((userDetails != null)
                    && (userDetails.partisipentId != null)
                    && (userDetails.partisipentId.length() > 0)
                    && IsUser)
                    || ((IsLinkED)
                    && (allDetails != null)
                    && (allDetails.agLinkedinParticipantID.length() > 0))) {


                if (IsLinkED) {
                    getLinkedinProfilePic();
                } else {
                    // This path assumes userDetails is present, even when the user was identified
                    // only through the stored model's name.
                    linkedinPictureUrl = userDetails.userFileLocation + "/"
                            + userDetails.userImageName;
                }
                signupImageView.setVisibility(View.GONE);
                signupImageView.setImageResource(R.drawable.rite_comment);
                postCommentEditText.setFocusable(true);
                postCommentEditText.setHint(R.string.comment_field_hint1_dan);
            } else {
                // An unidentified user cannot type here: the field is not focusable, so a tap
                // reaches onClick through the post_comment branch and opens the dialog.
                signupImageView.setImageResource(R.drawable.signup2);
                postCommentEditText.setFocusable(false);
                postCommentEditText.setOnClickListener(this);
                postCommentEditText.setHint(R.string.comment_field_hint2_dan);
            }

            sendButton = (Button) fragmentView.findViewById(R.id.send_btn);
            sendButton.setOnClickListener(this);

            updateCommentLayout = (LinearLayout) fragmentView.findViewById(R.id.update_comment);
            updateCommentLayout.setOnClickListener(this);

            progUpdateBar = (ProgressBar) fragmentView.findViewById(R.id.comments_list_progbar);
            progUpdateBar.setVisibility(View.VISIBLE);
        }

        // Header Initialization
        {
            commentHeader = (TextView) fragmentView.findViewById(R.id.settings_text);
            if (agDashItemName != null && !agDashItemName.isEmpty()) {
                commentHeader.setText(agDashItemName.toUpperCase());
            }
        }

        // List Initialization
        {
            commentListView = (ListView) fragmentView.findViewById(R.id.comments_list);
            // The listener fetches more comments whenever scrolling stops at either end of the
            // list.
            commentListView.setOnScrollListener(CommentScrollListener);

            // Calling this before the adapter is created works because the fetch it posts runs at
            // least one second later.
            delayedAsync();
            adapter = new CommentsListAdapter(getActivity(),
                    R.layout.list_item_participant, commentsArrayAll);
            commentListView.setAdapter(adapter);
        }

        // view has been defined and returned.
        return fragmentView;
    }

    /**
     * Reads L_PICTUREURL from the first row for this session id and leaves the previous URL
     * unchanged when no row matches. agIntentStringId is always built from an int, so the parse
     * cannot fail.
     */
    private void getLinkedinProfilePic() {
        LinkedinDBAdapter agLinkedinAdapter = new LinkedinDBAdapter(getActivity());
        agLinkedinAdapter.open();
        Cursor agLinkedinCursor = agLinkedinAdapter
                .getProfilePicture(Integer.parseInt(agIntentStringId));
        // The cursor is handed to the activity for management, then released from it and closed
        // here once the URL has been read. The isClosed check keeps it from being closed twice.
        getActivity().startManagingCursor(agLinkedinCursor);
        agLinkedinCursor.requery();
        if (agLinkedinCursor.moveToFirst()) {
            linkedinPictureUrl = agLinkedinCursor.getString(agLinkedinCursor
                    .getColumnIndex("L_PICTUREURL"));
        }
        if ((agLinkedinCursor != null) && (!agLinkedinCursor.isClosed())) {
            getActivity().stopManagingCursor(agLinkedinCursor);
            agLinkedinCursor.close();
        }
        agLinkedinAdapter.close();
    }

    /**
     * Waits 1000 ms when the fragment is placed in the comments tab content and 2000 ms otherwise,
     * then fetches with the initial limit, flag and postID of 10, 2 and 0.
     */
    private void delayedAsync() {
        int delayFactor = 2000;
        if (contentID == R.id.comments_tab_content) {
            delayFactor = 1000;
        }


        handler.postDelayed(new Runnable() {

            public void run() {
                new FetchCommentsTask(limit, flag, postID).execute();
            }
        }, delayFactor);
    }

    /**
     * Without arguments, sessionID and contentID default to 1 and the item id and name stay null.
     * With arguments, a missing int key reads as 0, as Bundle.getInt does; for example, a
     * sessionID of 57 gives agIntentStringId "57".
     */
    private void fetchBundleParams() {
        // Bundle Parameters
        Bundle extras = getArguments();
        int sessionID = extras != null ? extras.getInt("sessionID") : 1;
        contentID = extras != null ? extras.getInt("contentID") : 1;
        agIntentStringId = "" + sessionID;

        if (extras != null) {
            agDashItemID = extras.getString("dashItemID");
            agDashItemName = extras.getString("dashItemName");
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog opens even for a user who already has a name, so they can edit their details.
        if (v.getId() == R.id.sign_up_icon) {
            UserModel userModel = GlobalHandler.getUserData(getActivity());
            if (userModel.name == null) {
                signupImageView.setImageResource(R.drawable.signup);

            }
            createDialog();
        } else if (v.getId() == R.id.send_btn) {
            // The keyboard is hidden first so the list is visible when the refreshed comments
            // arrive.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(postCommentEditText.getWindowToken(), 0);
            String post = postCommentEditText.getText().toString();
            // Only a completely empty string is rejected; text made of spaces is still sent.
            if (!post.equalsIgnoreCase("")) {
                boolean IsUser = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getBoolean("IS_USER", false);
                boolean IsLinkED = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getBoolean("IS_LINKID", false);
                // The name follows the same precedence as sessionId. The email is always sent
                // empty, and a LinkedIn poster sends no mobile number either.
                if (IsUser) {
                    new PostCommentTask(userDetails.name, "",
                            userDetails.mobileNumber, post).execute();
                } else if (IsLinkED) {
                    new PostCommentTask(allDetails.agLinkedinFirstName, "", "", post).execute();
                } else {
                    UserModel userModel = GlobalHandler.getUserData(getActivity());
                    new PostCommentTask(userModel.name, "", userModel.mobileNumber, post).execute();
                }
            } else {
                Toast.makeText(getActivity(), "Please add some comment", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.update_comment) {
            // Asks for comments after the largest loaded id; the count check keeps get(size - 1)
            // from running on an empty list.
            if (commentListView.getCount() != 0) {
                new FetchCommentsTask(limit, 1, commentsArrayAll.get(commentsArrayAll.size() - 1).agCommentID).execute();
            }
        } else if (v.getId() == R.id.post_comment) {
            // This branch is reached only while the field is unfocusable for an unidentified user;
            // a stored name means the dialog has been submitted, so focus is simply requested.
            UserModel userModel = GlobalHandler.getUserData(getActivity());
            if (userModel.name == null) {
                signupImageView.setImageResource(R.drawable.signup);
                createDialog();
            } else {
                postCommentEditText.requestFocus();
            }
        }
    }

    /**
     * Sends one comment as a GET request and yields true only for HTTP 200 with a success field
     * equal to "true", ignoring case.
     */
    private class PostCommentTask extends AsyncTask<Void, Void, Boolean> {
        private String uname = "", uemail = "", umob = "", post = "";

        public PostCommentTask(String uname, String uemail, String umob, String post) {
            this.uname = uname;
            this.uemail = uemail;
            this.umob = umob;
            this.post = post;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Detaching the listener while the request runs stops a double tap from posting the
            // same comment twice; onPostExecute reattaches it.
            sendButton.setOnClickListener(null);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;
            try {

                // timestamp and deleted are fixed at 1, and cid comes from the last fetch. The
                // post is URL-encoded as UTF-8, and uname and imageUrl use the default encoder,
                // while uemail and um are appended as they are. For example, "hej med dig" is sent
                // as "hej+med+dig".
                String myUrl = GlobalHandler._agCommentUrl + "/commentapi/commentsPost?appId="
                        + GlobalHandler._agAppId
                        + "&sid=" + sessionId
                        + "&did=" + agDashItemID
                        + "&timestamp=1"
                        + "&deleted=1"
                        + "&cid=" + cid
                        + "&uname=" + (uname != null && uname.length() > 0 ? URLEncoder.encode(uname) : "")
                        + "&uemail=" + uemail
                        + "&um=" + umob
                        + "&post=" + URLEncoder.encode(post, "utf-8")
                        + "&imageUrl=" + (linkedinPictureUrl != null && linkedinPictureUrl.length() > 0 ? URLEncoder.encode(linkedinPictureUrl) : "");
                Log.v("check3", myUrl);

                GlobalHandler.displayLog("Comment Post Url", myUrl);

                HttpGet get = new HttpGet(myUrl);
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        NetworkHandler.getTimeoutConnection());
                HttpConnectionParams.setSoTimeout(httpParameters,
                        NetworkHandler.getTimeoutSocketl());
                HttpClient hc = new DefaultHttpClient(httpParameters);
                // Timeouts, network errors and malformed JSON all end in the catch block and count
                // as failure.
                HttpResponse rp = hc.execute(get);

                if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String results_json = EntityUtils.toString(rp.getEntity());
                    JSONObject root = new JSONObject(results_json);
                    if (root.getString("success").equalsIgnoreCase("true")) {
                        GlobalHandler.displayLog("Post", "Saved");
                        success = true;
                    } else {
                        success = false;
                    }

                } else {
                    success = false;
                }


            } catch (Exception e) {
                Log.e("DashBoard", "Error loading JSON", e);
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The listener is restored whatever the result, so a failed post can be retried.
            sendButton.setOnClickListener(CommentFragment.this);
            if (result) {
                postCommentEditText.setText("");

                // no comments loaded yet: run the initial fetch
                if (commentsArrayAll.size() <= 0) {
                    new FetchCommentsTask(limit, flag, postID).execute();
                }
                // else fetch the comments after the last loaded one
                else {
                    new FetchCommentsTask(limit, 1, commentsArrayAll.get(commentsArrayAll.size() - 1).agCommentID).execute();
                }

            } else {
                // The typed text is kept on failure, so the user can send it again.
                Toast.makeText(getActivity(), "An error occured", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Collects a name and two optional fields, prefilled from the stored user model. Submit stores
     * a new model, and cancelling or backing out resets the comment field to match whatever model
     * is stored.
     */
    private void createDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.user_form_view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView commentHead = (TextView) dialog.findViewById(R.id.forgotPasswordTextView);
        TextView commentSubHead = (TextView) dialog.findViewById(R.id.aboutPasswordTextView);
        TextView commentFooter = (TextView) dialog.findViewById(R.id.textView3);
        final EditText nameText = (EditText) dialog.findViewById(R.id.user_name);
        final EditText mobNumberText = (EditText) dialog.findViewById(R.id.mob_no);
        final EditText regionText = (EditText) dialog.findViewById(R.id.region);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        final Button submitBtn = (Button) dialog.findViewById(R.id.submit_btn);
        // Only the submit button's background changes with the name field; the submit handler
        // below still saves whatever is typed, including an empty name.
        nameText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (nameText.getText().toString().isEmpty()) {
                    Drawable replacer = getResources().getDrawable(R.drawable.submit_btn_grey_2x);
                    submitBtn.setBackgroundDrawable(replacer);
                } else {
                    Drawable replacer = getResources().getDrawable(R.drawable.submit_btn_tabbed_dan_2x);
                    submitBtn.setBackgroundDrawable(replacer);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentHead.setText("UDFYLD FOR AT DELTAGE");
        commentSubHead.setText("Dette er f\u00f8rste gang du skal kommentere. Udfyld derfor felterne for at g\u00f8re dine kommentarer mere personlige");
        commentFooter.setText("Dine oplysninger vil ikke blive delt med 3. part.");
        nameText.setHint("Dit navn (p\u00e5kr\u00e6vet)");
        mobNumberText.setHint("Din e-mail (valgfrit)");
        regionText.setHint("Dit mobilnummer (valgfrit)");
        cancelBtn.setText("Fortryd");
        submitBtn.setText("Begynd");

        UserModel userModel = GlobalHandler.getUserData(getActivity());
        nameText.setText(userModel.name);
        mobNumberText.setText(userModel.mobileNumber);
        regionText.setText(userModel.region);

        // Back press and outside taps take this path, and the cancel button below repeats the same
        // reset: the field is enabled only if a stored name exists.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                UserModel userModel = GlobalHandler.getUserData(getActivity());
                if (userModel.name == null) {
                    signupImageView.setImageResource(R.drawable.signup2);
                    postCommentEditText.setFocusable(false);
                    postCommentEditText.setHint(R.string.comment_field_hint2_dan);
                } else {
                    signupImageView.setImageResource(R.drawable.rite_comment);
                    postCommentEditText.setFocusable(true);
                    postCommentEditText.setHint(R.string.comment_field_hint1_dan);
                }
            }
        });
        // This is the same view as cancelBtn, looked up again.
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UserModel userModel = GlobalHandler.getUserData(getActivity());
                if (userModel.name == null) {
                    signupImageView.setImageResource(R.drawable.signup2);
                    postCommentEditText.setFocusable(false);
                    postCommentEditText.setHint(R.string.comment_field_hint2_dan);
                } else {
                    signupImageView.setImageResource(R.drawable.rite_comment);
                    postCommentEditText.setFocusable(true);
                    postCommentEditText.setHint(R.string.comment_field_hint1_dan);
                }
            }
        });
        Button submitButton = (Button) dialog.findViewById(R.id.submit_btn);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks the user as identified straight away. With neither preference flag set,
                // the send branch later reads the model stored here for the poster's name and
                // mobile number.
                dialog.dismiss();
                signupImageView.setImageResource(R.drawable.rite_comment);
                signupImageView.setVisibility(View.GONE);
                // Needed because the earlier setFocusable(false) also switched off focus in touch
                // mode, so setFocusable(true) alone would not let a tap focus the field.
                postCommentEditText.setFocusableInTouchMode(true);
                postCommentEditText.setFocusable(true);
                postCommentEditText.setHint(R.string.comment_field_hint1_dan);
                UserModel um = new UserModel();
                um.name = nameText.getText().toString();
                um.mobileNumber = mobNumberText.getText().toString();
                um.region = regionText.getText().toString();
                GlobalHandler.setUserData(um, getActivity());
            }
        });
        dialog.show();
    }

    /**
     * Loads up to limit comments around an anchor id. In this class flag 2 is the initial load
     * from anchor 0, flag 1 asks from the largest loaded id, and flag 0 from the smallest.
     */
    private class FetchCommentsTask extends AsyncTask<Void, Void, Void> {
        private int limit, flag;
        private long postID;
        /**
         * Each task has its own buffer, filled on the background thread and merged into
         * commentsArrayAll only in onPostExecute on the UI thread.
         */
        private ArrayList<CommentModel> commentsArray = new ArrayList<CommentModel>();

        private FetchCommentsTask(int limit, int flag, long agCommentID) {
            this.limit = limit;
            this.flag = flag;
            this.postID = agCommentID;
        }

        // Clear the buffer that collects this fetch's comments
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The buffer belongs to this fetch task alone. It is cleared here on the UI
            // thread before the background step fills it, so each fetch only adds its own results.
            commentsArray.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Fetches use the sessionID argument as sid, while posts use the sessionId worked
                // out in onCreateView.
                String myUrl = GlobalHandler._agBaseUrl + "comments?appId="
                        + GlobalHandler._agAppId
                        + "&sid=" + agIntentStringId
                        + "&did=" + agDashItemID
                        + "&deleted=1"
                        + "&limit=" + limit
                        + "&flag=" + flag
                        + "&postid=" + postID;
                GlobalHandler.displayLog("Comments Url", myUrl);

                HttpGet get = new HttpGet(myUrl);
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        NetworkHandler.getTimeoutConnection());
                HttpConnectionParams.setSoTimeout(httpParameters,
                        NetworkHandler.getTimeoutSocketl());
                HttpClient hc = new DefaultHttpClient(httpParameters);
                HttpResponse rp = hc.execute(get);

                if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String results_json = EntityUtils.toString(rp.getEntity());
                    JSONObject root = new JSONObject(results_json);
                    if (root.getString("success").equalsIgnoreCase("true")) {
                        JSONArray results = root.getJSONArray("data");
                        // Expects data[0].Comments with an id and a choices array. A missing key
                        // throws and is caught, and comments already added to the buffer before
                        // the throw are still merged.
                        JSONObject comments = results.getJSONObject(0).getJSONObject(
                                "Comments");
                        // Each successful response replaces cid, so the next post goes to the
                        // thread this fetch reported.
                        cid = comments.getInt("id");
                        JSONArray postsArray = comments.getJSONArray("choices");

                        int i = 0;
                        for (i = 0; i < postsArray.length(); i++) {
                            JSONObject comment = postsArray.getJSONObject(i);
                            CommentModel cm = new CommentModel();
                            cm.agCommentID = comment.getInt("id");

                            GlobalHandler.displayLog("Comment Id", "" + cm.agCommentID);
                            cm.agComment = comment.getString("posts");
                            cm.agCommentatorName = comment.getString("user_name");
                            cm.agCommentatorEmail = comment.getString("user_email");
                            cm.agLinkedinImageUrl = comment.getString("image_url");
                            // Converted to seconds since the epoch in GMT; for example,
                            // "1970-01-01 00:01:40" gives 100000 ms, which is stored as 100.
                            cm.agCommentDate = dateFormat.parse(comment.getString("created")).getTime() / 1000;
                            commentsArray.add(cm);
                        }
                    }
                    GlobalHandler.displayLog(getClass().getName(), results_json);
                }
            } catch (Exception e) {
                Log.e("DashBoard", "Error loading JSON", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // This runs after failures too; the buffer is then empty, so the list stays as it was
            // and only the progress bar goes away.
            progUpdateBar.setVisibility(View.GONE);
            commentsArrayAll.addAll(commentsArray);
            // Keeps ids ascending whatever order pages arrive in; for example, a page with id 12
            // merged after id 15 ends up before it.
            Collections.sort(commentsArrayAll, new Comparator<CommentModel>() {
                public int compare(CommentModel c1, CommentModel c2) {
                    return (int) (c1.agCommentID - c2.agCommentID);
                }
            });
            adapter.notifyDataSetChanged();
            commentListView.invalidate();
        }
    }

    /**
     * onScroll only records positions; the list-end check runs when the scroll state changes, so a
     * fetch starts only after scrolling comes to rest.
     */
    private AbsListView.OnScrollListener CommentScrollListener = new AbsListView.OnScrollListener() {

        // Variable to save current list scroll positions.
        private int currentVisibleItemCount;
        private int currentScrollState;
        private int currentFirstVisibleItem;
        private int currentTotalItemCount;

        public void onScrollStateChanged(AbsListView view, int scrollState) {

            currentScrollState = scrollState;
            this.isScrollCompleted();
        }

        /**
         * When scrolling has stopped at the top or bottom of the list,
         * fetches more comments from that end.
         */
        private void isScrollCompleted() {

            // Needs visible rows and an idle list. Top takes precedence: a short list whose rows
            // all fit has first visible 0, so only the older-comments fetch runs. For example,
            // with 10 rows, first visible 6 and 4 visible, 6 + 4 equals 10 and newer comments are
            // fetched.
            if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE) {

                if (currentFirstVisibleItem == 0) {
                    // Logic of when list is scroll UP...
                    new FetchCommentsTask(limit, 0, commentsArrayAll.get(0).agCommentID).execute();
                } else if ((currentFirstVisibleItem + currentVisibleItemCount) == currentTotalItemCount) {
                    // Logic of when list is scroll DOWN completed..
                    new FetchCommentsTask(limit, 1, commentsArrayAll.get(commentsArrayAll.size() - 1).agCommentID).execute();
                }
            }
        }

        // Called repeatedly while the list moves; the stored values feed the next idle check.
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            currentFirstVisibleItem = firstVisibleItem;
            currentVisibleItemCount = visibleItemCount;
            currentTotalItemCount = totalItemCount;
        }
    };
    /**
     * LinkedIn record loaded in onCreateView; it provides the session id, the participant-id check
     * and the poster's first name.
     */
    LinkedinModel allDetails;

    /**
     * Local user record loaded in onCreateView; it provides the participant-id check, the picture
     * path and, under IS_USER, the poster's name and mobile number.
     */
    UserModel userDetails;

}
