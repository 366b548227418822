/*
 * Shows a form whose header image, texts and optional note field are set by the server, and
 * submits the entered name, contact fields and title back to it. onCreateView binds the views and
 * reads the session and dashboard item ids from the arguments. It then starts GrabtheWord, which
 * downloads the form settings into grab and fills the parallel userNames and userIds lists behind
 * the name autocomplete. Text watchers on the five input fields switch the send button between its
 * active and inactive looks. onClick checks the fields again, resolves the typed name to a user id
 * and starts SendEmailTask, whose result createDialog shows. Both tasks write grab, grabformModel
 * and gid on a worker thread, the UI reads them, and onPause cancels any task that is running.
 */
package com.cyvaren.klapp.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.CustomEditText;
import com.cyvaren.klapp.app.global.CustomTextView;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.global.NetworkHandler;
import com.cyvaren.klapp.app.model.GrabModel;
import com.cyvaren.klapp.app.model.GrabformModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;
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
 * Implements OnClickListener so this one instance handles the send button and the field clicks
 * registered in onCreateView; only the send button id leads to any work in onClick.
 */
public class GrabFragment extends Fragment implements OnClickListener{

    CustomTextView Helptext;
    TextView Infotext;
    ImageView grabHeaderImage;
    CustomTextView GrabHeaderText;
    AutoCompleteTextView AutoDitNavn;
    CustomEditText DitKommune;
    CustomEditText DitMobilnummer;
    CustomEditText DitTitle;
    EditText DitNote;
    Button SendButton;
    CustomTextView SendButtonText;
    View grabthewordFragment;
    /**
     * Held in a field so onPause can cancel a send that is still running.
     */
    SendEmailTask sendEmailTask;
    int contentID;

    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Session id as text, set by initiateGrabtheword and used as sid in both request URLs.
     */
    private String agIntentStringId;
    /**
     * Form id taken from the downloaded data and sent as gid by SendEmailTask; it stays 0 if the
     * download never sets it.
     */
    private int gid;
    RelativeLayout DitNavnLayout;
    RelativeLayout DitMobileLayout;
    /**
     * Parallel to userIds: the name at index n belongs to the id at index n, because GrabtheWord
     * appends both in the same loop step.
     */
    private ArrayList<String> userNames = new ArrayList<String>();
    private ArrayList<String> userIds = new ArrayList<String>();
    /**
     * Collects the submitted values in onClick, and the delegate and alertflag results that
     * createDialog reads.
     */
    GrabformModel grabformModel = new GrabformModel();
    /**
     * Written by the download task, then read by the watchers, onClick, SendEmailTask and
     * createDialog; until the download finishes it holds whatever GrabModel starts with.
     */
    GrabModel grab = new GrabModel();
    GrabtheWord grabtheWordTask;
    Date aDate;
    final Handler handler = new Handler();
    DateFormat fmt = new SimpleDateFormat("dd MMMM ''yy");
    /**
     * Parses the "updated" value of the download; onCreateView sets it to GMT before the task
     * starts.
     */
    DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private LinearLayout invisible_layout;
    /**
     * Dashboard item id from the arguments, sent as did and parsed into grab.agItemID.
     */
    private String agDashItemID;
    DateFormat fmtup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        // With no container no view is inflated, and none of the setup below runs, so the download
        // is not started either.
        if(container ==null ){
            return null;
        }
        grabthewordFragment = inflater.inflate(R.layout.grab_view, container,false);

        imageLoader = ImageLoader.getInstance();
        // The loader is a singleton set up with the default configuration each time the view is
        // created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // An empty or failing URI both show the banner drawable; for example, when the download
        // has no "image" key, agGrabTobImage is "" and the banner appears.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.banner_bg_x)
                .showImageOnFail(R.drawable.banner_bg_x).cacheOnDisc(true) 
                .build();
        Helptext = (CustomTextView)grabthewordFragment.findViewById(R.id.grabtheword_helptext);
        Infotext = (TextView)grabthewordFragment.findViewById(R.id.grabtheword_infotext);
        grabHeaderImage = (ImageView)grabthewordFragment.findViewById(R.id.grabtheword_header_image);
        GrabHeaderText = (CustomTextView)grabthewordFragment.findViewById(R.id.grabtheword_text);
        AutoDitNavn = (AutoCompleteTextView)grabthewordFragment.findViewById(R.id.auto_dit_navn);

