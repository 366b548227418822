package com.cyvaren.klapp.app;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaren.klapp.app.data.QuestionAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.CustomProgressDialoge;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.CastVoteModel;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.model.QuestionAnswerModel;
import com.cyvaren.klapp.app.model.ResponseModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.cyvaren.klapp.app.model.VoteAnswersBaseModel;
import com.cyvaren.klapp.app.model.VoteQuestionAnswerResponseModel;
import com.cyvaren.klapp.app.network.Post;
import com.cyvaren.klapp.app.utils.AgendaPreferences;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class QuestAnswerFragment 
 * @description This class is used to cast vote
 *
 */
public class QuestAnswerFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * @param adapter QuestionAdapter to show the list of questions
	 * @param list ArrayList of QuestionAnswerModel
	 */
	QuestionAdapter adapter;
	/**
	 * The list of answer models shown in the list view is voteAnswersBaseModelArrayList, assigned
	 * once the question details arrive.
	 */
	ArrayList<QuestionAnswerModel> list;
	
	/**
	 * @param mQuestionListView ListView to show questions
	 * @param mVoteButton Button to cast vote
	 * @param mHeadingTextView TextView to show vote's title
	 * @param mQuestionTextView TextVIew show vote's question	
	 */
	
	private ListView mQuestionListView;
	private Button mVoteButton;
	private ImageView mHeadingIconImageView;
	private TextView mHeadingTextView;
	private TextView mQuestionTextView;
	private ProgressBar mProgressBar;
	private Button mLoadMoreButton;
	private ImageLoader mImageLoader;
	private ImageView mMainHolderImageView;
	private static final String ANSWERED_WITHIN_TIME = "answered within time";
	private static final String ANSWERED_NOT_WITHIN_TIME = "answered not within time";
	private String sessionId;
	private String voteId;
	private int myProgress = 0;
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_answer_fragment, container, false);
		setUI(view);
		return view;
	}

	/**
	 * Timers are cancelled and state saved here as well as in onPause, so a destroy that skips the
	 * pause path still stops the ticking task and keeps the last counter.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTimers();
		savePreference();
	}

	@Override
	public void onDetach() {
		Log.v("check2" , "backed");
		super.onDetach();
		((DashboardActivity)getActivity()).showVoteProgress();
	}

	/**
	 * @function onPause
	 * @description stops timer
	 */
	@Override
	public void onPause() {
		super.onPause();
		cancelTimers();
		savePreference();
	}
	
	/**
	 * @function removeThisFragment
	 * @description This method is used to remove current fragment from activity.
	 */
	public void removeThisFragment(){
		/***
		 * Remove current fragment
		 */
		getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.photo_pick_in , R.anim.photo_pick_out).remove(this).commit();
	}
	
	
	/**
	 * @function savePreference
	 * @description Stores the current voting state in the preferences
	 */
	private void savePreference(){
		JSONObject object = new JSONObject();
		try {
			// mMasterProgress becomes true only when the countdown or the progress dialog has run
			// out, so the stored status tells whether voting time is over.
			object.put("voting_status", mMasterProgress);
			object.put("voting_counter", myProgress);
			object.put("vote_id", voteId);
			// Records whether the waiting dialog was up, so a rebuilt fragment can be handed
			// is_progress_showing and pop itself instead of restarting the countdown.
			object.put("is_progress_showing", customeDialoge != null && customeDialoge.isShowing());
			object.put("length", getArguments().getString("length"));
			object.put("dashItemID", getArguments().getInt("dashItemID"));
			object.put("sessionID", sessionId);
			AgendaPreferences.saveDashItem(getActivity(), getArguments().getInt("dashItemID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Written even when a put failed, in which case the stored JSON holds only the fields
		// added before the exception.
		AgendaPreferences.setAnswerFragmentStatus(getActivity(), object.toString());
	}
	
	/**
	 * @function setUI
	 * @param view
	 * @description We use given view as medium to find our xml resources
	 */
	private void setUI(View view) {
		mQuestionListView = (ListView) view.findViewById(R.id.questionListView);
		mProgressBar = (ProgressBar) view.findViewById(R.id.questionAnswerProgressBar);
		mVoteButton = (Button) view.findViewById(R.id.button);
		mHeadingTextView = (TextView) view.findViewById(R.id.headingTextView);
		mQuestionTextView = (TextView) view.findViewById(R.id.questionTextView);
		mMainHolderImageView = (ImageView) view.findViewById(R.id.questionImageViewFragment);
				
		mImageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton each time the view is built, before
		// parseDetails uses it to show the background image.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		
		mVoteButton.setOnClickListener(this);
		
		mQuestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The vote button becomes usable only once an answer row has been tapped, because
				// CastVote needs the selected model.
				mVoteButton.setEnabled(true);
				mVoteButton.setBackgroundColor(getResources().getColor(R.color.dark_blue_grey));
				
				// Every answer is first reset to the default colour so that only the tapped row
				// keeps its own colour after the refresh.
				String defaultColor = "37474f";
				for(VoteAnswersBaseModel model : voteAnswersBaseModelArrayList) {
					model.setDefaultColor(defaultColor);
				}
				// The tapped answer is kept in the field model; CastVote sends its id, and with no
				// tap it stays null and no vote is posted.
				model = voteAnswersBaseModelArrayList.get(position);
				model.setDefaultColor(model.getColor());
				adapter.notifyDataSetChanged();
				
			}
		});
		try {
			boolean is_progress_showing = getArguments().getBoolean("is_progress_showing" , false);
			if(is_progress_showing) {
				// When the waiting dialog was showing, the whole back stack is popped rather than
				// starting a fresh countdown.
				getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} else {
				// The "length" argument is in minutes and the timer ticks once a second, so a
				// length of 2 gives a maximum of 120.
				mProgressBar.setMax(Integer.parseInt(getArguments().getString("length"))*60);
				// now_where resumes the countdown from the seconds already elapsed instead of
				// zero.
				startTimer(getArguments().getInt("now_where"));
			}
		} catch (Exception e) {}
		// sessionId and voteId are assigned before this task is started, as its request URL reads
		// them on a background thread.
		sessionId = ""+ getArguments().getInt("sessionID");
		voteId = getArguments().getString("voteid");
		new DisplayQuestions().execute();
	}
	
	/**
	 * @description We are declaring timer variables globally
	 * so they can be used in any method
	 */
	private Timer timer;
	private TimerTask timerTask;
	private CustomProgressDialoge customeDialoge;

	/**
	 * @function startTimer
	 * @description This method automatically increments progress bar
	 * progress bar move after every 1 sec
	 */
	private void startTimer(int now_where) {
		myProgress = now_where;
		timer = new Timer();
		initializeTimerTask();
		
		// No initial delay, one tick per 1000 ms, so the bar advances by one each second.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * @function initializeTimerTask
	 * @description We initialize timer task over here
	 * In this TimerTask we increment the progress bar
	 */
	private void initializeTimerTask() {

		timerTask = new TimerTask() {
			public void run() {
					// Runs on the Timer thread, not the main thread. Post-increment sets the
					// current value first, then moves the counter on for the next tick.
					mProgressBar.setProgress(myProgress++);
				// Checked for equality with the maximum, so the expiry branch runs on the tick
				// that reaches it exactly.
				if (mProgressBar.getProgress() == mProgressBar.getMax()) {
					timer.cancel();
					timerTask.cancel();
					// Marks expiry before the vote is cast, so CastAVote's result handler opens
					// the results page instead of just closing.
					mProgressIsfinished = true;
					mMasterProgress = true;
					AgendaPreferences.setVotingStatus(getActivity(), false);
					// Sends the vote as late, on the main thread; with no answer selected
					// CastVote goes straight to the results page instead.
					mProgressBar.post(new Runnable() {
						public void run() {
							CastVote(ANSWERED_NOT_WITHIN_TIME);
						}
					});
				}
			}
		};
	}
	
	private boolean mProgressIsfinished = false;
	private boolean mMasterProgress = false;
	
	private VoteAnswersBaseModel model;
	
	@Override
	public void onClick(View v) {
		if(v.getId() == mVoteButton.getId()) {
			CastVote(ANSWERED_WITHIN_TIME);
		}
	}
	
	private ArrayList<VoteAnswersBaseModel> voteAnswersBaseModelArrayList;
	private void parseDetails(VoteQuestionAnswerResponseModel response) {
		
		mHeadingTextView.setText(response.getVoteDetailsModel().getVoteTitle());
		mQuestionTextView.setText(response.getVoteDetailsModel().getVoteQuestion());
		mImageLoader.displayImage(response.getVoteDetailsModel().getBackgroundImage(), mMainHolderImageView);
		voteAnswersBaseModelArrayList = response.getVoteDetailsModel().getVoteAnswersBaseModelArrayList();
		adapter = new QuestionAdapter(getActivity(), voteAnswersBaseModelArrayList);
		setUpListView();
	}
	
	
	private void setUpListView() {
		mQuestionListView.setAdapter(adapter);
		mQuestionListView.setDivider(new ColorDrawable(getResources().getColor(R.color.grey_light)));
		mQuestionListView.setDividerHeight(1);
		mQuestionListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	
	private class DisplayQuestions extends AsyncTask<Void, Void, VoteQuestionAnswerResponseModel>{

		@Override
		protected VoteQuestionAnswerResponseModel doInBackground(Void... params) {
			String url = GlobalHandler._agBaseUrl + "voteQuestionAnswers?" + 
			"appId="+GlobalHandler._agAppId+ "&sid="+ sessionId + "&voteId="+ voteId;
			
			String json = Post.getJson(url);
			Gson gson = new GsonBuilder().create();
			VoteQuestionAnswerResponseModel model = gson.fromJson(json, VoteQuestionAnswerResponseModel.class);
			return model;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(VoteQuestionAnswerResponseModel response) {
			// A reply that arrives after the screen was left is dropped.
			if(response != null && isAdded()) {
				// Details are shown only when the success field reads "true", ignoring case; any
				// other reply leaves the list empty.
				if(response.getSuccess().length() > 0 && response.getSuccess().equalsIgnoreCase("true")) {
					parseDetails(response);
				}
			}
			super.onPostExecute(response);
		}
	}
	
	/**
	 * @class CastAVote 
	 * @description This class us used to cast a vote
	 *
	 */
	private class CastAVote extends AsyncTask<String, Void, ResponseModel> {

		@Override
		protected ResponseModel doInBackground(String... params) {
			
			String url = GlobalHandler._settings_url + "method=stem&action=voting&"
			+ "appId="+GlobalHandler._agAppId + "&sid="+ sessionId;
			
			/**
			 * @param jsonResult
			 * This parameter represents result after calling web services
			 */
			String jsonResult = Post.postJson(params[0], url);
			
			/**
			 * @param gson
			 * Here we are using gson object to convert the result to a ResponseModel
			 */
			Gson gson = new GsonBuilder().create();
			ResponseModel responseModel = gson.fromJson(jsonResult, ResponseModel.class);
			return responseModel;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResponseModel responseModel) {
			super.onPostExecute(responseModel);
			if(responseModel != null) {
				// The flag is set for any non-null reply, whether or not the server reported
				// success.
				GlobalHandler._agVoteFlag = true;
				// On success before time ran out the fragment closes by popping the whole back
				// stack; after expiry the results page is shown.
				if(responseModel.getSuccess().length() > 0 && responseModel.getSuccess().equalsIgnoreCase("true")){
					
					/**
					 * @var mProgressIsfinished
					 * Here we are checking that is progress finished so we can 
					 * load the results of vote. Else we will only remove the fragment
					 */
					if(mProgressIsfinished){
						showFragment();						
					}else{
						cancelTimers();
						getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				} else {
					// On a reported failure the same split applies, and an error toast follows in
					// both cases.
					if(mProgressIsfinished){
						cancelTimers();
						showFragment();						
					}else{
						getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					Toast.makeText(getActivity(), "ERROR OCCURRED", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null reply, whether the request failed or the body parsed to nothing, leaves
				// the screen as it is apart from the toast.
				Toast.makeText(getActivity(), "ERROR OCCURRED", Toast.LENGTH_SHORT).show();
			}			
		}
	}
	
	
	/**
	 * @function CastVote
	 * @description This method is used to cast vote.
	 * 
	 */
	public void CastVote(String status){
		/**
		 * @param model
		 * If model is not null then vote
		 */
		if(model != null) {
			/**
			 * @param gson
			 * We declare a gson object
			 */
			Gson gson = new GsonBuilder().create();
			/**
			 * @param castVoteModel
			 * We declare a castVoteModel object
			 */
			CastVoteModel castVoteModel = new CastVoteModel();
			
			/**
			 * @param castVoteModel
			 * We are setting vote id to castVoteModel
			 */
			castVoteModel.setVoteId(Integer.parseInt(voteId));
			
			/**
			 * @method setValue
			 * We are setting device id while casting vote.
			 */
			castVoteModel.setValue(GlobalHandler.getDeviceID(getActivity()));
			// Status is either answered within time or answered not within time, depending on
			// whether the button or the timer expiry triggered the vote.
			castVoteModel.setVoteStatus(status);
			/**
			 * @param setAnswerId
			 * We are setting answer id to castVoteModel. 
			 */
			castVoteModel.setAnswerId(model.getId());
			
			/**
			 * @param adapter
			 * We declare the adapter object
			 */
			UserDBAdapter adapter = new UserDBAdapter(getActivity());
			/**
			 * @param open
			 * This method open database to retrieve user information
			 */
			adapter.open();
			
			/**
			 * 
			 * get user details from UserModel 
			 */
			UserModel userDetails = adapter.getUserDetails();
			/**
			 * The participant id is only set when one is stored for the user
			 */
			if(userDetails != null && userDetails.partisipentId != null && userDetails.partisipentId.length() > 0) {
				/**
				 * @param setPid
				 * We are setting user partisipentId
				 */
				castVoteModel.setPid(Integer.parseInt(userDetails.partisipentId));
			}
			
			/**
			 * @param json
			 * We are converting castVoteModel object to json
			 */
			String json = gson.toJson(castVoteModel);
			
			/**
			 * This method casts a vote.
			 */
			new CastAVote().execute(json);
		} else {
			// With nothing selected no request is sent, and the results page is opened directly.
			showFragment();
		}
	}
	
	/**
	 * @function cancelTimers
	 * @description This method is used to cancel timer
	 */
	private void cancelTimers(){
		// Both are non-null only after startTimer has run; before that nothing is cancelled.
		if(timer != null && timerTask != null){
			timer.cancel();
			timerTask.cancel();
		}
	}
	
	/**
	 * @function showProgressDialogue
	 * @description Configuartion of progress dialoge.
	 */
	private void showProgressDialogue() {
		cancelTimers();
		customeDialoge = CustomProgressDialoge.getInstance(getActivity());
		customeDialoge.show();
		customeDialoge.setTitle("Progressing");
		customeDialoge.setSubtitle("Please wait voting is going on!");
		customeDialoge.setPositiveButtonText("Wait");
		customeDialoge.setPositiveEnabled(false);
		customeDialoge.setCancelable(false);
		// The dialog gets the same length and starting point as the fragment's own countdown,
		// which is cancelled just above so only one runs.
		customeDialoge.setProgressbarMax(getArguments().getString("length"));
		customeDialoge.setCurrentProgress(getArguments().getInt("now_where"));
		customeDialoge.setProgressbarMove();
		customeDialoge.setOnProgressFinished(new CustomProgressDialoge.OnProgressFinished() {
			
			@Override
			public void onProgressFinished(Dialog dialog) {
				dialog.dismiss();
				// Marking the master progress keeps the saved state as voting finished when the
				// fragment pauses after this.
				QuestAnswerFragment.this.mMasterProgress = true;
				showFragment();
			}
		});
	}
	
	private void showFragment(){
		List<Fragment> list = getActivity().getSupportFragmentManager().getFragments();
		// The results page is started through each DashboardGridFragment present, passing this
		// fragment's arguments on unchanged.
		for(Fragment fragment : list) {
			if(fragment instanceof DashboardGridFragment) {
				
				AgendaPreferences.setVotingStatus(getActivity(), false);
				DashboardGridFragment dashboardGridFragment = (DashboardGridFragment) fragment;
				QuestionAnswerResultPage overViewPage = new QuestionAnswerResultPage();
				DashboardModel dashboardModel = new DashboardModel();
				// dashItemID is read here as a string, while savePreference reads the same key
				// with getInt.
				dashboardModel.agDashboardId = Integer.parseInt(getArguments().getString("dashItemID"));
            	dashboardModel.agDashboardName = getArguments().getString("dashItemName");
            	dashboardModel.agSessionID = Integer.parseInt(sessionId);
            	dashboardGridFragment.startQuestionAnswerFragment(overViewPage,dashboardModel,getArguments(),getActivity().getSupportFragmentManager().beginTransaction(),null);
			}
		}
	}
}
