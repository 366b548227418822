/*
 * Shows a paged list of votes for a session, fetching pages from the listVotes service and
 * appending each page to one adapter. setUI starts the first fetch, onScroll records the visible
 * rows, and onScrollStateChanged uses them to ask for the next page once the list stops at its
 * end. The loading flag is set in onPreExecute and cleared in onPostExecute, so only one page
 * request waits at a time. offset is reset from the adapter's row count after each page and tells
 * the server where the next page starts. Tapping a row's show-more view opens that vote's result
 * page through the dashboard grid fragment, and the close icon collapses the header panel.
 */
package com.cyvaren.klapp.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaren.klapp.app.data.QuestionAnswerOverViewPageAdapter;
import com.cyvaren.klapp.app.data.UserDBAdapter;
import com.cyvaren.klapp.app.global.CustomSlideAnimation;
import com.cyvaren.klapp.app.global.GlobalHandler;
import com.cyvaren.klapp.app.model.DashboardModel;
import com.cyvaren.klapp.app.model.UserModel;
import com.cyvaren.klapp.app.model.VoteListBaseModel;
import com.cyvaren.klapp.app.model.VoteListModel;
import com.cyvaren.klapp.app.network.Post;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * @class QuestionAnswerOverviewFragment
 * @description This class is used to show list of questions.
 * 
 *
 */
public class QuestionAnswerOverviewFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener{

	/**
	 * @param adapter QuestionAnswerOverViewPageAdapter
	 * @param mListView ListView
	 * @param closingImageView ImageView
	 * @param mHeadingTextView TextView
	 * @param mQuestionTextView TextView	
	 */
	private QuestionAnswerOverViewPageAdapter adapter;
	private ListView mListView;
	private ImageView closingImageView;
	private TextView mHeadingTextView;
	private TextView mQuestionTextView;
	private ProgressBar mProgressBar;
	private RelativeLayout questionFrameLayout;
	private ImageView emptyGraphicsImageView;
	/**
	 * These three are copied from onScroll, because onScrollStateChanged gets no positions; with
	 * 10 rows, first visible 4 and 6 visible, 4 + 6 = 10 marks the end of the list.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;
	
	View footerView;
	/**
	 * limit is the page size sent to the server; offset counts the rows already shown, so the
	 * second request asks for offset 10.
	 */
	private int limit = 10;
	private int offset = 0;
	/**
	 * Row index last opened, restored in onResume; it starts from the "pos" argument.
	 */
	private int position = 0;
	private boolean loading = false;
	