        invisible_layout = (LinearLayout) grabthewordFragment.findViewById(R.id.invisible_layout);

        // Activate the send button once all required fields are filled in
        AutoDitNavn.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            // The other fields and SendButton are read when the watcher fires, not when it is
            // attached, so the findViewById assignments further down are in place by the time the
            // user types.
            public void onTextChanged(CharSequence s, int start, int before, int count){                  	
                // Enable rule shared by the four field watchers: all four fields must be
                // non-empty. When agGrabType is set, the note must also be filled. These watchers
                // only ever attach the click listener and never remove it, so onClick checks these
                // rules again.
                if( !DitMobilnummer.getText().toString().isEmpty() && !AutoDitNavn.getText().toString().isEmpty() &&
                    !DitKommune.getText().toString().isEmpty() && !DitTitle.getText().toString().isEmpty()){                        
                    // Example: agGrabType true, all four fields filled, note empty: the button
                    // looks inactive, and onClick will refuse the send with a toast.
                    if(grab.agGrabType && DitNote.getText().toString().isEmpty()){
                        SendButton.setBackgroundResource(R.drawable.inactive_send_button_notext);
                    }
                    else{
                        SendButton.setBackgroundResource(R.drawable.active_send_button_notext);
                        SendButton.setOnClickListener(GrabFragment.this);
                    }
                }
                else{
                    SendButton.setBackgroundResource(R.drawable.inactive_send_button_notext);
                }
            }
        });

        // Its click goes to onClick, which does nothing for this id; the watcher is the part that
        // matters.
        DitKommune = (CustomEditText)grabthewordFragment.findViewById(R.id.dit_kommune);
        DitKommune.setOnClickListener(this);
        DitKommune.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {               	
                // Same enable rule as the name watcher, run when this field changes.
                if( !DitMobilnummer.getText().toString().isEmpty() && !AutoDitNavn.getText().toString().isEmpty() &&
                    !DitKommune.getText().toString().isEmpty() && !DitTitle.getText().toString().isEmpty()){                        
                    if(grab.agGrabType && DitNote.getText().toString().isEmpty()){
                        SendButton.setBackgroundResource(R.drawable.inactive_send_button_notext);
                    }
                    else{
                        SendButton.setBackgroundResource(R.drawable.active_send_button_notext);
                        SendButton.setOnClickListener(GrabFragment.this);
                    }
                }
                else{
                    SendButton.setBackgroundResource(R.drawable.inactive_send_button_notext);
                }
            }
        });

        DitMobilnummer = (CustomEditText)grabthewordFragment.findViewById(R.id.dit_mobilnummer);
        // Click is registered but onClick takes no action for this id.
        DitMobilnummer.setOnClickListener(this);
        DitMobilnummer.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) { 
                // Same enable rule, run when the mobile number changes.
                if( !DitMobilnummer.getText().toString().isEmpty() && !AutoDitNavn.getText().toString().isEmpty() &&
                    !DitKommune.getText().toString().isEmpty() && !DitTitle.getText().toString().isEmpty()){                        
                    if(grab.agGrabType && DitNote.getText().toString().isEmpty()){
                        SendButton.setBackgroundResource(R.drawable.inactive_send_button_notext);
                    }
                    else{
                        SendButton.setBackgroundResource(R.drawable.active_send_button_notext);
                        SendButton.setOnClickListener(GrabFragment.this);
                    }
                }
                else{
                    SendButton.setBackgroundResource(R.drawable.inactive_send_button_notext);	                	
                }
            }
        });

        DitTitle = (CustomEditText)grabthewordFragment.findViewById(R.id.dit_title);
        DitTitle.setOnClickListener(this);
        DitTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                // Same enable rule, run when the title changes.
                if( !DitMobilnummer.getText().toString().isEmpty() && !AutoDitNavn.getText().toString().isEmpty() &&
                    !DitKommune.getText().toString().isEmpty() && !DitTitle.getText().toString().isEmpty()){                        
                    if(grab.agGrabType && DitNote.getText().toString().isEmpty()){
                        SendButton.setBackgroundResource(R.drawable.inactive_send_button_notext);
                    }
                    else{
                        SendButton.setBackgroundResource(R.drawable.active_send_button_notext);
                        SendButton.setOnClickListener(GrabFragment.this);
                    }
                }
                else{
                    SendButton.setBackgroundResource(R.drawable.inactive_send_button_notext);	                	
                }
            }
        });

        DitNote = (EditText)grabthewordFragment.findViewById(R.id.dit_note);
        DitNote.setOnClickListener(this);
        // The note hint comes from a string resource; whether the note is shown is decided after
        // the download.
        DitNote.setHint(R.string.skriv_din_kommentar_);
        DitNote.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){                 
                // The note watcher requires the note and the other four fields. Otherwise it
                // detaches the click listener that the other watchers may have set.
                if(DitNote.getText().toString().length() > 0 && !DitMobilnummer.getText().toString().isEmpty() && !AutoDitNavn.getText().toString().isEmpty() &&
                    !DitKommune.getText().toString().isEmpty() && !DitTitle.getText().toString().isEmpty()){
                    SendButton.setBackgroundResource(R.drawable.active_send_button_notext);	
                    SendButton.setOnClickListener(GrabFragment.this);
                }
                else{
                    SendButton.setBackgroundResource(R.drawable.inactive_send_button_notext);
                    SendButton.setOnClickListener(null);
                }
            }
        });

        // Looked up after the watchers are attached; they only reach it when text changes, after
        // onCreateView has returned.
        SendButton = (Button)grabthewordFragment.findViewById(R.id.send_button);

        // Must run before the task is built, because it sets agIntentStringId and agDashItemID,
        // which go into the download URL.
        initiateGrabtheword();
        // Set before execute so the worker thread reads "updated" as GMT when it parses with fmt1.
        fmt1.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Fetch the grab-the-word data from the server
        grabtheWordTask = new GrabtheWord(agIntentStringId);
        grabtheWordTask.execute();
        // Built over userNames while the list may still be empty; onPostExecute attaches a fresh
        // adapter once the names are downloaded. A threshold of 1 shows suggestions after the
        // first typed character.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                R.layout.dropdown, userNames);
        AutoDitNavn.setAdapter(adapter);
        AutoDitNavn.setThreshold(1);

        return grabthewordFragment;
       
    }

    @Override
    public void onPause(){
        super.onPause();
        // cancel(true) also interrupts a blocking request; a cancelled task skips onPostExecute,
        // so no dialog or view update happens after the pause, and SendEmailTask's onCancelled
        // closes its progress dialog.
        if (sendEmailTask != null) {
            sendEmailTask.cancel(true);
        } if(grabtheWordTask != null){
        	grabtheWordTask.cancel(true);
        }
    }

    public void onClick(View v) {
        if(v.getId() == R.id.send_button){
            grabformModel.name = AutoDitNavn.getText().toString();
            // The form model's location is filled from DitTitle and its email from DitKommune, and
            // they are sent under those names.
            grabformModel.location = DitTitle.getText().toString();
            grabformModel.email = DitKommune.getText().toString();
            grabformModel.mobilenumber = DitMobilnummer.getText().toString();
            // Example: userNames is ["Anna", "Bo"] and the typed name is "Bo": index 1, so uid is
            // userIds.get(1); a name not in the list gives -1 and an empty uid.
            int userpos = getUserpos(grabformModel.name);
            grabformModel.uid = userpos < 0 ? "" : userIds.get(userpos);
            // The note is sent only for agGrabType forms or model type "2". For every other form
            // an empty string is stored, matching the "&notes=" condition in SendEmailTask.
            grabformModel.note = (grab.agGrabType || grab.agGrabModelType.equalsIgnoreCase("2")) ? DitNote.getText().toString() : "";
            // The watchers only change the button's look and listener, so the same required-field
            // rules are checked here before anything is sent.
            if(grabformModel.name.isEmpty() || grabformModel.location.isEmpty() || grabformModel.email.isEmpty() || grabformModel.mobilenumber.isEmpty()
                    || (grab.agGrabType && DitNote.getText().toString().isEmpty())){
                String fillText = "Venligst udfyld alle felter!";
                Toast.makeText(getActivity(), fillText , Toast.LENGTH_SHORT).show();
            }
            else{
                // A new task is created on each tap because an AsyncTask instance can be executed
                // only once.
                sendEmailTask = new SendEmailTask();
                sendEmailTask.execute();
            }

        }
        else if(v.getId() == R.id.dit_mobilnummer){

        }
    }
    /**
     * List.indexOf matches with equals, so the match is exact and case-sensitive, and a repeated
     * name resolves to its first position.
     */
    private int getUserpos(String category) {
        return userNames.indexOf(category);
    }

    // Reads the session id, content id and dashboard item id from the fragment arguments
    private void initiateGrabtheword() {
        int i = 1;
        Bundle extras1 = getArguments();
        // Without arguments the session id is 1. With arguments but no "sessionID" key,
        // Bundle.getInt returns 0. contentID follows the same rule.
        i = extras1 != null ? extras1.getInt("sessionID") : 1;   
        contentID = extras1 != null ? extras1.getInt("contentID") : 1;  
        agDashItemID = extras1 != null ? extras1.getString("dashItemID") : null;

        // Turns the int into the text used as sid, e.g. 7 becomes "7".
        agIntentStringId = i +"";
    }
    /**
     * Shows the result dialog; the texts come from value and from grabformModel.alertflag, which
     * onPostExecute sets to the same result just before the call.
     */
    private void createDialog(boolean value){

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.email_alert_view);
        // A color of 0 is fully transparent, so only the layout's own content is visible around
        // the popup.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
        LinearLayout alertLayout = (LinearLayout)dialog.findViewById(R.id.alert_popup);
        ImageView statusImage = (ImageView)dialog.findViewById(R.id.status_image);
        CustomTextView alertTextTop = (CustomTextView)dialog.findViewById(R.id.alert_text_top);
        CustomTextView alertTextBottom = (CustomTextView)dialog.findViewById(R.id.alert_text_bot);
        TextView alertTextFinal = (TextView)dialog.findViewById(R.id.alert_text_final);
        // Sets the not-sent texts first; the alertflag branches below may then replace them.
        if(!value){
            alertTextTop.setText(R.string.grab2_alert_notsent);
            alertTextBottom.setText(R.string.grab2_alert_notsent_bot);
            alertTextFinal.setText(R.string.grab2_alert_final);
        }
        if(grabformModel.alertflag){
            // Ordinary forms (no agGrabType, model type not "2") pick their texts by delegate,
            // which comes from the server's isUserValidated flag; the other forms always show the
            // grab2 sent texts.
            if(!grab.agGrabType && !grab.agGrabModelType.equalsIgnoreCase("2") ){
                if (grabformModel.delegate) {
                    statusImage.setBackgroundResource(R.drawable.tick_icon_x);
                    alertTextBottom.setText(R.string.grab_alert_delegate);
                    alertTextTop.setText(R.string.grab_alert_sent);
                    alertTextFinal.setText(R.string.grab_alert_final);
                } else {
                    statusImage.setBackgroundResource(R.drawable.grab_the_word_failure_message_image);
                    alertTextBottom.setText(R.string.grab_alert_nondelegate);
                    alertTextTop.setText(R.string.grab_alert_sent_nondelegate);
                    alertTextFinal.setText(R.string.grab_alert_final_nondelegate);
                }	
            }
            else {
                statusImage.setBackgroundResource(R.drawable.tick_icon_x);
                alertTextTop.setText(R.string.grab2_alert_sent);
                alertTextFinal.setText(R.string.grab2_alert_final);
                alertTextBottom.setText(R.string.grab2_alert_delegate);
            }   	        	
            // After a successful send, tapping the icon or the popup pops fragments from the back
            // stack and closes the dialog.
            statusImage.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {

                    getFragmentManager().popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                    dialog.dismiss();
                }
            });

            alertLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    getFragmentManager().popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();
                    dialog.dismiss();
                }
            });
        }
        if(!grabformModel.alertflag){
            // Failure always shows the failure image; agGrabType forms also get the grab2 not-sent
            // texts.
            statusImage.setBackgroundResource(R.drawable.grab_the_word_failure_message_image);
            if(grab.agGrabType){
                alertTextTop.setText(R.string.grab2_alert_notsent);
                alertTextBottom.setText(R.string.grab2_alert_notsent_bot);
                alertTextFinal.setText(R.string.grab2_alert_final);        		
            }
            // On failure a tap on the popup closes the dialog, and the user stays on the form to
            // try again.
            alertLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                    getActivity().getSupportFragmentManager().beginTransaction().remove(GrabFragment.this);
                }
            });

        }


        // Shown on the UI thread, since it is called from onPostExecute.
        dialog.show();

    }
    // Verify views if need to show
    public void checkUser() {

        // Both flags default to false, so the layout stays visible when the preferences hold
        // neither key.
        final boolean isUser = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("IS_USER",false);
        final boolean isLinkED = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("IS_LINKID",false);
        // If either flag is true, the layout is hidden; only when both are false does it stay
        // visible.
        if(isUser || isLinkED ){
            invisible_layout.setVisibility(View.GONE);
        } else {
            invisible_layout.setVisibility(View.VISIBLE);
        }

    }
