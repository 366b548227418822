/*
 * Shows the results of one vote. On creation it reads the session, dashboard item and vote ids
 * from its arguments and starts GetVoteResultDetails, which fetches and parses the result overview
 * off the main thread. When the success flag is "true", parseDetails fills the title, question,
 * background image and answer list. Tapping the heading banner runs callQuestionOveriewFragment,
 * which empties the back stack entry by entry and then has each DashboardGridFragment it finds
 * open a fresh question-answer overview. onStop and onDestroy both prune the back stack, keeping
 * only entries named after the overview fragment class.
 */
package com.cyvaren.klapp.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.QuestionAnswerResultAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.cyvaren.klapp.app.model.VoteResultOverviewResponseModel;
import com.cyvaren.klapp.app.network.Post;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class QuestionAnswerResultPage extends Fragment implements View.OnClickListener {

	private ListView 							mListView;
	private TextView 							mHeadingTextView,mQuestionTextView;
	private ImageView							mBackImageView;
	private QuestionAnswerResultAdapter 		adapter;
	private ImageView headingBanerImageView;
	private ImageLoader mImageLoader;
	/**
	 * Ids are kept as strings because they are mainly concatenated into the request URL; sessionId
	 * is parsed back to an int when the dashboard model is rebuilt.
	 */
	private String sessionId,dashItemId,voteid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view 	=inflater.inflate(R.layout.question_answer_result_page, container, false);
		mListView 	= (ListView)view.findViewById(R.id.questionListView);
		mHeadingTextView = (TextView)view.findViewById(R.id.headingTextView);
		mQuestionTextView = (TextView)view.findViewById(R.id.questionTextView);
		mBackImageView = (ImageView)view.findViewById(R.id.backImageView);
		headingBanerImageView = (ImageView)view.findViewById(R.id.headingCommentImageView); 
		// The session id arrives as an int and is turned into text; a missing key gives 0, so the
		// string becomes "0".
		sessionId = ""+ getArguments().getInt("sessionID");
		dashItemId = getArguments().getString("dashItemID");
		voteid=getArguments().getString("voteid");
		mImageLoader = ImageLoader.getInstance();
	    mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
	    headingBanerImageView.setOnClickListener(this);
		// The task starts only after every view has been looked up, because onPostExecute writes
		// straight into them.
		new GetVoteResultDetails().execute();
		return view;
	}
	
	/**
	 * Walks every entry and pops all except those named after QuestionAnswerOverviewFragment;
	 * unnamed entries are popped too. popBackStack only queues the pop, so the entry count and the
	 * indices read in the loop stay stable while it runs.
	 */
	private void clearBackStackEntry() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		String name = "";
		for (int i = 0; i < count; i++) {
			FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(i);
			name = backStackEntry.getName();
			if (name != null && name.length() > 0) {
				if (name.equalsIgnoreCase(QuestionAnswerOverviewFragment.class.getName())) {
					// the overview entry stays on the back stack
				} else {
					fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			} else
				fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	@Override
	public void onDestroy() {
		clearBackStackEntry();
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		try {
			clearBackStackEntry();
		} catch (IllegalStateException e) {
			// the back stack cannot change once the state has been saved
		}
		super.onStop();
	}
	
	
	private class GetVoteResultDetails extends AsyncTask<Void, Void, VoteResultOverviewResponseModel> {
		/**
		 * Captured when the task is constructed on the main thread inside onCreateView, so the
		 * background work still has a context if getActivity() later returns null.
		 */
		private final FragmentActivity activity = getActivity();
		
		
		@Override
		protected VoteResultOverviewResponseModel doInBackground(Void... params) {
			UserDBAdapter USer_db_Adapter;
			
			USer_db_Adapter=new UserDBAdapter(activity);
			USer_db_Adapter.open();
			UserModel userdetails=USer_db_Adapter.getUserDetails();
			// Example: sessionId "12" and voteid "5" give ...resultOverview?appId=<app
			// id>&sid=12&voteId=5&pid=<participant id>&value=<device id>.
			String url	= GlobalHandler._agBaseUrl+ "resultOverview?appId="+GlobalHandler._agAppId+"&sid="+sessionId+"&voteId="+voteid+"&pid="+userdetails.partisipentId+"&value="+GlobalHandler.getDeviceID(activity);
			String json	= Post.getJson(url);
			Gson gson	= new GsonBuilder().create();
			// Gson maps the JSON onto the response model; a null or empty body gives a null model,
			// which onPostExecute rejects.
			VoteResultOverviewResponseModel votelistmodel = gson.fromJson(json, VoteResultOverviewResponseModel.class);			
			return votelistmodel;
		
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(VoteResultOverviewResponseModel s) {
			// Views are touched only when the fragment is still attached and the response's
			// success field reads "true", ignoring case.
			if (s!=null && getActivity()!=null && s.getSuccess().length()>0 && s.getSuccess().equalsIgnoreCase("true")) {
				parseDetails(s);
			}
			super.onPostExecute(s);
		}

		
		
		
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == headingBanerImageView.getId()){
			callQuestionOveriewFragment();
		}
		
	}
	
	
	/**
	 * Loops over every back stack entry. When the entry at index 1 is named after the overview
	 * fragment, it pops just the top entry; otherwise it pops that entry by name together with
	 * everything above it. These pops are queued, and afterwards a new overview is started.
	 */
	public  void callQuestionOveriewFragment() {
		boolean capital =false;
		FragmentManager fm = getActivity().getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		for (int i = 0; i < count; ++i) {
			FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(i);
		  
		  String name = backStackEntry.getName();
		  if (name != null && name.length()>0) {
			 	if (i == 1 && name.equalsIgnoreCase(QuestionAnswerOverviewFragment.class.getName())) {
					fm.popBackStack();
				} else {
					fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			} else
				fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		
		
		if(!capital) {
			startQuestionFragment();
		}
		
	}
	
	/**
	 * Null slots in the fragment list fail the instanceof test and are skipped. For each
	 * DashboardGridFragment found, the dashboard model is rebuilt from the arguments: a dashItemID
	 * of "7" becomes agDashboardId 7, and a missing or non-numeric value makes Integer.parseInt
	 * throw.
	 */
	private void startQuestionFragment() {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		  List<Fragment> fragments = fragmentManager.getFragments();
		    for(Fragment fragment : fragments){
		    	
		    	if (fragment instanceof DashboardGridFragment ) {
		    		DashboardGridFragment parentFragment = (DashboardGridFragment) fragment;
		    		QuestionAnswerOverviewFragment page = new QuestionAnswerOverviewFragment();
		    		DashboardModel agDashBoardlistModel = new DashboardModel();
		    		agDashBoardlistModel.agDashboardId = Integer.parseInt(getArguments().getString("dashItemID"));
		    		agDashBoardlistModel.agDashboardName = getArguments().getString("dashItemName");
		    		agDashBoardlistModel.agSessionID = Integer.parseInt(sessionId);
		    		parentFragment.startQuestionAnswerFragment(page, agDashBoardlistModel, getArguments(), getActivity().getSupportFragmentManager().beginTransaction(), null);
				}
		    }
	}
	
	/**
	 * Fills the header from the overview model and hands the image URL to the shared ImageLoader,
	 * which loads it into the back image view asynchronously.
	 */
	private void parseDetails(VoteResultOverviewResponseModel s){
		
		mHeadingTextView.setText(s.getOverviewModel().getVoteTitle());
		mQuestionTextView.setText(s.getOverviewModel().getVoteQuestion());
		mImageLoader.displayImage(s.getOverviewModel().getBackgroundImage(), mBackImageView);
		parseListDetails(s);
	}
	private void parseListDetails(VoteResultOverviewResponseModel s){
		
		// A divider height of zero removes the gaps between answer rows; a new adapter is built
		// for each response.
		mListView.setDividerHeight(0);
		adapter = new QuestionAnswerResultAdapter(getActivity(), s.getOverviewModel().getVoteAnswersModelArrayList());
		mListView.setAdapter(adapter);
		
		
	}


	
}