	private String sessionId;
	private String dashItemId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_answer_overview_page, container, false);
		setUI(view);
		return view;
	}
	
	private void setUI(View view) {
		mListView = (ListView) view.findViewById(R.id.questionListView);
		mListView.setOnScrollListener(this);
		questionFrameLayout = (RelativeLayout) view.findViewById(R.id.questionFrameLayout);
		mHeadingTextView = (TextView) view.findViewById(R.id.headingTextView);
		mQuestionTextView = (TextView) view.findViewById(R.id.questionTextView);
		closingImageView = (ImageView) view.findViewById(R.id.closingImageView);
		emptyGraphicsImageView = (ImageView) view.findViewById(R.id.empty_graphicsImageView);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.footer_layout_resultoverview, null,false);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		sessionId = ""+getArguments().getInt("sessionID");
		dashItemId = getArguments().getString("dashItemID");
		// onClick writes "pos" into this same arguments bundle, so an instance built from these
		// arguments scrolls back to the row last opened.
		position = getArguments().getInt("pos", 0);
		
		new GetVoteOverViewDetails().execute();
		closingImageView.setOnClickListener(this);
		questionFrameLayout.setBackgroundResource(R.drawable.infobar_dan);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// A new page is requested only when scrolling stops with the last row visible and no
		// earlier request is still waiting for its reply.
		if (!loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (totalItemCount == (firstVisibleItem + visibleItemCount))) {
	        //reach the end of list
			new GetVoteOverViewDetails().execute();
	    }
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.showMoreTextview) {
			// The tapped view's tag is read as the adapter row index and unboxed; a view without a
			// tag would fail here.
			int pos = (Integer) v.getTag();
			position = pos;
			// These are the fragment's own arguments, so adding "pos" and "voteid" changes them in
			// place, and the result page receives the same bundle.
			Bundle bundle = getArguments();
			bundle.putInt("pos", position);
			VoteListModel listModel = adapter.getItem(pos);
			List<Fragment> list = getActivity().getSupportFragmentManager().getFragments();
			// Each DashboardGridFragment held by the manager is asked to open the result page.
			for(Fragment fragment : list) {
				if(fragment instanceof DashboardGridFragment) {
					DashboardGridFragment dashboardGridFragment = (DashboardGridFragment) fragment;
                	QuestionAnswerResultPage overViewPage = new QuestionAnswerResultPage();
                	DashboardModel dashboardModel = new DashboardModel();
                	bundle.putString("voteid", ""+listModel.getVoteId());
                	dashboardModel.agDashboardId = Integer.parseInt(getArguments().getString("dashItemID"));
                	dashboardModel.agDashboardName = getArguments().getString("dashItemName");
                	dashboardModel.agSessionID = Integer.parseInt(sessionId);
                	dashboardGridFragment.startQuestionAnswerFragment(overViewPage,dashboardModel,bundle,getActivity().getSupportFragmentManager().beginTransaction(),null);
				}
			}
		}
		
		else if(closingImageView.getId() == v.getId()) {
			// Collapses the header panel over 500 ms and keeps the animation's height in a field.
			CustomSlideAnimation animation = new CustomSlideAnimation(questionFrameLayout, 500, CustomSlideAnimation.COLLAPSE);
			height = animation.getHeight();
			questionFrameLayout.startAnimation(animation);
			
		}
	}
	
	private int height;

	@Override
	public void onResume() {
		// Before the first page arrives the adapter is null and nothing is restored; afterwards
		// the list is re-attached and scrolled to the stored row.
		if(mListView != null && adapter != null) {
			mListView.setAdapter(adapter);
			mListView.setSelection(position);
		}
		super.onResume();
	}
	

	private void parseDetails(VoteListBaseModel listModel) {
		mProgressBar.setVisibility(View.GONE);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.grey_light)));
		mListView.setDividerHeight(1);
		
		// The first successful page creates the adapter, and later pages are appended to it.
		if(adapter == null) {
			adapter = new QuestionAnswerOverViewPageAdapter(getActivity(), listModel.getListModels(), this);
			mListView.setAdapter(adapter);
		} else {
			adapter.addData(listModel.getListModels());
		}
		if(adapter != null && adapter.getCount() > 0) {
			emptyGraphicsImageView.setVisibility(View.GONE);
		} else {
			emptyGraphicsImageView.setVisibility(View.VISIBLE);
		}
		// Counting rows after the append keeps paging in step with what is shown; after two pages
		// of 10 the next request uses offset 20.
		offset = adapter.getCount();
	}
	
	private class GetVoteOverViewDetails extends AsyncTask<Void, Void, VoteListBaseModel> {
		/**
		 * The activity is taken when the task is created on the main thread, so the background
		 * work never calls getActivity.
		 */
		private final Activity activity = getActivity();

		@Override
		protected VoteListBaseModel doInBackground(Void... params) {
			
			UserDBAdapter adapter = new UserDBAdapter(activity);
			adapter.open();
			UserModel userModel = adapter.getUserDetails();
			
			// The participant id and device id are sent with the page request; userModel is read
			// without a null check.
			String url = GlobalHandler._agBaseUrl + "listVotes?appId="+GlobalHandler._agAppId+
					"&sid="+ sessionId + "&limit="+limit+"&offset="+ offset + 
					"&pid="+userModel.partisipentId+"&value="+GlobalHandler.getDeviceID(activity);
			String json = Post.getJson(url);
			Gson gson = new GsonBuilder().create();
			VoteListBaseModel model = gson.fromJson(json, VoteListBaseModel.class);
			return model;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
		}

		@Override
		protected void onPostExecute(VoteListBaseModel listModel) {
			// loading is cleared before the checks, so a failed or dropped page can be asked for
			// again by scrolling to the end.
			loading = false;
			// A reply that arrives after the fragment has left its activity is dropped; a null
			// reply leaves the spinner visible.
			if (isAdded()) {
			if(listModel != null) {
				if(listModel.getSuccess().length() > 0 && listModel.getSuccess().equalsIgnoreCase("true")) {
					parseDetails(listModel);
				}
				else 
				{
					mProgressBar.setVisibility(View.GONE);
				}
			}
			super.onPostExecute(listModel);
			}
		}
	}
	
}
