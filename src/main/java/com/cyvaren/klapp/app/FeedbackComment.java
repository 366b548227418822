/*
 * A fragment that collects a free-text comment on a feedback item and sends it, with the item's
 * value, to a server as an HTTP PUT. It then reloads the session's unrated feedback items from the
 * local database and either replaces itself with a fragment for the next item or pops back. The
 * arguments pick one of two modes: question mode, with FromFeedbackList true, or rating follow-up
 * mode. Control runs from the submit click to SendFeedback, whose onPostExecute shows the result
 * dialog and starts LoadFeedback, whose onPostExecute pops the back stack and calls nextFeedback.
 * Both tasks share agFeedbackDbAdapter, feedbackArray and pos.
 */
package com.cyvaren.klapp.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.FeedbackDBAdapter;
import com.cyvaren.klapp.app.global.CustomTextView;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.FeedbackModel;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Registers itself as the comment field's TextWatcher, but all three watcher callbacks are empty,
 * so typing has no effect beyond the field itself.
 */
public class FeedbackComment extends Fragment implements TextWatcher {

    /**
     * Session id, sent as "sid" and used as the first key when querying unrated feedbacks; in
     * question mode it arrives as a string and is parsed, otherwise it arrives as an int.
     */
    private int agIntentStringId;
    /**
     * dashItemID is later passed to Integer.parseInt in LoadFeedback, so it must hold a numeric
     * string; it is also sent unencoded as "did".
     */
    private String dashItemID, agDashItemName;
    String feedbackTitle, feedbackTitleColor;
    /**
     * Written by SendFeedback.onPostExecute just before createDialog reads it to choose the
     * success or failure look.
     */
    private boolean dialoge_success;
    /**
     * Filled by LoadFeedback from the database and indexed by pos to pick the next item.
     */
    private ArrayList<FeedbackModel> feedbackArray = new ArrayList<FeedbackModel>();
    /**
     * Opened and closed in pairs: briefly in onCreateView, from SendFeedback.onPreExecute to its
     * onPostExecute, and from LoadFeedback.onPreExecute to its onPostExecute.
     */
    FeedbackDBAdapter agFeedbackDbAdapter;
    /**
     * contentID is the container view id that nextFeedback replaces into; pos is the index into
     * feedbackArray of the item to show next, and it is carried forward through the arguments.
     */
    int contentID, pos;
    View feedbackCommentFragment;
    EditText feedComment;
    RelativeLayout submitComment;
    final Handler handler = new Handler();
    Date aDate;
    DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
    DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DateFormat fmtup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    TextView feedCommentTop;
    private FrameLayout hoverLayout;

    /**
     * Sent as the "fid" query parameter; LoadNextQuestion overwrites it with the next item's id.
     */
    private int agFeedbackID;

    /**
     * Sent as the "value" query parameter; question mode fixes it at 1.
     */
    private int actualFeedback;

    /**
     * Decides both the layout mode in onCreateView and how many back-stack entries LoadFeedback
     * pops.
     */
    Boolean fromFeedbackList =false, firstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        if (container == null) {
            // Without a container there is no view to create.
            return null;
        }
        feedbackCommentFragment = inflater.inflate(R.layout.feedback_comment_view,
                container, false);
        agFeedbackDbAdapter = new FeedbackDBAdapter(getActivity());
        // The adapter is opened here only for the logged rating lookup and closed right after; the
        // tasks reopen it when they need it.
        agFeedbackDbAdapter.open();

        GlobalHandler.displayLog("Checked Item",
                String.valueOf(agFeedbackDbAdapter.getRating(agFeedbackID)));
        agFeedbackDbAdapter.close();
        FrameLayout feedbackTitleBackground = (FrameLayout) feedbackCommentFragment
                .findViewById(R.id.feedback_headertext);
        CustomTextView feedbackTitleTv = (CustomTextView) feedbackCommentFragment
                .findViewById(R.id.feedback_title);
        feedCommentTop = (TextView) feedbackCommentFragment
                .findViewById(R.id.feedback_question);
        TextView CommentTop = (TextView) feedbackCommentFragment
                .findViewById(R.id.feedcomment_text_top);
        RelativeLayout skipComment = (RelativeLayout) feedbackCommentFragment.findViewById(R.id.skip_layout);
        TextView feedCommentSkip = (TextView) feedbackCommentFragment
                .findViewById(R.id.skip_text);
        TextView feedbackHeader = (TextView) feedbackCommentFragment
                .findViewById(R.id.feedback_text);
        TextView feedCommentSend = (TextView) feedbackCommentFragment
                .findViewById(R.id.submit_text);
        feedComment = (EditText) feedbackCommentFragment
                .findViewById(R.id.commentExt);
        hoverLayout = (FrameLayout) feedbackCommentFragment.findViewById(R.id.hover_layout);