//  ====================   Send an Email ===========================/
    private class SendEmailTask extends AsyncTask<Void,Void,Boolean>{
        /**
         * Created in onPreExecute and dismissed in onPostExecute or onCancelled.
         */
        private ProgressDialog sendEmailProgress;
        public SendEmailTask() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (sendEmailProgress != null) {
                sendEmailProgress.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();		
            // Indeterminate progress dialog shown on the UI thread before doInBackground starts.
            sendEmailProgress = ProgressDialog.show(getActivity(),"","Sending form....",true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {	

            // Stays false unless a 200 response has one of the accepted success/message
            // combinations.
            boolean sControl = false;
            try {

                // Reads the stored user from the local database; userDetails may be null, which is
                // checked before it is used.
                UserDBAdapter adapter = new UserDBAdapter(getActivity());
                adapter.open();
                UserModel userDetails = adapter.getUserDetails();	
                // Only name, email, mobilenumber, location and notes are URL-encoded. The ids
                // are inserted as they are.
                String myUrl = GlobalHandler._agBaseUrl+"sendEmail/?appId="+GlobalHandler._agAppId+"&id="+grabformModel.uid+
                        "&gid="+gid+"&sid="+agIntentStringId+"&name="+URLEncoder.encode(grabformModel.name, "utf-8")+"&email="+URLEncoder.encode(grabformModel.email, "utf-8")+
                        "&mobilenumber="+URLEncoder.encode(grabformModel.mobilenumber, "utf-8")+"&location="+URLEncoder.encode(grabformModel.location, "utf-8");

                // Notes and userId are added only for agGrabType forms or model type "2"; onClick
                // leaves the note empty for the others.
                if(grab.agGrabType || grab.agGrabModelType.equalsIgnoreCase("2")){
                    myUrl = myUrl + "&notes="+URLEncoder.encode(grabformModel.note, "utf-8");

                    // userId is added only when a stored user exists.
                    if(userDetails != null){
                        String id = userDetails.userId;
                        myUrl = myUrl + "&userId="+id;
                    }

                }

                GlobalHandler.displayLog("Send Email Url", myUrl);

                HttpGet get = new HttpGet(myUrl);
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkHandler.getTimeoutConnection());
                HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());
                HttpClient hc = new DefaultHttpClient(httpParameters);
                // Blocking request on the worker thread, limited by the connect and read timeouts
                // from NetworkHandler.
                HttpResponse rp = hc.execute(get);

                // Any other status leaves sControl false without reading the body.
                if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
                {
                    String results_json = EntityUtils.toString(rp.getEntity());

                    JSONObject root = new JSONObject(results_json);
                    String s = root.getString("success");
                    String m = root.getString("message");
                    JSONObject jParams = root.getJSONObject("params");
                    // Set before the success check: isUserValidated 1 makes delegate true, any
                    // other value false, and a missing "params" object or key throws, which leads
                    // to the catch below.
                    grabformModel.delegate = jParams.getInt("isUserValidated") == 1;

                    // Example: success "false" with the exact message about SMS not sent and email
                    // sent (any case) counts as sent, as does success "true"; any other
                    // combination is a failure.
                    if(s.equalsIgnoreCase("false") && m.equalsIgnoreCase("SMS not sent,Email Successfully sent")){
                        sControl = true; 
                        GlobalHandler.displayLog("Email", m); 
                    }else if(s.equalsIgnoreCase("true")){
                        sControl = true; 
                        GlobalHandler.displayLog("Email & SMS", m);  
                    } else {
                        sControl = false; 
                    }

                }

            }
            catch (Exception e) {
                // Any exception (network, JSON, database) is logged and the task reports failure.
                Log.e("GrabFragment", "Error loading JSON", e);
            }

            return sControl;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismissed first so the result dialog is not shown under the progress dialog.
            sendEmailProgress.dismiss();
            if(result){
                grabformModel.alertflag =true;
                createDialog(true);
            }else{
                grabformModel.alertflag =false;
                createDialog(false);
                // On failure the toast is shown along with the not-sent dialog.
                String error_string = "Der er sket en fejl. Tjek din internetforbindelse";
                Toast.makeText(getActivity(), error_string, Toast.LENGTH_SHORT).show();
            }	
        }

    }