        // Arguments must have been set with setArguments, because a null bundle would throw on the
        // next line; nextFeedback supplies them with the question-mode keys.
        Bundle args = getArguments();
        // getBoolean returns false for a missing key, so any fragment created without this key
        // takes the rating follow-up branch.
        fromFeedbackList = args.getBoolean("FromFeedbackList");
        // Question mode shows the question text, hides the skip hint and uses a fixed value of 1;
        // here "sessionID" is a string, so a non-numeric value throws NumberFormatException.
        if(fromFeedbackList){
            actualFeedback =1;
            feedbackTitle = "";
            feedbackTitleColor = "#5B646C";
            agFeedbackID = args.getInt("feedbackID");
            agIntentStringId = Integer.parseInt(args.getString("sessionID"));
            dashItemID = args.getString("dashItemID");
            agDashItemName = args.getString("dashItemName");
            feedCommentTop.setText(args.getString("question"));
            contentID = args.getInt("contentID");
            pos = args.getInt("position");
            feedbackTitleBackground.setBackgroundResource(R.drawable.ur_opinionbg_big);
            // These heights are raw pixels, not dp, so they look different from one screen density
            // to another.
            feedbackTitleBackground.getLayoutParams().height = 150;
            CommentTop.getLayoutParams().height = 30;
            CommentTop.setVisibility(View.INVISIBLE);
            skipComment.setVisibility(View.GONE);
            feedbackTitleTv.setTextSize(18);
            feedbackTitleTv.setTextColor(Color.BLACK);
            feedCommentTop.setTextColor(Color.WHITE);
            feedbackTitleTv.setText("SPØRGSMÅL");
            feedComment.setHint("Skriv din kommentar her...");
            feedCommentSend.setText("Videre");
        }else {
            actualFeedback = args.getInt("actualFeedback");
            agFeedbackID = args.getInt("feedbackId");
            agIntentStringId = args.getInt("agSesId");
            dashItemID = args.getString("dashItemId");
            agDashItemName = args.getString("dashItemName");
            feedbackTitle = args.getString("title");
            feedbackTitleColor = args.getString("color");
            feedCommentTop.setVisibility(View.GONE);
            contentID = args.getInt("contentID");
            pos = args.getInt("position");
            feedbackTitleBackground.setBackgroundColor(Color.parseColor(feedbackTitleColor));
            feedbackTitleTv.setText(feedbackTitle);
            feedbackTitleTv.setTextSize(24);
            feedComment.setHint("Skriv din kommentar her...");
            CommentTop.setText("Tak for din vurdering. Uddyb gerne din bedømmelse ved at give en kommentar i feltet herunder.");
            feedCommentSkip.setText("Ønsker du ikke at give en kommentar, så tryk blot ”VIDERE” uden at kommentere i feltet.");
            feedCommentSend.setText("Videre");
        }
        if(agDashItemName != null){
            feedbackHeader.setText(agDashItemName.toUpperCase());
        }
        // This finds the same view as feedComment, since both use R.id.commentExt.
        final EditText commentEt = (EditText) feedbackCommentFragment
                .findViewById(R.id.commentExt);
        submitComment = (RelativeLayout) feedbackCommentFragment.findViewById(R.id.submit_layout);
        commentEt.addTextChangedListener(this);
        submitComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The comment is read before the keyboard is hidden, so it reflects exactly what
                // was typed.
                String cmnt = commentEt.getText().toString();
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // A non-empty comment is sent as typed and pos stays the same; an empty submit
                // sends "" and advances pos by one. For example, with pos 2 and five unrated items
                // left, a skip makes the reload pick index 3, and LoadFeedback wraps pos back to 0
                // once it reaches the list size.
                if(cmnt.length() > 0){
                    new SendFeedback(actualFeedback, agFeedbackID, agIntentStringId, feedbackTitle,
                            feedbackTitleColor,cmnt).execute();
                }else{
                    pos +=1;
                    new SendFeedback(actualFeedback, agFeedbackID, agIntentStringId, feedbackTitle,
                            feedbackTitleColor,"").execute();
                }

            }
        });

        return feedbackCommentFragment;

    }
    /**
     * Builds the custom alert from email_alert_view, choosing its icon and texts from
     * dialoge_success. The success version closes on a tap of either the icon or the layout, the
     * failure version only on the layout. It is shown while LoadFeedback runs and navigates
     * underneath it.
     */
    private void createDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.email_alert_view);
        // ColorDrawable(0) is fully transparent, so only the layout's own background is visible
        // around the popup.
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(0));
        LinearLayout alertLayout = (LinearLayout) dialog
                .findViewById(R.id.alert_popup);
        ImageView statusImage = (ImageView) dialog
                .findViewById(R.id.status_image);
        CustomTextView alertTextTop = (CustomTextView) dialog
                .findViewById(R.id.alert_text_top);
        CustomTextView alertTextBottom = (CustomTextView) dialog
                .findViewById(R.id.alert_text_bot);
        TextView alertTextFinal = (TextView) dialog
                .findViewById(R.id.alert_text_final);

        if (dialoge_success) {
            statusImage
                    .setBackgroundResource(R.drawable.tick_icon_x);
            alertTextTop
                    .setText(R.string.grab2_alert_sent_feedback_true);
            alertTextFinal
                    .setText(R.string.grab2_alert_final_feeback_true);
            alertTextBottom
                    .setText(R.string.grab2_alert_delegate);
            statusImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            alertLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
        }
        if (!dialoge_success) {
            statusImage
                    .setBackgroundResource(R.drawable.grab_the_word_failure_message_image);
            alertTextTop
                    .setText(R.string.grab2_alert_sent_feedback_false);
            alertTextFinal
                    .setText(R.string.grab2_alert_final_feeback_false);
            alertTextBottom
                    .setText(R.string.grab2_alert_delegate);
            alertLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
        }
        dialog.show();
    }

    /**
     * Switches to the next question in place instead of creating a new fragment: it runs the slide
     * animation, takes the next item's id and title, clears the field and drops the head of
     * feedbackArray. remove(0) throws IndexOutOfBoundsException if the list is empty.
     */
    private void LoadNextQuestion(FeedbackModel feedbackModelData) {
        animation();
        agFeedbackID = feedbackModelData.agFeedbackID;
        feedCommentTop.setText(feedbackModelData.getAgFeedbackListTitle());
        feedComment.setText("");
        feedbackArray.remove(0);
    }

    /**
     * Chains two animations on the fragment's root view: slide out first, and when that ends,
     * slide back in.
     */
    private void animation() {

        final Animation slidedown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_out);
        final Animation slideup = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_in);


        slidedown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                feedbackCommentFragment.startAnimation(slideup);
            }
        });
        slideup.setAnimationListener( new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        } );
        feedbackCommentFragment.startAnimation(slidedown);
    }

    /**
     * Builds arguments with the same keys onCreateView reads in question mode, and then replaces
     * the fragment in the contentID container, adding the change to the back stack. An item with
     * choice status 1 opens FeedbackDetailFragment; any other item opens a new FeedbackComment
     * flagged as FromFeedbackList.
     */
    private void nextFeedback(FeedbackModel feedbackModelData){
        Bundle dataString = new Bundle();
        dataString.putInt("feedbackID", feedbackModelData.agFeedbackID);
        dataString.putInt("feedbackRating", feedbackModelData.agFeedbackRating);
        // The session id goes in as a string because question mode reads it back with getString
        // and Integer.parseInt.
        dataString.putString("sessionID",agIntentStringId+"");
        dataString.putString("dashItemID", dashItemID);
        dataString.putString("dashItemName", agDashItemName);
        dataString.putInt("contentID", contentID );
        dataString.putString("question",feedbackModelData.getAgFeedbackListTitle() );
        dataString.putInt("position", pos);

        Fragment dashboardFragment;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out, R.anim.slide_bottom_in,
                R.anim.slide_bottom_out);
        if(feedbackModelData.agFeedbackChoiceStatus == 1){
            dashboardFragment = new FeedbackDetailFragment();
        }else {
            dashboardFragment = new FeedbackComment();
            dataString.putBoolean("FromFeedbackList", true);
        }
        dashboardFragment.setArguments(dataString);
        fragmentTransaction.replace(contentID, dashboardFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    /**
     * Sends the comment and value in the background. Constructor arguments map to query
     * parameters: feed becomes "value", pgId becomes "fid" and sesId becomes "sid"; the title and
     * colour are used only for the local rateProgram call.
     */
    private class SendFeedback extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        int agFeed, agPgmId, agSesId;
        String agText, agColor,agComment;

        public SendFeedback(int feed, int pgId, int sesId, String agRateText,
                            String _color, String comment) {
            this.agFeed = feed;
            this.agPgmId = pgId;
            this.agSesId = sesId;
            this.agText = agRateText;
            this.agColor = _color;
            this.agComment = comment;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog blocks input while sending; the adapter is opened here because
            // doInBackground may call rateProgram on it, and onPostExecute closes it.
            progressDialog = ProgressDialog.show(getActivity(), "",
                    "Sending Feedback. Please wait...", true);
            agFeedbackDbAdapter.open();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null if any exception is thrown, if the status is not 200, or if the JSON
            // lacks "success", since getString then throws and the catch swallows it; a null
            // result leads to the failure dialog.
            String success = null;
            try {
                HttpClient hc = new DefaultHttpClient();
                // Only the comment is URL-encoded, so spaces and ampersands cannot break the
                // query; for example "a b&c" becomes "a+b%26c". The other values are concatenated
                // as they are.
                String comment = URLEncoder.encode(agComment, "utf-8");
                String mUrl = GlobalHandler._agBaseUrl + "feedback?appId="
                        + GlobalHandler._agAppId + "&sid=" + agSesId + "&fid="
                        + agPgmId + "&value=" + agFeed + "&did=" + dashItemID
                        + "&feedback_comment="+comment+"&userId="
                        + GlobalHandler.getUserId(getActivity())+"&device_id=";
                GlobalHandler.displayLog("Feedback url", mUrl);
                HttpPut put = new HttpPut(mUrl);
                HttpResponse rp = hc.execute(put);

                GlobalHandler
                        .displayLog(
                                "FeedbackActivity.this is the status code #########################",
                                String.valueOf(rp.getStatusLine().getStatusCode()));

                if (rp.getStatusLine().getStatusCode() == 200) {

                    InputStream is = rp.getEntity().getContent();
                    StringBuffer sb = new StringBuffer();

                    // Reads the body one byte at a time until read returns -1, casting each byte
                    // to a char before the whole string is parsed as JSON.
                    for (;;) {
                        int ch = is.read();
                        if (ch == -1)
                            break;
                        sb.append((char) ch);
                    }

                    GlobalHandler.displayLog("Feed back response",
                            sb.toString().toString());
                    JSONObject jsonObj = new JSONObject(sb.toString());
                    success = jsonObj.getString("success");
                    GlobalHandler.displayLog("Success", success);
                    // Only a "success" value of "true", compared ignoring case, records the rating
                    // locally, together with its title text and colour.
                    if (success.equalsIgnoreCase("true")) {
                        GlobalHandler.displayLog("Feed back send",
                                "Successfully  ***********88888");
                        agFeedbackDbAdapter.rateProgram(agPgmId, agFeed, agText,
                                agColor);
                    }
                }

                // A 500 response is only logged; success stays null, so the user sees the failure
                // dialog.
                if (rp.getStatusLine().getStatusCode() == 500) {
                    GlobalHandler.displayLog("Status code", "500");
                }

            } catch (Exception e) {
                GlobalHandler
                        .displayLogError("Sending feedback", "Error in network",
                                e);
            }
            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            agFeedbackDbAdapter.close();
            GlobalHandler.displayLog(
                    "Id for the first fragment",
                    "  = "
                            + String.valueOf(getActivity()
                            .getSupportFragmentManager().getBackStackEntryAt(0).getId()));
            // The constant-first comparison handles a null result without throwing.
            if ("true".equalsIgnoreCase(result)) {
                dialoge_success = true;
            } else {
                dialoge_success = false;
            }
            // The dialog appears and the reload starts whether or not sending succeeded.
            createDialog();
            new LoadFeedback().execute();

        }
    }
    /**
     * Reloads the unrated feedback items for this session and dash item into feedbackArray, then
     * navigates on the UI thread according to how many it found.
     */
    private class LoadFeedback extends AsyncTask<Void, Void, Void> {

        Cursor agFeedbackListCursor;
        FragmentActivity hostActivity;

        @Override
        protected void onPreExecute() {
            // Clearing first keeps items from an earlier load from piling up in front of the fresh
            // ones.
            feedbackArray.clear();
            agFeedbackDbAdapter.open();
            agFeedbackListCursor = agFeedbackDbAdapter
                    .getAllNonRatingFeedbacks(agIntentStringId,
                            Integer.parseInt(dashItemID));
            // This hands the cursor to the activity's lifecycle management until doInBackground's
            // finally block releases and closes it.
            hostActivity = getActivity();
            // The cursor is registered with the activity here, on the UI thread; hostActivity
            // keeps that reference so the finally block can unregister it from the background
            // thread.
            hostActivity.startManagingCursor(agFeedbackListCursor);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                agFeedbackListCursor.requery();
                if (agFeedbackListCursor.moveToFirst()) {
                    do {
                        FeedbackModel feedbackModelData = new FeedbackModel();
                        // Columns are read by index from 0 to 6, so the query in
                        // getAllNonRatingFeedbacks must keep this column order.
                        feedbackModelData.agFeedbackID = agFeedbackListCursor
                                .getInt(0);
                        feedbackModelData.agFeedbackListTitle = agFeedbackListCursor
                                .getString(1);
                        feedbackModelData.agFeedbackListDescription = agFeedbackListCursor
                                .getString(2);
                        feedbackModelData.agFeedbackRating = agFeedbackListCursor
                                .getInt(3);
                        feedbackModelData.agFeedbackListImageUrl = agFeedbackListCursor
                                .getString(4);
                        feedbackModelData.agFeedbackChoiceStatus = agFeedbackListCursor
                                .getInt(5);
                        feedbackModelData.agFeedbackListDescriptionColor = agFeedbackListCursor
                                .getString(6);
                        feedbackArray.add(feedbackModelData);
                    } while (agFeedbackListCursor.moveToNext());
                }
            } catch (Exception e) {
                // Any exception ends the loop quietly; feedbackArray keeps the rows read so far,
                // and the finally block still releases the cursor.
                return null;
            } finally {
                // The cursor is unregistered from the activity before it is closed, so the
                // activity no longer manages a cursor that is already closed.
                if (agFeedbackListCursor != null
                        && !agFeedbackListCursor.isClosed()) {
                    hostActivity.stopManagingCursor(agFeedbackListCursor);
                    agFeedbackListCursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closes the adapter opened in onPreExecute.
            agFeedbackDbAdapter.close();
            if(feedbackArray.size() > 0){
                // Wraps an out-of-range pos to the first item; for example, pos 3 with three items
                // left becomes 0.
                if (pos >= feedbackArray.size()) {
                    pos = 0;
                }
                
                // Question mode pops one back-stack entry and rating follow-up mode pops two,
                // before the next item's fragment is pushed.
                if(fromFeedbackList){
                    getFragmentManager().popBackStack();
                    nextFeedback(feedbackArray.get(pos));
                }else{
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                    nextFeedback(feedbackArray.get(pos));
                }
            }else{
              // With no unrated items left there is nothing to push, so the same pops return the
              // user to an earlier screen.
              if(fromFeedbackList){
                  getFragmentManager().popBackStack();
              }else{
                  getFragmentManager().popBackStack();
                  getFragmentManager().popBackStack();
              }
            }

        }
    }

    /**
     * Required by TextWatcher; like the two methods below, it does nothing, so changes to the
     * comment text are not tracked.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