//    ======================  Download Grab the Word data =======================     
    private class GrabtheWord extends AsyncTask<Void, Void, Void>{
    	
        /**
         * Session id given at construction; it is both sent as sid and parsed into
         * grab.agSessionID.
         */
        private String ses_id;
        public GrabtheWord(String agSessionId) {
            ses_id = agSessionId;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            try{


                // deleted=1 is always sent; did carries agDashItemID as text, so a missing id is
                // sent as "null".
                String mUrl = GlobalHandler._agBaseUrl+"GrabTheWord/?appId="+GlobalHandler._agAppId+"&sid="+ses_id+"&deleted=1"+"&did="+agDashItemID;
                GlobalHandler.displayLog("GrabTheWord url", mUrl);

                HttpGet get = new HttpGet(mUrl);
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, NetworkHandler.getTimeoutConnection());
                HttpConnectionParams.setSoTimeout(httpParameters, NetworkHandler.getTimeoutSocketl());
                HttpClient hc = new DefaultHttpClient(httpParameters);
                HttpResponse rp = hc.execute(get);

                if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
                {
                    String results_json = EntityUtils.toString(rp.getEntity());

                    JSONObject root = new JSONObject(results_json);
                    String s = root.getString("success");
                    // Only success "true" fills grab and the user lists; otherwise the form keeps
                    // its starting values.
                    if(s.equalsIgnoreCase("true"))
                    {
                        JSONArray results = root.getJSONArray("data");
                        
                        JSONObject partner_json = root.getJSONObject("partner");
                        String pgImgUrl = "http://"+partner_json.getString("file_location");
                        // Each entry overwrites gid and the same grab fields, so with two entries
                        // the second one's values are kept.
                        for(int i=0; i<results.length(); i++)
                        { 
                            JSONObject result1 = results.getJSONObject(i);
                            JSONObject result = result1.getJSONObject("GrabTheWord");
                            gid = result.getInt("id");
                            grab.agSessionID = Integer.parseInt(ses_id);
                            // Integer.parseInt throws NumberFormatException on a null or
                            // non-numeric id; the catch then leaves the fields below, and the user
                            // list, unset.
                            grab.agItemID = Integer.parseInt(agDashItemID );
                            grab.agGrabHeaderText = result.getString("header_text");
                            grab.agGrabHelpText = result.getString("help_text");
                            grab.agGrabHelpTextVisibility = result.getInt("help_text_visibility");
                            grab.agGrabInfoText = result.getString("info_text");
                            grab.agGrabInfoTextVisibility = result.getInt("info_text_visibility");
                            grab.agGrabSendButtonText = result.getString("send_btn_receipt_text");
                            grab.agGrabEmailId = result.getString("email_id");
                            grab.agGrabEmailSub = result.getString("email_subject");
                            // is_param equal to 1 makes this a form where the note is required; a
                            // missing key means false.
                            grab.agGrabType = result.has("is_param") ? result.getInt("is_param") == 1 : false;
                            // No "image" key gives an empty URI, which the loader options turn
                            // into the banner drawable.
                            grab.agGrabTobImage = result.has("image") ? pgImgUrl + result.getString("image") : "";
                            // A missing "type" becomes "", so the equalsIgnoreCase("2") checks
                            // elsewhere see a non-null string.
                            grab.agGrabModelType = result.has("type") ? result.getString("type") : "";
                            aDate = fmt1.parse(result.getString("updated")); 
                            // Milliseconds divided by 1000 give whole seconds since the epoch; the
                            // remainder is dropped.
                            grab.agGrabUpdatedTime = aDate.getTime() /1000;
                        }
                        // Read after the data loop, so an exception in that loop also leaves the
                        // name list empty.
                        JSONArray users = root.getJSONArray("GTWUsers");
                        int usersLength = users.length();
                        for (int j = 0; j < usersLength; j++) {
                            JSONObject jsonUserNode = users.getJSONObject(j);
                            //Taking all JSON name and id
                            String uid = jsonUserNode.getString("id");
                            // The id and name of user j are appended together, which keeps userIds
                            // and userNames aligned for getUserpos.
                            userIds.add(uid);
                            String uname = jsonUserNode.getString("name");
                            userNames.add(uname);
                            GlobalHandler.displayLog("names:", uname);
                        }

                    }

                }
            }
            catch (Exception e) {
                // The error is only logged; onPostExecute still runs and shows whatever was set
                // before the exception.
                Log.e("DashBoard", "Error loading JSON", e);

            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            
            GrabHeaderText.setText(grab.agGrabHeaderText);
            
            // agGrabModelType is checked for null here because onPostExecute also runs when the
            // download failed before setting it.
            if(grab.agGrabModelType != null && grab.agGrabModelType.equalsIgnoreCase("2")){
                checkUser();
                // A visibility of 1 shows the server text; any other value shows the fixed Danish
                // fallback.
                if(grab.agGrabInfoTextVisibility == 1)
                	Infotext.setText(grab.agGrabInfoText);
                else
                	Infotext.setText("Der er ikke oplyst yderligere information i \u00f8jeblikket");
                    
                // The help text is set only when its visibility is 1; otherwise the view keeps the
                // text from the layout.
                if(grab.agGrabHelpTextVisibility == 1)
                	Helptext.setText(grab.agGrabHelpText);
            }
            else{
                checkUser();
                if(grab.agGrabInfoTextVisibility == 1)
                	Infotext.setText(grab.agGrabInfoText);
                else
                	Infotext.setText("Der er ikke oplyst yderligere information i \u00f8jeblikket");
                    
                if(grab.agGrabHelpTextVisibility == 1)
                	Helptext.setText(grab.agGrabHelpText);
				// Only forms that are not type "2" toggle the note area here, showing it just when
				// agGrabType is set; type "2" forms keep the layout's visibility.
				if(grab.agGrabType){
				    (GrabFragment.this.grabthewordFragment.findViewById(R.id.dit_note_layout)).setVisibility(View.VISIBLE);
				}else{
				    (GrabFragment.this.grabthewordFragment.findViewById(R.id.dit_note_layout)).setVisibility(View.GONE);
				}
				
			}
			
            // Loads the header image asynchronously with the fallback options from onCreateView.
            imageLoader.displayImage(grab.agGrabTobImage, grabHeaderImage, options);
            // A fresh adapter is attached so the dropdown suggests the names the download just
            // added.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(GrabFragment.this.getActivity(),R.layout.dropdown, userNames);
            AutoDitNavn.setAdapter(adapter);
            AutoDitNavn.setThreshold(1);
        }
    }
}
